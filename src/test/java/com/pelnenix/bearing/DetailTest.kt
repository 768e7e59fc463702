/*
 * Robolectric tests of detail-screen parts. The first drives PdfViewerFragment over PDFs written
 * with PDFBox: it checks the page counter and the enabled state of the previous and next buttons,
 * the bitmap height the PdfViewModel renders for a given image width, the handling of a missing
 * file, and a new page being drawn after a page turn on a visible screen. The second sets up an
 * embedded video and checks its loading, analytics logging, full-screen rotation broadcasts and
 * offline view.
 */
package com.pelnenix.bearing

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.client.eventguide.detail.fragment.PdfViewerFragment
import com.pelnenix.bearing.client.eventguide.detail.isEmbeddedVideoLoaded
import com.pelnenix.bearing.client.eventguide.detail.registerEmbeddedVideoReceiver
import com.pelnenix.bearing.client.eventguide.detail.setupEmbeddedVideo
import com.pelnenix.bearing.client.eventguide.detail.unregisterEmbeddedVideoReceiver
import com.pelnenix.bearing.client.eventguide.detail.viewmodel.PdfViewModel
import com.pelnenix.bearing.client.model.EmbeddedVideo
import com.pelnenix.bearing.client.model.getRelatedObject
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import com.pelnenix.view.StyledConstraintLayout
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own set-up activity. This
     * activity is not made visible, so its views get no layout unless a test measures them by
     * hand.
     */
    private val activity = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().get()

    @Test
    fun pdfGuideIsReadPageByPage() {
        val file = File(app().cacheDir, "guide.pdf")
        // Writes a three-page A4 PDF to the cache directory. The fragment receives its path in the
        // "pdfPath" argument.
        PDDocument().use { doc -> repeat(3) { doc.addPage(PDPage(PDRectangle.A4)) }; doc.save(file) }
        val fragment = PdfViewerFragment().apply { arguments = Bundle().apply { putString("pdfPath", file.path) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val controls = fragment.requireView().requireViewById<ViewGroup>(R.id.pdf_controls)
        // The controls' first three children are, in order, the previous button, the "Page x of y"
        // counter and the next button.
        val (previous, counter, next) = (0..2).map { controls.getChildAt(it) }
        // Checks the counter and both buttons together through waitFor, because they may change
        // after the click has returned.
        fun shows(text: String, previousOn: Boolean, nextOn: Boolean) = waitFor {
            (counter as TextView).text == text && previous.isEnabled == previousOn && next.isEnabled == nextOn
        }
        // On the first page previous is off and next is on. On the last page it is the other way
        // round, and in between both are on.
        shows("Page 1 of 3", false, true)
        next.performClick()
        shows("Page 2 of 3", true, true)
        next.performClick()
        shows("Page 3 of 3", true, false)
        previous.performClick()
        shows("Page 2 of 3", true, true)

        // Reaches the fragment's model through the activity's ViewModel store, using the file path
        // as the key.
        val model = ViewModelProvider(activity).get(file.path, PdfViewModel::class.java)
        val image = (fragment.requireView() as ViewGroup).getChildAt(0) as ImageView
        // the window's width, which a later layout pass gives the image again
        image.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        image.layout(0, 0, 320, 500)
        // An A4 page is about 595.28 by 841.89 points. At the 320-pixel width, 320 × 841.89 /
        // 595.28 ≈ 452.6, which gives a bitmap 452 pixels high.
        waitFor { model.imageBitmap.get()?.height == 452 && image.drawable != null }

        // A model for a file that does not exist logs under its own tag and leaves both buttons
        // disabled.
        val broken = PdfViewModel(File(app().cacheDir, "missing.pdf").path)
        waitFor { ShadowLog.getLogsForTag("PdfViewModel").isNotEmpty() }
        assertFalse(broken.prevButtonEnabled.get() || broken.nextButtonEnabled.get())

        val map = File(app().cacheDir, "map.pdf")
        PDDocument().use { doc -> doc.addPage(PDPage(PDRectangle.A4)); doc.save(map) }
        val second = PdfViewerFragment().apply { arguments = Bundle().apply { putString("pdfPath", map.path) } }
        // Replacing the fragment with one for a one-page PDF shows "Page 1 of 1" in the new
        // fragment's own controls.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, second).commitNow()
        waitFor { (second.requireView().requireViewById<ViewGroup>(R.id.pdf_controls).getChildAt(1) as TextView).text == "Page 1 of 1" }

        // a page turn on a shown screen draws the new page at the image's width, with no layout by hand
        val mixed = File(app().cacheDir, "mixed.pdf")
        // A Letter page (612 by 792 points) followed by an 800-by-400 page, so the two bitmap
        // heights differ at the same width.
        PDDocument().use { doc -> doc.addPage(PDPage(PDRectangle.LETTER)); doc.addPage(PDPage(PDRectangle(800f, 400f))); doc.save(mixed) }
        // visible() attaches the window, so the image gets its width from a real layout pass.
        val shown = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().visible().get()
        val third = PdfViewerFragment().apply { arguments = Bundle().apply { putString("pdfPath", mixed.path) } }
        shown.supportFragmentManager.beginTransaction().add(android.R.id.content, third).commitNow()
        val turned = ViewModelProvider(shown).get(mixed.path, PdfViewModel::class.java)
        // At a width of 320, the Letter page gives 320 × 792 / 612 ≈ 414.1, so 414.
        waitFor { turned.imageBitmap.get()?.height == 414 }
        // Child 2 is the next button. Page 2 then gives 320 × 400 / 800 = 160.
        third.requireView().requireViewById<ViewGroup>(R.id.pdf_controls).getChildAt(2).performClick()
        waitFor { turned.imageBitmap.get()?.height == 160 }
    }

    @Test
    fun embeddedVideoPlaysOnlineAndShowsOfflineView() {
        selectEvent()
        EmbeddedVideo().apply { setOid("V1"); embeddedUrl = "https://video.test/1"; entityTableName = "sessions"; entityRecordOid = "S1"; save() }
        // The container and the offline view start out GONE, so any visibility the assertions find
        // was set by setupEmbeddedVideo.
        val container = StyledConstraintLayout(activity).apply { visibility = View.GONE }
        val webView = WebView(activity)
        val offline = LinearLayout(activity).apply { visibility = View.GONE }
        // Records every broadcast sent with the rotation-toggle action, in order, so the
        // full-screen enter and exit below can be checked.
        val rotations = broadcasts("com.pelnenix.detail.toggleRotation")
        // The receiver is registered before setup. Unregistering it at the end must reset
        // isEmbeddedVideoLoaded to false.
        registerEmbeddedVideoReceiver(activity)
        val url = getRelatedObject(EmbeddedVideo::class.java, "sessions", "S1")!!.embeddedUrl!!
        setupEmbeddedVideo(url, container, ProgressBar(activity), webView, offline, "sessions", "S1")

        // While online, setup shows the container, loads the URL, and turns on JavaScript and the
        // built-in zoom controls.
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("https://video.test/1", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.builtInZoomControls)
        // Any touch ending in ACTION_UP logs a context-detail analytics event carrying the table
        // name and the record oid.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(ShadowLog.getLogsForTag("AnalyticsEngine").any { it.msg.contains("ACTION_CONTEXT_DETAIL sessions S1") })
        // Calls the page-commit callback by hand; the loaded flag must be set in response.
        shadowOf(webView).webViewClient.onPageCommitVisible(webView, url)
        waitFor { isEmbeddedVideoLoaded }

        val chrome = shadowOf(webView).webChromeClient!!
        // Entering full screen makes the container INVISIBLE and broadcasts a rotation toggle of
        // true. Leaving it broadcasts false and shows the container again.
        chrome.onShowCustomView(View(activity), null as WebChromeClient.CustomViewCallback?)
        assertEquals(View.INVISIBLE, container.visibility)
        waitFor { rotations.size == 1 }
        assertTrue(rotations[0].getBooleanExtra("keyRotationToggle", false))
        chrome.onHideCustomView()
        waitFor { rotations.size == 2 }
        assertFalse(rotations[1].getBooleanExtra("keyRotationToggle", true))
        assertEquals(View.VISIBLE, container.visibility)
        unregisterEmbeddedVideoReceiver(activity)
        assertFalse(isEmbeddedVideoLoaded)

        // Offline, setup accepts a null progress bar, shows the offline view and makes the web
        // view INVISIBLE instead of loading it.
        setOnline(false)
        val offlineWeb = WebView(activity)
        setupEmbeddedVideo(url, container, null, offlineWeb, offline, "sessions", "S1")
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.INVISIBLE, offlineWeb.visibility)
    }
}
