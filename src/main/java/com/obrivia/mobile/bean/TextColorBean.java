/*
 * Holds one palette entry in one of three shapes, chosen by constructor. It can be a text-color
 * swatch with normal and selected drawables plus a color string, a background entry with a color
 * string and center and left widget drawables, or a bitmap drawable alone. Each constructor sets
 * only its own fields, so the others keep Java defaults of 0 or null unless a setter fills them
 * later.
 */
package com.obrivia.mobile.bean;

import android.graphics.drawable.BitmapDrawable;

public class TextColorBean {


    /**
     * Set only by the BitmapDrawable constructor or by setBd; the other constructors leave it
     * null.
     */
    private BitmapDrawable bd ;
    //字体颜色背景
    private int textcolor_bg;
    //字体颜色选中的背景
    private int textcolor_bg_sel;
    //字体颜色的色值
    private String textcolor_color;

    /**
     * These drawable ids are filled only by the four-argument constructor. The other constructors
     * leave both at 0, which is not a valid resource id.
     */
    private int left_widget_bg;
    private int center_widget_bg;

    public int getLeft_widget_bg() {
        return left_widget_bg;
    }

    public void setLeft_widget_bg(int left_widget_bg) {
        this.left_widget_bg = left_widget_bg;
    }

    public int getCenter_widget_bg() {
        return center_widget_bg;
    }

    public void setCenter_widget_bg(int center_widget_bg) {
        this.center_widget_bg = center_widget_bg;
    }

    public BitmapDrawable getBd() {
        return bd;
    }

    public void setBd(BitmapDrawable bd) {
        this.bd = bd;
    }

    public int getTextcolor_bg() {
        return textcolor_bg;
    }

    public void setTextcolor_bg(int textcolor_bg) {
        this.textcolor_bg = textcolor_bg;
    }

    public int getTextcolor_bg_sel() {
        return textcolor_bg_sel;
    }

    public void setTextcolor_bg_sel(int textcolor_bg_sel) {
        this.textcolor_bg_sel = textcolor_bg_sel;
    }

    public String getTextcolor_color() {
        return textcolor_color;
    }

    public void setTextcolor_color(String textcolor_color) {
        this.textcolor_color = textcolor_color;
    }

    public TextColorBean(int textcolor_bg, int textcolor_bg_sel, String textcolor_color) {
        this.textcolor_bg = textcolor_bg;
        this.textcolor_bg_sel = textcolor_bg_sel;
        this.textcolor_color = textcolor_color;
    }

    /**
     * The argument order puts the color string second and center before left, which differs from
     * the field order. getTextBgList passes its values in exactly this order.
     */
    public TextColorBean(int textcolor_bg, String textcolor_color, int center_widget_bg, int left_widget_bg) {
        this.textcolor_bg = textcolor_bg;
        this.textcolor_color = textcolor_color;
        this.center_widget_bg = center_widget_bg;
        this.left_widget_bg = left_widget_bg;
    }
    public  TextColorBean(BitmapDrawable bd){
        this.bd = bd ;
    }
}
