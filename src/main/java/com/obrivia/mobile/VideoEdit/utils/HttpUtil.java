/*
 * Fetches a URL with GET on a new thread per call, after appending URL-encoded parameters, and
 * hands the body or an error text to the HttpResponse given to the constructor. Both callbacks run
 * on that background thread, not the main thread, so a caller that updates views has to switch
 * threads itself, for example through UIThreadUtil.
 */
package com.obrivia.mobile.VideoEdit.utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a GET request on a background thread and hands the body, or the failure, to an HttpResponse.
 */
public class HttpUtil {
    private HttpResponse mResponse;

    public HttpUtil(HttpResponse response) {
        mResponse = response;
    }

    /**
     * Each call starts its own thread, so several requests may run at once and report to the same
     * mResponse in any order.
     */
    public void sendGetHttp(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder sb = new StringBuilder(url);
                    if (params != null && !params.isEmpty()) {
                        // Uses & when the base already holds a query, so "…/a?x=1" with {k: "a b"}
                        // becomes "…/a?x=1&k=a+b"; parameter order follows the map's iteration
                        // order.
                        sb.append(url.contains("?") ? "&" : "?");
                        boolean first = true;
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (!first) {
                                sb.append("&");
                            }
                            first = false;
                            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    int code = conn.getResponseCode();
                    // Any status but 200 is reported as "http <code>", and that includes the other
                    // 2xx codes.
                    if (code != HttpURLConnection.HTTP_OK) {
                        mResponse.onFail("http " + code);
                        return;
                    }
                    mResponse.onSuccess(Util.getString(conn.getInputStream()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown inside onSuccess is caught here too, so that request
                    // then also reaches onFail.
                    mResponse.onFail(e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface HttpResponse {
        void onSuccess(Object result);

        void onFail(String err);
    }
}
