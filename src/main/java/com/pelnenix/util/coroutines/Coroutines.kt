package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Supplies the dispatchers, so that a caller can replace them. */
interface DispatcherProvider {
    fun main(): CoroutineDispatcher = Dispatchers.Main
    fun io(): CoroutineDispatcher = Dispatchers.IO
}

class DefaultDispatcherProvider : DispatcherProvider

object Dispatchers {
    val Main: CoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.Main
    val IO: CoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.IO
}

/** Runs [block] as named background work on [dispatcher]. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun work(name: String, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(dispatcher + CoroutineName(name), block = block)
