/*
 * Shows a web page passed in the launching intent inside a WebView, swapping a loading panel with
 * the WebView while each page loads. After every finished page it posts a request that marks the
 * message as read for the stored user id. init runs once the views are bound: it reads uid from
 * shared preferences and url, id and flag from the intent extras, then configures the WebView.
 * MyWebviewClient forwards WebView callbacks to the WebLoadListenter that init supplies; that
 * listener toggles visibility, sends the Volley request and loads followed links in the same
 * WebView. Both the back view and the hardware back key open MainActivity_ first when flag is
 * "push", then finish.
 */
package com.daldaria.toutiao.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.daldaria.toutiao.R;
import com.daldaria.toutiao.bean.ReadBean;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.weiget.GifView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 公告页
 **/
@EActivity(R.layout.activity_notice)
public class NoticeActivity extends BaseActivity {

    @ViewById protected WebView web;
    @ViewById protected GifView load_bar;//加载动画
    @ViewById protected LinearLayout loading;
    @ViewById protected ImageView back;
    @ViewById protected TextView title_tv;

    /**
     * Created in init; it runs the read-mark POST asynchronously and delivers its callbacks back
     * to the main thread.
     */
    private RequestQueue mQueue;
    private String url;
    private String id;
    private String uid;
    /**
     * Read from the intent extras and possibly null; only the value "push" changes how leaving
     * works.
     */
    private String flag;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void init(){
        load_bar.setMovieResource(R.raw.load);
        mQueue = Volley.newRequestQueue(this);
        sp = getSharedPreferences(ConstantValue.SP_NAME, MODE_PRIVATE);
        // With no stored uid this is the empty string, and it is put into the read-mark path as
        // is.
        uid = sp.getString("uid","");
        // The launching intent must carry extras, or getExtras() returns null here. A missing key
        // just yields a null string, which is why flag is null-checked later.
        url = getIntent().getExtras().getString("url");
        id = getIntent().getExtras().getString("id");
        flag = getIntent().getExtras().getString("flag");

        web.getSettings().setJavaScriptEnabled(true);
        String agentStr = web.getSettings().getUserAgentString();
        // Appends a space, the token ssktt/ and the value of Util.getVersion to the WebView's
        // default user agent, so every page request carries it.
        web.getSettings().setUserAgentString(agentStr + " ssktt/" + Util.getVersion(this));

        web.loadUrl(url);

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        MyWebviewClient mMyWebviewClient = new MyWebviewClient(this);
        // The listener holds the page behaviour, while MyWebviewClient only relays the callbacks,
        // so it must be set before the client is attached.
        mMyWebviewClient.setPageLoadListenter(new WebLoadListenter() {
            @Override
            public void onPageStarted() {
                // The WebView stays hidden until the page finishes, so no half-rendered page is
                // shown.
                loading.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished() {
                loading.setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);

                //标记消息为已读
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/message/read/"+uid+"/"+id,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Gson yields null for an empty body, so the null check skips
                                // logging then. Code 0 logs the read field; any other code logs
                                // the error text.
                                ReadBean readBean = new Gson().fromJson(response, ReadBean.class);
                                if(readBean != null){
                                    if(readBean.code == 0){
                                        Log.d("read",readBean.read+"");
                                    }else {
                                        Log.d("read",readBean.error);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
                mQueue.add(stringRequest);
            }

            @Override
            public void onReceivedError() {

            }

            @Override
            public void gotoNext(WebView view, String url) {
                // Loading the link here restarts the started and finished callbacks, which again
                // toggle the loading panel and send another read request.
                view.loadUrl(url);
            }
        });
        web.setWebViewClient(mMyWebviewClient);
    }


    //点击事件集合
    @Click({R.id.back})
    protected void myClick(View v){
        switch (v.getId()){
            case R.id.back:
                // The "push" comparison alone already gives false for a null flag. When it
                // matches, MainActivity_ is started before this screen finishes.
                if(flag != null && "push".equals(flag)){
                    Util.startActivity(NoticeActivity.this,MainActivity_.class,null);
                }
                finish();
                break;
            default:break;
        }
    }

    /**
     * 监听后退键
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(flag != null && "push".equals(flag)){
                Util.startActivity(NoticeActivity.this,MainActivity_.class,null);
            }
            finish();
            // The back key is handled completely here, and super's default back handling is never
            // reached.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Relays WebView callbacks to a WebLoadListenter. Each callback checks for a null listener, so
     * the client does nothing extra before one is set.
     */
    class MyWebviewClient extends WebViewClient {

        private WebLoadListenter mWebLoadListenter = null;
        private Activity mActivity;

        public MyWebviewClient(Activity activity) {
            mActivity = activity;
        }

        public void setPageLoadListenter(WebLoadListenter li) {

            mWebLoadListenter = li;

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        /**
         * Returning true tells the WebView the app handles the navigation itself. The listener
         * then loads the URL, so with no listener set a tapped link goes nowhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            if (mWebLoadListenter != null) {
                mWebLoadListenter.gotoNext(view, url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            if (mWebLoadListenter != null) {

                mWebLoadListenter.onPageStarted();

            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebLoadListenter != null) {

                mWebLoadListenter.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWebLoadListenter != null) {

                mWebLoadListenter.onReceivedError();
            }
        }
    }

    /**
     * Callbacks that MyWebviewClient relays; gotoNext receives each link the WebView would
     * otherwise have followed.
     */
    public interface WebLoadListenter {
        void onPageStarted();
        void onPageFinished();
        void onReceivedError();
        void gotoNext(WebView view, String url);
    }

}
