package com.base.custom

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.utils.LogUtil
import com.dalnora.AdListener
import com.dalnora.R

/**
 * A loaded ad as handed to an AdListener. Ads here are stand-ins: rendering gives a placeholder
 * that reads "Ad".
 */
open class Ad(
    private var context: Context?,
    private val placementId: String?,
    private val adType: String?,
    val adId: String?,
    var ecpm: Float?
) {
    /** 2 would be a download ad; stand-in ads open a landing page. */
    val interactionType = 3
    var listener: AdListener? = null

    fun getAdType() = adType

    /** Renders into the binder's layout (the default native layout if none) and reports clicks. */
    open fun render(binder: NativeViewBinder?): View? {
        val ctx = context ?: return null
        val b = binder?.takeIf { it.layoutId != 0 } ?: NativeViewBinder.NativeViewBinderBuilder()
            .layoutId(R.layout.sdk_view_ad_native).mediaViewId(R.id.native_ad_media_container)
            .iconViewId(R.id.native_ad_icon_image).titleViewId(R.id.native_ad_title)
            .bodyViewId(R.id.native_ad_body).choiceViewId(R.id.native_ad_choice)
            .clickableViewIds(listOf(R.id.native_ad_media_container, R.id.native_ad_title)).build()
        val view = LayoutInflater.from(ctx).inflate(b.layoutId, null)
        val title = view.findViewById<View>(b.titleViewId) as? TextView
        title?.text = "Ad"
        (view.findViewById<View>(b.bodyViewId) as? TextView)?.text = "广告"
        (view.findViewById<View>(b.iconViewId) as? ImageView)?.setImageDrawable(ColorDrawable(Color.parseColor("#FFA000")))
        val media = view.findViewById<View>(b.mediaViewId) as? ViewGroup
        val holder = media ?: if (title == null) view as? ViewGroup else null
        holder?.addView(TextView(ctx).apply {
            text = "Ad"
            textSize = 28f
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#DDDDDD"))
        }, ViewGroup.LayoutParams.MATCH_PARENT, (ctx.resources.displayMetrics.density * 120).toInt())
        for (id in b.clickableViewIds) {
            id?.let { view.findViewById<View>(it)?.setOnClickListener { listener?.onAdClicked(placementId, this) } }
        }
        view.findViewById<View>(b.choiceViewId)?.setOnClickListener {
            (view.parent as? ViewGroup)?.removeView(view)
            listener?.onAdClosed(placementId, false, this)
        }
        // The impression is reported when the view first reaches the screen.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                listener?.onAdShow(placementId, this@Ad)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        return view
    }

    /** Reports a download offer after the host's activity result; stand-in ads have none. */
    fun reportOffer(activity: Activity, requestCode: Int) {
        LogUtil.d("reportOffer $adId $requestCode ${activity.localClassName}")
    }

    fun destroy() {
        listener = null
        context = null
    }
}
