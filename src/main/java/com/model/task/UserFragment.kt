/*
 * Builds a user page with a profile header, a balance, an invitation code, a daily task list,
 * box-award progress, a meal-sign entry and a rolling broadcast banner. onViewCreated binds the
 * listeners, then loads data at once if a login succeeded in the last ten minutes; otherwise it
 * waits for the LOGIN_FINISH local broadcast. loadHomeData builds the invite and game-value
 * presenters around inviteCodeView and gameView, which store those presenters back into fields;
 * task-wall data then comes into gameView.onResult. Task and box clicks send finish requests whose
 * replies come into onFinished, which shows a reward dialog or an energy animation. Mutable fields
 * such as taskStart, dailyTaskResult, boxAwardResult and taskWallResult carry state between these
 * callbacks.
 */
package com.model.task

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceContract
import com.lanvelia.balance.BalanceConfig
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.BalancePresenter
import com.lanvelia.balance.BalanceView
import com.lanvelia.data.AdInfo
import com.lanvelia.data.AmountType
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.data.Task
import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.dialog.ExtraRedPacketDialog
import com.lanvelia.event.LayerAction
import com.lanvelia.event.LayerEvent
import com.lanvelia.event.EventTab
import com.lanvelia.event.TaskUpdateEvent
import com.lanvelia.global.GlideApp
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.config.ActionConfig
import com.lanvelia.global.manager.MoveToBackReporter
import com.lanvelia.global.manager.RewardResolver
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.NetworkChecker
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.splash.LoginHelper
import com.lanvelia.manager.FunctionManager
import com.lanvelia.manager.OnlineManager
import com.lanvelia.sign.SignView
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.CountDownHelper
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.view.BroadcastView
import com.lanvelia.view.NormalGoldRewardDialog
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.GameValueListener
import com.module.gamevaluelibrary.data.BoxAwardsResult
import com.module.gamevaluelibrary.data.DailyTaskProgress
import com.module.gamevaluelibrary.data.DailyTaskResult
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.InviteCodeResult
import com.module.gamevaluelibrary.data.TaskGameCode
import com.module.gamevaluelibrary.data.TaskWallResult
import com.module.gamevaluelibrary.data.UserInviteInfoResult
import com.module.gamevaluelibrary.invite.InviteCallback
import com.module.gamevaluelibrary.invite.InviteCodePresenter
import com.module.gamevaluelibrary.invite.InviteView
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.DensityUtil
import com.module.library.utils.EventBusUtil
import com.module.mealsignlibrary.MealSignManager
import com.module.mealsignlibrary.exchange.WelfareExchangeTask
import kotlinx.android.synthetic.main.fragment_user.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Registered under this ARouter path so it can be opened by path. Both item-listener interfaces
 * declare onItemClick, and the two overrides below are told apart by their argument types.
 */
@Route(path = "/dailyTaskModel/dailyTaskModel/UserFragment")
class UserFragment : BasicFragment(), View.OnClickListener,
    DailyTaskView.OnItemClickListener,
    DailyAchievementView.OnItemClickListener
{

    companion object {
        /**
         * SharedPreferences key, read through SpManager, that holds the cycleId of the last task
         * wall received; onResult compares against it to detect a new cycle.
         */
        private const val CYCLE_ID_CACHE_KEY = "task_cycle_id"
        /**
         * Passed as the params argument of every task-reward stat event from this page.
         */
        private const val MY_PAGE_TASK_POSITION = "30196"
        /**
         * Fragment-result key; a result under it makes the balance presenter fetch amount types,
         * which in turn sets up the meal-sign entry in showAmountTypes.
         */
        private const val REQUEST_KEY_MEAL_SIGN_UNLOCK = "req_key_meal_sign_unlock"
    }

    // Last tab event seen, so the user-tab click stat fires only when the tab changes and not on
    // repeated taps.
    private var lastTabEvent: EventTab? = null

    private var signView: SignView? = null
    // Created once in registerLoginReceiver and unregistered in onDestroyView; the same instance
    // is reused if it is registered again.
    private var loginReceiver: BroadcastReceiver? = null

    // Filled in by inviteCodeView.setCallback. Until then it is null and the null-safe calls
    // through it do nothing.
    private var inviteCodePresenter: InviteCallback? = null
    // Filled in by gameView.setListener. Every task-wall request, finish and ad-state report goes
    // through it, so those calls are dropped while it is null.
    private var gamePresenter: GVContractPresenter? = null
    // Set only in showInviteInfo. While it is false, each loadHomeData asks the invite presenter
    // again.
    private var invitationStart = false
    // Set when the first task-wall result arrives. After that, loadHomeData no longer requests the
    // task wall, and later refreshes come from the countdown.
    private var loading = false
    // True from a task click until onReward, or onFinished for the task-wall code, so a second tap
    // is ignored while one finish request is in flight.
    private var taskStart = false

    // The task last clicked. onFinished reads it for the stat and the energy animation and then
    // clears it.
    private var dailyTaskResult: DailyTaskResult? = null
    // The box award last clicked, with its list index. updateFlag reuses it for the extra-reward
    // request, and onFinished uses the index in the stat name.
    private var boxAwardResult: BoxAwardsResult? = null
    private var boxAwardIndex: Int = 0

    // Latest task-wall payload from onResult or onFinished; updateTaskList renders it and does
    // nothing while it is null.
    private var taskWallResult: TaskWallResult? = null
    private var countDownHelper: CountDownHelper? = null

    // Mirrors onVisibilityChanged, so progress steps refresh the list only while the page is
    // shown.
    private var visible = false

    // Dialog from showRewardDialog. It is kept so onActivityResult can forward request codes to
    // it.
    private var rewardDialog: NormalGoldRewardDialog? = null
    // True from showRewardDialog until the dialog is dismissed; onMoveToBack reports only inside
    // that window.
    private var rewardDialogShown = false
    // Reward type from RewardResolver for the current dialog. onMoveToBack maps 1, 2 and 3 to
    // separate stat events, and the default is 1.
    private var rewardDialogType = 1

    // Sent as "newTaskWall" with every task-wall start and finish request.
    private val NEW_TASK_WALL = 2


    // Only showAmountTypes does anything; the other BalanceView callbacks are left empty.
    private val balancePresenter = BalancePresenter(object : BalanceView {
        override fun setPresenter(presenter: BalanceContract.Presenter?) {

        }

        override fun showAmountTypes(amountTypes: List<AmountType>?) {
            // The first amount type supplies the meal-sign duration, ad count and count. A null or
            // empty list returns here and sets nothing up.
            val times = amountTypes?.getOrNull(0) ?: return
            // The reply can arrive after the view is destroyed, when the synthetic view properties
            // no longer resolve, so it stops here.
            if (this@UserFragment.view == null) return
            MealSignManager.bindMealSignView(home_meal_sign_layout)
            home_meal_sign_layout.setSignButtonListener {
                val activity = requireActivity()
                MealSignManager.showSignDialog(activity)
                StatReporter.getInstance().onEventWithParams("每日餐补_入口_点击", "", StatParam("source", "首页"))
            }
            // The exchange task is bound to viewLifecycleOwner; on success its callback tells
            // MealSignManager.
            MealSignManager.setExchangeAction {
                WelfareExchangeTask(activity, viewLifecycleOwner, true, WelfareExchangeCallback()).execute()
            }
            // Runs after the view is bound and the listeners are set, so the manager starts with
            // its view and actions in place.
            MealSignManager.init(GlobalApplication.getApplication(), times.duration, times.adTimes, times.times)

            MealSignManager.showNewMealSignDialog(requireActivity()) {}

        }

        override fun showWithdrawResult(result: RequestWithdrawResult) {

        }

        override fun showSmallWithdrawalResult(smallwithdrawalsResult: SmallwithdrawalsResult) {
        }

    })

    // Forwards a successful exchange to MealSignManager; a failure is ignored.
    private class WelfareExchangeCallback : WelfareExchangeTask.Listener {

        override fun onSuccess() {
            MealSignManager.onExchangeSuccess()
        }

        override fun onFailure() {
        }
    }

    // One observer, so a task wall loaded again adds no second one.
    private val achievementObserver = Observer<Boolean> {
        LogUtil.d("FunctionManager", "DAILY_TASK:$it")
        // The observer is attached to viewLifecycleOwner, so LiveData delivers only while the view
        // lifecycle is at least started.
        view_daily_achievement_parent.visibility = if (it) View.VISIBLE else View.GONE
    }

    // Called by OnlineManager with the online duration. It records the online step and pushes the
    // value to the task list view, if that view exists. It is held in a val so onDestroyView
    // removes the same instance that bindClickListeners added.
    private val onlineListener: (Long) -> Unit = { duration: Long ->
        DailyTaskProgress.INSTANCE.completeOnlineStep(duration)
        view_daily_task_parent?.setOnlineDuration(duration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    // Order matters: the sign view and listeners are set before any data load, since loadHomeData
    // and its callbacks write into those views.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            signView = SignView(it)
            signView?.initView(user_sign)
        }
        bindClickListeners()
        // 判断最近是否登录过
        val loginSucceedTime = SpManager.getInstance().get("key_login_succeed_time", 0L)
        // 10 * 60 * 1000 = 600000 ms. A login three minutes ago gives 180000, below the limit, so
        // data loads now. An older login, or none stored (0 makes the difference huge), waits for
        // LOGIN_FINISH.
        if (System.currentTimeMillis() - loginSucceedTime > 10 * 60 * 1000) {
            // 注册监听器，监听登陆成功的广播
            registerLoginReceiver()
        } else {
            // 直接拉取接口加载数据
            loadHomeData()
        }
        // Registers the @Subscribe methods below; onDestroyView unregisters them.
        EventBusUtil.register(this)

        // Re-requests amount types when a meal-sign unlock result is posted. It sends the stored
        // install version, or the current version code when 0 is stored; with code 120 and nothing
        // stored, both version arguments are "120".
        setFragmentResultListener(REQUEST_KEY_MEAL_SIGN_UNLOCK) { _, _ ->

            val currentVersion = SpManager.getInstance().get("install_version", 0)
            val version = DensityUtil.getVersionCode()
            balancePresenter.getAmountTypes(BalanceConfig.getChannel(), version.toString(), DensityUtil.getVersionName(), if (currentVersion == 0) version.toString() else currentVersion.toString())
        }

    }

    // Called from onResume, click handling and the WeChat login event. It checks tv_user_name
    // first because the synthetic views are null when no view exists.
    private fun updateUserProfile() {
        if (tv_user_name != null) {

            // Only a user who is both signed in and logged in sees a name and avatar; a null or
            // empty avatar URL falls back to the default head.
            if (AccountManager.isSignedIn() && AccountManager.isLoggedIn()) {
                tv_user_name.text = AccountManager.getUserName() ?: ""
                AccountManager.getAvatarUrl()?.let {
                    if(it.isNotEmpty()){
                        // 有头像加载头像
                        GlideApp.with(requireActivity())
                            .load(AccountManager.getAvatarUrl())
                            .into(iv_user_head)
                    } else {
                        iv_user_head.setImageResource(R.drawable.ic_user_default_head)
                    }
                } ?: run {
                    iv_user_head.setImageResource(R.drawable.ic_user_default_head)
                }
                // The arrow hint is hidden for a fully logged-in user and shown in the else
                // branch, where tapping leads to login.
                view_user_go_flag.visibility = View.GONE
            } else {
                // 此处两种情况，没登录微信或者是没登录
                val name = if (AccountManager.isSignedIn()) {
                    "去登录"
                } else {
                    "去绑定微信"
                }
                tv_user_name.text = name
                iv_user_head.setImageResource(R.drawable.ic_user_default_head)
                view_user_go_flag.visibility = View.VISIBLE
            }

        }
    }

    // Task descriptor passed to RandomCoinTaskHelper when the reward dialog is shown.
    private fun getDailyTask(): Task {
        return Task().apply {
            code = "dailyTask"
            name = "每日任务"
        }
    }

    // Reached from onViewCreated, or from retryLoadHomeData after LOGIN_FINISH, so it can run more
    // than once for one view.
    private fun loadHomeData() {

        // Sizes the top spacer to the status bar height so the content starts below it.
        var layoutParam = topStatusHeightView.layoutParams
        layoutParam.height = ScreenUtil.getStatusBarHeight()
        topStatusHeightView.layoutParams = layoutParam
        // 更新用户信息
        updateUserProfile()

        // A new presenter is built on each call and not kept. The fragment reaches it only through
        // the field that inviteCodeView.setCallback fills.
        InviteCodePresenter(inviteCodeView)

        GVPresenter(gameView, viewLifecycleOwner)

        if (!invitationStart) {
            // Skipped once invite info has been shown, so later reloads don't request it again.
            inviteCodePresenter?.onFailure(GameTypes.inviteType)
        }
        if (!loading) {
            val params = JSONObject().apply {
                put("newTaskWall", NEW_TASK_WALL)
            }
            // Asks for the task wall only until the first result arrives; the reply comes into
            // gameView.onResult.
            gamePresenter?.onGameStart(GameTypes.taskWallType, params.toString())
        }
        val interval = BroadcastView.INTERVAL
        // Created here, so onResume's broadcastView?.start() does nothing until the first load has
        // run.
        broadcastView = BroadcastView(broadcast_view)

    }

    // duration is in seconds and is scaled to ms; nextCountdown 90 becomes 90000. One helper is
    // reused across results, and when it reports 0 ms left the task wall is requested again.
    fun startCountDown(duration: Long) {
        if (countDownHelper == null) {
            countDownHelper = CountDownHelper()
        }
        countDownHelper?.run {
            setDuration(1000 * duration, object : CountDownHelper.OnCountDownListener {
                override fun onTick2(millis: Long) {
                    if (millis == 0L) {
                        val params = JSONObject().apply {
                            put("newTaskWall", NEW_TASK_WALL)
                        }
                        gamePresenter?.onGameStart(GameTypes.taskWallType, params.toString())
                    }
                }
            })
        }
    }

    // Waits for the login-finished local broadcast and reloads on it. The receiver is built only
    // on the first call.
    private fun registerLoginReceiver() {
        LogUtil.i(logTag, "我的 | 注册登陆广播")
        if (loginReceiver == null) {
            loginReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (ActionConfig.LOGIN_FINISH == intent?.action) {
                        // 收到登录成功
                        LogUtil.i(logTag, "我的 | 收到登陆成功")
                        retryLoadHomeData()
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionConfig.LOGIN_FINISH)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(loginReceiver!!, intentFilter)
    }

    // Header views go to onClick, and the two task views go to the matching onItemClick overloads.
    private fun bindClickListeners() {

        iv_user_head.setOnClickListener(this)
        tv_user_name.setOnClickListener(this)
        tv_user_setting.setOnClickListener(this)
        view_user_money_parent.setOnClickListener(this)
        tv_user_invitation_code.setOnClickListener(this)
        user_charge_tip.setOnClickListener(this)
        view_daily_task_parent.setOnItemClickListener(this)
        view_daily_achievement_parent.setOnItemClickListener(this)
        // A null listener still makes the overlay clickable, so it takes taps meant for the views
        // below while the energy animation shows it.
        task_energy_no_click.setOnClickListener(null)

        // 设置圆角
        iv_user_head.corners(
            DensityUtil.dip2px(activity, 44f),
            DensityUtil.dip2px(activity, 44f),
            DensityUtil.dip2px(activity, 44f),
            DensityUtil.dip2px(activity, 44f)
        )

        // DailyTaskProgress is a singleton holding one status listener; onDestroyView sets it back
        // to null. Each step refreshes the list only while the page is visible and the network is
        // available.
        DailyTaskProgress.INSTANCE.setStatusListener(object : DailyTaskProgress.OnStatusListener {
            override fun step(taskGameCode: TaskGameCode) {
                // 更新数据
                if (visible && NetworkChecker.isNetworkAvailable(activity)) {
                    updateTaskList()
                }
            }

        })
        OnlineManager.instance.addOnlineListener(onlineListener)

        // 添加任务列表的监听
        FunctionManager.getAllowState(FunctionManager.FunctionType.DAILY_TASK).observe(viewLifecycleOwner, Observer {
            LogUtil.d("FunctionManager", "DAILY_TASK:$it")
            view_daily_task_parent.visibility = if (it) View.VISIBLE else View.GONE
        })

        // Balance updates fill the coin and money labels while the view lifecycle is active.
        BalanceManager.myBalance.observe(viewLifecycleOwner, Observer {
            tv_user_coins.text = it.gold.toString()
            tv_user_money.text = it.equalCurrency
        })
    }

    // Without a network it returns, and nothing here retries later.
    fun retryLoadHomeData() {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        loadHomeData()
    }

    // Only setCallback, showTip and showInviteInfo do work; the other callbacks are empty.
    private val inviteCodeView = object : InviteView {
        override fun setCallback(mInviteCodePresenter: InviteCallback) {
            inviteCodePresenter = mInviteCodePresenter
        }

        override fun showProgress(msg: String?) {}

        override fun showInviteCodeResult(mInviteCodeResult: InviteCodeResult) {}

        override fun showError(msg: String?) {}

        override fun showEnterCodeResult(mInviteCodeResult: InviteCodeResult) {}

        override fun showTip(msg: String?) {
            LogUtil.e(logTag, "onLoadInviteInfoFailure,msg = $msg")
        }

        override fun showInviteInfo(mUserInviteInfoResult: UserInviteInfoResult) {
            LogUtil.d(logTag, "onLoadInviteInfoSuccess")
            // Stops loadHomeData from asking for invite info again.
            invitationStart = true
            val inviteCode = mUserInviteInfoResult.data?.invitation?.inviteCode
            tv_user_invitation_code.text = String.format("邀请码 %s", inviteCode)
        }

    }

    // Plays the coin sound louder when the music volume is low. The volume is 1 - current/(max+1);
    // current 5 and max 15 give 1 - 5/16 = 0.6875. With no AudioManager both values are 0 and the
    // volume is 1. The player releases itself when playback completes.
    private fun playCoinSound() {
        activity?.let { act ->
            act.resources?.let {
                //播放金币音频
                val mGoldSound =
                    MediaPlayer.create(act, com.lanvelia.R.raw.money_sdk_coin_down)
                val mAudioManager = act.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                val currentVolume =
                    mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                val maxVolume =
                    mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
                val volume =
                    1 - currentVolume.toFloat() / (maxVolume + 1)
                mGoldSound.setVolume(volume, volume)
                mGoldSound.setOnCompletionListener { it.release() }
                mGoldSound.start()
            }
        }

    }

    // Shows a rewarded video for the daily-task extra reward, then reports to the game presenter
    // whether it succeeded (1 or 0) with the "rvideo" tag.
    private fun onRedPacketClick() {

        LogUtil.i(logTag, "redPacket click")
        activity?.let {
            RewardVideoHelper().showRewardVideoAd(
                it,
                AdIdManager.getAdId(
                    ShellPosition.DAILYTASK,
                    AdKey.EWAIJIANGLI
                )
            ) { success: Boolean ->
                LogUtil.i(logTag, "ad callback")
                gamePresenter?.onAdState(
                    GameTypes.taskWallType,
                    if (success) 1 else 0,
                    "rvideo"
                )
            }
        }

    }

    // Merges the server awards with the local step progress before handing them to the list view.
    private fun updateTaskList() {
        val result = taskWallResult
        if (result != null && NetworkChecker.isNetworkAvailable(activity)) {
            view_daily_task_parent.setData(DailyTaskProgress.INSTANCE.complementedData(result.awards))
        }
    }

    // Shows the extra-reward dialog with the amount followed by the currency sign; an amount of
    // 0.3 shows as "0.3元". onFinished finds the dialog by this tag to dismiss it.
    private fun showExtraRedPacket(value: String) {
        val listener: View.OnClickListener = View.OnClickListener { onRedPacketClick() }
        val content = String.format("%s元", value)
        ExtraRedPacketDialog(listener, null, "额外奖励", content).apply {
            // Back and outside taps do not close it. It goes away through its listener or the
            // dismiss in onFinished.
            isCancelable = false
            show(
                this@UserFragment.childFragmentManager,
                "TAG_RED_PACKET_DIALOG"
            )
        }
    }


    // Reports leaving the app only while a reward dialog is open and the fragment is resumed.
    // Types other than 1, 2 and 3 report nothing.
    override fun onMoveToBack() {
        super.onMoveToBack()
        if (rewardDialogShown && isResumed) {
            when(rewardDialogType){
                1->{
                    MoveToBackReporter.report("每日任务金币-领取-跳出")
                }
                2->{
                    MoveToBackReporter.report("每日任务双倍金币-领取-跳出")
                }
                3->{
                    MoveToBackReporter.report("每日任务额外金币-领取-跳出")
                }
            }
        }
    }
    // The list is refreshed each time the page becomes visible, since steps that came in while it
    // was hidden did not refresh it.
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        visible = isVisibleToUser
        if (visible) {
            updateTaskList()
        }
    }

    // Receives the game-value presenter callbacks. Only the task-wall game code is handled, and
    // several callbacks only log or are empty.
    private val gameView = object : GameValueListener {
        override fun setListener(mPresenter: GVContractPresenter) {
            gamePresenter = mPresenter
        }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            if (gameCode == GameTypes.taskWallType) {
                // 日常任务游戏
                loading = true
                LogUtil.d(logTag, "onGameStartSuccess:gameCode = $gameCode")

                taskWallResult = mGameValueResult.data?.extensions?.gameTaskWall
                taskWallResult?.let {
                    // On first run no cycleId is stored and nothing is reset. If "A" is stored and
                    // "B" arrives, the online time and completed steps are cleared, then "B" is
                    // saved.
                    val cycleId = SpManager.getInstance().get(CYCLE_ID_CACHE_KEY, "")
                    if (cycleId.isNotEmpty() && cycleId != it.cycleId) {
                        // cycleId 变化了，需要清理在线时长和任务完成次数
                        OnlineManager.instance.reset()
                        DailyTaskProgress.INSTANCE.clearCompleteStep()
                    }
                    // Saved on every result, including an unchanged id.
                    SpManager.getInstance().putString(CYCLE_ID_CACHE_KEY, it.cycleId)
                }

                // 开启倒计时
                mGameValueResult.data?.let {
                    // nextCountdown is in seconds; when it ends, the task wall is fetched again.
                    startCountDown(it.nextCountdown)
                }

                updateTaskList()
                // The achievement block needs exactly three box awards; any other count hides it.
                taskWallResult?.let { taskWall ->
                    // 更新每日达成进度
                    if (taskWall.boxAwards != null && taskWall.boxAwards!!.size == 3) {
                        // 获取开关
                        val functionType = FunctionManager.FunctionType.DAILY_TASK
                        // Reuses the same observer instance, so a repeat result doesn't stack
                        // observers on the same owner.
                        FunctionManager.getAllowState(functionType).observe(viewLifecycleOwner, achievementObserver)
                        view_daily_achievement_parent.setData(taskWall.boxAwards!!, taskWall.totalEnergy)
                    } else {
                        // 隐藏自己
                        view_daily_achievement_parent.visibility = View.GONE
                    }
                }
            }
        }

        override fun onError(msg: String?) {

        }

        // Sends the extra-reward finish request for the stored box award, with its game code,
        // pre-award id and needed energy. When no box has been clicked, nothing is sent, and
        // playAdSuccess is not checked.
        override fun updateFlag(gameCode: String, playAdSuccess: Boolean) {
            LogUtil.i(logTag, "onAdStateSuccess : gameCode = $gameCode ")
            val result = boxAwardResult
            if (result != null) {
                // 获取额外奖励
                val params = JSONObject().apply {
                    put("taskGameCode", result.gameCode)
                    put("preAwardId", result.preAwardId)
                    put("needEnergy", result.needEnergy)
                    put("newTaskWall", NEW_TASK_WALL)
                }
                gamePresenter?.onGameFinish(GameTypes.taskWallType, params.toString())
            }
        }

        override fun saveFlag(msg: String?, playAdSuccess: Boolean) {
            LogUtil.i(logTag, "onAdStateFailure : msg = $msg ")
        }

        override fun onHidden(msg: String?) {
            LogUtil.e(logTag, "onGameStartFailure:$msg")
        }

        // Balances refresh for any game code. For the task wall there are two paths: a positive
        // first award is a box or extra reward and returns early; anything else is treated as a
        // daily-task completion.
        override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
            BalanceManager.updateBalances(false)
            if (gameCode == GameTypes.taskWallType) {
                // 领取额外奖励
                taskStart = false
                LogUtil.d(logTag, "onGameFinishSuccess:gameCode = $gameCode")
                taskWallResult = mGameValueResult.data?.extensions?.gameTaskWall
                // Example: a first award of 300 dismisses the red-packet dialog, hides the dim
                // layer, redraws the boxes and opens the reward dialog for 300 coins.
                if (mGameValueResult.data?.awards != null
                    && !mGameValueResult.data?.awards.isNullOrEmpty()
                ) {
                    if (mGameValueResult.data?.awards?.get(0)?.amount != null
                        && mGameValueResult.data?.awards?.get(0)?.amount!! > 0
                    ) {
                        // 取消弹窗
                        (childFragmentManager.findFragmentByTag("TAG_RED_PACKET_DIALOG") as DialogFragment?)?.dismiss()
                        EventBusUtil.post(LayerEvent(LayerAction.LAYER_HIDE))
                        val status = taskWallResult
                        if (status != null) {
                            if (status.boxAwards != null && status.boxAwards!!.size == 3) {
                                view_daily_achievement_parent.visibility = View.VISIBLE
                                view_daily_achievement_parent.setData(status.boxAwards!!, status.totalEnergy)
                            } else {
                                view_daily_achievement_parent.visibility = View.GONE
                            }
                        }
                        // If a daily-task finish also carries a positive award, this branch
                        // returns before the completion block, so dailyTaskResult stays set and no
                        // energy animation plays.
                        showRewardDialog(
                            mGameValueResult.data?.awards?.get(0)?.amount!!.toInt()
                        )
                        if (boxAwardResult != null) {
                            var parts =
                                String.format("活跃度-%s-领取奖励", boxAwardIndex + 1)
                            StatReporter.getInstance().onEvent(parts, MY_PAGE_TASK_POSITION)
                        }
                        return
                    }
                }
                // 日常任务的完成
                dailyTaskResult?.let { task ->
                    if (TaskGameCode.GameSignin.name == task.gameCode) {
                        // 完成了签到，触发引导
                        GuidanceHelper.showGuidance(GuidanceType.DAILY_TASK_SIGIN)
                    }
                    // The completion stat uses the code of the task clicked, not the code in the
                    // response.
                    statReport(task.gameCode, MY_PAGE_TASK_POSITION)
                    showAddEnergyAnimation(task)
                }
                // Cleared so a later finish not started by a task tap doesn't replay this task's
                // stat and animation.
                dailyTaskResult = null
                updateTaskList()
            }
        }

        // A failed finish clears the guard so the user can tap a task again.
        override fun onReward(gameCode: String, amount: Int?, msg: String?) {
            taskStart = false
            LogUtil.e(logTag, "onGameFinishFailure:msg = $msg")
        }

        // Maps the task game code to its stat event name and reports it with the page position.
        private fun statReport(gameCode: String?, params: String) {
            val buildString = when (gameCode) {
                TaskGameCode.GameOpenbox.name -> "开宝箱-领取奖励"        // 开宝箱
                TaskGameCode.GameShare.name -> "微信分享-领取奖励"            // 微信分享
                TaskGameCode.GameSignin.name -> "每日签到-领取奖励"   // 每日签到
                TaskGameCode.GameLuckyScratch.name -> "刮刮卡-领取奖励"    // 刮刮卡
                TaskGameCode.video_unlock.name -> "广告解锁-领取奖励"     // 广告解锁
                TaskGameCode.GameTurnTable__new.name -> "大转盘-领取奖励"  // 大转盘
                TaskGameCode.GameRandomAward.name -> "随机金币-领取奖励"    // 随机金币
                TaskGameCode.GameTotalTime.name -> "在线时长-领取奖励"     // 在线时长
                TaskGameCode.GameExchange.name -> "步数兑换-领取奖励" // 步数兑换
                TaskGameCode.GameDownload.name -> "应用墙-领取奖励"    // 应用墙
                TaskGameCode.GameElimination.name -> "金币消消乐-领取奖励"    // 金币消消乐
                TaskGameCode.GameRichMan.name -> "成语大富翁-领取奖励"    // 成语大富翁
                TaskGameCode.GameGoldFarm.name -> "金币农场-领取奖励"        // 金币农场
                TaskGameCode.GameWordChain.name -> "猜成语-领取奖励"          // 猜成语
                else -> ""
            }
            StatReporter.getInstance().onEvent(buildString, params)
        }

        // Shows the energy overlay with a 0.7 dim layer and "+energy" text, then plays the
        // animation.
        private fun showAddEnergyAnimation(task: DailyTaskResult) {
            // 显示背景布局
            task_energy?.visibility = View.VISIBLE
            task_energy_no_click?.visibility = View.VISIBLE

            EventBusUtil.post(LayerEvent(LayerAction.LAYER_SHOW, 0.7f))
            val tvEnergy = tv_energy_amount
            tvEnergy?.text = String.format("+%s", task.energy)
            // 显示出动画
            lottie_add_energy?.playAnimation()
            // Old listeners are removed first, so only this task's end handler runs.
            lottie_add_energy?.removeAllAnimatorListeners()
            lottie_add_energy?.addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator?) {
                    }

                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    // When the animation ends, the progress bar advances by the task's energy,
                    // then the overlay and dim layer are hidden.
                    override fun onAnimationEnd(p0: Animator?) {
                        // 恢复进度条
                        view_daily_achievement_parent.setProgress(task.energy)
                        task_energy?.visibility = View.GONE
                        task_energy_no_click?.visibility = View.GONE
                        EventBusUtil.post(LayerEvent(LayerAction.LAYER_HIDE))
                        lottie_add_energy?.pauseAnimation()
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }
                })
        }

        override fun onStarted(gameCode: String, mGameValueResult: GameValueResult) {
        }

        override fun onDoubled(msg: String?) {
        }

        override fun onClose() {
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_user_head, tv_user_name -> {
                // Signed in but not logged in sets login type 1 and refreshes the header. Not
                // signed in runs the visitor sign-in, whose LOGIN_FINISH reloads the tab. Fully
                // logged in does nothing.
                if (!AccountManager.isLoggedIn() && AccountManager.isSignedIn()) {
                    AccountManager.setLoginType(1)
                    // 进行登录
                    updateUserProfile()
                } else if (!AccountManager.isSignedIn()) {
                    // 去登陆
                    LoginHelper().login(requireContext())
                }
            }
            // The money area needs WeChat login first, so users without it go to the binding
            // screen instead of the exchange screen.
            view_user_money_parent -> {
                if (!AccountManager.hasWechatLogin()) {
                    // 未绑定微信的跳转到微信绑定
                    ARouterHelper.navigate("/wechatModule/wechatModule/WeChatLoginActivity")
                    return
                }
                // 跳转到兑换
                ARouterHelper.navigate("/exchangeModule/exchangeModule/ExchangeActivity")
            }
            tv_user_invitation_code -> {
                // 跳转邀请码页面
                ARouterHelper.navigate("/inviteCodeModule/inviteCodeModule/InviteCodeActivity")
            }

            tv_user_setting -> {
                // 跳转到设置页面
                ARouterHelper.navigate("/settingLibrary/SettingActivity")
            }
            // Opens the charging tip page in the in-app web view.
            user_charge_tip -> {
                ARouterHelper.navigateWithString("/money_sdk/webview/WebViewActivity",
                    "url",
                    "https://apk.download.example/download/dianchibaoyang/index.htm")
            }
        }
    }

    // Undoes the view-scoped registrations: the login receiver, the countdown, EventBus, the
    // progress listener, the online listener and the sign view.
    override fun onDestroyView() {
        super.onDestroyView()
        loginReceiver?.let {
            LogUtil.i(logTag, "我的 | 注销登陆广播")
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        countDownHelper?.cancel()
        EventBusUtil.unregister(this)
        DailyTaskProgress.INSTANCE.setStatusListener(null)
        onlineListener.let {
            OnlineManager.instance.removeOnlineListener(it)
        }
        signView?.onDestroy()
    }

    override fun onItemClick(position: Int, task: DailyTaskResult) {
        LogUtil.i(logTag, "item click : title = ${task.description} ")
        // This guards against double taps while a task is running. onReward always
        // clears the flag. onFinished clears it only when the game code is the daily-task
        // code.
        if (taskStart) {
            return
        }
        taskStart = true
        dailyTaskResult = task
        // The finish request carries the task code, its completion state and the task-wall flag;
        // the reply comes into gameView.onFinished or onReward.
        var params = JSONObject().apply {
            put("taskGameCode", task.gameCode)
            put("complete", task.complete)
            put("newTaskWall", NEW_TASK_WALL)
        }
        gamePresenter?.onGameFinish(GameTypes.taskWallType, params.toString())
    }

    // 开宝箱的点击
    override fun onItemClick(index: Int, award: BoxAwardsResult) {

        // Each tap replaces the stored award, so updateFlag and the finish stat always refer to
        // the last box tapped.
        LogUtil.i(logTag, "box item click : level = ${award.needEnergy} ")
        // 获取奖励
        boxAwardResult = award
        boxAwardIndex = index
        // Without an activity no dialog is shown. The award is still stored for updateFlag
        // and the finish stat.
        if (activity != null) {
            // No dialog appears when the award has no reward object.
            award.award?.let {
                showExtraRedPacket(it.amount.toString())
            }
        }
    }


    // A WeChat login result refreshes the header name and avatar.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(mResp: WeChatLoginResult) {
        //接收消息
        updateUserProfile()
    }


    // Posted task updates re-render the list from the current task wall.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskUpdateEvent(event: TaskUpdateEvent) {
        updateTaskList()
    }

    // The stat fires on the first user-tab event and when coming from another tab; USER then USER
    // reports once.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabClickEvent(mTabClickEvent: EventTab) {
        when (mTabClickEvent) {
            EventTab.USER -> {
                if (lastTabEvent != mTabClickEvent) {
                    StatReporter.getInstance()
                        .onEvent("我的-点击", "30196")
                }
            }
            else -> {}
        }
        lastTabEvent = mTabClickEvent
    }

    // Starts the banner and schedules a restart 2*60*1000 = 120000 ms later through
    // broadcastHandler, then refreshes the sign view, header, balance and meal-sign state.
    override fun onResume() {
        super.onResume()
        broadcastView?.start()
        broadcastHandler.sendEmptyMessageDelayed(0,(2*60*1000).toLong())
        signView?.onResume()
        signView?.refreshSignView()
        updateUserProfile()
        BalanceManager.updateBalances(false)
        MealSignManager.onActivityResume()
    }

    // Without a network it returns with no sound and no dialog. currentAmount shows the balance
    // after the award: 1000 coins plus a 50 award gives 1050.
    private fun showRewardDialog(gold: Int) {
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        playCoinSound()
        val stat = ReportReturn()
        stat.awardAmount = gold
        stat.currentAmount = BalanceManager.currentGold() + stat.awardAmount
        stat.canDouble = false
        val adInfo = AdInfo()
        adInfo.dialog_id =
            AdIdManager.getAdId(ShellPosition.DAILYTASK, AdKey.TANKUANG)
        // Stored so onMoveToBack can tell which reward the open dialog shows.
        rewardDialogType = RewardResolver.getRewardType(stat, adInfo)
        rewardDialog = RandomCoinTaskHelper.showRewardDialog(requireActivity(),
            getDailyTask(),
            adInfo,
            stat,
            object : RandomCoinTaskHelper.TaskDialogListener {
                override fun onAction(action: DialogAction?) {

                }

                override fun onDoubled(coin: Int) {
                }

                override fun onAdResult(flag: Boolean) {
                }

                override fun onComplete() {
                }
            })
        // The dismiss listener is attached before the flag is set, so the flag goes back to false
        // on any close.
        rewardDialog?.setOnDismissListener {
            rewardDialogShown = false
        }
        // 显示
        rewardDialogShown = true
    }

    // Removes the pending delayed restart so the banner doesn't start again while paused.
    override fun onPause() {
        super.onPause()
        broadcastView?.stop()
        broadcastHandler.removeCallbacksAndMessages(null)
    }

    // Passes the request code to the reward dialog so it can report an offer, when a dialog exists
    // and the network is available.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return
        }
        rewardDialog?.reportOfferIfNeed(requireActivity(), requestCode)
    }

    // Created in loadHomeData. It is started and stopped on resume and pause.
    private var broadcastView: BroadcastView? = null

    // Handler bound to the looper of the thread that constructs the fragment. Each message
    // restarts the banner if its view still exists; returning false lets the Handler's own
    // handleMessage run as well.
    private val broadcastHandler =  Handler(Handler.Callback {

        if (broadcast_view != null) {
            broadcastView?.start()
        }
        false

    })

}
