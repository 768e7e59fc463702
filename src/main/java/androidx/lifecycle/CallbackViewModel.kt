package androidx.lifecycle

/**
 * [ViewModel] that only delivers results to a provided callback.
 */
open class CallbackViewModel<D> : ViewModel() {

    /**
     * Interface that holds platform specific callback handlers.
     * These methods are called when new data has been delivered.
     */
    interface ViewModelCallbacks<D> {
        /**
         * Called when the given `data` has been delivered and should be consumed.
         *
         * @param oldData the old data
         * @param data the data that has been delivered
         */
        fun onLoadFinished(oldData: D?, data: D)
    }

    /**
     * Callback object used to send events back to the platform. This should be set by the platform.
     */
    var callback: ViewModelCallbacks<D>? = null

    /**
     * Holds a reference to the most recently delivered data from this ViewModel.
     */
    protected var data: D? = null

    /**
     * Sends the result from a task back through a callback. Should only be called as a result
     * of a task.
     *
     * @param result the result to deliver
     */
    protected open fun deliverResult(result: D) {
        // The callback gets the previous data before it is replaced, so it can compare old and new
        // values. Data is stored even when no callback is set.
        callback?.onLoadFinished(data, result)
        data = result
    }

    /**
     * Clears the callback being used.
     */
    fun clearCallback() {
        callback = null
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the callback so the cleared ViewModel no longer calls back into the platform
        // handler.
        clearCallback()
    }
}
