package com.module.idiomlibrary;

import com.lanvelia.event.EventType;

// Ordinal lookup table for switches over EventType.
public final class EventTypeSwitchMap {
    public static final int[] $SwitchMap$com$lanvelia$event$EventType = new int[EventType.values().length];

    static {
        $SwitchMap$com$lanvelia$event$EventType[EventType.IDIOM.ordinal()] = 1;
    }
}
