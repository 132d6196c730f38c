/*
 * Read-only settings of one ad request; AdRequest's builder fills only size and binder, so both
 * flags stay false there.
 */
package com.dalnora

import com.base.custom.AdSize
import com.base.custom.NativeViewBinder

class AdSetting(
    val adSize: AdSize?,
    val nativeViewBinder: NativeViewBinder?,
    val onlyShowCache: Boolean = false,
    val realTime: Boolean = false
)
