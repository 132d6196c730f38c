/*
 * A custom vertical card that inflates its own layout into itself and fills four text fields from
 * one idiom's details.
 */
package com.module.idiomlibrary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.module.gamevaluelibrary.data.IdiomResult

/**
 * A card with one idiom, its pinyin, meaning and origin.
 */
class IdiomDetailView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_idiom_detail, this, true)
    }

    /**
     * Word and pinyin are set as given. Explanation and derivation get a fixed label in front, and
     * a null value leaves only the label; for example, a null derivation shows "【出处】".
     */
    fun setData(details: IdiomResult.WordDetails) {
        findViewById<TextView>(R.id.idiom_detail_word).text = details.word
        findViewById<TextView>(R.id.idiom_detail_pinyin).text = details.pinyin
        findViewById<TextView>(R.id.idiom_detail_explanation).text = "【释义】${details.explanation ?: ""}"
        findViewById<TextView>(R.id.idiom_detail_derivation).text = "【出处】${details.derivation ?: ""}"
    }
}
