package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MiPush SDK (not served by any registry). The SDK delivers everything to the
 * app as the broadcast ACTION; this receiver turns it into the matching callback by its extra
 * "type": notification_clicked, notification_arrived or pass_through (with "content"), command
 * or register (with "command", "result_code", "reason" and "arguments").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Logger.log("received " + type);
        if ("command".equals(type) || "register".equals(type)) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getLongExtra("result_code", 0L), intent.getStringExtra("reason"),
                    intent.getStringArrayListExtra("arguments"));
            if ("register".equals(type)) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
        if ("notification_clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("notification_arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
