package com.lanvelia.task;

/**
 * Five GameType case tables with identical numbering: SCRATCH 1, IDIOM 2, TURNTABLE 3. Each array
 * serves its own switch, so they stay separate even though their contents are equal.
 */
public final class TaskTypeSwitchMap {
    public static final int[] $SwitchMap$com$lanvelia$task$GameType = new int[GameType.values().length];
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$$$;

    static {
        // Any other GameType constant stays 0 and reaches the default branch.
        $SwitchMap$com$lanvelia$task$GameType[GameType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType[GameType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType[GameType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$ = new int[GameType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$[GameType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$[GameType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$[GameType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$$ = new int[GameType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$[GameType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$[GameType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$[GameType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$$$ = new int[GameType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$$[GameType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$$[GameType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$$[GameType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$$$$ = new int[GameType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$$$[GameType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$$$[GameType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$$$[GameType.TURNTABLE.ordinal()] = 3;
    }
}
