/*
 * Covers the first start and the back button. On a first launch the start page shows while the
 * WebView loads the asset page hidden; after four seconds the web page and guide show, the splash
 * ends hidden with one child and the pop-up query is answered. Entering from the last guide page
 * hides the guide, and the next start skips it. The second test checks link handling, back on an
 * inner route, and the double press that exits from the home route.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsStartPageThenPageWithGuideAndSplash() {
        MainActivity a = launchApp();
        WebView web = a.findViewById(R.id.web_view);
        ViewPager guide = a.findViewById(R.id.viewpager);
        ViewGroup splash = a.findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, a.findViewById(R.id.startpage).getVisibility());
        assertFalse(web.getVisibility() == View.VISIBLE);
        assertEquals("file:///android_asset/upupoo.html", shadowOf(web).getLastLoadedUrl());

        run(4000);
        assertEquals(View.GONE, a.findViewById(R.id.startpage).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The server's splash type picks the ad stand-in; its end hides the container and asks for the pop-up ad.
        assertTrue(await(() -> splash.getVisibility() == View.GONE && splash.getChildCount() == 1));
        awaitAnswer("onQueryShowAdv");

        // Jumping to the last page without animation, then running briefly, lets the pager lay
        // that page out.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        run(100);
        View enter = null;
        // The pager's children are the pages it keeps; only the last shows the enter button, so
        // the visible one is kept.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View b = guide.getChildAt(i).findViewById(R.id.guide_page_enter);
            if (b.getVisibility() == View.VISIBLE) {
                enter = b;
            }
        }
        enter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, guide.getVisibility());

        // A second start must show the web page with the guide already gone.
        controller.pause().stop().destroy();
        MainActivity second = startApp();
        assertEquals(View.VISIBLE, second.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void backExitsTwiceOnHomeRouteAndGoesBackElsewhere() {
        MainActivity a = startApp();
        WebView web = a.findViewById(R.id.web_view);
        // the page's own routes load in place; a link out of the app opens in the browser, not under the bridge
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Called as the WebView would on navigation: the asset route loads in place, and the https
        // link leaves as an ACTION_VIEW intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/upupoo.html#/user");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
        assertEquals("file:///android_asset/upupoo.html#/user", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.example.com/", awaitStarted(Intent.ACTION_VIEW).getDataString());
        web.loadUrl("file:///android_asset/upupoo.html#/look/draft");
        // Off the home route, back sends goBack and onGoBack to the page with empty payloads and
        // keeps the activity open.
        clearAnswers();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", answer("goBack"));
        assertEquals("", answer("onGoBack"));
        assertFalse(a.isFinishing());

        web.loadUrl("file:///android_asset/upupoo.html#/home");
        // The count is taken so the second press can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(a.isFinishing());
    }
}
