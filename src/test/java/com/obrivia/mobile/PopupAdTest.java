/*
 * Checks that the pop-up ad shown after the splash follows its one-day frequency, kept as a
 * millisecond time under the SpUtil key server_ad_7, and that a reward video ad whose load fails
 * still calls its caller back.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.advert.AdConfig_tencent;
import com.obrivia.mobile.util.SpUtil;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PopupAdTest extends AppTest {

    @Test
    public void popupAdAfterSplashFollowsItsFrequency() {
        startApp();
        // The answer carries isAdv, the image URL ending in /files/ad/popup.jpg and timeAdv 5.
        JSONObject ad = JSON.parseObject(awaitAnswer("onQueryShowAdv"));
        assertTrue(ad.getBooleanValue("isAdv"));
        assertTrue(ad.getString("isAdvImg").endsWith("/files/ad/popup.jpg"));
        assertEquals(5, ad.getIntValue("timeAdv"));

        // Its frequency is one day: a start within the day shows no pop-up, one a day later does.
        controller.pause().stop().destroy();
        clearAnswers();
        startApp();
        // Five seconds pass with no pop-up answer, since the ad was shown within the day.
        run(5000);
        assertNull(answer("onQueryShowAdv"));

        String shown = SpUtil.getInstance().getStringValue("server_ad_7");
        // The stored show time t becomes t − 86400001 ms, one day and one millisecond earlier, so
        // the next start falls outside the frequency window.
        SpUtil.getInstance().setStringValue("server_ad_7", String.valueOf(Long.parseLong(shown) - 24L * 3600 * 1000 - 1));
        controller.pause().stop().destroy();
        startApp();
        awaitAnswer("onQueryShowAdv");
    }

    @Test
    public void rewardAdThatFailsToLoadStillAnswersItsCaller() {
        boolean[] done = {false};
        AdConfig_tencent.loadAd_RewardVideo(RuntimeEnvironment.getApplication(), () -> done[0] = true);
        // No fill: the SDK reports an error instead of loading.
        RewardVideoADListener sdk = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(AdConfig_tencent.class, "rewardVideoAD"), "mListener");
        // Calling the listener held by the static rewardVideoAD field stands for the SDK's own
        // error callback; the callback given to loadAd_RewardVideo must have run.
        sdk.onError(new AdError());
        assertTrue(done[0]);
    }
}
