/*
 * Runs the first tab: it polls a bound step service for today's steps, shows floating coins and a
 * timed box in the header, and lists tasks. Game-value calls go through presenter, and replies
 * come back to gameValueView: an openboxType reply is an opened box, and a randomAwardType reply
 * is a new coin list unless isRandomCoinBusy marks a claim in flight. Coin and box rewards are
 * turned into a ReportReturn by reportReturnOf, reported tasks use the server's own ReportReturn,
 * and all three are shown through showReward. The step service is bound in onStart and unbound in
 * onStop; the box listener lives from onViewCreated to onDestroyView.
 */
package com.module.homelibrary

import android.animation.Animator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrofen.step.lib.IStepService
import com.belrofen.step.lib.TodayStepService
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.DialogAction
import com.lanvelia.balance.BalanceManager
import com.lanvelia.data.AdInfo
import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.event.TabSwitchEvent
import com.lanvelia.flow.TaskChain
import com.lanvelia.sign.SignInState
import com.lanvelia.sign.SignManage
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.task.BoxTaskHelper
import com.lanvelia.task.TaskContract
import com.lanvelia.task.RandomCoinTaskHelper
import com.lanvelia.task.TaskPresenter
import com.lanvelia.task.TaskStore
import com.lanvelia.task.TaskUtil
import com.lanvelia.view.CoinTextSwitch
import com.module.doll.DollMachineActivity
import com.module.gamevaluelibrary.GVContract
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.homelibrary.fragment.DyActivity
import com.module.homelibrary.task.NewUserTask
import com.module.homelibrary.task.SourceStatTask
import com.module.wallpaper.WallpaperTask
import com.module.library.utils.EventBusUtil
import org.json.JSONObject

/**
 * First tab, "走路赚": today's steps, floating coins and the treasure box in the header, the task
 * list, the withdraw entry and the new-user red packet.
 */
class HomeStepFragment : BasicFragment() {

    /**
     * Set when the game-value presenter hands itself to gameValueView.setListener; while null,
     * every presenter?. call is skipped.
     */
    var presenter: GVContract.Presenter? = null
    var taskPresenter: TaskContract.Presenter? = null
    var coinSwitch: CoinTextSwitch? = null
    /**
     * Gold shown in the counter: replaced on each balance update and raised locally by claimed and
     * doubled rewards until the next update.
     */
    var coin = 0
    /**
     * Starts at 1; onBoxOpened adds 1 for each box opened while this fragment exists.
     */
    var boxIndex = 1
    /**
     * The tapped coin's view; claimRandomCoin and onRandomCoinClaimed read the reward id from its
     * image's tag, so it must be set before a claim.
     */
    var randomCoinView: View? = null
    /**
     * True while a coin claim is in flight, which makes the next randomAwardType reply count as
     * that claim; onHidden, saveFlag, a verified updateFlag and onRandomCoinClaimed set it back to
     * false.
     */
    var isRandomCoinBusy = false

    /** The coin image of the tapped coin; its tag is the coin's reward id. */
    val rewardView: ImageView?
        get() = randomCoinView?.findViewById(R.id.image_bg_radom_coin)

    private var randomAwardResult: GameValueResult? = null
    /**
     * Ad settings of the last coin-list reply, or null before one arrives.
     */
    val adsControl get() = randomAwardResult?.data?.ads?.actual

    private val taskAdapter = TaskAdapter()
    /**
     * Only add and clear are overridden to refresh the adapter, so tasks appended one by one show
     * at once, while other changes need their own notify.
     */
    val taskList: MutableList<Task> = object : ArrayList<Task>() {
        override fun add(element: Task): Boolean = super.add(element).also { taskAdapter.notifyDataSetChanged() }
        override fun clear() {
            super.clear()
            taskAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Assigned first thing in onViewCreated, before any listener that uses it is registered.
     */
    private lateinit var header: MainHeaderView
    private var newUserTask: NewUserTask? = null
    private var stepService: IStepService? = null
    /**
     * A main-thread handler, so the step text is updated on the UI thread.
     */
    private val stepHandler = Handler(Looper.getMainLooper())

    private val stepConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The binder is wrapped as an IStepService proxy and polling starts at once.
            stepService = IStepService.Stub.asInterface(binder)
            stepHandler.post(stepPoller)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            stepService = null
        }
    }

    private val stepPoller: Runnable = object : Runnable {
        override fun run() {
            // With no service the poller returns without posting again, so polling stops until the
            // next connection posts it.
            val steps = stepService?.currentStepCount ?: return
            // After the view is gone, view is null and the text update is skipped, but polling
            // goes on.
            view?.findViewById<TextView>(R.id.home_step_tv)?.text = steps.toString()
            // Polls every 3000 ms; e.g. 20 minutes on screen makes 400 reads.
            stepHandler.postDelayed(this, 3000L)
        }
    }

    /** Back closes the power-saving page opened over the home. */
    private val backToHome = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Pops the power page off the child back stack, then turns itself off so later back
            // presses reach the activity again.
            childFragmentManager.popBackStack()
            isEnabled = false
        }
    }

    private val boxListener = object : BoxTaskHelper.OnUpdateListener {
        override fun onLeftTimeChanged(time: Long) {
            // Forwards the box timer's remaining time to the header's progress.
            header.setBoxProgress(time)
        }
    }

    private val gameValueView = object : GVViewAdapter() {
        // Storing the presenter here is what lets loadData, claims and box openings reach the
        // server.
        override fun setListener(mPresenter: GVContract.Presenter) {
            presenter = mPresenter
        }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            // Replies arriving after the fragment left its activity are dropped, since the
            // handlers need the activity and the header.
            if (!isAdded) return
            // Branch order matters: openbox first, then every other code except randomAwardType is
            // ignored, and only then is isRandomCoinBusy checked. E.g. a randomAwardType reply
            // while busy is a claim and shows the reward dialog, while the same reply when idle
            // replaces the coin list.
            when {
                gameCode == GameTypes.openboxType -> onBoxOpened(mGameValueResult)
                gameCode != GameTypes.randomAwardType -> {
                }
                isRandomCoinBusy -> onRandomCoinClaimed(mGameValueResult)
                else -> {
                    // Kept so adsControl can read its ad settings.
                    randomAwardResult = mGameValueResult
                    showRandomCoins(mGameValueResult)
                }
            }
        }

        override fun onHidden(msg: String?) {
            // A failed call ends any claim in flight, so the next coin list is not mistaken for a
            // claim result; a null message falls back to a fixed text.
            isRandomCoinBusy = false
            if (isAdded) ToastUtil.show(activity, msg ?: "网络异常")
        }

        // The video's ad state is reported first: status 0 (a watched video) then claims the
        // reward, any other status drops it.
        override fun updateFlag(gameCode: String, isVerify: Boolean) {
            // A verify callback only ends the claim; no request follows.
            if (isVerify) {
                isRandomCoinBusy = false
                return
            }
            when (gameCode) {
                // Claims the tapped coin by sending its reward id.
                GameTypes.randomAwardType -> claimRandomCoin()
                // Opens the box by starting the openbox game; its reply reaches onBoxOpened.
                GameTypes.openboxType -> presenter?.onGameStart(GameTypes.openboxType, null)
            }
        }

        override fun saveFlag(msg: String?, isVerify: Boolean) {
            // Either outcome ends the claim in flight.
            isRandomCoinBusy = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = view.findViewById(R.id.home_header)
        header.setCoinView(view.findViewById(R.id.coin_view))
        header.setCoinImageView(view.findViewById(R.id.coin_view_icon))
        header.setOnStarViewClickListener(RandomCoinClickListener(this))
        header.setBoxVisible(true)
        header.setOnBoxClickListener {
            BoxTaskHelper.openBox(requireActivity(), BoxCallback(requireActivity(), this)) { }
        }
        coinSwitch = view.findViewById(R.id.coin_view_tv)
        view.findViewById<View>(R.id.main_exchange).setOnClickListener(WithdrawClickListener)
        view.findViewById<View>(R.id.upgradeIv).setOnClickListener {
            startActivity(Intent(requireContext(), DyActivity::class.java))
        }
        // The network-error layout retries the whole first load.
        view.findViewById<View>(R.id.net_work_layout).setOnClickListener { loadData() }
        view.findViewById<View>(R.id.home_power_entry).setOnClickListener {
            // replace with addToBackStack lets backToHome pop the page again;
            // commitAllowingStateLoss does not throw if the state was already saved.
            childFragmentManager.beginTransaction().replace(R.id.home_child_container, NewPowerHomeFragment())
                .addToBackStack(null).commitAllowingStateLoss()
            // Back is taken over only while the power page is open.
            backToHome.isEnabled = true
        }
        view.findViewById<View>(R.id.home_doll_entry).setOnClickListener {
            startActivity(Intent(requireContext(), DollMachineActivity::class.java))
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backToHome)
        view.findViewById<RecyclerView>(R.id.home_task_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = taskAdapter
        }

        // Each balance update overwrites coin, dropping any local additions made since the last
        // one.
        BalanceManager.myBalance.observe(viewLifecycleOwner, Observer {
            coin = it.gold
            coinSwitch?.setCoin(coin)
        })
        // Added here and removed in onDestroyView; the countdown is restarted each time the view
        // is created.
        BoxTaskHelper.addListener(boxListener)
        BoxTaskHelper.startCountDown()

        // Created before loadData, which calls through presenter, and scoped to the view's
        // lifecycle.
        GVPresenter(gameValueView, viewLifecycleOwner)
        val taskView = TaskView(this)
        // A reported task shows its reward; the dialog's double goes through the task server.
        TaskPresenter(object : TaskContract.View by taskView {
            override fun onReportResult(task: Task, result: ReportResult) {
                taskView.onReportResult(task, result)
                // A report without data shows no reward and leaves the task's state unchanged.
                val reportReturn = result.data ?: return
                // The done flag is stored before the refresh, so the row binds as done and
                // disabled.
                TaskStore.setTaskDone(task.code, true)
                taskAdapter.notifyDataSetChanged()
                // The task's own code is copied onto the server's ReportReturn, so the dialog
                // shows the reward under that task.
                showReward(reportReturn.apply { code = task.code }, ShellPosition.SUIJI, task.name ?: "", rewardListener)
            }
        })
        // The first load runs once both presenters are created.
        loadData()

        val entry = view.findViewById<View>(R.id.home_new_user_iv)
        // NewUserTask shows or hides the entry through this callback.
        newUserTask = NewUserTask(requireActivity(), viewLifecycleOwner, { entry.visibility = if (it) View.VISIBLE else View.GONE }, null, null)
        entry.setOnClickListener { newUserTask?.execute() }
        // The sign dialog of the day follows the new-user packet, once its data is loaded.
        SignManage.getInstance().requestData(requireActivity(), object : SignManage.SignDataCallback {
            override fun onSignDataUpdate(day: Int, state: SignInState) {}
        }) {}
        // newUserTask is assigned a few lines above, so the !! cannot fail here.
        TaskChain(newUserTask!!, SignManage.getInstance(), SourceStatTask(), WallpaperTask(requireActivity())).start()
    }

    private fun loadData() {
        // Its reply is read as a new coin list only while isRandomCoinBusy is false.
        presenter?.onGameStart(GameTypes.randomAwardType, null)
        TaskUtil.checkDouble(null)
        taskPresenter?.getTasks()
        // Balances refresh last; the observer then resets coin from the server value.
        BalanceManager.updateBalances()
    }

    override fun onStart() {
        super.onStart()
        // Bound on each start and unbound on each stop, so bind and unbind stay paired;
        // BIND_AUTO_CREATE creates the service if it is not running.
        requireContext().bindService(Intent(requireContext(), TodayStepService::class.java), stepConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // The poller is removed before unbinding, so no read runs after the connection is
        // released.
        stepHandler.removeCallbacks(stepPoller)
        requireContext().unbindService(stepConnection)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops box updates from reaching the header of a destroyed view.
        BoxTaskHelper.removeListener(boxListener)
    }

    private fun showRandomCoins(result: GameValueResult) {
        // Old coins are cleared first, so a null or empty award list leaves the header with no
        // coins.
        header.resetCoins()
        val awards = result.data?.awards?.filterNotNull()
        if (awards.isNullOrEmpty()) return
        // addCoinViews fills header.coinViews, whose tags are copied onto their images next.
        header.addCoinViews(awards)
        // The coin image carries the reward id that a claim sends.
        header.coinViews.forEach { it.findViewById<View>(R.id.image_bg_radom_coin).tag = it.tag }
        header.startCoinAnimation()
    }

    private fun claimRandomCoin() {
        // E.g. an image tag of 12 sends {"rewardId":12}; the tag must be text of an integer, since
        // toString().toInt() is applied to it.
        presenter?.onGameStart(GameTypes.randomAwardType, JSONObject().put("rewardId", rewardView?.tag.toString().toInt()).toString())
    }

    private fun onRandomCoinClaimed(result: GameValueResult) {
        // Cleared before the reward is built, so a later randomAwardType reply is again taken as a
        // coin list.
        isRandomCoinBusy = false
        // Also adds the coin's amount to coin.
        val reportReturn = reportReturnOf(result, GameTypes.randomAwardType)
        showReward(reportReturn, ShellPosition.SUIJI, "随机金币",
            GoldDialogClickListener(reportReturn, this, result, rewardView?.tag.toString()))
    }

    private fun onBoxOpened(result: GameValueResult) {
        BoxTaskHelper.markBoxOpened()
        BoxTaskHelper.dismissBoxFloatDialog()
        // Stores the next allowed open time in milliseconds: e.g. nextCountdown 600 stores now
        // plus 600000, and a missing value stores now.
        SpManager.getInstance().putLong("key_open_box_interval",
            System.currentTimeMillis() + (result.data?.nextCountdown ?: 0) * 1000L)
        // Restarted only after the new open time is stored.
        BoxTaskHelper.startCountDown()
        boxIndex++
        showReward(reportReturnOf(result, GameTypes.openboxType), ShellPosition.BAOXIANG, "开宝箱", rewardListener)
    }

    private val rewardListener = object : RandomCoinTaskHelper.TaskDialogListener {
        override fun onComplete() {
        }

        override fun onDoubled(amount: Int) {
            // A doubled reward adds its amount to the counter at once; the next balance update
            // replaces it.
            coin += amount
            coinSwitch?.setCoin(coin)
        }

        override fun onAction(action: DialogAction?) {
        }

        override fun onAdResult(rewarded: Boolean) {
            // Refreshes balances after every ad, rewarded or not.
            BalanceManager.updateBalances()
        }
    }

    /** The first award is added to the shown coins; the award extra decides double or extra. */
    private fun reportReturnOf(result: GameValueResult, code: String): ReportReturn {
        // Only the first award counts and its Float amount is truncated, e.g. 88.9 gives 88; no
        // award gives 0.
        val amount = result.data?.awards?.firstOrNull()?.amount?.toInt() ?: 0
        // Each call adds to coin, so each reply must be converted only once.
        coin += amount
        return ReportReturn().apply {
            this.code = code
            awardAmount = amount
            currentAmount = coin
            val extra = result.data?.awardExtra
            // E.g. coin 1000, award 50, awardExtra type 1 with power 2: awardAmount 50,
            // currentAmount 1050, canDouble true, power 2. With type 2 and amountExtra 30,
            // canDouble is false and amountExtra is 30; with no awardExtra, power and amountExtra
            // are left unset.
            canDouble = extra?.type == 1
            if (extra != null) {
                power = extra.power
                if (extra.type == 2) amountExtra = extra.amountExtra
            }
        }
    }

    private fun showReward(reportReturn: ReportReturn, position: ShellPosition, name: String, listener: RandomCoinTaskHelper.TaskDialogListener) {
        val adInfo = AdInfo().apply {
            // dialog_id, double_id and rvideo_id are each looked up for the same position under
            // their own key.
            dialog_id = AdIdManager.getAdId(position, AdKey.TANKUANG)
            double_id = AdIdManager.getAdId(position, AdKey.TANKUANGFANBEI)
            rvideo_id = AdIdManager.getAdId(position, AdKey.TANKUANGHOU)
        }
        val task = Task().apply {
            code = reportReturn.code ?: ""
            this.name = name
        }
        // The task built here only carries the code and name the dialog shows.
        RandomCoinTaskHelper.showRewardDialog(requireActivity(), task, adInfo, reportReturn, listener)
    }

    /** Flies the tapped coin into the coin counter. */
    fun startRewardAnimation(imageView: ImageView, listener: Animator.AnimatorListener) {
        // Animates the coin's parent view within the fragment root; the casts need the root to be
        // a ViewGroup and the image to sit inside a View.
        header.animateCoinToBox(requireView() as ViewGroup, imageView.parent as View, listener)
    }

    /** The scratch-card task gets its own card, which leads to the scratch tab. */
    fun addScCard(task: Task) {
        requireView().findViewById<TextView>(R.id.home_sc_card).apply {
            text = task.name
            visibility = View.VISIBLE
            // Tapping posts a TabSwitchEvent for tab index 2 on the event bus.
            setOnClickListener { EventBusUtil.post(TabSwitchEvent(2)) }
        }
    }

    /**
     * inner, so binding can read this fragment's taskList and taskPresenter.
     */
    private inner class TaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = LayoutInflater.from(parent.context).inflate(R.layout.item_home_task, parent, false)
            return object : RecyclerView.ViewHolder(item) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = taskList[position]
            holder.itemView.findViewById<TextView>(R.id.home_task_name).text = task.name
            // Done state comes from TaskStore, which onReportResult updates before refreshing the
            // list.
            val done = TaskStore.isTaskDone(task)
            holder.itemView.findViewById<TextView>(R.id.home_task_btn).apply {
                text = if (done) "已完成" else "去完成"
                // Done rows are disabled, so a finished task cannot be reported again from the
                // list.
                isEnabled = !done
                // Tapping reports the task through taskPresenter, passing false as the second
                // argument.
                setOnClickListener { taskPresenter?.reportTask(task, false) }
            }
        }

        /**
         * The row count follows taskList, which refreshes the adapter on add and clear.
         */
        override fun getItemCount(): Int = taskList.size
    }
}
