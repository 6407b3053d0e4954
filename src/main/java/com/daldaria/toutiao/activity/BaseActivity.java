package com.daldaria.toutiao.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; each draws its own top bar under the AppCompat theme.
 */
public class BaseActivity extends AppCompatActivity {
}
