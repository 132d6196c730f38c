/*
 * Serves a wallpaper service whose engine paints one still frame when its surface is created and
 * does not redraw it later. In preview mode the engine fills a background color and draws a
 * bundled image scaled to screen width. Otherwise it draws a copy of the system's current
 * wallpaper, read back from a JPEG in the app's external DCIM folder, then falls back to the
 * drawable itself, then to the background color. A process-wide visible flag, raised by
 * non-preview engines, decides whether that copy is written, so the copy taken while no real
 * engine exists is the one later shown.
 */
package com.module.wallpaper

import android.app.WallpaperManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Environment
import android.service.wallpaper.WallpaperService
import android.text.TextUtils
import android.view.SurfaceHolder
import androidx.core.graphics.drawable.toBitmap
import com.lanvelia.global.GlobalApplication
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.module.library.utils.DensityUtil
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class StaticWallpaper : WallpaperService() {

    companion object {
        /**
         * Shared by every engine in the process; true from a non-preview engine's onCreate until
         * its onDestroy.
         */
        private var visible = false

        fun isVisible(): Boolean {
            return visible
        }

        fun setVisible(visible: Boolean) {
            StaticWallpaper.visible = visible
        }
    }

    private inner class StaticEngine : WallpaperService.Engine() {
        override fun onCreate(holder: SurfaceHolder?) {
            super.onCreate(holder)
            // onCreate runs before onSurfaceCreated, so a real engine has raised the flag before
            // saveBitmap checks it; preview engines leave the flag alone and only report a stat
            // event.
            if (!isPreview) {
                setVisible(true)
            } else {
                StatReporter.getInstance().onEventWithParams("设置壁纸_展示", "", StatParam("source", "新人引导"))
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            if (!isPreview) {
                setVisible(false)
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder?) {
            super.onSurfaceCreated(holder)
            val wallpaperManager: WallpaperManager =
                WallpaperManager.getInstance(GlobalApplication.getApplication().applicationContext)

            var currentWallpaperDrawable: Drawable? = null
            // If reading the drawable throws an Error it stays null, which skips the save; with no
            // saved file, the non-preview branch ends on the background color.
            try {
                //这行代码可能抛error，需注意兼容性问题，或者崩溃统计
                currentWallpaperDrawable = wallpaperManager.drawable
            } catch (e: Error) {
            }

            val canvas: Canvas = holder!!.lockCanvas()

            //先存到手机再读取出来
            var savePath: String? = null
            if (currentWallpaperDrawable != null) {
                // saveBitmap returns the path even when it skips the write because a real engine
                // is visible, so the branch below reads whatever copy was saved earlier.
                savePath = saveBitmap(currentWallpaperDrawable.toBitmap(), "/wallpaper.jpg")
            }
            if (isPreview) {
                canvas.drawColor(
                    GlobalApplication.getApplication().applicationContext.resources.getColor(
                        R.color.wallpaperBg
                    )
                )

                val bitmap = getPreviewBitmap()
                bitmap?.let {
                    val matrix = Matrix()
                    // Fits the image to screen width while keeping its aspect ratio: a 720-px-wide
                    // image on a 1080-px screen gives 1.5, and its height may run past the canvas
                    // or leave background showing below.
                    val scale: Float =
                        DensityUtil.getScreenWidth(
                            GlobalApplication.getApplication().applicationContext
                        ).toFloat() / it.width
                    matrix.setScale(scale, scale)
                    canvas.drawBitmap(it, matrix, null)
                    // The decoded resource is used only by this call, so it is recycled once
                    // drawn.
                    it.recycle()
                }

            } else {
                var bitmap: Bitmap? = null
                var recyclable = true

                if (!TextUtils.isEmpty(savePath)) {
                    // decodeFile yields null for a missing or undecodable file, which sends
                    // control to the drawable fallback below.
                    bitmap = BitmapFactory.decodeFile(savePath)
                }
                if (bitmap == null && currentWallpaperDrawable != null) {
                    bitmap = currentWallpaperDrawable.toBitmap()
                    // toBitmap can return the drawable's own bitmap, so this one must not be
                    // recycled.
                    recyclable = false
                }

                if (bitmap != null) {
                    // Takes a strip from the left edge at full bitmap height with the canvas
                    // aspect ratio: a 2000-px-tall image on a 1080x2340 canvas gives drawWidth
                    // 923, and that 923x2000 region is stretched over the whole canvas.
                    val drawWidth: Int = (1.0f * bitmap.height * canvas.width / canvas.height).toInt()
                    canvas.drawBitmap(
                        bitmap,
                        Rect(0, 0, drawWidth, bitmap.height),
                        Rect(0, 0, canvas.width, canvas.height),
                        null
                    )
                    if (recyclable) {
                        bitmap.recycle()
                    }
                } else {
                    canvas.drawColor(
                        GlobalApplication.getApplication().applicationContext.resources.getColor(
                            R.color.wallpaperBg
                        )
                    )
                }
            }
            // Exceptions while posting the frame are swallowed so the callback does not throw.
            try {
                holder.unlockCanvasAndPost(canvas)
            } catch (e: Exception) {
            }
        }

        private fun getPreviewBitmap(): Bitmap? {
            val resources: Resources? =
                GlobalApplication.getApplication().applicationContext.resources
            val options = BitmapFactory.Options()
            // A null config lets the decoder pick the pixel format from the resource.
            options.inPreferredConfig = null
            return BitmapFactory.decodeResource(resources, R.drawable.wallpaper_preview, options)
        }

        private fun saveBitmap(bitmap: Bitmap, saveName: String): String? {
            try {
                val file = GlobalApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM)
                val filePath = file?.path + saveName
                // Writes at JPEG quality 100 only while no non-preview engine is visible;
                // otherwise the existing file is left as it is.
                if (!isVisible()) {
                    val fileOutputStream: OutputStream = FileOutputStream(filePath)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.close()
                }

                return filePath
            } catch (e: IOException) {
                // On an IOException the path is dropped and null returned, so the caller falls
                // back to the drawable.
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Each call yields a fresh engine, so a preview and the installed wallpaper each get their
     * own.
     */
    override fun onCreateEngine(): WallpaperService.Engine? {
        return StaticEngine()
    }
}
