// Stand-in for the crash-trace library com.nullwire.trace (a fork with a three-argument
// ExceptionHandler.register), which is not served by the registries: one stored stack trace.
package com.nullwire.trace;

public class StackInfo {
    private final String exceptionType;
    private final String[] stacktrace;

    StackInfo(String exceptionType, String[] stacktrace) {
        this.exceptionType = exceptionType;
        this.stacktrace = stacktrace;
    }

    /** The class name of the uncaught exception. */
    public String getExceptionType() {
        return exceptionType;
    }

    /** The printed stack trace, one line per element; the first is the exception's own line. */
    public String[] getStacktrace() {
        return stacktrace;
    }
}
