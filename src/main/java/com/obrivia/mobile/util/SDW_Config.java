package com.obrivia.mobile.util;

import com.obrivia.mobile.bean.UserBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Game-centre sign-in URL for a user.
 */
public class SDW_Config {
    public static final String URL = "http://www.shandw.com/auth/";
    public static final String CHANNEL = "CHANNEL_ID_PLACEHOLDER";
    public static final String SIGN = "SIGN_PLACEHOLDER";

    public static String getUrl(UserBean bean) {
        return URL + "?channel=" + CHANNEL
                + "&openid=" + encode(bean.getId())
                + "&nick=" + encode(bean.getNick_name())
                + "&avatar=" + encode(bean.getIcon())
                + "&sex=" + bean.getSex()
                + "&phone=" + encode(bean.getPhone())
                + "&time=" + System.currentTimeMillis() / 1000
                + "&sign=" + SIGN;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
