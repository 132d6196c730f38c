/*
 * Inflates its layout into itself, then wires a close button to the caller's callback and a
 * dislike button that reveals a dislike group, which the continue button hides again. The two
 * flags decide whether the tip text and the dislike-tip group are shown. All child lookups go
 * through findCachedView, which needs the layout already inflated.
 */
package com.dalnora.ui.rewarded

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.dalnora.R
import java.util.HashMap

@SuppressLint("ViewConstructor")
class AdCloseFloatView : ConstraintLayout {

    constructor(
        context: Context,
        tipAuxiliary: Boolean,
        closeAuxiliary: Boolean,
        closeCallback: () -> Unit
    ) : super(context) {

        LayoutInflater.from(context).inflate(R.layout.sdk_view_ad_close_float, this, true)
        isEnabled = false

        // The non-null assertions throw if the inflated layout lacks these ids.
        val dislikeTipGroup = findCachedView<Group>(R.id.group_dislike_tip)!!
        dislikeTipGroup.visibility = if (closeAuxiliary) VISIBLE else GONE
        val tvTips = findCachedView<TextView>(R.id.tv_video_tips)!!
        tvTips.visibility = if (tipAuxiliary) VISIBLE else GONE
        findCachedView<TextView>(R.id.btn_close)?.setOnClickListener { closeCallback() }
        findCachedView<TextView>(R.id.btn_continue)?.setOnClickListener {
            findCachedView<Group>(R.id.group_dislike)!!.visibility = GONE
        }
        findCachedView<View>(R.id.btn_dislike)?.setOnClickListener {
            findCachedView<Group>(R.id.group_dislike)!!.visibility = VISIBLE
        }
    }

    /**
     * Maps view id to the view found for it and is created on first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // We initialize `viewCache` lazily.
        val cache = viewCache
            ?: HashMap<Int, View?>().also { viewCache = it }
        // A null result is stored but fails the elvis check, so missing ids repeat findViewById on
        // every call.
        return (cache[id] ?: findViewById<View>(id).also { cache[id] = it }) as T?
    }
}
