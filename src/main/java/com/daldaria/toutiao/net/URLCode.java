/*
 * Integer request codes that URLStrings.getUrl turns into API addresses.
 */
package com.daldaria.toutiao.net;

public class URLCode {

    public static final int GET_CODE = 111;
    /** 获取所有的分类 */
    public static final int GET_CATEGORIES = 222;
}
