/*
 * Holds int arrays that turn a TaskType ordinal into a case number for a switch statement. Each
 * array is sized to TaskType.values().length and filled once when the class initializes.
 */
package com.lanvelia.task;

/**
 * Five TaskType case tables with identical numbering: SCRATCH 1, IDIOM 2, TURNTABLE 3. Each array
 * serves its own switch, so they stay separate even though their contents are equal.
 */
public final class TaskTypeSwitchMap {
    /**
     * Read as table[value.ordinal()]. Any TaskType constant not set below keeps 0, so it matches
     * none of the numbered cases.
     */
    public static final int[] $SwitchMap$com$lanvelia$task$GameType = new int[TaskType.values().length];
    /**
     * Left without an initializer here. The static block assigns it exactly once, as a static
     * final field needs before class initialization ends.
     */
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$$;
    public static final int[] $SwitchMap$com$lanvelia$task$GameType$$$$;

    static {
        $SwitchMap$com$lanvelia$task$GameType[TaskType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType[TaskType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType[TaskType.TURNTABLE.ordinal()] = 3;

        // Each table gets its own array, so writing into one never changes another.
        $SwitchMap$com$lanvelia$task$GameType$ = new int[TaskType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$[TaskType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$[TaskType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$[TaskType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$$ = new int[TaskType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$[TaskType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$[TaskType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$[TaskType.TURNTABLE.ordinal()] = 3;

        $SwitchMap$com$lanvelia$task$GameType$$$ = new int[TaskType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$$[TaskType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$$[TaskType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$$[TaskType.TURNTABLE.ordinal()] = 3;

        // The sizes come from values().length, so a new TaskType constant lengthens every table
        // and its entry stays 0 until an assignment is added.
        $SwitchMap$com$lanvelia$task$GameType$$$$ = new int[TaskType.values().length];
        $SwitchMap$com$lanvelia$task$GameType$$$$[TaskType.SCRATCH.ordinal()] = 1;
        $SwitchMap$com$lanvelia$task$GameType$$$$[TaskType.IDIOM.ordinal()] = 2;
        $SwitchMap$com$lanvelia$task$GameType$$$$[TaskType.TURNTABLE.ordinal()] = 3;
    }
}
