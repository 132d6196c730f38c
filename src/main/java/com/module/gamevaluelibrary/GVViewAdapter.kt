/*
 * Gives every GameValueListener callback an empty body, so a view can subclass it and override
 * only the callbacks it needs.
 */
package com.module.gamevaluelibrary

import com.module.gamevaluelibrary.data.GameValueResult

/**
 * 游戏价值
 */
abstract class GVViewAdapter : GameValueListener {
    /**
     * The presenter passed here is not kept; override this to store it before issuing requests.
     */
    override fun setListener(mPresenter: GVContract.Presenter) {
    }

    override fun onError(msg: String?) {
    }

    override fun onResult(gameCode: String, mGameValueResult: GameValueResult) {
    }

    override fun onReward(gameCode: String, code: Int?, msg: String?) {
    }

    override fun onFinished(gameCode: String, mGameValueResult: GameValueResult) {
    }

    override fun updateFlag(gameCode: String, isVerify: Boolean) {
    }

    override fun onStarted(gameCode: String, mGameValueResult: GameValueResult) {
    }

    override fun saveFlag(msg: String?, isVerify: Boolean) {
    }

    override fun onDoubled(msg: String?) {
    }

    override fun onHidden(msg: String?) {
    }

    override fun onClose() {
    }
}
