package com.obrivia.mobile.advert;

/**
 * GDT ad SDK set-up helper.
 */
public class TencentUtil {
    /**
     * The image loader user-agent step of the GDT set-up; the app loads no images through that loader, so it does nothing.
     */
    public static void setAQueryImageUserAgent() {
    }
}
