/*
 * Tests the article screen under Robolectric against the server ServerTest provides. It covers
 * opening an article from a list row, the web view's user agent and loading state, and the
 * no-network view with its left-edge drag to close. It also covers the share window. open() builds
 * the activity from an intent, article() gives the extras a list row passes, and more() opens the
 * share popup and checks the dimming view. Sharing is checked without and with a package named
 * com.tencent.mm installed; with it, sentToWeChat() reads the extras of the intent the WeChat SDK
 * starts. A pushed article takes its share description and image from the page's script interface
 * instead.
 */
package com.daldaria.toutiao;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.NewsActivity_;
import com.daldaria.toutiao.util.DownloadWebImgTask;
import com.daldaria.toutiao.util.MyJSInterfaceGetShareParma;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: reading an article and sharing it. */
public class NewsActivityTest extends ServerTest {
    /**
     * Article 102 is the second row of the content list, as the first test's row tap shows.
     */
    static final String ARTICLE = "http://articles.example/article/102";

    /**
     * Runs the activity through setup with the given intent, so its extras are read during
     * creation.
     */
    static NewsActivity_ open(Intent intent) {
        return Robolectric.buildActivity(NewsActivity_.class, intent).setup().get();
    }

    /**
     * The same three extras that tapping row 1 puts on the intent.
     */
    static Intent article() {
        return new Intent(app(), NewsActivity_.class).putExtra("url", ARTICLE)
                .putExtra("share_url", "http://articles.example/share/102")
                .putExtra("share_img", "http://articles.example/img/102_1.png");
    }

    /**
     * Taps the more button and returns the newest popup; the static bg view on NewsActivity_ must
     * be visible while the popup shows.
     */
    static PopupWindow more(NewsActivity_ news) {
        news.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, NewsActivity_.bg.getVisibility());
        return popup;
    }

    /**
     * Registers a package with this name with the shadow package manager; without it, sharing
     * below starts a market intent instead of a WeChat request.
     */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The WeChat SDK's request to WeChat, once sent. */
    static Bundle sentToWeChat(final NewsActivity_ news) throws Exception {
        // The array carries the started intent out of the polled callable, and each poll takes the
        // next started activity, if any.
        final Intent[] sent = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                sent[0] = shadowOf(news).getNextStartedActivity();
                return sent[0] != null;
            }
        });
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0].getExtras();
    }

    @Test
    public void tappingARowOpensTheArticleWithTheAppsUserAgentAndBackOpensMain() throws Exception {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        // Waits for five rows in the first category's list and then taps row 1.
        ListView list = ContentFragmentTest.list(main, 5);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(ARTICLE, intent.getStringExtra("url"));
        assertEquals("http://articles.example/share/102", intent.getStringExtra("share_url"));
        assertEquals("http://articles.example/img/102_1.png", intent.getStringExtra("share_img"));

        NewsActivity_ news = open(intent);
        WebView web = (WebView) news.findViewById(R.id.web);
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" ssktt/1.0.0"));
        // The page callbacks are fired by hand: while the page loads, the loading view shows and
        // the web view is hidden, and when it finishes the two swap.
        shadowOf(web).getWebViewClient().onPageStarted(web, ARTICLE, null);
        assertEquals(View.VISIBLE, news.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, ARTICLE);
        assertEquals(View.GONE, news.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        news.findViewById(R.id.back).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(news));
        assertTrue(news.isFinishing());
    }

    @Test
    public void offlineShowsNoNetAndADragFromTheLeftEdgeClosesIt() {
        offline();
        NewsActivity_ news = open(article());
        assertEquals(View.VISIBLE, news.findViewById(R.id.no_net).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.web).getVisibility());
        View decor = news.getWindow().getDecorView();
        // Both drags start at x=2 on the left edge with the same down time. Moving to x=60 is too
        // short and the page stays, while moving to x=250 finishes the activity.
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 200, 0));
        assertFalse(news.isFinishing()); // not far enough: it slides back
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 2, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 200, 0));
        assertTrue(news.isFinishing());
    }

    @Test
    public void theShareWindowCopiesTheLinkComplainsAndCancels() {
        NewsActivity_ news = open(article());
        PopupWindow popup = more(news);
        // Copy link puts the share URL on the clipboard, toasts, dismisses the popup and hides the
        // dimming view.
        popup.getContentView().findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://articles.example/share/102", clipboard.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, NewsActivity_.bg.getVisibility());

        // Complain only toasts, and cancel just dismisses the popup.
        more(news).getContentView().findViewById(R.id.tousu).performClick();
        assertEquals("投诉成功！", ShadowToast.getTextOfLatestToast());
        popup = more(news);
        popup.getContentView().findViewById(R.id.cancel_pop).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutWeChatSharingOpensItsMarketPage() {
        NewsActivity_ news = open(article());
        news.findViewById(R.id.friend).performClick();
        // Without the package, both the friend button and the moments entry start the market page
        // for it.
        assertEquals("market://details?id=com.tencent.mm", shadowOf(news).getNextStartedActivity().getDataString());
        more(news).getContentView().findViewById(R.id.to_wx_moments).performClick();
        assertEquals("market://details?id=com.tencent.mm", shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void withWeChatTheWebpageGoesToAFriendOrTheMoments() throws Exception {
        installWeChat();
        NewsActivity_ news = open(article());
        WebView web = (WebView) news.findViewById(R.id.web);
        // The title the page reports becomes the shared title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "冬季流感高发");
        news.findViewById(R.id.friend).performClick();
        // The request carries the scene, the share URL, that title and a non-empty thumbnail.
        Bundle req = sentToWeChat(news);
        assertEquals(0, req.getInt("_wxapi_sendmessagetowx_req_scene")); // a friend
        assertEquals("http://articles.example/share/102", req.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("冬季流感高发", req.getString("_wxobject_title"));
        assertTrue(req.getByteArray("_wxobject_thumbdata").length > 0);
        more(news).getContentView().findViewById(R.id.to_wx_moments).performClick();
        assertEquals(1, sentToWeChat(news).getInt("_wxapi_sendmessagetowx_req_scene")); // the moments
    }

    @Test
    public void aPushedArticleSharesThePagesValuesAndItsSavedImage() throws Exception {
        installWeChat();
        login("1001");
        // With the push flag and a logged-in user, the loaded URL gets the uid appended as a query
        // parameter.
        final NewsActivity_ news = open(article().putExtra("flag", "push"));
        WebView web = (WebView) news.findViewById(R.id.web);
        assertEquals(ARTICLE + "?uid=1001", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, ARTICLE);
        // what the page's script does with the values of its inputs
        MyJSInterfaceGetShareParma page = (MyJSInterfaceGetShareParma) shadowOf(web).getJavascriptInterface("getshare");
        // Setting the image URL through the getshare interface saves the image where
        // DownloadWebImgTask.isExist then finds it.
        page.setDesc("流感疫苗");
        page.setLink("http://articles.example/share/102");
        final String image = "http://articles.example/img/102_1.png";
        page.setImageUrl(image);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadWebImgTask.isExist(news, image) != null;
            }
        });
        // Setting the same image again leaves the saved file's modification time unchanged, so an
        // existing file is not downloaded again.
        long saved = DownloadWebImgTask.isExist(news, image).lastModified();
        page.setImageUrl(image); // once saved, not again
        assertEquals(saved, DownloadWebImgTask.isExist(news, image).lastModified());

        more(news).getContentView().findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://articles.example/share/102", clipboard.getText().toString());
        // The friend_circle button sends scene 1 with the description the page set and a non-empty
        // thumbnail.
        news.findViewById(R.id.friend_circle).performClick();
        Bundle req = sentToWeChat(news);
        assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("流感疫苗", req.getString("_wxobject_description"));
        assertTrue(req.getByteArray("_wxobject_thumbdata").length > 0);
    }
}
