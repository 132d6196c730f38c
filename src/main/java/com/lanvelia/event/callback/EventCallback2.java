/*
 * Generic single-method callback that receives one value of type T.
 */
package com.lanvelia.event.callback;

public interface EventCallback2<T> {
  void onEvent(T t);
}
