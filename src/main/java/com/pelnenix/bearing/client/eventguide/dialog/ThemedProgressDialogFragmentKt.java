/*
 * Dismisses a progress dialog only when it exists and is attached, allowing state loss.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import kotlin.Unit;

public final class ThemedProgressDialogFragmentKt {
   public static final Unit dismissProgressDialog(ThemedProgressDialogFragment fragment) {
      if (fragment != null && fragment.isAdded()) {
         fragment.dismissAllowingStateLoss();
         return Unit.INSTANCE;
      }
      // Null signals that nothing was dismissed.
      return null;
   }
}
