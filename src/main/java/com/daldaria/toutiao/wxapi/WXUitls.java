/*
 * Shares a web page link to WeChat through its open SDK, to one chat or to the timeline. The
 * constructor creates and registers the API object, and both share methods end in send, which
 * builds the request with an optional thumbnail. The first uses only an image DownloadWebImgTask
 * has already cached; the second loads the image through ImageLoader and sends when loading
 * completes or fails, with the title also as description and no thumbnail on failure.
 */
package com.daldaria.toutiao.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.daldaria.toutiao.util.DownloadWebImgTask;
import com.daldaria.toutiao.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享：网页链接 + 标题 + 描述 + 缩略图，分享给好友或朋友圈
 */
public class WXUitls {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Thumbnail width in pixels; the height keeps the image's proportions.
     */
    private static final int THUMB_WIDTH = 100;

    private Context context;
    private IWXAPI api;

    public WXUitls(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    /**
     * 网页脚本给出的分享内容，缩略图用DownloadWebImgTask已下载的图片
     */
    public void share(ShareParam param, boolean timeline, String title) {
        File img = DownloadWebImgTask.isExist(context, param.getImageUrl());
        // No cached file, or one that fails to decode, leaves thumb null, and the share goes
        // without a thumbnail.
        Bitmap thumb = img == null ? null : BitmapFactory.decodeFile(img.getPath());
        send(timeline, param.getUrl(), title, param.getDescription(), thumb);
    }

    /**
     * 列表给出的分享内容，缩略图由图片地址加载
     */
    public void share(final boolean timeline, final String url, final String title, String img) {
        // ImageLoader must be configured by the app before this runs.
        ImageLoader.getInstance().loadImage(img, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                send(timeline, url, title, title, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                send(timeline, url, title, title, null);
            }
        });
    }

    private void send(boolean timeline, String url, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // e.g. a 400x300 image becomes 100x75 and is stored as JPEG at quality 80.
            Util.resizeBitmap(thumb, THUMB_WIDTH).compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // false goes to a single chat, true to the timeline.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
