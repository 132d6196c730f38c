/*
 * Shows a short toast through the application context, so it can be used without an activity.
 */
package com.module.library.utils

import android.widget.Toast
import com.module.library.base.BaseModuleLibApplication

object ToastUtils {
    fun show(text: String?) {
        Toast.makeText(BaseModuleLibApplication.getInstance(), text, Toast.LENGTH_SHORT).show()
    }
}
