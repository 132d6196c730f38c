/*
 * Feedback screen whose back button closes it and whose commit button checks the entered text
 * length, showing an error toast outside 5 to 200 characters, or a success toast and closing
 * otherwise.
 */
package com.module.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanvelia.global.basic.BasicActivity
import com.lanvelia.global.util.ToastUtil

class FeedActivity : BasicActivity(),  View.OnClickListener {

    fun  initView( ){
        val backImg = findViewById<ImageView>(R.id.setting_back )
        backImg.setOnClickListener(this)
        val text =  findViewById<TextView>(R.id.feedback_commit )
        text.setOnClickListener(this)
        val layout = findViewById<FrameLayout>(R.id.setting_title_layout)
        // Top padding equals the status bar height so the title sits below it, and is 0 when
        // status info is absent.
        layout.setPadding(0 , this.getStatusInfo()?.statusBarHeight?:0  ,0,0)
    }


    override fun onClick(v: View?) {
        v?.let {
            if(v == findViewById<ImageView>(R.id.setting_back )){
                finish()
            }else if(v == findViewById<TextView>(R.id.feedback_commit )){
                val editview = findViewById<EditText>(R.id.feedback_edit  )
                // Null text counts as length 0. For example, 4 characters fails, 5 and 200 pass,
                // and 201 fails.
                if (editview.text?.length?:0 <5 || editview.text?.length?:0 >200){
                    ToastUtil.show(this , "反馈的问题5~200字")
                } else {
                    ToastUtil.show(this , "提交成功" )
                    finish()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed)
        initView()
    }
}
