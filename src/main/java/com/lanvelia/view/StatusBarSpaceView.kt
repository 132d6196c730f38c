package com.lanvelia.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A blank view that the screen sizes to the status bar's height.
 */
class StatusBarSpaceView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
