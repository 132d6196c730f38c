/*
 * Keeps the ZTCallback that a ZTPresenter registers through the listener during init, and forwards
 * start and stop to its onSuccess and onFailure, doing nothing until one is registered.
 */
package com.module.fzztlibrary

object PresenterManager {

    private var presenter: ZTCallback? = null

    private var listener = object : ZTTaskListener {
        override fun onStart() {

        }

        override fun onFinish() {

        }

        override fun addCallback(mPresenter: ZTCallback) {
            presenter = mPresenter
        }
    }

    init {
        // The presenter hands itself back through addCallback
        ZTPresenter(listener)
    }

    fun start() {
        presenter?.onSuccess()
    }

    fun stop() {
        presenter?.onFailure()
    }
}
