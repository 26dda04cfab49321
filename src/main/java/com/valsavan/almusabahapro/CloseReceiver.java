package com.valsavan.almusabahapro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Sent by MyService_1..MyService_5 when their floating counter closes; removes the counter's
 * notification (all five use id 1).
 */
public class CloseReceiver extends BroadcastReceiver {

    /**
     * Must match the id that MyService_1..MyService_5 notify with.
     */
    private static final int NOTIFICATION_Msbaha = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; cancelling id 1 clears whichever counter's notification is
        // showing.
        if ("close_noti_musbaha".equals(intent.getAction())) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_Msbaha);
        }
    }
}
