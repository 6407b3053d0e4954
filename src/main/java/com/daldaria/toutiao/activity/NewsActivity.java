/*
 * Shows an article in a WebView with swipe-back from the left edge and a sharing toolbar. init
 * builds the page URL from the launch intent, configures the WebView and installs MyWebviewClient.
 * Its WebLoadListenter callbacks switch between the loading, no-network and page views, and keep
 * link taps inside the same WebView. A push launch carries only a url and later reads share data
 * through the JavaScript interface; other launches carry url, share_url and share_img as extras.
 * myClick dispatches the back, retry, share-menu and share buttons by view id.
 */
package com.daldaria.toutiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.popwindow.SharePopupWindow;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.MyJSInterfaceGetShareParma;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.weiget.GifView;
import com.daldaria.toutiao.wxapi.WXUitls;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news)
public class NewsActivity extends SwipeBackActivity {

    @ViewById
    protected WebView web;
    private String url;
    @ViewById
    protected ImageView back, more;

    @ViewById
    protected LinearLayout loading, no_net, bottom_layout;
    @ViewById
    protected GifView load_bar;
    @ViewById
    protected RelativeLayout activity_news;
    @ViewById
    protected Button friend_circle, friend;
    private SharePopupWindow popupWindow;
    private WXUitls wxUitls;
    private String title, uid;
    private SharedPreferences sp;
    /**
     * Exposed to page scripts as getshare; push launches read their share parameters from it.
     */
    private MyJSInterfaceGetShareParma jsInterface;
    /**
     * Filled only for non-push launches.
     */
    private String share_url, share_img;
    @ViewById
    public static View bg;
    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Intent extra; the value push selects the push launch path in init and the push share calls
     * in myClick.
     */
    private String flag;

    /**
     * Callbacks through which MyWebviewClient hands page events to the activity.
     */
    public interface WebLoadListenter {
        void onPageStarted();

        void onPageFinished();

        void onReceivedError();

        void gotoNext(WebView mWebView, String sUrl);
    }

    class MyWebviewClient extends WebViewClient {
        private WebLoadListenter mWebLoadListenter = null;
        private Activity mActivity;

        public MyWebviewClient(Activity activity) {
            mActivity = activity;
        }

        public void setPageLoadListenter(WebLoadListenter mWebLoadListenter) {
            this.mWebLoadListenter = mWebLoadListenter;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Returning true stops the WebView from following the link itself; the listener's gotoNext
         * then loads it in the same WebView, and with no listener the tap does nothing.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mWebLoadListenter != null) {
                mWebLoadListenter.gotoNext(view, url);
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mWebLoadListenter != null) {
                mWebLoadListenter.onPageStarted();
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebLoadListenter != null) {
                mWebLoadListenter.onPageFinished();
            }
        }

        /**
         * With no listener, falls back to showing no_net directly, after checking each view for
         * null.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (mWebLoadListenter != null) {
                mWebLoadListenter.onReceivedError();
            } else {
                if (loading != null && web != null && no_net != null) {
                    loading.setVisibility(View.GONE);
                    web.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置是否开启滑动
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @AfterViews
    protected void init() {
        sp = getSharedPreferences(ConstantValue.SP_NAME, MODE_PRIVATE);
        // Empty when no uid is stored; a push URL then gets an empty uid parameter.
        uid = sp.getString("uid", "");
        load_bar.setMovieResource(R.raw.load);
        wxUitls = new WXUitls(this);
        flag = getIntent().getStringExtra("flag");
        // For a push, the uid is joined to whatever query the URL already has: page gets ?uid=,
        // page? and page?a=1& get uid= with no separator, and page?a=1 or page?a=1&b=2 get &uid=.
        if (flag != null && "push".equals(flag)) {
            url = getIntent().getStringExtra("url");
            if (url.contains("?")) {
                if (url.endsWith("?")) {
                    url += "uid=" + uid;
                } else if (url.contains("&")) {
                    if (url.endsWith("&")) {
                        url += "uid=" + uid;
                    } else {
                        url += "&uid=" + uid;
                    }
                } else {
                    url += "&uid=" + uid;
                }
            } else {
                url += "?uid=" + uid;
            }
        } else {
            // Non-push launches must carry extras; their URL is loaded as given, without a uid.
            url = getIntent().getExtras().getString("url");
            share_url = getIntent().getExtras().getString("share_url");
            share_img = getIntent().getExtras().getString("share_img");
        }
        web.getSettings().setJavaScriptEnabled(true);

        //设置自己的UA
        String ua = web.getSettings().getUserAgentString();
        // Appends ssktt/ and the app version to the WebView's default user agent.
        web.getSettings().setUserAgentString(ua + " ssktt" + "/" + Util.getVersion(this));
        web.loadUrl(url);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // Keeps the page title for the share popup and the share calls.
                title = s;
            }
        });
        jsInterface = new MyJSInterfaceGetShareParma(web);
        web.addJavascriptInterface(jsInterface, "getshare");

        MyWebviewClient mMyWebviewClient = new MyWebviewClient(this);
        mMyWebviewClient.setPageLoadListenter(new WebLoadListenter() {
            @Override
            public void onPageStarted() {
                loading.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
                no_net.setVisibility(View.GONE);
                if (!Util.isNet(NewsActivity.this)) {
                    loading.setVisibility(View.GONE);
                    web.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished() {
                // Share parameters are set up through initPrame only when the page finishes with a
                // connection; otherwise no_net replaces the page.
                if (Util.isNet(NewsActivity.this)) {
                    jsInterface.initPrame();
                    loading.setVisibility(View.GONE);
                    no_net.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError() {
                loading.setVisibility(View.GONE);
                web.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void gotoNext(WebView mWebView, String sUrl) {
                mWebView.loadUrl(sUrl);
            }
        });
        web.setWebViewClient(mMyWebviewClient);

        // Sets the starting views before any page event arrives.
        if (Util.isNet(this)) {
            web.setVisibility(View.VISIBLE);
            no_net.setVisibility(View.GONE);
        } else {
            no_net.setVisibility(View.VISIBLE);
            web.setVisibility(View.GONE);
        }
    }

    @Click({R.id.back, R.id.friend_circle, R.id.friend, R.id.more, R.id.no_net, R.id.bg})
    protected void myClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Util.startActivity(this, MainActivity_.class, null);
                finish();
                break;
            case R.id.no_net:
                // Retry reloads the URL built in init, or shows a toast while still offline.
                if (Util.isNet(this)) {
                    web.loadUrl(url);
                } else {
                    Toast.makeText(this, "无法连接到网络，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.more:
                // A popup that is already showing is kept, so the toggle below dismisses it.
                // Otherwise a new window is built for each open, taking share data from
                // jsInterface for push launches and from the extras for others.
                if (popupWindow != null && popupWindow.isShowing()) {
                    // the window already shown is dismissed below
                } else if (flag != null && "push".equals(flag)) {
                    popupWindow = new SharePopupWindow(NewsActivity.this, jsInterface, wxUitls, title);
                } else {
                    popupWindow = new SharePopupWindow(NewsActivity.this, share_url, wxUitls, title, share_img);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    bg.setVisibility(View.GONE);
                } else {
                    popupWindow.showAtLocation(web, Gravity.BOTTOM, 0, 0);
                    bg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.friend:
                // If the package is not installed, its store listing opens instead; friend passes
                // false as the share flag, and friend_circle passes true.
                if (Util.isAppInstalled(this, "com.tencent.mm")) {
                    if (flag != null && "push".equals(flag)) {
                        wxUitls.share(jsInterface.getShareParam(), false, title);
                    } else {
                        wxUitls.share(false, share_url, title, share_img);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
                    startActivity(intent);
                }
                break;
            case R.id.friend_circle:
                if (Util.isAppInstalled(this, "com.tencent.mm")) {
                    if (flag != null && "push".equals(flag)) {
                        wxUitls.share(jsInterface.getShareParam(), true, title);
                    } else {
                        wxUitls.share(true, share_url, title, share_img);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
                    startActivity(intent);
                }
                break;
            case R.id.bg:
                // Hides the backdrop and closes the popup if it is still showing.
                bg.setVisibility(View.GONE);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back opens MainActivity_ and finishes, returning false after doing so.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.startActivity(this, MainActivity_.class, null);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView together with the activity, and reports the resumed session to the
        // analytics agent; onPause mirrors both calls.
        web.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        web.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
