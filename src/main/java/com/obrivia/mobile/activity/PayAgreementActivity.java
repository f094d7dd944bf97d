/*
 * Shows a static agreement screen that loads the activity_pay_agreement layout, and whose loadData
 * only sets the screen title.
 */
package com.obrivia.mobile.activity;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;

public class PayAgreementActivity extends BaseActivity {

    @Override
    protected void loadData() {
        setTitle("广告消除协议");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_agreement;
    }

    @Override
    protected void initUI() {
    }
}
