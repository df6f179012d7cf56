/*
 * Holds one remote log entry as a Parse object and fills it in before it is saved. init copies a
 * record's level and message, uploads any throwable's stack trace as a text file, attaches the
 * current or newly logged-in user, and adds device data. The upload and login run as background
 * tasks that block on latches until their callbacks fire, and Task.whenAll joins them. Only when
 * every task succeeds does init set isInitDone and call callback, and a saver is expected to check
 * that flag first.
 */
package com.alremex.common.utils.logging

import android.content.Context
import android.util.Log
import bolts.Task
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.LogInCallback
import com.parse.SaveCallback
import com.alremex.common.models.User
import com.alremex.common.utils.DeviceData
import com.alremex.common.utils.services.ParseDotComService
import java.nio.charset.Charset
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.logging.Level
import java.util.logging.LogRecord

@ParseClassName(ParseLog.PARSE_CLASSNAME)
class ParseLog : ParseObject() {

    /**
     * Becomes true only in the whenAll success branch. A failed task leaves it false, so the entry
     * is never reported as ready.
     */
    internal var isInitDone: Boolean = false
        private set

    /**
     * A null assignment is ignored, so the key keeps any earlier value.
     */
    var message: String?
        get() = getString(MESSAGE_KEY)
        set(value) {
            if (value != null) {
                put(MESSAGE_KEY, value)
            }
        }

    fun init(context: Context, callback: () -> Unit, error: (Throwable) -> Unit) {
        init(null, context, callback, error)
    }

    /**
     * record may be null, as in the public overload. Then only the user and device data are set.
     */
    internal fun init(record: LogRecord?, context: Context, callback: () -> Unit, err: (Throwable) -> Unit) {

        val initTasks = mutableListOf<Task<*>>()

        record?.let {
            setSeverity(it.level)
            message = it.message
            val throwable = it.thrown
            throwable?.let {
                initTasks.add(Task.callInBackground(Callable<Void?> {
                    val signal = CountDownLatch(1)
                    var failure: Exception? = null
                    // The latch keeps this task running until the file upload finishes. On failure
                    // err runs and this task fails, so whenAll does not report success.
                    setThrowable(throwable, context, ParseDotComService.getSaveCallback { e ->
                        if (e != null) {
                            failure = e
                            err(e)
                        }
                        signal.countDown()
                    })
                    signal.await()
                    failure?.let { throw it }
                    null
                }))
                Unit
            }
        }

        val currentUser = ParseUser.getCurrentUser()
        if (currentUser != null) {
            setUser(currentUser)
        }
        else {
            // Runs only when no user is signed in. The worker blocks until the login callback
            // fires, and it rethrows the login error so whenAll faults.
            initTasks.add(Task.callInBackground(Callable<Void?> {

                val signal = CountDownLatch(1)
                var failure: ParseException? = null
                User.logIn(context, object : LogInCallback {
                    override fun done(user: ParseUser?, e: ParseException?) {
                        if (e == null) {
                            setUser(user ?: ParseUser.getCurrentUser())
                        } else {
                            failure = e
                            err(e)
                        }
                        signal.countDown()
                    }
                })

                signal.await()
                failure?.let { throw it }
                null
            }))
        }

        // Re-reads the current user; a user from the login above is also attached by that task.
        initTasks.add(Task.callInBackground(Callable<Void?> {
            setUser(ParseUser.getCurrentUser())
            null
        }))

        setDeviceData(DeviceData.instance(context).getDeviceDataString())

        // If any task fails, onSuccess is skipped and callback never runs, so err is the only
        // signal the caller gets.
        Task.whenAll(initTasks)
                .onSuccess {
                    isInitDone = true
                    callback()
                }
    }

    private fun setUser(user: ParseUser?) {
        if (user != null) {
            put(USER_KEY, user)
        }
    }

    /**
     * Stores the level's name, for example "SEVERE" for Level.SEVERE.
     */
    fun setSeverity(value: Level) {
        put(SEVERITY_KEY, value.toString())
    }

    internal fun setThrowable(throwable: Throwable) {
        val stackTrace = Log.getStackTraceString(throwable)
        setStackTraceFile(stackTrace)
    }

    internal fun setThrowable(throwable: Throwable?, context: Context, callback: SaveCallback) {
        val stackTrace = Log.getStackTraceString(throwable)
        setStackTraceFile(stackTrace, context, callback)
    }

    /**
     * Sets severity to SEVERE, overwriting any level copied from the record. It encodes the trace
     * as UTF-8 text/plain and only attaches the file without uploading it.
     */
    private fun setStackTraceFile(contents: String): ParseFile {
        setSeverity(Level.SEVERE)
        val bytes = contents.toByteArray(Charset.forName("UTF-8"))
        val file = ParseFile(FILE_NAME, bytes, "text/plain")
        setStackTrace(file)
        return file
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setStackTraceFile(contents: String, context: Context, callback: SaveCallback) {
        val file = setStackTraceFile(contents)
        ParseDotComService.saveWithRetry(file, context, callback)
    }

    private fun setStackTrace(file: ParseFile) {
        put(THROWABLE_KEY, file)
    }

    private fun setDeviceData(value: String?) {
        if (value == null) {
            return
        }

        put(DEVICE_DATA_KEY, value)
    }

    companion object {
        const val PARSE_CLASSNAME = "Log"

        private val DEVICE_DATA_KEY = "DeviceData"
        private val USER_KEY = "User"
        private val MESSAGE_KEY = "Message"
        private val SEVERITY_KEY = "Severity"
        private val THROWABLE_KEY = "StackTraceFile"
        internal val SESSION_TOKEN_KEY = "SessionToken"

        private val FILE_NAME = "stacktrace.txt"
    }
}
