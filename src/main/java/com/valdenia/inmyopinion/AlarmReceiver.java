/*
 * On each alarm broadcast, builds an HttpOperation over the receiver's context and asks it to
 * fetch the latest question and post it as a notification.
 */
package com.valdenia.inmyopinion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    public HttpOperation httpOperation;

    @Override
    public void onReceive(Context context, Intent intent) {
        httpOperation = new HttpOperation(context);
        Log.v("Opinion", "in AlarmReceiver");

        httpOperation.getNotificationFromServer();
    }

}
