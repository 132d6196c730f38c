/*
 * Public-field holder for the doll machine's state, with getters on Present for its three fields.
 * Both the counts and the box and present lists come as one object; either list may be null.
 */
package com.module.gamevaluelibrary.data;

import java.util.List;

/**
 * 抓娃娃：今日剩余次数 leftTimes（用完可看视频加 videoTimes 次）、已有能量 haveEnergy、
 * 三档能量宝箱 boxAwards、机器里的礼物与道具 presents
 */
public class GameDoll {
    public int leftTimes;
    public int videoTimes;
    public int haveEnergy;
    public List<BoxAward> boxAwards;
    public List<Present> presents;

    /** 能量达到 needEnergy 可领 amount 金币，taked 为 1 已领 */
    public static class BoxAward {
        public int needEnergy;
        public int taked;
        public String amount;
    }

    /** 一件礼物（packageType 大小）或道具（type），amount 为得分或金币 */
    public static class Present {
        /**
         * The BUFF_TYPE values 1 to 6 are meant for type.
         */
        public static final int BUFF_TYPE_GOLD = 1;
        public static final int BUFF_TYPE_SCORE = 2;
        public static final int BUFF_TYPE_DOUBLE = 3;
        public static final int BUFF_TYPE_FAST = 4;
        public static final int BUFF_TYPE_SLOW = 5;
        public static final int BUFF_TYPE_BOMP = 6;
        /**
         * The GIFT_TYPE values 1 to 3 are meant for packageType; they overlap the BUFF_TYPE
         * numbers, so a value is only meaningful together with the field it came from.
         */
        public static final int GIFT_TYPE_SMALL = 1;
        public static final int GIFT_TYPE_MID = 2;
        public static final int GIFT_TYPE_BIG = 3;

        public int type;
        public int packageType;
        public int amount;

        public int getType() {
            return type;
        }

        public int getPackageType() {
            return packageType;
        }

        public int getAmount() {
            return amount;
        }
    }
}
