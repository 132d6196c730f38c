package com.lanvelia.global.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

  /** A null context or empty text shows nothing. */
  public static void show(Context context, CharSequence text) {
    if (context != null && text != null && text.length() > 0) {
      Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
  }
}
