package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit of the Fabric stand-in: a crash-report service, doing nothing.
 */
public class Crashlytics extends Kit {
}
