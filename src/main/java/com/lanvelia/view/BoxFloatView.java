package com.lanvelia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvelia.task.BoxTaskHelper;

/**
 * The treasure-box entry: the time left before it opens, or "开宝箱" when it can be opened.
 */
public class BoxFloatView extends AppCompatTextView {

    public BoxFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * progress is the time left in milliseconds.
     */
    public void setBoxProgress(long progress) {
        setText(progress > 0 ? BoxTaskHelper.INSTANCE.formatTime((int) (progress / 1000)) : "开宝箱");
    }
}
