/*
 * Draws a 4x4 board where two four-character strings cross: word1 runs down one column and word2
 * along one row, meeting at the cell each marks with '*'. updateData sets both strings,
 * setInputData changes only the text shown in the shared cell, and clearPanel empties the strings;
 * each calls invalidate so onDraw repaints. onLayout sizes bgRectF to the view, and drawText takes
 * every cell size from that rect, so drawing depends on layout having run. Once data has been set
 * and then cleared, onDraw adds a translucent dark overlay over the whole board.
 */
package com.module.idiomlibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.lanvelia.global.util.ScreenUtil

class IdiomView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var textPaint = Paint()
    private var inputTextPaint = Paint()
    private var finishBgPaint = Paint()
    private var emptyPaint = Paint()
    private var rectPaint = Paint()
    private lateinit var textBg: Drawable
    private lateinit var inputTextBg: Drawable
    private var bgRectF = RectF()
    private var word1 = ""
    private var word2 = ""
    private var inputText = ""
    /**
     * Derived from the text size only, so inputTextPaint, which has the same size, reuses it.
     */
    private var textYFontDiff = 0f  //使字体居中的第二次偏移量
    private var isDataInit = false

    init {
        textPaint.isAntiAlias = true
        textPaint.color = -0x1
        textPaint.textSize = ScreenUtil.dp2px(27f).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        val fontMetrics = textPaint.fontMetrics  //字体的一些属性
        val bottom = fontMetrics.bottom
        // Baseline offset from a cell's center: with top -30 and bottom 8, (8 - -30)/2 - 8 = 11,
        // so text is drawn 11px below the center line.
        textYFontDiff = (bottom - fontMetrics.top) / 2 - bottom

        inputTextPaint.isAntiAlias = true
        inputTextPaint.color = -0x1
        inputTextPaint.textSize = ScreenUtil.dp2px(27f).toFloat()
        inputTextPaint.textAlign = Paint.Align.CENTER
        inputTextPaint.typeface = Typeface.DEFAULT_BOLD
        //设置通用红色

        finishBgPaint.isAntiAlias = true
        finishBgPaint.color = -0x299fd9
        finishBgPaint.strokeWidth = 5f
        finishBgPaint.style = Paint.Style.STROKE

        emptyPaint.isAntiAlias = true
        emptyPaint.color = -0x181819
        rectPaint.isAntiAlias = true
        rectPaint.color = 0x55000000

        textBg = context.resources.getDrawable(R.drawable.idiom_text_bg, null)
        inputTextBg = context.resources.getDrawable(R.drawable.idiom_input_text_bg, null)
    }

    private fun drawText(canvas: Canvas) {
        //绘制漏出来的字
        val rectTemp = Rect()
        // Four squares and three 5dp gaps fill the width: at 400px wide and 15px per 5dp, (400 -
        // 45)/4 = 88.75px per square.
        val recLen = (bgRectF.width() - ScreenUtil.dp2px(5f) * 3) / 4 //方块的边长
        // Negative, so subtracting it below moves every edge 2dp inward.
        val leftSpace = ScreenUtil.dp2px(-2f) //方块四周的padding
        val shareX = recLen + ScreenUtil.dp2px(5f)  //每个格子。除字以外的实际占用的间距(x，加了各自方块的间距和方块本身)
        val shareY = recLen + ScreenUtil.dp2px(5f)   //每个格子。除字以外的实际占用的间距(y，加了各自方块的间距和方块本身)
        // Row of word2: the position of '*' in word1. For word1 "ab*d", word2 goes in row 2.
        var spaceIndex = word1.indexOf('*')
        // Column of word1: the position of '*' in word2. For word2 "*xyz", word1 goes in column 0
        // and the words share cell (row 2, column 0).
        var spaceIndex2 = word2.indexOf('*')

        //底板
        for (i in 0..15) {
            val shareXIndex = i % 4

            // Cells in the word's column and row are skipped here because the word loops below
            // draw them. With no '*', the index is -1 and no cell is skipped, so after clearPanel
            // all 16 empty cells appear.
            if (shareXIndex == spaceIndex2) {
                continue
            }
            val shareYIndex = i / 4
            if (shareYIndex == spaceIndex) {
                continue
            }
            val recY = 0 + shareYIndex * shareY
            val recX = 0 + shareXIndex * shareX

            rectTemp.top = (recY - leftSpace).toInt()
            rectTemp.bottom = (recY + recLen + leftSpace).toInt()
            rectTemp.left = (recX - leftSpace).toInt()
            rectTemp.right = (recX + recLen + leftSpace).toInt()

            canvas.drawRoundRect(RectF(rectTemp), ScreenUtil.dp2px(10f).toFloat(), ScreenUtil.dp2px(10f).toFloat(), emptyPaint)
        }


        //漏出来的字，依然用word1来绘制
        for (i in 0 until word1.length) {
            val text = word1[i]
            // The shared cell shows the user's input with its own background instead of the '*'
            // character.
            if (text == '*') {
                val recY1 = i * shareY + 0
                val recX1 = spaceIndex2 * shareX + 0
                rectTemp.top = (recY1 - leftSpace).toInt() + ScreenUtil.dp2px(1f)
                rectTemp.bottom = (recY1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)
                rectTemp.left = (recX1 - leftSpace).toInt() + ScreenUtil.dp2px(2f)
                rectTemp.right = (recX1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)

                inputTextBg.bounds = rectTemp
                inputTextBg.draw(canvas)
                canvas.drawText(inputText, recX1 + recLen / 2, recY1 + recLen / 2 + textYFontDiff-ScreenUtil.dp2px(2f), inputTextPaint)

            } else {
                val recY1 = i * shareY + 0
                val recX1 = spaceIndex2 * shareX + 0
                rectTemp.top = (recY1 - leftSpace).toInt() + ScreenUtil.dp2px(1f)
                rectTemp.bottom = (recY1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)
                rectTemp.left = (recX1 - leftSpace).toInt() + ScreenUtil.dp2px(2f)
                rectTemp.right = (recX1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)

                textBg.bounds = rectTemp
                textBg.draw(canvas)
                canvas.drawText(text.toString(), recX1 + recLen / 2, recY1 + recLen / 2 + textYFontDiff-ScreenUtil.dp2px(2f), textPaint)
            }

        }


        for (i in 0 until word2.length) {
            val text = word2[i]
            // The '*' cell was already drawn with the input by the word1 loop.
            if (text != '*') {
                val recY1 = spaceIndex * shareY + 0
                val recX1 = i * shareX + 0
                rectTemp.top = (recY1 - leftSpace).toInt() + ScreenUtil.dp2px(1f)
                rectTemp.bottom = (recY1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)
                rectTemp.left = (recX1 - leftSpace).toInt() + ScreenUtil.dp2px(2f)
                rectTemp.right = (recX1 + recLen + leftSpace).toInt() - ScreenUtil.dp2px(2f)

                textBg.bounds = rectTemp
                textBg.draw(canvas)
                canvas.drawText(text.toString(), recX1 + recLen / 2, recY1 + recLen / 2 + textYFontDiff-ScreenUtil.dp2px(2f), textPaint)
            }

        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawText(canvas)

        //数据被清空后，绘制黑色遮罩
        if (word1 == "" && word2 == ""&&isDataInit) {
            canvas.drawRoundRect(bgRectF, 0f, 0f, rectPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Left and top keep their initial 0, so the rect matches the view's own bounds.
        bgRectF.bottom = height.toFloat()
        bgRectF.right = width.toFloat()
    }

    //只改变空缺格子的文字
    fun setInputData(input: String) {
        inputText = input
        invalidate()
    }

    fun clearPanel() {
        word1 = ""
        word2 = ""
        invalidate()
    }

    fun updateData(word1: String, word2: String) {
        // Never reset, so later clearPanel calls show the overlay.
        isDataInit = true
        this.word1 = word1
        this.word2 = word2
        invalidate()
    }

}
