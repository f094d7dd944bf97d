/*
 * Clips the whole layout, background and children, to a rounded rectangle by clipping the canvas
 * before super.draw. A radius of 0 or less draws normally.
 */
package com.obrivia.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background and children are clipped to rounded corners.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip draw by default. Without this call, draw may not run and nothing would
        // be clipped.
        setWillNotDraw(false);
    }

    /** Sets the corner radius in pixels. */
    public void setRectRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRadius <= 0) {
            super.draw(canvas);
            return;
        }
        // The path is rebuilt from the current size on every draw, so the corners stay correct
        // after a resize.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving and restoring to the same count keeps the clip from affecting anything drawn
        // after this view.
        int count = canvas.save();
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
