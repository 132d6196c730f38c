package com.module.baiduNewslibrary.adapter

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.module.baiduNewslibrary.BaiduNewsSubFragment

/**
 * One news channel page per entry of typeList, which holds the channel ids.
 */
class BaiduNewAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val typeList: MutableList<Int> = ArrayList()

    override fun getItemCount() = typeList.size

    override fun createFragment(position: Int): Fragment =
        BaiduNewsSubFragment().apply { arguments = bundleOf("type" to typeList[position]) }
}
