/*
 * Handles MiPush SDK callbacks. When the user taps a push notification, it decodes the
 * notification's JSON content into a PushBean and opens a screen chosen by the bean's type.
 * Article pushes open NewsActivity_ with the url, notice pushes open NoticeActivity_ with url, id
 * and flag in a Bundle, and start pushes open StartActivity_ or MainActivity_. Every launch goes
 * through a PushActivityIntent overload, and all of them set the same task flags. The other
 * overridden callbacks only log, defer to the base class or do nothing.
 */
package com.daldaria.toutiao.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.daldaria.toutiao.StartActivity_;
import com.daldaria.toutiao.activity.MainActivity_;
import com.daldaria.toutiao.activity.NewsActivity_;
import com.daldaria.toutiao.activity.NoticeActivity_;
import com.daldaria.toutiao.bean.PushBean;
import com.daldaria.toutiao.util.Util;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Only the base-class handling runs for this message.
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("TAG", "onNotificationMessageClicked is called. " + message.toString());
        String content= message.getContent();
        System.out.println("推送：" +content);
        Gson gson = new Gson();
        // Gson returns null for null or empty content, and the check below covers that case.
        // Content that is not valid JSON makes fromJson throw instead.
        PushBean pushBean = gson.fromJson(content, PushBean.class);
        // A missing type, or any type other than article, notice or start, opens nothing.
        if (pushBean != null && pushBean.type != null){
            if ("article".equals(pushBean.type)){

            // Sends the url and a flag extra set to "push". The notice branch puts the same flag
            // into its Bundle.
            PushActivityIntent(context, NewsActivity_.class, pushBean.url, "push");
            }else if ("notice".equals(pushBean.type)){
                Bundle bundle = new Bundle();
                bundle.putString("url",pushBean.url);
                bundle.putString("id",pushBean.id);
                bundle.putString("flag","push");
                PushActivityIntent(context, NoticeActivity_.class, bundle);
            }else if ("start".equals(pushBean.type)){
                // StartActivity_ is launched when Util.isBackground reports true; otherwise
                // MainActivity_ opens directly.
                if (Util.isBackground(context)){
                    PushActivityIntent(context, StartActivity_.class);
                }else {

                    PushActivityIntent(context,MainActivity_.class);
                }
            }

        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v("TAG", "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    private void commandResult(Context context, MiPushCommandMessage message){
        Log.v("TAG", "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

    }

    private void registerResult(Context context, MiPushCommandMessage message){
        Log.v("TAG", "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else {
            message.getReason();
        }
    }

    /**
     * Uses the default time zone and locale. hh is the 12-hour field and the pattern has no AM/PM
     * marker, so a clock time of 14:05:09 formats as 02:05:09.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
     * CLEAR_TOP finishes any activities above an existing instance of cls in its task.
     */
    public void PushActivityIntent(Context mContext, Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mContext.startActivity(intent);
    }

    /**
     * Same launch, carrying only a url extra.
     */
    public void PushActivityIntent(Context mContext, Class<?> cls,String url) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * Used by the article branch. url and flag are added as separate string extras.
     */
    public void PushActivityIntent(Context mContext, Class<?> cls,String url,String flag) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("url", url);
        intent.putExtra("flag", flag);
        mContext.startActivity(intent);
    }
    /**
     * Copies every key of the Bundle into the intent's extras; the notice branch relies on this
     * for url, id and flag.
     */
    public void PushActivityIntent(Context mContext, Class<?> cls,Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
