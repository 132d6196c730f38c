/*
 * Fluent builder: each setter stores its value and returns the builder itself so calls chain, and
 * build passes the current size and binder to a new AdSetting.
 */
package com.dalnora

import com.base.custom.AdSize
import com.base.custom.NativeViewBinder

class AdRequest {
    /** Builds the AdSetting of one request. */
    class AdLoadCallback {
        private var adSize: AdSize? = null
        private var nativeViewBinder: NativeViewBinder? = null

        fun setAdSize(size: AdSize?) = apply { adSize = size }
        fun setNativeViewBinder(binder: NativeViewBinder?) = apply { nativeViewBinder = binder }
        fun build() = AdSetting(adSize, nativeViewBinder)
    }
}
