/*
 * Builds two fixed palettes of TextColorBean entries as a new ArrayList on every call, so a caller
 * can change its list without affecting other callers. Text-color entries pair a normal and a
 * selected swatch drawable with a color string. Background entries pair a background drawable and
 * a color string with center and left widget drawables. The two lists share the same colors but
 * differ in length, in string format and in order.
 */
package com.obrivia.mobile.bean;

import com.obrivia.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体颜色集合
 *
 */
public class TextColorUtil {


    /**
     * Returns 23 entries built with the three-argument constructor, so the widget drawable fields
     * stay 0 and bd stays null. Drawable N sits at index N-1; for example, bg_textcolor3 is at
     * index 2. Color strings are six hex digits with no leading '#', unlike the background list.
     */
    public static List<TextColorBean> getTextColorList() {
        List<TextColorBean> mList = new ArrayList<>();

        // Entries carry no id, so anything that refers to an entry by its position depends on this
        // order.
        mList.add(new TextColorBean(R.drawable.bg_textcolor1, R.drawable.bg_textcolor1_sel, "000000"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor2, R.drawable.bg_textcolor2_sel, "FFFFFF"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor3, R.drawable.bg_textcolor3_sel, "EB5040"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor4, R.drawable.bg_textcolor4_sel, "ED7470"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor5, R.drawable.bg_textcolor5_sel, "EF865B"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor6, R.drawable.bg_textcolor6_sel, "965635"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor7, R.drawable.bg_textcolor7_sel, "F6CC6B"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor8, R.drawable.bg_textcolor8_sel, "E3D297"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor9, R.drawable.bg_textcolor9_sel, "EFEAD8"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor10, R.drawable.bg_textcolor10_sel, "6AE48B"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor11, R.drawable.bg_textcolor11_sel, "92DD96"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor12, R.drawable.bg_textcolor12_sel, "5CAAA8"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor13, R.drawable.bg_textcolor13_sel, "75D8F7"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor14, R.drawable.bg_textcolor14_sel, "DEEAF5"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor15, R.drawable.bg_textcolor15_sel, "95ABC4"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor16, R.drawable.bg_textcolor16_sel, "AAA9AC"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor17, R.drawable.bg_textcolor17_sel, "E994B2"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor18, R.drawable.bg_textcolor18_sel, "EA3891"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor19, R.drawable.bg_textcolor19_sel, "B970E9"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor20, R.drawable.bg_textcolor20_sel, "7860F6"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor21, R.drawable.bg_textcolor21_sel, "5352E4"));

        mList.add(new TextColorBean(R.drawable.bg_textcolor22, R.drawable.bg_textcolor22_sel, "5068B7"));
        mList.add(new TextColorBean(R.drawable.bg_textcolor23, R.drawable.bg_textcolor23_sel, "458EF7"));

        return mList;
    }

    /**
     * Returns 24 entries built with the four-argument constructor, so textcolor_bg_sel stays 0 for
     * every entry. Color strings carry a leading '#'. Index and drawable number do not line up:
     * rl_bg23 and rl_bg24 sit at indexes 1 and 2, so each index k from 3 to 23 holds rl_bg(k-1).
     * For example, index 5 holds rl_bg4.
     */
    public static List<TextColorBean> getTextBgList() {


        List<TextColorBean> mList1 = new ArrayList<>();

        // Only this first entry has an eight-digit color and uses widget_bg1 as its left widget
        // drawable. Every later entry passes its own rl_bg drawable as both background and left
        // widget.
        mList1.add(new TextColorBean(R.drawable.rl_bg1, "#00000000", R.drawable.widget_bg1, R.drawable.widget_bg1));
        mList1.add(new TextColorBean(R.drawable.rl_bg23, "#000000", R.drawable.widget_bg23, R.drawable.rl_bg23));
        mList1.add(new TextColorBean(R.drawable.rl_bg24, "#FFFFFF", R.drawable.widget_bg24, R.drawable.rl_bg24));
        mList1.add(new TextColorBean(R.drawable.rl_bg2, "#EB5040", R.drawable.widget_bg2, R.drawable.rl_bg2));
        mList1.add(new TextColorBean(R.drawable.rl_bg3, "#ED7470", R.drawable.widget_bg3, R.drawable.rl_bg3));

        mList1.add(new TextColorBean(R.drawable.rl_bg4, "#EF865B", R.drawable.widget_bg4, R.drawable.rl_bg4));
        mList1.add(new TextColorBean(R.drawable.rl_bg5, "#965635", R.drawable.widget_bg5, R.drawable.rl_bg5));

        mList1.add(new TextColorBean(R.drawable.rl_bg6, "#F6CC6B", R.drawable.widget_bg6, R.drawable.rl_bg6));
        mList1.add(new TextColorBean(R.drawable.rl_bg7, "#E3D297", R.drawable.widget_bg7, R.drawable.rl_bg7));
        mList1.add(new TextColorBean(R.drawable.rl_bg8, "#EFEAD8", R.drawable.widget_bg8, R.drawable.rl_bg8));

        mList1.add(new TextColorBean(R.drawable.rl_bg9, "#6AE48B", R.drawable.widget_bg9, R.drawable.rl_bg9));
        mList1.add(new TextColorBean(R.drawable.rl_bg10, "#92DD96", R.drawable.widget_bg10, R.drawable.rl_bg10));
        mList1.add(new TextColorBean(R.drawable.rl_bg11, "#5CAAA8", R.drawable.widget_bg11, R.drawable.rl_bg11));

        mList1.add(new TextColorBean(R.drawable.rl_bg12, "#75D8F7", R.drawable.widget_bg12, R.drawable.rl_bg12));
        // From here the order runs opposite to the tail of getTextColorList. After 75D8F7 this
        // list goes from 458EF7 to DEEAF5, while the text list goes from DEEAF5 to 458EF7.
        // Together with the extra entry at index 0, this means a position in one list cannot be
        // reused as an index into the other.
        mList1.add(new TextColorBean(R.drawable.rl_bg13, "#458EF7", R.drawable.widget_bg13, R.drawable.rl_bg13));
        mList1.add(new TextColorBean(R.drawable.rl_bg14, "#5068B7", R.drawable.widget_bg14, R.drawable.rl_bg14));

        mList1.add(new TextColorBean(R.drawable.rl_bg15, "#5352E4", R.drawable.widget_bg15, R.drawable.rl_bg15));
        mList1.add(new TextColorBean(R.drawable.rl_bg16, "#7860F6", R.drawable.widget_bg16, R.drawable.rl_bg16));
        mList1.add(new TextColorBean(R.drawable.rl_bg17, "#B970E9", R.drawable.widget_bg17, R.drawable.rl_bg17));

        mList1.add(new TextColorBean(R.drawable.rl_bg18, "#EA3891", R.drawable.widget_bg18, R.drawable.rl_bg18));
        mList1.add(new TextColorBean(R.drawable.rl_bg19, "#E994B2", R.drawable.widget_bg19, R.drawable.rl_bg19));
        mList1.add(new TextColorBean(R.drawable.rl_bg20, "#AAA9AC", R.drawable.widget_bg20, R.drawable.rl_bg20));

        mList1.add(new TextColorBean(R.drawable.rl_bg21, "#95ABC4", R.drawable.widget_bg21, R.drawable.rl_bg21));
        mList1.add(new TextColorBean(R.drawable.rl_bg22, "#DEEAF5", R.drawable.widget_bg22, R.drawable.rl_bg22));


        return mList1;

    }

}
