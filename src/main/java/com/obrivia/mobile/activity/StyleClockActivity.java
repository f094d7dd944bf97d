/*
 * Reads the "styleBean" extra and shows its records on the single page of a ViewPager, using the
 * countdown variant of the page layout and adapter. Tapping a record opens PreClockActivity with
 * both the tapped record and the full record list, so the preview screen can move between styles.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

/**
 * Lists clock styles from the "styleBean" extra in a one-column vertical list.
 */
public class StyleClockActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private AssemblyStyleAdapter_CountDown assemblyStyleAdapter;
    private RecyclerView recycler_view;
    /**
     * Must arrive as the "styleBean" extra; getRecords is called on it without a null check.
     */
    private AssemblyStyleBean styleBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style_clock;
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.vp_content);
    }

    @Override
    protected void loadData() {
        styleBean = (AssemblyStyleBean) getIntent().getSerializableExtra("styleBean");
        View content = LayoutInflater.from(this).inflate(R.layout.content_viewpager_countdown,null);
        recycler_view = content.findViewById(R.id.recycler_view_item);
        // One column, vertical, unlike the grid used by the other style screens.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        assemblyStyleAdapter = new AssemblyStyleAdapter_CountDown(this, styleBean.getRecords(), new AssemblyStyleAdapter_CountDown.OnItemClick() {
            @Override
            public void OnClick(AssemblyStyleBean.RecordsBean recordsBean) {
                Intent intent = new Intent(StyleClockActivity.this,PreClockActivity.class);
                // The cast is checked when it runs, so the list returned by getRecords must be
                // Serializable or this throws ClassCastException.
                intent.putExtra("recordsList",(Serializable) styleBean.getRecords());
                intent.putExtra("recordsBean",recordsBean);
                startActivity(intent);
            }
        });
        recycler_view.setAdapter(assemblyStyleAdapter);

        viewList.add(content);

        // One-page adapter: the stored view is added on instantiate and serves as its own key,
        // matched by identity in isViewFromObject.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }
}
