/*
 * A stand-in for the GCM client library's GCMBaseIntentService (the library is not served by
 * Maven Central), written from this app's GCMIntentService: an IntentService that turns the
 * intents GCMRegistrar and GCMBroadcastReceiver deliver into the callbacks below.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class GCMBaseIntentService extends IntentService {

    private static final int MAX_ATTEMPTS = 3;
    private static final long BACKOFF_MILLI_SECONDS = 2000;

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
        this.senderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** A push message; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The service dropped total messages it could not deliver. */
    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** @return true to retry the registration after a back-off */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                final int attempt = intent.getIntExtra(GCMRegistrar.EXTRA_ATTEMPT, MAX_ATTEMPTS);
                if (onRecoverableError(context, error) && attempt < MAX_ATTEMPTS) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> GCMRegistrar.request(context, attempt + 1, senderIds),
                            BACKOFF_MILLI_SECONDS << (attempt - 1));
                } else {
                    onError(context, error);
                }
            } else {
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
