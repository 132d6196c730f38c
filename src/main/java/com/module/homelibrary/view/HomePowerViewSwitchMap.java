/*
 * Two identical tables map each HomePowerView.PowerMode ordinal to a case number: NORMAL_MODE to
 * 1, SAVING_MODE to 2 and CHARGE_MODE to 3.
 */
package com.module.homelibrary.view;

// Ordinal lookup tables for switches over HomePowerView.PowerMode.
public final class HomePowerViewSwitchMap {
    /**
     * The array is sized by values().length, so any constant not assigned in the static block
     * keeps 0, which matches none of the case numbers.
     */
    public static final int[] $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode = new int[HomePowerView.PowerMode.values().length];
    public static final int[] $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode$;

    static {
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode[HomePowerView.PowerMode.NORMAL_MODE.ordinal()] = 1;
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode[HomePowerView.PowerMode.SAVING_MODE.ordinal()] = 2;
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode[HomePowerView.PowerMode.CHARGE_MODE.ordinal()] = 3;
        // The second array is final and has no initializer, so it must be created here in the
        // static block before it is filled.
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode$ = new int[HomePowerView.PowerMode.values().length];
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode$[HomePowerView.PowerMode.NORMAL_MODE.ordinal()] = 1;
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode$[HomePowerView.PowerMode.SAVING_MODE.ordinal()] = 2;
        $SwitchMap$com$module$homelibrary$view$HomePowerView$PowerMode$[HomePowerView.PowerMode.CHARGE_MODE.ordinal()] = 3;
    }
}
