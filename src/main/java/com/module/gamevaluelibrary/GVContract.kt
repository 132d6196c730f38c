/*
 * Declares the calls screens make to the game-value presenter, each keyed by a gameCode with
 * optional extensions text; GVContractPresenter is a shorter alias for the nested Presenter type.
 */
package com.module.gamevaluelibrary

/**
 * 游戏价值：界面向数值服务发出的请求，结果经 GameValueListener 回到界面
 */
interface GVContract {
    interface Presenter {
        fun onGameStart(gameCode: String, extensions: String? = null)

        fun onGameFinish(gameCode: String, extensions: String? = null)

        fun onGameDouble(gameCode: String, extensions: String? = null)

        fun onAdState(gameCode: String, statType: Int, adFormat: String?)

        fun onReportEcpm(ecpm: Float)

        fun cancelAllFinish()
    }
}

typealias GVContractPresenter = GVContract.Presenter
