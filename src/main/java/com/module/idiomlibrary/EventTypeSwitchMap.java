package com.module.idiomlibrary;

import com.lanvelia.event.EventTab;

// Ordinal lookup table for switches over EventType.
public final class EventTypeSwitchMap {
    public static final int[] $SwitchMap$com$lanvelia$event$EventType = new int[EventTab.values().length];

    static {
        $SwitchMap$com$lanvelia$event$EventType[EventTab.IDIOM.ordinal()] = 1;
    }
}
