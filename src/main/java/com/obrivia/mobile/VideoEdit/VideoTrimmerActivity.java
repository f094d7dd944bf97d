/*
 * Lets the user choose a time range and a crop frame for a video, then processes it. readVideoInfo
 * reads the duration and the displayed size. The preview loops, scaled into its container, with a
 * DrawView overlay, and a horizontal strip shows one thumbnail per second. Scrolling the strip
 * sets the start and the SeekBar sets the length; both go through updateRange, which clamps the
 * start. Done calls VideoTrimmerUtil.trim with this activity as the listener. onFinishEdit then
 * either runs a second crop pass or sends the result JSON to the page.
 */
package com.obrivia.mobile.VideoEdit;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.interfaces.VideoExitListener;
import com.obrivia.mobile.VideoEdit.interfaces.VideoTrimListener;
import com.obrivia.mobile.VideoEdit.utils.StorageUtil;
import com.obrivia.mobile.WebInterface;
import com.obrivia.mobile.imagechooser.VideoLoadTask;

import iknow.android.utils.callback.SingleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trims the video of "video-file-path" to a 3-15 s range, crops it to the 9:16 frame and hands it to the page (LoadVideos).
 */
public class VideoTrimmerActivity extends BaseActivity implements VideoTrimListener, VideoExitListener {

    // one frame slot per second of video
    private static final int THUMB_WIDTH = Math.max(1, VideoTrimmerUtil.VIDEO_FRAMES_WIDTH / VideoTrimmerUtil.VIDEO_MAX_TIME);

    private String mPath;
    private long mDuration;
    private int mVideoWidth, mVideoHeight;
    /**
     * All three values are in milliseconds. mLength stays between mMinLength and the smaller of
     * the maximum shoot duration and the video's duration.
     */
    private long mMinLength, mLength, mStart;
    /**
     * This is the sum of the dx values from onScrolled and stands for how far the strip has
     * scrolled, in pixels.
     */
    private int mScrollX = 0;
    /**
     * mCropping is set when the crop pass starts, so the second onFinishEdit hands the file to the
     * page instead of cropping again.
     */
    private boolean mCropping = false;

    private FrameLayout mContainer;
    private VideoView mVideoView;
    private TextView mRangeText;
    private SeekBar mLengthBar;
    private RecyclerView mFramesView;
    private DrawView mDrawView;
    private UCenterDialog.WaitDialog mWaitDialog;

    private final List<Bitmap> mFrames = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mFramesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every thumbnail is THUMB_WIDTH wide, which is the pixels-per-second scale that
            // updateRange divides by.
            view.setLayoutParams(new RecyclerView.LayoutParams(THUMB_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(mFrames.get(position));
        }

        @Override
        public int getItemCount() {
            return mFrames.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_trimmer;
    }

    @Override
    protected void initUI() {
        mContainer = findViewById(R.id.trimmer_video_container);
        mVideoView = findViewById(R.id.trimmer_video_view);
        mRangeText = findViewById(R.id.trimmer_range_text);
        mLengthBar = findViewById(R.id.trimmer_length);
        mFramesView = findViewById(R.id.trimmer_frames);
        mFramesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFramesView.setAdapter(mFramesAdapter);
        mFramesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrollX += dx;
                updateRange();
            }
        });
        mLengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The length moves in whole seconds. Example: with mMinLength 3000 ms, progress 4
                // gives 7000 ms.
                mLength = mMinLength + progress * 1000L;
                updateRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.trimmer_cancel).setOnClickListener(v -> onCancel());
        // startEdit ignores extra taps while its wait dialog is showing.
        findViewById(R.id.trimmer_done).setOnClickListener(v -> startEdit());
    }

    @Override
    protected void loadData() {
        mPath = getIntent().getStringExtra("video-file-path");
        readVideoInfo();
        // A duration of 0 means readVideoInfo could not read the metadata, and it leaves the value
        // at 0 on any exception.
        if (mDuration <= 0) {
            onFailureEdit("cannot read video " + mPath);
            return;
        }
        // The min() calls handle clips shorter than the minimum; then both lengths equal the
        // duration and the bar's max is 0.
        mMinLength = Math.min(VideoTrimmerUtil.MIN_SHOOT_DURATION, mDuration);
        mLength = Math.min(VideoTrimmerUtil.MAX_SHOOT_DURATION, mDuration);
        // The bar's max is the extra length in whole seconds, truncated. The listener set in
        // initUI fires when setProgress changes the value, which recomputes mLength: an 8500 ms
        // clip with a 3000 ms minimum gets max 5 and an mLength of 8000.
        mLengthBar.setMax((int) ((mLength - mMinLength) / 1000));
        mLengthBar.setProgress(mLengthBar.getMax());

        Uri uri = Uri.parse(VideoTrimmerUtil.getVideoFilePath(mPath));
        mVideoView.setVideoURI(uri);
        mVideoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mVideoView.start();
        });
        // Posting delays layoutPreview until after the container has been measured; before that
        // its size is 0 and the method would return without doing anything.
        mContainer.post(this::layoutPreview);
        updateRange();

        // There is one frame per started second, with at least 2. Example: an 8500 ms clip gives
        // ceil(8.5) = 9 frames.
        int count = Math.max(2, (int) Math.ceil(mDuration / 1000.0));
        mFramesView.addItemDecoration(new SpacesItemDecoration2(VideoTrimmerUtil.RECYCLER_VIEW_PADDING, count));
        VideoTrimmerUtil.shootVideoThumbInBackground(this, uri, count, 0, mDuration, new SingleCallback<Bitmap, Integer>() {
            @Override
            public void onSingleCallback(final Bitmap bitmap, Integer interval) {
                // The callback runs off the main thread, but the list and the adapter may only be
                // changed on the UI thread.
                runOnUiThread(() -> {
                    mFrames.add(bitmap);
                    mFramesAdapter.notifyItemInserted(mFrames.size() - 1);
                });
            }
        });
    }

    private void readVideoInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            mDuration = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            mVideoWidth = (int) metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mVideoHeight = (int) metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            long rotation = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // ffmpeg rotates before the crop filter, so the frame is given in displayed orientation
            if (rotation == 90 || rotation == 270) {
                int width = mVideoWidth;
                mVideoWidth = mVideoHeight;
                mVideoHeight = width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to clean up
            }
        }
    }

    private static long metadata(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A missing key gives 0. A non-numeric value throws NumberFormatException, which
        // readVideoInfo catches, so the fields read after it keep their old values.
        return value == null ? 0 : Long.parseLong(value);
    }

    // Fits the video into its container and lays the crop frame exactly over it.
    private void layoutPreview() {
        int containerWidth = mContainer.getWidth(), containerHeight = mContainer.getHeight();
        if (containerWidth == 0 || containerHeight == 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        // The scale fits the video inside the container. Example: a 1080x1920 video in a 1080x1500
        // container gives min(1.0, 0.78125), so the preview is 844x1500.
        float scale = Math.min((float) containerWidth / mVideoWidth, (float) containerHeight / mVideoHeight);
        int width = Math.round(mVideoWidth * scale), height = Math.round(mVideoHeight * scale);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        mDrawView = new DrawView(this);
        mDrawView.setBackgroundColor(0x99000000);
        // The overlay gets the video's pixel size while being laid out at the preview size.
        // onFinishEdit clamps the crop rect it returns against mVideoWidth and mVideoHeight.
        mDrawView.onVideoSized(mVideoWidth, mVideoHeight);
        // init runs again on every layout change so the overlay follows its current size.
        mDrawView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> mDrawView.init(r - l, b - t));
        mContainer.addView(mDrawView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    private void updateRange() {
        // The start is scroll pixels times 1000 divided by THUMB_WIDTH, clamped to [0, mDuration -
        // mLength] so the range never ends past the video. Example: with THUMB_WIDTH 60, scrolling
        // 150 px gives a start of 2500 ms.
        mStart = Math.max(0, Math.min(mScrollX * 1000L / THUMB_WIDTH, mDuration - mLength));
        mRangeText.setText(getString(R.string.media_trim_range, mStart / 1000, (mStart + mLength) / 1000));
        mVideoView.seekTo((int) mStart);
    }

    private void startEdit() {
        // The guard blocks repeat taps while a job is running and blocks starting on a video that
        // could not be read.
        if (mWaitDialog != null || mDuration <= 0) {
            return;
        }
        mWaitDialog = UCenterDialog.getInstance().buildWait(this, 0, getString(R.string.media_trim_wait), null);
        mWaitDialog.show();
        mVideoView.pause();
        // This activity is passed as the listener, so the results come back through onFinishEdit
        // and onFailureEdit.
        VideoTrimmerUtil.trim(this, mPath, StorageUtil.getCacheDir(this), mStart, mStart + mLength, this);
    }

    private void dismissWait() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        mWaitDialog = null;
    }

    private String videoJson(String path) {
        try {
            JSONObject json = new JSONObject();
            json.put("mime", 1);
            json.put("path", path);
            json.put("thumbnail", VideoLoadTask.decodeVideoThumbnail(this, path, false));
            // The reported duration is the chosen length in whole seconds, truncated: 7800 ms
            // gives 7.
            json.put("duration", (int) (mLength / 1000));
            json.put("size", new File(path).length());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void onStartEdit() {
    }

    @Override
    public void onProgressEdit(String result) {
    }

    @Override
    public void onSuccessEdit(String object) {
    }

    // After the trim, crops when the frame was moved off the whole picture; after the crop, hands the file on.
    @Override
    public void onFinishEdit(final String dstPath) {
        // The callback can arrive off the main thread, and the views, the dialog and finish need
        // the UI thread.
        runOnUiThread(() -> {
            if (!mCropping && mDrawView != null && mDrawView.isCrop()) {
                mCropping = true;
                RectF rect = mDrawView.getCropRectF();
                int x = Math.max(0, (int) rect.left), y = Math.max(0, (int) rect.top);
                // Width and height are clamped to the frame beyond x and y, then rounded down to
                // even numbers. Example: 721 becomes 720.
                int width = Math.min((int) rect.width(), mVideoWidth - x) / 2 * 2;
                int height = Math.min((int) rect.height(), mVideoHeight - y) / 2 * 2;
                VideoTrimmerUtil.crop(this, dstPath, StorageUtil.getCacheDir(this), x, y, width, height, this);
            } else {
                // This branch runs when no crop was requested, or after the crop pass has
                // finished.
                onCalljs(videoJson(dstPath));
            }
        });
    }

    @Override
    public void onFailureEdit(final String msg) {
        Log.e("UPUPOOAPP", "VideoTrimmerActivity failed: " + msg);
        runOnUiThread(() -> {
            dismissWait();
            // The page still gets a LoadVideos call, with an empty result, when processing fails.
            WebInterface.getInstance().CallJS("LoadVideos", "", null);
            UCenterDialog.FailureDialog dialog = UCenterDialog.getInstance().buildFailure(this, getString(R.string.media_trim_failed), null);
            // The activity closes once the user dismisses the failure dialog.
            dialog.setOnDismissListener(d -> finish());
            dialog.show();
        });
    }

    @Override
    public void onCalljs(String jsResult) {
        // When called from onFinishEdit this already runs on the UI thread, so the dialog and
        // finish are safe to touch here.
        dismissWait();
        WebInterface.getInstance().CallJS("LoadVideos", jsResult, null);
        finish();
    }

    @Override
    public void onCancel() {
        dismissWait();
        finish();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback stops the looping preview and releases its player before the activity is
        // torn down.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
