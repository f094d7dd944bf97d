/*
 * Drives login, sharing and payment through the third-party SDKs without their apps being present.
 * QQ requests are read from the activities MainActivity starts for a result. WeChat requests are
 * caught by swapping a recording proxy into WXApiUtils, and Weibo shares are seen as started
 * intents. Answers are fed back the way each app would send them: through receiveResult for QQ, or
 * an Intent to the WeChat entry activities. The page's reply is then read with awaitAnswer. Login
 * state is checked in user_info.json, in the QueryLoginInfo answer, and in whether JPush is
 * stopped.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.activity.PayResultActivity;
import com.obrivia.mobile.sinaapi.SinaApiUtils;
import com.obrivia.mobile.wxapi.WXApiUtils;
import com.obrivia.mobile.wxapi.WXEntryActivity;
import com.obrivia.mobile.wxapi.WXPayEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class LoginShareTest extends AppTest {

    /**
     * WeChat's side. WeChat is not installed here and its SDK sends nothing without it, so the requests are taken
     * where the app hands them to the SDK; WeChat answers through the SDK's own channel to the app's entry activity.
     */
    static class WeChat implements InvocationHandler {
        /**
         * This is the real SDK object behind the proxy. Every call other than sendReq is passed on
         * to it.
         */
        final IWXAPI sdk;
        /**
         * Holds the requests caught from sendReq, oldest first. Both invoke and awaitRequest touch
         * it only while holding its lock.
         */
        final List<BaseReq> requests = new ArrayList<>();

        WeChat(IWXAPI sdk) {
            this.sdk = sdk;
        }

        /**
         * Wraps the singleton's IWXAPI in a proxy and writes it into the private api field. It
         * returns the handler that records requests, so it must run before the call whose request
         * it should catch.
         */
        static WeChat install() throws Exception {
            WXApiUtils utils = WXApiUtils.getInstance(RuntimeEnvironment.getApplication());
            IWXAPI api = utils.getApi();
            // If an earlier install already proxied the field, the wrapped SDK is taken out first.
            // That way proxies never stack, and the new handler replaces the old one.
            if (Proxy.isProxyClass(api.getClass())) {
                api = ((WeChat) Proxy.getInvocationHandler(api)).sdk;
            }
            WeChat weChat = new WeChat(api);
            Field f = WXApiUtils.class.getDeclaredField("api");
            f.setAccessible(true);
            f.set(utils, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, weChat));
            return weChat;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // sendReq is answered true, as if WeChat had taken the request. The request is kept
            // here instead of going to the SDK.
            if (method.getName().equals("sendReq")) {
                synchronized (requests) {
                    requests.add((BaseReq) args[0]);
                }
                return true;
            }
            // If the real SDK throws, the exception comes back wrapped in
            // InvocationTargetException.
            return method.invoke(sdk, args);
        }

        BaseReq awaitRequest() {
            // await's result is ignored here. The assert below gives the failure message when it
            // timed out.
            await(() -> !requests.isEmpty());
            synchronized (requests) {
                assertFalse("nothing sent to WeChat", requests.isEmpty());
                // Removing the head hands requests out in the order they were sent.
                return requests.remove(0);
            }
        }

        /** WeChat answers: the Intent its SDK starts at the app's entry activity. */
        static Intent answer(BaseResp resp, String entry) {
            Application app = RuntimeEnvironment.getApplication();
            Bundle b = new Bundle();
            // The response's fields go into the bundle through the SDK's own toBundle, so the
            // entry activity can read them back.
            resp.toBundle(b);
            b.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            // entry is appended to the package name, so ".wxapi.WXEntryActivity" gives the full
            // class name of the app's WeChat entry activity.
            args.targetClassName = app.getPackageName() + entry;
            args.content = "weixin://sendresp";
            args.bundle = b;
            // MMessageActV2.send starts that activity from the application. The started Intent is
            // then taken from the application's shadow and returned, for building the activity.
            assertTrue(MMessageActV2.send(app, args));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(args.targetClassName, started.getComponent().getClassName());
            return started;
        }
    }

    /**
     * Drops started-for-result intents with other actions and returns the first one with the
     * wanted action. It fails if the queue runs out.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity a, String action) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && !action.equals(r.intent.getAction())) {
        }
        assertNotNull("not started: " + action, r);
        return r;
    }

    @Test
    public void loginInfoIsStoredAndAnsweredAndPushFollowsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        startApp();
        // On a fresh launch with no login, push starts out stopped.
        assertTrue(JPushInterface.isPushStopped(app));
        // syncType "0" stores the login, writing user_info.json under Constants.FileDirPath, and
        // resumes push.
        invoke("SyncLoginInfo", JSON.parseObject("{\"peopleID\":\"10001\",\"token\":\"tk-10001-7f3a9c\",\"phoneNum\":\"13800000001\","
                + "\"info\":[{\"type\":0,\"nickName\":\"企鹅\",\"openID\":\"qq-open-1\"}],\"syncType\":\"0\"}"));
        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(Constants.ReadFile(Constants.FileDirPath + "/UserInfo/user_info.json").contains("qq-open-1"));

        invoke("QueryLoginInfo", "");
        JSONObject info = JSON.parseObject(awaitAnswer("OnQueryLoginInfo"));
        assertEquals("10001", info.getString("peopleID"));
        assertEquals("13800000001", info.getString("phoneNum"));
        assertEquals("企鹅", info.getJSONArray("info").getJSONObject(0).getString("nickName"));
        // appChannel is not in the synced data; the app adds it to the answer.
        assertEquals("official", info.getString("appChannel"));

        // syncType "1" with an empty peopleID logs out. Push stops again and the answered peopleID
        // becomes empty.
        invoke("SyncLoginInfo", JSON.parseObject("{\"peopleID\":\"\",\"syncType\":\"1\"}"));
        assertTrue(JPushInterface.isPushStopped(app));
        clearAnswers();
        invoke("QueryLoginInfo", "");
        assertEquals("", JSON.parseObject(awaitAnswer("OnQueryLoginInfo")).getString("peopleID"));
    }

    @Test
    public void aSavedLoginWithoutItsInfoListIsRestored() {
        // The file is written under getFilesDir before launch, with only peopleID and token. The
        // app must still read it back.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UserInfo/user_info.json");
        saved.getParentFile().mkdirs();
        Constants.WriteFile(saved.getPath(), "{\"peopleID\":\"10001\",\"token\":\"tk-10001-7f3a9c\"}");
        startApp();
        invoke("QueryLoginInfo", "");
        assertEquals("10001", JSON.parseObject(awaitAnswer("OnQueryLoginInfo")).getString("peopleID"));
    }

    @Test
    public void qqLoginAnswerReachesThePage() {
        MainActivity main = startApp();
        invoke("CallLogin", JSON.parseObject("{\"type\":\"qq\",\"isBind\":0}"));
        ShadowActivity.IntentForResult req = nextForResult(main, Tencent.ACTION_LOGIN);
        assertEquals(11101, req.requestCode);

        // QQ's answer travels as a JSON string under Tencent.KEY_RESPONSE in the result Intent.
        Intent qqAnswer = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0,\"openid\":\"qq-open-2\",\"access_token\":\"at-2\"}");
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, qqAnswer);
        JSONObject login = JSON.parseObject(awaitAnswer("OnCallLogin"));
        assertEquals("qq", login.getString("type"));
        assertEquals(0, login.getIntValue("result"));
        assertEquals("qq-open-2", login.getString("openid"));
        // Not a bind and youth mode off: the page is asked to offer youth mode.
        assertNotNull(answer("IsShowYouthModelPop"));
    }

    @Test
    public void weChatLoginAnswerReachesThePage() throws Exception {
        startApp();
        // Installed before CallLogin, so the auth request is caught instead of reaching the SDK.
        WeChat weChat = WeChat.install();
        invoke("CallLogin", JSON.parseObject("{\"type\":\"wechat\",\"isBind\":1}"));
        SendAuth.Req req = (SendAuth.Req) weChat.awaitRequest();
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        // The response echoes the request's state, and the page must get that same state back.
        resp.state = req.state;
        // Building the entry activity with WeChat's Intent delivers the response to the app.
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(resp, ".wxapi.WXEntryActivity")).setup();
        JSONObject login = JSON.parseObject(awaitAnswer("OnCallLogin"));
        assertEquals("wechat", login.getString("type"));
        assertEquals(0, login.getIntValue("result"));
        assertEquals("wx-code-1", login.getString("code"));
        assertEquals(req.state, login.getString("state"));
        // isBind is 1 here, unlike the QQ login, so no youth-mode prompt is sent.
        assertNull(answer("IsShowYouthModelPop"));
    }

    @Test
    public void sharesCarryThePageValuesAndTheDownloadedPicture() throws Exception {
        MainActivity main = startApp();
        WeChat weChat = WeChat.install();
        // The share picture is served by the test's server, so the app has to fetch it.
        String pic = server.getBaseUrl() + "/files/start/poweron.jpg";
        invoke("CallShare", JSON.parseObject("{\"type\":\"wechat\",\"subType\":\"SceneTimeline\",\"webUrl\":\"https://share.example/w/1\","
                + "\"title\":\"壁纸\",\"comment\":\"好看\",\"bitmap\":\"" + pic + "\"}"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.awaitRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://share.example/w/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("壁纸", req.message.title);
        assertEquals("好看", req.message.description);
        // 720x1280 halved until both sides are under 600 px (180x320), then cut to a 150 px thumbnail.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getHeight());
        // Scaling 180 x 320 to 150 px high keeps the ratio: 180 * 150 / 320 = 84.375, which
        // truncates to 84.
        assertEquals(84, thumb.getWidth());
        // The fetched picture is also saved to shareImgTmp/shareImg.bmp under
        // Constants.FileDirPath.
        assertTrue(new File(Constants.FileDirPath + "/shareImgTmp/shareImg.bmp").length() > 0);

        invoke("CallShare", JSON.parseObject("{\"type\":\"weibo\",\"subType\":\"\",\"webUrl\":\"https://share.example/w/2\","
                + "\"title\":\"壁纸\",\"comment\":\"好看\",\"bitmap\":\"" + pic + "\"}"));
        Intent weibo = awaitStarted(WbShareHandler.ACTION_SHARE);
        assertEquals("https://share.example/w/2", weibo.getStringExtra(WbShareHandler.EXTRA_URL));
        byte[] image = weibo.getByteArrayExtra(WbShareHandler.EXTRA_IMAGE);
        // Weibo gets the halved 180 x 320 image, not the 150 px thumbnail.
        assertEquals(180, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        // Weibo is not installed: the page is told so.
        JSONObject weiboAnswer = JSON.parseObject(awaitAnswer("OnCallShare"));
        assertEquals("weibo", weiboAnswer.getString("type"));
        assertEquals(3, weiboAnswer.getIntValue("result"));

        clearAnswers();
        invoke("CallShare", JSON.parseObject("{\"type\":\"qq\",\"subType\":\"SceneSession\",\"webUrl\":\"https://share.example/w/3\","
                + "\"title\":\"壁纸\",\"comment\":\"好看\",\"bitmap\":\"" + pic + "\"}"));
        // QQ is handed the page's URL and the picture's web address rather than image bytes.
        ShadowActivity.IntentForResult qq = nextForResult(main, Tencent.ACTION_SHARE);
        assertEquals("https://share.example/w/3", qq.intent.getStringExtra("targetUrl"));
        assertEquals(pic, qq.intent.getStringExtra("imageUrl"));
        // 10103 is passed as the result code along with a ret of 0. The page must then be answered
        // with result 0.
        shadowOf(main).receiveResult(qq.intent, 10103, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        JSONObject qqAnswer = JSON.parseObject(awaitAnswer("OnCallShare"));
        assertEquals("qq", qqAnswer.getString("type"));
        assertEquals(0, qqAnswer.getIntValue("result"));

        // A Weibo share from the next MainActivity starts from it, not from the closed one.
        controller.pause().stop().destroy();
        MainActivity again = startApp();
        invoke("CallShare", param("type", "weibo", "subType", "", "webUrl", "https://share.example/w/4"));
        awaitStarted(WbShareHandler.ACTION_SHARE);
        // The Weibo share handler's mActivity, read by reflection, must be the new activity.
        assertSame(again, ReflectionHelpers.getField(SinaApiUtils.getInstance().getWBShareHandler(), "mActivity"));
    }

    @Test
    public void weChatPayAnswerOpensPayResult() {
        // extData carries the price, which must come back as payprice on the result screen.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx-prepay-1";
        resp.extData = "30";
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChat.answer(resp, ".wxapi.WXPayEntryActivity")).setup().get();
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("payType", -1));
        assertEquals("30", result.getStringExtra("payprice"));
        assertTrue(result.getBooleanExtra("payResult", false));
        // The entry activity finishes once it has started the result screen.
        assertTrue(entry.isFinishing());
    }
}
