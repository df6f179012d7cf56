/*
 * Shows a system chooser for sending an email through another app, or sends a plain-text email
 * directly through Amazon SES in the background. For the chooser path, a MailMessage is filled in
 * and passed to sendEmail(message). That method picks ACTION_SEND or ACTION_SEND_MULTIPLE from the
 * attachment count, appends a signature, an optional extra section and a footer to the body, and
 * then starts the chooser. For the background path, sendEmailInBackground hands the subject, body
 * and addresses to EmailTask. EmailTask reuses a single SES client kept in the companion object
 * and reports the result through success or failure callbacks.
 */
package com.alremex.common.utils

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient
import com.amazonaws.services.simpleemail.model.Body
import com.amazonaws.services.simpleemail.model.Content
import com.amazonaws.services.simpleemail.model.Destination
import com.amazonaws.services.simpleemail.model.Message
import com.amazonaws.services.simpleemail.model.SendEmailRequest
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.SimpleCallback
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class EmailHelper(private val context: Context) {

    /**
     * The whole string must match Android's built-in address pattern, because matches() is used
     * rather than find().
     */
    fun validEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The message gets one file name, which attachSingle later resolves under filesDir, and no
     * recipient, so the user picks one in the mail app.
     */
    fun sendEmail(subject: String, attachment: String, context: Context) {
        val message = MailMessage(context)
        message.attachmentFileNames = ArrayList()
        message.attachmentFileNames!!.add(attachment)
        message.subject = subject
        sendEmail(message)
    }

    fun sendEmail(to: String, subject: String, body: String, context: Context) {
        val message = MailMessage(context)
        message.address = arrayOf(to)
        message.subject = subject
        message.body = body
        sendEmail(message)
    }

    /**
     * Attachment file names take priority over File attachments. Example: two names and no Files
     * gives multiple = true, so ACTION_SEND_MULTIPLE is used.
     */
    fun sendEmail(message: MailMessage) {
        val settings = Settings(context)

        var intent: Intent? = null
        // With no attachments of either kind, the intent carries no EXTRA_STREAM.
        if (message.attachmentFileNames == null && message.attachments == null) {
            //bare bones intent
            intent = Intent(Intent.ACTION_SEND)
        } else {
            var multiple = false
            var filesOnly: Boolean

            if (message.attachmentFileNames != null) {
                filesOnly = true
                multiple = message.attachmentFileNames!!.size > 1
            } else {
                filesOnly = false
                multiple = message.attachments!!.size > 1
            }

            intent = if (multiple) {
                attachMultiple(message)
            } else {
                attachSingle(message, filesOnly)
            }


        }

        val footer = context.resources.getString(R.string.email_footer)
        val sig = settings.agentName + "\n" +
                settings.agentEmail + "\n" +
                settings.agentPhone + "\n" +
                settings.agentCompany + "\n"
        val appName = Resource.getString(context, R.string.app_name)

        val email_footer = String.format(footer, appName)

        // The body is changed on the message itself, so sending the same MailMessage twice appends
        // the signature and footer twice.
        message.body = message.body.toString() + "\n\n" + sig

        // When present, the extra text goes after the signature behind a dashed separator line,
        // and the footer still comes last.
        if (message.postSigBody != null) {
            val sigFill = "\n" + "\n" +
                    "------------------------------------" + "\n" + "\n"
            message.body = message.body.toString() + sigFill + message.postSigBody
        }

        message.body = message.body.toString() + "\n\n" + email_footer

        intent.putExtra(android.content.Intent.EXTRA_TEXT, message.body)
        // The type is always text/plain because mimeType is a fixed val on MailMessage.
        intent.type = message.mimeType
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message.subject)

        if (message.address != null) {
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, message.address)
        }
        if (message.cc != null) {
            intent.putExtra(android.content.Intent.EXTRA_CC, message.cc)
        }
        if (message.bcc != null) {
            intent.putExtra(android.content.Intent.EXTRA_BCC, message.bcc)
        }

        // The chooser title comes from message.chooserMessage, and the activity is started from
        // the context given to the constructor.
        context.startActivity(Intent.createChooser(intent, message.chooserMessage))
    }

    /**
     * Only element 0 is used. A file name is resolved relative to the app's private files
     * directory, while a File is used as given.
     */
    private fun attachSingle(message: MailMessage, filesOnly: Boolean): Intent {
        val attachment: File
        if (filesOnly) {
            val filename = message.attachmentFileNames!![0]
            val filesDir = context.filesDir
            attachment = File(filesDir, filename)
            Log.d("EmailHelper", "Looking for file in directory ${attachment.path}")
        } else {
            //take the first.
            attachment = message.attachments!![0]
        }

        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(android.content.Intent.EXTRA_STREAM, FileHelper().getUri(attachment, context));
        // Grants read access so the receiving app can open the content URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        return intent
    }

    /**
     * Any attachment file names are turned into Files under filesDir, and these replace whatever
     * the attachments list held before.
     */
    private fun attachMultiple(message: MailMessage): Intent {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


        // Typed as Parcelable because putParcelableArrayListExtra needs an ArrayList of
        // Parcelable.
        val uriList = ArrayList<Parcelable>()
        if (message.attachmentFileNames != null) {
            //if only file names, translate to files
            message.attachments = ArrayList()

            for (filename in message.attachmentFileNames!!) {
                val filesDir = context.filesDir
                val file = File(filesDir, filename)
                message.attachments!!.add(file)
            }
        }

        val helper = FileHelper()
        for (attachment in message.attachments!!) {
            uriList.add(helper.getUri(attachment, context))
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        return intent
    }


    /**
     * Holds the fields read by sendEmail. The cc and bcc setters are internal, so code outside the
     * module sets them through setCc or setBcc, each of which wraps a single address.
     */
    class MailMessage(context: Context) {
        var address: Array<String?>? = null
        var cc: Array<String>? = null
            internal set
        var bcc: Array<String>? = null
            internal set

        //one or the other
        internal var attachmentFileNames: ArrayList<String>? = null
        /**
         * When both lists are set, sendEmail uses the file names, and attachMultiple overwrites
         * this list.
         */
        internal var attachments: ArrayList<File>? = null

        var subject: CharSequence? = null
        var body: CharSequence = ""
        val mimeType = "text/plain"
        /**
         * The default chooser title is read from resources when the message is built, which is why
         * a Context is required.
         */
        var chooserMessage: CharSequence = context.resources.getString(R.string.email_chooser_message_default)
        var postSigBody: CharSequence? = null

        fun setAddress(addr: String) {
            address = arrayOf(addr)
        }

        fun setCc(addr: String) {
            cc = arrayOf(addr)
        }

        fun setBcc(addr: String) {
            bcc = arrayOf(addr)
        }

        /**
         * Creates the list on first use and appends, so repeated calls build up several file
         * names.
         */
        fun addAttachment(filename: String) {
            if (attachmentFileNames == null) {
                attachmentFileNames = ArrayList()
            }
            attachmentFileNames!!.add(filename)
        }

    }

    /**
     * Runs the SES send in doInBackground and returns either the caught exception or null.
     * onPostExecute then routes that result to failure or success.
     */
    private class EmailTask(
        ctx: Context,
        private val subject: String,
        private val body: String,
        private val success: SimpleCallback,
        private val failure: GenericCallback<Throwable>
    ) : AsyncTask<String, Void, Exception?>() {

        /**
         * A weak reference keeps the task from holding the Context alive. If the Context is gone
         * when the task runs, an IllegalStateException is passed to failure instead.
         */
        private val ref: WeakReference<Context> = WeakReference(ctx)

        override fun doInBackground(vararg addresses: String): Exception? {

            val context = ref.get() ?: return IllegalStateException("Context is not available")

            val fromEmailAddress = context.resources.getString(R.string.support_address)

            try {
                // The client is created only once, from AppUtils credentials, fixed to the
                // US_WEST_2 region, and reused by every later task.
                if (service == null) {
                    val credentialsProvider = AppUtils.getInstance(context).getCredentialsProvider(context)
                    service = AmazonSimpleEmailServiceClient(credentialsProvider)
                    service!!.setRegion(Region.getRegion(Regions.US_WEST_2))
                }
                // Every vararg address becomes a To recipient.
                val destination = Destination(addresses.asList())
                val subject = Content(subject)
                val textBody = Body(Content(body))
                val message = Message(subject, textBody)
                val sendEmailRequest = SendEmailRequest(
                    fromEmailAddress,
                    destination, message
                )
                service!!.sendEmail(sendEmailRequest)
            } catch (e: Exception) {
                // The exception is returned instead of thrown, so the failure callback receives
                // it.
                return e
            }

            return null
        }

        override fun onPostExecute(exception: Exception?) {
            if (exception == null) {
                success.done()
            } else {
                failure.done(exception)
            }
        }
    }

    companion object {
        private var service: AmazonSimpleEmailService? = null

        /**
         * Empty input returns false. Otherwise the whole text is wrapped as one array element, so
         * a comma-separated list is checked as a single string rather than split into addresses.
         */
        fun isValidEmail(target: CharSequence): Boolean {
            if (TextUtils.isEmpty(target)) {
                return false
            } else {
                val emails = arrayOf(target.toString())
                for (email in emails) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        return false
                    }
                }
                return true
            }
        }
    }

    fun sendEmailInBackground(
        success: SimpleCallback, failure: GenericCallback<Throwable>, subject: String,
        body: String, vararg toAddress: String
    ) {

        // The addresses are forwarded as the task's varargs, and both callbacks are invoked from
        // onPostExecute.
        EmailTask(context, subject, body, success, failure).execute(*toAddress)
    }
}
