/*
 * Drives the call-show feature under Robolectric, from the preview's apply button through the
 * listener service's overlay. A stub contacts provider answers name lookups. The apply button
 * holds back until this app is the default dialer, and only then starts the listener service.
 * Simulated phone states then make that service show, fill and remove its overlay and play the
 * chosen video on the overlay's surface. The ring helper changes the shadow call state and drains
 * the main looper, so each assertion after it sees the work the state change posted. The second
 * test flips the page's stored switch and checks that the same running service follows it.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrivia.mobile.VideoEdit.utils.MyBottomDialog;
import com.obrivia.mobile.activity.CallShowPreActivity;
import com.obrivia.mobile.activity.SetPermissionActivity;
import com.obrivia.mobile.service.CallListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CallShowTest extends AppTest {

    /** The device's contacts provider: answers phone-lookup queries for the one contact it holds. */
    public static class ContactsHost extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test sets these
         * before registering it, and query reads them on every call.
         */
        static String number;
        static String name;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor gets a row only for a phone-lookup URI whose last segment is exactly the
            // stored number; any other query gets an empty cursor, not null.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getPathSegments().get(0).equals("phone_lookup") && uri.getLastPathSegment().equals(number)) {
                c.addRow(new Object[]{name});
            }
            return c;
        }

        /**
         * This and the remaining methods are inert; the test only needs lookups.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static CallListenerService startListener(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and start id 1, as the system would,
        // and returns the live instance so later rings reach the same service.
        return Robolectric.buildService(CallListenerService.class, intent).create().startCommand(0, 1).get();
    }

    private static void ring(CallListenerService service, int state, String number) {
        // The shadow telephony manager hands the new state and number to registered listeners;
        // idling the main looper then runs whatever they posted before the caller asserts.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingShowsNumberContactCarrierAndVideoUntilTheCallEnds() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "callshow.mp4");
        // A 64-byte file of zeros is enough: only the path matters, because the shadow player
        // takes its duration from the media info registered next.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // 3000 ms long with no preparation delay; without an entry for this data source the shadow
        // player rejects it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player the code creates, so the test can later pick the
        // newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ContactsHost.number = "13812345678";
        ContactsHost.name = "张三";
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
        // Granted up front, so the dialer role is the only thing the two apply clicks differ by.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);

        // Apply in the preview: not yet the default dialer, so the permission screen opens.
        CallShowPreActivity pre = Robolectric.buildActivity(CallShowPreActivity.class,
                new Intent(app, CallShowPreActivity.class).putExtra("localpath", video.getPath())).setup().get();
        pre.findViewById(R.id.btn_apply).performClick();
        Intent ask = shadowOf(pre).getNextStartedActivity();
        assertEquals(SetPermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(SetPermissionActivity.class, ask).setup();
        // Nothing started the listener while the role was missing.
        assertNull(shadowOf(app).getNextStartedService());

        // With this app as the default dialer, the same button now starts the listener service.
        shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(app.getPackageName());
        pre.findViewById(R.id.btn_apply).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallListenerService.class.getName(), started.getComponent().getClassName());
        CallListenerService service = startListener(started);

        ring(service, TelephonyManager.CALL_STATE_RINGING, "13812345678");
        View v = overlay(R.id.tv_call_number);
        assertNotNull("no overlay while ringing", v);
        // The number is grouped 3-4-4: 13812345678 is shown as 138-1234-5678.
        assertEquals("138-1234-5678", ((TextView) v.findViewById(R.id.tv_call_number)).getText().toString());
        // The label comes from ContactsHost's phone lookup.
        assertEquals("张三", ((TextView) v.findViewById(R.id.tv_call_number_label)).getText().toString());
        TextView carrier = v.findViewById(R.id.tv_number_address);
        // The carrier line fills in later than the rest, so the test polls until it becomes
        // visible.
        assertTrue("no carrier", await(() -> carrier.getVisibility() == View.VISIBLE));
        assertEquals("中国移动", carrier.getText().toString());

        // The system creates the overlay's surface; the call-show video then plays on it, looping.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while handling
        // surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The newest shadow is the player built for this surface.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(video.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        assertNull("overlay left after the call", overlay(R.id.tv_call_number));

        // The next call's ring frees the last call's player and its surface callback.
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13812345678");
        // END is the state a released MediaPlayer reaches.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(1, holder.getCallbacks().size());
        // the quick-reply sheet shows over other apps
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, new MyBottomDialog(service, R.layout.bottom_sms_layout, true)
                .creatMyDialog().getWindow().getAttributes().type);
    }

    @Test
    public void pageTogglesAreStoredAndTurnTheOverlayOnAndOff() {
        startApp();
        // Setters take a JSON object whose value is 1 for on and 0 for off; each query answers
        // through a callback carrying isShow as a string.
        invoke("SetIsCallShow", JSON.parseObject("{\"value\":1}"));
        invoke("QueryCallShow", "");
        assertEquals("1", JSON.parseObject(awaitAnswer("onQueryCallShow")).getString("isShow"));
        invoke("SetCallShowVoice", JSON.parseObject("{\"value\":1}"));
        invoke("QueryCallShowVoice", "");
        assertEquals("1", JSON.parseObject(awaitAnswer("onQueryCallShowVoice")).getString("isShow"));

        invoke("SetIsCallShow", JSON.parseObject("{\"value\":0}"));
        invoke("QueryCallShow", "");
        assertEquals("0", JSON.parseObject(awaitAnswer("onQueryCallShow")).getString("isShow"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        // MainActivity starts the listener at every launch.
        CallListenerService service = startListener(awaitService(CallListenerService.class));
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13812345678");
        // With the switch off, a ring shows nothing.
        assertNull(overlay(R.id.tv_call_number));

        ring(service, TelephonyManager.CALL_STATE_IDLE, null);
        invoke("SetIsCallShow", JSON.parseObject("{\"value\":1}"));
        // The same service instance now shows the overlay, so the switch is read when the phone
        // rings, not when the service starts.
        ring(service, TelephonyManager.CALL_STATE_RINGING, "13812345678");
        assertNotNull(overlay(R.id.tv_call_number));
    }
}
