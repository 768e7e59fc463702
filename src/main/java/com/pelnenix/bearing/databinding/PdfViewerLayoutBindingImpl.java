/*
 * Binds a PdfViewModel to the PDF viewer views. The page image shows the model's bitmap, the
 * counter shows the current page and the total through a string resource, and the previous and
 * next buttons take their enabled state from observable booleans. Clicks and image layout changes
 * are passed back to the model. Each observable and the model itself own one bit of mDirtyFlags:
 * onFieldChange and setViewModel set bits, and executeBindings takes and clears them, then rereads
 * and reapplies only the groups whose bits are set.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.BR;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel;

public class PdfViewerLayoutBindingImpl extends PdfViewerLayoutBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener, com.pelnenix.bearing.generated.callback.OnLayoutChangeListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // pdf_controls is the only view found by id and takes slot 5; the other five views fill
        // slots 0 to 4.
        sViewsWithIds.put(R.id.pdf_controls, 5);
    }
    /**
     * Click listener built with source id 3, which _internalCallbackOnClick routes to
     * onNextDocClick; mCallback46 carries id 2 for onPreviousDocClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback47;
    @Nullable
    private final android.view.View.OnClickListener mCallback46;
    /**
     * Layout-change listener installed by the last full bind, handed to the adapter together with
     * the current one; null until the first full bind finishes.
     */
    private View.OnLayoutChangeListener mOldCallback45;
    @Nullable
    private final android.view.View.OnLayoutChangeListener mCallback45;
    /**
     * Bits: 0x1 nextButtonEnabled, 0x2 pdfCurrentPage, 0x4 imageBitmap, 0x8 pdfPageTotal, 0x10
     * prevButtonEnabled, 0x20 the model itself, 0x40 a full invalidate. The constructor's
     * invalidateAll replaces the all-ones start value with 0x40.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PdfViewerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the five bound views plus pdf_controls.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PdfViewerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable fields this binding can watch, local ids 0 to 4 as
        // dispatched in onFieldChange.
        super(bindingComponent, root, 5
            , (com.pelnenix.view.StyledLinearLayout) bindings[5]
            , (com.pelnenix.view.StyledRelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (com.pelnenix.view.PdfStyledImageButton) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.pelnenix.view.PdfStyledImageButton) bindings[2]
            );
        this.pdfFrameContainer.setTag(null);
        this.pdfImage.setTag(null);
        this.pdfNextButton.setTag(null);
        this.pdfPageCount.setTag(null);
        this.pdfPreButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback47 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        mCallback45 = new com.pelnenix.bearing.generated.callback.OnLayoutChangeListener(this, 1);
        mCallback46 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        // Must come after the listeners are created, because the 0x40 pass this schedules attaches
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x40 is set, yet every group mask in executeBindings includes 0x40, so this
                // rebinds all values and reattaches the listeners.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 56 is the binding id of the viewModel variable
        if (56 == variableId) {
            setViewModel((PdfViewModel) variable);
        }
        else {
            // Any other id is not a variable of this layout; returning false tells the caller
            // nothing was set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PdfViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is part of every value group's mask but not of the listener group's mask, so
            // all values are reread from the new model while the listeners stay as they are.
            mDirtyFlags |= 0x20L;
        }
        // Notifies observers of this binding that property 56, the viewModel, changed.
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 next
        // enabled, 1 current page, 2 bitmap, 3 page total, 4 previous enabled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNextButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelPdfCurrentPage((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelImageBitmap((androidx.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 3 :
                return onChangeViewModelPdfPageTotal((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelPrevButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // Unknown ids leave the flags untouched and request no rebind.
        return false;
    }
    private boolean onChangeViewModelNextButtonEnabled(androidx.databinding.ObservableBoolean ViewModelNextButtonEnabled, int fieldId) {
        // Only a whole-object change (BR._all) marks the bit, and returning true lets the base
        // class schedule a rebind; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPdfCurrentPage(androidx.databinding.ObservableInt ViewModelPdfCurrentPage, int fieldId) {
        // Same rule with bit 0x2; bits 0x2 and 0x8 both feed the single page counter text.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelImageBitmap(androidx.databinding.ObservableField<android.graphics.Bitmap> ViewModelImageBitmap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPdfPageTotal(androidx.databinding.ObservableInt ViewModelPdfPageTotal, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPrevButtonEnabled(androidx.databinding.ObservableBoolean ViewModelPrevButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared in one locked step, so a change that arrives during
            // binding sets fresh bits and is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so that every group in this pass uses the same model even if
        // setViewModel runs meanwhile.
        com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel viewModel = mViewModel;
        // These defaults apply when the model or an observable is null: both buttons disabled,
        // zero pages and a null bitmap.
        java.lang.String viewModelPdfCurrentPageGetResourcesGetString1PdfPageTotalGetResourcesGetStringR = null;
        boolean viewModelNextButtonEnabledGet = false;
        int viewModelPdfCurrentPageGet = 0;
        androidx.databinding.ObservableInt viewModelPdfCurrentPage = null;
        boolean viewModelPrevButtonEnabledGet = false;
        androidx.databinding.ObservableBoolean viewModelNextButtonEnabled = null;
        androidx.databinding.ObservableField<android.graphics.Bitmap> viewModelImageBitmap = null;
        int viewModelPdfPageTotalGet = 0;
        androidx.databinding.ObservableBoolean viewModelPrevButtonEnabled = null;
        android.graphics.Bitmap viewModelImageBitmapGet = null;
        androidx.databinding.ObservableInt viewModelPdfPageTotal = null;

        // 0x7f covers all seven bits. Each mask below is a field's own bit plus 0x20 and 0x40, for
        // example 0x6a = 0x40 | 0x20 | 0x8 | 0x2 for the page counter.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.nextButtonEnabled
                            viewModelNextButtonEnabled = viewModel.getNextButtonEnabled();
                        }
                    // Registering on each pass moves the watch to whatever observable the model
                    // now returns, and passing null drops it.
                    updateRegistration(0, viewModelNextButtonEnabled);


                        if (viewModelNextButtonEnabled != null) {
                            // read viewModel.nextButtonEnabled.get()
                            viewModelNextButtonEnabledGet = viewModelNextButtonEnabled.get();
                        }
            }
            // Current page and total are read together, since a change to either alters the same
            // counter string.
            if ((dirtyFlags & 0x6aL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.pdfCurrentPage
                            viewModelPdfCurrentPage = viewModel.getPdfCurrentPage();
                            // read viewModel.pdfPageTotal
                            viewModelPdfPageTotal = viewModel.getPdfPageTotal();
                        }
                    updateRegistration(1, viewModelPdfCurrentPage);
                    updateRegistration(3, viewModelPdfPageTotal);


                        // Example: a current page of 3 and a total of 10 pass 3 and 10 to
                        // pdf_counter_text; with no model both arguments are 0.
                        if (viewModelPdfCurrentPage != null) {
                            // read viewModel.pdfCurrentPage.get()
                            viewModelPdfCurrentPageGet = viewModelPdfCurrentPage.get();
                        }
                        if (viewModelPdfPageTotal != null) {
                            // read viewModel.pdfPageTotal.get()
                            viewModelPdfPageTotalGet = viewModelPdfPageTotal.get();
                        }


                        // read android.view.View.getResources().getString(com.pelnenix.bearing.R.string.pdf_counter_text, java.lang.Integer.valueOf(viewModelPdfCurrentPageGet), java.lang.Integer.valueOf(viewModelPdfPageTotalGet))
                        viewModelPdfCurrentPageGetResourcesGetString1PdfPageTotalGetResourcesGetStringR = pdfPageCount.getResources().getString(R.string.pdf_counter_text, viewModelPdfCurrentPageGet, viewModelPdfPageTotalGet);
            }
            if ((dirtyFlags & 0x64L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.imageBitmap
                            viewModelImageBitmap = viewModel.getImageBitmap();
                        }
                    updateRegistration(2, viewModelImageBitmap);


                        if (viewModelImageBitmap != null) {
                            // read viewModel.imageBitmap.get()
                            viewModelImageBitmapGet = viewModelImageBitmap.get();
                        }
            }
            if ((dirtyFlags & 0x70L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.prevButtonEnabled
                            viewModelPrevButtonEnabled = viewModel.getPrevButtonEnabled();
                        }
                    updateRegistration(4, viewModelPrevButtonEnabled);


                        if (viewModelPrevButtonEnabled != null) {
                            // read viewModel.prevButtonEnabled.get()
                            viewModelPrevButtonEnabledGet = viewModelPrevButtonEnabled.get();
                        }
            }
        }
        // Listeners are attached only on a full invalidate; a model swap needs no reattachment
        // because each callback reads mViewModel when it fires.
        if ((dirtyFlags & 0x40L) != 0) {

            // The adapter receives both the listener installed last time and the current one.
            com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel.setOnLayoutChangeListener(this.pdfImage, mOldCallback45, mCallback45);
            this.pdfNextButton.setOnClickListener(mCallback47);
            this.pdfPreButton.setOnClickListener(mCallback46);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // A null bitmap reaches the adapter when the model or its image field is absent.
            com.pelnenix.bearing.client.util.DataBindingAdapters.setImageBitmap(this.pdfImage, viewModelImageBitmapGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // Enabled state follows the model; without a model the button stays disabled.
            this.pdfNextButton.setEnabled(viewModelNextButtonEnabledGet);
        }
        if ((dirtyFlags & 0x6aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pdfPageCount, viewModelPdfCurrentPageGetResourcesGetString1PdfPageTotalGetResourcesGetStringR);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            this.pdfPreButton.setEnabled(viewModelPrevButtonEnabledGet);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Recorded after attaching, so that the next full bind passes this listener as the old
            // one.
            mOldCallback45 = mCallback45;
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;



        // sourceId is the id each OnClickListener was built with, 3 for next and 2 for previous;
        // with a null model the click does nothing.
        switch (sourceId) {
            case 3: {
                // viewModel.onNextDocClick()
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onNextDocClick();
                }
                break;
            }
            case 2: {
                // viewModel.onPreviousDocClick()
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onPreviousDocClick();
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnLayoutChange(int sourceId , android.view.View view, int callbackArg_1, int callbackArg_2, int callbackArg_3, int callbackArg_4, int callbackArg_5, int callbackArg_6, int callbackArg_7, int callbackArg_8) {
        // localize variables for thread safety
        com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel viewModel = mViewModel;
        boolean viewModelJavaLangObjectNull = false;



        // Only one layout-change listener exists, so sourceId is not checked; the changed view
        // goes to the model unless the model is null.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onLayoutChanged(view);
        }
    }
}
