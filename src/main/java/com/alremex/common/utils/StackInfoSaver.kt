/*
 * Turns a captured crash into a remote log entry when invoked. It joins the stack trace lines,
 * uploads them as a stack trace file on the ParseLog, and then saves the entry with retry. The
 * message is the exception type, plus the full trace text if the file upload failed. Each step
 * starts inside the previous step's callback. After a successful save of a
 * TransactionTooLargeException, it sends a crash notification, forwards every stored LogEntry
 * through the sender's logger and deletes those entries.
 */
package com.alremex.common.utils

import android.content.Context
import android.util.Log
import com.nullwire.trace.StackInfo
import com.alremex.common.models.LogEntry
import com.alremex.common.utils.logging.ParseLog
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.ParseDotComService
import java.util.logging.Level

//uploads the stack trace file, then saves the log entry via Parse
internal class StackInfoSaver(
    private val sender: ExceptionSender,
    private val info: StackInfo,
    private val parseLog: ParseLog,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        val builder = StringBuilder()
        for (i in info.stacktrace) {
            builder.append(i)
            builder.append("\n")
        }

        val stackTrace = builder.toString()
        // This callback runs after the upload, and a non-null e means the file upload failed.
        parseLog.setStackTraceFile(stackTrace, context, ParseDotComService.getSaveCallback { e ->
            builder.setLength(0)
            builder.append(info.exceptionType)
            // The trace is put into the message only when the file upload failed, so the text is
            // not lost.
            if (e != null) {
                builder.append(", stack trace: ").append(stackTrace)
            }

            parseLog.message = builder.toString()

            ParseDotComService.saveWithRetry(
                parseLog, context,ParseDotComService.getSaveCallback { e ->
                    if (e != null) {
                        Log.e("PropertyForce", "Error sending log: $e")
                    } else {
                        //TransactionTooLargeException crashes also send a notification and the stored log entries
                        if (info.exceptionType.contains("TransactionTooLargeException") ||
                            info.stacktrace[0].contains("TransactionTooLargeException")
                        ) {
                            sender.logger.info("Sending notification to slack")
                            sender.sendCrashNotification()

                            // Logging is lowered to INFO so the info() calls below get through,
                            // and is set back to WARNING afterwards.
                            RemoteLogger.Instance.setLogLevel(Level.INFO, false)
                            for(entry in LogEntry.getAll()){
                                sender.logger.info( entry.message)
                            }
                            RemoteLogger.Instance.setLogLevel(Level.WARNING, false)

                            // Deleting after forwarding means a later crash does not send the same
                            // entries again.
                            LogEntry.deleteAll()
                        }
                    }
                })
        })
    }
}
