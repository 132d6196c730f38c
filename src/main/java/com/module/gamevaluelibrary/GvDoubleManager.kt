/*
 * Turns a finished double-reward game into a report for a DoubleRewardListener. doDouble builds a
 * GameValueListener in which only setListener, which captures the presenter, and onFinished, which
 * copies the first award amount into a ReportReturn and passes it on, do anything. It then
 * constructs GVPresenter with that callback and asks the captured presenter to finish the double
 * game, passing a JSON extras string.
 */
package com.module.gamevaluelibrary

import com.lanvelia.data.ReportResult
import com.lanvelia.data.ReportReturn
import com.lanvelia.data.Task
import com.lanvelia.task.DoubleRewardManager.DoubleRewardListener
import com.lanvelia.task.GameDoubleManager
import com.module.gamevaluelibrary.data.GameValueResult
import org.json.JSONObject

object GvDoubleManager: GameDoubleManager {
    override fun initGameDouble() {
        super.initGameDouble()
    }

    override fun doDouble(playAdSuccess: Boolean, listenerDouble: DoubleRewardListener?) {
        // Filled only through setListener. If GVPresenter does not call it during construction, it
        // stays null and onGameFinish is skipped.
        var mPresenter: GVContractPresenter? = null
        val callback = object : GameValueListener {
            override fun setListener(presenter: GVContractPresenter) {
               mPresenter = presenter
            }

            override fun onStarted(
                gameCode: String,
                gameValueResult: GameValueResult
            ) {
            }

            override fun updateFlag(
                gameCode: String,
                preSent: Boolean
            ) {
            }

            override fun saveFlag(
                gameCode: String?,
                preSent: Boolean
            ) {
            }

            override fun onDoubled(gameCode: String?) {
            }

            override fun onHidden(gameCode: String?) {
            }

            override fun onResult(
                gameCode: String,
                gameValueResult: GameValueResult
            ) {
            }

            override fun onReward(
                gameCode: String,
                amount: Int?,
                imgUrl: String?
            ) {
            }

            override fun onFinished(
                gameCode: String,
                gameValueResult: GameValueResult
            ) {
                // The amount of the first award is converted with toInt, with 0 when that amount
                // is null. For example, an amount of 5 gives awardAmount 5. An empty Task() is
                // sent along with the result.
                val result = ReportResult()
                val reportReturn = ReportReturn()
                val awards = gameValueResult.data?.awards
                reportReturn.awardAmount = awards!![0].amount?.toInt() ?: 0
                result.data = reportReturn
                listenerDouble?.onDoubleResult(Task(), result)
            }

            override fun onClose() {
            }

            override fun onError(message: String?) {
            }
        }

        // The presenter gets the callback only through its constructor, and the instance returned
        // here is discarded, so the onGameFinish call below depends on the reference captured in
        // setListener.
        GVPresenter(callback)
        val extras = JSONObject()
        // extras becomes {"noVideo":1} when the ad did not play successfully and {} otherwise.
        if (!playAdSuccess) {
            extras.put("noVideo", 1)
        }
        mPresenter?.onGameFinish(GameCodeConfig.doubleGameCode(), extras.toString())
    }
}
