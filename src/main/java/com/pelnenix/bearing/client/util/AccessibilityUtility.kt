/*
 * Puts custom accessibility behaviour on views by attaching a delegate that edits the node info
 * each time the framework builds it. Each helper calls ViewCompat.setAccessibilityDelegate or
 * setAccessibilityDelegateCompat, which replaces any delegate the view already had. If two helpers
 * are used on the same view, only the last one takes effect. Values such as isExpanded are
 * captured when the delegate is made, so a helper must be called again after the state changes.
 */
package com.pelnenix.bearing.client.util

import android.content.Context
import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionInfoCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import com.pelnenix.bearing.R

object AccessibilityUtility {
    @JvmStatic
    fun removeListIndicator(view: RecyclerView) {
        // Extends RecyclerViewAccessibilityDelegate rather than the plain delegate, so the
        // RecyclerView's own node handling still runs through super.
        view.setAccessibilityDelegateCompat(object : RecyclerViewAccessibilityDelegate(view) {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat?) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Runs after super and overwrites the collection info it set with 0 rows, 0
                // columns and hierarchical = false, so the list reports no item count.
                info?.setCollectionInfo(CollectionInfoCompat.obtain(0, 0, false))
            }
        })
    }

    @JvmStatic
    fun setExpandableMenuRoleStateDescr(view: View, role: CharSequence, isExpanded: Boolean, contentDesc: CharSequence, context: Context) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(v: View?, info: AccessibilityNodeInfoCompat?) {
                super.onInitializeAccessibilityNodeInfo(v, info)

                // The label is chosen from the isExpanded value captured at call time; it
                // describes the action a click performs, so an expanded item gets the collapse
                // label.
                val actionLabel = if (isExpanded){
                    context.getString(R.string.description_collapse_category)
                }else{
                    context.getString(R.string.description_expand_category)
                }

                // Giving ACTION_CLICK a label replaces the generic click hint with the expand or
                // collapse wording.
                val actionCompat = AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,actionLabel)

                info?.addAction(actionCompat)
                info?.contentDescription = contentDesc
                // Setting className to the role string makes services report the node as that kind
                // of control instead of the view's real class.
                info?.className = role

            }
        })
    }

    @JvmStatic
    fun setExpandCollapseAction(view: View?, action: Int, isExpanded: Boolean, context: Context) {
        // The !! operator throws NullPointerException here if a null view is passed.
        ViewCompat.setAccessibilityDelegate(view!!, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)

                // The caller supplies the action id, so the expand or collapse label can go on an
                // action other than click.
                if (isExpanded){
                    info.addAction(AccessibilityActionCompat(action,
                            context.getString(R.string.description_collapse_category)))
                }else{
                    info.addAction(AccessibilityActionCompat(action,
                            context.getString(R.string.description_expand_category)))
                }

            }
        })
    }

    @JvmStatic
    fun setDoubleTapContent(view: View, contentDesc: CharSequence){
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // contentDesc is used as the click action's label, not as the node's content
                // description.
                info.addAction(AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, contentDesc))
            }
        })
    }

    @JvmStatic
    fun setContentDescription(view: View, accessibilityContent: CharSequence) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Only the node info is changed; the View's own contentDescription property keeps
                // its value.
                info.contentDescription = accessibilityContent
            }
        })
    }
}
