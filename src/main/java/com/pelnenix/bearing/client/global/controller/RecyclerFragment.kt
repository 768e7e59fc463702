/*
 * Inflates the layout a subclass names and, in the same step, finds its recycler_list and gives it
 * a vertical linear layout manager.
 */
package com.pelnenix.bearing.client.global.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R

/** A fragment whose content layout holds a recycler_list. */
abstract class RecyclerFragment : Fragment() {
    /**
     * Set in onCreateView, so reading it before the view exists throws.
     */
    lateinit var recyclerView: RecyclerView

    abstract fun getContentId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getContentId(), container, false).also {
            recyclerView = it.requireViewById(R.id.recycler_list)
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
}
