/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant for code references.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltavio.backupandrestore.contactsmanager.permission.C2D_MESSAGE";
    }
}
