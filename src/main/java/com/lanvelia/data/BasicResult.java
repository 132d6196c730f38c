package com.lanvelia.data;

/**
 * Envelope of every server answer: code 0 means ok.
 */
public class BasicResult {
  public int code;
  public String msg;

  public boolean isResultOk() {
    return code == 0;
  }
}
