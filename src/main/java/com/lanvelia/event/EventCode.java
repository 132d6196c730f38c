/*
 * Wraps one mutable int event code, readable through the code field or getCode.
 */
package com.lanvelia.event;

public final class EventCode {
  public int code;

  public EventCode(int code) {
    this.code = code;
  }

  public final int getCode() {
    return code;
  }
}
