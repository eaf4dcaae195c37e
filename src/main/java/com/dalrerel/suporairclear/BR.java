/*
 * Assigns a fixed int id to each bindable property name, with _all as 0 and the remaining names
 * numbered 1 to 18 in alphabetical order.
 */
package com.dalrerel.suporairclear;

public class BR {
  /**
   * _all sorts before every name and takes 0; Android data binding uses this id to report that all
   * properties of an object changed at once.
   */
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int airQuality = 2;

  public static final int anion = 3;

  public static final int appointment = 4;

  public static final int count = 5;

  public static final int device = 6;

  public static final int deviceData = 7;

  public static final int deviceFragment = 8;

  public static final int error = 9;

  public static final int forbidden = 10;

  public static final int light = 11;

  public static final int location = 12;

  public static final int model = 13;

  public static final int on_off = 14;

  public static final int pm25 = 15;

  public static final int productInfo = 16;

  public static final int speed = 17;

  public static final int unread = 18;
}
