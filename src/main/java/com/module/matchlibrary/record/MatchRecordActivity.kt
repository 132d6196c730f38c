/*
 * Shows the summary and a paged list of records for one tier. The record listener drives loading
 * and is answered through showRecords, showMatchInfo, showLoading and showEmpty; the match
 * listener handles claiming. pageNum and hasMore are shared between reload, the scroll listener
 * and showRecords. A successful claim reloads everything from page 1.
 */
package com.module.matchlibrary.record

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.stat.JsonStatReporter
import com.module.matchlibrary.R
import com.module.matchlibrary.data.MatchDetailData
import com.module.matchlibrary.data.MatchInfoData
import com.module.matchlibrary.data.MatchMeta
import com.module.matchlibrary.data.MatchRecordData
import com.module.matchlibrary.match.MatchEventListener
import com.module.matchlibrary.match.MatchPresenter
import com.module.matchlibrary.match.MatchPresenter2

/**
 * 参赛记录：某一档（extra "type"，1 为 3000 步，2 为 8000 步）的汇总与各期记录，翻到底加载下一页；
 * 可领奖的一期点状态即领奖
 */
class MatchRecordActivity : BasicActivity(), RecordPresenter {
    /**
     * Filled through setListener; while it is null, reload and paging request nothing.
     */
    private var listener: RecordEventListener? = null
    private var matchListener: MatchEventListener? = null
    private val adapter = MatchRecordAdapter { claim(it) }
    /**
     * The tier from the "type" extra, defaulting to 1.
     */
    private var type = 1
    /**
     * The next page to request. It starts at 1 and rises each time a page arrives.
     */
    private var pageNum = 1
    private var hasMore = true

    private val matchView = object : MatchPresenter {
        override fun showDetail(data: MatchDetailData?) {}

        // The match listener's info reply is taken as a successful claim: a fixed success toast,
        // then a full reload so the claimed record shows its new state.
        override fun showInfo(text: String?) {
            ToastUtil.show(this@MatchRecordActivity, "领取成功")
            reload()
        }

        override fun showError(text: String?) {
            ToastUtil.show(this@MatchRecordActivity, text)
        }

        override fun setListener(listener: MatchEventListener?) {
            matchListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_record)
        type = intent.getIntExtra("type", 1)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.match_record_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) returns false once the bottom is reached; hasMore stops
                // further requests after a short or empty page.
                if (hasMore && !recyclerView.canScrollVertically(1)) {
                    listener?.onRecordUpdated(type, pageNum, PAGE_SIZE)
                }
            }
        })
        MatchRecordPresenter(this)
        MatchPresenter2(matchView)
        reload()
    }

    private fun reload() {
        // Resets paging and clears the rows before asking for the summary and page 1, so rows from
        // an earlier load are not mixed with the new ones.
        pageNum = 1
        hasMore = true
        adapter.clear()
        listener?.onRecordSelected(type)
        listener?.onRecordUpdated(type, pageNum, PAGE_SIZE)
    }

    private fun claim(meta: MatchMeta) {
        JsonStatReporter.getInstance().onEvent("cansaijilu_lingjinbi_click")
        // Sends action "2" with the record's user id; a record without an id sends an empty
        // string.
        matchListener?.onMatchInfoReceived("2", "", "", "", meta.dbsUserId ?: "")
    }

    override fun showRecords(records: MatchRecordData) {
        val list = records.list ?: emptyList()
        // A page shorter than PAGE_SIZE is taken as the last one: 20 items keep paging on, while
        // 13 stop it. pageNum still advances on the last page.
        hasMore = list.size >= PAGE_SIZE
        pageNum++
        adapter.add(list)
        // The empty view shows only when no rows have loaded at all, not when a later page comes
        // back empty.
        findViewById<View>(R.id.match_record_empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun showMatchInfo(matchInfoData: MatchInfoData) {
        findViewById<TextView>(R.id.match_record_summary).text =
            "已参赛${matchInfoData.joinCount}期  达标${matchInfoData.finishCount}期  累计奖励${matchInfoData.totalAward}金币"
    }

    override fun showLoading() {
        findViewById<TextView>(R.id.match_record_summary).text = "加载中…"
    }

    override fun showEmpty() {
        // Stops paging after an empty reply; the empty view still depends on the rows already
        // loaded.
        hasMore = false
        findViewById<View>(R.id.match_record_empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun setListener(listener: RecordEventListener?) {
        this.listener = listener
    }

    override fun onDestroy() {
        // Tells the record listener before the activity tears down.
        listener?.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
