/*
 * Shows the records of an AssemblyStyleBean as a two-column grid and turns a tap into a
 * live-wallpaper apply request. The grid sits in the single page of a ViewPager. A record with
 * sort 1 first needs camera permission and targets CameraWallpaperService, and sort 2 targets
 * LightnWallpaperService. When DateUtils.isTodayFirst returns true for that kind's key, the apply
 * goes through CommonHttp.UseZujianAd, and only its isSure callback stores the current time under
 * the key and opens the system chooser. Permission results are passed on to PermisstionUtil so
 * that the pending callback from requestPermissions can run.
 */
package com.obrivia.mobile.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.AssemblyStyleAdapter_Shunt;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.util.CommonHttp;
import com.obrivia.mobile.util.DateUtils;
import com.obrivia.mobile.util.PermisstionUtil;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.obrivia.mobile.util.YouMengUtil;
import com.obrivia.mobile.wallpaperservice.CameraWallpaperService;
import com.obrivia.mobile.wallpaperservice.LightnWallpaperService;

import java.util.ArrayList;
import java.util.List;

public class StyleShuntActivity extends BaseActivity {
    /**
     * Received from the launching intent. Its records are the grid's data and decide which
     * wallpaper service each tap targets.
     */
    private AssemblyStyleBean styleBean;
    private ViewPager viewPager;
    private RecyclerView recycler_view;
    /**
     * Pages of the ViewPager. Only one view is ever added, so the pager has exactly one page.
     */
    private List<View> viewList = new ArrayList<>();
    private AssemblyStyleAdapter_Shunt assemblyStyleAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style_shunt;
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.vp_content);
    }

    @Override
    protected void loadData() {
        // Precondition: the launching intent must carry an AssemblyStyleBean under "styleBean".
        // Without it this is null, and getRecords below would throw.
        styleBean = (AssemblyStyleBean) getIntent().getSerializableExtra("styleBean");
        // Inflated with no parent because the PagerAdapter attaches it to the pager container
        // itself in instantiateItem.
        View view = LayoutInflater.from(StyleShuntActivity.this).inflate(R.layout.content_viewpager, null);
        recycler_view = view.findViewById(R.id.recycler_view_item);
        // Two spans with vertical scrolling, so records fill row by row: records 0 and 1 on the
        // first row, 2 and 3 on the next.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(StyleShuntActivity.this, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(gridLayoutManager);
        assemblyStyleAdapter = new AssemblyStyleAdapter_Shunt(StyleShuntActivity.this, styleBean.getRecords(), new AssemblyStyleAdapter_Shunt.OnItemClick() {
            @Override
            public void OnClick(final AssemblyStyleBean.RecordsBean bean) {
                // Only sort values 1 and 2 are handled. Any other sort makes the tap do nothing.
                if (bean.getSort()==1){

                    // Request code 100 is matched when onRequestPermissionsResult hands the result
                    // to PermisstionUtil, which then calls granted or denied.
                    PermisstionUtil.requestPermissions(StyleShuntActivity.this, PermisstionUtil.CAMERA, 100, "正在请求拍照权限", new PermisstionUtil.OnPermissionResult() {
                        @Override
                        public void granted(int requestCode) {
                            // The camera wallpaper uses its own key, "toast_shunt_first", so its
                            // daily gate is tracked apart from the sort-2 one.
                            if (DateUtils.isTodayFirst("toast_shunt_first")){
                                CommonHttp.UseZujianAd(StyleShuntActivity.this, new CommonHttp.OnCommonHttpListener() {
                                    @Override
                                    public void isSure() {
                                        // The millisecond timestamp is saved as a string under the
                                        // same key that isTodayFirst checked. The gate is skipped
                                        // only after isSure has run.
                                        SpUtil.getInstance().setStringValue("toast_shunt_first",System.currentTimeMillis()+"");
                                        YouMengUtil.SendDataCollection(StyleShuntActivity.this,"MagicwallpaperApply_Click");

                                        // ACTION_CHANGE_LIVE_WALLPAPER with
                                        // EXTRA_LIVE_WALLPAPER_COMPONENT opens the system preview
                                        // for this specific service rather than the general
                                        // picker.
                                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(StyleShuntActivity.this, CameraWallpaperService.class));
                                        startActivity(intent);
                                    }

                                    // When this callback fires, nothing happens: the chooser is
                                    // not opened and the key is not updated, so the next tap meets
                                    // the gate again.
                                    @Override
                                    public void NoVip() {

                                    }
                                });
                            }else {
                                // Gate not active for this key: the event is reported and the
                                // chooser opens directly, with no ad step.
                                YouMengUtil.SendDataCollection(StyleShuntActivity.this,"MagicwallpaperApply_Click");

                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(StyleShuntActivity.this, CameraWallpaperService.class));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void denied(int requestCode) {
                            ToastUtil.show("拍照权限被禁止");
                        }
                    });
                }else if (bean.getSort()==2){
                    // No permission is requested for sort 2. The gate uses "toast_shunt2_first",
                    // independent of the camera key.
                    if (DateUtils.isTodayFirst("toast_shunt2_first")){
                        CommonHttp.UseZujianAd(StyleShuntActivity.this, new CommonHttp.OnCommonHttpListener() {
                            @Override
                            public void isSure() {
                                // Recording the time here, and not before UseZujianAd, keeps the
                                // gate active until the ad flow confirms through isSure.
                                SpUtil.getInstance().setStringValue("toast_shunt2_first",System.currentTimeMillis()+"");

                                YouMengUtil.SendDataCollection(StyleShuntActivity.this,"MagicwallpaperApply_Click");

                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(StyleShuntActivity.this, LightnWallpaperService.class));
                                startActivity(intent);
                            }

                            @Override
                            public void NoVip() {

                            }
                        });
                    }else {
                        YouMengUtil.SendDataCollection(StyleShuntActivity.this,"MagicwallpaperApply_Click");

                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(StyleShuntActivity.this, LightnWallpaperService.class));
                        startActivity(intent);
                    }

                }


            }
        });
        // The adapter is attached before the view is added to viewList, so the page is fully set
        // up before the pager can show it.
        recycler_view.setAdapter(assemblyStyleAdapter);
        viewList.add(view);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Always 1 in practice, because loadData adds a single view.
                return viewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same view that instantiateItem added for this position. The view
                // stays in viewList for reuse.
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The page view itself is returned as the key object, which is why
                // isViewFromObject can compare by identity.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the OnPermissionResult callback passed at request code 100
        // would never be invoked.
        PermisstionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
