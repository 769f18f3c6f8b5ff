/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.velrafen.normevo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velrafen.normevo.permission.C2D_MESSAGE";
    }
}
