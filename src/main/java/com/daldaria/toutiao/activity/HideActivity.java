/*
 * Finishes at once in onCreate, so launching it leaves the screen beneath it showing.
 */
package com.daldaria.toutiao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldaria.toutiao.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_hide)
public class HideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
