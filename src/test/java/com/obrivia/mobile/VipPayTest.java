/*
 * Tests the VIP centre and the payment screens against the test server, whose order list shows
 * what each payment created. GoVipCenter opens VipCenterActivity with three plans loaded from the
 * server. pay then goes through PayActivity and returns the Intent for PayResultActivity.
 * PayTask's test switch decides whether the payment answers paid, and it is reset after every
 * test. The tests also check the expiry line after the server marks an order paid, that a member
 * skips the reward and splash ads, and that a refused token reaches onFalied and keeps the centre
 * from opening.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obrivia.mobile.activity.PayActivity;
import com.obrivia.mobile.activity.PayAgreementActivity;
import com.obrivia.mobile.activity.PayResultActivity;
import com.obrivia.mobile.activity.StyleShuntActivity;
import com.obrivia.mobile.activity.VipCenterActivity;
import com.obrivia.mobile.activity.WebActivity;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.wallpaperservice.LightnWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The VIP centre from the server, pay through the Alipay stand-in, the result screen. */
public class VipPayTest extends AppTest {

    @After
    public void unpaid() {
        // Resets the paid answer, so a switch set in one test never carries into the next.
        PayTask.setAnswerPaidForTest(false);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActivityController<VipCenterActivity> vipCentre() {
        invoke("GoVipCenter", "");
        ActivityController<VipCenterActivity> c = Robolectric.buildActivity(VipCenterActivity.class,
                awaitStarted(VipCenterActivity.class)).setup();
        RecyclerView plans = c.get().findViewById(R.id.recycler_view);
        // Waits until the adapter, filled from the server, holds exactly three plans.
        assertTrue("plans shown", await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 3));
        return c;
    }

    /** Pays the chosen plan in PayActivity and returns the result screen's Intent. */
    private Intent pay(VipCenterActivity vip) {
        // The centre's subscribe button opens PayActivity, whose own button with the same id
        // starts the payment.
        vip.findViewById(R.id.btn_sub).performClick();
        PayActivity pay = open(PayActivity.class, awaitStarted(PayActivity.class));
        pay.findViewById(R.id.btn_sub).performClick();
        return awaitStarted(PayResultActivity.class);
    }

    @Test
    public void vipCentreShowsTheProfileAndPlansAndAnUnpaidOrderShowsFailure() {
        startApp();
        login("10002", "tk-10002-c41e08");
        VipCenterActivity vip = vipCentre().get();
        assertEquals("阿青", text(vip, R.id.tv_nickname));
        assertEquals("一起加入消除广告怪~", text(vip, R.id.tv_vip));
        vip.findViewById(R.id.tv_agreement).performClick();
        assertEquals("广告消除协议", open(PayAgreementActivity.class, awaitStarted(PayAgreementActivity.class)).getTitle().toString());

        // Without the paid switch, the plan selected by default leads to one unpaid order of 6, a
        // failure screen, and no onPaySuccess answer to the page.
        PayResultActivity result = open(PayResultActivity.class, pay(vip));
        List<JSONObject> orders = server.getOrders();
        assertEquals(1, orders.size());
        assertEquals("6", orders.get(0).getString("totalAmount"));
        assertEquals("unpaid", orders.get(0).getString("status"));
        assertEquals("支付失败！", text(result, R.id.tv_payresult));
        assertEquals("￥6", text(result, R.id.tv_total));
        assertNull(answer("onPaySuccess"));

        result.findViewById(R.id.btn_kefu).performClick();
        Intent kefu = awaitStarted(WebActivity.class);
        WebActivity web = open(WebActivity.class, kefu);
        WebView view = web.findViewById(R.id.acts_web_view);
        // The customer-service page must load exactly the URL passed in its h5_url extra.
        assertEquals(kefu.getStringExtra("h5_url"), shadowOf(view).getLastLoadedUrl());
        assertEquals("联系客服", text(web, R.id.acts_web_title));
    }

    @Test
    public void aPaidAnswerShowsSuccessAndTheMemberSkipsTheComponentAd() {
        startApp();
        login("10001", "tk-10001-7f3a9c");
        ActivityController<VipCenterActivity> vip = vipCentre();
        // Tapping the item at index 2 picks the plan whose order must total 168.
        tapItem(vip.get().findViewById(R.id.recycler_view), 2, R.id.rl_all);
        PayTask.setAnswerPaidForTest(true);
        PayResultActivity result = open(PayResultActivity.class, pay(vip.get()));
        assertEquals("支付成功！", text(result, R.id.tv_payresult));
        awaitAnswer("onPaySuccess");

        JSONObject order = server.getOrders().get(0);
        assertEquals("168", order.getString("totalAmount"));
        // Marks the order paid on the server, then pauses and resumes the centre, after which the
        // profile line must show the new expiry.
        assertTrue(server.markPaid(order.getString("orderNo")));
        vip.pause().resume();
        // The expected expiry is today plus 12 months in yyyy-MM-dd; Calendar clamps the day, so
        // 29 February plus 12 months gives 28 February.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MONTH, 12);
        String expected = "将于" + new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()) + "到期";
        assertTrue(await(() -> expected.equals(text(vip.get(), R.id.tv_vip))));

        // Opening component 2 and picking a style must go straight to the wallpaper chooser, with
        // no reward ad for a member.
        invoke("OnClickAssembly", param("id", "2"));
        StyleShuntActivity shunt = open(StyleShuntActivity.class, awaitStarted(StyleShuntActivity.class));
        tapItem(shunt.findViewById(R.id.recycler_view_item), 1, R.id.rl_all);
        awaitChooser(LightnWallpaperService.class);
        assertFalse("a VIP goes straight on", rewardAdPlayed());

        // The first start loaded the splash ad; logs, answers and server_ad_7 are cleared before a
        // second start, whose onQueryShowAdv answer must arrive without a LoadAds log.
        assertTrue(splashAdLoaded());
        ShadowLog.clear();
        clearAnswers();
        SpUtil.getInstance().setStringValue("server_ad_7", "");
        startApp();
        awaitAnswer("onQueryShowAdv");
        assertFalse("a VIP's start skips the splash ad", splashAdLoaded());
    }

    private static boolean splashAdLoaded() {
        // The splash ad counts as loaded when a LoadAds message was logged under the MainActivity
        // tag.
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> "LoadAds".equals(l.msg));
    }

    @Test
    public void aRefusedAnswerReachesOnFalied() {
        MainActivity main = startApp();
        // Logs in with a token the server does not accept for this user.
        login("10001", "tk-not-this-users");
        String[] got = new String[1];
        // Calls the request directly, so the refusal's message can be caught in onFalied.
        RequestUtils.getUserInfo(main, new MyObserver<UserBean>(main) {
            @Override
            public void onSuccess(UserBean bean) {
                got[0] = "success";
            }

            @Override
            public void onFalied(Throwable e, String msg) {
                got[0] = msg;
            }
        });
        assertTrue(await(() -> got[0] != null));
        assertEquals("token invalid", got[0]);

        // With the refused token, GoVipCenter must start no VipCenterActivity within 1.5 seconds.
        invoke("GoVipCenter", "");
        run(1500);
        assertNull(nextStarted(i -> i.getComponent() != null
                && VipCenterActivity.class.getName().equals(i.getComponent().getClassName())));
    }
}
