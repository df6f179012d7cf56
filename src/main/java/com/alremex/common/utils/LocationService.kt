/*
 * Obtains the device location with the fused location provider and reports each fix, together with
 * its reverse-geocoded address, through the success callback. startLocationUpdates stores the
 * activity and connects the GoogleApiClient. onConnected then asks for fine-location permission,
 * checkLocationSettings verifies the device settings, and any resolution dialog it shows answers
 * through onActivityResult. Only after that does requestLocationUpdates start delivering fixes to
 * mLocationCallback. mRequestingLocationUpdates is shared across these steps: it gates the start
 * in onConnected and decides whether stopLocationUpdates removes updates before disconnecting.
 */
package com.alremex.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.alremex.common.ActivityResultListener
import com.alremex.common.GenericCallback
import com.alremex.common.PermissionHandler
import com.alremex.common.activities.MainActivity
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.mapping.GeocoderDelegate

/**
 * failure receives geocoding errors; callback receives each result, and also null when permission
 * is denied or the settings dialog is cancelled.
 */
class LocationService(
    activity: FragmentActivity,
    private val callback: GenericCallback<LocationServiceResult>,
    private val failure: GenericCallback<Throwable?>
) : GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, ActivityResultListener {

    private val logger: RemoteLogger
    /**
     * Set by startLocationUpdates and cleared by stopLocationUpdates; the constructor's activity
     * only builds the clients and is not kept here.
     */
    private var activity: MainActivity? = null

    class LocationServiceResult(val location: Location, val address: Address)

    private var mLocationCallback: LocationCallback? = null
    private val mFusedLocationClient: FusedLocationProviderClient
    private val mSettingsClient: SettingsClient
    private var mLocationRequest: LocationRequest? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var mRequestingLocationUpdates: Boolean? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private val geocoder: GeocoderDelegate

    init {
        logger = RemoteLogger.Instance.getLogger(activity)
        // Starts true so the first onConnected goes on to the permission request. It is set false
        // when the user cancels or the settings cannot be fixed, which also makes
        // stopLocationUpdates skip removing updates (it still disconnects).
        mRequestingLocationUpdates = true
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        mSettingsClient = LocationServices.getSettingsClient(activity)
        geocoder = GeocoderDelegate(activity)
        createLocationCallback()
        // Order matters: buildLocationSettingsRequest reads mLocationRequest with !!, so the
        // request must exist first.
        createLocationRequest()
        buildLocationSettingsRequest()
        // The client is only built here; nothing connects until startLocationUpdates.
        buildGoogleApiClient(activity)
    }

    private fun buildGoogleApiClient(context: Context) {
        Log.i(TAG, "Building GoogleApiClient")
        mGoogleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
    }

    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        // Asks for a fix about every 10 seconds but accepts fixes as often as every 5 seconds when
        // they are available sooner, at high-accuracy priority.
        mLocationRequest!!.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest!!.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun createLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // lastLocation is the newest fix in the batch; every result starts its own
                // geocoding request, so the callback keeps firing until stopLocationUpdates
                // removes this callback.
                val loc = locationResult.lastLocation
                // Reverse-geocode the location, then report it together with the address
                val consumer = KUtils.callback { result: Address ->
                    callback.done(
                        LocationServiceResult(
                            locationResult.lastLocation,
                            result
                        )
                    )
                }
                geocoder.getFromLocation(
                    activity,
                    loc.latitude,
                    loc.longitude,
                    consumer,
                    KUtils.callback<Throwable?> { failure.done(it!!) }
                )
            }
        }
    }

    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        // The settings check covers just this one request, so its accuracy and intervals are what
        // the device settings must allow.
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
    }

    /**
     * Only answers to the settings dialog launched in checkLocationSettings are handled; other
     * request codes and result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    Log.i(TAG, "User chose not to make required location settings changes.")
                    mRequestingLocationUpdates = false
                    callback.done(null)
                }
                Activity.RESULT_OK -> {
                    Log.i(TAG, "User agreed to make required location settings changes.")
                    // Agreement starts updates directly without a second settings check.
                    requestLocationUpdates()
                }
            }
        }
    }

    fun startLocationUpdates(activity: MainActivity) {
        this.activity = activity
        logger.info("Location Service connecting google client")
        // Connecting continues asynchronously in onConnected, or in onConnectionFailed if it
        // fails.
        mGoogleApiClient!!.connect()
    }

    private fun requestLocationPermission(activity: MainActivity) {
        // The answer arrives through the handler below; its request code identifies this
        // permission request to the activity.
        activity.checkPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            "We need location permission in order to locate the closest property",
            object : PermissionHandler {
                override fun permissionResult(result: Boolean) {
                    if (result) {
                        // Granting leads to the settings check; denial reports null and ends the
                        // flow.
                        checkLocationSettings(activity)
                    } else {
                        callback.done(null)
                    }
                }

                override fun getRequestCode(): Int {
                    return REQUEST_LOCATION_PERMISSION
                }
            })
    }

    private fun checkLocationSettings(activity: MainActivity) {
        logger.info("LocationService checking location settings")
        val task: Task<LocationSettingsResponse> =
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
        // Listeners registered with an activity are removed when that activity stops, so an answer
        // that arrives afterwards is not acted on.
        task.addOnSuccessListener(
            activity as Activity,
            object : OnSuccessListener<LocationSettingsResponse> {
                override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                    logger.info("LocationService " + "All location settings are satisfied.")
                    requestLocationUpdates()
                }
            })
            .addOnFailureListener(activity as Activity, object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // Only the two status codes below are handled; any other failure ends the flow
                    // without calling either callback.
                    val statusCode = (e as ApiException).statusCode
                    when (statusCode) {
                        CommonStatusCodes.RESOLUTION_REQUIRED -> {
                            logger.info(
                                "LocationService " +
                                        "Location settings are not satisfied. Attempting to upgrade location settings "
                            )
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                activity.addResultListener(this@LocationService)
                                val rae = e as ResolvableApiException
                                rae.startResolutionForResult(
                                    activity,
                                    REQUEST_CHECK_SETTINGS
                                )
                            } catch (sie: IntentSender.SendIntentException) {
                                logger.warning("LocationService PendingIntent unable to execute request.")
                            }
                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage =
                                "Location settings are inadequate, and cannot be " +
                                        "fixed here."
                            logger.severe("LocationService $errorMessage")
                            Toast.makeText(
                                activity,
                                "$errorMessage Please fix in device Settings.",
                                Toast.LENGTH_LONG
                            ).show()
                            // No callback runs in this branch; the flag only keeps a later
                            // onConnected from restarting and makes stopLocationUpdates skip
                            // removing updates.
                            mRequestingLocationUpdates = false
                        }
                    }
                }
            })
    }

    /**
     * Reached only after the permission handler reported success, either from the settings check
     * or from the accepted settings dialog.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // Set true again so stopLocationUpdates removes the callback. Looper.myLooper() delivers
        // fixes on the calling thread's looper, which is the main thread for both callers.
        mRequestingLocationUpdates = true
        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback!!, Looper.myLooper()
        )
    }

    /**
     * Clearing activity first means a later onConnected logs an error instead of restarting, until
     * startLocationUpdates supplies an activity again.
     */
    fun stopLocationUpdates(activity: FragmentActivity) {
        this.activity = null
        // When false, this does not remove updates but still disconnects the client.
        if (!mRequestingLocationUpdates!!) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            mGoogleApiClient!!.disconnect()
            return
        }

        // Remove location requests and disconnect the client.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback!!)
            .addOnCompleteListener(
                activity as Activity,
                object : OnCompleteListener<Void?> {
                    override fun onComplete(task: Task<Void?>) {
                        // The flag resets only once removal completes, and only if the activity
                        // has not stopped by then.
                        mRequestingLocationUpdates = false
                    }
                })
        // Disconnects at once without waiting for the removal above to finish.
        mGoogleApiClient!!.disconnect()
    }

    override fun onConnected(bundle: Bundle?) {
        logger.info("Location service google client connected")
        // After a cancelled or unfixable settings check the flag is false, so a later connection
        // does not restart the chain.
        if (mRequestingLocationUpdates!!) {
            if (activity == null) {
                logger.severe("Attempting to request location updates, but no activity reference available")
            } else {
                logger.info("LocationService Google client connected, requesting location updates")
                requestLocationPermission(activity!!)
            }
        }
    }

    override fun onConnectionSuspended(i: Int) {
        // Reconnecting leads back to onConnected, which can start the permission request again.
        mGoogleApiClient!!.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        logger.info("Location service google client connection failed")
        // The progress indicator is hidden before the resolution screen from Google Play services
        // is offered; if that screen cannot be launched, a system error is reported instead.
        val dialogUtils = DialogUtils.getInstance(activity!!)
        dialogUtils.hideProgress()
        try {
            connectionResult.startResolutionForResult(activity, MainActivity.CONNECTION_FAILURE_RESOLUTION_REQUEST)
        } catch (e: IntentSender.SendIntentException) {
            dialogUtils.reportSystemError(activity)
            e.printStackTrace()
        }
    }

    companion object {
        private val TAG = LocationService::class.java.simpleName
        /**
         * 1 is matched in onActivityResult for the settings dialog; 939 is returned by the
         * permission handler's getRequestCode.
         */
        private const val REQUEST_CHECK_SETTINGS = 1
        private const val REQUEST_LOCATION_PERMISSION = 939
        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
        private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    }
}
