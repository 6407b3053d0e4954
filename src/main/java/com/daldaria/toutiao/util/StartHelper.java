/*
 * Posts to the calling thread's Looper a task that, after delayMillis, starts the intent and then
 * finishes the activity; the calling thread must have a Looper.
 */
package com.daldaria.toutiao.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * 延时启动下一个页面，并关闭当前页面
 */
public class StartHelper {

    public static void startActivity(final Activity activity, final Intent intent, long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                activity.finish();
            }
        }, delayMillis);
    }
}
