package com.lanvelia.reward;

/**
 * Maps each Scene ordinal to a switch case number; unset constants stay 0 and match no case.
 */
public final class RewardProgressSwitchMap {
    public static final int[] $SwitchMap$com$lanvelia$reward$RewardProgressDialog$SourceType = new int[RewardProgressDialog.Scene.values().length];

    static {
        $SwitchMap$com$lanvelia$reward$RewardProgressDialog$SourceType[RewardProgressDialog.Scene.SIGN.ordinal()] = 1;
        $SwitchMap$com$lanvelia$reward$RewardProgressDialog$SourceType[RewardProgressDialog.Scene.OTHER.ordinal()] = 2;
    }
}
