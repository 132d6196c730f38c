package com.lanvelia.ad

import android.app.Activity
import androidx.annotation.LayoutRes
import com.base.custom.Ad
import com.base.custom.AdSize
import com.base.custom.NativeViewBinder
import com.dalnora.AdListener
import com.dalnora.AdSetting
import com.lanvelia.R
import com.dalnora.model.ad.AdPreloadManager
import com.lanvelia.ad.misclick.AdSourceType

/**
 * The app's entry to its ad layer (com.dalnora): every placement is loaded and shown by id.
 */
object AdManager {

    /** Native ads go to onNative as a view; other formats open full screen. */
    @JvmStatic
    @JvmOverloads
    fun showAd(activity: Activity?, adId: String, listener: AdListener?, request: AdSetting? = null) {
        com.dalnora.AdManager.getInstance().showAd(activity, adId, listener, request)
    }

    /** Preloads the next splash ad. */
    @JvmStatic
    fun reload() = AdPreloadManager.checkPreload(AdManager2.getAdManager()?.topActivity, "open")

    /**
     * Request of a native ad rendered into [layoutId], which holds the ids of the default native
     * layout (title, body, icon, media, choice).
     */
    @JvmStatic
    fun createNativeRequest(@LayoutRes layoutId: Int, adSize: AdSize?, clickViewIds: List<Int>?, onlyShowCache: Boolean): AdSetting =
        AdSetting(adSize, binder(layoutId, clickViewIds ?: listOf(R.id.native_ad_media_container, R.id.native_ad_title)), onlyShowCache)

    /** Binder of [layoutId], whose [clickViewIds] report clicks. */
    @JvmStatic
    fun createAdView(@LayoutRes layoutId: Int, clickViewIds: List<Int>): NativeViewBinder = binder(layoutId, clickViewIds)

    private fun binder(layoutId: Int, clickViewIds: List<Int>) = NativeViewBinder.NativeViewBinderBuilder()
        .layoutId(layoutId).mediaViewId(R.id.native_ad_media_container).iconViewId(R.id.native_ad_icon_image)
        .titleViewId(R.id.native_ad_title).bodyViewId(R.id.native_ad_body).choiceViewId(R.id.native_ad_choice)
        .clickableViewIds(clickViewIds).build()

    /** The network an ad came from, read from its ad unit id. */
    @JvmStatic
    fun getAdSource(ad: Ad?): AdSourceType {
        val unit = ad?.adId?.lowercase() ?: return AdSourceType.AD_RESOURCE_UNKNOWN
        return AdSourceType.values().firstOrNull { it != AdSourceType.AD_RESOURCE_UNKNOWN && unit.contains(it.code) }
            ?: AdSourceType.AD_RESOURCE_UNKNOWN
    }
}
