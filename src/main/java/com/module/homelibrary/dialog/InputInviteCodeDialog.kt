/*
 * Shows a full-width dialog where the user types an invite code and reports the result through an
 * optional OnInviteCodeClickListener. The init block inflates the layout and wires every view
 * once. The submit button is enabled only while the field has text, and a click re-checks for
 * empty text before submitting. Every close or submit path dismisses the dialog first; only the
 * background image and the submit button also call the listener.
 */
package com.module.homelibrary.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.module.homelibrary.R

class InputInviteCodeDialog(context: Context) : Dialog(context, R.style.activity_dialog_style) {
    /**
     * Null until setOnInviteCodeClickListener is called, so callbacks made before then are
     * skipped.
     */
    private var mOnInviteCodeClickListener: OnInviteCodeClickListener? = null

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_input_invite_code, null, false))
        // Touches outside the window don't close the dialog; it closes only through imageBg,
        // closeIv or a submit.
        setCanceledOnTouchOutside(false)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // The background image counts as a close action: it dismisses the dialog and then calls
        // onCloseClick.
        findViewById<AppCompatImageView>(R.id.imageBg).setOnClickListener {
            dismiss()
            mOnInviteCodeClickListener?.onCloseClick()
        }

        findViewById<AppCompatEditText>(R.id.inputInviteCodeEv).run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 有输入内容时才允许提交
                    this@InputInviteCodeDialog.findViewById<AppCompatTextView>(R.id.submitInviteCodeTv).run {
                        // Clearing the field disables the button again, so its enabled state
                        // tracks every edit.
                        isEnabled = s!!.isNotEmpty()
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        findViewById<AppCompatTextView>(R.id.submitInviteCodeTv).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.inputInviteCodeEv).text.toString().run {
                // The click handler repeats the empty check, so an empty code never reaches
                // onSubmitInviteCode.
                if (!TextUtils.isEmpty(this)) {
                    dismiss()
                    mOnInviteCodeClickListener?.onSubmitInviteCode(this)
                }
            }
        }

        // Unlike imageBg, this button closes the dialog without calling onCloseClick.
        findViewById<AppCompatImageView>(R.id.closeIv).setOnClickListener {
            dismiss()
        }
    }

    fun setOnInviteCodeClickListener(mOnInviteCodeClickListener: OnInviteCodeClickListener) {
        this.mOnInviteCodeClickListener = mOnInviteCodeClickListener
    }

    interface OnInviteCodeClickListener {
        fun onSubmitInviteCode(inviteCode: String)
        fun onCloseClick()
    }

}
