/*
 * The chosen attendees live in the view model's selectedAttendees list, so they survive the view
 * being rebuilt. They show as TextView chips, each tagged with its attendee's oid. Each edit of
 * the search text runs the view model's search and swaps in a new list adapter. When the view is
 * made, it redraws the kept selection and then adds the oids preselected in the arguments. All
 * view access goes through the nullable binding, which is cleared once the view is destroyed.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeListItemViewHolder
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject

/**
 * Picks attendees: typing lists the matching ones, a tap adds one as a chip, and a tap on a
 * removable chip takes it out again.
 */
open class AttendeePickerFragment : Fragment() {
    /**
     * Looks each view up once, on inflation. requireViewById throws if the layout lacks any of
     * these ids.
     */
    class Binding(root: View) {
        val searchIcon: ImageView = root.requireViewById(R.id.search_icon)
        val searchText: EditText = root.requireViewById(R.id.search_text)
        val chips: LinearLayout = root.requireViewById(R.id.attendee_chips)
        val emptyState: TextView = root.requireViewById(R.id.empty_state_text)
        val list: RecyclerView = root.requireViewById(R.id.recycler_list)
    }

    /**
     * Null before onCreateView and after onDestroyView, so a callback that arrives then changes no
     * views.
     */
    var binding: Binding? = null
    /**
     * Set in onCreate, before onCreateView reads it. It is scoped to this fragment, so the
     * selection outlives a rebuilt view.
     */
    lateinit var viewModel: AttendeePickerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        viewModel = ViewModelProvider(this).get(AttendeePickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.attendee_picker_layout, container, false)
        binding = Binding(view).apply {
            list.layoutManager = LinearLayoutManager(context)
            searchText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Each edit queries the database again and replaces the adapter with the new
                // results.
                override fun afterTextChanged(s: Editable?) = showResults(viewModel.search(s.toString()))
            })
        }
        // A hook that lets subclasses change texts before any chip is added.
        setupResources()
        // The kept list is copied and then cleared, because addAttendeeToView skips any oid
        // already selected. Without the clear, no chip would be redrawn after the view is rebuilt.
        // For example, two kept attendees are copied, the list is emptied, and both come back as
        // removable chips.
        viewModel.selectedAttendees.run { toList().also { clear() } }.forEach { addAttendeeToView(it, true) }
        // findFirstByField gives null for an unknown oid, which addAttendeeToView ignores. Oids
        // that are already selected are skipped as well.
        arguments?.getStringArray("preselectedOids")?.forEach {
            addAttendeeToView(SyncObject.findFirstByField(Attendee::class.java, "oid", it), true)
        }
        return view
    }

    open fun setupResources() {}

    fun setDefaultEmptyStateText(text: String) {
        binding?.emptyState?.text = text
    }

    fun showEmptyStatePage(page: String) {
        binding?.emptyState?.visibility = View.VISIBLE
        binding?.list?.visibility = View.GONE
    }

    private fun showResults(attendees: List<Attendee>) {
        // An empty result shows the empty-state text in place of the list. A blank query always
        // gives an empty result, because search returns an empty list for it.
        binding?.emptyState?.visibility = if (attendees.isEmpty()) View.VISIBLE else View.GONE
        binding?.list?.visibility = if (attendees.isEmpty()) View.GONE else View.VISIBLE
        // Each row is bound from a fresh AttendeeListItem. A tap on a row adds that attendee as a
        // removable chip.
        binding?.list?.adapter = object : RecyclerView.Adapter<AttendeeListItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AttendeeListItemViewHolder.create(parent)
            override fun getItemCount() = attendees.size
            override fun onBindViewHolder(holder: AttendeeListItemViewHolder, position: Int) {
                holder.bind(AttendeeListItem.Builder().fromAttendee(attendees[position]).build(), false)
                holder.itemView.setOnClickListener { addAttendeeToView(attendees[position], true) }
            }
        }
    }

    open fun addAttendeeToView(attendee: Attendee?, isRemovable: Boolean) {
        // Null or an already-selected oid returns early, so there is at most one chip and one list
        // entry per oid.
        if (attendee == null || viewModel.selectedAttendees.any { it.oid == attendee.oid }) return
        viewModel.selectedAttendees.add(attendee)
        binding?.chips?.addView(TextView(requireContext()).apply {
            text = attendee.fullNameWithSuffix()
            // The oid in the tag lets removeAttendeeFromView find the matching entry in the list.
            tag = attendee.oid
            if (isRemovable) setOnClickListener { removeAttendeeFromView(it) }
        })
    }

    open fun removeAttendeeFromView(view: View?) {
        view ?: return
        // Entries are matched by oid rather than by object, so an attendee fetched again from the
        // database is still removed.
        viewModel.selectedAttendees.removeAll { it.oid == view.tag }
        binding?.chips?.removeView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, so the fragment holds none once its view is gone.
        binding = null
    }
}
