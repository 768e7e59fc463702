/*
 * Abstract binding for the PDF viewer layout. It exposes the frame container, page image, previous
 * and next buttons and page counter as public final fields, and holds the PdfViewModel they are
 * bound to.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel;
import com.pelnenix.view.PdfStyledImageButton;
import com.pelnenix.view.StyledLinearLayout;
import com.pelnenix.view.StyledRelativeLayout;

public abstract class PdfViewerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final StyledRelativeLayout pdfFrameContainer;

  @NonNull
  public final ImageView pdfImage;

  @NonNull
  public final PdfStyledImageButton pdfNextButton;

  @NonNull
  public final TextView pdfPageCount;

  @NonNull
  public final PdfStyledImageButton pdfPreButton;

  /**
   * Read by the implementation on each rebind and inside its click and layout callbacks; may be
   * null, since the setter accepts null.
   */
  @Bindable
  protected PdfViewModel mViewModel;

  protected PdfViewerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyledLinearLayout pdfControls, StyledRelativeLayout pdfFrameContainer, ImageView pdfImage,
      PdfStyledImageButton pdfNextButton, TextView pdfPageCount, PdfStyledImageButton pdfPreButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfFrameContainer = pdfFrameContainer;
    this.pdfImage = pdfImage;
    this.pdfNextButton = pdfNextButton;
    this.pdfPageCount = pdfPageCount;
    this.pdfPreButton = pdfPreButton;
  }

  /**
   * Implementations store the model, mark it dirty and schedule a rebind so every bound view
   * reflects the new model.
   */
  public abstract void setViewModel(@Nullable PdfViewModel viewModel);
}
