/*
 * Drives the login screen under Robolectric against the server that ServerTest runs. The tests
 * cover local phone validation, the code request and its countdown on the button, a wrong code and
 * then the right one, the saved profile and the start of the main screen, and the offline banner.
 * The code is read from the server's log through a java.util.logging handler attached to
 * NewsServer.LOG for the length of the request.
 */
package com.daldaria.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldaria.toutiao.activity.LoginActivity_;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.SettingActivity_;
import com.daldaria.toutiao.util.ConstantValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsserver.NewsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: login with the code that the server's "SMS" gives. */
public class LoginActivityTest extends ServerTest {

    /**
     * Sets the field's text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the resource id the background drawable was created from, so the gray and red button
     * states can be told apart.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void aBadPhoneToastsWithoutARequest() {
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        // Ten digits fail the local check, so only a toast appears, and the button keeps its
        // label, showing that no countdown started.
        type(login, R.id.phone_edit, "2380000000");
        login.findViewById(R.id.get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((Button) login.findViewById(R.id.get_code)).getText().toString());
        type(login, R.id.code_edit, "123456");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号或验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSmsCodeLogsInStoresTheProfileAndOpensMain() throws Exception {
        // A one-element array lets the anonymous handler pass the captured code back to the test
        // method.
        final String[] sms = new String[1];
        Handler phone = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only a record addressed to the test number matches, and the digits after the
                // prefix are kept; every other log record is ignored.
                Matcher m = Pattern.compile("SMS to 13800000001: 验证码 (\\d+)").matcher(record.getMessage());
                if (m.find()) {
                    sms[0] = m.group(1);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        NewsServer.LOG.addHandler(phone);
        // a device has an id; Robolectric gives none
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        Button getCode = (Button) login.findViewById(R.id.get_code);
        type(login, R.id.phone_edit, "13800000001");
        getCode.performClick();
        waitForToast("发送成功");
        // The handler is removed once the send succeeds, so later log records cannot overwrite the
        // captured code.
        NewsServer.LOG.removeHandler(phone);
        assertTrue(getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isClickable());
        assertEquals(R.drawable.coner_solid_gray, background(getCode));
        // Advancing the main looper by 60 seconds runs out the countdown, after which the button
        // is clickable and red again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        assertEquals(R.drawable.coner_solid_red, background(getCode));

        // A wrong code gets an error toast and leaves the activity open; only the captured code
        // then finishes it.
        type(login, R.id.code_edit, "wrong");
        login.findViewById(R.id.login).performClick();
        waitForToast("验证码错误");
        type(login, R.id.code_edit, sms[0]);
        login.findViewById(R.id.login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The profile of user 1001 is saved in the app's preferences under these four keys.
        SharedPreferences sp = app().getSharedPreferences(ConstantValue.SP_NAME, 0);
        assertEquals("1001", sp.getString("uid", ""));
        assertEquals("小明", sp.getString("nickname", ""));
        assertEquals("13800000001", sp.getString("tel", ""));
        assertEquals("http://articles.example/img/avatar_1001.png", sp.getString("avatar", ""));
        // The main screen is started with the uid as an extra.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", main.getStringExtra("uid"));
    }

    @Test
    public void offlineTheBannerShowsForTwoSecondsAndOpensSystemSettings() {
        // offline() is called before the activity is created, so the no-network banner is visible
        // from the start.
        offline();
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        View noNet = login.findViewById(R.id.no_net);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        noNet.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        // Two seconds on the main looper hide the banner again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, noNet.getVisibility());
        type(login, R.id.phone_edit, "13800000001");
        login.findViewById(R.id.get_code).performClick();
        // While offline, a valid number gets the network toast instead of a request.
        assertEquals("无法连接到网络，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // Settings opens the settings screen and back opens the main screen; nextStarted gives the
        // class name of each started activity.
        login.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity_.class.getName(), nextStarted(login));
        login.findViewById(R.id.back).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(login));
    }
}
