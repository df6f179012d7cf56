/*
 * Shows a card with the current user's photo and agent contact details, or hides the card when the
 * user is not authenticated. Construction inflates the report layout into the card and then checks
 * for a Parse session. If there is none, it logs in first and fills the card only once that
 * callback succeeds. init starts an asynchronous photo fetch and fills the text fields at once,
 * reading the contact values from Settings through the overridable setUserText.
 */
package com.alremex.common.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.models.User
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.logging.RemoteLogger

open class UserLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {

    private val logger: RemoteLogger

    init {
        // The hosting context must be a FragmentActivity, or this cast throws; the logger, login
        // and error dialog all use it as the activity.
        val activity = context as FragmentActivity
        this.logger = RemoteLogger.Instance.getLogger(activity)

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, inflate returns the root, so inflated is this card itself
        // and hiding it in init hides the whole card.
        val inflated = inflater.inflate(R.layout.layout_user_report, this, true)

        // A null result means there is no session yet; otherwise the Parse user is treated as the
        // app's User subclass.
        val user = ParseUser.getCurrentUser() as User?
        if(user == null) {
            // No current user yet: log in first, then fill the card
            User.logIn(activity, object : LogInCallback {
                override fun done(user: ParseUser?, e: ParseException?) {
                    if(e == null) {
                        // Runs later, when the asynchronous login completes, so the card stays
                        // empty until then; on failure it is never filled.
                        init(inflated, user as User, activity)
                    } else {
                        logger.severe("Error logging in to parse", e)
                        DialogUtils.getInstance(activity).reportSystemError(activity)
                    }
                }
            })
        } else {
            init(inflated, user, activity)
        }
    }

    fun init(
        view: View,
        user: User,
        context: Context
    )
    {
        // Unauthenticated users get no card at all, so neither the photo nor the text is loaded.
        if(user.isAuthenticated) {

            val img = findViewById<ImageView>(R.id.photo)
            // getPhoto reports through two callbacks: the first gets a possibly null bitmap, the
            // second gets the failure.
            user.getPhoto(object : GenericCallback<Bitmap?> {
                override fun done(data: Bitmap?) {
                    // A null bitmap means there is no photo, so the image is collapsed rather than
                    // left blank.
                    if (data == null) {
                            img.visibility = View.GONE
                    } else {
                        img.setImageBitmap(data)
                    }
                }
            }, object : GenericCallback<Throwable?> {
                override fun done(o: Throwable?) {
                    // On an error the placeholder icon is shown centred on white instead of hiding
                    // the image.
                    img.setImageDrawable(resources.getDrawable(R.drawable.account_noimg))
                    img.setBackgroundColor(resources.getColor(android.R.color.white))
                    img.scaleType = ImageView.ScaleType.CENTER

                    Log.e("HomeFragment", "Error getting user photo", o)
                }

            })
            // The text is filled straight away and does not wait for the photo callback.
            setUserText(context)
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Open so a subclass can fill the card differently; this version copies the four agent fields
     * stored in Settings.
     */
    internal open fun setUserText(context: Context)
    {
        val settings = Settings(context)

        findViewById<TextView>(R.id.phone).text = settings.agentPhone
        findViewById<TextView>(R.id.email).text = settings.agentEmail
        findViewById<TextView>(R.id.name).text = settings.agentName
        findViewById<TextView>(R.id.company).text = settings.agentCompany
    }
}
