/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant for code that refers to it.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.raltavio.backupandrestore.contactbackupandrestore.permission.C2D_MESSAGE";
    }
}
