/*
 * Pages three guide pictures in a ViewPager, inflating a fresh guide_page view for each position
 * and removing it when the pager lets it go. Only the last page shows the enter button. That
 * button sends message 262 to MainActivity's mHandler, and the handler decides what the message
 * does.
 */
package com.obrivia.mobile.guiidpage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obrivia.mobile.MainActivity;
import com.obrivia.mobile.R;

/** First-start guide pages over the H5 page; the last page's button closes them (message 262). */
public class GuidePagerAdapter extends PagerAdapter {

    private static final int[] PAGES = {
            R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3
    };

    private final MainActivity mActivity;

    public GuidePagerAdapter(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching and added below, so the same view sits in the
        // container and is returned as the page key.
        View page = LayoutInflater.from(mActivity).inflate(R.layout.guide_page, container, false);
        ((ImageView) page.findViewById(R.id.guide_page_image)).setImageResource(PAGES[position]);
        View enter = page.findViewById(R.id.guide_page_enter);
        // Pages are recreated as the pager scrolls, so the button is set both ways each time:
        // visible with a listener on the last page, gone on every other page.
        if (position == PAGES.length - 1) {
            enter.setVisibility(View.VISIBLE);
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.mHandler.sendEmptyMessage(262);
                }
            });
        } else {
            enter.setVisibility(View.GONE);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
