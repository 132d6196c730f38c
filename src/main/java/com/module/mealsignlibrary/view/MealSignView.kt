/*
 * Inflates its layout into itself and keeps the task text and button views found there. The host
 * replaces both texts at once through update, and button clicks go to one callback.
 */
package com.module.mealsignlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.module.mealsignlibrary.R

/**
 * The daily meal-subsidy card: today's task and one button.
 */
class MealSignView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val taskTv: TextView
    private val signBtn: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_meal_sign, this)
        taskTv = findViewById(R.id.meal_sign_task)
        signBtn = findViewById(R.id.meal_sign_btn)
    }

    /**
     * Each call replaces the earlier click callback, so the button keeps only one.
     */
    fun setSignButtonListener(listener: () -> Unit) {
        signBtn.setOnClickListener { listener() }
    }

    fun update(task: CharSequence, button: String) {
        taskTv.text = task
        signBtn.text = button
    }
}
