package com.lanvelia.out;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What the host app does for the SDK.
 */
public interface SdkCallback {
  /** Plays the host's reward video for the game code, then answers whether it was allowed. */
  void requestPermission(String gameCode, Function1<? super Boolean, Unit> callback);

  /** A video-unlock task has been completed. */
  void onCompleted();
}
