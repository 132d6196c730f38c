/*
 * Wraps a single android.graphics.Rect in an object whose reference cannot be reassigned.
 */
package com.lanvelia.task

import android.graphics.Rect

class RectHolder(val rect : Rect)
