/*
 * Hosts a ViewPager2 of news pages under a TabLayout of custom tab views, built only the first
 * time the fragment becomes visible. doInit fills the adapter's typeList and a local titles list
 * in step, so tab i shows titles[i] while its page uses the type at typeList index i.
 * TabLayoutMediator keeps tabs and pages in sync. titleViews maps each tab position to its title
 * TextView, so the selection listener can brighten or dim it through handleTabSelect.
 */
package com.module.baiduNewslibrary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanvelia.global.basic.BasicFragment
import com.module.baiduNewslibrary.adapter.BaiduNewAdapter
import com.module.biaduNewslibrary.R
import kotlinx.android.synthetic.main.fragment_baidu_news.*

class BaiduNewsFragment : BasicFragment() {

    override fun getLayoutId(): Int? {
        return R.layout.fragment_baidu_news
    }

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var adapter: BaiduNewAdapter? = null
    // Position whose tab starts opaque when the tabs are built; nothing shown assigns it, so the
    // first tab starts looking selected.
    private var currentIndex = 0
    // Guards doInit so the pager and tabs are set up once, on the first visible callback.
    private var init = false
    private var titleViews = HashMap<Int, TextView>()

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && !init) {
            init = true
            doInit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the mediator's pager and adapter listeners when the view goes away.
        tabLayoutMediator?.detach()
    }

    private fun doInit() {
        adapter =  BaiduNewAdapter(this)
        baidu_new_viewPager2.adapter = adapter
        // Keeps up to three pages on each side of the current one alive.
        baidu_new_viewPager2.offscreenPageLimit = 3
        val titles: List<String> = ArrayList()
        (titles as ArrayList<String>).add("推荐")
        // Each typeList add follows its title, so both lists keep the same order and length.
        adapter?.typeList?.add(1022)
        titles.add("娱乐")
        adapter?.typeList?.add(1001)
        titles.add("视频")
        adapter?.typeList?.add(1057)
        titles.add("热讯")
        adapter?.typeList?.add(1081)
        titles.add("健康")
        adapter?.typeList?.add(1043)
        titles.add("生活")
        adapter?.typeList?.add(1035)
        titles.add("汽车")
        adapter?.typeList?.add(1007)
        titles.add("搞笑")
        adapter?.typeList?.add(1059)
        titles.add("财经")
        adapter?.typeList?.add(1006)
        titles.add("科技")
        adapter?.typeList?.add(1013)
        titles.add("热点")
        adapter?.typeList?.add(1021)
        titles.add("时尚")
        adapter?.typeList?.add(1025)

        tabLayoutMediator = TabLayoutMediator(
            tablayout, baidu_new_viewPager2, true
        ) { tab, i ->
            val inflate = View.inflate(requireContext(), R.layout.baidu_news_tab_item, null)
            // The tab layout marks its label with the tag "title". Giving it the id text1 lets
            // TabLayout put tab.text into this custom view.
            val tvTitle: TextView = (inflate as ViewGroup).findViewWithTag("title")
            tvTitle.id = android.R.id.text1
            handleTabSelect(tvTitle, i == currentIndex)
            // Remembered by position so the selection listener can change this tab's alpha later.
            titleViews[i] = tvTitle
            tab.customView = inflate
                tab.text = titles[i]
        }
        tabLayoutMediator?.attach()
        tablayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    titleViews[tab.position]?.let {
                        handleTabSelect(it, true)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    titleViews[tab.position]?.let {
                        handleTabSelect(it, false)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    // 导航Tab选中状态透明度
    private fun handleTabSelect(view: TextView, selected: Boolean) {
        view.apply {
            // Selected tabs are fully opaque, and the others drop to 0.7 alpha.
            alpha = if (selected) 1.0f else 0.7f
        }
    }
}
