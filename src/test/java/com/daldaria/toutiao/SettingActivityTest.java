package com.daldaria.toutiao;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.daldaria.toutiao.activity.AboutActivity_;
import com.daldaria.toutiao.activity.MainActivity;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.SettingActivity_;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.weiget.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: settings (login or quit, clean cache, about, logout) and the about screen. */
public class SettingActivityTest extends ServerTest {

    static void write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[size]);
        out.close();
    }

    @Test
    public void loginOrQuitShowsByTheStoredUid() {
        SettingActivity_ setting = Robolectric.setupActivity(SettingActivity_.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.quit).getVisibility());
        login("1001");
        setting = Robolectric.setupActivity(SettingActivity_.class);
        assertEquals(View.GONE, setting.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.quit).getVisibility());
    }

    @Test
    public void cleanCacheToastsTheSizeItRemovesAndEmptiesTheCaches() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity_ setting = Robolectric.setupActivity(SettingActivity_.class);
        write(new File(app().getCacheDir(), "images"), "a", 2048);
        write(app().getExternalCacheDir(), "b", 1024);
        setting.findViewById(R.id.clean).performClick();
        assertEquals("清理了3.00KB缓存", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app().getCacheDir().list().length);
        assertEquals(0, app().getExternalCacheDir().list().length);
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingActivity_ setting = Robolectric.setupActivity(SettingActivity_.class);
        setting.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity_.class.getName(), nextStarted(setting));
        AboutActivity_ about = Robolectric.setupActivity(AboutActivity_.class);
        assertEquals("版本号:1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void quitClearsTheProfileAndReturns222OnWhichMainReloads() throws Exception {
        login("1001");
        SharedPreferences sp = app().getSharedPreferences(ConstantValue.SP_NAME, 0);
        sp.edit().putString("nickname", "小明").putString("tel", "13800000001").putString("avatar", "a").commit();
        SettingActivity_ setting = Robolectric.setupActivity(SettingActivity_.class);
        setting.findViewById(R.id.quit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("1001", sp.getString("uid", ""));
        setting.findViewById(R.id.quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        for (String key : new String[]{"uid", "nickname", "tel", "avatar"}) {
            assertEquals("", sp.getString(key, null));
        }
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(222, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());

        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        final RefreshLayout refresh = (RefreshLayout) ContentFragmentTest.list(main, 5).getParent();
        main.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(main).receiveResult(forResult.intent, 222, null);
        assertEquals(1, MainActivity.refresh);
        controller.resume();
        assertEquals(0, MainActivity.refresh);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refresh.isRefreshing();
            }
        });
    }
}
