package com.raltavio.backupandrestore.contactsbackuprestore;

/**
 * Permission definitions used with intent filters for protecting components.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows to receive C2DM messages.
         */
        public static final java.lang.String C2D_MESSAGE = "com.raltavio.backupandrestore.contactsbackuprestore.permission.C2D_MESSAGE";
    }
}
