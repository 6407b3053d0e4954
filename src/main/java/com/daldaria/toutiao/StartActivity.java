/*
 * Launch screen that chooses the next screen from a first-use flag in shared preferences. It opens
 * the guide on the first launch and the main screen afterwards, and passes the intent to
 * StartHelper with 1500.
 */
package com.daldaria.toutiao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldaria.toutiao.activity.GuideActivity_;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.StartHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_start)
public class StartActivity extends AppCompatActivity {
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from the AndroidAnnotations-generated subclass once the layout is bound.
     */
    @AfterViews
    public void startMain(){
        Intent intent;
        sp= getSharedPreferences(ConstantValue.SP_NAME,MODE_PRIVATE);
        // Defaults to true, so a fresh install with no stored key counts as first use.
        boolean isFirst=sp.getBoolean(ConstantValue.IS_FIRST_USE,true);
        if(isFirst){
            //第一次使用，进入引导页
            intent=new Intent(this, GuideActivity_.class);
            // The flag is cleared before the guide opens, so the guide appears only on the first
            // launch.
            sp.edit().putBoolean(ConstantValue.IS_FIRST_USE,false).commit();
        }else {
            //非第一次使用，进入首页
            intent=new Intent(this, MainActivity_.class);
        }
        StartHelper.startActivity(this,intent,1500);
    }



}
