/*
 * Runs a one-time onboarding step that offers the user this app's own live wallpaper. shouldRun
 * gates the step on a switch, a config check and a stored first-run flag. doWork then either
 * leaves at once when this package's wallpaper is already active, or asks for storage permissions
 * and opens the system preview for StaticWallpaper. Each path that gives up calls exit, which
 * hands control to the next node through runNext at most once per shouldRun.
 */
package com.module.wallpaper

import android.Manifest
import android.app.Activity
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.lanvelia.ad.AdSwitch
import com.lanvelia.ad.AdSwitch2
import com.lanvelia.flow.BaseTaskNode
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.PermissionHelper
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.ConfigUtils

class WallpaperTask(val activity: Activity) : BaseTaskNode() {

    companion object {
        /**
         * @desc 判断当前壁纸的包名是否是自己的宿主app包名
         * @param context 上下文
         * @param targetPackageName 宿主app包名
         */
        fun isCurrentWallpaper(context: Context, targetPackageName: String): Boolean {
            val wallpaperManager = WallpaperManager.getInstance(context)
            // wallpaperInfo is null when a static image rather than a live wallpaper is set, which
            // counts as not this package's.
            val wallpaperInfo: WallpaperInfo? = wallpaperManager.wallpaperInfo
            return wallpaperInfo != null && wallpaperInfo.packageName == targetPackageName
        }
    }

    private val TAG = "WallpaperTask"
    /**
     * Request code for the preview activity that setLiveWallPaper launches.
     */
    private val REQUEST_CODE_SET_WALLPAPER = 238
    /**
     * Set on every shouldRun, even when entry is refused, and cleared by the first exit.
     */
    private var isInTaskFlow = false

    override fun shouldRun(): Boolean {
        // Raised before any check, so exit can still reach runNext even when this returns false.
        isInTaskFlow = true
        if (!AdSwitch2.getSwitch(AdSwitch.WALLPAPER)) {
            return false
        }

        if (!ConfigUtils.check(238747, 1000)) {
            return false
        }

        // The flag defaults to true, so the first call passes and stores false; every later call
        // returns false, which makes the step run at most once for the stored preferences.
        return if (SpManager.getInstance().getBoolean("key_user_first_sign", true)) {
            StatReporter.getInstance()
                .onEvent("启动_设置壁纸_事件", "")
            SpManager.getInstance().putBoolean("key_user_first_sign", false)
            true
        } else {
            false
        }
    }

    override fun doWork() {
        val packageName = activity.packageName
        // When this package's wallpaper is already showing there is nothing to offer, so the flow
        // moves on directly.
        if (isCurrentWallpaper(activity, packageName)) {
            exit()
        } else {
            setWallPaperImp()
        }
    }

    /**
     * Only the first exit after shouldRun reaches runNext; later calls return false.
     */
    fun exit(): Boolean {
        // The flag is cleared before runNext, so a second exit from another path cannot advance
        // the flow twice.
        return if (isInTaskFlow) {
            isInTaskFlow = false
            runNext()
        } else {
            false
        }
    }

    private fun startLiveWallpaperPreview() {
        try {
            val packageName = activity.packageName
            val className = StaticWallpaper::class.java.canonicalName
            setLiveWallPaper(activity, packageName, className, REQUEST_CODE_SET_WALLPAPER)
            // Zero animations suppress the transition into the preview screen.
            activity.overridePendingTransition(0, 0)
        } catch (e: Exception) {
            // Failures, such as no activity handling the intent, are logged and the flow is
            // left.
            LogUtil.error(TAG, e)
            exit()
        }
    }

    private fun setWallPaperImp() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        PermissionHelper.requestPermissions(activity, permissions, object : PermissionHelper.PermissionCallback {
            override fun onResult(permissions: Array<String>, grantResults: IntArray?) {
                // Starts true and is cleared if either storage permission comes back not granted;
                // a null result array leaves it true. For example, WRITE granted but READ denied
                // sets it false, so exit is called instead of opening the preview.
                var askAgain = true
                if (grantResults != null) {
                    for ((index, grantResult) in grantResults.withIndex()) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[index] && grantResult != PackageManager.PERMISSION_GRANTED) {
                            askAgain = false
                        }
                        if (Manifest.permission.READ_EXTERNAL_STORAGE == permissions[index] && grantResult != PackageManager.PERMISSION_GRANTED) {
                            askAgain = false
                        }
                    }
                }
                if (askAgain) {
                    startLiveWallpaperPreview()
                } else exit()
            }
        })
    }

    private fun setLiveWallPaper(
        activity: Activity,
        packageName: String,
        className: String,
        requestCode: Int
    ) {
        val mLiveWallpaper = ComponentName(packageName, className)
        // This action opens the system preview for the single wallpaper component named in the
        // extra.
        val intent2 = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent2.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            mLiveWallpaper
        )
        activity.startActivityForResult(intent2, requestCode)
    }
}
