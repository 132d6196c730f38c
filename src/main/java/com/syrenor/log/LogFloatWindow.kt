/*
 * Holds the single overlay window for the log button. showView picks a window type the platform
 * allows, fills the shared layout params and adds the view. moveView shifts those params by drag
 * deltas, and hideView removes the view again. The manager and params live in this object and are
 * reused, so each showView overwrites the position left by earlier moves.
 */
package com.syrenor.log

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

@SuppressLint("StaticFieldLeak")
object LogFloatWindow {

    private var windowManager: WindowManager? = null

    private var floatView: View? = null

    private val layoutParams = WindowManager.LayoutParams()

    /**
     * Looked up once and cached; later calls ignore the context passed in.
     */
    fun getWindowManager(context: Context): WindowManager {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager!!
    }

    /**
     * Until showView has run, the cached manager is null and no update happens, though the offsets
     * still accumulate.
     */
    fun moveView(view: View, diffX: Int, diffY: Int) {
        layoutParams.x += diffX
        layoutParams.y += diffY
        windowManager?.updateViewLayout(view, layoutParams)
    }

    fun showView(view: View, x: Int, y: Int) {
        getWindowManager(LogManager.getContext()).also {
            floatView = view
            when {
                // From Android O the application overlay type is used; below N, the toast type is
                // the fallback when the overlay permission is not granted.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                else -> {
                    val pkgName = LogManager.getContext().packageName
                    val result = LogManager.getContext().packageManager.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, pkgName)
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
                    }
                }
            }
            layoutParams.format = PixelFormat.RGBA_8888
            // Not focusable, so key input keeps going to the window underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            layoutParams.gravity = Gravity.START or Gravity.TOP
            layoutParams.x = x
            layoutParams.y = y
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Adding can fail when the app may not draw over other apps; the error is logged and
            // the button just does not appear.
            try {
                it.addView(view, layoutParams)
            } catch (e: Throwable) {
                Log.e("LogManager", "是否已经打开显示在其他应用上层的权限？Log模块弹出悬浮窗异常：$e")
            }
        }
    }

    fun hideView() {
        // only a view that is attached to the window can be removed
        if (floatView?.parent == null) {
            return;
        }
        windowManager?.removeViewImmediate(floatView!!)
        floatView = null
    }
}
