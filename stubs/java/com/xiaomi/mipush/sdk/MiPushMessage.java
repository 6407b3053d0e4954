package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the MiPush SDK (not served by any registry): a pushed message and its content.
 */
public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
