// Stand-in for Google Cloud Messaging (not served by any registry): registration makes a token on the device, without a network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Makes a new object on every call, unlike the library, which hands out one shared
        // instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The same application and sender always get the same token. */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + senderId).getBytes("UTF-8")).toString();
    }
}
