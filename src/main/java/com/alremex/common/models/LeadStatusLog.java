/*
 * Builds log records as Parse objects holding a message, device data, the user, the session ID, a
 * severity and, for errors, an uploaded stack-trace file. Three of these steps finish
 * asynchronously, and each record's latch counts down once per step, whether the step succeeded or
 * not. A static queue saves the records one at a time and starts the next only from the previous
 * save's callback.
 */
package com.alremex.common.models;

import android.content.Context;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.alremex.common.SimpleCallback;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DeviceData;
import com.alremex.common.utils.services.ParseDotComService;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

@ParseClassName(LeadStatusLog.PARSE_CLASSNAME)
public class LeadStatusLog extends ParseObject {

    public static final String PARSE_CLASSNAME = "LeadStatusLog";

    private static final String FILE_NAME = "stacktrace.txt";
    private static final String USER_KEY = "User";
    private static final String SEVERITY_KEY = "Severity";
    private static final String MESSAGE_KEY = "Message";
    private static final String THROWABLE_KEY = "StackTraceFile";
    private static final String DEVICE_DATA_KEY = "DeviceData";
    private static final String SESSION_KEY = "SessionId";

    /**
     * saving and queue are shared by all records; saving stays true while a save is in flight.
     */
    private static boolean saving;
    private static Queue<LeadStatusLog> queue = new LinkedList<>();

    public static void log(String msg, Context context) {
        log(msg, null, context);
    }

    public static void log(String msg, Throwable throwable, Context context) {
        // There is one count each for the user, the session ID and the stack-trace step. init
        // counts each one down on success and on failure, so the wait always ends.
        final CountDownLatch countDownLatch = new CountDownLatch(3);
        LeadStatusLog log = new LeadStatusLog();
        log.init(msg, throwable, context, countDownLatch);
        log(log, context);
    }

    synchronized
    private static void log(final LeadStatusLog log, final Context context) {
        queue.add(log);
        logNext(context);
    }

    synchronized
    private static void logNext(final Context context) {
        // A save in flight calls logNext from its own callback, so returning here keeps saves one
        // at a time and in queue order.
        if (saving)
            return;
        final LeadStatusLog next = queue.poll();
        if (next != null) {
            saving = true;
            AsyncUtils.await(next.countDownLatch, (Runnable) () -> {
                // The save error is ignored, and saving is cleared and the next record started
                // either way.
                next.saveInBackground(error -> {
                    saving = false;
                    logNext(context);
                });
            });
        }
    }

    private CountDownLatch countDownLatch;

    private void init(String msg, Throwable throwable, Context context, CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
        setMessage(msg);
        setDeviceData(DeviceData.Companion.instance(context).deviceDataString);
        // With a current user nothing is put under User here; only a successful login sets it.
        if (ParseUser.getCurrentUser() == null) {
            User.logIn(context, (LogInCallback) (user, loginError) -> {
                if (loginError == null) {
                    setUser(user);
                }
                countDownLatch.countDown();
            });
        } else {
            countDownLatch.countDown();
        }
        setSessionToken(countDownLatch::countDown);
        // Without a throwable the severity is FINE and no file is made, so that count is released
        // at once.
        if (throwable == null) {
            setSeverity(Level.FINE);
            countDownLatch.countDown();
        } else {
            setSeverity(Level.SEVERE);
            setThrowable(throwable, context, saveError -> {
                countDownLatch.countDown();
            });
        }
    }

    private void setSessionToken(SimpleCallback callback) {
        ParseSession.getCurrentSessionInBackground((GetCallback<ParseSession>) (session, error) -> {
            if (error == null) {
                setSessionId(session.getSessionToken());
            }
            callback.done();
        });
    }

    private void setUser(ParseUser user) {
        if (user != null)
            put(USER_KEY, user);
    }

    String getMessage() {
        return getString(MESSAGE_KEY);
    }

    public void setMessage(String msg) {
        put(MESSAGE_KEY, msg);
    }

    private void setSeverity(Level level) {
        put(SEVERITY_KEY, level.toString());
    }

    void setThrowable(Throwable throwable, Context context, SaveCallback callback) {
        String stackTrace = Log.getStackTraceString(throwable);
        // For Parse errors, the code and message are appended below the trace.
        if (throwable instanceof ParseException) {
            stackTrace += "\n\n";
            ParseException e = (ParseException) throwable;
            stackTrace += "Code: " + e.getCode() + "\n";
            stackTrace += "Message: " + e.getMessage();
        }
        setStackTraceFile(stackTrace, context, callback);
    }

    /**
     * Always marks the record SEVERE and uploads the trace as a UTF-8 file. The file is attached
     * only if the upload succeeds, and callback gets the error either way.
     */
    public void setStackTraceFile(String stackTrace, Context context, SaveCallback callback) {
        setSeverity(Level.SEVERE);
        byte[] buffer = stackTrace.getBytes(Charset.forName("UTF-8"));
        ParseFile file = new ParseFile(FILE_NAME, buffer);
        ParseDotComService.Companion.saveWithRetry(file, context, (SaveCallback) error -> {
            if (error == null) {
                setStackTrace(file);
            }
            callback.done(error);
        });
    }

    private void setStackTrace(ParseFile file) {
        put(THROWABLE_KEY, file);
    }

    /**
     * Null values are skipped, so the key stays unset rather than holding null.
     */
    private void setDeviceData(String deviceInfo) {
        if (deviceInfo == null)
            return;
        put(DEVICE_DATA_KEY, deviceInfo);
    }

    private void setSessionId(String sessionId) {
        if (sessionId == null)
            return;
        put(SESSION_KEY, sessionId);
    }
}
