package com.lanvelia.rain

import android.os.Handler
import android.os.Looper
import com.module.gamevaluelibrary.GVContract
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.gamevaluelibrary.data.RainConfig
import com.module.library.arounter.ARouterHelper
import com.module.library.utils.EventBusUtil

/**
 * Holds the red-envelope-rain config. It is loaded on first read and again when a round ends;
 * when its countdown runs out, the rules page opens in game-begin mode and leads into the round.
 */
object RainManager {
    private var config: RainConfig? = null
    private var startTime = 0L
    private var loading = false
    private var presenter: GVContract.Presenter? = null
    private val handler = Handler(Looper.getMainLooper())

    private val view = object : GVViewAdapter() {
        override fun setListener(mPresenter: GVContract.Presenter) {
            presenter = mPresenter
        }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            loading = false
            val rain = mGameValueResult.data?.extensions?.gameRedEnvelopeRain ?: return
            config = rain
            startTime = System.currentTimeMillis()
            EventBusUtil.post(RainConfigChangeEvent())
            handler.removeCallbacksAndMessages(null)
            if (rain.countdown > 0) handler.postDelayed({
                ARouterHelper.navigateWithBoolean("/rainModule/rainModule/RainRuleActivity", "GameBegin", true)
            }, rain.countdown * 1000L)
        }

        override fun onHidden(msg: String?) {
            loading = false
        }
    }

    /** The loaded config; null (and a load is started) until the first answer. */
    fun getRainConfig(): RainConfig? {
        if (config == null) load()
        return config
    }

    /** When the config was loaded; its countdown counts from here. */
    fun startTime() = startTime

    /** A round has begun: the next config is loaded once its seconds have run out. */
    fun startCountDown(seconds: Int) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ load() }, seconds * 1000L)
    }

    private fun load() {
        if (loading) return
        loading = true
        if (presenter == null) GVPresenter(view)
        presenter?.onGameStart(GameTypes.redEnvelopeRainType, null)
    }
}
