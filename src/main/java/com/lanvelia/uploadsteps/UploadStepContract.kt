/*
 * The step-upload view receives its presenter through setPresenter; the presenter declares
 * nothing.
 */
package com.lanvelia.uploadsteps

interface UploadStepPresenterContract

interface UploadStepViewContract {
    fun setPresenter(presenter: UploadStepPresenterContract)
}
