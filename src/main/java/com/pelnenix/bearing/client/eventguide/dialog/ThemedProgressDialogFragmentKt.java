package com.pelnenix.bearing.client.eventguide.dialog;

import kotlin.Unit;

public final class ThemedProgressDialogFragmentKt {
   public static final Unit dismissProgressDialog(ThemedProgressDialogFragment fragment) {
      Unit result = null;
      if (fragment != null) {
         if (!fragment.isAdded()) {
            fragment = null;
         }
         if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            result = Unit.INSTANCE;
         }
      }

      return result;
   }
}
