/*
 * Shows a pull-to-refresh list of articles for one category id, filling it first from a local
 * ArticleDao cache and then from pages fetched over HTTP with Volley. Each response is parsed with
 * Gson into an ArticlesBean and sent as a Message to the handler, which replaces the list on a
 * refresh or appends to it on a load-more, then mirrors the rows into the DAO. Swipe, tab click,
 * retry tap, resume flag and message 111 all start a refresh through the same listener, which
 * waits one second before requesting. The adapter and handler share article_list and currentPage,
 * and onCreate must run before onCreateView because the DAO and request URL read cid.
 */
package com.daldaria.toutiao.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.daldaria.toutiao.R;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.NewsActivity_;
import com.daldaria.toutiao.adapter.MyAdapter;
import com.daldaria.toutiao.bean.ArticleBean;
import com.daldaria.toutiao.bean.ArticlesBean;
import com.daldaria.toutiao.db.ArticleDao;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.weiget.GifView;
import com.daldaria.toutiao.weiget.RefreshLayout;
import com.daldaria.toutiao.weiget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends LazyFragment {
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Taken from the arguments in onCreate and used both to scope the DAO and as the cid query
     * parameter.
     */
    private String cid;
    private SharedPreferences sp;
    private String uid;
    private GifView load_bar;
    /**
     * Becomes true once the view is inflated; lazyLoad and message 111 act only when it and the
     * inherited isVisible are both true.
     */
    private boolean isPrepared;
    private TextView no_net;
    /**
     * Rows last read from the DAO; when offline, its emptiness decides between showing the stale
     * list and the no_net view.
     */
    private List<ArticleBean> article_list_cache = new ArrayList<>();
    private ArticleDao articleDao;
    /**
     * Page sent with each request: reset to 1 on refresh, incremented on load-more and decremented
     * again if that load-more fails.
     */
    private int currentPage = 1;
    /**
     * Same list object the adapter was built with, so it is always changed in place and followed
     * by notifyDataSetChanged.
     */
    private List<ArticleBean> article_list;
    private RefreshLayout refreshView;
    /**
     * REFRESH and LOADMORE serve both as request modes and as Message.what codes.
     */
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    /**
     * Stays 0 until lazyLoad starts its first network fetch, then 1, so later visible loads only
     * reread the cache.
     */
    private int status = 0;
    private RequestQueue mQueue;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                load_bar.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);

                // Refresh results replace the whole list in place, for example 20 cached rows
                // become the 10 rows of page 1.
                List<ArticleBean> list = (List<ArticleBean>) msg.obj;
                article_list.clear();
                article_list.addAll(list);
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setRefreshing(false);
                    }
                });
                adapter.notifyDataSetChanged();

                // The cache is emptied and refilled so it holds exactly the newest first page.
                articleDao.deleteAll();
                for (int i = 0; i < list.size(); i++) {
                    articleDao.insertIfNoExist(list.get(i));
                }

            } else if (msg.what == LOADMORE) {
                List<ArticleBean> list = (List<ArticleBean>) msg.obj;
                // A null or empty page means there is nothing more to load, so only the loading
                // indicator is stopped and a toast shown.
                if (list != null && list.size() > 0) {
                    // drop loaded articles whose title is already shown
                    for (int i = 0; i < article_list.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (article_list.get(i).title.equals(list.get(j).title)) {
                                list.remove(j);
                                // Stepping back after a removal makes the element that shifted
                                // into slot j get checked too; with a shown title A and a page [A,
                                // A, C], both copies of A are removed and only C remains.
                                j--;
                            }
                        }
                    }
                    article_list.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setLoading(false);
                        }
                    });

                    // Only the articles that survived the title check are persisted.
                    for (int i = 0; i < list.size(); i++) {
                        articleDao.insertIfNoExist(list.get(i));
                    }
                } else {
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setLoading(false);
                        }
                    });
                    Toast.makeText(getActivity(), "\u5df2\u7ecf\u5230\u5e95\u5566~~", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 111) {
                // Message 111 is ignored unless the view exists and the fragment is visible.
                if (isPrepared && isVisible) {
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(true);
                        }
                    });
                    listener.onRefresh();
                }
            }
        }
    };

    private OnFragmentInteractionListener mListener;

    public ContentFragment() {

    }

    /**
     * The cid goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ContentFragment newInstance(String cid) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString("cid", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uid defaults to an empty string and is reread on resume and before every request, so
        // a changed value reaches the next URL.
        sp = getActivity().getSharedPreferences(ConstantValue.SP_NAME, Context.MODE_PRIVATE);
        uid = sp.getString("uid", "");
        if (getArguments() != null) {
            cid = getArguments().getString("cid");
        }
        article_list = new ArrayList<>();
        // One queue per fragment, stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        init(view);
        // Marked prepared before calling lazyLoad so that a fragment already visible can load at
        // once.
        isPrepared = true;

        // The host must be MainActivity_, otherwise this cast throws ClassCastException.
        MainActivity_ activity = (MainActivity_) getActivity();
        activity.setComHandler(handler);
        lazyLoad();
        return view;
    }

    private void init(View view) {

        // Must run after onCreate has set cid, since the DAO is built with it.
        articleDao = new ArticleDao(getActivity(), cid);
        no_net = (TextView) view.findViewById(R.id.no_net);
        load_bar = (GifView) view.findViewById(R.id.load_bar);
        load_bar.setMovieResource(R.raw.load);
        refreshView = (RefreshLayout) view.findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(listener);
        refreshView.setOnLoadListener(loadListener);
        // a footer is added before setAdapter and removed again right after
        listView = (ListView) view.findViewById(R.id.listView);
        View mListViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null, false);
        mListViewFooter.setVisibility(View.GONE);
        // On older Android versions a footer can only be added later if one was present when
        // setAdapter wrapped the adapter, which this add-and-remove arranges.
        listView.addFooterView(mListViewFooter);
        adapter = new MyAdapter(getActivity(), article_list);
        listView.setAdapter(adapter);
        listView.removeFooterView(mListViewFooter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // The position indexes article_list directly, which holds because the list has no
                // header views.
                bundle.putString("url", article_list.get(i).url);
                bundle.putString("share_url", article_list.get(i).share_url);
                bundle.putString("tag", article_list.get(i).tag);
                // Every clicked article needs at least one thumbnail, or get(0) throws
                // IndexOutOfBoundsException.
                bundle.putString("share_img", article_list.get(i).thumbnails.get(0));
                Util.startActivity(getActivity(), NewsActivity_.class, bundle);
            }
        });

        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no_net view retries: with a connection it reveals the list and
                // starts a refresh, otherwise it keeps the message visible.
                if (Util.isNet(getActivity())) {
                    refreshView.setVisibility(View.VISIBLE);
                    no_net.setVisibility(View.GONE);
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(true);
                        }
                    });
                    listener.onRefresh();
                } else {
                    refreshView.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        uid = sp.getString("uid", "");
        // The static flag is reset before refreshing so that the refresh happens only once per
        // set.
        if (MainActivity_.refresh == 1) {
            MainActivity_.refresh = 0;
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setRefreshing(true);
                }
            });
            listener.onRefresh();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the callback interface fails fast on attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void lazyLoad() {

        // refreshView is null when this runs before onCreateView, hence the check before stopping
        // the spinner.
        if (!isPrepared || !isVisible) {
            if (refreshView != null) {
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setRefreshing(false);
                    }
                });
            }
            return;
        }

        // Each visible load first replaces the shown rows with the cached ones.
        cacheList();

        // only the first visible load fetches from the network
        if (status == 0) {
            // Without a connection status stays 0, so the next visible load tries the network
            // again.
            if (Util.isNet(getActivity())) {
                load_bar.setVisibility(View.VISIBLE);
                no_net.setVisibility(View.GONE);
                // The list stays hidden behind load_bar until the handler receives the REFRESH
                // message.
                refreshView.setVisibility(View.GONE);
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setRefreshing(true);
                    }
                });
                listener.onRefresh();
                status = 1;
            }else {
                load_bar.setVisibility(View.GONE);
            }
        }

        // Registered on every visible load; a tab click scrolls this fragment's list to the top
        // and refreshes it.
        if (((MainActivity_) getActivity()).getSlidingTab() != null) {
            ((MainActivity_) getActivity()).getSlidingTab().setOnTabClickListener(new SlidingTabLayout.MyTabClickListener() {
                @Override
                public void onTabClick() {
                    listView.setSelection(0);
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(true);
                        }
                    });
                    listener.onRefresh();
                }
            });
        }

    }

    /**
     * Every refresh path ends here; the request starts one second after the spinner appears.
     */
    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestArticlesList(REFRESH);
                }
            }, 1000);
        }
    };

    /**
     * The status parameter shadows the field of the same name and only selects REFRESH or LOADMORE
     * behaviour.
     */
    private void requestArticlesList(final int status) {
        if (Util.isNet(getActivity())) {
            if (status == REFRESH) {
                currentPage = 1;
            } else if (status == LOADMORE) {
                currentPage++;
            }
            uid = sp.getString("uid", "");
            // The URL joins uid, cid and currentPage without encoding them.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    "http://articles.example/article/get?uid=" + uid + "&cid=" + cid +
                            "&page=" + currentPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ArticlesBean articlesBean = new Gson().fromJson(response, ArticlesBean.class);
                            // Gson returns null for an empty body, and in that case nothing
                            // further is done.
                            if (articlesBean != null) {
                                // Code 0 means success; any other code shows the server's error
                                // text and restores state through requestFailed.
                                if (articlesBean.code == 0) {
                                    Message msg = handler.obtainMessage();
                                    if (status == REFRESH) {
                                        msg.what = REFRESH;
                                    } else if (status == LOADMORE) {
                                        msg.what = LOADMORE;
                                    }
                                    // The articles list travels as msg.obj and is cast back in
                                    // handleMessage.
                                    msg.obj = articlesBean.articles;
                                    msg.sendToTarget();
                                } else {
                                    Toast.makeText(getActivity(), articlesBean.error, Toast.LENGTH_SHORT).show();
                                    requestFailed(status);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            requestFailed(status);
                        }
                    }
            );
            mQueue.add(stringRequest);
        } else {
            // Without a connection no request is made and currentPage is unchanged; the list stays
            // visible only if the cache had rows.
            load_bar.setVisibility(View.GONE);
            if (article_list_cache.size() > 0) {
                refreshView.setVisibility(View.VISIBLE);
                no_net.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "\u7f51\u7edc\u65e0\u6cd5\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            } else {
                refreshView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }
            // Only the indicator that matches the request mode is stopped.
            if (status == REFRESH) {
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setRefreshing(false);
                    }
                });
            } else if (status == LOADMORE) {
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setLoading(false);
                    }
                });
            }

        }
    }

    /**
     * A request that failed stops its indicator and shows the list; a failed load-more asks for
     * the same page next time.
     */
    private void requestFailed(int status) {
        // For example, loading more from page 3 moves to 4; on failure this sets it back to 3 so
        // the next attempt asks for page 4 again.
        load_bar.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        if (status == REFRESH) {
            refreshView.setRefreshing(false);
        } else if (status == LOADMORE) {
            currentPage--;
            refreshView.setLoading(false);
        }
    }

    /**
     * Load-more uses the same one-second delay as refresh before asking for the next page.
     */
    RefreshLayout.OnLoadListener loadListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestArticlesList(LOADMORE);
                }
            }, 1000);
        }
    };

    /**
     * Clearing instead of replacing keeps the adapter bound to the same list; rows come back
     * ordered by _id ascending.
     */
    private void cacheList() {
        if (article_list == null) {
            article_list = new ArrayList<>();
        } else {
            article_list.clear();
        }
        article_list_cache = articleDao.queryAll("_id asc", -1);
        article_list.addAll(article_list_cache);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers when the fragment is destroyed.
        mQueue.stop();
    }

    /**
     * Callback the host activity must implement; onButtonPressed forwards a Uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
