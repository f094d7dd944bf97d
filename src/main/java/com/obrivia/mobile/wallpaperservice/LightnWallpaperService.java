/*
 * Draws a night sky with lightning that flashes now and then and fades out, redrawn about every 40
 * ms while the wallpaper is visible. drawFrame locks the surface, lets draw paint one frame and
 * then posts itself again on the main looper. Visibility and the surface lifecycle start or stop
 * that chain through mVisible and the handler. draw shares mBoltLife and the mBolt path with
 * newBolt and addBranch. A new bolt is built only when the previous one has faded, and it then
 * stays up for BOLT_FRAMES frames with falling alpha.
 */
package com.obrivia.mobile.wallpaperservice;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * Live wallpaper that draws lightning bolts flashing over a night sky, frame by frame while it is visible.
 */
public class LightnWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new LightnEngine();
    }

    private class LightnEngine extends Engine {
        /**
         * Milliseconds between frames, so 40 gives about 25 frames a second.
         */
        private static final long FRAME_DELAY = 40;
        /**
         * The frames a bolt stays up: 12 frames of 40 ms is about half a second.
         */
        private static final int BOLT_FRAMES = 12;

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Random mRandom = new Random();
        private final Paint mGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mCorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mBolt = new Path();
        private boolean mVisible;
        /**
         * Frames left for the current bolt; 0 or less means none is showing.
         */
        private int mBoltLife;

        private final Runnable mDrawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        LightnEngine() {
            mGlowPaint.setStyle(Paint.Style.STROKE);
            mGlowPaint.setStrokeJoin(Paint.Join.ROUND);
            mGlowPaint.setStrokeWidth(14);
            mGlowPaint.setColor(Color.rgb(120, 140, 255));
            mGlowPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
            mCorePaint.setStyle(Paint.Style.STROKE);
            mCorePaint.setStrokeJoin(Paint.Join.ROUND);
            mCorePaint.setStrokeWidth(4);
            mCorePaint.setColor(Color.WHITE);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Set before drawing so that drawFrame knows whether to schedule the next frame.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawRunner);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Redraws at once at the new size; if it is hidden, mVisible stops the chain after
            // this frame.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mVisible = false;
            mHandler.removeCallbacks(mDrawRunner);
            super.onSurfaceDestroyed(holder);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                // lockCanvas can give null when the surface is not ready; the frame is skipped but
                // the next one is still scheduled.
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Drops a pending frame first, so a call from a callback cannot start a second chain
            // running at twice the rate.
            mHandler.removeCallbacks(mDrawRunner);
            if (mVisible) {
                mHandler.postDelayed(mDrawRunner, FRAME_DELAY);
            }
        }

        private void draw(Canvas canvas) {
            // With no live bolt there is a 1 in 20 chance each frame to start one, so the sky
            // stays dark for about 20 frames (0.8 s) on average.
            if (mBoltLife <= 0 && mRandom.nextInt(20) == 0) {
                newBolt(canvas.getWidth(), canvas.getHeight());
                mBoltLife = BOLT_FRAMES;
            }
            canvas.drawColor(Color.rgb(8, 10, 28));
            if (mBoltLife > 0) {
                // Alpha falls with the frames left: 12 gives 255, 6 gives 127 and 1 gives 21, and
                // it stops there because the count is lowered after drawing.
                int alpha = 255 * mBoltLife / BOLT_FRAMES;
                // A quarter-strength bluish wash over the whole sky gives the flash, 63 at the
                // start of a bolt.
                canvas.drawColor(Color.argb(alpha / 4, 170, 180, 255));
                mGlowPaint.setAlpha(alpha);
                mCorePaint.setAlpha(alpha);
                // The wide blurred stroke goes first so that the thin white core is drawn on top
                // of the glow.
                canvas.drawPath(mBolt, mGlowPaint);
                canvas.drawPath(mBolt, mCorePaint);
                mBoltLife--;
            }
        }

        // A jagged line from the top down to a random depth, with a few short branches.
        private void newBolt(int width, int height) {
            mBolt.reset();
            // The bolt starts on the top edge, between 20% and 80% of the width.
            float x = width * (0.2f + 0.6f * mRandom.nextFloat());
            float y = 0;
            // The trunk ends between half and nine tenths of the way down.
            float bottom = height * (0.5f + 0.4f * mRandom.nextFloat());
            // Each segment goes down 0.5 to 1.5 of height/24, so a trunk to 90% of the height has
            // roughly 15 to 43 segments.
            float step = height / 24f;
            mBolt.moveTo(x, y);
            while (y < bottom) {
                // Sideways jitter of up to a sixteenth of the width either way.
                x += (mRandom.nextFloat() - 0.5f) * width / 8f;
                y += step * (0.5f + mRandom.nextFloat());
                mBolt.lineTo(x, y);
                if (mRandom.nextInt(5) == 0) {
                    addBranch(x, y, width, step);
                    // Moves the pen back to the fork, so the trunk goes on from there and not from
                    // the end of the branch.
                    mBolt.moveTo(x, y);
                }
            }
        }

        private void addBranch(float x, float y, int width, float step) {
            float direction = mRandom.nextBoolean() ? 1 : -1;
            // A branch has 2 to 5 segments, each drifting the same way by up to a twelfth of the
            // width and a little downward.
            int segments = 2 + mRandom.nextInt(4);
            for (int i = 0; i < segments; i++) {
                x += direction * mRandom.nextFloat() * width / 12f;
                y += step * (0.3f + mRandom.nextFloat());
                mBolt.lineTo(x, y);
            }
        }
    }
}
