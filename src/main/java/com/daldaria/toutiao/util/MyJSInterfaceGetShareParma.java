/*
 * Moves a share page's form fields into a ShareParam. initPrame creates a new ShareParam and
 * injects three scripts. Each script reads one field by element id and calls setDesc, setImageUrl
 * or setLink on the page object named getshare. Those callbacks fill the ShareParam, which
 * SharePopupWindow reads later through getShareParam.
 */
package com.daldaria.toutiao.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldaria.toutiao.wxapi.ShareParam;

/**
 *分享页面
 */
public class MyJSInterfaceGetShareParma {
    /**
     * Null until initPrame runs, so any setter called before then throws.
     */
    private ShareParam shareParam= null;

    private WebView view;

    public MyJSInterfaceGetShareParma(WebView view)
    {
        this.view = view;
    }
    @JavascriptInterface
    public void loadDesc(){
        view.loadUrl("javascript:(function(){ " +
                "window.getshare.setDesc(document.getElementById(\"sz_descdesc\").value);" +
                "})()");
    }
    @JavascriptInterface
    public void loadImgUrl(){
        view.loadUrl("javascript:(function(){" +

                " window.getshare.setImageUrl(document.getElementById(\"sz_shareimgshareimg\").value);" +
                "})()");
    }

    @JavascriptInterface
    public void loadLink(){
        view.loadUrl("javascript:(function(){ " +
                "window.getshare.setLink(document.getElementById(\"sz_linklink\").value);" +
                "})()");
    }

    /**
     * loadUrl only queues the scripts and the fields are filled afterwards, so reading
     * getShareParam right after this call can find them unset.
     */
    public void initPrame(){
        shareParam = new ShareParam();
        loadDesc();
        loadImgUrl();
        loadLink();
    }
    @JavascriptInterface
    public void setTitle(String title) {
        this.shareParam.setTitle(title);
    }
    @JavascriptInterface
    public void setDesc(String msg_desc) {
        this.shareParam.setDescription(msg_desc);
    }
    @JavascriptInterface
    public void setImageUrl(String imgurl) {
        this.shareParam.setImageUrl(imgurl);
        // The download starts only when DownloadWebImgTask.isExist returns null for this url.
        if (DownloadWebImgTask.isExist(view.getContext(), imgurl) == null) {
            new DownloadWebImgTask(view.getContext()).execute(imgurl);
        }
    }
    @JavascriptInterface
    public void setLink(String msg_link) {
        this.shareParam.setUrl(msg_link);
    }


    public ShareParam getShareParam() {
        return shareParam;
    }
    public void setShareParam(ShareParam shareParam) {
        this.shareParam = shareParam;
    }
}
