/*
 * Hosts a KsAdSDK content page inside this fragment and turns its video and page callbacks into
 * statistics events and task reports. When the activity is created, the SDK is initialized only if
 * no load manager exists yet. The content page for the scene is then loaded, both listeners are
 * attached, and the page's fragment is placed into R.id.container. Back handling goes to whatever
 * WebBackHandler was last supplied through onGetDelegate.
 */
package com.module.newslibrary

import android.os.Bundle
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.manager.ActionType
import com.lanvelia.manager.TaskManager
import com.lanvelia.manager.TaskSource
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.web.WebFragmentParent
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.SdkConfig
import com.elrivel.web.WebBackHandler

class NewsFragment : BasicFragment(), WebFragmentParent {

    override fun getLayoutId() = R.layout.fragment_news

    private val appId = "YOUR_KS_APP_ID"
    private val posId = "19080_73266"
    private val sceneId = "5612000846"
    private var delegate: WebBackHandler? = null

    /**
     * Returns false until onGetDelegate has supplied a handler; otherwise it only reports the
     * handler's canGoBack result and does not navigate itself.
     */
    override fun onBackClick(): Boolean {
        return this.delegate?.canGoBack() ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 构造代码位
        val scene = KsScene.Builder(sceneId.toLong()).build()
        // A null load manager is treated as an uninitialized SDK, so init runs and the manager is
        // read again.
        var loadManager = KsAdSDK.getLoadManager()

        // 初始化快手sdk
        if (loadManager == null) {
            //初始化
            KsAdSDK.init(
                context,
                SdkConfig.Builder()
                    .appId(appId)
                    .showNotification(true)
                    .debug(false)
                    .build()
            )
            loadManager = KsAdSDK.getLoadManager()
        }

        // If the manager is still null after init, nothing is loaded and the container stays
        // empty.
        loadManager?.let { manager ->
            // 加载内容页
            val page = manager.loadContentPage(scene)
            // 设置视频控制事件监听
            page.setVideoListener(object : KsContentPage.VideoListener{
                override fun onVideoPlayStart(item: KsContentPage.ContentItem) {
                    // 打点 播放
                    // 视频、广告
                    val type = when (item.materialType) {
                        // Material types 2 and 3 are reported as ad, the same split isAdType uses;
                        // every other type counts as video.
                        2, 3 -> "ad"
                        else -> "video"
                    }
                    // The position is sent offset by one, so an item at position 0 is reported
                    // with info_value 1.
                    StatReporter.getInstance()
                            .onEventWithParams("短视频_播放", "", StatParam("type", type), StatParam("info_value", item.position + 1))
                }

                override fun onVideoPlayPaused(item: KsContentPage.ContentItem) {

                }

                override fun onVideoPlayError(item: KsContentPage.ContentItem, what: Int, extra: Int) {

                }

                override fun onVideoPlayResume(item: KsContentPage.ContentItem) {

                }

                override fun onVideoPlayCompleted(item: KsContentPage.ContentItem) {
                    // The rewarded task is reported only when an ad-type item plays to completion;
                    // pause, error and resume report nothing.
                    if (isAdType(item)) {
                        TaskManager.reportTask(TaskSource.KS_SHOW_VIDEO, ActionType.REWARDED, posId, sceneId, "PS202003030001")
                    }
                }

            })
            // 设置资讯视频二级页状态监听事件
            page.setPageListener(object : KsContentPage.PageListener {
                // 二级页进入监听
                override fun onPageEnter(item: KsContentPage.ContentItem) {
                    // For ad items, SHOW and then CLICK are reported on entering the page, with
                    // the same posId, sceneId and code as the rewarded report.
                    item.takeIf { isAdType(item) }?.let {
                        TaskManager.reportTask(TaskSource.KS_SHOW_VIDEO, ActionType.SHOW, posId, sceneId, "PS202003030001")
                        TaskManager.reportTask(TaskSource.KS_SHOW_VIDEO, ActionType.CLICK, posId, sceneId, "PS202003030001")
                        // 广告内容进入时上报展示和点击
                    }
                    // 首次进入时上报，source 为累计进入次数
                    if (!hasUploadEnter) {
                        // The flag is set before reporting, so later page entries on this fragment
                        // instance skip the display event.
                        hasUploadEnter = true
                        // The counter persists across instances. With no stored value, the default
                        // 1 is reported and 2 is stored, so the next fragment instance reports 2.
                        val source = SpDefaults.getInt("Video_Pager_Enter", 1)
                        SpDefaults.putInt("Video_Pager_Enter", source + 1)
                        StatReporter.getInstance().onEventWithParams(
                            "短视频_展示", "",
                            StatParam("source", source)
                        )
                    }
                }

                // 二级页退出监听
                override fun onPageLeave(item: KsContentPage.ContentItem) {

                }

                // 子二级页恢复监听
                override fun onPageResume(item: KsContentPage.ContentItem) {

                }

                // 子二级页停止监听
                override fun onPagePause(item: KsContentPage.ContentItem) {

                }

            })
            // 视频容器加到view中
            childFragmentManager.beginTransaction().replace(R.id.container, page.fragment).commit()
        }

    }

    /**
     * This is a per-instance flag, so a newly created fragment starts at false and reports the
     * display event again.
     */
    private var hasUploadEnter = false

    /**
     * Stores the handler that onBackClick consults; a later call replaces the earlier one.
     */
    override fun onGetDelegate(delegate: WebBackHandler) {
        this.delegate = delegate
    }

    // materialType 为 2、3 时是广告内容
    private fun isAdType(item: KsContentPage.ContentItem): Boolean {
        return when (item.materialType) {
            2, 3 -> true
            else -> false
        }
    }

    override fun onGetWebTitle(title: String?) {

    }

}
