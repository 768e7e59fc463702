package androidx.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.util.CCLogger
import java.io.Closeable

private const val CONTENT_OBSERVER_KEY = "androidx.lifecycle.ContentObserver"

private const val BROADCAST_RECEIVER_KEY = "androidx.lifecycle.BroadcastReceiver"

/**
 * [CallbackViewModel] that is capable of having a ContentProvider observed and receiving
 * Broadcast Intent messages.
 */
abstract class ObservedViewModel<D>(
    observedUri: Uri?
) : CallbackViewModel<D>() {

    companion object {
        val TAG = ObservedViewModel::class.java.simpleName
    }

    internal var observedUri: Uri? = null
        set(value) {
            field = value
            // Every assignment registers again, including an assignment of null.
            registerBroadcastReceiverAndContentObserver()
        }

    /// Tracks if the content has changed since the last load.
    protected var contentChanged = false

    /**
     * Determines if the reloading of data and delivering results of the load should
     * be triggered whenever the underlying data changes.
     */
    var enableReloadWhenContentChanged = false

    /**
     * Creates a new ObservedViewModel.
     */
    init {
        // Assigning through the setter registers the observer and receiver during construction.
        this.observedUri = observedUri
    }

    private val contentObserver: ContentObserver
        get() = getTag(CONTENT_OBSERVER_KEY) ?: run {
            // Handler() binds to the Looper of the constructing thread, so onChange runs on that
            // thread.
            val closeable = object : ContentObserver(Handler()), Closeable {

                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange, uri)
                    onContentChanged()
                }

                override fun close() {
                    ApplicationDelegate.getContext()
                        .contentResolver
                        .unregisterContentObserver(this)
                }
            }

            setTagIfAbsent(CONTENT_OBSERVER_KEY, closeable)
        }

    private val broadcastReceiver: BroadcastReceiver
        get() = getTag(BROADCAST_RECEIVER_KEY) ?: run {
            val closeable: BroadcastReceiver = object : BroadcastReceiver(), Closeable {

                override fun onReceive(context: Context, intent: Intent) {
                    onBroadcastReceived(context, intent)
                }

                override fun close() {
                    LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                        .unregisterReceiver(this)
                }
            }

            setTagIfAbsent(BROADCAST_RECEIVER_KEY, closeable)
        }

    /**
     * Registers the content observer and the broadcast receiver.
     */
    private fun registerBroadcastReceiverAndContentObserver() {
        try {
            // Uri.EMPTY is treated like null, and no content observer is registered for it.
            val nonEmptyObservedUri: Uri? = observedUri?.let { observedUri ->
                if (Uri.EMPTY == observedUri) {
                    null
                }
                else {
                    observedUri
                }
            }

            nonEmptyObservedUri?.let { uri ->
                ApplicationDelegate.getContext()
                    .contentResolver
                    .registerContentObserver(
                        uri,
                        false,
                        contentObserver
                    )
            }
        }
        catch (illegalArgument: IllegalArgumentException) {
            // An invalid Uri is only logged, and the broadcast receiver is still registered below.
            CCLogger.error(
                TAG, "registerBroadcastReceiverAndContentObserver",
                "Invalid Uri($observedUri) used for observer",
                illegalArgument
            )
        }

        // The receiver is registered whether or not a Uri was observed.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
            .registerReceiver(
                broadcastReceiver,
                broadcastIntentFilter
            )
    }

    /**
     * Marks that the content has changed since the last load.
     */
    open fun onContentChanged() {
        // This only sets the flag and does not start a load.
        contentChanged = true
    }

    /**
     * Called when this object is no longer used.
     */
    public override fun onCleared() {
        super.onCleared()
        // The flag is reset so a cleared model does not report pending changes.
        contentChanged = false
    }

    /**
     * Gets the IntentFilter to match against received intents.
     *
     * @return The IntentFilter instance.
     */
    protected abstract val broadcastIntentFilter: IntentFilter?

    /**
     * Called by the broadcast receiver when a matching Intent is received. Default implementation
     * does nothing.
     *
     * @param context
     * @param intent
     */
    protected open fun onBroadcastReceived(context: Context?, intent: Intent?) {
        // do nothing
    }
}
