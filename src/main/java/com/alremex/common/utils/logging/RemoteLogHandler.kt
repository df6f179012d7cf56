package com.alremex.common.utils.logging

import android.content.Context
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.logging.Handler
import java.util.logging.LogRecord

/**
 * A log handler that sends records somewhere remote. Records published before the remote side
 * [isReady] (or after the context is gone) wait in a queue and go out, in order, with the next
 * record published once it is ready, or on [flush].
 */
abstract class RemoteLogHandler(context: Context) : Handler() {

    protected val contextRef: WeakReference<Context> = WeakReference(context)

    private val pending = LinkedList<LogRecord>()

    abstract fun isReady(context: Context): Boolean

    /**
     * Sends one record; called only when the remote side is ready.
     */
    abstract fun log(record: LogRecord)

    override fun publish(record: LogRecord) {
        if (!isLoggable(record)) {
            return
        }
        queue(record)
        flush()
    }

    protected fun queue(record: LogRecord) {
        synchronized(pending) {
            pending.add(record)
        }
    }

    override fun flush() {
        val context = contextRef.get() ?: return
        if (!isReady(context)) {
            return
        }
        while (true) {
            val record = synchronized(pending) { pending.poll() } ?: return
            log(record)
        }
    }

    override fun close() {
        flush()
        synchronized(pending) {
            pending.clear()
        }
    }
}
