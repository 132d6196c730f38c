/*
 * Connects a record view to MatchFetcher. It registers as the view's listener, loads pages of
 * records and single match info, and pushes each outcome to the view. The view is nullable and
 * cleared by onDestroy, so callbacks that arrive afterwards touch nothing.
 */
package com.module.matchlibrary.record

import com.module.matchlibrary.data.MatchFetcher
import com.module.matchlibrary.data.MatchInfoResult
import com.module.matchlibrary.data.MatchRecordResult

internal class MatchRecordPresenter(var view: RecordPresenter?) : RecordEventListener {

    private val fetcher: MatchFetcher
    /**
     * Set while a record-list query is in flight; requests that arrive then are dropped, not
     * queued.
     */
    private var isLoading = false

    init {
        view?.setListener(this)
        fetcher = MatchFetcher()
    }
    override fun onDestroy() {
        view = null
    }

    override fun onRecordUpdated(type: Int, pageNum: Int, pageSize: Int) {
        if (isLoading) {
            return
        }

        isLoading = true

        fetcher.queryRecordList(type, pageNum, pageSize, object : MatchFetcher.OnRecordListListener{
            override fun onFail() {
                view?.showEmpty()
                isLoading = false
            }

            override fun onSuccess(result: MatchRecordResult) {
                // An ok flag with null data still shows the empty state.
                if (result.isResultOk && result.data != null) {
                    view?.showRecords(result.data!!)
                } else {
                    view?.showEmpty()
                }

                isLoading = false
            }
        })
    }

    override fun onRecordSelected(type: Int) {
        fetcher.queryInfo(type, object : MatchFetcher.OnMatchInfoListener{
            override fun onFail() {
                // Unlike record loading, failures here fall back to showLoading, and nothing stops
                // overlapping queries.
                view?.showLoading()
            }

            override fun onSuccess(result: MatchInfoResult) {
                if (result.isResultOk && result.data != null) {
                    view?.showMatchInfo(result.data!!)
                } else {
                    view?.showLoading()
                }
            }

        })
    }

}
