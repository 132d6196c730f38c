/*
 * Fetches the user's step data from the server, passes it to a listener and reports stat events
 * along the way. Building the presenter hands it to the view through onResult. When the view later
 * calls onStepDone, the request goes out through the shared Retrofit instance and is scheduled by
 * RequestConfig. A successful result sends its data to view.onStep; any other result sends null.
 * Stream errors go to ErrorLogger instead.
 */
package com.lanvelia.step

import com.lanvelia.data.StepResult
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import com.lanvelia.stat.JsonStatReporter
import com.lanvelia.stat.StatParam
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class StepPresenter(private val view: StepListener?) : StepDoneCallback {

    /**
     * The view gets this presenter as its done callback right away. With a null view nothing is
     * registered, and results are dropped.
     */
    init {
        view?.onResult(this)
    }

    override fun onStepDone() {
        JsonStatReporter.getInstance().onEvent("main_userinfo_search")
        // Because every step is a safe call, a null Retrofit instance or service ends the chain
        // quietly, with no request and no view update.
        UmkRetrofitUtils.getInstance()
                ?.create(ApiService::class.java)
                ?.getStep()
                ?.compose(RequestConfig.getScheduler())
                ?.map(ResultChecker)
                ?.subscribe(Consumer<StepResult> { result ->
                    LogUtil.d("StepPresenter", "result:$result")
                    if (result != null && result.isResultOk) {
                        view?.onStep(result.data)
                        JsonStatReporter.getInstance().onEvent("main_userinfo_return")
                        // Missing data or counts are reported as 0, so both stat events fire on
                        // every successful result.
                        JsonStatReporter.getInstance().onEventWithParams("main_upload_stepexchange", StatParam("main_upload_stepexchange", result.data?.canExSteps ?: 0))
                        JsonStatReporter.getInstance().onEventWithParams("main_upload_steptotal", StatParam("main_upload_steptotal", result.data?.todaySteps ?: 0))
                    } else {
                        view?.onStep(null)
                        LogUtil.e("StepPresenter", "Get Step Error")
                    }
                }, ErrorLogger)
    }

    object ResultChecker : Function<StepResult, StepResult> {
        override fun apply(result: StepResult): StepResult {
            if (result.isResultOk) {
                return result
            }
            return result
        }
    }

    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtil.e("StepPresenter", t)
        }
    }

    companion object
}
