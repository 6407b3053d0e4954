/*
 * Onboarding screen with skip and login buttons. Each choice, and the back key, opens the next
 * screen and finishes this one, so the guide never stays in the back stack.
 */
package com.daldaria.toutiao.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.util.Util;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity{
    @ViewById
    protected Button skip;
    @ViewById
    protected Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Skip goes to the main screen and login to the login screen. Finishing afterwards means back
     * on the new screen won't return here.
     */
    @Click({R.id.skip,R.id.login})
    void btnClick(View v){
        switch (v.getId()){
            case R.id.skip:
                Util.startActivity(this, MainActivity_.class,null);
                finish();
                break;
            case R.id.login:
                Util.startActivity(this, LoginActivity_.class,null);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Back opens the main screen instead of leaving the app; returning true consumes the key.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.startActivity(this, MainActivity_.class,null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
