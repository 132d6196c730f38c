/*
 * Builds a non-cancelable rule dialog from a layout and sizes it to 80% of the real screen width.
 * It fills the dialog body with fixed rule text and wires both the close icon and the Back key to
 * dismiss it. The constructor creates and configures the Dialog once; show() displays it, and
 * hide() dismisses it and drops the reference. After a hide, the same instance no longer shows
 * anything, so a new one must be made.
 */
package com.module.exchangelibrary

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.view.WindowManager

class ActionRuleDialog(context: Context) {


    /**
     * Set to null by hide(); every method checks it before use.
     */
    private var dialog: Dialog? = null

    init {
        dialog = getDialog(R.layout.action_rule_dialog, context)
        initDialog()
    }

    fun hide() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    private fun initDialog() {
        if (dialog != null) {
            dialog!!.findViewById<View>(R.id.action_rule_dialog_close_iv).setOnClickListener { hide() }
            val ruleTv = dialog!!.findViewById<TextView>(R.id.action_rule_dialog_body_tv)
            ruleTv.setText(
                "1、手机充电,电量可以转化为一定数量的金币,金币可以换成现金,每天电量转化为金币的" +
                        "上限是1.5万金币。\n" +
                        "2、用户也可以通过做任务或玩游戏获得金币。\n" +
                        "3、金币可以按照固定比例兑换成现金,1万金币兑换1元。\n" +
                        "4、若用户连续30天不使用软件,则账户中的金币将于第30天24点过期。"
            );
        }
    }

    fun show() {
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    private fun getDialog(resId: Int, context: Context): Dialog {
        // The context must be an Activity because its layout inflater is used; any other Context
        // throws ClassCastException here.
        val view = (context as Activity).layoutInflater.inflate(resId, null)
        val dialog = Dialog(context, R.style.Dialog)
        dialog.setContentView(view)

        val dialogWindow = dialog.window
        val lp = dialogWindow?.getAttributes() ?: WindowManager.LayoutParams()
        // For a real screen width of 1080 px this gives 864 px.
        lp.width = (getScreenWidth(context) * 0.8f).toInt()
        dialogWindow?.setAttributes(lp)
        dialog.setCanceledOnTouchOutside(false)
        // Touch outside and system cancel are both off, so the close icon and the key listener
        // below are the only ways to dismiss the dialog.
        dialog.setCancelable(false)

        // Reacting only on ACTION_UP handles each Back press once instead of on both down and up.
        // Returning true consumes the event, and every other key falls through with false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                hide()
                return@setOnKeyListener true
            }
            false
        }
        return dialog
    }

    private fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        // getRealSize includes the areas used by system bars, so this is the full physical display
        // width.
        display.getRealSize(point)
        return point.x
    }
}
