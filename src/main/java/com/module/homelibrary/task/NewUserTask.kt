/*
 * Runs a one-time onboarding reward step inside a task chain and moves on to the next node when it
 * is done. doWork asks GVPresenter for the otherConfigType config, and the answer comes back
 * through the inner adapter's onResult, or through onHidden when it fails. If the reward was
 * already taken, the chain moves on at once. Otherwise it stores the show timestamps and shows
 * NewUserDialog2, whose fragment results lead to a tips dialog and a reward video, then to
 * onGameFinish, onFinished or onReward, and finally to runNext. The three visibility callbacks are
 * the state shared with the host, and they are nulled when the owner is destroyed.
 */
package com.module.homelibrary.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.balance.BalanceManager
import com.lanvelia.flow.BaseTaskNode
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.internal.ActivateHelper
import com.lanvelia.newuser.NewUserDialog2
import com.lanvelia.reward.RewardProgressDialog
import com.lanvelia.reward.RewardTipsDialog
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.RewardVideoHelper
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.utils.EventBusUtil
import java.util.Calendar
import java.util.Date

/**
 * The callbacks are nullable vars so the destroy observer can drop them, and every call site uses
 * ?.invoke, so after ON_DESTROY they do nothing.
 */
class NewUserTask(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner,
    private var onPackageEntryVisible: ((Visible: Boolean) -> Unit)?,
    private var onNewUserDialogVisible: ((Visible: Boolean) -> Unit)?,
    private var onRewardDialogVisible: ((Visible: Boolean) -> Unit)?
) : BaseTaskNode() {
    private val tag = NewUserTask::class.java.simpleName
    /**
     * This is assigned at the end of init because NewUserGVViewAdapter is an inner class and needs
     * this instance to reach runNext and the callbacks.
     */
    private val gvPresenter: GVPresenter

    init {
        // Only ON_DESTROY is handled, which detaches the host callbacks so later presenter or
        // dialog events can no longer reach a destroyed host.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    onPackageEntryVisible = null
                    onNewUserDialogVisible = null
                    onRewardDialogVisible = null
                }
            }
        })
        gvPresenter = GVPresenter(NewUserGVViewAdapter(), lifecycleOwner)
    }
    /**
     * Only logs the stored show times and always returns true, so doWork always runs.
     */
    override fun shouldRun(): Boolean {
        val current = Calendar.getInstance()
        val lastShow = Calendar.getInstance()
        lastShow.time = Date(SpManager.getInstance().getLong("key_new_user_last_show_time", 0L))
        var firstShow = Calendar.getInstance()
        firstShow.time = Date(SpManager.getInstance().getLong("key_new_user_first_show_time", 0L))
        LogUtil.log(tag,"1、${current[Calendar.YEAR]}  ${firstShow[Calendar.YEAR]} ${lastShow[Calendar.YEAR]}")
        LogUtil.log(tag,"2、${current[Calendar.DAY_OF_YEAR]}  ${firstShow[Calendar.DAY_OF_YEAR]}  ${lastShow[Calendar.DAY_OF_YEAR]}")
        return true
    }

    /**
     * This does not advance the chain itself; runNext happens later in the adapter, once the
     * presenter answers or fails.
     */
    override fun doWork() {
        StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u8bf7\u6c42\u4eba\u6570","",
        StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))
        gvPresenter.onGameStart(GameTypes.otherConfigType, null)
    }

    private inner class NewUserGVViewAdapter : GVViewAdapter() {
        /**
         * This stays null until setListener runs, and the positive reward path then skips
         * onGameFinish, which leaves that path without a runNext.
         */
        var localGVPresenter: GVContractPresenter? = null

        /**
         * The presenter is kept so the reward flow can call onGameFinish later.
         */
        override fun setListener(mPresenter: GVContractPresenter) {
            super.setListener(mPresenter)
            this.localGVPresenter = mPresenter
        }

        override fun onResult(gameCode: String, gameValueResult: GameValueResult) {
            super.onResult(gameCode, gameValueResult)

            //当前之前领取记录，就不展示了
            val isTake = packageIsTake(gameValueResult).apply {
                // The entry is shown only when the package is not yet taken, so a failed result
                // hides it, because packageIsTake returns true for it.
                onPackageEntryVisible?.invoke(!this)
            }
            if (isTake) {
                runNext()
                return
            }

            StatReporter.getInstance().onEventWithParams("main_eventdialog_show", "30021",
            StatParam("event_info", "\u65b0\u4eba\u7ea2\u5305"))

            StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u5c55\u793a","",
                StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))

            // Activation type 10 is requested only while this flag is false, and the flag is not
            // written here.
            if (!SpManager.getInstance().getBoolean("key_activated_type_10", false)){
                ActivateHelper.activate(10)
            }
            // The -1L default marks "never stored", so the first-show time and the doll guide flag
            // are written only once, while the last-show time below is updated on every show.
            if (SpManager.getInstance().getLong("key_new_user_first_show_time", -1L) == -1L) {
            //第一次弹出
                SpManager.getInstance().put("key_new_user_first_show_time",
                    System.currentTimeMillis()
                )
                SpManager.getInstance().put("guide_task_exchange_doll_show", true)

            }

            SpManager.getInstance().put(
                "key_new_user_last_show_time",
                System.currentTimeMillis()
            )

            onNewUserDialogVisible?.invoke(true)

            val extendType =
                gameValueResult.data?.extensions?.gameOtherConfig
            // A missing config or award gives 0 coins, and the dialog is still shown with that
            // amount.
            val rewardCoin = extendType?.award?.amount ?: 0
            val dialog = NewUserDialog2.newInstance(rewardCoin)
            // One listener serves all three request keys and branches on requestKey.
            val listener = FragmentResultListener { requestKey, result ->
                LogUtil.log(tag, "onAmountTypesGot: $result")
                when (requestKey) {
                    "key_on_positive" -> {
                        JsonStatReporter.getInstance().onEvent("privacy_dialog_accpt")
                        StatReporter.getInstance().onEventWithParams("main_eventdialog_click", "30022",
                            StatParam("event_info", "\u65b0\u4eba\u7ea2\u5305"))
                        StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u70b9\u51fb","",
                            StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"),
                        StatParam("status","\u9886\u53d6"))

                        StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u5956\u52b1_\u5c55\u793a","",
                            StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))
                        //领取金币
                        RewardTipsDialog(rewardCoin) {
                            RewardVideoHelper().showRewardVideoAd(
                                activity,
                                AdIdManager.getAdId(
                                    ShellPosition.XINRENHONGBAO,
                                    AdKey.TANKUANGQIAN
                                )
                            ) {
                                // Positive path: onGameFinish leads to onFinished or
                                // onReward, and those advance the flow. The negative
                                // path calls runNext itself after the ad.
                                localGVPresenter?.let { it.onGameFinish(GameTypes.otherConfigType, null) }
                            }
                        }.show(activity.supportFragmentManager, null)
                    }

                    "key_on_negative" -> {
                        JsonStatReporter.getInstance().onEvent("privacy_dialog_reject")
                        StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u70b9\u51fb","",
                            StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"),
                            StatParam("status","\u653e\u5f03"))
                        //无操作,直接广告
                        RewardVideoHelper().showRewardVideoAd(
                            activity,
                            AdIdManager.getAdId(
                                ShellPosition.XINRENHONGBAO,
                                AdKey.DONGJIE,
                                ShellAdListener.instance
                            )
                        ) {
                            // The scratch guidance event is posted before runNext, and only when
                            // today's auto guidance flag is set.
                            if (GuidanceHelper.isTodayAuto) {
                                EventBusUtil.post(GuidanceType.SCRATCH)
                            }
                            runNext()
                        }
                    }

                    "key_on_dismiss" -> {
                        // Dismissing only clears the host's dialog flag, and the chain is advanced
                        // by the positive or negative branch.
                        onNewUserDialogVisible?.invoke(false)
                    }
                }
            }
            // These are tied to lifecycleOwner, and setting a listener again for the same key
            // replaces the earlier one, so a repeated onResult does not stack listeners.
            activity.supportFragmentManager.setFragmentResultListener(
                "key_on_positive",
                lifecycleOwner,
                listener
            )
            activity.supportFragmentManager.setFragmentResultListener(
                "key_on_negative",
                lifecycleOwner,
                listener
            )
            activity.supportFragmentManager.setFragmentResultListener(
                "key_on_dismiss",
                lifecycleOwner,
                listener
            )
            // The dialog is shown only after all three result listeners are registered.
            dialog.show(activity.supportFragmentManager, null)
        }

        /**
         * This is the failure path. It reports the event and advances the chain so the task
         * sequence does not stall on a failed request.
         */
        override fun onHidden(msg: String?) {
            super.onHidden(msg)
            StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25","",
                StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))
            runNext()
        }

        override fun onFinished(
            gameCode: String,
            mGameValueResult: GameValueResult
        ) {
            super.onFinished(gameCode, mGameValueResult)
            StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u5b8c\u6210_\u5c55\u793a","",
                StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))
            // The entry visibility is worked out again from the finish result, so an entry that is
            // now taken is hidden.
            onPackageEntryVisible?.invoke(!packageIsTake(mGameValueResult))

            BalanceManager.updateBalances()
            // This is signalled before the data check, and it is reset to false when no progress
            // dialog follows.
            this@NewUserTask.onRewardDialogVisible?.invoke(true)
            mGameValueResult.data.let { d ->
                val aimCoin = d?.awards?.getOrNull(0)?.amount?.toInt()
                val amount = d?.balances?.getOrNull(0)?.amount
                if (aimCoin == null || amount == null) {
                    this@NewUserTask.onRewardDialogVisible?.invoke(false)
                    runNext()
                    return@let
                }
                // The dialog's action callback is the only thing here that advances the chain, and
                // dismissing only resets the reward-dialog flag.
                val dialog =  RewardProgressDialog(aimCoin, amount) {
                    StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u5b8c\u6210_\u70b9\u51fb","",
                        StatParam("source", "\u65b0\u4eba\u5f15\u5bfc")
                    ,StatParam("status","\u53bb\u8d5a\u66f4\u591a"))
                    runNext()
                }.apply {
                    setOnDismiss {
                        this@NewUserTask.onRewardDialogVisible?.invoke(false)
                    }
                }
                val lifecycle = activity.lifecycle
                // When the activity is not RESUMED, showing waits for a later RESUMED state, and
                // the observer removes itself first so the dialog is shown at most once.
                if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                    lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            if (lifecycle.currentState != Lifecycle.State.RESUMED) return
                            lifecycle.removeObserver(this)
                            dialog.show(activity.supportFragmentManager, null)
                        }
                    })
                } else {
                    dialog.show(activity.supportFragmentManager, null)
                }
            }
        }

        /**
         * The reward outcome always advances the chain, whatever code and msg hold.
         */
        override fun onReward(gameCode: String, code: Int?, msg: String?) {
            super.onReward(gameCode, code, msg)
            runNext()
        }
    }

    /**
     * A result that is not ok, or one with no gameOtherConfig, counts as taken and returns true,
     * so nothing is shown; only a present config can return false, through its isTake.
     */
    private fun packageIsTake(gameValueResult: GameValueResult): Boolean {
        val gameOtherConfig = if (gameValueResult.isResultOk) {
            gameValueResult.data?.extensions?.gameOtherConfig
        } else {
            null
        } ?: return true
        return gameOtherConfig.isTake
    }

    private class HomeKeyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            StatReporter.getInstance().onEventWithParams("\u65b0\u4eba\u7ea2\u5305_\u5e7f\u544a_Home\u952e_\u70b9\u51fb","",
                StatParam("source", "\u65b0\u4eba\u5f15\u5bfc"))
        }
    }
}
