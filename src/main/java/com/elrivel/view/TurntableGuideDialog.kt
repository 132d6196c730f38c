/*
 * Shows a guide dialog built from turntable_guide_layout, centered and lifted up by 70dp. Tapping
 * the background image runs action and then dismisses; the close icon only dismisses. Back presses
 * and outside taps never close it.
 */
package com.elrivel.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanvelia.global.util.ScreenUtil
import com.wealth.battery.R

class TurntableGuideDialog(context : Context,private val action : () -> Unit) : Dialog(context, R.style.turntable_dialog),View.OnClickListener {

    init {
        initView()
    }

    /**
     * 初始化
     * */
    private fun initView(){
        window?.let {
            val params = it.attributes
            // Negative y moves the centered window up by 70dp.
            params.y = -ScreenUtil.dp2px(70f)
            it.setGravity(Gravity.CENTER)
        }

        val view = LayoutInflater.from(context).inflate(R.layout.turntable_guide_layout,null,false)
        view.findViewById<View>(R.id.turntable_guide_close_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.turntable_guide_bg_iv).setOnClickListener(this)
        // Wrap-content size lets the inflated layout set the dialog's dimensions.
        addContentView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT))

        setCanceledOnTouchOutside(false)
        // Together with the line above, the dialog closes only through its two clickable views.
        setCancelable(false)
    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.turntable_guide_bg_iv -> {
                // action runs before dismiss, once for each tap on the background image.
                action()
                dismiss()
            }
            R.id.turntable_guide_close_iv -> {
                dismiss()
            }
        }
    }
}
