/*
 * Carries a page link, a description and an image address for one share; the share call reads
 * those three back and takes its title separately.
 */
package com.daldaria.toutiao.wxapi;

/**
 * 网页给出的分享内容
 */
public class ShareParam {
    private String title;
    private String description;
    private String imageUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
