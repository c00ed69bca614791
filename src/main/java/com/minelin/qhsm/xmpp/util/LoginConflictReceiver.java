/*
 * Turns a login-conflict broadcast into an on-screen alert: onReceive checks the intent action
 * against ACTION_LOGIN_CONFLICT and, on a match, logs it and opens AlertConflictActivity.
 */
package com.minelin.qhsm.xmpp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minelin.qhsm.activity.AlertConflictActivity;

/**
 * 被迫下线的广播接收者
 */
public class LoginConflictReceiver extends BroadcastReceiver{

    /**
     * This value differs from TagUtil.LOGIN_CONFLICT_ACTION, so only broadcasts sent with this
     * exact string reach the alert.
     */
    public static final String ACTION_LOGIN_CONFLICT = "com.minelin.qhsm.xmpp.ACTION_LOGIN_CONFLICT";
    private static final String TAG = "LoginConflictReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (ACTION_LOGIN_CONFLICT.equals(intent.getAction())) {
                Log.e(TAG,"您已被迫下线");
                Intent it = new Intent(context,
                        AlertConflictActivity.class);
                // A receiver's context is not an Activity, and starting an activity from it
                // without this flag throws.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        }catch (Exception e){
            // Any failure, such as a failed startActivity, is printed and swallowed, so the
            // receiver still returns normally.
            e.printStackTrace();
        }
    }
}
