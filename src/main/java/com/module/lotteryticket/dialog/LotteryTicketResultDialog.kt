/*
 * Shows a one-button result dialog with an image and tip text, all set once in the constructor;
 * pressing the button dismisses it, then calls any registered listener.
 */
package com.module.lotteryticket.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.module.lotteryticket.R

class LotteryTicketResultDialog(context: Context, imageId: Int, tipText: String, buttonText: String) :
    Dialog(context, R.style.custom_dialog) {
    /**
     * Read at click time, so a listener set after construction still fires; if null, the click
     * only dismisses.
     */
    private var listener: View.OnClickListener? = null

    init {
        var view = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_ticket_result, null, false)
        view.findViewById<ImageView>(R.id.image).setImageResource(imageId)
        view.findViewById<TextView>(R.id.tip_text).text = tipText
        view.findViewById<TextView>(R.id.confirm).text = buttonText
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
        setContentView(view)
    }
    fun setOnButtonClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    /**
     * Relies on init having set the content view, which holds this same confirm button.
     */
    fun setConfirmEnable(mEnable: Boolean) {
        findViewById<TextView>(R.id.confirm).apply {
            isEnabled = mEnable
        }
    }
}
