/*
 * Runs the doll machine screen. The presenter's result supplies the presents and the count of
 * tries left. During a round, present events from the event bus add hits and show the buff flash,
 * whose choice comes back through onItemSelected. That choice changes the shared DropTiming
 * factors or the double flag, or starts a bomb. When the timer ends, the round stops and the
 * result dialog gets the hits, the state and the double flag.
 */
package com.module.doll

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lanvelia.balance.BalanceManager
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.ToastUtil
import com.module.doll.dialog.DollBuffDialog
import com.module.doll.dialog.DollCountDialog
import com.module.doll.dialog.DollGuideDialog
import com.module.doll.dialog.DollResultDialog
import com.module.doll.dialog.DollSelectListener
import com.module.doll.dialog.StartDollBuffDialog
import com.module.doll.event.DollPresentEvent
import com.module.doll.view.DollMachineView
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameDoll
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.utils.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The doll machine ("抓礼盒"): a round of 20 seconds starts on "开始" while tries are left; caught
 * presents are reported in the result dialog, which also settles the round with the server.
 */
class DollMachineActivity : BasicActivity(), DollSelectListener {

    /**
     * Stays null until the presenter's first result, and startRound does nothing before then.
     */
    private var gameDoll: GameDoll? = null
    private lateinit var presenter: GVPresenter
    private lateinit var machine: DollMachineView
    private lateinit var countDialog: DollCountDialog
    private lateinit var startBuffDialog: StartDollBuffDialog
    private lateinit var buffDialog: DollBuffDialog
    private lateinit var resultDialog: DollResultDialog
    private val hits = ArrayList<GameDoll.Present>()
    private var hasDoubleBuff = false
    private var secondsLeft = 0
    private val handler = Handler(Looper.getMainLooper())

    private val gameValueView = object : GVViewAdapter() {
        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            // A result without doll data is ignored and keeps the previous state.
            val doll = mGameValueResult.data?.extensions?.gameDoll ?: return
            gameDoll = doll
            machine.setPresents(doll.presents ?: emptyList())
            findViewById<TextView>(R.id.doll_left_count).text = "剩余次数：${doll.leftTimes}"
            BalanceManager.updateBalances()
        }

        override fun onHidden(msg: String?) {
            ToastUtil.show(this@DollMachineActivity, "网络异常")
        }
    }

    private val ticker = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.doll_round_time).text = "${secondsLeft}s"
            // Shows the count, then compares and decrements. Starting from 20, the text runs from
            // 20s down to 0s over 21 ticks a second apart, and endRound runs on the 0s tick, about
            // 20 seconds in.
            if (secondsLeft-- > 0) handler.postDelayed(this, 1000L) else endRound()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doll_machine)
        machine = findViewById(R.id.doll_machine_view)
        countDialog = DollCountDialog(findViewById(R.id.doll_count_stub), this)
        startBuffDialog = StartDollBuffDialog(findViewById(R.id.doll_start_buff_stub), this)
        buffDialog = DollBuffDialog(findViewById(R.id.doll_buff_stub), this)
        resultDialog = DollResultDialog(findViewById(R.id.doll_result_stub), this)
        presenter = GVPresenter(gameValueView, this)
        countDialog.presenter = presenter
        resultDialog.mGVPresenter = presenter
        // a buff won by the start offer flashes like one caught, which then applies it
        startBuffDialog.mBuffListener = DollSelectListener { buffDialog.initBuffAndShow(it) }
        buffDialog.setListener(this)
        findViewById<View>(R.id.doll_back).setOnClickListener { finish() }
        findViewById<View>(R.id.doll_start).setOnClickListener { startRound() }
        EventBusUtil.register(this)
        presenter.onGameStart(GameTypes.dollType, null)
        // The guide shows until its action stores the flag, and later launches skip it.
        if (!SpManager.getInstance().getBoolean(KEY_GUIDED, false)) {
            val guide = DollGuideDialog(findViewById(R.id.doll_guide_stub), this)
            guide.setAction { SpManager.getInstance().putBoolean(KEY_GUIDED, true) }
            guide.show()
        }
    }

    private fun startRound() {
        val doll = gameDoll ?: return
        // With no tries left, offers the count dialog with the video count instead of starting.
        if (doll.leftTimes <= 0) {
            countDialog.show(doll.videoTimes)
            return
        }
        hits.clear()
        hasDoubleBuff = false
        // DropTiming is a single shared object, so without this reset a buff from the last round
        // would carry over.
        DollMachineView.DropTiming.moveFactor = 1f
        DollMachineView.DropTiming.prizeFactor = 1f
        findViewById<View>(R.id.doll_start).visibility = View.GONE
        machine.start()
        // Offers one of the fast, double or slow buffs at random, never the bomb.
        startBuffDialog.initBuffAndShow(START_BUFFS.random())
        secondsLeft = ROUND_SECONDS
        // Uses post rather than postDelayed, so the first tick shows the full count at once.
        handler.post(ticker)
    }

    private fun endRound() {
        machine.stop()
        findViewById<View>(R.id.doll_start).visibility = View.VISIBLE
        // Passes a copy, so clearing hits at the next start does not change what the dialog holds.
        gameDoll?.let { resultDialog.showResult(ArrayList(hits), it, hasDoubleBuff) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPresentEvent(event: DollPresentEvent) {
        val present = event.present ?: return
        hits.add(present)
        // Only buff presents show the flash; it reports the buff back through onItemSelected.
        buffDialog.initBuffAndShow(present.getType())
    }

    /**
     * Fast sets moveFactor to 0.6, which turns 2400 ms into 1440 ms. Slow sets prizeFactor to 1.6,
     * which turns 3000 ms into 4800 ms. Both last until the next start. Double only sets the flag
     * for the result dialog, and bomb runs the clamp's bomb for 1500 ms.
     */
    override fun onItemSelected(id: Int) {
        when (id) {
            GameDoll.Present.BUFF_TYPE_FAST -> DollMachineView.DropTiming.moveFactor = 0.6f
            GameDoll.Present.BUFF_TYPE_SLOW -> DollMachineView.DropTiming.prizeFactor = 1.6f
            GameDoll.Present.BUFF_TYPE_DOUBLE -> hasDoubleBuff = true
            GameDoll.Present.BUFF_TYPE_BOMP -> machine.bomb(1500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tick so endRound cannot run after the screen is destroyed.
        handler.removeCallbacks(ticker)
        EventBusUtil.unregister(this)
        resultDialog.onDestroy()
    }

    companion object {
        private const val KEY_GUIDED = "key_doll_guided"
        private const val ROUND_SECONDS = 20
        private val START_BUFFS = listOf(GameDoll.Present.BUFF_TYPE_FAST, GameDoll.Present.BUFF_TYPE_DOUBLE, GameDoll.Present.BUFF_TYPE_SLOW)
    }
}
