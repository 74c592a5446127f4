/*
 * Declares the app's package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.raltavio.backupandrestore.contact;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltavio.backupandrestore.contact.permission.C2D_MESSAGE";
    }
}
