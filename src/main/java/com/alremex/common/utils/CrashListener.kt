/*
 * Supplies crash reports with a device data text attachment and reports the outcome of sending
 * them. The context is held weakly, so when it has been collected the report goes without an
 * attachment and no success toast appears. Send failures are logged severely, with the exception
 * when one is given.
 */
package com.alremex.common.utils

import android.content.Context
import android.widget.Toast

import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.alremex.common.utils.logging.RemoteLogger

import java.lang.ref.WeakReference

class CrashListener(context: Context) : AbstractCrashesListener() {

    private val contextRef = WeakReference(context)
    private val logger = RemoteLogger.getLogger(context)

    override fun getErrorAttachments(report: ErrorReport?): Iterable<ErrorAttachmentLog>? {

        val attachments = ArrayList<ErrorAttachmentLog>()
        val context = contextRef.get()

        if (context != null) {

            attachments.add(ErrorAttachmentLog.attachmentWithText(DeviceData.instance(context).getDeviceDataString(context), "deviceData.txt"))
        }

        // Empty rather than null when the context is gone.
        return attachments
    }

    override fun onSendingFailed(report: ErrorReport?, e: Exception?) {

        if (e == null) {
            logger.severe("Unable to send crash report")
        } else {
            logger.severe("Unable to send crash report", e)
        }

    }

    override fun onSendingSucceeded(report: ErrorReport?) {
        val context = contextRef.get()
        if (context != null) {
            Toast.makeText(context, "Crash report sent", Toast.LENGTH_SHORT).show()
        }
    }
}
