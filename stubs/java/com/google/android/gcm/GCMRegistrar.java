package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's push registration helper (gcm.jar), which no registry serves; the push
 * service is not rebuilt here. It keeps the registration id and the registered-on-server flag in
 * the app's SharedPreferences, and register() stores an id made on the device, since no push
 * server is reached.
 */
public final class GCMRegistrar {
    private static final String PREFS = "gcm_registrar";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String ON_SERVER = "registered_on_server";

    private GCMRegistrar() {
    }

    /**
     * The device can always register here.
     */
    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // Stores an id at once and ignores senderIds. GCM itself delivers the id later by
        // broadcast.
        prefs(context).edit().putString(REGISTRATION_ID, "device-" + UUID.randomUUID()).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
