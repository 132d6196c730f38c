/*
 * A process-wide singleton that loads ad placements and shows them. init stores the application
 * and host listener, and start brings up mediation, placement config and lifecycle tracking.
 * showAd passes a placement to AdLoadCustom, returns to the main thread, and present turns the
 * loaded MediationAd into an Ad whose listener is a Dispatch, so every event reaches both the
 * caller's listener and the host's. Native ads become a view, and other formats get a full-screen
 * dialog whose dismissal reports reward and close. setEnabled and disableAds drive the shared
 * ad-closed flag, and the first enabling releases the device-id JSON to waiting callbacks.
 */
package com.dalnora

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.base.BaseLibCode
import com.base.custom.Ad
import com.base.custom.AdLifecycle
import com.base.custom.AdSize
import com.base.utils.LogUtil
import com.calrenor.shell.config.HostConfig
import com.dalnora.cloud.logger.CloudAdLogger
import com.dalnora.manager.ark.ArkManager
import com.dalnora.manager.config.CacheConfigManager
import com.dalnora.manager.lifecycle.ActivityLifecycleTracker
import com.dalnora.model.ad.load.AdLoadCustom
import com.dalnora.model.ad.load.cache.AdCacheManager
import com.dalnora.ui.rewarded.AdCloseFloatView
import com.dalnora.ui.rewarded.RewardedAdManager
import com.lanvelia.global.config.GlobalConfig
import com.lanvelia.internal.InternalManager
import com.lanvelia.utils.ChannelUtil
import com.synovan.MediationAd
import com.synovan.MediationConfig
import com.synovan.MediationLib
import com.synovan.ads.db.AdInfoRepository
import org.json.JSONObject

/**
 * Entry of the ad layer: placements (sub-scene ids) are loaded through AdLoadCustom and shown as
 * a native view or a full-screen ad; every event also goes to the listener given to init.
 */
class AdManager private constructor() {
    /**
     * Null before init, so getContext and getPreloadAdSize return null until then.
     */
    private var application: Application? = null
    private var hostListener: AdListener? = null
    private var needInitAd = false
    /**
     * Set only by disableAds and never cleared, so it keeps isAdClosed true whatever setEnabled is
     * given.
     */
    private var disabled = false
    /**
     * Read by start and setEnabled, so setUk must run before them for its value to reach the
     * mediation config and the ids JSON.
     */
    private var uk: String? = null
    /**
     * Built once, on the first setEnabled(true); while it is null, registered callbacks wait in
     * idsCallbacks.
     */
    private var idsInfo: String? = null
    private val idsCallbacks = ArrayList<IdsCallback>()
    /**
     * Load results and the splash timeout run on the main thread, where dialogs and views are
     * created.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Only stores values; no ads load until start, which does nothing unless needInitAd is true
     * here.
     */
    fun init(application: Application, adListener: AdListener?, needInitAd: Boolean) {
        this.application = application
        BaseLibCode.getInstance().context = application
        hostListener = adListener
        this.needInitAd = needInitAd
    }

    /** Starts the mediation SDK, the placement config and the foreground splash. */
    fun start(application: Application) {
        if (!needInitAd) {
            return
        }
        val channel = ChannelUtil.getChannelName(application)
        MediationLib.initialize(application, MediationConfig(GlobalConfig.appId, channel, uk, InternalManager.getInstance().options?.kuaishouKey), null, tracker, null, null, false)
        // The trailing slash that ShellConfig adds is trimmed before the URL is passed on.
        ArkManager.initialize(application, GlobalConfig.appId, channel, channel, HostConfig.getBaseUrl().trimEnd('/'), false, false)
        ActivityLifecycleTracker.register(application, 30_000L, false)
    }

    /** The mediation SDK's own events go out as the ad layer's. */
    private val tracker = object : MediationLib.TrackCallback {
        // Mediation events are only logged through reportEvent, with an empty event id.
        override fun onTrack(event: String?) = reportEvent(event, "", null, null)
        override fun onTrackWithParams(event: String?, map: java.util.HashMap<String, String>?) = reportEvent(event, "", null, map)
    }

    fun setEnabled(enabled: Boolean) {
        // For example, setEnabled(true) gives isAdClosed false, but after disableAds it stays
        // true.
        DomesticCode.getInstance().isAdClosed = !enabled || disabled
        if (enabled && idsInfo == null) {
            val androidId = application?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
            // A missing application or uk is written as an empty string.
            val info = JSONObject().put("android_id", androidId ?: "").put("uk", uk ?: "").toString()
            idsInfo = info
            // Waiting callbacks are copied and cleared under the lock, then run outside it.
            val callbacks = synchronized(idsCallbacks) { ArrayList(idsCallbacks).also { idsCallbacks.clear() } }
            callbacks.forEach { it.OnIdsAvalid(info) }
        }
    }

    fun disableAds() {
        disabled = true
        DomesticCode.getInstance().isAdClosed = true
    }

    fun setUk(uk: String?) {
        this.uk = uk
    }

    fun reportEvent(key: String?, eventId: String?, label: String?, params: Map<String, String>?) {
        // Only logs; for example, reportEvent("ab_info", "", "x", null) logs "event ab_info() x ".
        LogUtil.d("event $key($eventId) ${label ?: ""} ${params ?: ""}")
    }

    /**
     * Stores the AB data under the "ab" key of CacheConfigManager; saveStrategyData uses
     * "strategy".
     */
    fun saveAbData(data: String?) = CacheConfigManager.update("ab", data)

    fun saveStrategyData(data: String?) = CacheConfigManager.update("strategy", data)

    fun reportAbInfo(info: String) = reportEvent("ab_info", "", info, null)

    fun reportStrategyIds(ids: String) = reportEvent("strategy_ids", "", ids, null)

    fun registerIdsListener(callback: IdsCallback) = addIdsCallback(callback)

    /** Runs at once when the device ids are known, else once ads are enabled. */
    fun addIdsCallback(callback: IdsCallback) {
        // The read of idsInfo and the queueing happen under one lock; a null value queues the
        // callback, which setEnabled runs later.
        val info = synchronized(idsCallbacks) { idsInfo.also { if (it == null) idsCallbacks.add(callback) } }
        if (info != null) {
            callback.OnIdsAvalid(info)
        }
    }

    fun loadNativeAd(activity: Activity?, listener: AdListener?, placementId: String, setting: AdSetting?) =
        showAd(activity, placementId, listener, setting)

    /**
     * Loads the placement and shows it: a native ad goes to onNative as a view, any other format
     * opens full screen. A failure (ads closed, no config, no fill) gives onAdShowFailure.
     */
    fun showAd(activity: Activity?, placementId: String, listener: AdListener?, setting: AdSetting?) {
        val events = Dispatch(listener)
        // Without an activity this fails at once with an Ad that has no context.
        if (activity == null) {
            events.onAdShowFailure(placementId, Ad(null, placementId, null, null, 0f))
            return
        }
        AdLoadCustom.loadAd(activity, placementId, setting) { success, mediationAd, msg ->
            handler.post {
                // An activity that has started finishing by the time the result arrives counts as
                // a failure.
                if (success && mediationAd != null && !activity.isFinishing) {
                    present(activity, placementId, mediationAd, events, setting)
                } else {
                    LogUtil.logError("【$placementId】$msg")
                    events.onAdShowFailure(placementId, Ad(activity, placementId, null, null, 0f))
                }
            }
        }
    }

    /**
     * A null activity gives an empty list; the channels are passed as varargs.
     */
    fun getAdList(activity: Activity?, city: String?, channels: IntArray): List<AdLifecycle?> =
        if (activity == null) emptyList() else MediationLib.newInstanceNewsAd(activity, false, city, *channels)

    fun getAdList(activity: Activity?, city: String?, channel: Int) = getAdList(activity, city, intArrayOf(channel))

    private fun present(activity: Activity, placementId: String, mediationAd: MediationAd, events: AdListener, setting: AdSetting?) {
        // A shown ad leaves the cache, so the next request loads a fresh one.
        AdCacheManager.cache.remove(mediationAd.getAdUnitId())
        val format = mediationAd.getAdFormat()
        // The mediation price becomes the Ad's ecpm as a Float.
        val ad = Ad(activity, placementId, format, mediationAd.getAdUnitId(), mediationAd.getPrice().toFloat())
        ad.listener = events
        AdInfoRepository.add(format, mediationAd.getPrice().toFloat())
        CloudAdLogger.getInstance().log("展示【$placementId】$format ${mediationAd.source}")
        if (format == "native") {
            // A null setting, or a binder with layoutId 0, renders into the default native layout.
            events.onNative(placementId, ad.render(setting?.nativeViewBinder), ad)
        } else {
            showFullScreen(activity, placementId, ad, format)
        }
    }

    private fun showFullScreen(activity: Activity, placementId: String, ad: Ad, format: String?) {
        // Only "rvideo" and "full_video" count as video; they alone get onAdRewarded.
        val video = format == "rvideo" || format == "full_video"
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val root = FrameLayout(activity)
        root.addView(TextView(activity).apply {
            text = "Ad"
            textSize = 48f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setOnClickListener { ad.listener?.onAdClicked(placementId, ad) }
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The close view's callback only dismisses the dialog, so the dismiss listener does all
        // close reporting.
        root.addView(AdCloseFloatView(activity, video, video) { dialog.dismiss() })
        dialog.setContentView(root)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Not cancelable, so only the close view or the splash timer can end the ad.
        dialog.setCancelable(false)
        // Entries are keyed by placement, so showing the same placement again replaces the stored
        // ad.
        RewardedAdManager.sessionHolder[placementId] = ad
        dialog.setOnDismissListener {
            RewardedAdManager.sessionHolder.remove(placementId)
            // The ad has been watched to its close: videos reward first.
            if (video) ad.listener?.onAdRewarded(placementId, ad)
            // rewarded is always true here, including for formats that are not video.
            ad.listener?.onAdClosed(placementId, true, ad)
        }
        dialog.show()
        // Reported after show, so onAdShow comes before any click or close.
        ad.listener?.onAdShow(placementId, ad)
        if (format == "open") {
            // A splash closes by itself after its countdown.
            handler.postDelayed({ if (dialog.isShowing) dialog.dismiss() }, SPLASH_MILLIS)
        }
    }

    /** Passes each event to the caller's listener and to the host's. */
    private inner class Dispatch(private val listener: AdListener?) : AdListener {
        /**
         * The caller's listener gets each event first, then the host's; a null listener is
         * skipped.
         */
        private fun each(block: AdListener.() -> Unit) {
            listener?.block()
            hostListener?.block()
        }

        override fun onNative(placementId: String?, view: View?, ad: Ad?) = each { onNative(placementId, view, ad) }
        override fun onAdShow(placementId: String?, ad: Ad?) = each { onAdShow(placementId, ad) }
        override fun onAdShowFailure(placementId: String?, ad: Ad?) = each { onAdShowFailure(placementId, ad) }
        override fun onAdClicked(placementId: String?, ad: Ad?) = each { onAdClicked(placementId, ad) }
        override fun onAdRewarded(placementId: String?, ad: Ad?) = each { onAdRewarded(placementId, ad) }
        override fun onAdClosed(placementId: String?, rewarded: Boolean, ad: Ad?) = each { onAdClosed(placementId, rewarded, ad) }
    }

    fun interface IdsCallback {
        /**
         * Receives the device-id JSON text from setEnabled or addIdsCallback.
         */
        fun OnIdsAvalid(idsInfo: String?)
    }

    companion object {
        /**
         * How long a splash ("open") dialog stays up before it dismisses itself.
         */
        private const val SPLASH_MILLIS = 5000L
        private val instance = AdManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getContext(): Context? = instance.application

        /** Native preloads fill the screen width. */
        @JvmStatic
        fun getPreloadAdSize(): AdSize? = instance.application?.resources?.displayMetrics?.let {
            // Width is converted from pixels to dp; for example, 1080 px at density 3.0 gives 360.
            // A height of 0 means adaptive.
            AdSize((it.widthPixels / it.density).toInt(), 0)
        }
    }
}
