/*
 * Sign-in states in ordinal order: CanSignIn 0, SignInWait 1, SignInEnd 2.
 */
package com.lanvelia.sign;

public enum SignInState {
    CanSignIn,
    SignInWait,
    SignInEnd
}
