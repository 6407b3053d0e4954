/*
 * Configures process-wide services when the app process starts. It sets up the global image loader
 * with a disk-only cache on external storage. It registers with MiPush only when shouldInit finds
 * this process is the main one. It sends the push SDK's log output to Logcat under the "push" tag.
 */
package com.daldaria.toutiao;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class MyApplication extends Application{
    private final String TAG="push";
    private final String APP_ID="YOUR_MIPUSH_APP_ID";
    private final String APP_KEY="YOUR_MIPUSH_APP_KEY";
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化ImageLoadre
        initImageLoader(getApplicationContext());
        //小米推送初始化
        if (shouldInit()) {
            // Application.onCreate runs in every process of the app, so the main-process check
            // keeps registration to one process.
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        // Both log overloads go to Log.d under TAG; setTag is ignored, so every message uses
        // "push".
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {}

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };

        Logger.setLogger(this, newLogger);
    }

    /**
     * Returns true only if a running process entry has this pid and a name exactly equal to the
     * package name; a suffixed process name such as "package:service" fails the equality. No match
     * gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void initImageLoader(Context context) {
        File imgCacheDir = new File(Environment.getExternalStorageDirectory() + "/toutiao/Cache", "images");
        // Images are cached on disc but not in memory. The cache lives at external storage plus
        // /toutiao/Cache/images and is capped at 50*1024*1024 = 52,428,800 bytes. Loader threads
        // run at NORM_PRIORITY - 2 = 3 and take tasks in FIFO order. Downloads use 20,000 ms
        // connect and read timeouts.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
                        .build())
                .discCache(new TotalSizeLimitedDiscCache(imgCacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024))//自定义缓存路径
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs() // Remove for release app
                .imageDownloader(new BaseImageDownloader(context,20*1000,20*1000))
                .build();
        // Runs from onCreate, so the singleton is configured before any screen displays images.
        ImageLoader.getInstance().init(imageLoaderConfig);
    }
}
