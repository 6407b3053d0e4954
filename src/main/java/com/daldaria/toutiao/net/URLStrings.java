/*
 * Turns a URLCode value into a full request URL under one fixed base address.
 */
package com.daldaria.toutiao.net;

public class URLStrings {
    public static final String URL = "http://api.newsapp.example/";

    public static String getUrl(int url_code) {
        String url = "";
        switch (url_code) {
            case URLCode.GET_CATEGORIES:
                url = URL + "article/get";  //获取所有的分类
                break;
        }
        // Any code without a case returns an empty string.
        return url;
    }
}
