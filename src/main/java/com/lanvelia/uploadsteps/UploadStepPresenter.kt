/*
 * Registers itself with the view on construction; a null view is skipped.
 */
package com.lanvelia.uploadsteps

class UploadStepPresenter(var mView: UploadStepViewContract?) : UploadStepPresenterContract {

    init {
        mView?.setPresenter(this)
    }

    companion object {
    }
}
