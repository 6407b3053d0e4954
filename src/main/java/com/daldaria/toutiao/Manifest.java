/*
 * Exposes the push receive permission name as a string constant.
 */
package com.daldaria.toutiao;

public final class Manifest { 
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.daldaria.toutiao.permission.MIPUSH_RECEIVE";
    }
}
