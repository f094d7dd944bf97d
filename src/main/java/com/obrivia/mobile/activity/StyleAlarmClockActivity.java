/*
 * Shows alarm clock styles kept on the device as a two-column grid on the single page of a
 * ViewPager. loadData starts LoadDownloadTask and then builds the page, so the task's callback
 * finds recycler_view assigned only if it arrives after loadData returns. On success the callback
 * parses the returned string as a JSON array of LocalPathBean, builds the adapter and attaches it.
 * Tapping an item opens PreAlarmClockActivity with that bean.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.AssemblyStyleAdapter_local;
import com.obrivia.mobile.bean.LocalPathBean;
import com.obrivia.mobile.imagechooser.LoadDownloadTask;
import com.obrivia.mobile.imagechooser.OnTaskResultListener;

import java.util.ArrayList;
import java.util.List;

public class StyleAlarmClockActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Pages for the pager; loadData adds exactly one.
     */
    private List<View> viewList = new ArrayList<>();
    private AssemblyStyleAdapter_local assemblyStyleAdapter;
    private RecyclerView recycler_view;
    /**
     * Kept so a second load can be skipped while one is running.
     */
    private LoadDownloadTask mLoadDownloadTask = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style_alarm_clock;
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.vp_content);
    }
    private void QueryDownloadWallpaper() {

        // Only a RUNNING task blocks; a finished or not-yet-started task is replaced by a new one.
        if (mLoadDownloadTask != null && mLoadDownloadTask.getStatus()== AsyncTask.Status.RUNNING)
            return;

        mLoadDownloadTask = new LoadDownloadTask(this, new OnTaskResultListener()
        {
            @Override
            public void onResult(boolean success, String msg, Object data)
            {
                // On failure or null data nothing is attached, so the grid stays empty; data is
                // expected to be a JSON string.
                if (success && data != null)
                {
                    List<LocalPathBean> datas = JSON.parseArray((String) data,LocalPathBean.class);
                    assemblyStyleAdapter = new AssemblyStyleAdapter_local(StyleAlarmClockActivity.this, datas, new AssemblyStyleAdapter_local.OnItemClick() {
                        @Override
                        public void OnClick(LocalPathBean recordsBean) {
                            Intent intent = new Intent(StyleAlarmClockActivity.this,PreAlarmClockActivity.class);
                            // The tapped bean travels under the key "localPathBean" for the
                            // preview screen to read.
                            intent.putExtra("localPathBean",recordsBean);
                            startActivity(intent);
                        }
                    });
                    recycler_view.setAdapter(assemblyStyleAdapter);
                }
            }
        });

        mLoadDownloadTask.execute();
    }
    @Override
    protected void loadData() {
        // Started before recycler_view exists; the callback depends on that field being set by the
        // time it runs.
        QueryDownloadWallpaper();
        View content = LayoutInflater.from(this).inflate(R.layout.content_viewpager,null);
        recycler_view = content.findViewById(R.id.recycler_view_item);
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);

        viewList.add(content);

        // Single-page adapter: instantiateItem adds the stored view and returns that same view as
        // its key, which is why isViewFromObject compares by identity.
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
