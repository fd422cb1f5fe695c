/*
 * Holds one custom permission name as a constant for code to reference.
 */
package com.telrevio.go;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.telrevio.go.permission.C2D_MESSAGE";
  }
}
