/*
 * Turns an opened push notification into a start of MainActivity that carries the notification's
 * extra JSON.
 */
package com.calraria.myigreens.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calraria.myigreens.ui.home.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push client's "notification opened" broadcast and starts MainActivity with the
 * notification's extras, which it routes to the goods or article screen.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other push action reaching this receiver is ignored.
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Intent main = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // MainActivity already in the task and drops the screens above it.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.putExtra(MainActivity.EXTRA_START_FROM_PUSH, true);
        main.putExtra(MainActivity.EXTRA_PUSH_JSON_DATA, bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA));
        context.startActivity(main);
    }
}
