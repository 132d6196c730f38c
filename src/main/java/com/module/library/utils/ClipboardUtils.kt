/*
 * Puts plain text on the system clipboard through the application context, so it can be called
 * without an activity; the clip has no label.
 */
package com.module.library.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.module.library.base.BaseModuleLibApplication

object ClipboardUtils {
    fun copy(text: String) {
        val clipboard = BaseModuleLibApplication.getInstance()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
