/*
 * Tests the main screen's category tabs and top-bar buttons under Robolectric against the server
 * ServerTest provides. cacheOneCategory stores one category before the activity starts. This lets
 * the tests see the cached tab shown first, then either kept when the server answers with no
 * categories or replaced by the server's three. The last test follows the refresh spinner of the
 * visible content page and checks that a new intent carrying a uid starts it again.
 */
package com.daldaria.toutiao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldaria.toutiao.activity.LoginActivity_;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.MessageActivity_;
import com.daldaria.toutiao.activity.SettingActivity_;
import com.daldaria.toutiao.bean.CategorieBean;
import com.daldaria.toutiao.db.FenleiDao;
import com.daldaria.toutiao.weiget.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the main screen, its category tabs (cache first, then the server) and its top bar. */
public class MainActivityTest extends ServerTest {

    /**
     * The first child of the sliding tab holds one view per tab, so its child count is the number
     * of tabs.
     */
    static ViewGroup tabs(MainActivity_ main) {
        return (ViewGroup) main.getSlidingTab().getChildAt(0);
    }

    /**
     * Reads the label of tab i.
     */
    static String tab(MainActivity_ main, int i) {
        return ((TextView) tabs(main).getChildAt(i)).getText().toString();
    }

    /**
     * Stores one category, with id 9, in the category cache before any activity reads it.
     */
    static void cacheOneCategory() {
        CategorieBean cached = new CategorieBean();
        cached.id = "9";
        cached.name = "旧分类";
        new FenleiDao(app()).insert(cached);
    }

    @Test
    public void cachedTabsShowFirstAndStayWhenTheServerAnswersAnError() throws Exception {
        cacheOneCategory();
        // With the server's category list emptied, a no-category toast appears and the single
        // cached tab stays.
        server.categories.clear();
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        waitForToast("暂无分类");
        assertEquals(1, tabs(main).getChildCount());
        assertEquals("旧分类", tab(main, 0));
    }

    @Test
    public void theServersCategoriesReplaceTheTabsAndTheCache() throws Exception {
        cacheOneCategory();
        final MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs(main).getChildCount() == 3;
            }
        });
        assertEquals("推荐", tab(main, 0));
        assertEquals("体育", tab(main, 2));
        // The cache now holds exactly the server's three categories in the server's order, and the
        // cached one is gone.
        List<CategorieBean> stored = new FenleiDao(app()).queryAll("_id asc", -1);
        assertEquals(3, stored.size());
        assertEquals("2", stored.get(1).id);
        assertEquals("科技", stored.get(1).name);

        // Clicking the second tab moves the pager to page 1.
        tabs(main).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void topBarOpensLoginMessagesAndSettingsAndLoginResultRefreshes() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        final MainActivity_ main = controller.get();
        main.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted(main));
        main.findViewById(R.id.message).performClick();
        assertEquals(MessageActivity_.class.getName(), nextStarted(main));
        main.findViewById(R.id.setting).performClick();
        // Settings is started for a result, unlike login and messages, so it is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity_.class.getName(), forResult.intent.getComponent().getClassName());

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs(main).getChildCount() == 3;
            }
        });
        // the first category's page is the visible one; the pager also made its neighbour
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                visible = fragment;
            }
        }
        // The wait for the first load's spinner to stop makes sure that a spinner running again
        // below can only come from the new intent.
        final RefreshLayout refresh = (RefreshLayout) visible.getView().findViewById(R.id.refresh_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        // Delivers an intent carrying uid 1001 to the running activity, as a successful login
        // sends; the visible page must then refresh.
        controller.newIntent(new Intent(main, MainActivity_.class).putExtra("uid", "1001"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refresh.isRefreshing();
            }
        });
    }
}
