/*
 * Phone-and-SMS-code login screen. init builds a 60-second resend countdown and a Volley queue,
 * and shows a no-network banner when offline. click reads the fields, checks the phone with
 * isRealPhone, then calls requestCode (and starts the countdown) or requestLogin. Both POST form
 * parameters and parse the JSON reply with Gson, where code 0 means success. A successful login
 * saves the user's fields to shared preferences, passes them to the main screen in a Bundle, and
 * finishes. onDestroy stops the queue and cancels the countdown.
 */
package com.daldaria.toutiao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.daldaria.toutiao.R;
import com.daldaria.toutiao.bean.CodeBean;
import com.daldaria.toutiao.bean.LoginBean;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity{
    @ViewById
    protected EditText phone_edit;
    @ViewById
    protected EditText code_edit;
    @ViewById
    protected Button get_code;
    @ViewById
    protected Button login;
    @ViewById
    protected TextView back;
    @ViewById
    protected Button setting;
    @ViewById
    protected TextView no_net;

    /**
     * The same preferences file StartActivity reads; it gets the user fields after a successful
     * login.
     */
    private SharedPreferences sp;


    private String phone_numer;
    private String code;
    /**
     * Created in init, started by each get-code tap, and cancelled and cleared in onDestroy.
     */
    private TimeCount time;
    private RequestQueue mQueue;
    /**
     * Created during construction on the UI thread, so it handles messages there. Message 111
     * comes from init and hides the offline banner.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==111){
                no_net.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @AfterViews
    protected void init(){
        sp=getSharedPreferences(ConstantValue.SP_NAME,MODE_PRIVATE);
        // 60,000 ms in total with 1,000 ms ticks. onTick runs about once a second, and onFinish
        // re-enables the button.
        time=new TimeCount(60000,1000);
        mQueue=Volley.newRequestQueue(this);
        // When offline, the banner shows for 2,000 ms before the handler hides it.
        if(!Util.isNet(this)){
            no_net.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(111,2000);
        }else {
            no_net.setVisibility(View.GONE);
        }
    }

    @Click({R.id.back,R.id.login,R.id.get_code,R.id.setting,R.id.no_net})
    protected void click(View v){
        switch (v.getId()){
            case R.id.back:
                Util.startActivity(this, MainActivity_.class,null);
                finish();
                break;
            case R.id.login:
                phone_numer=phone_edit.getText().toString();
                code=code_edit.getText().toString();
                // Login needs a phone that passes isRealPhone and a non-empty code; otherwise a
                // toast asks for both.
                if(isRealPhone(phone_numer)&&code!=null&&code.length()>0){
                    requestLogin(phone_numer,code);
                }else {
                    Toast.makeText(this,"请输入正确的手机号或验证码",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.get_code:
                phone_numer=phone_edit.getText().toString();
                if(isRealPhone(phone_numer)){
                    requestCode(phone_numer);
                    // The countdown starts even when requestCode returns early because there is no
                    // network.
                    time.start();
                }else {
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setting:
                Util.startActivity(this, SettingActivity_.class,null);
                break;
            case R.id.no_net:
                // Tapping the offline banner opens the system Settings screen.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    /**
     *检查手机号码基本格式是否正确
     */
    public boolean isRealPhone(String phone){
        // Checks only the length (11) and the leading '1'. "12345678901" passes, a 10-character
        // string fails, and null fails.
        if(phone!=null&&phone.startsWith("1")&&phone.length()==11){
            return true;
        }
        return false;
    }

    /**
     * 获取验证码接口
     */
    public void requestCode(final String phone_numer) {
        // Checks connectivity before queuing, so no request is built when offline.
        if(!Util.isNet(this)){
            Toast.makeText(this, "无法连接到网络，请检查网络设置",Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.newsapp.example/sms/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Gson returns null for an empty body, which gives the "网络错误" toast. A non-zero
                // code shows the server's error text.
                CodeBean codeBean=new Gson().fromJson(response,CodeBean.class);
                if(codeBean != null) {
                    if (codeBean.code == 0) {
                        Toast.makeText(LoginActivity.this, "发送成功",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, codeBean.error,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("phone",phone_numer);
                return map;
            }
        };
        // The request runs asynchronously; results come back through the two listeners.
        mQueue.add(stringRequest);
    }

    /**
     * 登录接口
     */
    public void requestLogin(final String phone_numer,final String code){
        if(!Util.isNet(this)){
            Toast.makeText(this, "无法连接到网络，请检查网络设置",Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.newsapp.example/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoginBean loginBean=new Gson().fromJson(response,LoginBean.class);
                if(loginBean != null) {
                    if (loginBean.code == 0) {
                        // commit writes synchronously, so the preferences hold uid, nickname, tel
                        // and avatar before the main screen starts.
                        sp.edit().putString("uid",loginBean.id).putString("nickname",loginBean.nickname)
                                .putString("tel",loginBean.tel).putString("avatar",loginBean.avatar_url)
                                .commit();
                        // The Bundle uses the same keys as the stored preferences and goes to
                        // MainActivity_ through Util.startActivity.
                        Bundle bundle=new Bundle();
                        bundle.putString("uid",loginBean.id);
                        bundle.putString("nickname",loginBean.nickname);
                        bundle.putString("tel",loginBean.tel);
                        bundle.putString("avatar",loginBean.avatar_url);
                        Util.startActivity(LoginActivity.this, MainActivity_.class,bundle);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, loginBean.error,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(LoginActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                Toast.makeText(LoginActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the phone and code (as "captcha") along with the app version, channel and
                // device id from Util.
                Map<String,String> map=new HashMap<String, String>();
                map.put("phone",phone_numer);
                map.put("captcha",code);
                map.put("version", Util.getVersion(LoginActivity.this));
                map.put("channel", Util.getChannel(LoginActivity.this));
                map.put("device", Util.getDeviceId(LoginActivity.this));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the main screen, like the back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.startActivity(this, MainActivity_.class,null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts further dispatch. Cancelling the timer stops onTick and
        // onFinish from touching views after the screen is gone.
        mQueue.stop();
        if(time!=null){
            time.cancel();
            time=null;
        }
    }

    /**
     * Inner class, so it can reach get_code and getResources of the enclosing activity.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again with a red background
            // and resend text.
            get_code.setText("重新发送");
            get_code.setTextColor(getResources().getColor(R.color.white));
            get_code.setBackgroundResource(R.drawable.coner_solid_red);
            get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button on every tick and shows whole seconds left. For example, 42,300
            // ms remaining gives 42,300 / 1000 = 42, so the text reads "42s后重新获取".
            get_code.setClickable(false);
            get_code.setText(millisUntilFinished / 1000+"s后重新获取");
            get_code.setTextColor(getResources().getColor(R.color.white));
            get_code.setBackgroundResource(R.drawable.coner_solid_gray);
        }
    }
}
