package com.alremex.common.utils.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.app.NotificationCompat

import bolts.Task
import bolts.TaskCompletionSource

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.parse.GetCallback
import com.parse.ParseObject
import com.parse.ParseUser
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.User
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.parallel.CustomApplication

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val logger: RemoteLogger = RemoteLogger.Instance.getLogger(CustomApplication.getInstance())

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // remoteMessage may be null, so every access is null-safe. A null message only logs "null"
        // as the sender.
        logger.debug("Notification from: " + remoteMessage?.from)

        // Check if message contains a data payload.
        remoteMessage?.data?.let {
            logger.debug("Notification data payload: " + remoteMessage.data)

            // A data map without "farmalert" still reaches handleNow, which then shows nothing.
            handleNow(remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage?.notification?.let {
            logger.debug("Message Notification Body: ${it.body}")
        }
    }

    /**
     * Registers the current user's notification token once Parse is ready.
     */
    override fun onNewToken(token: String) {
        logger.debug("Refreshed notification token: $token")

        val utils: AppUtils = AppUtils.getInstance(this)
        // Registration waits for the ACTION_PARSE_READY broadcast, or runs at once when Parse is
        // ready already (the broadcast has gone). The token argument is not stored; setFirebaseId
        // looks up the current token again.
        if (ParseDotComService.getInstance(this).isParseReady) {
            registerToken()
        } else {
            utils.listen(this, ParseDotComService.ACTION_PARSE_READY, KUtils.callback { registerToken() })
        }
    }

    private fun registerToken() {
        val user = ParseUser.getCurrentUser()

        if (user != null) {
            // If no user is logged in, nothing is registered. The cast throws
            // ClassCastException if the current ParseUser is not a User. The token is then saved
            // on the user.
            setFirebaseId(user as User).onSuccess { user.saveInBackground() }
        }
    }

    private fun scheduleJob() {
    }

    /**
     * Shows a toast on the main thread when the data payload flags a farm alert.
     */
    private fun handleNow(data: Map<String, String>) {
        // Only a value equal to "true", ignoring case, counts. A missing key or any other value
        // counts as false.
        val farmAlert = data["farmalert"]?.toBoolean()

        if (farmAlert ?: false) {
            // Messages arrive off the main thread, so the toast is posted to the main looper.
            val mHandler = Handler(Looper.getMainLooper())
            mHandler.post(KUtils.run {
                Toast.makeText(CustomApplication.getInstance(), R.string.new_farm_alert, Toast.LENGTH_SHORT).show();
            })
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        // An existing MainActivity is brought to the front instead of being stacked again.
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle("A Content Title")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {
        /**
         * Resolves with null once the token is stored on the user. Fails with the token lookup or
         * fetch error, or with a RuntimeException when the lookup fails without one.
         */
        fun setFirebaseId(user: User): Task<*> {
            val tcs = TaskCompletionSource<Any>()
            val firebase = FirebaseInstanceId.getInstance()

            with(firebase) {
                this.instanceId.addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val token: String = task.result!!.token

                        // The user is fetched first so addFirebaseId works on loaded data.
                        user.fetchIfNeededInBackground(GetCallback<ParseObject?> { data, e ->
                            if (e == null) {
                                user.addFirebaseId(token)
                                tcs.setResult(null)
                            } else {
                                tcs.setError(e)
                            }
                        })
                    } else {
                        val e: Exception? = task.exception

                        if (e != null) {
                            tcs.setError(e)
                        } else {
                            tcs.setError(java.lang.RuntimeException("Error retrieving notification token - no exception"))
                        }
                    }
                })
            }

            return tcs.task
        }
    }
}
