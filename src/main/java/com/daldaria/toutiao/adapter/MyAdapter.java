/*
 * Binds ArticleBean items to article_list_item rows, which contain both a one-picture layout and a
 * three-picture layout. getView shows one of them based on the thumbnail count, widens the images
 * to a third of the screen width and loads them through the shared Universal Image Loader
 * instance. setTime fills the shortened publish time and a tag icon. Row views are reused through
 * a MyHolder kept in each view's tag.
 */
package com.daldaria.toutiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldaria.toutiao.R;
import com.daldaria.toutiao.bean.ArticleBean;
import com.daldaria.toutiao.util.ImageLoaderUtil;
import com.daldaria.toutiao.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 文章列表 adapter
 **/
public class MyAdapter extends BaseAdapter {

    /**
     * One third of the display width, computed once in the constructor; for example, a 1080 px
     * wide display gives 360 px per image.
     */
    private int width;
    private Context context;
    private LayoutInflater inflater;
    private List<ArticleBean> list;
    private ImageLoader imageLoader;

    public MyAdapter(Context context, List<ArticleBean> list) {

        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        // Universal Image Loader's process-wide singleton; it must already be configured with init
        // before displayImage is called.
        imageLoader = ImageLoader.getInstance();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth()/3;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder myHolder ;
        if(view == null){
            view = inflater.inflate(R.layout.article_list_item,viewGroup,false);
            myHolder = new MyHolder();
            myHolder.one_layout = (LinearLayout) view.findViewById(R.id.one_pic_layout);
            myHolder.tv_one = (TextView) view.findViewById(R.id.title_one);
            myHolder.img_one = (ImageView) view.findViewById(R.id.img_one);
            myHolder.three_layout = (LinearLayout) view.findViewById(R.id.three_pics_layout);
            myHolder.tv_three = (TextView) view.findViewById(R.id.title_three);
            myHolder.img1 = (ImageView) view.findViewById(R.id.img_1);
            myHolder.img2 = (ImageView) view.findViewById(R.id.img_2);
            myHolder.img3 = (ImageView) view.findViewById(R.id.img_3);
            myHolder.ymd_1 = (TextView) view.findViewById(R.id.ymd_1);
            myHolder.tag_img_1 = (ImageView) view.findViewById(R.id.tag_1);
            myHolder.ymd_3 = (TextView) view.findViewById(R.id.ymd_3);
            myHolder.tag_img_3 = (ImageView) view.findViewById(R.id.tag_3);

            view.setTag(myHolder);
        }
        else {
            myHolder = (MyHolder)view.getTag();
        }

        ArticleBean articleBean = list.get(i);

        // Exactly one thumbnail selects the single-picture layout. Any other count goes to the
        // else branch, which reads indexes 0, 1 and 2, so those articles must carry at least three
        // thumbnails.
        if(articleBean.thumbnails.size() == 1){
            //一张图
            myHolder.one_layout.setVisibility(View.VISIBLE);
            myHolder.three_layout.setVisibility(View.GONE);

            myHolder.tv_one.setText(articleBean.title);
            // The view's existing LayoutParams object is changed in place and then set back, so
            // the width takes effect on the next layout pass.
            ViewGroup.LayoutParams para = myHolder.img_one.getLayoutParams();
            para.width = width;
            myHolder.img_one.setLayoutParams(para);
            myHolder.img_one.setMaxWidth(width);
            imageLoader.displayImage(articleBean.thumbnails.get(0), myHolder.img_one, ImageLoaderUtil.getDisplayImageOptions());

            setTime(myHolder.ymd_1, myHolder.tag_img_1, articleBean);

        }else {
            //三张图
            myHolder.one_layout.setVisibility(View.GONE);
            myHolder.three_layout.setVisibility(View.VISIBLE);

            myHolder.tv_three.setText(articleBean.title);

            ViewGroup.LayoutParams para = myHolder.img1.getLayoutParams();
            para.width = width;
            myHolder.img1.setLayoutParams(para);
            myHolder.img1.setMaxWidth(width);
            // The three images share one LayoutParams instance taken from img1, so all of them get
            // the same width.
            myHolder.img2.setLayoutParams(para);
            myHolder.img2.setMaxWidth(width);
            myHolder.img3.setLayoutParams(para);
            myHolder.img3.setMaxWidth(width);

            imageLoader.displayImage(articleBean.thumbnails.get(0), myHolder.img1, ImageLoaderUtil.getDisplayImageOptions());
            imageLoader.displayImage(articleBean.thumbnails.get(1), myHolder.img2, ImageLoaderUtil.getDisplayImageOptions());
            imageLoader.displayImage(articleBean.thumbnails.get(2), myHolder.img3, ImageLoaderUtil.getDisplayImageOptions());

            setTime(myHolder.ymd_3, myHolder.tag_img_3, articleBean);
        }
        return view;
    }

    /**
     * Loads a bitmap with memory and disc caching but without a target view. On completion it
     * scales the bitmap to a third of the screen width with Util.resizeBitmap, sets it on the
     * given ImageView and calls notifyDataSetChanged, which makes the list call getView again for
     * its visible rows.
     */
    private void setImage(String src,final ImageView imageView){

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        imageLoader.loadImage(src, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth()/3;
                //如果Bitmap从三级关联中或获取到（内存和文件）则调用此方法
                Bitmap bitmap = Util.resizeBitmap(loadedImage, width);
                imageView.setImageBitmap(bitmap);
                notifyDataSetChanged();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 时间 + 标签
     **/
    private void setTime(TextView ymd,ImageView tag_img,ArticleBean articleBean){
        // Keeps everything up to two characters past the last hyphen. For a value shaped
        // "yyyy-MM-dd HH:mm:ss", the last hyphen is at index 7, so the end is 10 and only
        // "yyyy-MM-dd" remains. pubtime needs at least two characters after its last hyphen, or
        // substring throws.
        String str = articleBean.pubtime.substring(0,articleBean.pubtime.lastIndexOf("-")+3);
        ymd.setText(str);

        // The tags "hot", "recommend" and "ad" each get their own icon. Any other tag, including
        // null, since equals is called on the literal, hides the icon so a recycled row drops the
        // old one.
        if("hot".equals(articleBean.tag)){
            tag_img.setVisibility(View.VISIBLE);
            tag_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.tag_hot));
        }else if("recommend".equals(articleBean.tag)){
            tag_img.setVisibility(View.VISIBLE);
            tag_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.tag_recommend));
        }else if("ad".equals(articleBean.tag)){
            tag_img.setVisibility(View.VISIBLE);
            tag_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.tag_ad));
        }else {
            tag_img.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the child views of both layout forms, plus each form's own date text and tag icon.
     */
    class MyHolder{
        public LinearLayout one_layout;
        public TextView tv_one;
        public ImageView img_one;

        public LinearLayout three_layout;
        public TextView tv_three;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;

        public TextView ymd_1;
        public ImageView tag_img_1;
        public TextView ymd_3;
        public ImageView tag_img_3;
    }
}
