/*
 * Checks app information and settings as the page would, calling the bridge and reading the
 * answers sent back to the page. The calls go through the AppTest helpers invoke, awaitAnswer and
 * awaitStarted after the app has started.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppInfoTest extends AppTest {
    @Test
    public void versionAndChannelReachThePage() {
        startApp();
        invoke("QueryAppVersion", "");
        assertEquals("1.0.0", JSON.parseObject(awaitAnswer("OnQueryAppVersion")).getString("ret"));
        invoke("QueryChannel", "");
        // This answer's name starts with a lowercase "on", unlike OnQueryAppVersion, and the test
        // expects exactly that.
        assertEquals("official", JSON.parseObject(awaitAnswer("onQueryChannel")).getString("channel"));
    }

    @Test
    public void marketCustomerServiceAndProtocolRefusal() {
        MainActivity main = startApp();
        invoke("SwitchToAppMarket", "");
        Intent market = awaitStarted(Intent.ACTION_VIEW);
        assertEquals("market://details?id=com.obrivia.mobile", market.getDataString());
        // A null package lets any store installed on the device take the market link.
        assertNull("the official channel leaves the store to the system", market.getPackage());

        invoke("ContactCustomerService", "");
        Intent service = awaitStarted(WebActivity.class);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, service).setup().get();
        WebView view = web.findViewById(R.id.acts_web_view);
        // The customer-service page must load the very address that the Intent's h5_url extra
        // carried.
        assertEquals(service.getStringExtra("h5_url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://wpa1.qq.com/"));

        JSONObject agree = new JSONObject();
        agree.put("value", true);
        invoke("SetUserProtocolPopped", agree);
        // Agreeing keeps the main screen open and clears the flag that asks again.
        assertFalse(main.isFinishing());
        assertFalse("the protocol is not asked again", AppConfig.getNeedPopUserProtocol());
        agree.put("value", false);
        invoke("SetUserProtocolPopped", agree);
        // A refusal alone finishes the main screen.
        assertTrue("refusing the protocol quits", main.isFinishing());
    }
}
