/*
 * Draws one amount tile for an exchange list: a money line and an optional coin line stacked in a
 * packed vertical chain. Badge labels and a small tag are pinned to the top-end corner, and a
 * full-width strip runs along the bottom. Every child is built in code with a generated id and
 * ConstraintLayout params. The badges, the coin line and both small views start hidden until a
 * setter turns them on. The tile keeps its height at 0.7 of its width, and setExchangable switches
 * text colors and backgrounds between an active style and a greyed style.
 */
package com.module.exchangelibrary

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.ScreenUtil

class AmountItemView(context: Context) : ConstraintLayout(context) {

    private val moneyView = TextView(context)
    private val coinView = TextView(context)
    /**
     * The four badge views come from generateBadge and share the same top-end anchor, so two shown
     * at once overlap.
     */
    private val newView: TextView
    private val threeDayView: TextView
    private val hotView: TextView
    private val permanentView: TextView
    private val smallView = TextView(context)
    private val smallLeftView = TextView(context)

    init {
        moneyView.id = View.generateViewId()
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        moneyView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_FC6A4B))
        coinView.id = View.generateViewId()
        coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        coinView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_FC6A4B))
        coinView.visibility = View.GONE
        // The stored flag picks the text of the new-user badge; both choices use the same
        // background.
        if (SpManager.getInstance().getBoolean(
                "guide_task_obtain_doll_0.3", false
            )
        ) {
            newView = generateBadge(R.string.exchange_03_doll, R.drawable.exchange_bg_amount_corner_1)
        } else {
            newView = generateBadge(R.string.exchange_only_new, R.drawable.exchange_bg_amount_corner_1)
        }
        threeDayView = generateBadge(R.string.exchange_three_day_award, R.drawable.exchange_bg_amount_corner_2)
        hotView = generateBadge(R.string.exchange_hot, R.drawable.exchange_bg_amount_corner_3)
        permanentView = generateBadge(R.string.exchange_permanent, R.drawable.exchange_bg_amount_corner_3)
        smallView.id = View.generateViewId()
        smallView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        smallView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_white))
        smallView.setBackgroundResource(R.drawable.exchange_bg_amount_corner_1)
        smallView.gravity = Gravity.CENTER
        // Copies this layout's own padding as it stands during construction, before any caller can
        // set padding on the tile.
        smallView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        smallView.visibility = View.GONE

        smallLeftView.id = View.generateViewId()
        smallLeftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        smallLeftView.gravity = Gravity.CENTER
        smallLeftView.setPadding(0, ScreenUtil.dp2px(3f), 0, ScreenUtil.dp2px(3f))
        smallLeftView.visibility = View.GONE

        // LayoutParams
        var lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.startToStart = LayoutParams.PARENT_ID
        lp.topToTop = LayoutParams.PARENT_ID
        lp.endToEnd = LayoutParams.PARENT_ID
        // Money's bottom links to coin's top, and coin's top links to money's bottom, forming a
        // two-view vertical chain. CHAIN_PACKED keeps the two lines together with the 6dp margin
        // between them.
        lp.bottomToTop = coinView.id
        lp.bottomMargin = ScreenUtil.dp2px(6f)
        lp.verticalChainStyle = LayoutParams.CHAIN_PACKED
        moneyView.layoutParams = lp
        lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.startToStart = LayoutParams.PARENT_ID
        lp.endToEnd = LayoutParams.PARENT_ID
        lp.topToBottom = moneyView.id
        lp.bottomToBottom = LayoutParams.PARENT_ID
        lp.verticalChainStyle = LayoutParams.CHAIN_PACKED
        coinView.layoutParams = lp

        newView.layoutParams = generateBadgeLp()
        threeDayView.layoutParams = generateBadgeLp()
        lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.endToEnd = LayoutParams.PARENT_ID
        lp.topToTop = LayoutParams.PARENT_ID
        smallView.layoutParams = lp

        // Only the bottom edge is constrained, so the strip sits on the tile's bottom edge.
        lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.bottomToBottom = LayoutParams.PARENT_ID
        smallLeftView.layoutParams = lp
        hotView.layoutParams = generateBadgeLp()
        permanentView.layoutParams = generateBadgeLp()

        // Add order sets drawing order, so later children such as smallView and smallLeftView draw
        // above the badges where they overlap.
        addView(moneyView)
        addView(coinView)
        addView(newView)
        addView(threeDayView)
        addView(hotView)
        addView(permanentView)
        addView(smallView)
        addView(smallLeftView)

    }


    /**
     * height = 0.7 * width
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height reuses the width's mode and takes 0.7 of its size. A 300 px width yields 210 px,
        // whatever height the parent asked for.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                (View.MeasureSpec.getSize(widthMeasureSpec) * 0.7).toInt(),
                View.MeasureSpec.getMode(widthMeasureSpec)
            )
        )
    }


    fun setCoin(text: String) {
        coinView.text = text
    }

    /**
     * Only colors and backgrounds change here; texts and visibility stay as the other setters left
     * them.
     */
    fun setExchangable(exchangable: Boolean) {
        if (exchangable) {
            moneyView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_FC6A4B))
            coinView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_FC6A4B))
            smallView.setBackgroundResource(R.drawable.exchange_bg_amount_corner_1)
            smallLeftView.setBackgroundResource(R.drawable.exchange_bg_amount_small_left)
            smallLeftView.setTextColor(Color.parseColor("#DA4900"))
            setBackgroundResource(R.drawable.exchange_bg_amount)
        } else {
            moneyView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_999999))
            coinView.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_999999))
            smallView.setBackgroundResource(R.drawable.exchange_bg_amount_corner_unselected)
            smallLeftView.setBackgroundResource(R.drawable.exchange_bg_amount_small_left_unexchange)
            smallLeftView.setTextColor(Color.parseColor("#888888"))
            setBackgroundResource(R.drawable.exchange_bg_amount_unselected)
        }
    }

    fun setHotShow(show: Boolean) {
        hotView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setMoney(text: String) {
        moneyView.text = text
    }

    fun setOnlyNewShow(show: Boolean) {
        newView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setPermanentShow(show: Boolean) {
        permanentView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Forwards the selected state to the bottom strip so it matches the tile's state.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        smallLeftView.isSelected = selected
    }

    fun setSmallLeftText(leftText: String) {
        // An empty string hides the strip, and the text is still assigned so any old text is
        // cleared.
        smallLeftView.visibility = if (!TextUtils.isEmpty(leftText)) View.VISIBLE else View.GONE
        smallLeftView.text = leftText
    }

    fun setSmallText(text: String) {
        smallView.visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        smallView.text = text
    }

    /**
     * The given text replaces the badge's resource text; calling without text leaves the badge
     * blank.
     */
    fun setThreeDayShow(show: Boolean, text: String? = null) {
        threeDayView.text = text
        threeDayView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Builds a hidden white 10dp label with a generated id, the given background and text, and 5dp
     * by 1dp padding. The caller must still set its layout params and add it to the tile.
     */
    private fun generateBadge(@StringRes res: Int, @DrawableRes bgRes: Int): TextView {
        val view = TextView(context)
        view.id = View.generateViewId()
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        view.setTextColor(ContextCompat.getColor(context, R.color.money_sdk_color_white))
        view.setBackgroundResource(bgRes)
        view.gravity = Gravity.CENTER
        view.setPadding(ScreenUtil.dp2px(5f), ScreenUtil.dp2px(1f), ScreenUtil.dp2px(5f), ScreenUtil.dp2px(1f))
        view.text = context.getText(res)
        view.visibility = View.GONE
        return view
    }

    /**
     * Returns a fresh object on each call, so changing one badge's params leaves the others alone.
     * Each one anchors to the parent's top-end corner.
     */
    private fun generateBadgeLp(): ViewGroup.LayoutParams {
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.endToEnd = LayoutParams.PARENT_ID
        lp.topToTop = LayoutParams.PARENT_ID
        return lp
    }

    companion object

}
