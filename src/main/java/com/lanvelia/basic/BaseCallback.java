package com.lanvelia.basic;

import com.lanvelia.global.basic.BasicCallback;

/**
 * Declares nothing beyond BasicCallback.
 */
public interface BaseCallback<T> extends BasicCallback<T> {
}
