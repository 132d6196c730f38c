/*
 * Holds three separate case tables over SignInState, each indexed by ordinal() and filled once at
 * class initialization. Each switch that uses a table gets that table's own case numbering.
 */
package com.lanvelia.sign;

public final class SignStateAltMapping {
    /**
     * Sets SignInEnd 1, SignInWait 2, CanSignIn 3. For example, SignInEnd has ordinal 2, so index
     * 2 holds 1.
     */
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState = new int[SignInState.values().length];
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState$;
    public static final int[] $SwitchMap$com$lanvelia$sign$SignInState$$;

    static {
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInEnd.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.SignInWait.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState[SignInState.CanSignIn.ordinal()] = 3;

        // The numbering differs from the first table: CanSignIn (ordinal 0) maps to 2 here, and
        // SignInWait to 3.
        $SwitchMap$com$lanvelia$sign$SignInState$ = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.SignInEnd.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.CanSignIn.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState$[SignInState.SignInWait.ordinal()] = 3;

        // Here SignInWait is case 1, SignInEnd is case 2 and CanSignIn is case 3.
        $SwitchMap$com$lanvelia$sign$SignInState$$ = new int[SignInState.values().length];
        $SwitchMap$com$lanvelia$sign$SignInState$$[SignInState.SignInWait.ordinal()] = 1;
        $SwitchMap$com$lanvelia$sign$SignInState$$[SignInState.SignInEnd.ordinal()] = 2;
        $SwitchMap$com$lanvelia$sign$SignInState$$[SignInState.CanSignIn.ordinal()] = 3;
    }
}
