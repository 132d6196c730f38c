/*
 * Holds four case tables over SignInState. Each is an int array as long as the enum, indexed by
 * ordinal() and built once when the class initializes.
 */
package com.lanvelia.sign;

public final class SignStateMapping {
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState = new int[SignInState.values().length];
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState$;
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState$$;
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState$$$;

    static {
        // Sets SignInEnd 1, SignInWait 2, CanSignIn 3, the same numbering as the first table in
        // SignStateAltMapping.
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInEnd.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInWait.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.CanSignIn.ordinal()] = 3;

        $SwitchMap$com$lanvelia$sign$SignInState$ = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.SignInEnd.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.CanSignIn.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.SignInWait.ordinal()] = 3;

        // Only CanSignIn gets a case. SignInWait and SignInEnd stay 0, which matches no numbered
        // case.
        $SwitchMap$com$lanvelia$sign$SignInState$$ = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState$$[SignInState.CanSignIn.ordinal()] = 1;

        // Sets SignInWait 1, SignInEnd 2, CanSignIn 3, so index 1 (SignInWait) holds 1.
        $SwitchMap$com$lanvelia$sign$SignInState$$$ = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState$$$[SignInState.SignInWait.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState$$$[SignInState.SignInEnd.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState$$$[SignInState.CanSignIn.ordinal()] = 3;
    }
}
