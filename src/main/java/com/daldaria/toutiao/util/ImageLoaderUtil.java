/*
 * Builds Universal Image Loader display options that always cache in memory and on disc. Depending
 * on the overload, they may add a placeholder image and rounded corners.
 */
package com.daldaria.toutiao.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** 获取图片的显示方式 */
public class ImageLoaderUtil {

    /**
     * Shared static, replaced on every call to the two-argument overload. The other overloads
     * return a new instance instead.
     */
    private static DisplayImageOptions options;

    /**
     * A defaultimg of 0 means no placeholder. Any other value is shown while loading, for an empty
     * URI and on failure. corner goes to RoundedBitmapDisplayer as the corner radius.
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultimg, int corner) {
        if (defaultimg != 0) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .showImageOnLoading(defaultimg)// 内容设置在ImageView期间显示图片
                    .showImageForEmptyUri(defaultimg)// 加载Url为空显示的图片
                    .showImageOnFail(defaultimg)// 加载失败显示的图片
                    .displayer(new RoundedBitmapDisplayer(corner))
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(corner))
                    .build();
        }
        // Returns the object just stored, so a caller that keeps it is unaffected when a later
        // call rebuilds the field.
        return options;
    }

    public static DisplayImageOptions getDisplayImageOptions(int defaultimg) {

        // Same placeholders as the two-argument form, but with no rounding and no write to the
        // shared field.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .showImageOnLoading(defaultimg)// 内容设置在ImageView期间显示图片
                .showImageForEmptyUri(defaultimg)// 加载Url为空显示的图片
                .showImageOnFail(defaultimg)// 加载失败显示的图片
                .build();
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .build();
    }
}
