/*
 * Tests the message list and the notice page under Robolectric, after login() stores a user id.
 * messages() waits until the list shows an exact number of rows with no footer, and dot() reads
 * one row's unread marker. The tests cover five messages and a sixth after pulling up, a user with
 * no messages, offline and error answers, and a failed load-more that is retried. They also cover
 * a notice that logs a read and turns one dot off.
 */
package com.daldaria.toutiao;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.MessageActivity_;
import com.daldaria.toutiao.activity.NoticeActivity_;
import com.daldaria.toutiao.bean.MsgBean;
import com.daldaria.toutiao.weiget.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 and J8: the stored user's messages, and a notice that marks its message read. */
public class MessageActivityTest extends ServerTest {
    /**
     * The URL that the server gives message 5002, the second row.
     */
    static final String NOTICE = "http://api.example/notice/5002";

    /**
     * Waits until the adapter holds exactly count rows and no footer view remains, so a list that
     * has the right count but has not settled does not pass.
     */
    static ListView messages(final MessageActivity_ activity, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count && list.getFooterViewsCount() == 0;
            }
        });
        return list;
    }

    /**
     * Builds a fresh row view for the position and returns the visibility of its unread dot.
     */
    static int dot(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.red_dot).getVisibility();
    }

    @Test
    public void theUsersMessagesShowUnreadDotsLoadMoreAndOpenANotice() throws Exception {
        login("1001");
        MessageActivity_ activity = Robolectric.setupActivity(MessageActivity_.class);
        ListView list = messages(activity, 5);
        // Records the network thread count, so the check below can require that loading another
        // page adds no threads.
        int threads = networkThreads();
        assertEquals(View.VISIBLE, dot(list, 0));
        ContentFragmentTest.pullUpAtTheBottom(list);
        messages(activity, 6);
        assertTrue(networkThreads() <= threads);
        // All six ids are distinct, so the second page does not repeat any message of the first.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            assertTrue(ids.add(((MsgBean) list.getAdapter().getItem(i)).id));
        }

        // Tapping row 1 passes its id, title and URL to the notice screen as extras.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity_.class.getName(), notice.getComponent().getClassName());
        assertEquals("5002", notice.getStringExtra("id"));
        assertEquals("您的账号已绑定手机", notice.getStringExtra("title"));
        assertEquals(NOTICE, notice.getStringExtra("url"));
        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(activity));
    }

    @Test
    public void aUserWithoutMessagesSeesNoMsgAndOfflineToasts() throws Exception {
        login("1002");
        final MessageActivity_ activity = Robolectric.setupActivity(MessageActivity_.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.no_msg).getVisibility() == View.VISIBLE;
            }
        });
        offline();
        Robolectric.setupActivity(MessageActivity_.class);
        waitForToast("请检查网络是否正常");
    }

    @Test
    public void anErrorCodeOrAFailedLoadMoreStopsItsSpinnerAndTheSamePageComesNext() throws Exception {
        // User 9999 gets an error answer: its toast shows and the spinner must still stop.
        login("9999");
        final RefreshLayout refresh = (RefreshLayout) Robolectric.setupActivity(MessageActivity_.class)
                .findViewById(R.id.refresh_view);
        waitForToast("用户不存在");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });

        login("1001");
        MessageActivity_ activity = Robolectric.setupActivity(MessageActivity_.class);
        ListView list = messages(activity, 5);
        // With the server stopped, pulling up fails and the list stays at five. After a restart,
        // the same pull brings the sixth row, so the failed page is the next one requested.
        server.stop();
        ContentFragmentTest.pullUpAtTheBottom(list);
        waitForToast("请检查网络是否正常");
        messages(activity, 5);
        startServer();
        ContentFragmentTest.pullUpAtTheBottom(list);
        messages(activity, 6);
    }

    @Test
    public void aFinishedNoticeMarksItsMessageRead() throws Exception {
        login("1001");
        // Opens the notice directly with the url and id extras a message tap gives.
        Intent intent = new Intent(app(), NoticeActivity_.class).putExtra("url", NOTICE).putExtra("id", "5002");
        NoticeActivity_ notice = Robolectric.buildActivity(NoticeActivity_.class, intent).setup().get();
        WebView web = (WebView) notice.findViewById(R.id.web);
        assertEquals(NOTICE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" ssktt/1.0.0"));
        // Firing onPageFinished triggers the read report, which the test sees as a log entry under
        // tag "read" with the message "1".
        shadowOf(web).getWebViewClient().onPageFinished(web, NOTICE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("read").isEmpty();
            }
        });
        assertEquals("1", ShadowLog.getLogsForTag("read").get(0).msg);
        notice.findViewById(R.id.back).performClick();
        assertTrue(notice.isFinishing());
        // Back only finishes the notice; no other activity is started.
        assertEquals(null, nextStarted(notice));

        // Reloading the list shows message 5002 read while the first message stays unread.
        ListView list = messages(Robolectric.setupActivity(MessageActivity_.class), 5);
        assertEquals(View.VISIBLE, dot(list, 0));
        assertEquals(View.GONE, dot(list, 1));
    }
}
