/*
 * Binds a list of MsgBean items to msg_item rows, showing title and publish time and a red dot for
 * unread messages. Row views are reused through a MyHolder stored in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.daldaria.toutiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.bean.MsgBean;

import java.util.List;

/**
 * 消息列表 adapter，未读消息显示小红点
 **/

public class MsgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<MsgBean> msg_list;

    public MsgAdapter(Context context,List<MsgBean> msg_list){
        this.inflater = LayoutInflater.from(context);

        this.msg_list = msg_list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return msg_list != null?msg_list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return msg_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder myHolder;
        // A null view means no recycled row is available: inflate one and cache its child views in
        // a holder. Otherwise reuse the holder from the tag.
        if(view == null){
            view = inflater.inflate(R.layout.msg_item,viewGroup,false);
            myHolder = new MyHolder();
            myHolder.red_dot = (ImageView) view.findViewById(R.id.red_dot);
            myHolder.title = (TextView) view.findViewById(R.id.title);
            myHolder.pub_time = (TextView) view.findViewById(R.id.pub_time);
            view.setTag(myHolder);
        }else {
            myHolder = (MyHolder) view.getTag();
        }

        // Only read == 0 shows the dot; any other value hides it. Both branches set the visibility
        // because a recycled row keeps whatever state its previous item left.
        if(msg_list.get(i).read == 0){
            myHolder.red_dot.setVisibility(View.VISIBLE);
        }else {
            myHolder.red_dot.setVisibility(View.GONE);
        }
        myHolder.title.setText(msg_list.get(i).title);
        myHolder.pub_time.setText(msg_list.get(i).pubtime);

        return view;
    }

    class MyHolder{
        public ImageView red_dot;
        public TextView title;
        public TextView pub_time;
    }
}
