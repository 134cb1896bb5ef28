/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.velrotor.reader.amedia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="no.namdalsavisa.areader.permission.C2D_MESSAGE";
  }
}
