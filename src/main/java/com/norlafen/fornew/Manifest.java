/*
 * Holds the permission string that the app's push messaging uses.
 */
package com.norlafen.fornew;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.norlafen.fornew.permission.JPUSH_MESSAGE";
    }
}
