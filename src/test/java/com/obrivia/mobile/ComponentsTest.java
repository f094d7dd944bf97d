/*
 * Each test launches the app, logs in with a user id and token where the screen needs one, and
 * calls OnClickAssembly with an id from 1 to 5 that picks the screen. It then builds the activity
 * from the intent that was started, taps list rows through tapItem and clicks buttons. Outcomes
 * are checked in SpUtil preferences, started or stopped services, the live-wallpaper chooser, a
 * toast or a WebView's loaded content. Writes that come after an ad or a reply are polled with
 * await rather than read at once.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.mobile.activity.CountDownActivity;
import com.obrivia.mobile.activity.GameWebActivity;
import com.obrivia.mobile.activity.HelpActivity;
import com.obrivia.mobile.activity.PreChargeActivity;
import com.obrivia.mobile.activity.PreClockActivity;
import com.obrivia.mobile.activity.PreCountDownActivity;
import com.obrivia.mobile.activity.StyleChargeActivity;
import com.obrivia.mobile.activity.StyleClockActivity;
import com.obrivia.mobile.activity.StyleShuntActivity;
import com.obrivia.mobile.bean.TextColorUtil;
import com.obrivia.mobile.horizontalscrollmenu.HorizontalScrollMenu;
import com.obrivia.mobile.service.BatteryService;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.wallpaperservice.CameraWallpaperService;
import com.obrivia.mobile.wallpaperservice.LightnWallpaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

/** The components the page opens through OnClickAssembly, their apply steps and the daily ad gate. */
public class ComponentsTest extends AppTest {

    /**
     * Routes through the generic findViewById so each caller gets a RecyclerView without a cast.
     */
    private static RecyclerView list(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void clockStylesFromTheServerThenApplyWritesTheWidgetKeysAfterTheAd() {
        startApp();
        login("10002", "tk-10002-c41e08");
        // Id 5 opens the clock widget styles.
        invoke("OnClickAssembly", param("id", "5"));
        StyleClockActivity styles = open(StyleClockActivity.class, awaitStarted(StyleClockActivity.class));
        RecyclerView rv = list(styles, R.id.recycler_view_item);
        // The list holds the three styles sent for this user.
        assertEquals(3, rv.getAdapter().getItemCount());

        tapItem(rv, 1, R.id.rl_all);
        PreClockActivity pre = open(PreClockActivity.class, awaitStarted(PreClockActivity.class));
        ((RadioButton) pre.findViewById(R.id.rb_center)).performClick();
        // Text colour at position 2 and background at position 3, after choosing the centre
        // alignment.
        tapItem(list(pre, R.id.recycler_view_textcolor), 2, R.id.iv_logo);
        tapItem(list(pre, R.id.recycler_view_bg), 3, R.id.rl_all);
        pre.findViewById(R.id.btn_sub).performClick();

        // Polled, because the keys are written only after the reward ad; the style tapped at
        // position 1 writes keys ending in _2.
        assertTrue(await(() -> "EB5040".equals(SpUtil.getInstance().getStringValue("widget_clock_textcolor_2"))));
        assertTrue("a non-VIP sees the component ad first", rewardAdPlayed());
        // Background position 3 stores entry 2 of TextColorUtil's list, taking its centre value to
        // match the centre radio button.
        assertEquals(TextColorUtil.getTextBgList().get(2).getCenter_widget_bg(), SpUtil.getInstance().getIntValue("widget_clock_bg_2"));
        // Keys of the other style stay untouched and read as empty.
        assertEquals("", SpUtil.getInstance().getStringValue("widget_clock_textcolor_1"));
        // Applying then opens the help screen and closes the preview.
        awaitStarted(HelpActivity.class);
        assertTrue(pre.isFinishing());
    }

    @Test
    public void countdownNeedsADateThenSavesThePickedOne() {
        startApp();
        login("10002", "tk-10002-c41e08");
        // Id 4 opens the countdown styles.
        invoke("OnClickAssembly", param("id", "4"));
        CountDownActivity styles = open(CountDownActivity.class, awaitStarted(CountDownActivity.class));
        tapItem(list(styles, R.id.recycler_view_item), 0, R.id.rl_all);
        PreCountDownActivity pre = open(PreCountDownActivity.class, awaitStarted(PreCountDownActivity.class));
        ((EditText) pre.findViewById(R.id.et_name)).setText("生日");

        pre.findViewById(R.id.btn_sub).performClick();
        // Lets the toast be posted before reading it.
        run(300);
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

        pre.findViewById(R.id.tv_choosedate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the date picker opens", dialog);
        // A date 40 days ahead shows 39 in the day counter below.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 40);
        ((DatePicker) dialog.findViewById(R.id.acts_date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(200);
        // %tF formats the calendar as yyyy-MM-dd, the form both shown and stored.
        String picked = String.format("%tF", day);
        assertEquals(picked, ((TextView) pre.findViewById(R.id.tv_choosedate)).getText().toString());
        assertEquals("39", ((TextView) pre.findViewById(R.id.tv_day1)).getText().toString());

        pre.findViewById(R.id.btn_sub).performClick();
        // Polled, since the date and name land under countdown slot 1 only once applying finishes.
        assertTrue(await(() -> picked.equals(SpUtil.getInstance().getStringValue("widget_countdown_1_date"))));
        assertEquals("生日", SpUtil.getInstance().getStringValue("widget_countdown_1_name"));
    }

    @Test
    public void chargingStyleApplyStartsBatteryServiceAndRestoreStopsIt() {
        startApp();
        login("10002", "tk-10002-c41e08");
        invoke("OnClickAssembly", param("id", "3"));
        // Kept as a controller so the list can be paused and resumed later.
        ActivityController<StyleChargeActivity> list = Robolectric.buildActivity(StyleChargeActivity.class,
                awaitStarted(StyleChargeActivity.class)).setup();
        View recovery = list.get().findViewById(R.id.tv_recovery);
        // The restore link starts hidden.
        assertEquals(View.GONE, recovery.getVisibility());
        tapItem(list(list.get(), R.id.recycler_view_item), 0, R.id.rl_all);

        ShadowSettings.setCanDrawOverlays(true);
        PreChargeActivity pre = open(PreChargeActivity.class, awaitStarted(PreChargeActivity.class));
        pre.findViewById(R.id.btn_apply).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = awaitService(BatteryService.class);
        // 1 records the applied charging style; restoring sets it back to 0.
        assertEquals(1, SpUtil.getInstance().getIntValue("charge_style_type"));

        // The system runs the service and lists it as running.
        Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
        // ShadowActivityManager reports only the services set here, so this list is what the
        // screen's running check sees.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BatteryService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));

        // The screen checks again on resume, which now shows the restore link.
        list.pause().resume();
        assertEquals(View.VISIBLE, recovery.getVisibility());
        recovery.performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BatteryService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(0, SpUtil.getInstance().getIntValue("charge_style_type"));
    }

    @Test
    public void magicWallpapersAskForTheCameraAndOpenTheLiveWallpaperChooser() {
        startApp();
        login("10002", "tk-10002-c41e08");
        // Id 2 opens the magic wallpaper list.
        invoke("OnClickAssembly", param("id", "2"));
        StyleShuntActivity shunt = open(StyleShuntActivity.class, awaitStarted(StyleShuntActivity.class));
        RecyclerView rv = list(shunt, R.id.recycler_view_item);

        tapItem(rv, 0, R.id.rl_all);
        // Row 0 asks for CAMERA first and opens no chooser until the result arrives.
        ShadowActivity.PermissionsRequest ask = shadowOf(shunt).getLastRequestedPermission();
        assertNotNull("camera permission asked", ask);
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the granted result by hand, since Robolectric does not answer the permission
        // request itself.
        shunt.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitChooser(CameraWallpaperService.class);

        // Row 1 goes straight to its chooser with no permission step.
        tapItem(rv, 1, R.id.rl_all);
        awaitChooser(LightnWallpaperService.class);
        assertTrue(rewardAdPlayed());
    }

    @Test
    public void helpPagesBecomeTabs() {
        startApp();
        // This screen opens without a login.
        invoke("OnClickAssemblyHelp", "");
        HelpActivity help = open(HelpActivity.class, awaitStarted(HelpActivity.class));
        HorizontalScrollMenu menu = help.findViewById(R.id.hsm_container);
        // The tabs appear asynchronously, so the test polls until the scroll view holds a radio
        // group with four buttons.
        assertTrue(await(() -> ((HorizontalScrollView) menu.getChildAt(0)).getChildCount() > 0
                && ((RadioGroup) ((HorizontalScrollView) menu.getChildAt(0)).getChildAt(0)).getChildCount() == 4));
        RadioGroup tabs = (RadioGroup) ((HorizontalScrollView) menu.getChildAt(0)).getChildAt(0);
        assertEquals("来电秀", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        // The menu's second child is the pager, one page per tab.
        ViewPager pager = (ViewPager) menu.getChildAt(1);
        assertEquals(4, pager.getAdapter().getCount());
        // Clicking a tab selects the pager page at the same index.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        WebView page = pager.findViewById(R.id.web_view);
        // Help pages are HTML loaded as data with a base URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
    }

    @Test
    public void gameCentreOpensWithTheUsersUrl() {
        startApp();
        login("10001", "tk-10001-7f3a9c");
        // Id 1 opens the game centre; its URL carries the logged-in user id as openid.
        invoke("OnClickAssembly", param("id", "1"));
        Intent intent = awaitStarted(GameWebActivity.class);
        String url = intent.getStringExtra("h5_url");
        assertTrue(url, url.startsWith("http://www.shandw.com/auth/?") && url.contains("openid=10001"));
        GameWebActivity game = open(GameWebActivity.class, intent);
        LinearLayout root = game.findViewById(R.id.rootView);
        // The WebView is taken as the root layout's last child.
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
