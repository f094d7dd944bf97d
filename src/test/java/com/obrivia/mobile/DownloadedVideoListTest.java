/*
 * Checks the alarm-clock style picker from start to finish. Wallpapers are registered as user
 * downloads through MediaManager and made known to MediaHost, the picker activity is opened, and
 * its RecyclerView rows are inspected. Tapping the single visible video row must start
 * PreAlarmClockActivity with a LocalPathBean for that file. Opening that intent must then set the
 * VideoView to the same path in the started state. The second test only checks that SdyActivity
 * puts some content on screen.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.activity.PreAlarmClockActivity;
import com.obrivia.mobile.activity.SdyActivity;
import com.obrivia.mobile.activity.StyleAlarmClockActivity;
import com.obrivia.mobile.bean.LocalPathBean;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The alarm-clock style screen lists the downloaded videos and previews the one tapped; SdyActivity shows its page. */
@Config(shadows = MediaHost.Retriever.class)
public class DownloadedVideoListTest extends AppTest {

    @Test
    public void alarmClockStylesListDownloadedVideosAndPreviewOne() {
        MediaHost.install();
        startApp();
        // The trailing number is the clip length in seconds. A 2 second clip is what the row later
        // shows as 00:02.
        File video = MediaHost.makeVideo(new File(Constants.WallpaperPath, "I_clip.mp4"), 72, 128, 2);
        File picture = MediaHost.makeImage(new File(Constants.WallpaperPath, "I_lake.jpg"), 72, 128);
        MediaManager.getInstance().AddMedia(UserManager.getUserID(), video.getAbsolutePath(),
                MediaManager.MediaType.VIDEO, MediaManager.MediaSource.DOWNLOAD);
        MediaManager.getInstance().AddMedia(UserManager.getUserID(), picture.getAbsolutePath(),
                MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        MediaHost.addVideo(video);
        MediaHost.addImage(picture);
        // This clip is known to MediaHost but is never registered with MediaManager and lies
        // outside WallpaperPath, so the picker must leave it out. That is why the count below is 2
        // rather than 3.
        MediaHost.addVideo(MediaHost.makeVideo(new File(Constants.MediaDirPath, "other.mp4"), 72, 128, 1));

        StyleAlarmClockActivity list = open(StyleAlarmClockActivity.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.recycler_view_item);
        // The adapter may be attached after open returns, so the test polls with await before
        // reading it.
        assertTrue("the downloads are listed", await(() -> rv.getAdapter() != null));
        assertEquals("only the downloaded wallpapers", 2, rv.getAdapter().getItemCount());
        // -1 means no video row has been found yet. The assert inside the loop fails if a second
        // row shows its rl_all view.
        int videoRow = -1;
        for (int i = 0; i < 2; i++) {
            View row = item(rv, i).findViewById(R.id.rl_all);
            // Only a row whose rl_all view is visible counts as offered. The picture's row is
            // expected to keep it hidden, so exactly one row should pass.
            if (row.getVisibility() == View.VISIBLE) {
                assertEquals("only videos are offered", -1, videoRow);
                videoRow = i;
                assertEquals("00:02", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
            }
        }
        tapItem(rv, videoRow, R.id.rl_all);

        // awaitStarted returns the intent the tap started. Its LocalPathBean extra must point at
        // the registered clip, not the unregistered one.
        Intent preview = awaitStarted(PreAlarmClockActivity.class);
        assertEquals(video.getAbsolutePath(), ((LocalPathBean) preview.getSerializableExtra("localPathBean")).getPath());
        // The preview is opened with that very intent, so the path reaches PreAlarmClockActivity
        // exactly as the picker sent it.
        PreAlarmClockActivity pre = open(PreAlarmClockActivity.class, preview);
        VideoView player = pre.findViewById(R.id.videoview);
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        // The shadow records the path and play state instead of decoding, so START shows that
        // playback began when the preview opened.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void sdyScreenShowsItsPage() {
        SdyActivity sdy = open(SdyActivity.class, new Intent());
        // Any child under android.R.id.content means the activity set a layout while being
        // created.
        assertTrue(((ViewGroup) sdy.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
