/*
 * Final class with one int accessor, getIndex, and no state.
 */
package com.lanvelia.event;

public final class EventPlaceholder {
  public final int getIndex() {
    throw null;
  }
}
