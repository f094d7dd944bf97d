/*
 * Image view of the start page that fades to transparent over 500 ms and then leaves the layout.
 */
package com.obrivia.mobile.guiidpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** Start page picture of activity_main; fades out when MainActivity closes the start page. */
public class StartImageView extends ImageView {

    private static final long FADE_DURATION = 500;

    public StartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fadeOutAndHideImage() {
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // At alpha 0 the view would still take space and receive touches; GONE removes it
                // from both.
                setVisibility(View.GONE);
            }
        }).start();
    }
}
