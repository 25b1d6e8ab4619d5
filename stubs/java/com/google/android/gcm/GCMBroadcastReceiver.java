/*
 * A stand-in for the GCM client library's GCMBroadcastReceiver (the library is not served by
 * Maven Central): passes each push intent (com.google.android.c2dm.intent.RECEIVE or
 * REGISTRATION) with its extras on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMRegistrar.deliver(context, new Intent(intent));
    }
}
