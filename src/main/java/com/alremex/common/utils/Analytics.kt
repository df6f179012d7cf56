/*
 * Sends analytics events to a lazily created Tracker, tagging each event with the security code
 * and office name from Settings. The public track methods first call getTracker. If no tracker
 * could be made, the event is queued in trackEvents. getTracker replays that queue once the
 * user-id step is settled. That step settles when Parse is ready and either the user has opted out
 * or a current user with an objectId supplies "&uid". All state lives in this object's fields and
 * persists across calls.
 */
package com.alremex.common.utils

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.parse.ParseUser
import com.alremex.common.Resource
import com.alremex.common.models.User
import com.alremex.common.utils.services.ParseDotComService

object Analytics {

    /**
     * Events queued while no tracker exists. The list is null when nothing is pending, is created
     * on first use and is reset to null after a flush.
     */
    private var trackEvents: MutableList<TrackEvent>? = null

    private var tracker: Tracker? = null
    /**
     * Becomes true once the uid step is settled, either by opt-out or by setting "&uid". After
     * that, getTracker skips the Parse and user checks.
     */
    private var trackingUserIdSet = false

    /**
     * Synchronized on the Analytics object, so tracker creation, the uid step and queue flushing
     * are not interleaved between threads.
     */
    @Synchronized
    private fun getTracker(context: Context): Tracker {
        if (tracker == null) {
            val trackingId: String? = Resource.getAnalyticsTrackingId(context)
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId)
        }

        if(!trackingUserIdSet && ParseDotComService.getInstance(context).isParseReady) {
            if(Settings(context).isGaOptOut ) {
                // On opt-out the flag is set without attaching "&uid", so queued events still
                // flush, just without a user id.
                trackingUserIdSet = true
            } else {
                val currentUser: User? = ParseUser.getCurrentUser() as User?

                if(currentUser?.objectId != null) {
                    tracker?.set(
                        "&uid",
                        currentUser.getTrackingId(context)
                    )

                    trackingUserIdSet = true
                }
            }
        }


        //Send queued tracking after tracking user ID is set
        if(trackEvents != null && trackingUserIdSet) {
            // Each queued event goes through the private track using the now-existing tracker. The
            // list is then dropped so events are not sent twice.
            for (trackEvent in trackEvents!!) {
                val category: String = trackEvent.category
                val action: String = trackEvent.action
                val label: String? = trackEvent.label
                val value: Long? = trackEvent.value

                track(category, action, label, value, tracker!!, context)
            }

            trackEvents = null
        }

        return tracker!!
    }


    @JvmStatic fun track(category: String, action: String, context: Context) {
        track(category, action, null, null, context)
    }

    @JvmStatic fun track(category: String, action: String, label: String?, value: Long?, context: Context) {
        // An IllegalStateException from getTracker is ignored. The event then falls through to the
        // null-tracker check and is queued.
        try {
            getTracker(context)
        } catch (e: IllegalStateException) {

        }

        // Events are queued only when no tracker exists. Once a tracker exists, they are sent at
        // once, even before "&uid" is set.
        if(tracker == null) {
            if(trackEvents == null) {
                trackEvents = ArrayList()
            }
            trackEvents?.add(TrackEvent(category, action, label, value))
        } else {
            track(category, action, label, value, tracker!!, context)
        }
    }

    private fun track(category: String, action: String, label: String?, value: Long?, t: Tracker, context: Context) {
        val settings = Settings(context)

        val securityCode = settings.securityCode
        val officeName = settings.officeName

        // Custom dimensions 1 and 3 both carry the security code, and dimension 2 carries the
        // office name.
        val builder = HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setCustomDimension(1, securityCode)
            .setCustomDimension(3, securityCode)
            .setCustomDimension(2, officeName)

        if(label != null) {
            builder.setLabel(label)
        }

        if(value != null) {
            builder.setValue(value)
        }

        t.send(builder.build())
    }

   /**
    * Holds the arguments of one queued event until getTracker replays it.
    */
   private class TrackEvent(category: String, action: String, label: String?, value: Long?) {
        internal val category: String = category
        internal val action: String = action
        internal val label: String? = label
        internal val value: Long? = value
    }
}
