/*
 * Lists charging-screen styles from the "styleBean" extra in a two-column grid on the single page
 * of a ViewPager; tapping a style opens PreChargeActivity with that record. onResume redraws the
 * list and shows a recovery label only while a service named BatteryService is running. Tapping
 * that label stops the service, stores 0 under "charge_style_type", hides the label and redraws
 * the list.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.AssemblyStyleAdapter;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.service.BatteryService;
import com.obrivia.mobile.service.ServiceUtils;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StyleChargeActivity extends BaseActivity {


    private ViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private AssemblyStyleAdapter assemblyStyleAdapter;
    /**
     * Read from the intent in loadData; it must be present, since its records are read without a
     * null check.
     */
    private AssemblyStyleBean styleBean;
    private RecyclerView recycler_view;
    private TextView tv_recovery;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style_charge;
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.vp_content);
        tv_recovery = findViewById(R.id.tv_recovery);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until loadData has built the adapter; otherwise the items are redrawn so they
        // reflect anything changed while another screen was open.
        if(assemblyStyleAdapter!=null){
            assemblyStyleAdapter.notifyDataSetChanged();
        }
        // The lookup is by fully qualified class name, so this string must match BatteryService's
        // name exactly.
        if(ServiceUtils.isServiceRunning(this,"com.obrivia.mobile.service.BatteryService")){
            tv_recovery.setVisibility(View.VISIBLE);
            tv_recovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 恢复成功!
                    StyleChargeActivity.this.stopService(new Intent(StyleChargeActivity.this, BatteryService.class));
                    ToastUtil.show("恢复成功");
                    tv_recovery.setVisibility(View.GONE);
                    // Written after the service is stopped; the list is then redrawn so it matches
                    // the stored value.
                    SpUtil.getInstance().setIntValue("charge_style_type",0);
                    if(assemblyStyleAdapter!=null){
                        assemblyStyleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            tv_recovery.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // A missing extra gives null here and getRecords below then throws.
        styleBean = (AssemblyStyleBean) getIntent().getSerializableExtra("styleBean");
        View content = LayoutInflater.from(this).inflate(R.layout.content_viewpager,null);
        recycler_view = content.findViewById(R.id.recycler_view_item);
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        assemblyStyleAdapter = new AssemblyStyleAdapter(this, styleBean.getRecords(), new AssemblyStyleAdapter.OnItemClick() {
            @Override
            public void OnClick(AssemblyStyleBean.RecordsBean recordsBean) {
                Intent intent = new Intent(StyleChargeActivity.this,PreChargeActivity.class);
                // Only the tapped record is passed, under "recordsBean".
                intent.putExtra("recordsBean",recordsBean);
                startActivity(intent);
            }
        });
        recycler_view.setAdapter(assemblyStyleAdapter);

        viewList.add(content);

        // One-page adapter: each stored view is added on instantiate and is itself the key, so
        // isViewFromObject compares identity.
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
