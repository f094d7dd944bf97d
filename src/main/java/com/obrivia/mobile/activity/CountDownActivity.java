/*
 * Shows the countdown styles from the "styleBean" extra as a vertical list inside a one-page
 * ViewPager. Tapping a record opens PreCountDownActivity and passes it both the full record list
 * and the chosen record. The page view is inflated by hand and kept in viewList. The inline
 * PagerAdapter reads viewList for its page count and for the views it adds and removes.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.AssemblyStyleAdapter_CountDown;
import com.obrivia.mobile.bean.AssemblyStyleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountDownActivity extends BaseActivity {
    private RecyclerView recycler_view;
    private AssemblyStyleAdapter_CountDown assemblyStyleAdapter;
    private ViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private AssemblyStyleBean styleBean;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_count_down;
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.vp_content);

    }

    @Override
    protected void loadData() {
        // The "styleBean" extra must be present, because its records feed both the adapter and
        // every click.
        styleBean = (AssemblyStyleBean) getIntent().getSerializableExtra("styleBean");
        // The view is inflated without a parent because the pager adds it to its container later,
        // in instantiateItem.
        View inflate = LayoutInflater.from(this).inflate(R.layout.content_viewpager_countdown, null);
        recycler_view = inflate.findViewById(R.id.recycler_view_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        assemblyStyleAdapter = new AssemblyStyleAdapter_CountDown(this,styleBean.getRecords(), new AssemblyStyleAdapter_CountDown.OnItemClick() {
            @Override
            public void OnClick(AssemblyStyleBean.RecordsBean recordsBean) {
                Intent intent = new Intent(CountDownActivity.this, PreCountDownActivity.class);
                // The list is cast to Serializable for putExtra, so the list object returned by
                // getRecords must be serializable at runtime.
                intent.putExtra("recordsList", (Serializable) styleBean.getRecords());
                intent.putExtra("recordsBean",recordsBean);
                startActivity(intent);
            }
        });
        recycler_view.setAdapter(assemblyStyleAdapter);
        viewList.add(inflate);
        // viewList holds one view, so the count is 1. instantiateItem adds a view and returns that
        // same object, which is why isViewFromObject can compare by identity. destroyItem removes
        // the view again.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
    }

}
