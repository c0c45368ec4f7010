/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package me.calrolix;

public final class Manifest { 
  public static final class permission { 
    public static final String C2D_MESSAGE="me.calrolix.cornerstone.gcm.permission.C2D_MESSAGE";
  } 
}
