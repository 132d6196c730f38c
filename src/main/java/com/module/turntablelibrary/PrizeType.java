package com.module.turntablelibrary;

public enum  PrizeType {
    Aiqiyi(R.drawable.icon_turntable_type_aiqiyi, "爱奇艺会员"),
    Tencent(R.drawable.icon_turntable_type_tencent, "腾讯视频会员"),
    Cmcc(R.drawable.icon_turntable_type_cmcc, "50元移动充值");

    public final int iconRes;
    public final String label;

    PrizeType(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getLabel() {
        return label;
    }
}
