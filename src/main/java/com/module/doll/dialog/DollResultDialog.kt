/*
 * Drives the result panel for a doll-catching round, which is inflated from a ViewStub on first
 * use. showResult adds up the caught presents into gold, score and gift-size counts, and applies
 * any doubling. It then fills the panel, adds the score to the doll's energy, refreshes the
 * box-reward row through updateBoxReward and requests a native ad for the bottom slot. The skip
 * button, the video button and some ad clicks all end in reportResult followed by dismiss.
 * mShowing is true from showResult until dismiss, and it gates the extra reports from onDestroy
 * and ad clicks.
 */
package com.module.doll.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.custom.Ad
import com.dalnora.AdRequest
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.abtest.AdUtil
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.downloadapp.DownloadAppAdListener
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.utils.setVisible
import com.module.doll.R
import com.module.doll.view.ResultStartLevelView
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameDoll
import org.json.JSONObject

/**
 * The stubView must not have been inflated yet when showResult is first called. The activity is
 * used to show both the reward video and the native ad.
 */
class DollResultDialog(var stubView: ViewStub, var activity: Activity) : View.OnClickListener {

    /**
     * These stay null until the first showResult, so every view call made before then does
     * nothing.
     */
    private var rootView: View? = null
    private var starCountText: TextView? = null
    private var scoreCountText: TextView? = null
    private var scoreLayout: View? = null
    private var noCatchView: View? = null
    private var videoText: TextView? = null

    private var goldContainer: FrameLayout? = null
    private var scoreContainer: FrameLayout? = null
    private var startLevelView: ResultStartLevelView? = null
    private var outActionView: View? = null

    private var adContainer: RelativeLayout? = null
    /**
     * Holds the one native ad currently on screen, so it can be destroyed when it is replaced,
     * closed or the panel is destroyed.
     */
    private var mAd: Ad? = null

    private var mShowing = false
    /**
     * Set only when the reward video reports success. It feeds the report's "double" field and
     * does not change addGold or addScore.
     */
    private var mDoubleBuff = false
    /**
     * These are the totals after any present-driven doubling. Both are reset on each showResult
     * and read by the click handlers and reportResult.
     */
    private var addGold = 0
    private var addScore = 0

    override fun onClick(v: View?) {
        v?.run {
            if (id == R.id.doll_result_skip) {
                reportResult()
                dismiss()
            } else if (id == R.id.doll_result_video) {
                // When nothing was won, the video button just closes the panel with no ad;
                // showResult has already swapped its label and removed its icon.
                if (addGold <= 0 && addScore <= 0) {
                    reportResult()
                    dismiss()
                } else {
                    val adPlace = AdIdManager.getAdId(ShellPosition.WAWAJI, AdKey.TANKUANGQIAN)
                    // The callback gets whether the reward was earned. The panel is reported and
                    // closed either way, so a skipped or failed video still closes it, with double
                    // set to 0.
                    RewardVideoHelper().showRewardVideoAd(activity, adPlace) {
                        if (it) {
                            mDoubleBuff = true
                        }
                        reportResult()
                        dismiss()
                    }
                }
            }
        }
    }

    private fun loadNativeAd() {
        val adRequest = AdManager.createNativeRequest(R.layout.ad_idiom_native_answer_result, null, null, false)

        val adId = AdIdManager.getAdId(ShellPosition.CHENGYU, AdKey.TANKUANG)
        AdManager.showAd(activity,
            adId,
            object : DownloadAppAdListener() {
                override fun getLayoutId() = R.layout.ad_native_download_app

                override fun onNative(adPlace: String, view: View?, ad: Ad?) {
                    super.onNative(adPlace, view, ad)
                    view?.run {
                        // Only a different, older ad instance is destroyed, so a repeated callback
                        // with the same ad never destroys the one about to be shown.
                        mAd?.takeIf { it !== ad }?.destroy()
                        mAd = ad
                        showBottomAd(getAdView()!!, adId, ad, getDownloadAppInfo()?.currentStatus)
                    }
                }

                override fun onAdClicked(p0: String?, ad: Ad?) {
                    super.onAdClicked(p0, ad)
                    outActionView?.run {
                        visibility = View.INVISIBLE
                    }
                    // When interactionType is 2 the panel closes. It is reported only while still
                    // showing, so a panel that was already dismissed is not reported a second
                    // time.
                    ad?.interactionType?.run {
                        if (this == 2) {
                            if (mShowing) {
                                reportResult()
                            }
                            dismiss()
                        }
                    }
                }

                // On close the ad is released and its view removed, but the container is left
                // VISIBLE, just empty.
                override fun onAdClosed(adPlace: String?, finish: Boolean, ad: Ad?) {
                    mAd?.run { destroy() }
                    mAd = null
                    adContainer?.run { removeAllViews() }
                }

                override fun onAdShow(p0: String?, p1: Ad?) {
                }

                override fun onAdShowFailure(p0: String?, p1: Ad?) {
                }

            }, adRequest)
    }

    private fun showBottomAd(view: View, adId: String, ad: Ad?, currentStatus: Int?) {
        // AdUtil.isMisclick takes the ad id, ad source and download status, with null mapped to 0.
        // Its answer decides whether the out-action overlay shows.
        val misClick = AdUtil.isMisclick(
            adId, AdManager.getAdSource(ad), currentStatus ?: 0
        )

        // Clearing first keeps at most one ad view in the container across repeated onNative
        // callbacks.
        adContainer?.removeAllViews()
        adContainer?.visibility = View.VISIBLE
        outActionView = view.findViewById(R.id.native_ad_out_action)
        if (misClick) {
            outActionView?.visibility = View.VISIBLE
        } else {
            outActionView?.visibility = View.INVISIBLE
        }
        adContainer?.addView(view)
    }

    /**
     * Records one completion event and then passes the round's totals and video-double flag to the
     * presenter. If mGVPresenter is null, only the stat event is sent.
     */
    private fun reportResult() {
        StatReporter.getInstance().onEvent("抓礼盒_完成次数", "")
        val ext = JSONObject()
        ext.put("dollType", 2)
        ext.put("addGold", addGold)
        ext.put("addPoint", addScore)
        ext.put("double", if (mDoubleBuff) 1 else 0)
        mGVPresenter?.onGameStart(GameTypes.dollType, ext.toString())
    }

    /**
     * A panel still showing at teardown is reported here, so a round closed without any button
     * press is still recorded.
     */
    fun onDestroy() {
        if (mShowing) {
            reportResult()
        }
        mAd?.destroy()
        mAd = null
    }

    /**
     * Set by the caller before any round ends; reportResult reads it at report time.
     */
    var mGVPresenter: GVPresenter? = null
    fun showResult(
        hitResult: ArrayList<GameDoll.Present>,
        gameDoll: GameDoll,
        hasDoubleBuff: Boolean = false
    ) {
        // A local copy, so a double present found in this round enables doubling only for this
        // call and never leaks into mDoubleBuff.
        var mHasDoubleBuff = hasDoubleBuff
        // A ViewStub can be inflated only once, so the views are looked up once and then reused by
        // later rounds.
        if (rootView == null) {
            rootView = stubView.inflate()
            rootView?.setVisible(false)
            rootView?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.doll_result_video)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.doll_result_skip)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.doll_result_video)?.setOnClickListener(this)
            starCountText = rootView?.findViewById(R.id.doll_result_star_count)
            scoreCountText = rootView?.findViewById(R.id.doll_result_score_count)
            noCatchView = rootView?.findViewById(R.id.doll_result_no_catch)
            videoText = rootView?.findViewById(R.id.doll_result_video_text)
            adContainer = rootView?.findViewById(R.id.ad_container)
            goldContainer = rootView?.findViewById(R.id.goldContainer)
            scoreContainer = rootView?.findViewById(R.id.scoreContainer)
            startLevelView = rootView?.findViewById(R.id.startLevelView)
            scoreLayout = rootView?.findViewById(R.id.doll_result_score_layout)
        }
        // Reset so a new round never carries totals or the video flag over from the last one.
        mDoubleBuff = false
        addGold = 0
        addScore = 0
        var smallCount = 0
        var midCount = 0
        var bigCount = 0
        // Each present counts once toward its size bucket and separately toward a reward type.
        // Types outside the three listed are ignored.
        hitResult.forEach {
            if (it.getPackageType() == GameDoll.Present.GIFT_TYPE_SMALL) {
                smallCount++
            } else if (it.getPackageType() == GameDoll.Present.GIFT_TYPE_MID) {
                midCount++
            } else if (it.getPackageType() == GameDoll.Present.GIFT_TYPE_BIG) {
                bigCount++
            }

            when (it.getType()) {
                GameDoll.Present.BUFF_TYPE_SCORE -> {
                    addScore += it.getAmount()
                }
                GameDoll.Present.BUFF_TYPE_GOLD -> {
                    addGold += it.getAmount()
                }
                GameDoll.Present.BUFF_TYPE_DOUBLE -> {
                    mHasDoubleBuff = true
                }
                else -> {
                }
            }
        }

        // For example, score presents of 5 and 10, a gold present of 20 and a double present give
        // addScore 15→30 and addGold 20→40.
        if (mHasDoubleBuff) {
            addGold *= 2
            addScore *= 2
        }
        // A double badge shows only when doubling applied and that total is positive. The star
        // badge follows score and the score badge follows gold.
        rootView?.findViewById<View>(R.id.doll_result_star_double)
            ?.setVisible(mHasDoubleBuff && addScore > 0)
        rootView?.findViewById<View>(R.id.doll_result_score_double)
            ?.setVisible(mHasDoubleBuff && addGold > 0)

        rootView?.findViewById<View>(R.id.doll_result_star_count)?.setVisible(addScore > 0)
        rootView?.findViewById<View>(R.id.doll_result_star_image)?.setVisible(addScore > 0)
        rootView?.findViewById<View>(R.id.doll_start_space)?.setVisible(addScore > 0)

        rootView?.findViewById<View>(R.id.doll_result_score_count)?.setVisible(addGold > 0)
        rootView?.findViewById<View>(R.id.doll_result_score_image)?.setVisible(addGold > 0)
        rootView?.findViewById<View>(R.id.doll_score_space)?.setVisible(addGold > 0)

        // With no gold and no score, the "no catch" view replaces the totals and the video button
        // loses its icon.
        if (addGold <= 0 && addScore <= 0) {
            noCatchView?.setVisible(true)
            scoreLayout?.setVisible(false)
            videoText?.setText("再试一次")
            videoText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            noCatchView?.setVisible(false)
            scoreLayout?.setVisible(true)
            starCountText?.setText(addScore.toString())
            scoreCountText?.setText(addGold.toString())
            videoText?.setText("奖励翻倍")
            videoText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doll_video, 0, 0, 0)
        }


        // Counts are written even when zero, for example "X0".
        rootView?.findViewById<TextView>(R.id.ic_doll_result_small_count)
            ?.setText("X$smallCount")
        rootView?.findViewById<TextView>(R.id.ic_doll_result_mid_count)
            ?.setText("X$midCount")
        rootView?.findViewById<TextView>(R.id.ic_doll_result_big_count)
            ?.setText("X$bigCount")

        rootView?.setVisible(true)
        mShowing = true

        // This changes the caller's gameDoll. Energy must rise before updateBoxReward so the box
        // states include this round's score, which is 30 in the example above.
        gameDoll.haveEnergy = gameDoll.haveEnergy + addScore
        updateBoxReward(gameDoll)

        loadNativeAd()
    }

    fun updateBoxReward(doll: GameDoll) {
        // The taken indices are rebuilt from taked on every call, so stale entries never remain.
        startLevelView?.mTakeIndex?.clear()
        var lastEnoughIndex = 0
        // With null boxAwards the loop is skipped, and updateBoxRewardCount receives 0.
        doll.boxAwards?.let {
            it.forEachIndexed { i, boxAward ->
                val enough = doll.haveEnergy >= boxAward.needEnergy

                if (enough) {
                    // This ends as one past the last affordable box. For example, needEnergy
                    // values of 10, 50 and 100 with haveEnergy 40 give 1.
                    lastEnoughIndex = i + 1
                }
                if (boxAward.taked == 1) {
                    startLevelView?.mTakeIndex?.add(i)
                }

                goldContainer?.run {
                    // Each box is found by its tag "gold_i". Child 0 shows the amount and child 1
                    // the unit, and a missing tag skips the box.
                    val ic_doll_result_star_count =
                        this.findViewWithTag<LinearLayout>("gold_$i")
                    ic_doll_result_star_count?.run {
                        val textView = getChildAt(0) as TextView
                        val textUnit = getChildAt(1) as TextView
                        textView.setText(boxAward.amount)
                        if (enough) {
                            // An affordable box shows a taken or enough background. Once taken,
                            // its amount is hidden, its text turns white and its unit text
                            // changes.
                            setBackgroundResource(if (boxAward.taked == 1) R.drawable.ic_doll_result_star_take else R.drawable.ic_doll_result_star_enough)
                            textView.setVisible(boxAward.taked != 1)
                            textView.setTextColor(if (boxAward.taked == 1) Color.WHITE else Color.parseColor(
                                "#FFE77300"))
                            textUnit.setTextColor(if (boxAward.taked == 1) Color.WHITE else Color.parseColor(
                                "#FFE77300"))
                            textUnit.setText(if (boxAward.taked == 1) "已领取" else "金币")
                        } else {
                            // A box that is not affordable always shows its amount in white with
                            // the "unenough" background.
                            textView.setVisible(true)
                            textView.setTextColor(Color.WHITE)
                            textUnit.setTextColor(Color.WHITE)
                            textUnit.setText("金币")
                            setBackgroundResource(R.drawable.ic_doll_result_star_unenough)
                        }
                    }
                }

                scoreContainer?.run {
                    // The "score_i" label shows the box's needEnergy. It is white only when the
                    // box is affordable and taken; otherwise it uses the accent color.
                    val ic_doll_result_star_count = this.findViewWithTag<TextView>("score_$i")
                    ic_doll_result_star_count?.run {
                        if (enough) {
                            setTextColor(if (boxAward.taked == 1) Color.WHITE else Color.parseColor(
                                "#FFE77300"))
                        } else {
                            setTextColor(Color.parseColor("#FFE77300"))
                        }

                        text = boxAward.needEnergy.toString()
                    }
                }
            }
        }
        // The view receives the affordable count, the current energy and the awards, after the
        // taken indices above have been filled.
        startLevelView?.updateBoxRewardCount(lastEnoughIndex, doll.haveEnergy, doll.boxAwards)
    }

    /**
     * Only hides the panel: views stay for reuse by the next showResult, and the ad is not
     * destroyed here.
     */
    private fun dismiss() {
        mShowing = false
        rootView?.visibility = View.GONE
    }
}
