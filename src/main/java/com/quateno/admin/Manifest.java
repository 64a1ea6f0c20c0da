/*
 * Holds permission names as string constants inside a nested permission class.
 */
package com.quateno.admin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quateno.admin.dekorworld.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
