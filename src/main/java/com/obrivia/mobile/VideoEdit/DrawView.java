/*
 * Draws a movable crop frame in the view and turns its position into a crop rectangle in video
 * pixels. onSizeChanged fits a centered 9:16 portrait frame into the view and stores it in mRect;
 * onDraw clears that area to transparent and outlines it with thin edges and thick corner
 * brackets. A drag that starts inside the frame builds a shifted, clamped copy in mMoveR on each
 * move and commits it into mRect on release. isCrop and getCropRectF compare mRect with the
 * current view size, and getCropRectF also uses the video size from onVideoSized, so both give
 * meaningful results only after layout.
 */
package com.obrivia.mobile.VideoEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class DrawView extends RelativeLayout {

    float width = 60, height = 50,x, y;
    /**
     * mWidth and mHeight cache the view size at init or reset; mCatchWidth and mCatchHeight hold
     * the frame size that the drag clamps restore; the video size stays 720 by 1080 until
     * onVideoSized replaces it.
     */
    int mWidth = 0, mHeight = 0, mCatchWidth = 0, mCatchHeight = 0, mVideoWidth = 720, mVideoHeight=1080;
    /**
     * Stroke widths in pixels for the frame edges and the corner brackets.
     */
    float thinlinwidth = 2, widelinewidth = 10;
    boolean ismove = false;

    private int mStartX = 0, mStartY = 0;
    /**
     * Null until a drag moves or is released; once set and mHasInit is true, onDraw draws only
     * this rectangle instead of the full frame from mRect.
     */
    private RectF mMoveR = null;

    boolean mHasInit = false;
    Paint mLinewidepaint = null, mLinethinpaint = null;
    /**
     * Frame in view pixels; replaced on each size change other than 200 by 200, and updated in
     * place when a drag ends.
     */
    RectF mRect = new RectF(0, 0, 50, 50);

    public DrawView(Context context) {
        super(context);

        // A software layer gives the view its own bitmap, so the PorterDuff CLEAR fills in onDraw
        // make the frame area of this view transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Returns the touch and draw state to how it was before init. mRect keeps its last value, so
     * the next onDraw redraws that rectangle as the starting frame, and the cached sizes are
     * taken from the view and mRect so that a drag still keeps the frame's size.
     */
    public void reset()
    {
        ismove = false;
        mStartX = 0;
        mStartY = 0;
        mMoveR = null;
        mHasInit = false;
        mWidth = getWidth();
        mHeight= getHeight();
        mCatchWidth = (int) mRect.width();
        mCatchHeight = (int) mRect.height();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Caches the view size and clears mHasInit, then invalidates so the next onDraw draws the full
     * frame at mRect; a rectangle already kept in mMoveR is drawn after it as well.
     */
    public void init(int width, int height)
    {
        mHasInit = false;
        mWidth = getWidth();
        mHeight = getHeight();

        Log.d("UPUPOOAPP", "DrawView init:: " + width + " " + height + " " + mWidth + " " +mHeight);
        Log.d("UPUPOOAPP", "DrawView init:: left: " + mRect.left + "  top:" + mRect.top + "  right:" + mRect.right + " bottom:" + mRect.bottom);
        invalidate();
    }

    /**
     * Stores the video size that getCropRectF scales the frame into; the frame on screen is not
     * changed.
     */
    public void onVideoSized(int width, int height)
    {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * True when the frame width differs from the view width by 10 or more pixels, or its height
     * from the view height by 5 or more. A 900 by 1600 frame in a 1080 by 1600 view has a width
     * gap of 180, so it returns true; only a frame covering nearly the whole view gives false.
     */
    public boolean isCrop()
    {
        Log.d("UPUPOOAPP", "isCrop  " + mRect.left + "  " + mRect.right + " " + mRect.top + "  " + mRect.bottom + "  " + getWidth() + "  " + getHeight());
        return (Math.abs((mRect.right - mRect.left) - getWidth()) >= 10) || (Math.abs((mRect.bottom - mRect.top) - getHeight()) >= 5);
    }

    /**
     * Scales each axis by video size over view size. With a 1080 by 1600 view, a 720 by 1080 video
     * and the frame 90, 0, 990, 1600, the result is 60, 0, 660, 1080.
     */
    public RectF getCropRectF()
    {
        RectF rect = new RectF();
        rect.left = (mVideoWidth*mRect.left)/getWidth();
        rect.top = (mVideoHeight*mRect.top)/getHeight();
        rect.right = (mVideoWidth*mRect.right)/getWidth();
        rect.bottom = (mVideoHeight*mRect.bottom)/getHeight();

        Log.d("UPUPOOAPP", "crop rect  left " + rect.left + "  top " + rect.top + "  right " + rect.right + "  bottom " + rect.bottom);

        return rect;
    }


    /**
     * Fits the largest 9:16 (width to height) frame into the view, centers it on the free axis,
     * and drops any drag rectangle so the next onDraw draws the new mRect.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("UPUPOOAPP", "DrawView onSizeChanged:: " + w + " " + h + " " + oldw + " " +oldh);
        // A 200 by 200 size returns at once, keeping the previous mRect and cached frame size.
        if (w == 200 && h == 200) {
            return;
        }
        else {
            float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;
            // In landscape the frame takes the full height: at 1920 by 1080 the width is 9*1080/16
            // = 607 and left is (1920-607)/2 = 656, so the frame spans 656 to 1263.
            if (w > h)
            {
                mCatchHeight = h;
                mCatchWidth = (9*mCatchHeight)/16;
                left = (w - mCatchWidth)/2;
                top = 0;

                right = left + mCatchWidth;
                bottom = h;
            }
            else
            {
                // Comparing w*16 with h*9 tests whether the view is narrower than 9:16 without
                // float division. At 720 by 1600, 11520 < 14400, so the frame takes the full width
                // with height 720*16/9 = 1280 and top (1600-1280)/2 = 160; at 1080 by 1600 the
                // else branch gives width 900 and left 90.
                if (w*16 < h*9)
                {
                    Log.d("UPUPOOAPP", " 16*w < 9*h ");
                    mCatchWidth = w;
                    mCatchHeight = (w*16)/9;

                    left = 0;
                    top = (h - mCatchHeight)/2;

                    right = w;
                    bottom = top + mCatchHeight;
                }
                else
                {
                    Log.d("UPUPOOAPP", " 16*w >= 9*h ");
                    mCatchHeight = h;
                    mCatchWidth = (9*mCatchHeight)/16;
                    left = (w - mCatchWidth)/2;
                    top = 0;

                    right = left + mCatchWidth;
                    bottom = h;
                }
            }

            mRect = new RectF(left, top, right, bottom);
            mMoveR = null;

            Log.d("UPUPOOAPP", "DrawView::onSizeChanged left:" + mRect.left + "  top:" + mRect.top + "   right:" + mRect.right + "  bottom:" + mRect.bottom);
        }
    }

    /**
     * The full frame for mRect is drawn on the first pass after init or reset and on every pass
     * before a drag. After that, only mMoveR is drawn while a drag is active or after one.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("UPUPOOAPP", "onDraw  -----> ");

        if (!mHasInit || mMoveR == null)
        {
            if (mRect != null){
                Log.d("UPUPOOAPP", "onDraw---init");
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                // The CLEAR transfer mode makes the filled rectangle fully transparent in this
                // view's layer, so whatever lies behind the view shows through the frame.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRoundRect(mRect, 0, 0, p);
                // Both paints are built on the first full draw and reused; the drag branch below
                // draws with them, so it depends on that earlier full draw.
                if (mLinethinpaint == null)
                {
                    mLinethinpaint = new Paint();
                    mLinethinpaint.setColor(0xf03f98ff);
                    mLinethinpaint.setStrokeWidth(thinlinwidth);
                }

                if (mLinewidepaint == null)
                {
                    mLinewidepaint = new Paint();
                    mLinewidepaint.setColor(0xf03f98ff);
                    mLinewidepaint.setStrokeWidth(widelinewidth);
                }

                canvas.drawLine(mRect.left, mRect.top + thinlinwidth, mRect.right, mRect.top + thinlinwidth, mLinethinpaint);
                canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.bottom, mLinethinpaint);
                canvas.drawLine(mRect.right - thinlinwidth, mRect.top, mRect.right - thinlinwidth, mRect.bottom, mLinethinpaint);
                canvas.drawLine(mRect.left, mRect.bottom - thinlinwidth, mRect.right, mRect.bottom - thinlinwidth, mLinethinpaint);
                // Bracket arm length is an eighth of the frame width, e.g. 112.5 pixels for a
                // 900-pixel frame; the arms sit widelinewidth/2 inside the edges so the thick
                // stroke lies within the frame.
                float sep = (mRect.right - mRect.left) / 8;

                canvas.drawLine(mRect.left , mRect.top + widelinewidth/2 , mRect.left + sep, mRect.top + widelinewidth/2, mLinewidepaint);
                canvas.drawLine(mRect.left + widelinewidth/2 , mRect.top , mRect.left + widelinewidth/2, mRect.top + sep, mLinewidepaint);

                canvas.drawLine(mRect.right - sep, mRect.top + widelinewidth/2, mRect.right , mRect.top + widelinewidth/2, mLinewidepaint);
                canvas.drawLine(mRect.right - widelinewidth/2 ,mRect.top, mRect.right - widelinewidth/2, mRect.top + sep, mLinewidepaint);

                canvas.drawLine(mRect.left + widelinewidth/2, mRect.bottom - sep, mRect.left + widelinewidth/2, mRect.bottom, mLinewidepaint);
                canvas.drawLine(mRect.left , mRect.bottom - widelinewidth/2, mRect.left + sep, mRect.bottom - widelinewidth/2, mLinewidepaint);

                canvas.drawLine(mRect.right - widelinewidth/2, mRect.bottom - sep, mRect.right - widelinewidth/2, mRect.bottom, mLinewidepaint);
                canvas.drawLine(mRect.right - sep, mRect.bottom - widelinewidth/2, mRect.right, mRect.bottom - widelinewidth/2, mLinewidepaint);

                mHasInit = true;
            }
        }

        if (mMoveR != null)
        {
            Log.d("UPUPOOAPP", "move:: left: " + mMoveR.left + "  right:" + mMoveR.right + "  top:" + mMoveR.top + " bottom:" + mMoveR.bottom);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(mMoveR, 0, 0, p);

            canvas.drawLine(mMoveR.left, mMoveR.top + thinlinwidth, mMoveR.right, mMoveR.top + thinlinwidth, mLinethinpaint);
            canvas.drawLine(mMoveR.left, mMoveR.top, mMoveR.left, mMoveR.bottom, mLinethinpaint);
            canvas.drawLine(mMoveR.right - thinlinwidth, mMoveR.top, mMoveR.right - thinlinwidth, mMoveR.bottom, mLinethinpaint);
            canvas.drawLine(mMoveR.left, mMoveR.bottom - thinlinwidth, mMoveR.right, mMoveR.bottom - thinlinwidth, mLinethinpaint);
            // The arm length is taken from mRect, whose width a drag keeps, since the offset moves
            // both edges equally and the clamps restore the cached width.
            float sep = (mRect.right - mRect.left) / 8;

            canvas.drawLine(mMoveR.left , mMoveR.top + widelinewidth/2 , mMoveR.left + sep, mMoveR.top + widelinewidth/2, mLinewidepaint);
            canvas.drawLine(mMoveR.left + widelinewidth/2 , mMoveR.top , mMoveR.left + widelinewidth/2, mMoveR.top + sep, mLinewidepaint);

            canvas.drawLine(mMoveR.right - sep, mMoveR.top + widelinewidth/2, mMoveR.right , mMoveR.top + widelinewidth/2, mLinewidepaint);
            canvas.drawLine(mMoveR.right - widelinewidth/2 ,mMoveR.top, mMoveR.right - widelinewidth/2, mMoveR.top + sep,mLinewidepaint);

            canvas.drawLine(mMoveR.left + widelinewidth/2, mMoveR.bottom - sep, mMoveR.left + widelinewidth/2, mMoveR.bottom, mLinewidepaint);
            canvas.drawLine(mMoveR.left , mMoveR.bottom - widelinewidth/2, mMoveR.left + sep, mMoveR.bottom - widelinewidth/2, mLinewidepaint);

            canvas.drawLine(mMoveR.right - widelinewidth/2, mMoveR.bottom - sep, mMoveR.right - widelinewidth/2, mMoveR.bottom,mLinewidepaint);
            canvas.drawLine(mMoveR.right - sep, mMoveR.bottom - widelinewidth/2, mMoveR.right, mMoveR.bottom - widelinewidth/2, mLinewidepaint);

        }
    }


    /**
     * Always returns true, so the view keeps receiving the rest of every gesture, including ones
     * that start outside the frame.
     */
    public boolean onTouchEvent(MotionEvent event) {

        int iAction = event.getAction();//动作事件
        int ix = (int) event.getX();//触摸点的x坐标
        int iy = (int) event.getY();//触摸点的y坐标
        int iEvtCode = iAction & MotionEvent.ACTION_MASK;

        if(iEvtCode == MotionEvent.ACTION_DOWN)
        {
            if (mRect == null)
                return true;

            // The test is strict, so a touch exactly on the frame border does not start a drag.
            if (ix > mRect.left && ix < mRect.right && iy > mRect.top && iy < mRect.bottom){
                Log.d("UPUPOOAPP", "enter move mode... ix:" + ix + "  iy:" + iy);
                ismove = true;
                mStartX = ix;
                mStartY = iy;
            }
        }else if (iEvtCode == MotionEvent.ACTION_MOVE)
        {
            if (ismove) {
                // Offsets are measured from the down point and applied to mRect, which stays
                // unchanged until release, so each move recomputes the position from scratch
                // instead of adding up steps.
                int offsetX = ix - mStartX;
                int offsetY = iy - mStartY;

                Log.d("UPUPOOAPP", "move distance: x:" + offsetX + "  y:" + offsetY);

                int left = (int)mRect.left, right = (int)mRect.right, top = (int)mRect.top, bottom = (int)mRect.bottom;

                left += offsetX;
                right += offsetX;
                top += offsetY;
                bottom += offsetY;

                // Each clamp pins one edge one pixel inside the view and sets the opposite edge
                // from the cached frame size. Dragging a 900-wide frame at left 90 by -200 gives
                // left -110, clamped to 1 with right 1 + 900 = 901. Right and bottom are checked
                // last, so they win when both sides overflow.
                if (left < 1){
                    left = 1;
                    right = left + mCatchWidth;
                }

                if (top < 1) {
                    top = 1;
                    bottom = top + mCatchHeight;
                }

                if (right > getWidth() - 1){
                    right = mWidth - 1;
                    left = right - mCatchWidth;
                }

                if (bottom > getHeight() - 1){
                    bottom = getHeight() - 1;
                    top = bottom - mCatchHeight;
                }

                mMoveR = new RectF(left, top, right, bottom);
                invalidate();
            }

        }else if(iEvtCode == MotionEvent.ACTION_UP || iEvtCode == MotionEvent.ACTION_CANCEL)
        {
            // Repeats the move clamping and writes the result into mRect, also when a parent
            // cancels the gesture. mMoveR then points to the same object, so later frames draw
            // the committed frame.
            if (ismove) {
                // Uses the release event's own coordinates, so the committed position follows the
                // finger even when no MOVE event came before it.
                int offsetX = ix - mStartX;
                int offsetY = iy - mStartY;

                int left = (int)mRect.left, right = (int)mRect.right, top = (int)mRect.top, bottom = (int)mRect.bottom;

                left += offsetX;
                right += offsetX;
                top += offsetY;
                bottom += offsetY;

                if (left < 1){
                    left = 1;
                    right = left + mCatchWidth;
                }

                if (top < 1) {
                    top = 1;
                    bottom = top + mCatchHeight;
                }

                if (right > getWidth() - 1){
                    right = mWidth - 1;
                    left = right - mCatchWidth;
                }

                if (bottom > getHeight() - 1){
                    bottom = getHeight() - 1;
                    top = bottom - mCatchHeight;
                }

                mRect.left =left;
                mRect.top = top;
                mRect.right = right;
                mRect.bottom = bottom;
                mMoveR = mRect;
                Log.d("UPUPOOAPP","after move  : left:" + left + " right:" + right + " top:" + top + " bottom: " + bottom );
                invalidate();
                // With ismove cleared, MOVE and UP events are ignored until a new ACTION_DOWN
                // lands inside the frame.
                ismove = false;
            }
        }

        return true;
    }
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the view,
     * so a message with what 0 sent from any thread runs invalidate on that thread.
     */
    public Handler handler = new Handler() {// 创建Handler对象
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Log.d("UPUPOOAPP", "handlerMessage::mWidth: " + mWidth + "  mHeight:" + mHeight + "  mCatchWidth:" + mCatchWidth + "  mCatchHeight:" + mCatchHeight);

                invalidate();
            }
        }
    };
}
