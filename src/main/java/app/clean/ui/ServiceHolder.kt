/*
 * Process-wide slot for the ClearService binder stub, null until something stores one.
 */
package app.clean.ui

internal object ServiceHolder {
    var service: ClearService.ClearServiceStub? = null
}
