/*
 * Holds the fully qualified name of the app's JPush message permission as a constant.
 */
package com.torneren.www;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torneren.www.permission.JPUSH_MESSAGE";
  }
}
