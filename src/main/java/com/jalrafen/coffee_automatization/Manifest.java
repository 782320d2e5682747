/*
 * Exposes two app-specific permission names as string constants, one for cloud-to-device messages
 * and one for receiving map data.
 */
package com.jalrafen.coffee_automatization;

public final class Manifest {
    public static final class permission {
        /**
         * Names carry the BuildConfig APPLICATION_ID prefix, com.jalrafen.naruto.
         */
        public static final java.lang.String C2D_MESSAGE = "com.jalrafen.naruto.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "com.jalrafen.naruto.permission.MAPS_RECEIVE";
    }
}
