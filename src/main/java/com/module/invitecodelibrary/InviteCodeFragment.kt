/*
 * Shows the user's invite code and lets them copy it, share an invite link or enter someone else's
 * code, and opens a gold reward dialog when an invite-code result carries a positive award. A
 * presenter stored by setCallback drives the screen: initOther calls it once the view exists, and
 * it answers through the InviteView callbacks showInviteInfo, showInviteCodeResult and
 * showEnterCodeResult. showInviteInfo fills the code text and stores the link that the share
 * button later reads. The dialog built in showDialog is kept so onActivityResult can forward
 * request codes to it.
 */
package com.module.invitecodelibrary

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.global.GlideManager
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.view.InviteFriendGoldRewardDialog
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.InviteCodeResult
import com.module.gamevaluelibrary.data.UserInviteInfoResult
import com.module.gamevaluelibrary.invite.InviteCallback
import com.module.gamevaluelibrary.invite.InviteView
import com.module.library.utils.ClipboardUtils
import com.module.library.utils.ToastUtils
import com.module.homelibrary.dialog.InputInviteCodeDialog

/**
 * The route path lets ARouter create this fragment from the path string.
 */
@Route(path = "/inviteCodeModule/inviteCodeModule/InviteCodeFragment")
class InviteCodeFragment : BasicFragment(), InviteView, View.OnClickListener {

    /**
     * Set only by showDialog while an activity is attached, so onActivityResult does nothing until
     * the first positive award has been shown.
     */
    private var mRewardDialog: InviteFriendGoldRewardDialog? = null
    private var mInviteCodePresenter: InviteCallback? = null
    /**
     * Holds the link from the latest showInviteInfo and stays null until then, which the share
     * branch checks.
     */
    private var mShareDataString: String? = null

    override fun setCallback(mPresenter: InviteCallback) {
        this.mInviteCodePresenter = mPresenter
    }

    /**
     * Progress messages appear as a toast, while showError and showTip drop their messages.
     */
    override fun showProgress(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun showError(msg: String?) {
    }

    override fun showTip(msg: String?) {
    }

    /**
     * Both values come through safe calls, so a result without data or invitation leaves empty
     * code text and a null link. requireView throws IllegalStateException if this arrives after
     * the view is destroyed.
     */
    override fun showInviteInfo(mUserInviteInfoResult: UserInviteInfoResult) {
        val inviteCode = mUserInviteInfoResult.data?.invitation?.inviteCode
        mShareDataString = mUserInviteInfoResult.data?.invitation?.inviteLink
        val shareCodeTv = requireView().findViewById<AppCompatTextView>(R.id.inviteCodeTv)
        shareCodeTv.run { setText(inviteCode) }
    }

    /**
     * Only the first award is read. For example, an amount of 50 opens the dialog with 50.0, while
     * 0, a negative amount, null awards or an empty list open nothing.
     */
    override fun showInviteCodeResult(mInviteCodeResult: InviteCodeResult) {
        val coin = mInviteCodeResult.data?.awards?.getOrNull(0)?.amount
        if (coin != null && coin > 0) {
            showDialog(coin.toFloat())
        }
    }

    /**
     * Entering a code goes through the same award handling as showInviteCodeResult.
     */
    override fun showEnterCodeResult(mInviteCodeResult: InviteCodeResult) {
        showInviteCodeResult(mInviteCodeResult)
    }

    override fun getLayoutId(): Int? {
        return R.layout.fragment_invite_code
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initMain()

        initOther()
    }

    /**
     * Sets the spacer's height to the status bar height so the content starts below the bar, then
     * makes this fragment the listener for the four buttons that onClick matches.
     */
    private fun initMain() {
        val height = ScreenUtil.getStatusBarHeight()
        val topStatusHeightView = requireView().findViewById<View>(R.id.topStatusHeightView)
        topStatusHeightView.run {
            val layoutParams = layoutParams
            layoutParams.height = height
            this.layoutParams = layoutParams
        }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(this)
        requireView()
            .findViewById<AppCompatTextView>(R.id.copyInviteCodeTv).setOnClickListener(this)
        requireView()
            .findViewById<AppCompatImageView>(R.id.shareInviteCodeTv).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.enterInviteCodeTv).setOnClickListener(this)
    }

    private fun initOther() {
        // Both presenter calls are skipped if setCallback has not run before the view is created.
        mInviteCodePresenter?.onDismiss()

        mInviteCodePresenter?.onFailure(GameTypes.inviteType)

        //拉取图片
        val src = "https://cdn.app.example/source/invite/pic_award.png"
        // The award picture is loaded with the host activity as the Glide context, so this needs
        // an attached activity.
        GlideManager.with(requireActivity())
            .load(src)
            .into(requireView().findViewById<AppCompatImageView>(R.id.inviteFriendIv))
    }

    override fun onResume() {
        super.onResume()
        //邀请页面展现
        StatReporter.getInstance().onEvent("邀请_邀请页_展示", "30050")
    }

    /**
     * Each branch looks up a view by id and compares it to the clicked view with equals, which for
     * views is a reference match. The first match wins, and any other view does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.back) -> {
                activity?.finish()
            }
            requireView().findViewById<AppCompatTextView>(R.id.copyInviteCodeTv) -> {
                //复制邀请码
                StatReporter.getInstance().onEvent("邀请页_复制邀请码_点击", "30051")
                val viewById = requireView().findViewById<AppCompatTextView>(R.id.inviteCodeTv)
                val inviteCode = viewById.text.toString()
                // Before showInviteInfo fills the code, the text is empty, so nothing is copied
                // and no toast appears.
                if (!TextUtils.isEmpty(inviteCode)) {
                    ClipboardUtils.copy(inviteCode)
                    ToastUtils.show("复制成功")
                }
            }
            requireView().findViewById<AppCompatImageView>(R.id.shareInviteCodeTv) -> {
                //统计
                StatReporter.getInstance().onEvent("邀请页_分享_点击", "30052")
                // The invite link is set only by showInviteInfo, so a tap before that
                // only reports the event.
                if (mShareDataString != null) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, mShareDataString)
                    val it = Intent.createChooser(intent, "分享")
                    // The chooser gets FLAG_ACTIVITY_NEW_TASK before being started from the host
                    // activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity?.startActivity(it)
                }
                val mAutoClickShareCodeBugView =
                    requireView().findViewById<AppCompatImageView>(R.id.shareInviteCodeTv)
                mAutoClickShareCodeBugView.postDelayed({ }, 3000)
            }
            // Each tap builds a new dialog. A submitted code goes to the presenter's onSuccess
            // with the invite type, and closing the dialog does nothing.
            requireView().findViewById<AppCompatTextView>(R.id.enterInviteCodeTv) -> InputInviteCodeDialog(requireContext()).apply {
                setOnInviteCodeClickListener(object : InputInviteCodeDialog.OnInviteCodeClickListener {
                    override fun onSubmitInviteCode(inviteCode: String) {
                        mInviteCodePresenter?.onSuccess(inviteCode, GameTypes.inviteType)
                    }

                    override fun onCloseClick() {}
                })
            }.show()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is forwarded only when the network is available and a reward dialog
        // exists. activity!! throws if the fragment is detached.
        if (!NetworkChecker.isNetworkAvailable(activity)) return
        mRewardDialog?.reportOfferIfNeed(activity!!, requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The displayed total adds the award to the current balance. With coin 50.0 and a balance of
     * 1000, awardAmount is 50 and currentAmount is 1050. toInt drops any fraction, so 12.9 becomes
     * 12. The double and video ids are left as empty strings.
     */
    private fun showDialog(coin: Float) {
        val adInfo = AdInfo()
        adInfo.dialog_id = AdIdManager.getAdId(ShellPosition.YAOQING, AdKey.TANKUANG)
        adInfo.double_id = ""
        adInfo.rvideo_id = ""
        val report = ReportReturn()
        report.umkDouble = true
        report.awardAmount = coin.toInt()
        report.currentAmount = BalanceManager.currentGold() + report.awardAmount
        activity?.also {
            mRewardDialog = RandomCoinTaskHelper
                .showRewardDialog(it, Task(), adInfo, report, RewardDialogListener())
        }
    }

    /**
     * All four callbacks are empty, so the reward dialog's events have no effect on this screen.
     */
    class RewardDialogListener : RandomCoinTaskHelper.TaskDialogListener {
        override fun onDoubled(code: Int) {
        }

        override fun onAdResult(flag: Boolean) {
        }

        override fun onComplete() {
        }

        override fun onAction(action: DialogAction?) {
        }
    }

}
