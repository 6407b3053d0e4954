package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the MiPush SDK (not served by any registry): holds the app's log sink, which the
 * rest of this stand-in writes to.
 */
public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        log("logger set for " + context.getPackageName());
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
