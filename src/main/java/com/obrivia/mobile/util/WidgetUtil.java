/*
 * Holds string keys for clock and countdown widgets, in three numbered slots per setting.
 */
package com.obrivia.mobile.util;

/**
 * Each value is its constant's name in lower case, so no two keys are equal and a key can be
 * matched back to its constant.
 */
public class WidgetUtil {

    /**
     * 小部件时钟背景文件资源
     **/
    public static final String WIDGET_CLOCK_BG_1 = "widget_clock_bg_1";
    /**
     * Background keys put the slot number last, and the _BITMAP variants append that word after
     * the number.
     */
    public static final String WIDGET_CLOCK_BG_2 = "widget_clock_bg_2";
    public static final String WIDGET_CLOCK_BG_3 = "widget_clock_bg_3";

    /**
     * 小部件时钟背景
     **/
    public static final String WIDGET_CLOCK_BG_1_BITMAP = "widget_clock_bg_1_bitmap";
    public static final String WIDGET_CLOCK_BG_2_BITMAP = "widget_clock_bg_2_bitmap";
    public static final String WIDGET_CLOCK_BG_3_BITMAP = "widget_clock_bg_3_bitmap";

    // 小部件时钟字体颜色
    public static final String WIDGET_CLOCK_TEXTCOLOR_1 = "widget_clock_textcolor_1";
    /**
     * Text colour keys also end with the slot number. The three clock groups match the first three
     * countdown groups, with the prefix "widget_clock" in place of "widget_countdown".
     */
    public static final String WIDGET_CLOCK_TEXTCOLOR_2 = "widget_clock_textcolor_2";
    public static final String WIDGET_CLOCK_TEXTCOLOR_3 = "widget_clock_textcolor_3";

    /**
     * 小部件倒计时背景文件资源
     **/
    public static final String WIDGET_COUNTDOWN_BG_1 = "widget_countdown_bg_1";
    public static final String WIDGET_COUNTDOWN_BG_2 = "widget_countdown_bg_2";
    public static final String WIDGET_COUNTDOWN_BG_3 = "widget_countdown_bg_3";

    /**
     * 小部件背景
     **/
    public static final String WIDGET_COUNTDOWN_BG_1_BITMAP = "widget_countdown_bg_1_bitmap";
    public static final String WIDGET_COUNTDOWN_BG_2_BITMAP = "widget_countdown_bg_2_bitmap";
    public static final String WIDGET_COUNTDOWN_BG_3_BITMAP = "widget_countdown_bg_3_bitmap";

    // 小部件字体颜色
    public static final String WIDGET_COUNTDOWN_TEXTCOLOR_1 = "widget_countdown_textcolor_1";
    /**
     * Slot numbers 1 to 3 line up across groups, so slot 2 uses every key ending in, or holding,
     * "_2".
     */
    public static final String WIDGET_COUNTDOWN_TEXTCOLOR_2 = "widget_countdown_textcolor_2";
    public static final String WIDGET_COUNTDOWN_TEXTCOLOR_3 = "widget_countdown_textcolor_3";

    // 小部件倒计时名称
    public static final String WIDGET_COUNTDOWN_1_NAME = "widget_countdown_1_name";
    /**
     * Name, description and date keys put the slot number before the field word
     * ("widget_countdown_1_name"), unlike the background and colour keys. Code that builds these
     * keys from a number must follow each group's own pattern.
     */
    public static final String WIDGET_COUNTDOWN_2_NAME = "widget_countdown_2_name";
    public static final String WIDGET_COUNTDOWN_3_NAME = "widget_countdown_3_name";

    // 小部件倒计时描述
    public static final String WIDGET_COUNTDOWN_1_DES = "widget_countdown_1_des";
    public static final String WIDGET_COUNTDOWN_2_DES = "widget_countdown_2_des";
    public static final String WIDGET_COUNTDOWN_3_DES = "widget_countdown_3_des";

    // 小部件倒计时日期
    public static final String WIDGET_COUNTDOWN_1_DATE = "widget_countdown_1_date";
    /**
     * The same slot order is used here as in every other countdown group.
     */
    public static final String WIDGET_COUNTDOWN_2_DATE = "widget_countdown_2_date";
    public static final String WIDGET_COUNTDOWN_3_DATE = "widget_countdown_3_date";

}
