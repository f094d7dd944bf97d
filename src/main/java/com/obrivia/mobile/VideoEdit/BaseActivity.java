package com.obrivia.mobile.VideoEdit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the component activities: sets the layout, then finds the views (initUI), then fills them (loadData).
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initUI needs the layout inflated by setContentView, and loadData needs
        // the views found in initUI.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void initUI();

    protected abstract void loadData();
}
