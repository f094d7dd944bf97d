/*
 * Tests the clock and countdown widgets under Robolectric, replacing AppWidgetManager with the
 * WidgetHost shadow. Each test first writes the SpUtil keys an editor would write. It then adds
 * widgets through the shadow host, sends the enabled broadcast and builds the service that the
 * provider starts. After that it reads the views the host has inflated for each widget. WidgetHost
 * counts provider-wide updates per provider class in a static map, and it applies each update to
 * that provider's widget ids on the main looper, so views change only when that looper runs. The
 * services built are destroyed after each test, which stops their timers.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obrivia.mobile.activity.PreClockActivity;
import com.obrivia.mobile.activity.PreCountDownActivity;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.widget.Timer1Service;
import com.obrivia.mobile.widget.Widget1Provider;
import com.obrivia.mobile.widget.Widget1_countdown_Provider;
import com.obrivia.mobile.widget.Widget2Provider;
import com.obrivia.mobile.widget.Widget2_countdown_Provider;
import com.obrivia.mobile.widget.Widget3Provider;
import com.obrivia.mobile.widget.Widget3_countdown_Provider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clock and countdown widgets: each provider's update and its service's views, from the keys the editors write;
 * the timers stop with their service.
 */
@Config(shadows = WidgetsTest.WidgetHost.class)
public class WidgetsTest extends AppTest {

    /**
     * The launcher's widget host, the host's part: a provider-wide update reaches each of its widgets on the host's
     * thread; each such update is counted.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * The count is keyed by the provider's class name. The map is concurrent so merges from
         * any thread keep their counts. Because it is static, counts carry over between tests;
         * widgetTimersStopWithTheirService clears it first.
         */
        static final Map<String, Integer> updates = new ConcurrentHashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // merge starts the count at 1 for a provider's first update and adds 1 on each later
            // one.
            updates.merge(provider.getClassName(), 1, Integer::sum);
            // The per-id update is posted rather than run, so this call returns without drawing;
            // getAppWidgetIds is read only when the post runs.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
        }

        static int of(Class<?> provider) {
            // A provider that has never been updated counts as 0.
            return updates.getOrDefault(provider.getName(), 0);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Services built by addWidget are kept here so that removeWidgets can destroy them.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @After
    public void removeWidgets() {
        // Destroying each service stops its timer, so it cannot keep drawing into widgets of the
        // next test.
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    /** The user adds the widget: the launcher binds it, the provider gets its update and, as the first of its kind, enabled. */
    @SuppressWarnings("unchecked")
    private View addWidget(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget binds a new id to the provider and inflates the given layout as that
        // widget's view.
        int id = host.createWidget(provider, layout);
        // Cleared so that the next started service read below is the one sent by the enabled
        // broadcast.
        shadowOf(app).clearStartedServices();
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(provider.getSimpleName() + " starts its service", start);
        // Robolectric only records a started service, so the test builds it from the intent's
        // component and runs create and startCommand itself.
        services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(start.getComponent().getClassName()), start)
                .create().startCommand(0, 1));
        // The returned view is the host's view for this id, and later RemoteViews updates are
        // applied to it.
        return host.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int color(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getCurrentTextColor();
    }

    private static Bitmap background(View widget) {
        // Throws ClassCastException if the background image is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.iv_logo)).getDrawable()).getBitmap();
    }

    /** The time shown now, allowing for a tick that came just before a change of minute. */
    private static void assertNow(String pattern, String shown) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        long now = System.currentTimeMillis();
        // Example: a tick at 09:59:59 shows minute 59; if now is 10:00:01, the time 2000 ms
        // earlier still formats to 59, so the check passes.
        assertTrue(shown, shown.equals(f.format(new Date(now))) || shown.equals(f.format(new Date(now - 2000))));
    }

    private static void assertOpens(View widget, int clickId, Class<?> editor) {
        // The click must start the editor activity; awaitStarted waits for it.
        widget.findViewById(clickId).performClick();
        awaitStarted(editor);
    }

    @Test
    public void clockWidgetsShowTimeColourAndBackground() throws Exception {
        SpUtil sp = SpUtil.getInstance();
        // A 300x150 photo in the external cache; the 300 width is checked later to prove this
        // photo is widget 2's background.
        File photo = MediaHost.makeImage(new File(app.getExternalCacheDir(), "clipped_img_1.png"), 300, 150);
        for (int n = 1; n <= 3; n++) {
            // Colours are stored as hex without a leading #.
            sp.setStringValue("widget_clock_textcolor_" + n, "EB5040");
        }
        sp.setIntValue("widget_clock_bg_1", R.drawable.rl_bg1);
        sp.setStringValue("widget_clock_bg_2_bitmap", photo.getAbsolutePath());
        // A bg_2 of 0 together with the bitmap path selects the photo as background rather than a
        // drawable.
        sp.setIntValue("widget_clock_bg_2", 0);
        sp.setIntValue("widget_clock_bg_3", R.drawable.widget_bg23);

        View w1 = addWidget(Widget1Provider.class, R.layout.widget_date1_layout);
        View w2 = addWidget(Widget2Provider.class, R.layout.widget_date2_layout);
        View w3 = addWidget(Widget3Provider.class, R.layout.widget_date3_layout);
        run(1500);

        assertNow("HH", text(w1, R.id.tv_hour1));
        assertNow("mm", text(w1, R.id.tv_min1));
        assertNow("MM月dd日", text(w1, R.id.tv_date1));
        assertEquals(Timer1Service.getWeek(), text(w1, R.id.tv_week1));
        // The hour text carries alpha 0x99 in front of the chosen colour, while the week text uses
        // the colour at full opacity.
        assertEquals(Color.parseColor("#99EB5040"), color(w1, R.id.tv_hour1));
        assertEquals(Color.parseColor("#EB5040"), color(w1, R.id.tv_week1));
        Bitmap bg1 = background(w1);
        // Widget 1's background is drawn at the drawable's own intrinsic width.
        assertEquals(app.getDrawable(R.drawable.rl_bg1).getIntrinsicWidth(), bg1.getWidth());

        assertNow("HH:mm", text(w2, R.id.tv_hour2));
        assertNow("MM月dd日", text(w2, R.id.tv_date2));
        assertEquals(Color.parseColor("#EB5040"), color(w2, R.id.tv_date2));
        assertEquals("the cropped photo is the background", 300, background(w2).getWidth());

        assertNow("HH", text(w3, R.id.tv_hour3));
        assertNow("mm", text(w3, R.id.tv_min3));
        assertEquals(Color.parseColor("#99EB5040"), color(w3, R.id.tv_min3));
        assertNotNull(background(w3));

        assertOpens(w1, R.id.rl_style1, PreClockActivity.class);
        assertOpens(w2, R.id.rl_style2, PreClockActivity.class);
        assertOpens(w3, R.id.rl_style3, PreClockActivity.class);
    }

    @Test
    public void countdownWidgetsCountDownToThePickedDate() throws Exception {
        SpUtil sp = SpUtil.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The target is the calendar date three days ahead and parses back to that day's midnight.
        // For example, at 15:00 the time left is 2 days 9 hours, so days is "2".
        String target = day.format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        for (int n = 1; n <= 3; n++) {
            sp.setStringValue("widget_countdown_textcolor_" + n, "3A7BD5");
            sp.setStringValue("widget_countdown_" + n + "_name", "考试" + n);
            sp.setStringValue("widget_countdown_" + n + "_des", "加油" + n);
            sp.setStringValue("widget_countdown_" + n + "_date", target);
            sp.setIntValue("widget_countdown_bg_" + n, R.drawable.widget_bg23);
        }

        View w1 = addWidget(Widget1_countdown_Provider.class, R.layout.widget_countdown1_layout);
        View w2 = addWidget(Widget2_countdown_Provider.class, R.layout.widget_countdown2_layout);
        View w3 = addWidget(Widget3_countdown_Provider.class, R.layout.widget_countdown3_layout);
        run(1500);
        long left = day.parse(target).getTime() - System.currentTimeMillis();
        String days = String.valueOf(left / 86400000L);
        // Hours, minutes and seconds use one or two digits each, with the 时, 分 and 秒 marks.
        String hms = "\\d{1,2}时\\d{1,2}分\\d{1,2}秒";

        assertEquals(days, text(w1, R.id.tv_day1));
        assertTrue(text(w1, R.id.tv_date1), text(w1, R.id.tv_date1).matches(hms));
        assertEquals("考试1", text(w1, R.id.tv_name_1));
        assertEquals(Color.parseColor("#3A7BD5"), color(w1, R.id.tv_day1));
        assertNotNull(background(w1));

        for (View w : new View[]{w2, w3}) {
            boolean two = w == w2;
            assertEquals(days, text(w, two ? R.id.tv_day2 : R.id.tv_day3));
            assertEquals(target, text(w, two ? R.id.tv_date_2 : R.id.tv_date_3));
            assertTrue(text(w, two ? R.id.tv_downdate_2 : R.id.tv_downdate_3).matches(hms));
            assertEquals(two ? "考试2" : "考试3", text(w, two ? R.id.tv_name_2 : R.id.tv_name_3));
            assertEquals(two ? "加油2" : "加油3", text(w, two ? R.id.tv_des_2 : R.id.tv_des_3));
            // The description text uses alpha 0xAD in front of the colour.
            assertEquals(Color.parseColor("#AD3A7BD5"), color(w, two ? R.id.tv_des_2 : R.id.tv_des_3));
            assertNotNull(background(w));
        }

        assertOpens(w1, R.id.rl_style1, PreCountDownActivity.class);
        assertOpens(w2, R.id.rl_style2, PreCountDownActivity.class);
        assertOpens(w3, R.id.rl_style3, PreCountDownActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void widgetTimersStopWithTheirService() throws Exception {
        AppWidgetProvider[] providers = {new Widget1Provider(), new Widget2Provider(),
                new Widget1_countdown_Provider(), new Widget2_countdown_Provider(), new Widget3_countdown_Provider()};
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        // Counts are cleared so that only updates from this test's services are measured.
        WidgetHost.updates.clear();
        for (AppWidgetProvider provider : providers) {
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
            // Each enabled broadcast starts one service, read in the same order the providers are
            // enabled, so started[i] belongs to providers[i].
            Intent start = shadowOf(app).getNextStartedService();
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
            started.add(Robolectric.buildService(cls, start).create().startCommand(0, 1));
        }
        for (AppWidgetProvider provider : providers) {
            // Every provider must draw at least once before removal, so that an unchanged count
            // later means its timer stopped.
            assertTrue(provider.getClass().getSimpleName() + " is drawn",
                    await(() -> WidgetHost.of(provider.getClass()) > 0));
        }
        for (int i = 0; i < providers.length; i++) {
            // The disabled broadcast must stop the matching service, checked by class name in the
            // same order.
            providers[i].onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            assertEquals(started.get(i).get().getClass().getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            started.get(i).destroy();
        }
        // Lets posts already queued land before the counts are taken as a baseline.
        Thread.sleep(300);
        int[] after = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            after[i] = WidgetHost.of(providers[i].getClass());
        }
        // Any timer still ticking would add updates during this pause, so each count must equal
        // its baseline.
        Thread.sleep(2500);
        for (int i = 0; i < providers.length; i++) {
            assertEquals(providers[i].getClass().getSimpleName() + " is not redrawn after removal",
                    after[i], WidgetHost.of(providers[i].getClass()));
        }
    }
}
