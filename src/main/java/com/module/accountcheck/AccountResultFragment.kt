/*
 * Shows the result screen of the account check: four fixed security tips in a RecyclerView, an
 * interstitial ad and a display stat event. onViewCreated runs initMain first, which requests the
 * ad and reports the event, then initOther, which attaches the list. The adapter is built when the
 * fragment is constructed, from the fixed tips, and nothing here changes its data afterwards.
 */
package com.module.accountcheck

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.custom.Ad
import com.dalnora.AdListener
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.ShellPosition
import com.lanvelia.ad.AdManager
import com.lanvelia.ad.ShellAdListener
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.module.accountcheck.adapter.InfoListAdapter
import com.module.accountcheck.data.InfoData
import java.util.HashMap

class AccountResultFragment : BasicFragment() {
    private var cachedViews: HashMap<*, *>? = null
    /**
     * This is initialised with the fragment object, before any view exists. That works only
     * because getInfoArray builds plain data and touches no views.
     */
    private val resultAdapter = InfoListAdapter(getInfoArray())

    override fun getLayoutId(): Int? = R.layout.fragment_account_result

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMain()
        initOther()
    }

    private fun getInfoArray(): Array<InfoData> {
        val array: ArrayList<InfoData> = arrayListOf()
        array.add(InfoData("财产安全风险", "根据网站/APP知名度和重要度，分别设置不同安全级别的通用密码和重要密码，两类密码应该完全不同", false))
        array.add(InfoData("优先使用第三方登录", "在网站／App上，尽量使用第三方登录（如微信、支付宝、QQ、微博等）或者手机号验证码的方式进行账号注册和登录，以降低密码被盗的风险。", false))
        array.add(InfoData("手动登录网站", "应该避免直接点击短信、邮箱中的链接进行登录，建议通过自行输入官网网站链接地址进行登录，以免遭到伪装网站官网页面诈骗。", false))
        array.add(InfoData("及时升级系统和软件", "及时升级手机、电脑等设备的操作系统，对办公、社交、工具等常用软件及时进行版本升级。", false))
        return array.toTypedArray()
    }

    private fun initMain() {
        showInterstitialAd()
        StatReporter.getInstance().onEventWithParams("账号泄露检测_完成_展示", "", StatParam("source", "省电"))
    }

    private fun initOther() {
        // requireView is valid here because initOther is only called from onViewCreated, after
        // super has set up the view.
        val resultRecycler = requireView().findViewById<RecyclerView>(R.id.account_check_result_info_recycler)
        resultRecycler.layoutManager = LinearLayoutManager(requireContext())
        resultRecycler.adapter = resultAdapter
        resultAdapter.notifyDataSetChanged()
    }

    private fun showInterstitialAd() {
        // requireActivity throws when the fragment is not attached, so the ad request is skipped
        // in that case.
        if (!isAdded) return
        AdManager.showAd(
            requireActivity(),
            AdIdManager.getAdId(ShellPosition.ACOUNT, switcher = ShellAdListener.instance),
            ResultAdListener()
        )
    }

    /**
     * Every callback is empty, so showing, clicking, closing or failing to show the ad does not
     * change this screen.
     */
    private class ResultAdListener : AdListener {
        override fun onAdClicked(id: String?, ad: Ad?) {
        }

        override fun onAdClosed(id: String?, perform: Boolean, ad: Ad?) {
        }

        override fun onAdRewarded(id: String?, ad: Ad?) {
        }

        override fun onAdShow(id: String?, ad: Ad?) {
        }

        override fun onAdShowFailure(id: String?, ad: Ad?) {
        }

        override fun onNative(id: String?, view: View?, ad: Ad?) {

        }
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
