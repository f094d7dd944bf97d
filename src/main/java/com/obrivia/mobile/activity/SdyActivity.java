/*
 * Shows the activity_sdy layout and nothing else; it has no state or logic.
 */
package com.obrivia.mobile.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrivia.mobile.R;

public class SdyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdy);
    }
}
