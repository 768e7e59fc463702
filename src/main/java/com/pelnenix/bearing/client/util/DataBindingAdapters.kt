/*
 * Passes a bitmap, which may be null, to an ImageView for data binding.
 */
package com.pelnenix.bearing.client.util

import android.graphics.Bitmap
import android.widget.ImageView

object DataBindingAdapters {
    @JvmStatic
    fun setImageBitmap(view: ImageView, bitmap: Bitmap?) {
        view.setImageBitmap(bitmap)
    }
}
