/*
 * Shows one ad view for this page's type the first time the fragment resumes. It asks AdManager
 * for ads of the "type" argument and takes the first result. Only if that result's adObject is a
 * View is it added to the container, filling the whole space.
 */
package com.module.baiduNewslibrary

import android.view.View
import android.widget.FrameLayout
import com.dalnora.AdManager
import com.lanvelia.global.basic.BasicFragment
import com.module.biaduNewslibrary.R
import kotlinx.android.synthetic.main.fragment_baidu_sub_news.*

class BaiduNewsSubFragment : BasicFragment() {

    override fun getLayoutId(): Int? {
        return R.layout.fragment_baidu_sub_news
    }

    private var initialized = false

    override fun onResume() {
        super.onResume()

        if (initialized) {
            return
        }

        // Set before any early return, so a missing ad or argument is not fetched again on later
        // resumes.
        initialized = true
        val type = this.arguments?.getInt("type") ?: return
        val list = AdManager.getInstance().getAdList(activity, null, intArrayOf(type))
        if (list.size <= 0) {
            return
        }
        val res = list[0] ?: return
        val viewRes = if (res.adObject is View) res else null
        if (viewRes == null) {
            return
        }
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        container.apply {
            addView(viewRes.adObject as View, lp)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
