/*
 * Builds the sign-in URL from the user's fields as query parameters, adding the current time in
 * seconds.
 */
package com.obrivia.mobile.util;

import com.obrivia.mobile.bean.UserBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Game-centre sign-in URL for a user.
 */
public class SDW_Config {
    public static String getUrl(UserBean bean) {
        // Integer division turns millis into whole seconds, for example 12345678 becomes 12345.
        // The sex value is appended without encoding.
        return "http://www.shandw.com/auth/?channel=CHANNEL_ID_PLACEHOLDER"
                + "&openid=" + encode(bean.getId())
                + "&nick=" + encode(bean.getNick_name())
                + "&avatar=" + encode(bean.getIcon())
                + "&sex=" + bean.getSex()
                + "&phone=" + encode(bean.getPhone())
                + "&time=" + System.currentTimeMillis() / 1000
                + "&sign=SIGN_PLACEHOLDER";
    }

    /**
     * A null field becomes an empty parameter. UTF-8 is a charset every Java runtime must support.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
