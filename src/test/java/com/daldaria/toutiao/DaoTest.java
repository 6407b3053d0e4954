/*
 * Checks the article and category caches under Robolectric: their duplicate-insert rules and their
 * row caps. Each test builds ArticleDao or FenleiDao against the Robolectric application, inserts
 * beans and reads them back with queryAll or CaCacheSize. article() supplies an article bean with
 * a fixed publish time. Unless thumbnails are passed, it also gets one default thumbnail, so the
 * tests can check that lists of one and of three images round-trip.
 */
package com.daldaria.toutiao;

import com.daldaria.toutiao.bean.ArticleBean;
import com.daldaria.toutiao.bean.CategorieBean;
import com.daldaria.toutiao.db.ArticleDao;
import com.daldaria.toutiao.db.FenleiDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The caches' rules: no repeated insert, and indexDB 10 caps a query at ten rows. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * With no thumbnails passed, the bean gets one default image URL, so every article built here
     * has at least one thumbnail.
     */
    static ArticleBean article(String title, String url, String... thumbnails) {
        ArticleBean bean = new ArticleBean();
        bean.title = title;
        bean.url = url;
        bean.pubtime = "2026-12-01 08:00";
        bean.thumbnails = Arrays.asList(thumbnails.length > 0 ? thumbnails : new String[]{"http://articles.example/img/1.png"});
        return bean;
    }

    @Test
    public void articlesAreKeptOncePerUrlWithOneOrThreeThumbnails() {
        ArticleDao dao = new ArticleDao(RuntimeEnvironment.getApplication(), "7");
        assertTrue(dao.insertIfNoExist(article("a", "http://x/article/1")));
        // The same URL with another title is refused, so the title plays no part in the duplicate
        // check.
        assertFalse(dao.insertIfNoExist(article("renamed", "http://x/article/1")));
        // the same last segment under another url is still a new article
        assertTrue(dao.insertIfNoExist(article("b", "http://y/article/1", "i1", "i2", "i3")));
        // A limit of -1 returns every row, and ordering by _id asc gives insertion order, so index
        // 0 is "a" and index 1 is "b".
        List<ArticleBean> all = dao.queryAll("_id asc", -1);
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).thumbnails.size());
        assertEquals(Arrays.asList("i1", "i2", "i3"), all.get(1).thumbnails);
        // a category's cache is its own file
        assertEquals(0, new ArticleDao(RuntimeEnvironment.getApplication(), "8").CaCacheSize());
    }

    @Test
    public void categoriesRepeatOnlyWithTheSameIdAndName() {
        FenleiDao dao = new FenleiDao(RuntimeEnvironment.getApplication());
        CategorieBean bean = new CategorieBean();
        bean.id = "1";
        bean.name = "推荐";
        assertTrue(dao.insertIfNoExist(bean));
        // Reinserting the same id and name is refused, while changing only the name below makes it
        // a new row.
        assertFalse(dao.insertIfNoExist(bean));
        bean.name = "新名字";
        assertTrue(dao.insertIfNoExist(bean));
        assertFalse(dao.insertIfNoExist(bean)); // not only the first row of the id is compared
        // Two rows now share id 1, one for each name.
        assertEquals(2, dao.CaCacheSize());
    }

    @Test
    public void indexTenCapsTheQueryAtTenRows() {
        // Category "9" gives this test its own article cache, apart from the files for "7" and "8"
        // used above.
        ArticleDao articles = new ArticleDao(RuntimeEnvironment.getApplication(), "9");
        FenleiDao categories = new FenleiDao(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 12; i++) {
            articles.insert(article("t" + i, "http://x/article/" + i));
            CategorieBean bean = new CategorieBean();
            bean.id = String.valueOf(i);
            bean.name = "c" + i;
            categories.insert(bean);
        }
        // Twelve rows were inserted, and a limit of 10 returns ten while 11 returns all twelve, so
        // 10 is a special value rather than a general row limit.
        assertEquals(10, articles.queryAll("_id asc", 10).size());
        assertEquals(12, articles.queryAll("_id asc", 11).size());
        assertEquals(10, categories.queryAll("_id asc", 10).size());
        assertEquals(12, categories.queryAll("_id asc", -1).size());
    }
}
