/*
 * Wraps a Rect given at construction and hands it back unchanged.
 */
package com.lanvelia.task

import android.graphics.Rect

class AnchorRect(rect: Rect) {
	private var	rect: Rect?= rect
		
    fun getRect(): Rect {
        return rect!!
	}
}
