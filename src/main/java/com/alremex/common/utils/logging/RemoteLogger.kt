package com.alremex.common.utils.logging

import android.content.Context
import android.util.Log
import com.alremex.common.models.LogEntry
import com.alremex.common.utils.LocalStorage
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * The app's one logger. Every message goes to Logcat; messages at INFO and above are also kept on
 * the device as [LogEntry] rows (replayed with a crash report); messages at or above [logLevel]
 * go to the remote handler ([ParsedotcomLogHandler]).
 */
class RemoteLogger private constructor() : Logger(RemoteLogger::class.java.name, null) {

    override fun severe(msg: String?) = severe(msg, null)

    fun severe(msg: String?, thrown: Throwable?) = write(Level.SEVERE, msg, thrown)

    override fun warning(msg: String?) = warning(msg, null)

    fun warning(msg: String?, thrown: Throwable?) = write(Level.WARNING, msg, thrown)

    override fun info(msg: String?) = info(msg, null)

    fun info(msg: String?, thrown: Throwable?) = write(Level.INFO, msg, thrown)

    fun debug(msg: String?) = debug(msg, null)

    fun debug(msg: String?, thrown: Throwable?) = write(Level.FINE, msg, thrown)

    private fun write(level: Level, msg: String?, thrown: Throwable?) {
        val priority = when {
            level.intValue() >= Level.SEVERE.intValue() -> Log.ERROR
            level.intValue() >= Level.WARNING.intValue() -> Log.WARN
            level.intValue() >= Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }
        val text = if (thrown == null) msg.toString() else msg + "\n" + Log.getStackTraceString(thrown)
        Log.println(priority, TAG, text)

        if (level.intValue() >= Level.INFO.intValue()) {
            store(msg)
        }

        if (isLoggable(level)) {
            val record = LogRecord(level, msg)
            record.loggerName = name
            record.thrown = thrown
            log(record)
        }
    }

    private fun store(msg: String?) {
        try {
            LogEntry(msg).save()
        } catch (e: Exception) {
            // The database may not be open yet (early startup); the message is still in Logcat.
            Log.w(TAG, "Unable to store log entry: $e")
        }
    }

    companion object Instance {
        private const val TAG = "PropertyForce"
        private const val LOG_LEVEL_KEY = "remote_log_level"

        /**
         * The level from which messages are sent remotely. Set it with [setLogLevel].
         */
        @JvmField
        @Volatile
        var logLevel: Level = Level.WARNING

        private var logger: RemoteLogger? = null
        private var storage: LocalStorage? = null

        @JvmStatic
        fun getLogLevel(): Level = logLevel

        /**
         * The shared logger. The first call registers it with the LogManager, the first call with a
         * context reads the level saved by [setLogLevel], and each call attaches the remote handler
         * if it is not attached yet.
         */
        @JvmStatic
        @Synchronized
        fun getLogger(context: Context?): RemoteLogger {
            var current = logger
            if (current == null) {
                current = RemoteLogger()
                current.useParentHandlers = false
                LogManager.getLogManager().addLogger(current)
                logger = current
                current.level = logLevel
            }
            if (context != null && storage == null) {
                val localStorage = LocalStorage(context)
                storage = localStorage
                localStorage.getItem(LOG_LEVEL_KEY)?.let { setLogLevel(Level.parse(it), false) }
            }

            if (context != null) {
                attachHandler(context.applicationContext ?: context, current)
            }
            return current
        }

        private fun attachHandler(context: Context, target: RemoteLogger) {
            try {
                ParsedotcomLogHandler.getOrCreateHandler(context) { handler, created ->
                    if (created) {
                        target.addHandler(handler)
                    }
                }
            } catch (e: IllegalStateException) {
                Log.w(TAG, "Remote logging not available: $e")
            }
        }

        /**
         * Sets the level for the logger and its handlers; persist keeps it for the next start.
         */
        @JvmStatic
        @Synchronized
        fun setLogLevel(level: Level, persist: Boolean) {
            logLevel = level
            logger?.let { current ->
                current.level = level
                current.handlers.forEach { it.level = level }
            }
            if (persist) {
                storage?.setItem(LOG_LEVEL_KEY, level.name)
            }
        }
    }
}
