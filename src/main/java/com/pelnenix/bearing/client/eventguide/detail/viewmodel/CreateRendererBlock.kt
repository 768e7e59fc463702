/*
 * Opens the file read-only and wraps its descriptor in a PdfRenderer, closing the descriptor
 * itself if the renderer constructor throws.
 */
package com.pelnenix.bearing.client.eventguide.detail.viewmodel

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.File

internal class CreateRendererBlock(
    private val file: File
) : () -> PdfRenderer {
    override fun invoke(): PdfRenderer = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).let {
        try {
            PdfRenderer(it)
        } catch (e: Exception) {
            // No renderer exists to close the descriptor later, so it is closed here before the
            // error is rethrown.
            it.close()
            throw e
        }
    }
}
