/*
 * Hook called when a floating view is shown.
 */
package com.base.custom

interface ShellFloatView {
    fun onShow()
}
