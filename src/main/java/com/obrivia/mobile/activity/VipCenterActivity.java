/*
 * Membership screen that loads the user's VIP state and the list of purchasable plans, then starts
 * payment for the chosen plan. initUI sizes the header to a square of screen width, lays the user
 * card over it, and initialises UserManager. Every resume runs a chain: user info first, then the
 * expiry date for VIP users, then the plan list. vipData holds the plan to buy: it defaults to the
 * first plan returned and changes on each tap. The subscribe button sends it to PayActivity.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.Constants;
import com.obrivia.mobile.R;
import com.obrivia.mobile.UserManager;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.adapter.VipAdapter;
import com.obrivia.mobile.bean.CommonBean;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.bean.VipBean;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.util.DisplayUtil;
import com.obrivia.mobile.util.GlideUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.obrivia.mobile.util.YouMengUtil;

import java.io.File;
import java.util.List;

public class VipCenterActivity extends BaseActivity {
    private Button btn_sub;
    private RecyclerView recycler_view;
    private VipAdapter vipAdapter;
    private TextView tv_nickname;
    private ImageView iv_head;
    private UserBean userBean;
    private TextView tv_vip;
    /**
     * Null until getVipList succeeds. While it is null, the subscribe button only shows a toast.
     */
    private VipBean vipData;
    private LinearLayout ll_top_bili;
    private RelativeLayout rl_userinfo;
    private TextView tv_agreement;//协议
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    protected void initUI() {
        btn_sub = findViewById(R.id.btn_sub);
        recycler_view = findViewById(R.id.recycler_view);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_head = findViewById(R.id.iv_head);
        tv_vip = findViewById(R.id.tv_vip);
        ll_top_bili = findViewById(R.id.ll_top_bili);
        rl_userinfo = findViewById(R.id.rl_userinfo);

        // The header's height is set to the screen width, making it square. For example, 1080 px
        // wide gives a header 1080 px tall.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The cast requires ll_top_bili's parent in the layout to be a LinearLayout, otherwise a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top_bili.getLayoutParams();
        layoutParams.height = width;
        ll_top_bili.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl_userinfo.getLayoutParams();
        // The user card's top sits 80 dp above the header's bottom edge. If dp2px returns 240 for
        // 80 dp, a 1080 px screen gives a topMargin of 840.
        layoutParams1.topMargin = width- DisplayUtil.dp2px(this,80);
        rl_userinfo.setLayoutParams(layoutParams1);

        tv_agreement = findViewById(R.id.tv_agreement);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VipCenterActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        // Sets the shared Constants.FileDirPath before UserManager.Init, which receives
        // "<filesDir>/UserInfo" built from it.
        Constants.FileDirPath = getFilesDir().getAbsolutePath();
        UserManager.Init(Constants.FileDirPath + File.separator + "UserInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from PayActivity, so the VIP label, button art
        // and plan list are fetched again each time.
        getUserInfo();
    }

    private void getUserInfo() {
        RequestUtils.getUserInfo(VipCenterActivity.this, new MyObserver<UserBean>(VipCenterActivity.this) {
            @Override
            public void onSuccess(UserBean record) {
                userBean = record;
                tv_nickname.setText(userBean.getNick_name());
                GlideUtil.loadCircle(VipCenterActivity.this, userBean.getIcon(), iv_head);
                // Only VIP users trigger a second request, for the expiry date. Others get a fixed
                // prompt and the non-VIP button art.
                if (userBean.isVip()) {
                    getOverDate();
                    btn_sub.setBackground(getResources().getDrawable(R.mipmap.btn_vip));
                } else {
                    tv_vip.setText("一起加入消除广告怪~");
                    btn_sub.setBackground(getResources().getDrawable(R.mipmap.btn_novip));
                }
                // The plan list is requested only after user info succeeds. If getUserInfo fails,
                // the list stays empty.
                getVipList();
            }

            @Override
            public void onFalied(Throwable e, String msg) {

            }
        });
    }

    private void getOverDate() {
        RequestUtils.getCommon(this, new MyObserver<CommonBean>(this) {
            @Override
            public void onSuccess(CommonBean record) {
                // Shows the expiry time exactly as the server returns it inside a fixed sentence,
                // with no date formatting.
                tv_vip.setText("将于" + record.getOverTime() + "到期");
            }

            @Override
            public void onFalied(Throwable e, String msg) {
            }
        });

    }

    private void getVipList() {
        RequestUtils.getVipList(VipCenterActivity.this, new MyObserver<List<VipBean>>(VipCenterActivity.this) {
            @Override
            public void onSuccess(List<VipBean> response) {
                // Preselects the first plan so the subscribe button works before any tap.
                vipData = response.get(0);
                // A new adapter is built on every successful load, replacing the previous one and
                // its click handler.
                vipAdapter = new VipAdapter(VipCenterActivity.this, response, new VipAdapter.OnItemClick() {
                    @Override
                    public void OnClick(VipBean vipBean) {
                        // The tapped plan replaces the default and is what PayActivity receives.
                        vipData=vipBean;
                        // Plan ids are compared as strings "1", "2" and "3", each sending its own
                        // analytics event. Any other id is selected without reporting.
                        if ("1".equals(vipBean.getId())){
                            YouMengUtil.SendDataCollection(VipCenterActivity.this,"AD1Month_Click");
                        }else if ("2".equals(vipBean.getId())){
                            YouMengUtil.SendDataCollection(VipCenterActivity.this,"AD3Month_Click");

                        }else if ("3".equals(vipBean.getId())){
                            YouMengUtil.SendDataCollection(VipCenterActivity.this,"AD1year_Click");

                        }
                    }
                });
                recycler_view.setAdapter(vipAdapter);
            }

            @Override
            public void onFalied(Throwable e, String msg) {

            }
        });

    }

    @Override
    protected void loadData() {
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches a tap that comes before the plan list has loaded, when no plan is
                // available yet.
                if (vipData == null) {
                    ToastUtil.show("请选择开通时间");
                    return;
                }

                YouMengUtil.SendDataCollection(VipCenterActivity.this,"AD1year_Click");
                Intent intent = new Intent(VipCenterActivity.this, PayActivity.class);
                // The selected VipBean goes to PayActivity under the "vipdata" key.
                intent.putExtra("vipdata", vipData);
                startActivity(intent);
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipCenterActivity.this, PayAgreementActivity.class);
                startActivity(intent);
            }
        });
    }


}
