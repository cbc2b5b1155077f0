/*
 * Declares a single public static integer constant, _all, fixed at zero.
 */
package com.torvifen.pumpscanner_test;

public class BR {
  public static final int _all = 0;
}
