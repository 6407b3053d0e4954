/*
 * Shows the home screen's category tabs, each backed by a fragment, and routes the header buttons
 * and returning intents. After the views are bound, the tabs are first drawn from the local
 * category table, then a server request replaces both the table and the tabs on success. PagerItem
 * entries feed a FragmentStatePagerAdapter, and SlidingTabLayout is rebuilt from that adapter
 * whenever the list changes. Settings is opened for a result so a logout result can raise the
 * static refresh flag, and a new intent with a uid messages every Handler that fragments have
 * registered.
 */
package com.daldaria.toutiao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.daldaria.toutiao.R;
import com.daldaria.toutiao.bean.CategorieBean;
import com.daldaria.toutiao.bean.CategoriesBean;
import com.daldaria.toutiao.bean.PagerItem;
import com.daldaria.toutiao.db.FenleiDao;
import com.daldaria.toutiao.fragment.ContentFragment;
import com.daldaria.toutiao.net.URLCode;
import com.daldaria.toutiao.net.URLStrings;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.weiget.SlidingTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：分类标签 + 每个分类一个ContentFragment
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ContentFragment.OnFragmentInteractionListener {
    /**
     * Set to 1 when settings returns 222 (logout); the next ContentFragment to resume reloads its
     * list and sets it back to 0.
     */
    public static int refresh = 0;
    /**
     * Request code for settings; onActivityResult acts only on this one.
     */
    private static final int REQUEST_SETTING = 1;

    @ViewById
    protected SlidingTabLayout sliding_tabs;
    @ViewById
    protected ViewPager viewpager;

    private FenleiDao fenleiDao;
    /**
     * Cleared and refilled in place, never replaced, because the adapter reads this same list.
     */
    private List<PagerItem> tabs = new ArrayList<>();
    private PagerAdapter adapter;
    private List<Handler> comHandlers = new ArrayList<>();

    @AfterViews
    protected void init() {
        fenleiDao = new FenleiDao(this);
        // The state adapter may destroy far-off fragments and create them again through getItem,
        // so each page is rebuilt from its PagerItem.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).createFragment(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }

            @Override
            public int getItemPosition(Object object) {
                // the fragments are made anew when the categories change
                return POSITION_NONE;
            }
        };
        viewpager.setAdapter(adapter);
        //先显示缓存的分类，再从服务器获取
        showCategories(fenleiDao.queryAll("_id asc", -1));
        requestCategories();
    }

    /**
     * Tabs follow the list's order with each category's id and name; an empty list leaves the
     * pager with no pages. setViewPager comes after notifyDataSetChanged because it reads the
     * adapter's new count and titles.
     */
    private void showCategories(List<CategorieBean> categories) {
        tabs.clear();
        for (CategorieBean categorie : categories) {
            tabs.add(new PagerItem(categorie.id, categorie.name));
        }
        adapter.notifyDataSetChanged();
        sliding_tabs.setViewPager(viewpager);
    }

    /**
     * 获取所有分类，成功后替换缓存
     */
    private void requestCategories() {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLStrings.getUrl(URLCode.GET_CATEGORIES),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gson yields null for an empty body, which is ignored; a nonzero code
                        // leaves tabs and cache as they were and shows the server's error text.
                        CategoriesBean categoriesBean = new Gson().fromJson(response, CategoriesBean.class);
                        if (categoriesBean != null) {
                            if (categoriesBean.code == 0) {
                                // Emptying the table first means categories the server no longer
                                // sends leave the cache too.
                                fenleiDao.deleteAll();
                                for (CategorieBean categorie : categoriesBean.categories) {
                                    fenleiDao.insertIfNoExist(categorie);
                                }
                                showCategories(categoriesBean.categories);
                            } else {
                                Toast.makeText(MainActivity.this, categoriesBean.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs; the cached tabs stay.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }

    @Click({R.id.login, R.id.message, R.id.setting})
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.login:
                // The classes ending in an underscore are the ones AndroidAnnotations generates
                // from the @EActivity classes, and only those set up the injected views.
                Util.startActivity(this, LoginActivity_.class, null);
                break;
            case R.id.message:
                Util.startActivity(this, MessageActivity_.class, null);
                break;
            case R.id.setting:
                startActivityForResult(new Intent(this, SettingActivity_.class), REQUEST_SETTING);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves refresh unchanged; this method never clears it.
        if (requestCode == REQUEST_SETTING && resultCode == 222) {
            //退出登录，刷新列表
            refresh = 1;
        }
    }

    /**
     * 登录后回到首页（singleTask）时带着uid，通知ContentFragment刷新
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent instead of the one that first started the
        // activity.
        setIntent(intent);
        String uid = intent.getStringExtra("uid");
        // A missing or empty uid sends nothing.
        if (uid != null && uid.length() > 0) {
            // every ContentFragment hands in its handler; only the visible one acts on 111
            for (Handler comHandler : comHandlers) {
                comHandler.sendEmptyMessage(111);
            }
        }
    }

    /**
     * Adds the fragment's handler to the list that onNewIntent messages.
     */
    public void setComHandler(Handler handler) {
        comHandlers.add(handler);
    }

    public SlidingTabLayout getSlidingTab() {
        return sliding_tabs;
    }

    /**
     * Needed by the fragment listener interface; nothing here uses the call.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
