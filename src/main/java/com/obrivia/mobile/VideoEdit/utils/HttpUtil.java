package com.obrivia.mobile.VideoEdit.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

    public void sendGetHttp(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder sb = new StringBuilder(url);
                    if (params != null && !params.isEmpty()) {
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
                    if (code != HttpURLConnection.HTTP_OK) {
                        mResponse.onFail("http " + code);
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    is.close();
                    mResponse.onSuccess(bytes.toString(getCharset(conn.getContentType())));
                } catch (Exception e) {
                    e.printStackTrace();
                    mResponse.onFail(e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    public interface HttpResponse {
        void onSuccess(Object result);

        void onFail(String err);
    }
}
