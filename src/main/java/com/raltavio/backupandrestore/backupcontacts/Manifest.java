package com.raltavio.backupandrestore.backupcontacts;

/** Wrapper class that exposes the Manifest nested classes and their fields. */
public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.raltavio.backupandrestore.backupcontacts" + ".permission.C2D_MESSAGE";
  }
}
