/*
 * Shows a dialog in the custom style with an image, tip text and button label chosen by the
 * caller. The layout is inflated and filled once, at construction.
 */
package com.module.matchlibrary.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.module.matchlibrary.R

class ChallengeResultDialog(context : Context, imageId:Int, tipText:String, buttonText:String) : Dialog(context, R.style.custom_dialog)  {

    /**
     * This stays null until setOnButtonClickListener is called, and a click with no listener does
     * nothing and leaves the dialog open.
     */
    private var listener : View.OnClickListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_challenge_result, null, false)
        view.findViewById<ImageView>(R.id.image).setImageResource(imageId)
        view.findViewById<TextView>(R.id.tip_text).text = tipText
        view.findViewById<TextView>(R.id.confirm).apply {
            text = buttonText
            // The listener is read when the click happens, so setting it before or after show
            // works the same.
            setOnClickListener {
                listener?.onClick(it)
            }
        }
        setContentView(view)
    }

    fun setOnButtonClickListener(listener : View.OnClickListener) {
        this.listener = listener
    }
}
