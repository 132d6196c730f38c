/*
 * Holds two case tables that are filled when the class initializes. One turns a
 * SignDialog.CloseType ordinal into 1 for GIVE_UP or 2 for EARN_MORE. The other turns a
 * SignInState ordinal into 1 for SignInEnd, 2 for SignInWait and 3 for CanSignIn.
 */
package com.lanvelia.sign;

public final class SignDialogStateMapping {
    public static final int[] $SwitchMap$com$lanvelia$sign$SignDialog$ButtonAction = new int[SignDialog.CloseType.values().length];
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState;

    static {
        $SwitchMap$com$lanvelia$sign$SignDialog$ButtonAction[SignDialog.CloseType.GIVE_UP.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignDialog$ButtonAction[SignDialog.CloseType.EARN_MORE.ordinal()] = 2;

        $SwitchMap$com$lanvelia$sign$SignInState = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInEnd.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInWait.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.CanSignIn.ordinal()] = 3;
    }
}
