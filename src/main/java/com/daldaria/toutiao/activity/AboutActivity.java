/*
 * Shows the app version from Util.getVersion after a label, and closes when the back icon is
 * tapped.
 */
package com.daldaria.toutiao.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于界面
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewById
    protected ImageView back;
    @ViewById
    protected TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void init() {
        version.setText("版本号:" + Util.getVersion(this));
    }

    @Click(R.id.back)
    protected void myClick() {
        finish();
    }
}
