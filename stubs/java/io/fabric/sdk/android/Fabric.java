package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-report SDK, which no registry serves: a crash-report service is
 * not rebuilt here, so starting it does nothing.
 */
public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
