/*
 * Abstract binding for a list layout with a logo image and its area, a progress bar and an
 * EmptyRecyclerView; the constructor forwards the component, root and observed-field count to
 * ViewDataBinding.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.pelnenix.view.EmptyRecyclerView;

public abstract class MeListLayoutBinding extends ViewDataBinding {
  protected MeListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ccLogo, LinearLayout ccLogoArea, ProgressBar progressIndicator,
      EmptyRecyclerView recyclerList) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
