/*
 * Exposes the app's custom permission name as a single compile-time string constant.
 */
package com.app.uzmobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.uzmobile.permission.C2D_MESSAGE";
    }
}
