/*
 * Bottom sheet for sharing a page. It inflates the pop_xml layout and routes five buttons to one
 * click handler, which shares through wxUitls, copies a link, shows a report toast or just closes.
 * The constructor fixes where the share data comes from: either explicit url, title and image
 * strings, or a JavaScript bridge whose ShareParam is read when the button is clicked. The flag
 * field records which source applies, and the share and copy branches check it. Every action ends
 * by dismissing the window.
 */
package com.daldaria.toutiao.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.activity.NewsActivity_;
import com.daldaria.toutiao.util.MyJSInterfaceGetShareParma;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.wxapi.WXUitls;

/** 弹出分享popupwindow */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private LayoutInflater inflater;
    private View share_view;
    private TextView to_friend, to_moments, copy_link, tousu;
    private Button cancle_pop;
    private WXUitls wxUitls;
    private MyJSInterfaceGetShareParma jsInterface;//获取分享信息
    private Activity activity;
    /**
     * True only for the bridge constructor. In that case url and share_img stay null and all share
     * data comes from jsInterface.
     */
    private boolean flag;//是否通过网页脚本获取分享信息
    private String url,share_img;//分享的页面地址
    private String title;//分享页面的标题


    public SharePopupWindow(Activity activity, String url, WXUitls wxUitls, String title,String share_img) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.share_img = share_img;
        this.wxUitls = wxUitls;
        flag = false;
        inflater = LayoutInflater.from(activity);
        share_view = inflater.inflate(R.layout.pop_xml, null, false);
        setContentView(share_view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is a fixed 350 pixels, not scaled for density, while the width fills the
        // parent.
        setHeight(350);
        init();
    }

    /**
     * In bridge mode, initPrame on jsInterface must have run before a share or copy click, because
     * getShareParam returns null until then and the copy branch dereferences it.
     */
    public SharePopupWindow(Activity activity, MyJSInterfaceGetShareParma jsInterface, WXUitls wxUtils, String title) {
        this.wxUitls = wxUtils;
        this.activity = activity;
        this.jsInterface = jsInterface;
        this.title = title;
        flag = true;
        inflater = LayoutInflater.from(activity);
        share_view = inflater.inflate(R.layout.pop_xml, null, false);
        setContentView(share_view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(350);
        init();
    }

    /**
     * Looks up the five views in the inflated layout. Both constructors call this only after
     * share_view is set, since findViewById needs it.
     */
    private void init() {
        to_friend = (TextView) share_view.findViewById(R.id.to_wx_friend);
        to_moments = (TextView) share_view.findViewById(R.id.to_wx_moments);
        copy_link = (TextView) share_view.findViewById(R.id.copy_link);
        tousu = (TextView) share_view.findViewById(R.id.tousu);
        cancle_pop = (Button) share_view.findViewById(R.id.cancel_pop);

        to_moments.setOnClickListener(this);
        to_friend.setOnClickListener(this);
        copy_link.setOnClickListener(this);
        tousu.setOnClickListener(this);
        cancle_pop.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every click, including cancel, hides NewsActivity_'s static bg view when it exists.
        if (NewsActivity_.bg != null){
            NewsActivity_.bg.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.to_wx_moments:

                // If the com.tencent.mm package is present the page is shared; otherwise the user
                // is sent to that package's store listing.
                if (Util.isAppInstalled(activity, "com.tencent.mm")) {
                    if (flag){
                        // The boolean is true for the moments button and false for the friend
                        // button. The url-mode calls pass it as their first argument instead.
                        wxUitls.share(jsInterface.getShareParam(), true, title);
                    }else {
                        wxUitls.share(true,url,title,share_img);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
                    activity.startActivity(intent);
                }
                // The window is dismissed whether the page was shared or the store was opened.
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.to_wx_friend:
                if (Util.isAppInstalled(activity, "com.tencent.mm")){
                    if (flag){
                        wxUitls.share(jsInterface.getShareParam(), false, title);
                    }else {
                        wxUitls.share(false,url,title,share_img);
                    }

                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
                    activity.startActivity(intent);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.copy_link:
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (flag){
                    // Copies the link the page supplied through its sz_linklink field, not the
                    // address the WebView loaded.
                    cmb.setText(jsInterface.getShareParam().getUrl());
                }else {
                    cmb.setText(url);
                }
                Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show();
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.tousu:
                // Only a toast is shown; nothing is sent.
                Toast.makeText(activity, "投诉成功！", Toast.LENGTH_SHORT).show();
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.cancel_pop:
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }


}
