/*
 * Enumerates nine tab constants, from HOME to WIFI, in declaration order.
 */
package com.lanvelia.event;

/**
 * 标签属性常量
 *
 */
public enum EventTab {
  HOME,
  NEWS,
  GAME,
  USER,
  IDIOM,
  DOLL,
  SCRATCH,
  TURNTABLE,
  WIFI;
}
