package com.module.turntablelibrary;

import com.module.turntablelibrary.data.StringPair;

import java.util.ArrayList;
import java.util.List;

public final class WinnerRoster {
    public static final WinnerRoster INSTANCE = new WinnerRoster();

    public static List<StringPair> winners = new ArrayList<>();

    static {
        winners.add(new StringPair("赵*安", "100元红包"));
        winners.add(new StringPair("孙*乐", "100元红包"));
        winners.add(new StringPair("周*平", "200元红包"));
        winners.add(new StringPair("郑*文", "200元红包"));
        winners.add(new StringPair("冯*远", "100元红包"));
        winners.add(new StringPair("*华", "100元红包"));
        winners.add(new StringPair("*静", "100元红包"));
        winners.add(new StringPair("陈*诗", "100元红包"));
    }

    public final List<StringPair> getWinners() {
        return winners;
    }
}
