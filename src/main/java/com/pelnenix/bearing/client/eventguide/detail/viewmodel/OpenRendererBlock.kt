package com.pelnenix.bearing.client.eventguide.detail.viewmodel

import com.pelnenix.util.CCLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/** Opens the view model's PDF on the io dispatcher, keeps the renderer and opens the first page. */
internal class OpenRendererBlock(
    private val viewModel: PdfViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // File access runs on the io dispatcher. The renderer is stored before openPage runs.
            viewModel.pdfRenderer = withContext(viewModel.dispatchers.io()) {
                CreateRendererBlock(File(viewModel.downloadPath))()
            }
            viewModel.openPage()
        } catch (e: IOException) {
            CCLogger.error("PdfViewModel", "openRenderer", "Unable to open ${viewModel.downloadPath}", e)
        }
    }
}
