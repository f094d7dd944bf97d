/*
 * Checks that the battery service shows a charging overlay with the battery level only while power
 * is connected. The level comes from the sticky ACTION_BATTERY_CHANGED broadcast, and the overlay
 * is found among the windows that the app has added.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrivia.mobile.service.BatteryService;
import com.obrivia.mobile.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BatteryTest extends AppTest {

    @Test
    public void overlayWithTheLevelShowsWhilePowerIsConnected() {
        Application app = RuntimeEnvironment.getApplication();
        // Level 3 out of scale 4 should appear as 75 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 4));
        // Style 1 is the one expected to show rl_1 and hide rl_2 below.
        SpUtil.getInstance().setIntValue("charge_style_type", 1);
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        // The service started on its own adds no overlay; only a power-connected broadcast does.
        assertNull(overlay(R.id.tv_dianliang));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling the main looper delivers the broadcast before the windows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        View v = overlay(R.id.tv_dianliang);
        assertNotNull("no overlay on power connected", v);
        assertEquals("75", ((TextView) v.findViewById(R.id.tv_dianliang)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_1).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.rl_2).getVisibility());
        assertTrue(((AnimationDrawable) v.findViewById(R.id.iv_bg).getBackground()).isRunning());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("overlay left after disconnect", overlay(R.id.tv_dianliang));

        // Replacing the sticky broadcast before reconnecting shows whether the level is read again
        // when power returns.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 82).putExtra("scale", 100));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // 82 out of 100 gives "82", not the 75 from the first connection.
        assertEquals("the level now, not the level at start", "82",
                ((TextView) overlay(R.id.tv_dianliang).findViewById(R.id.tv_dianliang)).getText().toString());
    }
}
