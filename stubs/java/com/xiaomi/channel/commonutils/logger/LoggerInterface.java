package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the MiPush SDK (not served by any registry): the sink that the SDK writes its log
 * lines to.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
