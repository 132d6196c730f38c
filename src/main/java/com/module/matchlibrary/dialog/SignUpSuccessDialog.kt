/*
 * Shows a sign-up confirmation dialog in the custom style, and its receive button dismisses it.
 * Callers fill in the title and the four info lines after it is constructed.
 */
package com.module.matchlibrary.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.module.matchlibrary.R

class SignUpSuccessDialog(context : Context) : Dialog(context, R.style.custom_dialog) {

    init {
        // The content must be set before the findViewById calls below, because until then those
        // views cannot be found.
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_sign_up_success, null, false))
        findViewById<TextView>(R.id.receive).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Each call overwrites all five texts, so the last call wins.
     */
    open fun setViewText(titleText:String, oneText:String, twoText:String, threeText: String, fourText: String) {
        findViewById<TextView>(R.id.title).text = titleText
        findViewById<TextView>(R.id.date_info_one).text = oneText
        findViewById<TextView>(R.id.date_info_tow).text = twoText
        findViewById<TextView>(R.id.date_info_three).text = threeText
        findViewById<TextView>(R.id.date_info_four).text = fourText
    }
}
