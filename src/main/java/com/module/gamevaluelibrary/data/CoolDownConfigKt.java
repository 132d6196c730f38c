package com.module.gamevaluelibrary.data;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\n\n\u0000\n\u0002\u0010\b\n\u0002\b\u0003\"\u0014\u0010\u0000\u001a\u00020\u0001X\u0086D\u00a2\u0006\b\n\u0000\u001a\u0004\b\u0002\u0010\u0003\u00a8\u0006\u0004"},
   d2 = {"dateScheme", "", "getDateScheme", "()I", "gameValueLibrary_release"},
   mv = {1, 1, 16}
)
public final class CoolDownConfigKt {
   public static final int dateScheme = 1;

   public static final int getDateScheme() {
      return dateScheme;
   }
}
