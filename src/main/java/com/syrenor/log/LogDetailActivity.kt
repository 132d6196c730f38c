/*
 * Shows stored logs in a vertical list under a horizontal row of tag filters. The first tag shows
 * every log, and each other tag shows only the logs saved under its name. Tag clicks and the
 * LogStore save listener both go through selectedTag to reloadLogs or showTagLogs, which swap the
 * adapter's list and redraw it. The floating log button is hidden while this screen is resumed and
 * shown again once it stops.
 */
package com.syrenor.log

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrenor.log.bean.TagBean
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gyf.immersionbar.ImmersionBar
import com.module.library.utils.DensityUtil

class LogDetailActivity : Activity() {

    /**
     * Built when the instance is created, so LogManager.init must have run by then or
     * collectTagBeans throws. The extra entry at index 0 is the one the click handler treats as no
     * filter.
     */
    private val tagList = arrayListOf<TagBean>().apply {
        addAll(LogManager.collectTagBeans())
        add(0, TagBean("全部"))
    }
    private val logAdapter = LogListItemAdapter(this, arrayListOf())
    /**
     * Null means every log is shown; otherwise it holds the tag name, so a later save redraws the
     * same filtered view.
     */
    private var selectedTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_detail)
        initImmersionBar()

        findViewById<RecyclerView>(R.id.rv_tag).run {
            adapter = LogTagAdapter(this@LogDetailActivity, tagList) { pos ->
                if (pos == 0) {
                    selectedTag = null
                    reloadLogs()
                } else {
                    selectedTag = tagList[pos].tagName
                    showTagLogs(tagList[pos].tagName)
                }
            }
            layoutManager = LinearLayoutManager(this@LogDetailActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        Log.d("LogManager", "LogManager.getLogConstant()$tagList")

        findViewById<RecyclerView>(R.id.log_list).run {
            adapter = logAdapter
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(this@LogDetailActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val childPosition = parent.getChildAdapterPosition(view)
                    val itemCount = logAdapter.getLogList().size
                    // Each item gets 4dp above and below, doubled on the outer edges. With three
                    // items, position 0 gets 8dp on top and position 2 gets 8dp at the bottom; a
                    // lone item gets both.
                    outRect.top = DensityUtil.dp2px(this@LogDetailActivity, 4.0f) * if (childPosition == 0) 2 else 1
                    outRect.bottom = DensityUtil.dp2px(this@LogDetailActivity, 4.0f) * if (childPosition != itemCount - 1) 1 else 2
                }
            })
        }

        // The store posts this to the main thread after each save, so the adapter is only touched
        // on the UI thread. Registering again replaces any earlier listener.
        LogStore.registerLogSaveListener {
            val tag = selectedTag
            if (tag == null) {
                reloadLogs()
            } else {
                showTagLogs(tag)
            }
        }
        reloadLogs()

        findViewById<FloatingActionButton>(R.id.clearBtn).setOnClickListener {
            LogStore.clearLogs()
            reloadLogs()
        }
    }

    override fun onResume() {
        super.onResume()
        LogManager.hideLogFloatBtn()
    }

    override fun onStop() {
        super.onStop()
        LogManager.showLogFloatBtn()
    }

    private fun showTagLogs(tagName: String) {
        // A tag that has never been logged has no list in the store, so an empty one is shown
        // instead.
        val logList = LogStore.getLogsByTag(tagName) ?: arrayListOf()
        logAdapter.setLogList(logList)
        logAdapter.notifyDataSetChanged()
    }

    private fun reloadLogs() {
        val logs = LogStore.getLogs()
        logAdapter.setLogList(logs)
        logAdapter.notifyDataSetChanged()
    }

    private fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.titleBar(findViewById<FrameLayout>(R.id.log_title_bar))
        immersionBar.init()
    }
}
