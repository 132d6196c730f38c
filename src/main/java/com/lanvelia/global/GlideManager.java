/*
 * Static helpers that forward straight to Glide.with, one for any Context and one for a
 * FragmentActivity, and return Glide's RequestManager for that scope.
 */
package com.lanvelia.global;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideManager {
  @NonNull
  public static RequestManager with(@NonNull Context context) {
    return Glide.with(context);
  }

  @NonNull
  public static RequestManager with(@NonNull FragmentActivity fragmentActivity) {
    return Glide.with(fragmentActivity);
  }
}
