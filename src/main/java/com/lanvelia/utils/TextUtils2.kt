/*
 * Colours each non-overlapping occurrence of a substring, scanning left to right.
 */
package com.lanvelia.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object TextUtils2 {

    /** [text] with every [highlight] in it coloured. */
    fun createHighlightText(context: Context, color: Int, text: String, highlight: String): SpannableString {
        val result = SpannableString(text)
        // An empty highlight would match at every index and the search would never advance.
        if (highlight.isEmpty()) return result
        var start = text.indexOf(highlight)
        while (start >= 0) {
            result.setSpan(ForegroundColorSpan(color), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after the match, so "aaa" with "aa" colours only 0 to 2.
            start = text.indexOf(highlight, start + highlight.length)
        }
        return result
    }
}
