/*
 * Reads pdfPath from the arguments and gets a PdfViewModel for that path from the store that
 * ActivityViewModelStoreProducer yields. It then binds that model into the inflated
 * pdf_viewer_layout, so the layout's expressions read from it.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel
import com.pelnenix.bearing.databinding.PdfViewerLayoutBindingImpl

/** Shows the downloaded PDF guide at the "pdfPath" of its arguments page by page. */
class PdfViewerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if there are no arguments or no pdfPath.
        val path = requireArguments().getString("pdfPath")!!
        // The model is keyed by path, so each PDF has its own model in that store. Another
        // fragment opening the same path reuses it, and the factory runs only when no model exists
        // yet.
        val viewModel = ViewModelProvider(ActivityViewModelStoreProducer(this)(), object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = PdfViewModel(path) as T
        }).get(path, PdfViewModel::class.java)
        val binding = PdfViewerLayoutBindingImpl(null, inflater.inflate(R.layout.pdf_viewer_layout, container, false))
        // Ties the binding's observation to the view's lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        return binding.root
    }
}
