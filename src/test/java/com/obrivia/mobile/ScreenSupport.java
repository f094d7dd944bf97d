package com.obrivia.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Predicate;

/** Shared steps of the screen jobs: sign-in through the page, started activities, list taps, the ad stand-in's trace. */
public abstract class ScreenSupport extends AppTest {

    /** Signs in as the page does after a login (SyncLoginInfo syncType 0). */
    protected static void login(String id, String token) {
        JSONObject p = new JSONObject();
        p.put("peopleID", id);
        p.put("token", token);
        p.put("syncType", "0");
        p.put("info", new JSONArray());
        invoke("SyncLoginInfo", p);
    }

    /** Waits for the app to start an activity that matches, dropping the other starts on the way. */
    protected static Intent awaitStarted(Predicate<Intent> match, String what) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("not started: " + what, found[0]);
        return found[0];
    }

    protected static Intent awaitStarted(Class<?> cls) {
        return awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()),
                cls.getSimpleName());
    }

    /** Starts the activity of the Intent as Android would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        run(300);
        return a;
    }

    /** Taps the view (or the item itself when id is 0) of the list's item at pos. */
    protected static void tapItem(RecyclerView rv, int pos, int id) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) {
            int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
            int hs = View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY);
            rv.measure(w, hs);
            rv.layout(0, 0, 1080, 2400);
            h = rv.findViewHolderForAdapterPosition(pos);
        }
        assertNotNull("no item " + pos, h);
        View v = id == 0 ? h.itemView : h.itemView.findViewById(id);
        v.performClick();
        run(200);
    }

    /** True once the CSJ reward-ad stand-in has been shown and closed through AdConfig_csj. */
    protected static boolean rewardAdPlayed() {
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdConfig_csj")) {
            if (item.msg.contains("rewardVideoAd show")) {
                shown = true;
            } else if (shown && item.msg.contains("rewardVideoAd close")) {
                return true;
            }
        }
        return false;
    }
}
