/*
 * Robolectric tests of one category's article list on the home screen, using the server and
 * helpers inherited from ServerTest. Each test starts MainActivity_, waits through list for the
 * visible fragment's ListView to reach a row count with refreshing done, then drives it by tapping
 * tabs or the no-network label, or by a synthetic upward drag. Stopping the server or the network
 * between steps reaches the failure and offline paths.
 */
package com.daldaria.toutiao;

import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.bean.ArticleBean;
import com.daldaria.toutiao.bean.CategorieBean;
import com.daldaria.toutiao.db.ArticleDao;
import com.daldaria.toutiao.db.FenleiDao;
import com.daldaria.toutiao.weiget.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: a category's article list: cache, page 1, load more, the end, offline, retry and failures. */
public class ContentFragmentTest extends ServerTest {

    /** The visible category's list, once it shows at least count rows. */
    static ListView list(final MainActivity_ main, final int count) throws Exception {
        // A one-slot array lets the anonymous Callable hand the list back out.
        final ListView[] found = new ListView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
                for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
                    // The first fragment with its visibility hint set and a view decides the
                    // result, even if its list is still short.
                    if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                        found[0] = (ListView) f.getView().findViewById(R.id.listView);
                        RefreshLayout refresh = (RefreshLayout) f.getView().findViewById(R.id.refresh_view);
                        // Not refreshing is required too, since cached rows can show before the
                        // first request ends.
                        return found[0].getCount() >= count && !refresh.isRefreshing();
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static void pullUpAtTheBottom(ListView list) {
        // Selecting the last row and idling the main looper makes it the last visible one before
        // the touches.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 300 and up at y 100 is a 200 px upward drag, past the touch slop, so
        // RefreshLayout starts a load on ACTION_UP.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /**
     * Gives the drawable resource a tag image was made from, or 0 when the tag is hidden.
     */
    static int tagOf(View row, int id) {
        ImageView tag = (ImageView) row.findViewById(id);
        return tag.getVisibility() == View.VISIBLE ? shadowOf(tag.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void pageOneShowsRowsThenLoadMoreAppendsNewTitlesUntilTheEnd() throws Exception {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        final ListView list = list(main, 5);
        assertEquals(5, list.getCount());

        View one = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, one.findViewById(R.id.one_pic_layout).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.three_pics_layout).getVisibility());
        assertEquals("城市地铁新线今日开通", ((TextView) one.findViewById(R.id.title_one)).getText().toString());
        assertEquals("2026-12-16", ((TextView) one.findViewById(R.id.ymd_1)).getText().toString());
        assertEquals(R.mipmap.tag_hot, tagOf(one, R.id.tag_1));
        // a thumbnail a third of the screen wide
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() / 3,
                one.findViewById(R.id.img_one).getLayoutParams().width);
        View three = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, three.findViewById(R.id.three_pics_layout).getVisibility());
        assertEquals("2026-12-15", ((TextView) three.findViewById(R.id.ymd_3)).getText().toString());
        assertEquals(R.mipmap.tag_recommend, tagOf(three, R.id.tag_3));
        assertEquals(R.mipmap.tag_ad, tagOf(list.getAdapter().getView(2, null, list), R.id.tag_1));
        assertEquals(0, tagOf(list.getAdapter().getView(3, null, list), R.id.tag_1));
        assertEquals(5, new ArticleDao(app(), "1").queryAll("_id asc", -1).size());
        // Counted before paging so the last check can tell that loading more left no more network
        // threads than before.
        int threads = networkThreads();

        pullUpAtTheBottom(list);
        // The footer counts as a row at once: 5 rows plus 1 footer.
        assertEquals(6, list.getCount()); // the loading footer
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Page 2 adds four rows and the footer goes: 5 + 4 = 9.
                return list.getCount() == 9;
            }
        });
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // HashSet.add returns false on a repeat, so a title shown twice fails.
            assertTrue(titles.add(((ArticleBean) list.getAdapter().getItem(i)).title));
        }
        pullUpAtTheBottom(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 11;
            }
        });
        // The third pull added two rows, 9 + 2 = 11; a fourth finds no more pages and only shows
        // the end toast.
        pullUpAtTheBottom(list);
        waitForToast("已经到底啦~~");
        assertEquals(11, list.getCount());
        assertTrue(networkThreads() <= threads);
    }

    @Test
    public void offlineTheCachedListStaysOrNoNetShowsAndRetries() throws Exception {
        // Page 1 from the server must replace this cached article, not add to it, as the count of
        // 5 below shows.
        new ArticleDao(app(), "1").insert(DaoTest.article("缓存的文章", "http://articles.example/article/1"));
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        ListView list = list(main, 5);
        NetworkInfo online = offline();
        MainActivityTest.tabs(main).getChildAt(0).performClick(); // the selected tab refreshes
        waitForToast("网络无法连接");
        // The failed refresh keeps the rows already shown.
        assertEquals(5, list.getCount());

        MainActivityTest.tabs(main).getChildAt(2).performClick(); // a category with no cache
        // No cache and no network leave this list empty.
        list = list(main, 0);
        // Clicking the now-selected tab asks it to load again.
        MainActivityTest.tabs(main).getChildAt(2).performClick();
        // The label sits in the fragment's root, two levels above the list.
        final TextView noNet = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.no_net);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNet.getVisibility() == View.VISIBLE;
            }
        });
        ShadowToast.reset();
        noNet.performClick();
        assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast());
        online(online);
        // Once online, a tap hides the label at once and the category's three rows load.
        noNet.performClick();
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(3, list(main, 3).getCount());
    }

    @Test
    public void aFailedFirstLoadShowsTheCachedListAndAnErrorCodeStopsTheRefresh() throws Exception {
        // The category and a cached article are stored and the server stopped before launch, so
        // only the cache can fill the screen.
        CategorieBean category = new CategorieBean();
        category.id = "1";
        category.name = "推荐";
        new FenleiDao(app()).insert(category);
        new ArticleDao(app(), "1").insert(DaoTest.article("缓存的文章", "http://articles.example/article/1"));
        server.stop();
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        final ListView list = list(main, 1);
        final RefreshLayout refresh = (RefreshLayout) list.getParent();
        final View loadBar = ((View) refresh.getParent()).findViewById(R.id.load_bar);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Even after the failure, the loading bar must be gone and the list shown with
                // refreshing stopped.
                return loadBar.getVisibility() == View.GONE && refresh.getVisibility() == View.VISIBLE
                        && !refresh.isRefreshing();
            }
        });
        assertEquals(1, list.getCount());

        startServer();
        server.categories.clear(); // the category is now unknown to the server
        // Refreshing now gets an error code from the server, which shows its toast and keeps the
        // cached row.
        MainActivityTest.tabs(main).getChildAt(0).performClick();
        waitForToast("分类不存在");
        assertEquals(1, list(main, 1).getCount());
    }

    @Test
    public void aFailedLoadMoreStopsAndAsksForTheSamePageAgain() throws Exception {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        final ListView list = list(main, 5);
        server.stop();
        pullUpAtTheBottom(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer leaving marks the end of the failed load, so the next pull can start.
                return list.getFooterViewsCount() == 0;
            }
        });
        startServer();
        // The retry must fetch the page that failed, giving 5 + 4 rows.
        pullUpAtTheBottom(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 9; // page 2, not page 3
            }
        });
    }
}
