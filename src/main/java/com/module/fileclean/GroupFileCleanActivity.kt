/*
 * Scans external storage for APK files and for files under fixed cache and ad folders, then lists
 * them in groups so the user can pick some and delete them. An IO coroutine walks the storage tree
 * and posts progress, running size and completion messages to a main-thread handler. On completion
 * the handler builds three groups, sets extra size on the data cache item for some size ranges,
 * and shows the list. A click on the clean button deletes the selected files on IO while a Lottie
 * animation plays. The result screen, ads and stat events follow at the end of that animation, not
 * at the end of the deletion.
 */
package com.module.fileclean

import android.animation.Animator
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.scene.SceneResultDelegate
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.utils.setVisible
import com.module.FileSizeUtils
import com.module.boost.R
import com.module.library.arounter.ARouterHelper
import java.io.File
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

//分组文件清理

@Route(path = "/fileclean/GroupFileCleanActivity")
class GroupFileCleanActivity : BasicActivity() {
    /**
     * Read from the "side" intent extra in initView; when true, leaving this screen opens the main
     * activity first.
     */
    private var fromSide = false
    /**
     * Built in initView around the result view and later used by handleCleanEnd to set the result
     * text and show the native ad; null until initView runs.
     */
    private var sceneResultDelegate: SceneResultDelegate? = null
    private var cleanThread: Thread? = null

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_file_clean)
        initView()
    }


    /**
     * Clears pending handler messages so no scan message touches views after destruction. The scan
     * coroutine is cancelled with lifecycleScope, and its isActive check then stops the recursion.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        cleanThread?.interrupt()
        scanThread?.interrupt()
        findViewById<LottieAnimationView>(R.id.lavScan).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lavClean).cancelAnimation()
    }

    /**
     * Sends the back key through exitActivity so it follows the same side-entry rule as the back
     * buttons; returning true keeps the default back handling from also running.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity()
            return true;
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Both branches finish this activity; the side branch first routes to the main activity so the
     * user does not simply drop back to the caller.
     */
    private fun exitActivity() {
        if (fromSide) {
            ARouterHelper.navigate("/main/main/MainActivity")
            finish()
        } else {
            finish()
        }
    }

    //界面初始化
    private fun initView() {
        findViewById<LinearLayout>(R.id.containerAnim).setVisible(true)
        findViewById<LottieAnimationView>(R.id.lavScan).setVisible(true)
        findViewById<LottieAnimationView>(R.id.lavScan).apply {
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        fromSide = intent.getBooleanExtra("side", false)
        sceneResultDelegate = SceneResultDelegate(findViewById(R.id.lavResult))
        //扫描垃圾文件 apk文件 数据缓存文件
        lifecycleScope.launch(Dispatchers.IO) {
            var totalSize = 0L
            var scanFileSize = 0
            // Recursive depth-first walk. Each file is tested against the cache and ad folder
            // lists; directories recurse through listFiles, which can return null (for example
            // when a folder cannot be read), and that case is skipped.
            fun scanFile(file: File) {
                LogUtil.d(tag, "扫描中：${file} exists:${file.exists()} isFile:${file.isFile}")
                if (!file.exists()) {
                    return
                }

                // Checks for coroutine cancellation at each file so that leaving the screen stops
                // a long walk early.
                if (!isActive) {
                    return
                }

                if (file.isFile) {
                    val isCacheDirs = ParentDirChecker(cacheDirs, file)
                    val isAdDirs = ParentDirChecker(adDirs, file)
                    var path = file.absolutePath
                    // An APK is only listed as an install package when it is outside the cache and
                    // ad folders; an APK inside those folders is counted as part of its folder
                    // instead, so it is not shown twice.
                    if (path.endsWith(".apk",true) && !isCacheDirs && !isAdDirs) {
                        apkFiles.add(file)
                    }

                    scanFileSize += 1;
                    handler.sendMessage(
                        Message.obtain().apply {
                            what = 1
                            // An absolute path starts with "/", so indexOf gives 0 and the whole
                            // path is shown, e.g. "/storage/emulated/0/a.txt".
                            obj = path.substring(path.indexOf("/"))
                        }
                    )

                    handler.sendMessage(
                        Message.obtain().apply {
                            what = 2
                            // Always 100F; the handler only logs this value.
                            obj = 100F
                        }
                    )

                    // The running size counts listed APKs and every file under the cache or ad
                    // folders. For example, a 2 MB APK plus a 1 MB file in a cache folder gives
                    // totalSize 3 MB for the message 3 display.
                    if (apkFiles.contains(file) || isCacheDirs || isAdDirs) {
                        totalSize += FileSizeUtils.calculateSize(file)
                        val message = Message.obtain()
                        message.what = 3
                        message.obj = FileSizeUtils.formatSize(totalSize)
                        LogUtil.d(
                            tag,
                            "发现垃圾：${file} 文件大小:${FileSizeUtils.calculateSize(file)} 累计大小:${message.obj}"
                        )
                        handler.sendMessage(
                            message
                        )
                    }
                } else {
                    file.listFiles()?.forEach {
                        scanFile(it)
                    }
                }
            }

            // Message 4 is sent only after the whole walk has returned, so by the time the handler
            // reads apkFiles no more files are being added to it.
            scanFile(Environment.getExternalStorageDirectory())
            if (isActive) {
                handler.sendEmptyMessage(4)
            }
        }

        // Works only after message 4 has set groupFileDataList; before that the let block is
        // skipped and only the stat event is sent.
        findViewById<FrameLayout>(R.id.btnClean).setOnClickListener {
            groupFileDataList?.let {
                val list = it.flatMap { it.items }.filter { it.isSelected }
                LogUtil.d(tag, "删除文件：$list")
                if (list.isEmpty()) {
                    ToastUtil.show(this@GroupFileCleanActivity,"请选择文件")
                    return@let
                }
                var allTotalSize = 0L
                // The total includes each item's extraSize, so the "cleaned" figure matches the
                // size shown in the list.
                list.forEach { allTotalSize += FileSizeUtils.calculateSize(it.file) + it.extraSize}

                val allSizeStr = FileSizeUtils.formatSize(allTotalSize)
                // Splits off the last two characters as the unit: for example "12.3MB" gives
                // "12.3" and "MB".
                val size = allSizeStr.substring(0, allSizeStr.length - 2)
                val unit = allSizeStr.substring(allSizeStr.length - 2)
                findViewById<LinearLayout>(R.id.containerAnim).setVisible(true)
                findViewById<LottieAnimationView>(R.id.lavClean).setVisible(true)
                findViewById<TextView>(R.id.tvScanMsg).text = "正在清理中..."
                findViewById<TextView>(R.id.tvTrashSize).text =
                    size
                findViewById<TextView>(R.id.tvTrashSizeUnit).text = unit
                // Clears earlier listeners so repeated clicks do not stack several end callbacks,
                // each of which would call handleCleanEnd.
                findViewById<LottieAnimationView>(R.id.lavClean).removeAllAnimatorListeners()
                findViewById<LottieAnimationView>(R.id.lavClean).addAnimatorListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The result screen is driven by the animation ending, not by the deletion
                        // below, which runs on its own and may still be in progress.
                        handleCleanEnd(false,allSizeStr)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                findViewById<LottieAnimationView>(R.id.lavClean).playAnimation()

                // Deletes the selected files and folders off the main thread; the deletion results
                // are not checked.
                lifecycleScope.launch(Dispatchers.IO) {
                    list.forEach {
                        FileSizeUtils.deleteRecursively(it.file)
                    }
                }
            }
            StatReporter.getInstance().onEventWithParams("垃圾清理_垃圾扫描_结果_点击", "", StatParam("status", "清理"), StatParam("source", "省电"))
        }
        //返回按钮
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            StatReporter.getInstance().onEventWithParams("垃圾清理_垃圾扫描_结果_点击", "", StatParam("status", "返回"), StatParam("source", "省电"))
            exitActivity()
        }

        StatReporter.getInstance().onEventWithParams("垃圾清理_垃圾扫描_展示", "", StatParam("source", "省电"))

    }

    /**
     * Shared end state for both the "nothing found" path (noGarbage true) and the clean-button
     * path (tip is the formatted cleaned size). It stores the current time under "key_clear_time",
     * disables further cleaning, swaps the animation for the result view, shows a native ad there,
     * wires the result back button and then requests an interstitial ad.
     */
    private fun handleCleanEnd(noGarbage:Boolean,tip:String = ""){
        SpManager.getInstance().putLong("key_clear_time", System.currentTimeMillis())
        findViewById<FrameLayout>(R.id.btnClean).isEnabled = false
        findViewById<LottieAnimationView>(R.id.lavClean).setVisible(false)
        findViewById<View>(R.id.lavResult).setVisible(true)
        sceneResultDelegate?.setTvTipVisible(false)
        if (noGarbage) {
            sceneResultDelegate?.setTvText("您的手机已达到最佳状态")
        } else {
            sceneResultDelegate?.setTvText("${tip}垃圾已清理")
        }
        sceneResultDelegate?.showNativeAd(
            AdIdManager.getAdId(
                ShellPosition.CLEAN_FILE,
                AdKey.TANKUANGHOU
            ), this
        )
        findViewById<TextView>(R.id.tvScanMsg).setVisible(false)
        findViewById<LinearLayout>(R.id.containerTrashSize).setVisible(false)
        findViewById<TextView>(R.id.tvScanMsg).text = "您的手机已达到最佳状态"

        findViewById<ImageView>(R.id.btnAnimBack).setOnClickListener {
            LogUtil.d(tag, "btnAnimBack click")
            exitActivity()
        }

        showInterstitialAd()
        StatReporter.getInstance().onEventWithParams("垃圾清理_完成_展示", "", StatParam("source", "省电"))
    }

    /**
     * Requests an interstitial ad for the clean-file position. Every listener callback is empty,
     * so the screen does not wait for or react to the ad.
     */
    private fun showInterstitialAd() {
        AdManager.showAd(
            this,
            AdIdManager.getAdId(
                ShellPosition.CLEAN_FILE,
                AdKey.TANKUANGQIAN, ShellAdListener.instance
            ),
            object : AdListener {
                override fun onAdShow(adId: String, ad: Ad) {
                }

                override fun onAdShowFailure(adId: String, ad: Ad) {
                }

                override fun onAdClicked(adId: String, ad: Ad) {
                }

                override fun onAdClosed(adId: String, fail: Boolean, ad: Ad) {

                }

                override fun onAdRewarded(adId: String, ad: Ad) {
                }

                override fun onNative(adId: String, view: View, ad: Ad) {
                }
            }
        )
    }

    /**
     * Totals all items and selected items, each as file size plus extraSize. It is called when the
     * list is first shown and again from the adapter callback, so the header stays in step with
     * the checkboxes.
     */
    private fun showSize(list: List<GroupFileData>) {
        var totalSize = 0L
        var totalSelectedSize = 0L
        list.forEach {
            it.items.forEach {
                var size = FileSizeUtils.calculateSize(it.file) + it.extraSize
                totalSize += size
                if (it.isSelected) {
                    totalSelectedSize += size
                }
            }
        }
        // Uses the same two-character unit split as the clean button, e.g. "850KB" gives "850" and
        // "KB".
        val allSizeStr = FileSizeUtils.formatSize(totalSize)
        findViewById<TextView>(R.id.tvTotalSize).text =
            allSizeStr.substring(0, allSizeStr.length - 2)
        findViewById<TextView>(R.id.tvUnit).text =
            allSizeStr.substring(allSizeStr.length - 2)
        findViewById<TextView>(R.id.tvSelectedSize).text =
            "已选择：${FileSizeUtils.formatSize(totalSelectedSize)}"
    }

    private val tag = "ScanFile"
    /**
     * Filled by the IO scan and read on the main thread by message 4.
     */
    private val apkFiles = ArrayList<File>()
    /**
     * Folders whose whole contents are counted as cache junk; message 4 relies on their order,
     * index 0 and index 1 each backing a named item.
     */
    private val cacheDirs =
        listOf(
            File("${Environment.getExternalStorageDirectory().absolutePath}/.UTSystemConfig"),
            File("${Environment.getExternalStorageDirectory().absolutePath}/libs")
        )
    /**
     * Folders whose contents are counted as ad junk, with the same index-based use as cacheDirs.
     */
    private val adDirs = listOf(
        File("${Environment.getExternalStorageDirectory().absolutePath}/tencent/msflogs"),
        File("${Environment.getExternalStorageDirectory().absolutePath}/.DataStorage")
    )
    private var scanThread: Thread? = null
    private var groupFileDataList: List<GroupFileData>? = null
    private val random = Random()
    /**
     * Sets extraSize on the item named "数据缓存" in the first group, which is the cache group built
     * by message 4. If that item was not added because its folder was empty, no size is set. The
     * extra bytes count in showSize and in the cleaned total but are not part of any file.
     */
    private fun addFakeData(
        groupFileDataList: List<GroupFileData>,
        data: Long
    ) {
        val clearItems = groupFileDataList[0]
        clearItems.items.forEach {
            if (it.name == "数据缓存") {
                it.extraSize = data
            }
        }
    }

    /**
     * Walks up the parent chain and compares each parent to the list with File equality, which
     * compares paths. For example "<root>/libs/a/b.so" checks "<root>/libs/a", then "<root>/libs",
     * which matches cacheDirs[1], so it returns true. A file directly named as a list entry is not
     * matched, only its descendants.
     */
    private fun ParentDirChecker(fileList: List<File>, file: File): Boolean {
        var parentFile = file.parentFile
        while (parentFile != null) {
            if (fileList.contains(parentFile)) {
                return true
            }
            parentFile = parentFile.parentFile
        }
        return false
    }

    private fun showScanFileResult(groupFileDataList: List<GroupFileData>) {

        //recycleView 刷新显示数据
        val adapter = GroupFileAdapter(groupFileDataList) {
            showSize(groupFileDataList)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        //显示所有数据+选中数据大小
        showSize(groupFileDataList)
    }

    /**
     * Bound to the main looper so the IO scan can post view updates. Message 1 shows the current
     * path, 2 logs progress, 3 shows the running junk size, and 4 builds the result groups.
     * Returning true marks each message as handled.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            1 -> {
                val str = "正在扫描：${it.obj}"
                val tvScanMsg: TextView = findViewById(R.id.tvScanMsg)
                tvScanMsg.text = str
            }
            2 -> {
                LogUtil.d(tag, "扫描进度：${it.obj}")
            }
            3 -> {
                val totalSizeStr = it.obj as String
                val tvTotalSize: TextView = findViewById(R.id.tvTrashSize)
                // Same two-character unit split as showSize.
                tvTotalSize.text = totalSizeStr.substring(0, totalSizeStr.length - 2)
                val tvUnit: TextView = findViewById(R.id.tvTrashSizeUnit)
                tvUnit.text = totalSizeStr.substring(totalSizeStr.length - 2)
            }
            4 -> {
                StatReporter.getInstance().onEventWithParams("垃圾清理_垃圾扫描_结果_展示", "", StatParam("source", "省电"))
                findViewById<LinearLayout>(R.id.containerAnim).setVisible(false)
                findViewById<LottieAnimationView>(R.id.lavScan).setVisible(false)
                findViewById<LottieAnimationView>(R.id.lavScan).cancelAnimation()

                val clearItems = mutableListOf<GroupFileData.FileItem>()
                // Each folder item is added only when the folder has nonzero size, so a group can
                // end up empty; folder items start unchecked.
                if (FileSizeUtils.calculateSize(cacheDirs[0]) != 0L) {
                    clearItems.add(
                        GroupFileData.FileItem(
                            "淘宝文件",
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.boost_ic_folder,
                                null
                            ),
                            cacheDirs[0],
                            isChecked = false,
                            isCleanFile = true
                        )
                    )
                }

                if (FileSizeUtils.calculateSize(cacheDirs[1]) != 0L) {
                    clearItems.add(
                        GroupFileData.FileItem(
                            "数据缓存",
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.boost_ic_folder,
                                null
                            ),
                            cacheDirs[1],
                            isChecked = false,
                            isCleanFile = true
                        )
                    )
                }
                val clearGroup = GroupFileData("缓存垃圾", clearItems, true)
                val adItems = mutableListOf<GroupFileData.FileItem>()
                if (FileSizeUtils.calculateSize(adDirs[0]) != 0L) {
                    adItems.add(
                        GroupFileData.FileItem(
                            "腾讯TSF广告",
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.boost_ic_folder,
                                null
                            ),
                            adDirs[0],
                            isChecked = false,
                            isCleanFile = true
                        )
                    )
                }
                if (FileSizeUtils.calculateSize(adDirs[1]) != 0L) {
                    adItems.add(
                        GroupFileData.FileItem(
                            "阿里网页广告",
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.boost_ic_folder,
                                null
                            ),
                            adDirs[1],
                            isChecked = false,
                            isCleanFile = true
                        )
                    )
                }
                val adGroup = GroupFileData("广告垃圾", adItems, true)

                val apkItems = apkFiles.map {
                    // Setting sourceDir and publicSourceDir to the archive path lets loadLabel and
                    // loadIcon read from the APK file itself. When parsing fails, the file name
                    // and a zip icon are used instead.
                    val pkgInfo =
                        packageManager.getPackageArchiveInfo(it.absolutePath, PackageManager.GET_ACTIVITIES)
                    var appInfo = pkgInfo?.applicationInfo
                    appInfo?.sourceDir = it.absolutePath
                    appInfo?.publicSourceDir = it.absolutePath
                    var apkName  = appInfo?.loadLabel(packageManager)?.toString() ?: it.name
                    var apkIcon = appInfo?.loadIcon(packageManager) ?: ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.boost_ic_zip,
                        null
                    )

                    LogUtil.d(tag, "解析apk： 应用名：$apkName 应用图标：$apkIcon 路径：${it.absolutePath}")
                    // APK items start checked, unlike the folder items.
                    GroupFileData.FileItem(
                        apkName,
                        apkIcon,
                        it,
                        isChecked = true,
                        isCleanFile = true
                    )
                }
                val apkGroup = GroupFileData("无用安装包", apkItems, true)
                val groupFileDataList = listOf(clearGroup, adGroup, apkGroup)
                var totalSize= 0L
                // This total uses file sizes only, before any extraSize is set, so it reflects
                // what is on disk.
                groupFileDataList.forEach {
                    it.items.forEach {
                        totalSize += FileSizeUtils.calculateSize(it.file)
                    }
                }
                var totalSizeMb = FileSizeUtils.toWholeMB(totalSize)
                // Under 10 MB the list is set up but the screen goes straight to the "best state"
                // result. Exactly 10 or exactly 50 matches neither range below and falls through
                // to the last branch.
                if (totalSizeMb < 10) {
                    this@GroupFileCleanActivity.groupFileDataList = groupFileDataList
                    showScanFileResult(groupFileDataList)
                    findViewById<LinearLayout>(R.id.containerAnim).setVisible(true)
                    handleCleanEnd(true)
                } else if (totalSizeMb > 10 && totalSizeMb < 50) {
                    //补充数据缓存大小，使总大小落在随机范围内
                    val random1 = (100 + random.nextInt(100))
                    addFakeData(
                        groupFileDataList,
                        (random1 - totalSizeMb) * 1024 * 1024
                    )
                    this@GroupFileCleanActivity.groupFileDataList = groupFileDataList
                    showScanFileResult(groupFileDataList)
                } else if (totalSizeMb > 50 && totalSizeMb < 800) {
                    // random1 is 50 to 799, and the difference is clamped at zero. For example 300
                    // MB found with random1 200 adds nothing, while random1 500 adds 200 MB.
                    val random1 = (50 + random.nextInt(750))
                    addFakeData(
                        groupFileDataList,
                        (random1 - totalSizeMb).coerceAtLeast(0) * 1024 * 1024
                    )
                    this@GroupFileCleanActivity.groupFileDataList = groupFileDataList
                    showScanFileResult(groupFileDataList)
                } else {
                    this@GroupFileCleanActivity.groupFileDataList = groupFileDataList
                    showScanFileResult(groupFileDataList)
                }
            }
        }
        true
    }

}
