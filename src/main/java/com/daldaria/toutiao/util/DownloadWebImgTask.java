/*
 * Downloads the first given image URL on a background thread into the cache folder, naming the
 * file from the URL's hash so isExist can find it later. Bytes go first to a .part file that is
 * renamed only after the whole copy succeeds, so isExist never sees a half-written image; any
 * failure returns null.
 */
package com.daldaria.toutiao.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载网页给出的分享图片到应用的cache目录，文件名由图片地址得出
 */
public class DownloadWebImgTask extends AsyncTask<String, Void, File> {
    private final File dir;

    public DownloadWebImgTask(Context context) {
        dir = context.getCacheDir();
    }

    /**
     * 已下载的图片文件，没有时为null
     */
    public static File isExist(Context context, String url) {
        File file = fileFor(context.getCacheDir(), url);
        return file.exists() ? file : null;
    }

    private static File fileFor(File dir, String url) {
        // e.g. a hash of 255 gives share_ff; a null URL is hashed as the text null.
        return new File(dir, "share_" + Integer.toHexString(String.valueOf(url).hashCode()));
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = fileFor(dir, urls[0]);
        File part = new File(dir, file.getName() + ".part");
        try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e("DownloadWebImgTask", "download failed: " + urls[0], e);
            part.delete();
            return null;
        }
        return part.renameTo(file) ? file : null;
    }
}
