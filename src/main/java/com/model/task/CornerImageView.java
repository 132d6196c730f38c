/*
 * Draws the image clipped to a rounded rectangle the size of the view. corners() fills the radii
 * and asks for a redraw, and onDraw rebuilds the path from the current size before the image view
 * draws inside the clip.
 */
package com.model.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to rounded corners; corners() sets the four radii in px.
 */
public class CornerImageView extends AppCompatImageView {
    /**
     * Holds an x and y radius for each corner, clockwise from top-left, which is the order
     * Path.addRoundRect reads. Equal pairs give circular corners.
     */
    public final float[] radii = new float[8];
    public final Path path = new Path();
    public final RectF rect = new RectF();

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void corners(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
