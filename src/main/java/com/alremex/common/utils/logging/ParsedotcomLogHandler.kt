/*
 * Sends java.util.logging records to Parse as ParseLog entries through a shared FIFO queue that
 * saves one entry at a time. log builds a ParseLog, queues it and starts its init, and a finished
 * init calls logFromQueue. logFromQueue saves only the queue head, and only once that head is
 * initialised, so the remaining entries leave in order. The queue and the saving flag are static
 * and guarded by the Companion monitor. A successful save starts the next one, and a failed save
 * puts the entry back at the front.
 */
package com.alremex.common.utils.logging

import android.content.Context
import com.alremex.common.utils.TimedCache
import com.alremex.common.utils.services.ParseDotComService
import com.alremex.parallel.CustomApplication
import java.util.LinkedList
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord

class ParsedotcomLogHandler private constructor(theContext: Context) : RemoteLogHandler(theContext) {

    init {
        // Fails construction when the context has no resources. The level is taken from
        // RemoteLogger at creation time.
        theContext.resources ?: throw IllegalStateException("Unable to read resources")
        level = RemoteLogger.Instance.logLevel
    }

    override fun isReady(context: Context): Boolean {
        return ParseDotComService.getInstance(context).isParseReady
    }

    override fun log(record: LogRecord) {

        val context = contextRef.get()

        // A cleared context reference means no ParseLog can be built, so the raw record goes
        // through the LogRecord queue overload instead.
        if (context == null) {

            queue(record)

        } else {

            val log = ParseLog()
            // The entry is queued before init so its place follows call order even if inits finish
            // out of order.
            queue(log)

            log.init(record, context, { logFromQueue(context) }, { error ->

                error.printStackTrace()
                // On init failure the entry leaves the queue, so those behind it go on, and the
                // raw record is queued again.
                synchronized(Companion) { parseQueue.remove(log) }
                logFromQueue(context)
                queue(record)
            })
        }
    }

    /**
     * Checks use identity with the JDK Level constants. At the verbose levels every record goes to
     * the base check, and at other levels a message already in logCache is dropped.
     */
    override fun isLoggable(record: LogRecord): Boolean {
        return if (level === Level.FINE
                || level === Level.FINER
                || level === Level.FINEST
                || level === Level.ALL) {
            super.isLoggable(record)
        } else {
            val message = record.message
            if (logCache.contains(message)) {
                return false
            }

            return super.isLoggable(record)
        }
    }

    internal fun queue(record: ParseLog) {
        synchronized(Companion) { parseQueue.add(record) }
    }

    companion object {
        private val TAG = "ParseDotComLogHandler"

        internal var saving: Boolean = false
        internal val parseQueue = LinkedList<ParseLog>()
        private val logCache = TimedCache<String>(100, 30)

        /**
         * Finds the first handler of this type on the logger named after RemoteLogger. It returns
         * null if none is attached.
         */
        internal fun getInstance(): ParsedotcomLogHandler? {
            val manager = LogManager.getLogManager()
            val logger = manager.getLogger(RemoteLogger::class.java.name)
            val handlers = logger.handlers

            return handlers
                    .firstOrNull { it is ParsedotcomLogHandler }
                    ?.let{ it as ParsedotcomLogHandler }
        }

        /**
         * A new handler is created but not attached to any logger here. created is true only in
         * that case, so the callback can decide whether to register it.
         */
        internal fun getOrCreateHandler(context: Context, callback: (ParsedotcomLogHandler, Boolean) -> Unit) {
            var handler = ParsedotcomLogHandler.getInstance()
            var created = false

            if (handler == null) {
                handler = ParsedotcomLogHandler(context)
                created = true
            }

            callback(handler, created)
        }

        /**
         * The lock is the Companion instance, the same monitor the explicit synchronized blocks
         * use, so queue changes and the saving flag stay consistent.
         */
        @Synchronized
        fun logFromQueue(context: Context?) {
            val log = parseQueue.peek()

            if (log == null || saving) {
                return
            }

            // An uninitialised head blocks every entry behind it until its init callback calls
            // this method again.
            if (!log.isInitDone) {
                return
            }

            // The flag is set and the entry removed before the asynchronous save, so a second call
            // returns early instead of saving in parallel.
            saving = true
            parseQueue.poll()

            // A null context falls back to the application instance.
            val ctx : Context = context ?: CustomApplication.getInstance()

            ParseDotComService.saveWithRetry(log, ctx, ParseDotComService.getSaveCallback { e ->
                synchronized(Companion) {
                saving = false
                if (e != null) {
                    // put the failed entry back so it is sent with the next flush
                    parseQueue.addFirst(log)
                } else {
                    // The recursive call runs under a monitor this thread already holds, so it
                    // does not deadlock, and it starts saving the next ready entry.
                    logFromQueue(context)
                }
                }
            })
        }
    }
}
