// Stand-in for the crash-trace library com.nullwire.trace (a fork with a three-argument
// register), which is not served by the registries. register installs an uncaught-exception
// handler that stores the trace in a file in the app's files dir before passing the crash on to
// the handler it replaced, and hands the traces stored by earlier runs to the sender.
package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ExceptionHandler {

    private static final String TAG = "nullwire";
    private static final String SUFFIX = ".stacktrace";

    private ExceptionHandler() {
    }

    /**
     * Installs the storing handler and submits stored traces to the sender.
     *
     * @param submitSynchronously true to submit on the calling thread, false on a background thread
     * @return true if traces from earlier runs were found and submitted
     */
    public static boolean register(Context context, StackInfoSender sender, boolean submitSynchronously) {
        File dir = context.getFilesDir();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous =
                current instanceof StoringHandler ? ((StoringHandler) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(new StoringHandler(dir, previous));

        File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        if (files == null || files.length == 0) {
            return false;
        }
        Runnable submit = () -> submit(files, sender);
        if (submitSynchronously) {
            submit.run();
        } else {
            new Thread(submit, "stacktrace-submit").start();
        }
        return true;
    }

    private static void submit(File[] files, StackInfoSender sender) {
        List<StackInfo> infos = new ArrayList<>();
        for (File file : files) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                List<String> lines = new ArrayList<>();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
                if (!lines.isEmpty()) {
                    infos.add(new StackInfo(lines.get(0),
                            lines.subList(1, lines.size()).toArray(new String[0])));
                }
            } catch (IOException e) {
                Log.e(TAG, "Cannot read stack trace " + file, e);
            }
        }
        if (!infos.isEmpty()) {
            sender.submitStackInfos(infos);
        }
        for (File file : files) {
            file.delete();
        }
    }

    /** Stores the trace of an uncaught exception: the exception's class name, then the printed trace. */
    private static final class StoringHandler implements Thread.UncaughtExceptionHandler {
        private final File dir;
        private final Thread.UncaughtExceptionHandler previous;

        StoringHandler(File dir, Thread.UncaughtExceptionHandler previous) {
            this.dir = dir;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            File file = new File(dir, System.currentTimeMillis() + "-" + UUID.randomUUID() + SUFFIX);
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                out.write(ex.getClass().getName() + "\n");
                PrintWriter printer = new PrintWriter(out);
                ex.printStackTrace(printer);
                printer.flush();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot store stack trace", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
