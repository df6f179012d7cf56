// Stand-in for the crash-trace library com.nullwire.trace (see ExceptionHandler): what receives
// the stack traces stored by earlier runs of the app.
package com.nullwire.trace;

import java.util.List;

public interface StackInfoSender {
    /** Takes over the stack traces stored by earlier runs; they are deleted from storage after this call. */
    void submitStackInfos(List<StackInfo> stackInfos);
}
