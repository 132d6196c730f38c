/*
 * Reads the app's display label from its application info.
 */
package com.base.utils

import android.content.Context

object AppUtils {
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
