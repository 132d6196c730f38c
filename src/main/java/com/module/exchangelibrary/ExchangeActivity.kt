/*
 * Implements a withdrawal screen where the user picks an amount or an award in a grid and
 * withdraws it through Alipay or WeChat. balanceView receives amount options, withdrawal results
 * and small-withdrawal offers from BalancePresenter, and gvView receives new-player award data
 * from the game-value presenter. Both presenters reach the activity through setPresenter and
 * setListener when initView creates them. The adapter's click callbacks write amount,
 * acWithdrawId, amountType and canExchangeThreeDayAward, and the withdrawal requests read these
 * fields. A WeChat withdrawal passes the click checks, login if needed, and an ad; the request is
 * then sent from updateFlag, and showWithdrawResult either finishes the screen or re-enables the
 * buttons.
 */
package com.module.exchangelibrary

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.lanvelia.balance.BalanceContract
import com.lanvelia.balance.BalanceManager
import com.lanvelia.balance.BalancePresenter
import com.lanvelia.balance.BalanceView
import com.lanvelia.balance.WithdrawChannel
import com.lanvelia.data.AmountType
import com.lanvelia.data.RequestWithdrawResult
import com.lanvelia.data.SmallwithdrawalsData
import com.lanvelia.data.SmallwithdrawalsResult
import com.lanvelia.data.WeChatLoginResult
import com.lanvelia.global.GlobalApplication
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.ScreenUtil
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.global.util.http.AccountManager
import com.lanvelia.main.LoginHelper
import com.lanvelia.main.WithdrawDetailActivity
import com.lanvelia.setting.SettingActivity
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.lanvelia.task.RewardVideoHelper
import com.lanvelia.view.GridLayoutDivider
import com.module.gamevaluelibrary.GVContractPresenter
import com.module.gamevaluelibrary.GVPresenter
import com.module.gamevaluelibrary.GVViewAdapter
import com.module.gamevaluelibrary.GameTypes
import com.module.gamevaluelibrary.GameValueListener
import com.module.gamevaluelibrary.data.GameNewPlayerAward
import com.module.gamevaluelibrary.data.GameValueResult
import com.module.library.base.KeyboardResizeHelper
import com.module.library.utils.DensityUtil
import com.module.library.utils.EventBusUtil
import com.module.wechatlibrary.WXHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/exchangeModule/exchangeModule/ExchangeActivity")
class ExchangeActivity : BasicActivity() {
    /**
     * Callback object for BalancePresenter; setPresenter stores the presenter in balancePresenter,
     * which initView then uses to load amount options and small-withdrawal offers.
     */
    private val balanceView = object : BalanceView {
        override fun setPresenter(presenter: BalanceContract.Presenter?) {
            this@ExchangeActivity.balancePresenter = presenter
        }

        // When "meal_sign_unlock" is set, the first option with fewFlag 1 is dropped before the
        // list reaches the adapter. The first remaining option sets isThreeDayAward and the
        // required online time, and minExchangeAmount becomes the largest amount in the list.
        override fun showAmountTypes(list: List<AmountType>?) {
            var newList: MutableList<AmountType>? = list?.toMutableList()
            if (SpManager.getInstance().getBoolean("meal_sign_unlock", false)) {
                if (newList != null) {
                    // Only the first match is removed; any later options with fewFlag 1 stay in
                    // the list.
                    val removeObj = newList.firstOrNull { it.fewFlag == 1 }
                    if (removeObj != null) {
                        newList.remove(removeObj)
                    }
                }
            }
            this@ExchangeActivity.adapter?.setData(newList)
            var maxAmount = 0.0
            newList?.forEachIndexed { index, amountType ->
                if (index == 0) {
                    maxAmount = amountType.amount
                    isThreeDayAward = (amountType.fewFlag != 1)
                    // duration is turned into milliseconds, so 600 becomes 600000; this is
                    // compared with "foreground_live_time" in the WeChat click handler.
                    minExchangeOnlineTime = amountType.duration * 1000
                }
                // For amounts 0.3, 1.0 and 5.0 the running maximum ends at 5.0, so
                // minExchangeAmount becomes 5.0f.
                maxAmount = maxAmount.coerceAtLeast(amountType.amount)
            }
            minExchangeAmount = maxAmount.toFloat()
            // An empty list, or a first option with zero or negative duration, falls back to ten
            // minutes.
            if (minExchangeOnlineTime <= 0) {
                minExchangeOnlineTime = TEN_MINUTE
            }
        }

        // Reports the result first. On success it shows a toast, posts the local notification only
        // for WeChat, opens the detail page with the channel label, amount and account text, and
        // finishes.
        override fun showWithdrawResult(result: RequestWithdrawResult) {
            StatReporter.getInstance().onEventWithParams("withdraw_status", "30188",
                    StatParam("withdraw_status", if (result.isResultOk) "1" else "0"))
            if (result.isResultOk) {
                ToastUtil.show(this@ExchangeActivity, getText(R.string.money_sdk_wait_for_money))
                if (!isAlipay) {
                    notifyWeiXin(amount.toString())
                }
                val account = findViewById<EditText>(R.id.account).text.toString().trim()
                // The amount is passed as a Float string, so a selection of 0.3 is sent as "0.3".
                WithdrawDetailActivity.launch(this@ExchangeActivity, if (isAlipay) "支付宝" else "微信", amount.toFloat().toString(), account, false)
                StatReporter.getInstance().onEvent("提现_提现详情_展示", "30109")
                if (acWithdrawId != null) {
                    StatReporter.getInstance().onEvent("提现_提现成功页_页面展示_来源低门槛", "30110")
                }
                finish()
            } else {
                // The withdraw buttons were disabled on submit, and they are re-enabled only when
                // the request fails.
                findViewById<View>(R.id.withdraw_alipay).isClickable = true
                findViewById<View>(R.id.withdraw_wx).isClickable = true
                // For a small-withdrawal offer, the server message is shown, the offer is fetched
                // again, and amount is reset to 0, so both click handlers refuse until a new item
                // is picked.
                if (acWithdrawId != null) {
                    ToastUtil.show(this@ExchangeActivity, result.msg)
                    balancePresenter?.getSmallwithdrawals()
                    amount = 0.0
                } else {
                    // Codes 20000 through 20008 map to local strings; any other code shows the
                    // server's own message.
                    val tip: String? = when (result.code) {
                        20000 -> getString(R.string.money_sdk_app_withdrawa_quota_is_not_configured)
                        20001 -> getString(R.string.money_sdk_get_money_no_exit)
                        20002 -> getString(R.string.money_sdk_get_money_smoll_count_over)
                        20003 -> getString(R.string.money_sdk_get_money_money_error)
                        20004 -> getString(R.string.money_sdk_get_money_no_gold)
                        20005 -> getString(R.string.money_sdk_get_money_type_error)
                        20006 -> getString(R.string.money_sdk_get_money_error)
                        20007 -> getString(R.string.money_sdk_get_money_no_exchange_rate)
                        20008 -> getString(R.string.money_sdk_get_money_over_today)
                        else -> result.msg
                    }
                    ToastUtil.show(this@ExchangeActivity, tip)
                }
            }
        }

        // Only the first offer is given to the adapter; a null or empty list leaves the adapter as
        // it was.
        override fun showSmallWithdrawalResult(smallwithdrawalsResult: SmallwithdrawalsResult) {
            val withdrawResp = smallwithdrawalsResult.data?.acWithdrawResp
            if (withdrawResp != null && withdrawResp.isNotEmpty()) {
                this@ExchangeActivity.adapter?.setSmallwithdrawalsData(withdrawResp[0])
            }

        }
    }

    /**
     * Filled by balanceView.setPresenter; stays null until BalancePresenter calls it.
     */
    private var balancePresenter: BalanceContract.Presenter? = null
    /**
     * Filled by gvView.setListener and used to start the award flow, claim awards and report ad
     * state.
     */
    private var gvPresenter: GVContractPresenter? = null

    /**
     * Callback object for the game-value presenter; only onResult, updateFlag and onFinished add
     * behavior to the adapter base class.
     */
    private val gvView: GameValueListener = object : GVViewAdapter() {
        override fun setListener(mPresenter: GVContractPresenter) {
            super.setListener(mPresenter)
            gvPresenter = mPresenter
        }

        override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
            super.onResult(gameCode, mGameValueResult)
            // Only the first award's taked value is checked: "0" asks the presenter to claim it,
            // "1" marks the award as taken, "2" returns before the award list is updated, and any
            // other value or null falls through.
            when (mGameValueResult.data?.extensions?.gameNewPlayerAward?.awards?.firstOrNull()?.taked) {
                "0" -> {
                    //奖励未领取，触发领取
                    gvPresenter?.onGameFinish(GameTypes.newPlayerAwardType)
                }
                "1" -> {
                    hasExchangeNewUser = true
                }
                "2" -> {
                    //不处理
                    return
                }
                else -> {
                    //不处理
                }
            }

            // Award items go to the adapter only for the new-player award code. Entries already
            // exchanged are dropped, and an award stays only when the active-day count reaches its
            // frequency; with activeDay 2, frequency "2" stays and "3" is removed.
            if (gameCode == GameTypes.newPlayerAwardType) {
                val activeDays = mGameValueResult.data?.exts?.userInfo?.activeDay// 活跃天数
                this@ExchangeActivity.adapter?.setThreeDayData(
                        mGameValueResult.data?.extensions?.gameNewPlayerAward?.awards
                                ?.filter { !it.alreadyExchanged() }
                                ?.map { it.award }
                                ?.filter { award ->
                                    try {
                                        val limitDays = award?.frequency?.toInt()
                                        // A null active-day count or frequency excludes the award,
                                        // and a non-numeric frequency is caught below and also
                                        // excludes it.
                                        activeDays != null && limitDays != null && activeDays >= limitDays
                                    } catch (e: NumberFormatException) {
                                        e.printStackTrace()
                                        false
                                    }
                                } ?: listOf())
            }
        }

        override fun onHidden(gameCode: String?) {
            super.onHidden(gameCode)
        }

        // This sends the WeChat withdrawal request with the current selection. The new-player
        // award type is passed only when an award item was the last one picked. The local
        // notification is posted in showWithdrawResult once the request succeeds.
        override fun updateFlag(gameCode: String, isChanged: Boolean) {
            super.updateFlag(gameCode, isChanged)
            // Sends the amount in yuan, the offer or award id (null for a plain amount), the last
            // award amountType, and the award game type only after an award click.
            balancePresenter?.requestWithdrawWx(WithdrawChannel.wechatName, amount.toFloat(), acWithdrawId, amountType, if (canExchangeThreeDayAward) GameTypes.newPlayerAwardType else null)
            LogUtil.d("WeiXin","微信提" + amount + " 元")
        }

        override fun saveFlag(gameCode: String?, state: Boolean) {
            super.saveFlag(gameCode, state)
        }

        override fun onError(gameCode: String?) {
            super.onError(gameCode)
        }

        override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
            super.onFinished(gameCode, mGameValueResult)
            // A finished new-player award marks the award as taken, like taked "1" in onResult.
            if (gameCode == GameTypes.newPlayerAwardType) {
                hasExchangeNewUser = true
            }
        }
    }

    companion object

    /**
     * Replaced only by award clicks; picking a plain amount afterwards leaves the last award's
     * value here.
     */
    private var amountType: String = "0"

    private var adapter: AmountAdapter? = null
    /**
     * Set true by onAwardClick and false by onAmountClick, so it reflects the last kind of item
     * picked.
     */
    private var canExchangeThreeDayAward = false

    /**
     * Selected amount in yuan; it is zero until an item is picked and the click handlers reject
     * values of zero or less.
     */
    private var amount: Double = 0.0
    /**
     * Id of the chosen small-withdrawal offer or award; null for a plain amount, and its presence
     * changes how showWithdrawResult handles the result.
     */
    private var acWithdrawId: String? = null
    private var minExchangeAmount: Float = 0f
    /**
     * Required foreground time in milliseconds for the 0.3 withdrawal, set by showAmountTypes.
     */
    private var minExchangeOnlineTime: Int = 0
    /**
     * Ten minutes in milliseconds, 600000.
     */
    private val TEN_MINUTE = 10 * 60 * 1000

    /**
     * Selects the channel for the layout, the amount-option request and the result handling; with
     * the default false the WeChat layout is shown.
     */
    private var isAlipay: Boolean = false
    private var isThreeDayAward = false
    private var hasExchangeNewUser = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exchange_activity_exchange)

        initView()
    }




    /**
     * Balances the EventBus registration made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.getInstance().unregister(this)
    }


    /**
     * Runs on the main thread after a WeChat login started by the withdraw click. A failed login
     * only reports the status and leaves the WeChat button clickable; a successful one disables it
     * and plays the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginResult) {
        StatReporter.getInstance().onEventWithParams("wechat_bind_status", "30187",
                StatParam("wechat_bind_status", if (event.isResultOk) "1" else "0"))
        LogUtil.d("WeiXin", "登录信息: =================" + event)
        if (!event.isResultOk) {
            return
        }
        findViewById<View>(R.id.withdraw_wx).isClickable = false
        playAd();
    }

    /**
     * The presenters are created near the end, after the adapter and click handlers exist, and the
     * ?. calls right after their creation are skipped while the fields are still null.
     */
    private fun initView() {
        EventBusUtil.getInstance().register(this)
        KeyboardResizeHelper.attach(this)
        // Sizes the top spacer to the status bar height.
        val layoutParams = findViewById<View>(R.id.topStatusHeightView).layoutParams
        layoutParams.height = ScreenUtil.getStatusBarHeight()
        findViewById<View>(R.id.topStatusHeightView).layoutParams = layoutParams
        initListView()

        findViewById<ImageView>(R.id.setting).setOnClickListener { view: View? -> startActivity(Intent(this@ExchangeActivity, SettingActivity::class.java)) }
        // Both inputs switch to bold text while they hold any text and back to normal when empty.
        findViewById<EditText>(R.id.name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<EditText>(R.id.name).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                } else {
                    findViewById<EditText>(R.id.name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        findViewById<EditText>(R.id.account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<EditText>(R.id.account).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                } else {
                    findViewById<EditText>(R.id.account).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        findViewById<View>(R.id.back).setOnClickListener { view: View? -> finish() }
        // Checks that account and name are not blank and that an amount is picked, then sends the
        // Alipay request and disables the button until showWithdrawResult reports a failure.
        findViewById<View>(R.id.withdraw_alipay)
                .setOnClickListener { view: View? ->
                    val account = findViewById<EditText>(R.id.account).text.toString().trim()
                    val name = findViewById<EditText>(R.id.name).text.toString().trim()
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
                        ToastUtil.show(this@ExchangeActivity, getText(R.string.money_sdk_invalid_account_name))
                        return@setOnClickListener
                    }

                    if (amount <= 0f) {
                        ToastUtil.show(this@ExchangeActivity, "请选择提现金额")
                        return@setOnClickListener
                    }
                    balancePresenter?.requestWithdraw(WithdrawChannel.alipayName, account, name, amount.toFloat(), acWithdrawId)
                    findViewById<View>(R.id.withdraw_alipay).isClickable = false
                }

        findViewById<FrameLayout>(R.id.withdraw_wx)
                .setOnClickListener { _: View? ->
                    findViewById<View>(R.id.withdraw_wx).clearAnimation()
                    // A missing "foreground_live_time" value counts as zero time online.
                    val onlineTime = SpManager.getInstance().getLong("foreground_live_time", 0L)
                    if (amount <= 0f) {
                        ToastUtil.show(this@ExchangeActivity, "请选择提现金额")
                        return@setOnClickListener
                    }

                    // The online-time gate applies only when the selected amount equals 0.3.
                    if (amount == 0.3 && onlineTime < minExchangeOnlineTime) {
                        // The wait is rounded up to whole minutes. For example, 600000 - 150000 =
                        // 450000 ms gives 7.5, so 8 minutes. An exact 60000 ms left shows 1 minute.
                        val remainTime: Int = ((minExchangeOnlineTime - onlineTime + 60 * 1000 - 1) / (60 * 1000)).toInt()
                        ToastUtil.show(this@ExchangeActivity, "再玩 $remainTime 分钟,立可提现0.3元")
                        return@setOnClickListener
                    }
                    StatReporter.getInstance().onEventWithParams("微信提现_点击", "",
                            StatParam("reward_value", BalanceManager.currentGold()),
                            StatParam("info_value", AccountManager.getActiveDay()),
                            StatParam("source", amount))
                    // The installed-app check comes before the login step, so login is never
                    // started when WeChat is missing.
                    val api = WXHelper.getInstance().api
                    if (!api.isWXAppInstalled) {
                        ToastUtil.show(this@ExchangeActivity, "您的设备未安装微信客户端")
                        return@setOnClickListener
                    }
                    // If the user is not logged in, login starts; its result (onMessageEvent)
                    // goes on with the ad.
                    if (!AccountManager.isLoggedIn()) {
                        LoginHelper.login()
                        return@setOnClickListener
                    }
                    // Disabled before the ad, so repeated taps cannot start a second ad or
                    // request.
                    findViewById<View>(R.id.withdraw_wx).isClickable = false
                    playAd()
                }
        // The local copy shadows the field for the visibility and animation choices below.
        val isAlipay = isAlipay
        findViewById<View>(R.id.input_zfb_account).visibility = if (isAlipay) View.VISIBLE else View.GONE
        findViewById<View>(R.id.withdraw_alipay).visibility = if (isAlipay) View.VISIBLE else View.GONE
        findViewById<View>(R.id.withdraw_wx).visibility = if (!isAlipay) View.VISIBLE else View.GONE
        // This flag picks both the first rule line and the phrase that is colored red in it.
        var hasObatin03 = SpManager.getInstance().getBoolean("guide_task_obtain_doll_0.3", false)
        var content: SpannableStringBuilder = if(hasObatin03)  SpannableStringBuilder("1、拥有\"0.3元劵\"的用户可直接提现。") else SpannableStringBuilder("1、\"新人专享\"福利，仅首次提现用户所享有。")
        var sign: String = if (hasObatin03)"0.3元劵"  else "新人专享"
        var subTitle = SpannableStringBuilder("2、提现申请将在1-3个工作日内审核，一经审核通过即发放提现金额。")
        var subTitle1 = SpannableStringBuilder("3、若用户有作弊行为，${getString(R.string.base_app_name)}有权对用户的“可提现金额”作清零处理。")
        var subTitle2 = SpannableStringBuilder("4、活动规则")
        content.append("\n").append(subTitle).append("\n").append(subTitle1).append("\n").append(subTitle2)

        // Colors the first occurrence of the phrase, which is always inside the first rule line
        // built above.
        content.setSpan(ForegroundColorSpan(Color.RED), (content).indexOf("" + sign), content.indexOf("" + sign) + ("" + sign).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // "活动规则" is four characters, so the clickable and red spans cover indexSign to indexSign +
        // 4.
        val indexSign = content.indexOf("活动规则")
        if (indexSign > -1) {
            content.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    ActionRuleDialog(this@ExchangeActivity).show();
                }
            }, indexSign, indexSign + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(ForegroundColorSpan(Color.RED), indexSign, indexSign + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.tv_rule).text = content
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        findViewById<TextView>(R.id.tv_rule).movementMethod = LinkMovementMethod.getInstance()
        if (!isAlipay) {
            // Scales from 1.0 to 1.1 around the center over one second and reverses forever,
            // giving a pulsing WeChat button.
            val sAnime = ScaleAnimation(
                    1f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            sAnime.duration = 1000
            sAnime.repeatMode = Animation.REVERSE
            sAnime.repeatCount = Animation.INFINITE
            findViewById<View>(R.id.withdraw_wx).startAnimation(sAnime)
        }

        // The instances are not kept here. The activity reaches them only through
        // setPresenter and setListener.
        BalancePresenter(balanceView)
        GVPresenter(gvView, this@ExchangeActivity)
        gvPresenter?.onGameStart(GameTypes.newPlayerAwardType)
        // A stored install version of 0 means none was saved, so the current version code is sent
        // in its place.
        val installVersion = SpManager.getInstance().getInt("install_version", 0)
        val appVersionCode = getAppVersionCode(this)

        balancePresenter?.getAmountTypes(if (isAlipay) WithdrawChannel.alipayName else WithdrawChannel.wechatName,
                appVersionCode, DensityUtil.getVersionName(), installVersion.let { if (it == 0) appVersionCode else it.toString() })


        balancePresenter?.getSmallwithdrawals()
        // Bound to this activity's lifecycle; each balance update refreshes the coin count in the
        // adapter and the withdrawable amount text.
        BalanceManager.myBalance.observe(this, Observer { summary ->
            adapter?.setPossessCoin(summary.gold)
            setAmountData(summary.equalCurrency.toFloat())
        })
        StatReporter.getInstance().onEventWithParams("提现_展示", "",
                StatParam("reward_value", BalanceManager.currentGold()),
                StatParam("info_value", AccountManager.getActiveDay()))


    }

    /**
     * Sets up a three-column grid with a 5 dp divider; item clicks write the selection fields that
     * the withdrawal requests read.
     */
    private fun initListView() {
        findViewById<RecyclerView>(R.id.amount_list).layoutManager = GridLayoutManager(GlobalApplication.getApplication(), 3)
        adapter = AmountAdapter(GlobalApplication.getApplication())
        adapter?.onItemClickListener = (object : AmountAdapter.OnItemClickListener {
            override fun onAmountClick(position: Int, amountType: AmountType) {
                // A position of -1 is ignored and keeps the current selection.
                if (position == -1) {
                } else {
                    canExchangeThreeDayAward = false
                    // A small-withdrawal offer supplies its own id and withdrawAmount; a plain
                    // option clears acWithdrawId so the request is sent without an id.
                    if (amountType is SmallwithdrawalsData.SmallwithdrawalsResp) {
                        acWithdrawId = amountType.id
                        amount = amountType.withdrawAmount!!.toDouble()
                    } else {
                        amount = amountType.amount
                        acWithdrawId = null
                    }
                }
            }

            override fun onAwardClick(position: Int, threeDayAward: GameNewPlayerAward.Award.AwardX?) {
                canExchangeThreeDayAward = true
                acWithdrawId = threeDayAward?.id
                amountType = threeDayAward?.amountType?.toString() ?: amountType
                // Award amounts are divided by 10000, so 3000 becomes 0.3 yuan; a null award gives
                // amount 0 and a null id and keeps the previous amountType.
                amount = threeDayAward?.amount?.toDouble()?.div(10000) ?: 0.0
            }
        })
        findViewById<RecyclerView>(R.id.amount_list).adapter = adapter

        findViewById<RecyclerView>(R.id.amount_list).addItemDecoration(GridLayoutDivider(ScreenUtil.dp2px(5.0f), 0))
    }

    /**
     * 播放广告
     */
    private fun playAd() {
        val withdrawAdId = AdIdManager.getAdId(ShellPosition.TIXIANSHENQING)
        RewardVideoHelper().showRewardVideoAd(this, withdrawAdId) { isFinished: Boolean ->
            LogUtil.d("TAG","播放广告完成")
            gvPresenter?.onAdState("null", if (isFinished) 1 else 0, "rvideo")
        }
    }


    /**
     * 微信到账消息通知
     *
     * @param amount
     */
    private fun notifyWeiXin(amount:String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later a channel named after the app, with the package name as its id,
        // is created before building; creating an existing channel again does not add a second
        // one.
        val notificationBuilder: NotificationCompat.Builder? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(packageName, getString(R.string.base_app_name), NotificationManager.IMPORTANCE_DEFAULT))
            //通过通知渠道id构建通知
            NotificationCompat.Builder(this, packageName)
        } else {
            //常规创建
            NotificationCompat.Builder(this)
        }

        val intent = GlobalApplication.getApplication().packageManager
                .getLaunchIntentForPackage(GlobalApplication.getApplication().packageName)
        // Tapping the notice opens the app's launch activity; FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for request code 100 with the latest extras.
        val pi = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder?.setContentTitle(getString(R.string.base_app_name))
                ?.setContentText("微信到账" + amount + "元，继续做任务赚更多！") //显示在通知上的信息
                ?.setSmallIcon(R.mipmap.ic_launcher)
                ?.setLargeIcon(BitmapFactory.decodeResource(resources,
                        R.mipmap.ic_launcher))
                ?.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                ?.setContentIntent(pi) //点击后的动作
                ?.setFullScreenIntent(pi, true)
                ?.setAutoCancel(true)
                ?.build()
        // A fixed id of 1684 means a newer withdrawal notice replaces an earlier one still shown.
        notificationManager.notify(1684, notificationBuilder?.build())
        StatReporter.getInstance().onEventWithParams("提现成功_展示", "",
                StatParam("reward_value", BalanceManager.currentGold()),
                StatParam("info_value", AccountManager.getActiveDay()),
                StatParam("source", this.amount))
    }

    /**
     * Fills the format string with the amount and colors everything from index 5 to the end, so
     * the first five characters keep the default color.
     */
    private fun setAmountData(amount: Float) {
        val amountTips = getString(R.string.activity_exchange_amount_tips)
        val tips = String.format(amountTips, amount)
        val builder = SpannableStringBuilder(tips)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF6314")), 5, tips.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_can_getamount).text = builder
    }

    /**
     * Looks up this package and returns its integer versionCode as text; it is sent with the
     * amount-option request.
     */
    private fun getAppVersionCode(context: Context): String {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "" + packageInfo!!.versionCode
    }

}
