/*
 * Shows the message list for the uid stored in preferences, with pull-to-refresh and load-more
 * paging. Each gesture, and every onResume, waits one second and then calls requestMsgList. That
 * method sets currentPage and issues a Volley GET. A good page goes through the Handler, which
 * replaces or extends msg_list and then notifies the adapter. msg_list is shared with the adapter,
 * so it is changed in place rather than reassigned. Failures and empty results stop whichever
 * indicator the status started, and may show no_msg in place of the list.
 */
package com.daldaria.toutiao.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.daldaria.toutiao.adapter.MsgAdapter;
import com.daldaria.toutiao.bean.MsgBean;
import com.daldaria.toutiao.bean.MsgsBean;
import com.daldaria.toutiao.util.ConstantValue;
import com.daldaria.toutiao.util.Util;
import com.daldaria.toutiao.weiget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    /**
     * Opened in onCreate, before the generated view binding calls init, which reads uid from it.
     */
    private SharedPreferences sp;
    @ViewById
    protected ListView listView;
    @ViewById
    protected TextView no_msg;
    @ViewById
    protected RefreshLayout refresh_view;
    @ViewById
    protected ImageView back;
    /**
     * Empty string when no uid is stored; it is still sent as the uid query parameter.
     */
    private String uid;
    /**
     * Each value serves both as the status passed to requestMsgList and as the what of the Handler
     * message carrying that request's result.
     */
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    /**
     * Page last requested; 0 until the first refresh sets it to 1.
     */
    private int currentPage = 0;
    private MsgAdapter adapter;
    /**
     * Backing list handed to MsgAdapter, so it is cleared and appended in place; assigning a new
     * list here would leave the adapter showing the old one.
     */
    private List<MsgBean> msg_list = new ArrayList<>();
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(ConstantValue.SP_NAME, MODE_PRIVATE);
        // Stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
    }

    @AfterViews
    protected void init() {
        uid = sp.getString("uid", "");
        refresh_view.setOnRefreshListener(listener);
        refresh_view.setOnLoadListener(loadListener);
        adapter = new MsgAdapter(this, msg_list);
        listView.setAdapter(adapter);
        // Forwards the tapped message's id, title and url to NoticeActivity_, indexing msg_list by
        // the list position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", msg_list.get(position).id);
                bundle.putString("title", msg_list.get(position).title);
                bundle.putString("url", msg_list.get(position).url);
                Util.startActivity(MessageActivity.this, NoticeActivity_.class, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is switched on through post, and onRefresh is then called directly, so every
        // return to this screen reloads page 1 after the one-second delay.
        refresh_view.post(new Runnable() {
            @Override
            public void run() {
                refresh_view.setRefreshing(true);
            }
        });
        listener.onRefresh();
    }

    @Click(R.id.back)
    protected void myClick() {
        // Opens MainActivity_ and finishes, rather than only popping this screen; hardware back in
        // onKeyDown does the same.
        Util.startActivity(this, MainActivity_.class, null);
        finish();
    }

    /**
     * Pull-to-refresh listener that requests page 1 one second after the gesture.
     */
    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestMsgList(REFRESH);
                }
            }, 1000);
        }
    };
    /**
     * Load-more listener that, after the same one-second delay, requests the page after
     * currentPage.
     */
    RefreshLayout.OnLoadListener loadListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            refresh_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestMsgList(LOADMORE);
                }
            }, 1000);
        }
    };
    private void requestMsgList(final int status) {
        if (Util.isNet(this)) {
            refresh_view.setVisibility(View.VISIBLE);
            no_msg.setVisibility(View.GONE);
            // REFRESH restarts paging at 1 and LOADMORE advances it, so a refresh followed by two
            // load-mores asks for pages 1, 2 and 3; if page 3 fails, requestFailed steps back to 2
            // so the next load-more asks for 3 again.
            if (status == REFRESH) {
                currentPage = 1;
            } else if (status == LOADMORE) {
                currentPage += 1;
            }
            // Volley delivers both the response and the error callback on the main thread, so they
            // may touch views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://newsapi.example/message/getlist?" +
                            "uid=" + uid + "&" +
                            "page=" + currentPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Gson returns null for an empty body; that case matches no branch, so
                            // no indicator is stopped and no view changes.
                            MsgsBean msgsBean = new Gson().fromJson(response,MsgsBean.class);
                            if (msgsBean != null) {
                                if (msgsBean.code == 0) {
                                    // A count of zero or less hides the list and shows no_msg for
                                    // either gesture, after posting the stop of the matching
                                    // indicator.
                                    if (msgsBean.count <= 0) {
                                        no_msg.setVisibility(View.VISIBLE);
                                        if (status == REFRESH) {
                                            refresh_view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refresh_view.setRefreshing(false);
                                                }
                                            });
                                        } else if (status == LOADMORE) {
                                            refresh_view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refresh_view.setLoading(false);
                                                }
                                            });
                                        }
                                        refresh_view.setVisibility(View.GONE);
                                    } else {
                                        no_msg.setVisibility(View.GONE);
                                        refresh_view.setVisibility(View.VISIBLE);
                                        // The page travels to the Handler as msg.obj, with what
                                        // set to the status, so the Handler knows whether to
                                        // replace or append.
                                        Message msg = handler.obtainMessage();
                                        if (status == REFRESH) {
                                            msg.what = REFRESH;
                                        } else if (status == LOADMORE) {
                                            msg.what = LOADMORE;
                                        }
                                        msg.obj = msgsBean.messages;
                                        msg.sendToTarget();
                                    }
                                } else {
                                    // A code other than 0 shows the server's error text and is
                                    // then handled like a network failure.
                                    Toast.makeText(MessageActivity.this,msgsBean.error,Toast.LENGTH_SHORT).show();
                                    requestFailed(status);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures end in requestFailed, just as server error codes do.
                    Log.e("TAG", error.getMessage(), error);
                    Toast.makeText(MessageActivity.this, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
                    requestFailed(status);
                }
            });
            mQueue.add(stringRequest);
        } else {
            // With no connection, no request is sent and currentPage is left unchanged; the
            // indicator is stopped, the list hidden and no_msg shown.
            if (status == REFRESH) {
                refresh_view.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_view.setRefreshing(false);
                    }
                });
            } else if (status == LOADMORE) {
                refresh_view.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_view.setLoading(false);
                    }
                });
            }
            refresh_view.setVisibility(View.GONE);
            no_msg.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A request that failed stops its indicator; a failed load-more asks for the same page next
     * time.
     */
    private void requestFailed(int status) {
        if (status == REFRESH) {
            refresh_view.setRefreshing(false);
        } else if (status == LOADMORE) {
            currentPage--;
            refresh_view.setLoading(false);
        }
    }

    /**
     * Built with the no-arg constructor while the activity is created, so it binds to the main
     * looper and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                List<MsgBean> list = (List<MsgBean>) msg.obj;
                // A refresh replaces the whole list with page 1.
                msg_list.clear();
                msg_list.addAll(list);
                refresh_view.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_view.setRefreshing(false);
                    }
                });
                adapter.notifyDataSetChanged();
            } else if (msg.what == LOADMORE) {
                refresh_view.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_view.setLoading(false);
                    }
                });
                List<MsgBean> list = (List<MsgBean>) msg.obj;
                // Removes from the incoming page every message whose id already appears in
                // msg_list. After each removal j steps back, so the element that shifts into slot
                // j is not skipped. With msg_list ids a and b and an incoming page of b and c,
                // only c is appended.
                for (int i = 0;i < msg_list.size();i++) {
                    for (int j = 0;j < list.size();j++) {
                        if (msg_list.get(i).id.equals(list.get(j).id)) {
                            list.remove(j);
                            j--;
                        }
                    }
                }
                msg_list.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.startActivity(this, MainActivity_.class, null);
            finish();
            // Consumes the key after leaving for MainActivity_.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so that pending requests are no longer dispatched once the screen is
        // gone.
        mQueue.stop();
    }
}
