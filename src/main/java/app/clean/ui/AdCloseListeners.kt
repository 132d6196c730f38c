package app.clean.ui

import android.view.View

/** "No" on the ad dialog: closes it, and the ad counts as not watched. */
internal class AdNoClickListener(private val holder: AdHolder, private val result: (Boolean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = close(holder, result, false)
}

/** Close on the ad dialog: closes it, and the ad counts as watched. */
internal class AdCloseListener(private val holder: AdHolder, private val result: (Boolean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = close(holder, result, true)
}

private fun close(holder: AdHolder, result: (Boolean) -> Unit, watched: Boolean) {
    holder.nativeDialog?.dismiss()
    holder.ad?.destroy()
    if (holder.awaitingResult) {
        holder.awaitingResult = false
        result(watched)
    }
}
