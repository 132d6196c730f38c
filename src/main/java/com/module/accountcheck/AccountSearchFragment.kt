/*
 * Entry screen of the account check. It reads a phone number, and if the number is valid it hides
 * itself and adds AccountRunningFragment into account_check_content. Otherwise it shows a toast.
 * Below the input it lists four fixed cases through InfoListAdapter, reports display and click
 * stats, and dismisses the soft keyboard whenever the fragment becomes hidden.
 */
package com.module.accountcheck

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvelia.global.basic.BasicFragment
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.stat.StatParam
import com.lanvelia.stat.StatReporter
import com.module.accountcheck.adapter.InfoListAdapter
import com.module.accountcheck.data.InfoData
import java.util.HashMap

class AccountSearchFragment : BasicFragment() {

    private var cachedViews: HashMap<*, *>? = null
    private val searchAdapter = InfoListAdapter(getInfoArray())

    override fun getLayoutId(): Int? = R.layout.fragment_account_search

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The search click's hide() transaction triggers this, so the keyboard does not stay over
        // the running screen.
        if (hidden) {
            hideSoftInput()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMain()
        initOther()
    }

    private fun getInfoArray(): Array<InfoData> {
        val array: ArrayList<InfoData> = arrayListOf()
        array.add(InfoData("虚拟网站泄露公司账号密码", "湖南海归女2小时被骗1919万", true))
        array.add(InfoData("微信被盗半个小时，40位好友被骗", "李先生微信被盗号，好友被骗近万元", true))
        array.add(InfoData("QQ号被盗，骗子竟伪装转账记录", "大学生遭遇盗号升级版，上课时被骗", true))
        array.add(InfoData("身份证号遭泄露，“官方链接“也有假", "海淀王大爷痛失1万元", true))
        return array.toTypedArray()
    }

    private fun hideSoftInput() {
        // onHiddenChanged can arrive when the fragment is detached, and then requireView would
        // throw.
        if (!isAdded) return
        val searchInputEdit = requireView().findViewById<EditText>(R.id.account_check_search_input_edit)
        // Focus is cleared before hiding, so the field no longer holds input focus once the
        // keyboard is gone.
        searchInputEdit.clearFocus()
        val inputManager =
            searchInputEdit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(searchInputEdit.windowToken, 0)
    }

    private fun initMain() {
        requireView().findViewById<View>(R.id.account_check_search_search_btn).setOnClickListener {
            if (!isAdded) return@setOnClickListener
            val searchInput = requireView().findViewById<EditText>(R.id.account_check_search_input_edit)
            val text = searchInput.text.toString()
            if (isMobileNO(text)) {
                // hide plus add, rather than replace, keeps this fragment and its typed text alive
                // underneath and fires onHiddenChanged(true). The transaction is not put on the
                // back stack.
                parentFragmentManager.beginTransaction()
                    .hide(this)
                    .add(R.id.account_check_content, AccountRunningFragment())
                    .commit()
            } else {
                ToastUtil.show(requireView().context, "号码输入有误")
            }
            // This click event is reported on every press, whether the number passed the check or
            // not.
            StatReporter.getInstance().onEventWithParams("账号泄露检测_首页_点击", "", StatParam("source", "省电"), StatParam("status", "立刻查询"))
        }
        // The display event is sent once per view creation, when the click listener is installed.
        StatReporter.getInstance().onEventWithParams("账号泄露检测_首页_展示", "", StatParam("source", "省电"))
    }

    private fun initOther() {
        val searchRecycler = requireView().findViewById<RecyclerView>(R.id.account_check_search_info_recycler)
        searchRecycler.layoutManager = LinearLayoutManager(requireView().context)
        searchRecycler.adapter = searchAdapter
        searchAdapter.notifyDataSetChanged()
    }

    // 校验是否为11位手机号
    private fun isMobileNO(mobiles: String): Boolean {
        // The pattern is 1, then one of 3, 5, 7 or 8, then nine digits, for 11 digits in all.
        // matches needs the whole string to fit, so "13812345678" passes, while "12812345678",
        // "+8613812345678" or a trailing space fail.
        val regex = Regex("[1][3578]\\d{9}")
        // Empty input returns false before the regex is applied.
        return if (TextUtils.isEmpty(mobiles)) false else mobiles.matches(regex)
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
