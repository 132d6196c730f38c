/*
 * Hosts five tab pages in a ViewPager2 with swiping off, so pages change only through selectTab,
 * reached from tab clicks, tab-switch and coin events. selectTab moves the pager, marks the chosen
 * tab and posts its EventTab. Guidance events open a mask over a tab or a page's rect;
 * onGuidanceFinished then marks the type guided and opens that tab. Subscriptions run on the main
 * thread, registered in onCreate and dropped in onDestroy.
 */
package com.elrivel

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.elrivel.databinding.ActivityMainBinding
import com.elrivel.view.GuidanceListener
import com.lanvelia.event.CoinEvent
import com.lanvelia.event.EventTab
import com.lanvelia.event.LayerAction
import com.lanvelia.event.LayerEvent
import com.lanvelia.event.TabSwitchEvent
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.navigation.NavigationItem
import com.lanvelia.task.GuidanceHelper
import com.lanvelia.task.GuidanceType
import com.lanvelia.task.TargetRect
import com.model.task.UserFragment
import com.module.gamelibrary.GameFragment
import com.module.homelibrary.HomeStepFragment
import com.module.idiomlibrary.IdiomFragment
import com.module.library.utils.EventBusUtil
import com.module.scratchlibrary.NewScratchFragment
import com.wealth.battery.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：五个标签页（走路赚、猜成语、刮刮卡、我的、娱乐），底部导航栏，新手引导蒙层
 */
@Route(path = "/main/main/MainActivity")
class MainActivity : BasicActivity(), GuidanceListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var items: List<NavigationItem>
    /**
     * Indexed like items, so selectTab posts the event of the page it shows; both lists must keep
     * the same order and length.
     */
    private val tabEvents = arrayOf(EventTab.HOME, EventTab.IDIOM, EventTab.SCRATCH, EventTab.USER, EventTab.GAME)
    /**
     * Filled by initNavigation in items order; selectTab and onGuidanceEvent index into it.
     */
    private val tabViews = ArrayList<TextView>()

    // Tab that the guidance mask points at, with its type; -1 when the mask highlights no tab.
    private var guidanceTab = -1
    /**
     * Type to mark guided when the mask closes; null for a target-rect mask, which marks nothing.
     */
    private var guidanceType: GuidanceType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // The first matching state set wins: selected tabs get the selected color, the empty set
        // catches every other state.
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(ContextCompat.getColor(this, R.color.main_tab_selected), ContextCompat.getColor(this, R.color.main_tab_normal))
        )
        items = listOf(
            NavigationItem(HomeStepFragment(), "走路赚", colors, null),
            NavigationItem(IdiomFragment(), "猜成语", colors, null),
            NavigationItem(NewScratchFragment(), "刮刮卡", colors, null),
            NavigationItem(UserFragment(), "我的", colors, null),
            NavigationItem(GameFragment(), "娱乐", colors, null)
        )
        binding.mainPager.isUserInputEnabled = false
        // Every page stays alive, so createFragment runs once per tab.
        binding.mainPager.offscreenPageLimit = items.size - 1
        // Hands back the instance held in items rather than a new one, so calls made on
        // items[index].fragment, as in selectTab and onActivityResult, reach the page shown.
        binding.mainPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = items.size
            override fun createFragment(position: Int): Fragment = items[position].fragment
        }
        initNavigation()
        binding.mainGuidanceView.listener = this
        EventBusUtil.register(this)
        // UserFragment binds its meal-sign card once the main screen is up.
        supportFragmentManager.setFragmentResult("req_key_meal_sign_unlock", Bundle())
        // Opens page 0 and posts HOME, so the first tab starts selected.
        selectTab(0)
    }

    private fun initNavigation() {
        val bar = LinearLayout(this)
        items.forEachIndexed { index, item ->
            val tab = TextView(this).apply {
                text = item.title
                gravity = Gravity.CENTER
                item.titleColor?.let { setTextColor(it) }
                // Items without an icon get the shared default drawable above the title.
                setCompoundDrawablesWithIntrinsicBounds(null, item.icon ?: ContextCompat.getDrawable(context, R.drawable.main_tab_icon), null, null)
                setOnClickListener { selectTab(index) }
            }
            tabViews.add(tab)
            // Zero width with weight 1: the five tabs split the bar's width equally.
            bar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        binding.containerNavigation.addView(bar)
    }

    private fun selectTab(index: Int) {
        // Indices from events outside 0 to 4 are ignored.
        if (index !in items.indices) return
        // false jumps straight to the page without a scroll animation.
        binding.mainPager.setCurrentItem(index, false)
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
        EventBusUtil.post(tabEvents[index])
        (items[index].fragment as? IdiomFragment)?.reportLevelExposure()
    }

    /**
     * Masks the screen with a hole over the given rect (window coordinates); a tap inside it goes
     * through to the view beneath and closes the mask.
     */
    private fun showGuidance(windowRect: Rect, tipsResId: Int) {
        val guidanceView = binding.mainGuidanceView
        val location = IntArray(2)
        guidanceView.getLocationInWindow(location)
        // Window to mask coordinates: a tab whose top is 2200 under a mask placed at y 60 ends at
        // 2140.
        windowRect.offset(-location[0], -location[1])
        guidanceView.visibility = View.VISIBLE
        guidanceView.setTips(tipsResId)
        // Posted so the hole is set on a later main-thread pass, after the newly visible mask has
        // had a chance to lay out.
        guidanceView.post { guidanceView.setClipRect(windowRect, true) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGuidanceEvent(type: GuidanceType) {
        // Only the three tab guidances are handled; any other type returns before state changes.
        val tab = when (type) {
            GuidanceType.HOME -> 0
            GuidanceType.IDIOM -> 1
            GuidanceType.SCRATCH -> 2
            else -> return
        }
        val tips = when (tab) {
            0 -> R.drawable.guidance_tips_home
            1 -> R.drawable.guidance_tips_idiom
            else -> R.drawable.guidance_tips_scratch
        }
        guidanceTab = tab
        guidanceType = type
        val rect = Rect()
        // Tab bounds in the window's root coordinates, which showGuidance shifts into mask
        // coordinates.
        tabViews[tab].getGlobalVisibleRect(rect)
        showGuidance(rect, tips)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTargetRect(target: TargetRect) {
        // A page's rect is no tab: closing this mask switches no tab and marks nothing.
        guidanceTab = -1
        guidanceType = null
        // Copied so the offset applied in showGuidance leaves the event's own rect unchanged.
        showGuidance(Rect(target.getRect()), R.drawable.guidance_tips_idiom_detail)
    }

    override fun onGuidanceFinished() {
        guidanceType?.let { GuidanceHelper.markGuided(it) }
        if (guidanceTab >= 0) selectTab(guidanceTab)
        // Reset after use so a later mask does not mark or switch again.
        guidanceTab = -1
        guidanceType = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitchEvent(event: TabSwitchEvent) {
        selectTab(event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCoinEvent(event: CoinEvent) {
        // Coin events carry a tab index as well; one out of range is ignored.
        selectTab(event.index)
    }

    /**
     * Dims the screen behind a page's own animation; the alpha comes with LAYER_SHOW.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLayerEvent(event: LayerEvent) {
        val layer = binding.viewMontmorilloniteLayer
        if (event.action == LayerAction.LAYER_SHOW) {
            layer.alpha = event.alpha
            layer.visibility = View.VISIBLE
        } else {
            // Any other action hides the layer; GONE also takes it out of layout.
            layer.visibility = View.GONE
        }
    }

    /** ARouter hands results of navigation(activity, code) to the activity; the idiom page asked with 0x200. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for 0x200 go on, to the idiom page at index 1 of items.
        if (requestCode == 0x200) items[1].fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }
}
