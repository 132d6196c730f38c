/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.lanvelia.global.basic;

public interface BasicCallback<T> {
  void onResult( T result);
}
