/*
 * Renders a voucher-lottery page and turns the user's taps into stats events, a reward video ad
 * and dialogs. Data arrives through the handle callbacks from the object passed to attachView.
 * handleVoucherList stores the list that getActiveVoucher and getVoucherId later search, and sets
 * voucherCount, which drives the button state and the click and resume stats. handleBeforeInfo
 * stores the previous period's info for the history button. A CountDownHelper feeds onTick3 until
 * onDestroyView detaches it. bindClickListeners and initMain run in onViewCreated, so the views
 * and the breathing animator exist before any handle callback uses them.
 */
package com.module.lotteryticket.lotteryticket

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalnora.AdListener
import com.base.custom.Ad
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.data.Task
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.sp.SpManager
import com.lanvelia.notification.NotificationSettings
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import com.lanvelia.utils.TimeUtil
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.CountDownHelper
import com.module.library.utils.ToastUtils
import com.module.lotteryticket.R
import com.module.lotteryticket.data.VouchBeforeInfoResult
import com.module.lotteryticket.data.VoucherBetResult
import com.module.lotteryticket.data.VoucherListResult
import com.module.lotteryticket.data.VoucherUserResult
import com.module.lotteryticket.dialog.LotteryTicketResultDialog
import com.module.lotteryticket.widget.LinearTransitionLayout
import kotlinx.android.synthetic.main.fragment_lottery_ticket.*

@Route(path = "/lotteryticket/lotteryticket/LotteryTicketFragment")
class LotteryTicketFragment : BasicFragment(), LotteryTicketPresenter,
    View.OnClickListener, CountDownHelper.OnUpdateListener {
    // Set only by attachView; every use is null-safe, so loading, toast and dialog requests made
    // before attachment are silently skipped.
    private var presenter: LotteryTicketView? = null

    // Latest list from handleVoucherList; the ad callbacks read it through getVoucherId when they
    // fire, not when the ad was requested.
    private var voucherListResult: VoucherListResult? = null

    private var countDownHelper: CountDownHelper? = null

    private var breatheAnimator: ValueAnimator? = null

    // Kept so a later history-button tap can reopen the previous period's result without a new
    // request.
    private var historyResult:VouchBeforeInfoResult? = null

    // Voucher count from the last list, or 0 until one arrives; read by onClick and onResume for
    // stats.
    private var voucherCount: Int = 0

    private var from: String? = ""

    // True from the moment showAd returns until any show, failure or close callback arrives.
    private var isAdLoading = false

    override fun getLayoutId(): Int = R.layout.fragment_lottery_ticket

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        initMain()
    }

    private fun initMain() {
        presenter?.run {
            hideLoading()
            showLoading()
        }
        initStrategy()
        breatheAnimator = breatheAnim(joinBtn)
    }

    private fun initStrategy() {

    }

    // Null or empty input is stored as "", so the resume stat never sends a null source.
    fun setFrom(from: String?) {
        this.from = if (TextUtils.isEmpty(from)) "" else from
    }

    override fun attachView(presenter: LotteryTicketView) {
        this.presenter = presenter
    }

    override fun handleVoucherList(mResult: VoucherListResult) {
        voucherListResult = mResult
        // A null result also makes cnt 0 below, so the page falls into the free-voucher branch.
        val list = getActiveVoucher()
        if (list == null) {
            activity?.run {
                LotteryTicketResultDialog(
                    this,
                    R.drawable.ic_lottery_gold,
                    "下一期比赛还没开始",
                    "关闭"
                ).show()
            }

            JsonStatReporter.getInstance().onEventWithParams(
                "ticketad_request_fail",
                StatParam("time", TimeUtil.getCurrentDateTime())
            )
        }

        // A missing or empty user list gives 0; otherwise the list size, so three or more vouchers
        // also reach the else branch.
        val cnt = if (list?.voucherUserResps.isNullOrEmpty()) 0 else list?.voucherUserResps?.size

        lotteryTitleTv.text = "第${list?.period}期中奖奖励派送中"
        lotteryStartTimeTv.text = "开奖时间：${list?.endTime}"

        lotteryTicketNumTv.text = "我的福利券${cnt}张"
        voucherCount = cnt ?: 0
        // 2 means both slots are used, so the button is disabled and stops pulsing; 1 or 0 keeps
        // it enabled and animated.
        when (cnt) {
            2 -> {
                myLotteryNumTv1.text = "券码：${list?.voucherUserResps?.get(0)?.voucherNum}"

                myLotteryNumTv2.text = "券码：${list?.voucherUserResps?.get(1)?.voucherNum}"
                myLotteryNumTv2.visibility = View.VISIBLE

                joinBtn.text = "待开奖"
                joinBtn.isEnabled = false

                breatheAnimator?.cancel()
                JsonStatReporter.getInstance().onEvent("ticket_page_waitshow")
            }
            1 -> {
                myLotteryNumTv1.text = "券码：${list?.voucherUserResps?.get(0)?.voucherNum}"
                myLotteryNumTv2.visibility = View.GONE
                joinBtn.text = "提高中奖几率"
                joinBtn.isEnabled = true

                breatheAnimator?.start()
                JsonStatReporter.getInstance().onEvent("ticket_page_improveshow")
            }
            else -> {
                myLotteryNumTv1.text = "快去免费领券吧"
                myLotteryNumTv2.visibility = View.GONE
                joinBtn.text = "免费领券"
                joinBtn.isEnabled = true

                breatheAnimator?.start()
            }
        }

        lotteryPeopleNumTv.text = "已有${list?.virtualPc}人参与，共${list?.virtualTc}张福利券"

        // The second record is read as the next period; with fewer than two records r is null and
        // no countdown starts.
        val r = mResult.data?.voucherRecordResps?.getOrNull(1)
        nextLotteryTitleTv.text = "第${r?.period}期"
        nextStartTimeTv.text = "开始时间：${r?.startTime}"
        nextEndTimeTv.text = "结束时间：${r?.endTime}"

        // countDown is taken as seconds, e.g. 90 starts a 90-second countdown; 0 or negative
        // leaves any running countdown untouched.
        r?.countDown?.toLong()?.let {
            if (it > 0) {
                refreshTimeCount(it)
            }
        }

        // Hands the active record's id to the attached object's showError whenever one exists.
        getVoucherId()?.let {
            presenter?.showError(it)
        }

    }

    // Returns the first record whose status is 1, or null when the list, its data or its records
    // are missing.
    fun getActiveVoucher(): VoucherListResult.VoucherListData.VoucherList? {
        voucherListResult?.data?.voucherRecordResps?.run {
            var i = 0
            val size = this.size
            while (i < size) {
                val item = this[i]
                if (item.status == 1) {
                    return item
                }
                i++
            }
        }
        return null
    }

    // Unlike getActiveVoucher, skips a status-1 record with a null id and keeps searching later
    // records.
    fun getVoucherId(): String? {
        voucherListResult?.data?.voucherRecordResps?.run {
            for (v in this) {
                if (v.status == 1) {
                    v.id?.run {
                        return this
                    }
                }
            }
        }
        return null
    }

    override fun handleBetResult(result: VoucherBetResult?) {
        presenter?.hideLoading()
        // The "key_voucher" flag is cleared only here, after a bet result arrives.
        NotificationSettings.setVoucherParticipated(true)

        activity?.let {
            LotteryTicketResultDialog(
                it, R.drawable.ic_lottery_gold,
                "成功获取一张福利券", "好的"
            ).show()
        }


        SpManager.getInstance().putBoolean("key_voucher", false)
    }

    override fun handleTopTip(result: VoucherUserResult?) {
        // A null result or name list leaves the scrolling tip as it was.
        result?.data?.usernames?.run {
            topTransitionLayout.setTextStrings(this)
            topTransitionLayout.startScroll()
        }
    }

    override fun handleBeforeInfo(beforeInfoResult: VouchBeforeInfoResult?) {
        historyResult = beforeInfoResult
        beforeInfoResult?.data?.getBeforeInfoResp?.run {
            // The last auto-shown award id is persisted, so each award auto-pops at most once
            // across launches.
            val oldAwardId = SpManager.getInstance().getString("lotteryAwardDbsId_1", "")
            if (!TextUtils.equals(oldAwardId, awardId)) {
                // 这个奖励还没弹过, 并且已参加、未中奖、奖励未领取
                if (joinFlag == 1 && prizeFlag == 0 && getFlag == 0) {
                    // 自动弹出一个弹框, 让用户领取奖励
                    SpManager.getInstance().putString("lotteryAwardDbsId_1", awardId)
                    showLotteryResultDialog(this, true, "自动弹出")
                }
            }
        }
    }

    override fun requestBeforeInfo(mText: String?) {
        ToastUtils.show(mText)
    }

    private fun bindClickListeners() {
        joinBtn.setOnClickListener(this)
        lotteryTicketGuideTv.setOnClickListener(this)
        historyResultBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.joinBtn -> {
                // No event for a count of 2, since the button is disabled in that state.
                when (voucherCount) {
                    0 -> JsonStatReporter.getInstance().onEvent("ticket_page_signupclick")
                    1 -> JsonStatReporter.getInstance().onEvent("ticket_page_improveclick")
                }
                Task().code = "dbs"
                playVideoAd()
            }
            R.id.lotteryTicketGuideTv -> {
                JsonStatReporter.getInstance().onEvent("ticket_page_ruleclick")
                JsonStatReporter.getInstance().onEvent("ticket_rule_pageshow")
                ARouterHelper.navigateWithString(
                    "/money_sdk/webview/WebViewActivity",
                    "url",
                    "https://rules.example/download/activity_rule/fuliquan.html?cpName=${getString(R.string.shell_app_name)}"
                )
            }
            R.id.historyResultBtn -> {
                // Does nothing until handleBeforeInfo has delivered data; the dialog is claimable
                // only while getFlag is 0.
                historyResult?.data?.getBeforeInfoResp?.run {
                    JsonStatReporter.getInstance().onEvent("ticket_lastrecord_click")
                    if (joinFlag == 1 && prizeFlag == 0) {
                        showLotteryResultDialog(this, getFlag == 0, "往期记录")
                    } else {
                        ToastUtils.show("上期并未参加")
                    }
                }
            }
        }
    }

    override fun onTick3(mills: Long) {
        if (mills <= 0) {
            countDownTv.text = "00:00:00"
            presenter?.hideLoading()
        } else {
            countDownTv.text = countDownHelper?.formatTime(mills.toInt() / 1000)
        }
    }

    private fun playVideoAd() {
        // Returns early because requireActivity below throws when the fragment is not attached.
        activity ?: return

        val adId: String = AdIdManager.getAdId(ShellPosition.FULIQUAN, AdKey.LINGQUAN)

        AdManager.showAd(requireActivity(), adId, object : AdListener {
            override fun onAdShow(adId: String, ad: Ad) {
                isAdLoading = false
            }

            // isAdLoading is only true if this failure arrives after showAd returned, which then
            // counts as participating without the ad.
            override fun onAdShowFailure(adId: String, ad: Ad?) {
                // 广告还在加载中就展示失败时, 直接参与
                if (isAdLoading) {
                    getVoucherId()?.let {
                        presenter?.showToast(it)
                    }
                }
                isAdLoading = false
            }

            override fun onAdClosed(adId: String, isRewarded: Boolean, ad: Ad) {
                // Only a rewarded close passes the voucher id on; an unrewarded close just resets
                // the flag.
                if (isRewarded) {
                    getVoucherId()?.let {
                        presenter?.showToast(it)
                    }
                }
                isAdLoading = false
            }

            override fun onNative(adId: String, view: View?, ad: Ad?) {

            }

            override fun onAdClicked(adId: String, ad: Ad) {

            }

            override fun onAdRewarded(adId: String, ad: Ad) {

            }
        }, null)
        // Set after showAd, so a callback delivered synchronously inside showAd sees the previous
        // value.
        isAdLoading = true
    }

    // Detach the old helper first so a previous countdown no longer calls onTick3 on this
    // fragment after it is replaced.
    private fun refreshTimeCount(mTimes: Long) {
        countDownHelper?.let {
            it.removeListener(this)
            countDownHelper = null
        }

        // Seconds become milliseconds, e.g. 3600 seconds gives 3,600,000 ms, matching the division
        // by 1000 in onTick3.
        countDownHelper = CountDownHelper(mTimes * 1000)
        countDownHelper?.run {
            addListener(this@LotteryTicketFragment)
        }
        countDownHelper?.start()

    }

    // A non-claimable dialog keeps the "received" label and a disabled confirm button.
    private fun showLotteryResultDialog(
        beforeInfo: VouchBeforeInfoResult.VouchBeforeInfo,
        isClaimable: Boolean,
        source: String
    ) {

        var confirmText = "已领取"
        if (isClaimable) {
            confirmText = "收下（${beforeInfo?.prize}奖励)"
        }
        activity?.run {
            var dialog = LotteryTicketResultDialog(
                this, R.drawable.ic_lottery_gold,
                "上一期暂未获奖 \n但为您准备了福利奖励哦！", confirmText
            )
            dialog.setOnButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Sends type "1" with the award id to the attached object's showDialog.
                    presenter?.run {
                        showDialog("1", beforeInfo?.awardId)
                    }
                }

            })
            dialog.setConfirmEnable(isClaimable)
            dialog.show()
        }

        // Reported with the caller's source even when no activity is available to show the dialog.
        JsonStatReporter.getInstance().onEventWithParams(
            "ticket_resultdialog_show",
            StatParam("from", source)
        )
    }

    // Drop the listener so onTick3 no longer writes to countDownTv after the view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        // BreatheUpdateListener holds the join button, so cancelling and dropping the animator
        // stops it scaling a view that is gone.
        breatheAnimator?.cancel()
        breatheAnimator = null
        countDownHelper?.let {
            it.removeListener(this)
            countDownHelper = null
        }
    }

    // Returns null for a null view, which makes every later start and cancel call a no-op.
    private fun breatheAnim(view: View?): ValueAnimator? {
        view ?: return null

        // One 1500 ms cycle pulses twice, from 1 to 1.05 and back, linearly, repeating forever;
        // the animator is started or cancelled by handleVoucherList.
        val breatheAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 1.05f, 1f, 1.05f, 1f)
        breatheAnim?.run {
            breatheAnim.duration = 1500
            breatheAnim.repeatCount = ValueAnimator.INFINITE
            breatheAnim.interpolator = LinearInterpolator()
            breatheAnim.addUpdateListener(BreatheUpdateListener(view))
        }

        return breatheAnim
    }

    class BreatheUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // The same value goes to both axes, so the view scales uniformly.
            val s = animation.animatedValue as Float
            view.scaleX = s
            view.scaleY = s
        }

    }

    override fun release() {
        // Shows a fixed "claimed successfully" toast whenever the attached object calls release.
        ToastUtils.show("领取成功")
    }

    override fun onResume() {
        super.onResume()
        // voucherCount is the value from the last handleVoucherList, or 0 before any list has
        // loaded.
        JsonStatReporter.getInstance().onEventWithParams(
            "ticket_mainpage_show",
            StatParam("from", from),
            StatParam("number", voucherCount)
        )
    }

}
