/*
 * Starts the app, replays the two bridge calls the page's load handler would make, then prints the
 * visible view tree, the WebView's last loaded URL and the first ten scripts sent to the page.
 */
package com.obrivia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** The start command: `mvn -B test -Dtest=StartApp` starts the app on the stand-in server and prints its screen. */
public class StartApp extends AppTest {

    @Test
    public void start() {
        MainActivity a = startApp();
        // What the page's load handler does (Robolectric runs no script): onloadend, then QueryLoginInfo.
        invoke("onloadend", "");
        invoke("QueryLoginInfo", new com.alibaba.fastjson.JSONObject());
        // Two seconds let the work posted by the load calls settle before anything is printed.
        run(2000);
        System.out.println("=== screen of " + a.getClass().getName() + " (server " + Constants.ServerHost + ")");
        print(a.getWindow().getDecorView(), "");
        WebView web = a.findViewById(R.id.web_view);
        System.out.println("=== loaded URL: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("=== answers sent to the page:");
        // subList is a view of the shared list, so the loop runs inside its lock; the min caps
        // output at ten and keeps a shorter list in range.
        synchronized (RecordingWebView.scripts) {
            for (String s : RecordingWebView.scripts.subList(0, Math.min(10, RecordingWebView.scripts.size()))) {
                System.out.println("  " + s);
            }
        }
    }

    /**
     * Depth-first with two spaces per level; a view that is not VISIBLE is skipped with its whole
     * subtree, and the id is shown as its resource entry name.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
