/*
 * Two sign-in kinds: OrdinarySignIn has ordinal 0 and AdvancedSignIn has ordinal 1.
 */
package com.lanvelia.sign;

public enum SignInType {
    OrdinarySignIn,
    AdvancedSignIn
}
