/*
 * Shows the app's dialogs through one shared instance from getInstance: plain and HTML alerts, a
 * terms-acceptance dialog, a multi-select list, a password-expiry prompt and a branded progress
 * spinner. The int-resource showDialog resolves strings and calls the String overload, which
 * builds an AlertDialog.Builder and passes it to the builder overload, which makes sure creation
 * runs on the main thread. Only one progress dialog is tracked at a time, in progressDialog; most
 * show paths call hideProgress first so a spinner never stays over a new dialog. Results leave the
 * class through listeners, GenericCallback, PasswordChange or a local broadcast rather than return
 * values.
 */
package com.alremex.common.utils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alremex.common.GenericCallback
import com.alremex.common.PasswordChange
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.WebServiceResult
import com.alremex.common.views.ChangePasswordDialog

class DialogUtils private constructor(context: Context) {

    /**
     * Bound to the context passed on the first getInstance call, because the instance is built
     * once and reused.
     */
    private val logger = RemoteLogger.getLogger(context)
    /**
     * Stays uninitialised until the first showProgress; hideProgress relies on its try/catch for
     * that case.
     */
    private lateinit var progressDialog: DialogFragment

    fun setAppropriateFocus(widgetID: Int, activity: FragmentActivity) {
        // If no view with this id exists in the activity, nothing happens.
        activity.findViewById<View>(widgetID)?.requestFocus()
    }

    @JvmOverloads
    @SuppressLint("RestrictedApi")
    fun showDialog(message: Int, title: Int = -1, yesButton: DialogInterface.OnClickListener? = null,
                   noButton: DialogInterface.OnClickListener? = null, yesText: Int = -1,
                   noText: Int = -1, html: Boolean = false, context: Context) {

        // A title of -1 or any negative value means no title; the empty string makes the String
        // overload skip setTitle.
        val titleStr = if (title > -1) context.getString(title) else ""
        val messageStr = context.getString(message)
        showDialog(messageStr, titleStr, yesButton, noButton, yesText, noText, html, context)
    }

    @JvmOverloads
    @SuppressLint("RestrictedApi")
    fun showDialog(message: String, title: String = "", yesButton: DialogInterface.OnClickListener? = null,
                   noButton: DialogInterface.OnClickListener? = null, yesText: Int = -1,
                   noText: Int = -1, html: Boolean = false, context: Context) {

        // Closes any running progress spinner so it does not sit on top of the alert.
        hideProgress()

        val builder = AlertDialog.Builder(context)

        if (title.length > 0) {
            builder.setTitle(title)
        }
        if (html) {
            val messageHtml = Html.fromHtml(message)
            builder.setMessage(messageHtml)
        }
        else {
            builder.setMessage(message)
        }
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false)

        // Negative resource ids stand for the default labels, so the defaults give an OK and a
        // Cancel label.
        val yesTextVar = if (yesText < 0) android.R.string.ok else yesText
        val noTextVar = if (noText < 0) android.R.string.cancel else noText

        var resources: Resources = context.resources
        builder.setPositiveButton(resources.getString(yesTextVar), yesButton)
        // The negative button appears only for a positive noText, so with the default -1 the
        // dialog has just the positive button. A null noButton is replaced by doNothingListener.
        if (noText > 0) {
            builder.setNegativeButton(resources.getString(noTextVar), noButton ?: doNothingListener)
        }
        showDialog(context, builder)
    }

    fun showDialog(context: Context, builder: AlertDialog.Builder) {
        try {
            // On the main thread the dialog is created at once; otherwise it must be posted, which
            // needs an Activity.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                create(builder)
            }
            else if (context is FragmentActivity) {
                // The work is posted, so the outer catch cannot see its errors; this inner catch
                // logs them.
                context.runOnUiThread {
                    try {
                        create(builder)
                    }
                    catch (error: Exception) {
                        logger.severe("Error showing dialog", error)
                    }
                }
            }
            else {
                // Off the main thread without an Activity, the dialog is never shown; only this
                // warning is logged.
                logger.warning("Attempted to create dialog from background thread, and context is a " +
                               "${context.javaClass.name}, so Activity is not available to run task on main thread.")
            }
        }
        catch (error: Exception) {
            logger.severe("Error showing dialog", error)
        }
    }

    private fun create(builder: AlertDialog.Builder): AlertDialog {
        val dialog = builder.create()

        // Must come before show(), because setButtonTextColor only installs an OnShowListener, and
        // that listener runs during show().
        setButtonTextColor(dialog)

        dialog.show()

        return dialog
    }

    fun showDialogFragment(dialogFragment: DialogFragment, name: String, activity: FragmentActivity?) {
        activity?.let {
            // With a null activity the fragment is not shown.
            dialogFragment.show(it.supportFragmentManager, name)
        }
    }

    fun showTermsError(result: WebServiceResult<*>, id: Long, activity: FragmentActivity) {
        // The keys "text", "version" and "id" must match the ones TermsDialog reads back in
        // onCreateDialog.
        val text = result.agreementHtml
        val version = result.agreementVersion
        val dialog = TermsDialog()
        val bundle = Bundle()
        bundle.putString("text", text)
        bundle.putString("version", version)
        bundle.putLong("id", id)
        dialog.arguments = bundle
        dialog.show(activity.supportFragmentManager, "terms_dialog")
    }

    /**
     * Renders the agreement HTML in a WebView. It cannot be dismissed, so the user must accept or
     * decline, and either choice is reported by closeDialog.
     */
    class TermsDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val arguments = arguments

            val dialog = AlertDialog.Builder(activity)
            val inflater = activity!!.layoutInflater
            val text = arguments!!.getString("text")
            val id = arguments.getLong("id")
            val version = arguments.getString("version")

            val view = inflater.inflate(R.layout.dialog_terms, null)
            // A null base URL loads the HTML as inline data and sets no origin for relative links.
            view.findViewById<WebView>(R.id.terms_content).loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)

            dialog.setView(view)
            isCancelable = false

            dialog.setPositiveButton(R.string.accept) { _, _ -> closeDialog(true, version, id) }
            dialog.setNegativeButton(R.string.decline) { _, _ -> closeDialog(false, version, id) }

            val created = dialog.create()
            setButtonTextColor(created)

            return created
        }

        private fun closeDialog(accept: Boolean, version: String?, id: Long) {
            // Both buttons send this same action. Receivers tell the outcome apart by the
            // "accepted" extra and match it to a request by "id" and "version".
            val intent = Intent("com.alremex.bkfs-terms-complete")
            intent.putExtra("accepted", accept)
            intent.putExtra("version", version)
            intent.putExtra("id", id)

            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)

            // Clears any progress spinner left running by the shared instance while the terms were
            // shown.
            getInstance(activity!!).hideProgress()
        }

    }

    /**
     * A null context shows nothing. Otherwise a title-less system error alert with a single OK
     * button is shown.
     */
    fun reportSystemError(context: Context?) {
        context?.let {
            showDialog(R.string.error_system, -1, null, null, -1, -1, false, it)
        }
    }

    fun showMultiSelectDialog(items: Array<String>, selectedItems: MutableList<String>?, title: Int,
                              context: Context, callback: GenericCallback<String>) {

        // Pre-ticks each item that selectedItems already contains; a null list leaves every box
        // unticked.
        val checkedItems = BooleanArray(items.size)

        //  Check which are selected
        for (i in items.indices) {
            checkedItems[i] = selectedItems?.contains(items[i]) == true
        }
        // Edits the caller's selectedItems in place as boxes change. With a null list the ticks
        // are not recorded, so OK then reports "".
        val onClick = DialogInterface.OnMultiChoiceClickListener { dialog, which, isChecked ->
            if (isChecked) {
                selectedItems?.add(items[which])
            }
            else {
                selectedItems?.remove(items[which])
            }
        }
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setPositiveButton(android.R.string.ok,
                { dialog, which ->
                    if (selectedItems == null || selectedItems.size == 0) {
                        callback.done("")
                    }
                    else {
                        // Joins the selection with commas and drops the trailing one, for example
                        // ["a","b"] becomes "a,b," and then "a,b". The order is the order of
                        // ticking, not the order of items.
                        val sb = StringBuilder()
                        for (item in selectedItems) {
                            sb.append(item).append(",")
                        }
                        sb.replace(sb.length - 1, sb.length, "")
                        callback.done(sb.toString())
                    }
                })
        // Cancel only dismisses, but any ticks already made stay in selectedItems because onClick
        // changed the list directly.
        builder.setNegativeButton(android.R.string.cancel, { dialog, which -> dialog.dismiss() })
        builder.setMultiChoiceItems(items, checkedItems, onClick)
        val dialog = builder.create()
        setButtonTextColor(dialog)

        dialog.show()

        // The framework title view exists only after show(), so it is looked up by its "android"
        // package id at this point and turned black.
        val resources = context.getResources()
        val alertTitle = dialog.findViewById<TextView>(
                resources.getIdentifier("alertTitle", "id", "android"))
        alertTitle.setTextColor(resources.getColor(android.R.color.black))
    }

    fun promptForPasswordChange(user: String, password: String, activity: FragmentActivity) {
        // Posted to the main looper so the call can come from a background thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // The activity must implement PasswordChange. The cast runs inside the posted block,
            // so a wrong type fails there, on the main thread.
            val passwordChange = activity as PasswordChange
            showDialog(R.string.change_password_prompt, R.string.password_expired,
                    getListener { _, _ ->
                        val dialog = ChangePasswordDialog()
                        val bundle = Bundle()
                        bundle.putString("username", user)
                        bundle.putString("password", password)
                        dialog.arguments = bundle
                        showDialogFragment(dialog, "change_password", activity)
                        // Reports true once the change dialog has been opened, with the username
                        // and password passed in its arguments.
                        passwordChange.passwordPromptSelection(true)
                    },
                    getListener { _, _ -> passwordChange.passwordPromptSelection(false) },
                    noText = android.R.string.cancel,
                    context = activity)
        }
    }

    fun hideProgress() {
        try {
            // Before any showProgress the lateinit field is unset and the read throws; the empty
            // catch turns this, and any dismiss failure, into a no-op.
            progressDialog.dismissAllowingStateLoss()
        }
        catch (e: Exception) {
        }
    }

    /**
     * The short overloads default to no message and a cancelable spinner.
     */
    fun showProgress(activity: FragmentActivity) {
        showProgress(null, activity, true)
    }

    fun showProgress(activity: FragmentActivity, cancelable: Boolean) {
        showProgress(null, activity, cancelable)
    }

    fun showProgress(messageResource: Int, activity: FragmentActivity) {
        showProgress(activity.getString(messageResource), activity, true)
    }

    fun showProgress(message: String?, activity: FragmentActivity, cancelable: Boolean) {
        try {
            // Only one spinner is tracked, so the old one is closed before the field is replaced.
            hideProgress()

            val fragmentManager = activity.supportFragmentManager
            progressDialog = ProgressDialog()
            progressDialog.setCancelable(cancelable)
            val bundle = Bundle()
            if (message != null) {
                bundle.putString("errorMessage", message)
            }
            // Always true here, so this class only ever shows the branded layout.
            bundle.putBoolean("setBranding",  true)

            progressDialog.arguments = bundle
            progressDialog.show(fragmentManager, "progress")
        }
        catch (e: Exception) {
            // Failures, for example showing after the activity state is saved, are logged and not
            // rethrown.
            Log.e("PropertyForce","Error showing progress dialog", e)
        }
    }

    class ProgressDialog : DialogFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

            var message: String? = null
            var includeLogo = true

            // Asked for before the view is returned, since a window feature must be requested
            // before its content is added.
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

            arguments?.let {
                message = it.getString("errorMessage")
                includeLogo = it.getBoolean("setBranding", true)
            }
            val activity = activity

            val view: View
            if (includeLogo) {
                view = inflater.inflate(R.layout.progress, container, false)

                val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                progressBar.indeterminateDrawable.setColorFilter(Resource.getColor(activity, R.color.drawer_text),
                                                                 PorterDuff.Mode.SRC_IN)

                view.findViewById<View>(R.id.TopLayout).setBackgroundColor(Resource.getColor(activity,
                                                                                     R.color.drawer_background))
                // Some progress layouts hold a dark logo with id logo and others a light one with
                // id logo_light. The id found picks which drawable getLogoDrawable returns.
                var logo = view.findViewById<ImageView?>(R.id.logo)
                var darkLogo = true
                if (logo == null) {
                    darkLogo = false
                    logo = view.findViewById(R.id.logo_light)
                }
                logo!!.setImageDrawable(Resource.getLogoDrawable(activity, darkLogo))
            }
            else {
                view = inflater.inflate(R.layout.progress_no_branding, container, false)
            }

            val messageView = view.findViewById<TextView>(R.id.message)
            if (includeLogo) {
                // The text takes the branded drawer colour only on the branded layout; the plain
                // layout keeps its own.
                messageView.setTextColor(Resource.getColor(activity, R.color.drawer_text))
            }

            // With no "errorMessage" argument, the layout's own text is kept.
            if (message != null) {
                messageView.text = message
            }

            return view
        }

        override fun onResume() {
            super.onResume()

            val dialog = dialog

            // safety check
            if (dialog != null) {
                val window = dialog.window
                if (window != null) {
                    // Applied in onResume, once the dialog's window exists, so the spinner spans
                    // the full width and is only as tall as its content.
                    val screenWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    val desiredHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    val attributes = window.attributes
                    attributes.width = screenWidth
                    attributes.height = desiredHeight
                    window.attributes = attributes
                }
            }
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: DialogUtils? = null

        /**
         * A shared listener that does nothing, used where a negative button needs a non-null
         * handler.
         */
        val doNothingListener = getListener { _, _ -> }

        /**
         * Not synchronized; the first context passed is kept for the life of the process.
         */
        fun getInstance(context: Context): DialogUtils {
            if (instance == null) {
                instance = DialogUtils(context)
            }
            return instance!!
        }

        @JvmOverloads
        fun setButtonTextColor(alert: AlertDialog, color: Int = R.color.primaryTextContrast) {
            alert.setOnShowListener {
                setButtonTextColorFromListener(alert, Resource.getColor(alert.context, color))
            }
        }

        @JvmOverloads
        fun setButtonTextColorFromListener(alert: AlertDialog, color: Int = Resource.getColor(alert.context, R.color.primaryTextContrast)) {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(color)
            alert.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(color)
            alert.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(color)
        }

        @SuppressLint("RestrictedApi")
        fun setButtonTextColor(alert: androidx.appcompat.app.AlertDialog) {
            val color = Color.BLACK
            alert.setOnShowListener {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
                alert.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
                alert.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(color)
            }
        }

        /**
         * Wraps a Kotlin lambda so it can be passed where a DialogInterface.OnClickListener is
         * expected.
         */
        fun getListener(func: (DialogInterface, Int) -> Unit): DialogInterface.OnClickListener =
                DialogInterface.OnClickListener { dialog, which -> func(dialog, which) }
    }
}
