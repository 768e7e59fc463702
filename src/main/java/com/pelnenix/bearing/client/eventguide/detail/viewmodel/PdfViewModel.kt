package com.pelnenix.bearing.client.eventguide.detail.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.view.View

import androidx.annotation.Keep
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelnenix.util.coroutines.DefaultDispatcherProvider
import com.pelnenix.util.coroutines.DispatcherProvider

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Provide a PDFView that paginates the downloaded event guide
 *
 * @param downloadPath The path of the downloaded event guide in file storage
 * @param dispatchers A provider for the dispatcher
 */
@Keep
class PdfViewModel @JvmOverloads constructor(
    internal val downloadPath: String,
    internal val dispatchers: DispatcherProvider = DefaultDispatcherProvider()
) : ViewModel() {

    // PdfRenderer expects a ParcelFileDescriptor
    internal lateinit var pdfRenderer: PdfRenderer
    private lateinit var currentPage: PdfRenderer.Page
    private var isCurrentPageOpen = false
    private lateinit var currentBitmap: Bitmap
    private var pageIndex = 0
    // Width of the page image at its last layout, the width that pages render at
    private var imageWidth = 0

    // For databinding adapter
    var imageBitmap = ObservableField<Bitmap>()
    var prevButtonEnabled = ObservableBoolean()
    var nextButtonEnabled = ObservableBoolean()
    var pdfPageTotal = ObservableInt()
    var pdfCurrentPage = ObservableInt()

    init {
        // Before the renderer opens, 0 pages leaves both buttons disabled.
        updateButtons(0, 0)
        openRenderer()
    }

    // Opens the downloaded PDF file asynchronously
    private fun openRenderer() {
        viewModelScope.launch(block = OpenRendererBlock(this))
    }

    // Function that determines what to do when the previous button is clicked
    fun onPreviousDocClick() {
        viewModelScope.launch {
            // Both buttons stay off until openPage re-enables them via updateButtons, so repeated
            // taps can't queue several page changes.
            prevButtonEnabled.set(false)
            nextButtonEnabled.set(false)
            // Check if the page to move to is in the document
            if (currentPage.index > 0) {
                pageIndex = currentPage.index - 1
                openPage()
            }
        }
    }

    // Function that determines what to do when the next button is clicked
    fun onNextDocClick() {
        viewModelScope.launch {
            prevButtonEnabled.set(false)
            nextButtonEnabled.set(false)
            // Check if the page to move to is in the document
            if (pageIndex < pdfRenderer.pageCount) {
                pageIndex = currentPage.index + 1
                openPage()
            }
        }
    }

    // Function that opens the current page in order to render it on the screen
    internal suspend fun openPage() {
        // The renderer is opened asynchronously from init, so a page request can arrive before it
        // exists.
        if (!::pdfRenderer.isInitialized) {
            return
        }
        // If the index is valid for the document, open next page
        if (pdfRenderer.pageCount <= pageIndex) {
            return
        }

        withContext(dispatchers.io()) {
            // Close current page for safety
            // And then update boolean flag and open the new one
            synchronized(pdfRenderer) {
                if (isCurrentPageOpen) {
                    currentPage.close()
                    isCurrentPageOpen = false
                }
                currentPage = pdfRenderer.openPage(pageIndex)
                isCurrentPageOpen = true
            }
        }
        // Runs after withContext returns, back on the viewModelScope dispatcher, where the
        // observable fields are set.
        updateButtons(currentPage.index, pdfRenderer.pageCount)
        renderPage()
    }

    /**
     * Handle a layout change (e.g. device rotation)
     * Re-render the page to match the change
     */
    fun onLayoutChanged(view: View) {
        imageWidth = view.measuredWidth
        // Without an open page, only the width is stored; openPage renders at it later.
        if (!::currentPage.isInitialized) {
            return
        }
        viewModelScope.launch { renderPage() }
    }

    // Renders the open page at the image's width
    private suspend fun renderPage() {
        // Read once so the bitmap width and the height both come from the same layout, even if a
        // layout change lands during rendering.
        val imageWidth = imageWidth
        // Keeps the page's aspect ratio, e.g. a 612x792 page at width 1080 gives 1397.6, truncated
        // to 1397 rows.
        val imageHeight = imageWidth.toFloat() / currentPage.width * currentPage.height
        // Width is 0 until the first layout; createBitmap rejects zero sizes, so rendering waits
        // for onLayoutChanged.
        if (imageWidth > 0 && imageHeight > 0) {
            currentBitmap = withContext(dispatchers.io()) {
                val bitmap = Bitmap.createBitmap(
                    imageWidth,
                    imageHeight.toInt(),
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                // Draws the bitmap onto its own canvas at an offset equal to its size, so nothing
                // lands inside it; only the white fill and the page render below show.
                canvas.drawBitmap(bitmap, imageWidth.toFloat(), imageHeight, null)
                // Render onto canvas
                synchronized(pdfRenderer) {
                    currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
                bitmap
            }
            imageBitmap.set(currentBitmap)
        }
    }

    /**
     * Update buttons if additional pages are found or
     * if end of document reached
     */
    fun updateButtons(index: Int, pageCount: Int) {
        // Pages are shown 1-based: index 0 displays as 1.
        val currentPageNumber = index + 1
        pdfCurrentPage.set(currentPageNumber)
        pdfPageTotal.set(pageCount)
        prevButtonEnabled.set(index != 0)
        nextButtonEnabled.set(currentPageNumber < pageCount)
    }

    // Clean up resources when view model is cleared
    override fun onCleared() {
        super.onCleared()
        if (::currentBitmap.isInitialized) {
            currentBitmap.recycle()
        }
        // The page is closed before the renderer that opened it.
        if (::currentPage.isInitialized) {
            currentPage.close()
        }
        if (::pdfRenderer.isInitialized) {
            pdfRenderer.close()
        }
    }

    companion object {
        /**
         * Data binding adapter that replaces the view's layout change listener
         */
        @BindingAdapter("onLayoutChange")
        @JvmStatic
        fun setOnLayoutChangeListener(
            pdfImage: View,
            old: View.OnLayoutChangeListener?,
            new: View.OnLayoutChangeListener?
        ) {
            // Removing the previous listener keeps rebinding from stacking listeners on the view.
            old?.let { pdfImage.removeOnLayoutChangeListener(it) }
            new?.let { pdfImage.addOnLayoutChangeListener(it) }
        }
    }
}
