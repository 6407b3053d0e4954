/*
 * Settings screen that shows either a login or a logout button, depending on whether shared
 * preferences hold a non-empty uid. One click handler serves back, login, cache cleaning, about
 * and logout. Logout asks for confirmation in a dialog, then blanks the stored user fields, sets
 * result code 222 and finishes.
 */
package com.daldaria.toutiao.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.DateCleanUtil;
import com.daldaria.toutiao.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置页面
 **/

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    protected ImageView back;
    @ViewById protected Button login;
    @ViewById protected Button clean;
    @ViewById protected Button quit;
    @ViewById protected Button mark;
    @ViewById protected Button about;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void init(){
        sp = getSharedPreferences(ConstantValue.SP_NAME,MODE_PRIVATE);
        // An empty uid, including a missing key because of the "" default, counts as logged out:
        // quit is hidden and login is shown.
        if(sp.getString("uid","") == null || "".equals(sp.getString("uid",""))){
            quit.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }else {
            quit.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }
    }

    //点击事件集合
    @Click({R.id.back,R.id.login,R.id.clean,R.id.about,R.id.quit,R.id.mark})
    protected void myClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Login only closes this screen and returns to whichever screen opened it.
            case R.id.login:
                finish();
                break;
            case R.id.clean:
                //清理缓存
                try {
                    // The size is read before clearAllCache runs, so the toast reports the amount
                    // about to be removed. If reading the size throws, no toast appears, but the
                    // cache is still cleared because the clear call is outside the try.
                    Toast.makeText(SettingActivity.this,"清理了"+DateCleanUtil.getTotalCacheSize(SettingActivity.this)+"缓存",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DateCleanUtil.clearAllCache(SettingActivity.this);
                break;
            case R.id.about:
                //关于
                Util.startActivity(SettingActivity.this, AboutActivity_.class,null);
                break;
            case R.id.quit:
                //退出登录
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("账号管理")
                        .setMessage("您确定退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Logout stores empty strings rather than removing the keys; init
                                // and NoticeActivity treat an empty uid as logged out. commit
                                // writes synchronously before the screen finishes.
                                sp.edit().putString("uid","")
                                        .putString("nickname","")
                                        .putString("tel","")
                                        .putString("avatar","")
                                        .commit();
                                Toast.makeText(SettingActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                                dialogInterface.dismiss();
                                // A caller that started this screen for a result receives 222 in
                                // onActivityResult as the sign that logout happened.
                                setResult(222);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            default:break;
        }
    }

    /**
     * 监听后退键
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true marks the key as consumed after finishing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
