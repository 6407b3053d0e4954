package com.daldaria.toutiao;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.NewsActivity_;
import com.daldaria.toutiao.activity.NoticeActivity_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the application's start, and the push notification clicks that the receiver routes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();

    boolean registered() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("register".equals(intent.getStringExtra("type"))) {
                return true;
            }
        }
        return false;
    }

    Intent click(String content) {
        Intent push = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("type", "notification_clicked").putExtra("content", content);
        app.sendBroadcast(push);
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.pid = Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void theAppStartsTheImageLoaderAndRegistersForPushInTheMainProcessOnly() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(registered());
        assertFalse(ShadowLog.getLogsForTag("push").isEmpty());

        shadowOf(app).clearBroadcastIntents();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":pushservice";
        other.pid = Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        app.onCreate();
        assertFalse(registered());
    }

    @Test
    public void clicksOpenTheArticleTheNoticeOrTheApp() {
        ServerTest.login("1001");
        Intent article = click("{\"type\":\"article\",\"url\":\"http://articles.example/article/102\"}");
        assertEquals(NewsActivity_.class.getName(), article.getComponent().getClassName());
        assertEquals("push", article.getStringExtra("flag"));
        NewsActivity_ news = Robolectric.buildActivity(NewsActivity_.class, article).setup().get();
        WebView web = (WebView) news.findViewById(R.id.web);
        assertEquals("http://articles.example/article/102?uid=1001", shadowOf(web).getLastLoadedUrl());

        Intent notice = click("{\"type\":\"notice\",\"url\":\"http://api.example/notice/5001\",\"id\":\"5001\"}");
        assertEquals(NoticeActivity_.class.getName(), notice.getComponent().getClassName());
        assertEquals("5001", notice.getStringExtra("id"));
        assertEquals("http://api.example/notice/5001", notice.getStringExtra("url"));
        assertEquals("push", notice.getStringExtra("flag"));
        NoticeActivity_ page = Robolectric.buildActivity(NoticeActivity_.class, notice).setup().get();
        page.findViewById(R.id.back).performClick();
        assertEquals(MainActivity_.class.getName(), ServerTest.nextStarted(page));

        appInForeground(true);
        assertEquals(MainActivity_.class.getName(), click("{\"type\":\"start\"}").getComponent().getClassName());
        appInForeground(false);
        assertEquals(StartActivity_.class.getName(), click("{\"type\":\"start\"}").getComponent().getClassName());

        assertNull(click("{\"type\":\"video\"}"));
        assertNull(click(""));
    }
}
