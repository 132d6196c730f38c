/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.lanvelia.sign;

public interface SignActionListener {
    void onAction();
}
