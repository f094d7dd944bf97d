/*
 * Draws a progress ring sized from the view's current dimensions. setProgress clamps the value and
 * asks for a redraw. onDraw then paints a grey full circle, a blue arc starting at the top, and
 * the percentage as text. The only constructor takes attributes, so the view is built by layout
 * inflation.
 */
package com.obrivia.mobile.VideoEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a 0-100 progress with its percentage in the middle (download dialog).
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 130 shows as 100% and -5 as 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = Math.min(getWidth(), getHeight()) / 15f;
        // Subtracting a full stroke width keeps the whole stroke inside the view. Example: in a
        // 150x150 view the stroke is 10 and the radius 65, so the ring's outer edge is at 70,
        // within the half-width of 75.
        float radius = Math.min(cx, cy) - stroke;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xffdddddd);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xff3f98ff);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of -90 starts the arc at the top, and the sweep grows clockwise. Example: 25%
        // sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(radius / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // drawText places the baseline at y, so moving it down by radius/6 brings text of size
        // radius/2 roughly to the vertical centre.
        canvas.drawText(mProgress + "%", cx, cy + radius / 6, mPaint);
    }
}
