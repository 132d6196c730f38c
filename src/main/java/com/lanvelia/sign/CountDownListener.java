package com.lanvelia.sign;

/**
 * Ticks of the wait before the next sign-in, in milliseconds left.
 */
public interface CountDownListener {
    void onTick(long millis);
}
