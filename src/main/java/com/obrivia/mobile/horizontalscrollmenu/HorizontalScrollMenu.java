/*
 * Vertical layout built in code: a scrollable RadioGroup of tabs above a MyViewPager that fills
 * the rest. setAdapter makes one RadioButton per menu item and one page per content view. It keeps
 * tab and page in step both ways: checking a tab moves the pager, and a page change checks its tab
 * through selectTab. selectTab also centres the tab and tells the adapter which page was left and
 * which was entered.
 */
package com.obrivia.mobile.horizontalscrollmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.mobile.bean.HelpBean;

import java.util.List;

/**
 * A scrollable row of tabs, one per menu item, over a MyViewPager that pages the adapter's content views.
 */
public class HorizontalScrollMenu extends LinearLayout {
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_CHECKED = 0xFF2196F3;

    private final HorizontalScrollView mScrollView;
    private final RadioGroup mItems;
    private final MyViewPager mViewPager;
    private BaseAdapter mAdapter;
    /**
     * Index of the page last reported as selected; it is -1 before the first selection, so that
     * selection reports no page as left.
     */
    private int mCurrent = -1;

    public HorizontalScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mItems = new RadioGroup(context);
        mItems.setOrientation(HORIZONTAL);
        mScrollView.addView(mItems, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewPager = new MyViewPager(context);
        mViewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager all the height left under the tab row.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setSwiped(boolean swiped) {
        mViewPager.setSwiped(swiped);
    }

    /**
     * Tabs are appended to mItems without clearing it, so a second call adds a second row of tabs;
     * tab i pairs with page i by position.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        List<HelpBean.RecordsBean> items = adapter.getMenuItems();
        final List<View> views = adapter.getContentViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // The checked state comes first and the empty set, which matches any state, comes second,
        // so a checked tab is blue and every other tab is grey.
        ColorStateList textColor = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{COLOR_CHECKED, COLOR_NORMAL});
        for (HelpBean.RecordsBean item : items) {
            RadioButton tab = new RadioButton(getContext());
            tab.setButtonDrawable((Drawable) null);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(textColor);
            tab.setText(item.getTitle());
            // RadioGroup gives each child that has no id a generated one, and the check listener
            // and selectTab both use that id.
            mItems.addView(tab, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.indexOfChild(group.findViewById(checkedId));
                // Without this guard, setCurrentItem would fire onPageSelected, which checks this
                // tab again and loops.
                if (index >= 0 && index != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Selects the first tab and reports page 0 as entered; with no content views nothing is
        // checked or reported.
        if (!views.isEmpty()) {
            selectTab(0);
        }
    }

    private void selectTab(int position) {
        View tab = mItems.getChildAt(position);
        if (tab != null) {
            mItems.check(tab.getId());
            // Centres the tab: left 300, width 100 and scroll width 400 give 300 - 150 = 150.
            // Before the first layout all these values are 0, so the call from setAdapter scrolls
            // to 0.
            mScrollView.smoothScrollTo(tab.getLeft() - (mScrollView.getWidth() - tab.getWidth()) / 2, 0);
        }
        // The adapter hears each change once, first the left page with false, then the new one
        // with true; reselecting the current page reports nothing.
        if (mAdapter != null && position != mCurrent) {
            if (mCurrent >= 0) {
                mAdapter.onPageChanged(mCurrent, false);
            }
            mCurrent = position;
            mAdapter.onPageChanged(position, true);
        }
    }
}
