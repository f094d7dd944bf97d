package com.obrivia.mobile.horizontalscrollmenu;

import android.view.View;

import com.obrivia.mobile.bean.HelpBean;

import java.util.List;

/**
 * Feeds a HorizontalScrollMenu: one tab per menu item, one page per content view.
 */
public abstract class BaseAdapter {

    /**
     * Menu items and content views are paired by index. Each tab's text comes from the item's
     * title.
     */
    public abstract List<HelpBean.RecordsBean> getMenuItems();

    public abstract List<View> getContentViews();

    /**
     * Called with false for the page that was left and with true for the page that was entered.
     */
    public abstract void onPageChanged(int currentSelectPage, boolean select);
}
