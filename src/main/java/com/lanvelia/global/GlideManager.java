package com.lanvelia.global;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Each cast throws ClassCastException unless Glide.with returns a GlideRequestManager.
 */
public final class GlideManager {
  @NonNull
  public static GlideRequestManager with(@NonNull Context context) {
    return (GlideRequestManager) Glide.with(context);
  }

  @NonNull
  public static GlideRequestManager with(@NonNull FragmentActivity fragmentActivity) {
    return (GlideRequestManager) Glide.with(fragmentActivity);
  }
}
