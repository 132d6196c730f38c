package app.clean.ui

import android.app.Dialog
import com.base.custom.Ad

/** State of one native ad shown as a dialog: the loading dialog, the ad dialog, the ad. */
internal class AdHolder(var dialog: Dialog?) {
    var awaitingResult = true
    var nativeDialog: NativeAdDialog? = null
    var ad: Ad? = null
}
