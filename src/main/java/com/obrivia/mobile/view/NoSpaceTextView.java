/*
 * A TextView that trims the font's spare space above its first line and below its last line. After
 * the normal measure pass, removeSpace compares the font metrics with the real glyph bounds of
 * those lines. It then resets the top padding and shortens the measured height by the differences.
 * setText raises a flag so that the next measure pass runs once more with the new padding in
 * place.
 */
package com.obrivia.mobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoSpaceTextView extends TextView {
    /**
     * Set by setText and cleared in removeSpace, so each text change causes at most one extra
     * measure().
     */
    private boolean refreshMeasure = false;

    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        removeSpace(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        refreshMeasure = true; //文字变化后需要重新测量
    }

    private void removeSpace(int widthMeasureSpec, int heightMeasureSpec) {
        String[] linesText = getLinesText();

        TextPaint paint = this.getPaint();
        Rect rect = new Rect();
        String firstline = linesText[0];
        paint.getTextBounds(firstline, 0, firstline.length(), rect);

        Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
        paint.getFontMetricsInt(fontMetrics);

        //修正主要ascent == fontMetrics.top ！= rect.top，找寻两者差值
        int fix = fontMetrics.top - rect.top;
        // Starts from getTopPaddingOffset(), not the current padding, so repeated passes do not
        // keep adding fix.
        int paddingTop = getTopPaddingOffset() + fix;
        this.setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());

        //bottom同理，找寻两者差值
        String endLine = linesText[linesText.length - 1];
        paint.getTextBounds(endLine, 0, endLine.length(), rect);
        // For example, fontMetrics.bottom 8 and a last-line glyph bottom of 5 remove 3 pixels from
        // the height.
        int height = getMeasuredHeight() - (fontMetrics.bottom - rect.bottom);

        this.setMeasuredDimension(getMeasuredWidth(), height);     //重置其高度

        if (refreshMeasure) {
            // The flag is cleared before measure() so that the nested onMeasure does not measure
            // again.
            refreshMeasure = false;
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private String[] getLinesText() {
        // Needs getLayout() to be non-null, which holds after super.onMeasure; each entry runs
        // from the end of the previous line to layout.getLineEnd(i).
        String[] linesText = new String[this.getLineCount()];
        String text = this.getText().toString();
        Layout layout = this.getLayout();
        final int lineCount = this.getLineCount();
        int startIndex = 0, endIndex;
        for (int i = 0; i < lineCount; i++) {
            endIndex = layout.getLineEnd(i);
            //从文本中截取当前行文字
            linesText[i] = text.substring(startIndex, endIndex);
            startIndex = endIndex;
        }
        return linesText;
    }
}
