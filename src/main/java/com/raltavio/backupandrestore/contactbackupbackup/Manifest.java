/*
 * Holds the app's C2D_MESSAGE permission name as a constant that code can refer to.
 */
package com.raltavio.backupandrestore.contactbackupbackup;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.raltavio.backupandrestore.contactbackup.permission.C2D_MESSAGE";
  }
}
