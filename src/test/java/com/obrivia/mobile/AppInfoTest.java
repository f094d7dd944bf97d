package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;

public class AppInfoTest extends AppTest {
    @Test
    public void versionAndChannelReachThePage() {
        startApp();
        invoke("QueryAppVersion", "");
        assertEquals("1.0.0", JSON.parseObject(awaitAnswer("OnQueryAppVersion")).getString("ret"));
        invoke("QueryChannel", "");
        assertEquals("official", JSON.parseObject(awaitAnswer("onQueryChannel")).getString("channel"));
    }

    /** The next started activity whose action or component is the one named. */
    static Intent started(String actionOrClass) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (actionOrClass.equals(i.getAction())
                    || (i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void marketCustomerServiceAndProtocolRefusal() {
        MainActivity main = startApp();
        invoke("SwitchToAppMarket", "");
        Intent market = started(Intent.ACTION_VIEW);
        assertNotNull("the store page is opened", market);
        assertEquals("market://details?id=com.obrivia.mobile", market.getDataString());
        assertNull("the official channel leaves the store to the system", market.getPackage());

        invoke("ContactCustomerService", "");
        Intent service = started(WebActivity.class.getName());
        assertNotNull(service);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, service).setup().get();
        WebView view = web.findViewById(R.id.acts_web_view);
        assertEquals(service.getStringExtra("h5_url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://wpa1.qq.com/"));

        JSONObject agree = new JSONObject();
        agree.put("value", true);
        invoke("SetUserProtocolPopped", agree);
        assertFalse(main.isFinishing());
        assertFalse("the protocol is not asked again", AppConfig.getNeedPopUserProtocol());
        agree.put("value", false);
        invoke("SetUserProtocolPopped", agree);
        assertTrue("refusing the protocol quits", main.isFinishing());
    }
}
