/*
 * Contract for a view that can be torn down through destroy.
 */
package app.clean.ui

interface ClearViewContract {
    fun destroy()
}
