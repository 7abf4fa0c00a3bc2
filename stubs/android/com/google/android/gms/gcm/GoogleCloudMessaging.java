/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no reachable registry serves.
 * Only the members the app calls. There is no push service here: register() hands out an id made
 * from the app's package and the sender ids and keeps it until unregister(); messages reach the
 * app as broadcasts that a test or a run sends to its GCM receiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final Map<String, String> registrations = new HashMap<String, String>();

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        synchronized (registrations) {
            String id = registrations.get(packageName);
            if (id == null) {
                id = packageName + ":" + String.join(",", senderIds) + ":"
                        + Long.toHexString(System.nanoTime());
                registrations.put(packageName, id);
            }
            return id;
        }
    }

    public void unregister() throws IOException {
        synchronized (registrations) {
            if (registrations.remove(packageName) == null) {
                throw new IOException("NOT_REGISTERED");
            }
        }
    }

    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
