/*
 * Shows the version screen by inflating about_check_version and setting the action bar title;
 * back, home and swipe closing come from BaseFlingRightActivity.
 */
package com.minelin.qhsm.activity;

import android.os.Bundle;

import com.minelin.qhsm.R;

/**
 * 版本号/版本更新操作
 */
public class AboutVersionActivity extends BaseFlingRightActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_check_version);
        getSupportActionBar().setTitle("版本更新");
    }
}
