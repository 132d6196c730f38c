/*
 * Builds the consent dialog from dialog_privacy, sized to the full width and the height of its
 * content. Both buttons dismiss the dialog before they call the listener.
 */
package com.lanvelia.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import com.lanvelia.R

/**
 * The privacy consent asked for at first start; each button closes it and tells the listener.
 */
class PrivacyDialog(activity: Activity, private val listener: Listener) : Dialog(activity, R.style.money_sdk_custom_dialog) {

    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    init {
        setContentView(R.layout.dialog_privacy)
        // Placed after setContentView so the size applies to the window that now holds the
        // content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.btn_agree).setOnClickListener {
            dismiss()
            listener.onAgree()
        }
        findViewById<TextView>(R.id.btn_disagree).setOnClickListener {
            dismiss()
            listener.onDisagree()
        }
    }
}
