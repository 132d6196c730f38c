/*
 * Scans three directories under the app's own external storage locations for APK files whose
 * package is not installed on the device, and reports them as one analytics event. The singleton
 * is built lazily from the application context, and init fills pathList once. track() then walks
 * each path, reads each archive with PackageManager, keeps only the uninstalled ones, and sends
 * the results for every directory through StatReporter. All of this work runs synchronously on the
 * calling thread.
 */
package com.lanvelia.manager

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.util.AppUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.Vector

class UninstalledTrackManager private constructor(
    val context: Context
) {

    companion object {

        /**
         * SYNCHRONIZED means concurrent first calls to getInstance() still create only one
         * instance, and using the application context keeps any Activity from being held.
         */
        private val instance: Lazy<UninstalledTrackManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val application = GlobalApplication.getApplication()
            UninstalledTrackManager(application.applicationContext)
        }

        fun getInstance(): UninstalledTrackManager = instance.value

    }

    private val TAG: String = UninstalledTrackManager::class.java.simpleName

    /**
     * Filled only in init; the order of entries sets the order of the objects in the reported
     * array.
     */
    private val pathList: ArrayList<String> = arrayListOf()

    init {
        // /sdcard/windir/packagename
        pathList.add("${Environment.getExternalStorageDirectory()}/windir/${context.packageName}")
        // /sdcard/Android/data/packagename/files/Download
        pathList.add("${context.getExternalFilesDir(null)}/Download")
        // /sdcard/Android/data/packagename/cache/com_qq_e_download/apk
        pathList.add("${context.externalCacheDir}/com_qq_e_download/apk")
    }

    fun track() {
        // 同步查询
        val eventInfo = JSONArray()
        // Every directory yields one object, even when it is missing or has no APKs; then size is
        // 0 and info is an empty array.
        pathList.forEach { fileDir ->
            val info = JSONObject()
            info.put("path", fileDir)
            val files = getApkFileName(fileDir)
            val items = JSONArray()
            files.forEach { fileName ->
                val packageManager = context.packageManager
                val absolutePath = String.format("%s/%s", fileDir, fileName)
                // 读取安装文件的信息
                val packageInfo = packageManager.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES)
                if (packageInfo != null) {
                    val packageName = packageInfo.packageName
                    val isInstalled = AppUtil.isAppInstalled(context, packageName)
                    if (!isInstalled) {
                        val item = JSONObject()
                        item.put("appName", packageInfo.applicationInfo.loadLabel(packageManager))
                        item.put("packageName", packageInfo.packageName)
                        items.put(item)
                    }
                }
            }
            // size counts only uninstalled packages, not every APK found; for example, 3 APKs of
            // which 1 is installed gives size 2.
            info.put("size", items.length())
            info.putOpt("info", items)
            eventInfo.put(info)
        }
        val eventName = "未安装的安装包内容"
        // The whole array is sent as its JSON text in a single parameter named event_info.
        StatReporter.getInstance().onEventWithParams(
                eventName,
                "",
                StatParam("event_info", "$eventInfo"))
    }

    /**
     * 获取文件夹下的所有Apk文件
     *
     * @param filePath 文件路径
     * @return 当前目录下的apk名
     */
    private fun getApkFileName(filePath: String): Vector<String> {
        val vector = Vector<String>()
        // listFiles returns null for a missing or unreadable directory, and the safe call then
        // leaves the vector empty.
        val filesList = File(filePath).listFiles()
        filesList?.forEach { file ->
            if (!file.isDirectory) {
                val fileName = file.name
                // The match ignores case and surrounding whitespace, so "Game.APK " counts; only
                // direct children are checked, never subfolders.
                if (fileName.trim { it <= ' ' }.lowercase(Locale.getDefault()).endsWith(".apk")) {
                    vector.add(fileName)
                }
            }
        }
        return vector
    }
}
