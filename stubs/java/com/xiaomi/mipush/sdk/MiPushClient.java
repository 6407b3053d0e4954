package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the MiPush SDK (not served by any registry). There is no push service here:
 * registering answers at once with the register result broadcast that the SDK would send to the
 * app's PushMessageReceiver.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId);
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "register");
        intent.putExtra("command", "register");
        intent.putExtra("result_code", 0L);
        intent.putStringArrayListExtra("arguments", new ArrayList<String>(Arrays.asList(appId)));
        context.sendBroadcast(intent);
    }
}
