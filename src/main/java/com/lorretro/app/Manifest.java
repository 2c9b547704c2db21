/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.lorretro.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lorretro.app.permission.JPUSH_MESSAGE";
    }
}
