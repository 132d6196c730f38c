/*
 * Fetches the user's step detail from the match API whenever the view reports a step change, and
 * hands the outcome back to that view, which this object registers with when it is constructed. On
 * a successful result, the view gets the returned data and three stat events are sent. On a null
 * or unsuccessful result, or on a request error, the view gets null instead.
 */
package com.module.matchlibrary.step

import android.annotation.SuppressLint
import com.lanvelia.data.StepResult
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import com.module.matchlibrary.http.MatchApi
import io.reactivex.functions.Consumer

class StepPresenter2(private val view: StepPresenter?) : StepEventListener {

    init {
        // Registering here routes the view's step changes into onStepChanged. With a null view,
        // nothing is registered and every showStep call below is skipped.
        view?.setListener(this)
    }

    /**
     * The returned Disposable is dropped, so nothing here can cancel the request once it has been
     * subscribed.
     */
    @SuppressLint("CheckResult")
    override fun onStepChanged() {
        JsonStatReporter.getInstance().onEvent("main_userinfo_search")
        // Each safe call short-circuits. If the Retrofit helper or any stage is null, no request
        // is made and the view hears nothing.
        UmkRetrofitUtils.getInstance()?.create(MatchApi::class.java)
            ?.getUserStepDetail()
            ?.compose(RequestConfig.getScheduler())
            ?.map {
                it.isResultOk()
                it
            }
            ?.subscribe(
                Consumer<StepResult?> { result ->
                    LogUtil.d("StepPresenter", "result:$result")
                    // A null result is handled the same way as a failed one: the view is cleared
                    // and an error is logged.
                    if (result != null && result.isResultOk()) {
                        view?.showStep(result.data)
                        JsonStatReporter.getInstance().onEvent("main_userinfo_return")

                        // Missing counts are reported as 0. For example, data whose canExSteps is
                        // null sends 0 for main_upload_stepexchange.
                        JsonStatReporter.getInstance().onEventWithParams("main_upload_stepexchange", StatParam("main_upload_stepexchange", result.data?.canExSteps ?: 0))
                        JsonStatReporter.getInstance().onEventWithParams("main_upload_steptotal", StatParam("main_upload_steptotal", result.data?.todaySteps ?: 0))
                    } else {
                        view?.showStep(null)
                        LogUtil.e("StepPresenter", "Get Step Error")
                    }
                },
                Consumer<Throwable> {
                    // Request or mapping failures end up here and clear the view, just like a
                    // failed result.
                    LogUtil.d("StepPresenter", it)
                    view?.showStep(null)
                })
    }

    companion object
}
