/*
 * Shows a live camera preview with the device's position and compass heading, and when the shutter
 * is pressed finds a street address in the direction the phone is pointing. Fused location updates
 * and accelerometer plus magnetometer readings update `currentLocation`, `acquiredBearing` and
 * `bearing`, and each update goes through `dataChanged` to refresh the shutter image and info
 * table. On a shutter press, `FindAddressTask` samples those fields and walks outward along the
 * heading. It reverse-geocodes each point through the Retrofit service built in `onCreateView`. A
 * found address is shown in `PropertySearchDialog`, and `showMessages` turns dialogs and UI
 * updates off between `onPause` and `onResume`.
 */
package com.alremex.common.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseObject;
import com.alremex.common.PermissionHandler;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.WebServiceException;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.GoogleGeocodeResponse;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DeviceData;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.RetrofitHelper;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.PropertyInfoService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "WeakerAccess"})
public class CameraSearchFragment extends BaseFragment implements LocationListener, SensorEventListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String	TAG			= "PhotoSearchActivity";
	// Meters; the hop loop keeps going while the distance reached so far is below this.
	private static final int	MAX_DISTANCE	= 34;
	// Meters added per hop, so hops land at 7, 14, 21, 28 and 35 meters.
	private static final int	INTERVAL		= 7;
	// Set while a camera or location permission request is pending; `onConnected` waits on it so
	// the two requests never overlap.
	boolean						askingPermission;
	
	//pay attention to other considerations -- these don't have to be exact
	private static final int EARTH_RADIUS_METERS = 6367000;
	// Milliseconds slept before every hop after the first.
	private static final int GEOCODE_SLEEP = 1000;
	// Minimum gap in milliseconds between two refreshes of the info table.
	private static final int INFO_UPDATE_INTERVAL_MILLIS = 2000;
	// Passed back from the camera `PermissionHandler` as its request code.
	private static final int PERMISSION_REQUEST_CAMERA = 1235;

	//for now I don't think we need better than 10-15 meters
	private static final float MIN_LOCATION_ACCURACY = 15F;

	GoogleApiClient googleApiClient;
	TableLayout infoLayout;
	CameraPreview mPreview;
	Camera camera;
	RemoteLogger logger;

	private AlertDialog	failMessage, helpMessage;
	private ImageButton	shutterButton;

	//intermediate data we hang on to
	private SensorManager	mSensorManager;
	// Last fix finer than `MIN_LOCATION_ACCURACY`; null until such a fix arrives and reset to null
	// in each `onStart`.
	private Location		currentLocation;
	// True once orientation has been computed from good readings; set false whenever either sensor
	// reports accuracy other than medium or high.
	private boolean			acquiredBearing	= false;
	// Azimuth in radians from `SensorManager.getOrientation`, with 0 at magnetic north.
	private float			bearing			= 0F;

	private TextView	bearingText, latText, lonText, accText;
	// Wall-clock time of the last info table refresh; starting at 0 lets the first call through.
	private long		infoUpdate;
	FrameLayout			frame;

	// True between `onResume` and `onPause`; callbacks that arrive outside that window skip
	// dialogs and view updates.
	private boolean	showMessages	= true;
	// Latest accelerometer sample (`mGData`) and magnetometer sample (`mMData`), the two inputs to
	// `getRotationMatrix`.
	private float	mGData[]		= new float[3];
	private float	mMData[]		= new float[3];
	// 4x4 rotation matrix and inclination matrix filled by `SensorManager.getRotationMatrix`.
	private float	mR[]			= new float[16];
	private float	mI[]			= new float[16];
	private float	mOrientation[]	= new float[3];
	// Sensor events since the bearing was last published.
	private int		mCount;

	// Formatters for the info table: coordinates keep up to 6 fraction digits, so 37.4219983 shows
	// as 37.421998, and accuracy and heading keep 2.
	private final NumberFormat locFormat;
	private final NumberFormat bearingFormat;
	{
		locFormat = NumberFormat.getInstance();
		locFormat.setMaximumFractionDigits(6);
		bearingFormat = NumberFormat.getInstance();
		bearingFormat.setMaximumFractionDigits(2);
	}

	// Converts an east-west offset to degrees of longitude, shrinking the circle radius by
	// cos(latitude). At latitude 60, 7 meters over 3,183,500 meters per radian gives about
	// 0.000126 degrees.
	private static double meterToLongitude(double deltaMeters, double latitudeDegrees) {
		double latitudeRadians = Math.toRadians(latitudeDegrees);
		double metersPerRadian = EARTH_RADIUS_METERS * Math.cos(latitudeRadians);
		return Math.toDegrees(deltaMeters / metersPerRadian);
	}

	// Converts a north-south offset to degrees of latitude on a sphere of `EARTH_RADIUS_METERS`.
	// For example, 7 meters gives about 0.000063 degrees.
	private static double meterToLatitude(double deltaMeters) {
		return Math.toDegrees(deltaMeters / EARTH_RADIUS_METERS);
	}

	// Inflates the layout, then inside the `getMainActivity` callback builds the shutter, the info
	// table and its buttons, and the fail dialog. It also checks the hardware and creates the
	// geocode client.
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_search, root, false);
		super.onCreateView(inflater, root, savedInstanceState);
		frame = (FrameLayout) rootView.findViewById(R.id.camera_preview);

		//setup various components etc.
		getMainActivity(activity -> {
			logger = RemoteLogger.Instance.getLogger(activity);
			setUpShutterButton(rootView, activity);
			setUpInfoLayout(activity);
			setButtonListeners(rootView, activity);
			setUpFailDialog(activity);
			PackageManager packageManager = activity.getPackageManager();
			mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			boolean hasLocation = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
			List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			boolean hasCompass = false;
			try {
				hasCompass = list.size() > 0;
			} catch(Exception e) {
				//WTF
				Log.e(TAG, "wtf", e);
			}
			// Without a location feature or a magnetometer the user gets the incompatibility
			// dialog and `googleApiClient` stays null. `onStart` and `onStop` check for that null.
			if(!hasLocation || !hasCompass)	{
				List<String> missing = new ArrayList<>();
				if(!hasLocation)
					missing.add("location services");
				if(!hasCompass)
					missing.add("compass");
				deviceIncompatible(missing, activity);
			} else
				googleApiClient = new GoogleApiClient.Builder(getActivity())
						.addApi(LocationServices.API)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();

			// The geocode service is built whether or not the device is compatible. Its
			// interceptor appends a `key` query parameter to every request on top of the `latlng`
			// and `sensor` parameters.
			geocodeService = RetrofitHelper.getRetrofit(new RetrofitHelper.RetrofitParams(activity.getString(R.string.google_geocode_url))
					.setInterceptor(chain -> {
						Request request = chain.request();
						HttpUrl originalHttpUrl = request.url();

						String key = activity.getString(R.string.google_geocode_key);
						HttpUrl url = originalHttpUrl.newBuilder()
								.addQueryParameter("key", key)
								.build();

						// Request customization: add the API key query parameter
						Request.Builder requestBuilder = request.newBuilder()
								.url(url);
						return chain.proceed(requestBuilder.build());
					}), activity).create(GoogleGeocode.class);
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// `rootView` is null for the duration of `super.onViewCreated` and restored right after.
		View root = rootView;
		rootView = null;
		super.onViewCreated(view, savedInstanceState);
		rootView = root;
	}

	// Builds, without showing, the dialog that the shutter raises when there is no accurate fix or
	// no bearing yet. Its buttons offer the home screen, the system location settings, or closing.
	private void setUpFailDialog(@NonNull MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.photo_search_fail_title));
		builder.setMessage(getResources()
				.getString(R.string.photo_search_fail));
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.use_my_location,
                (DialogInterface dialog, int id) -> useMyLocation(activity));
		builder.setPositiveButton(R.string.settings, (dialog, which) -> {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		});
		builder.setNegativeButton(R.string.close, (dialog, which) -> {
		});
		failMessage = builder.create();
		DialogUtils.Companion.setButtonTextColor(failMessage);
	}

	// Info and help act as a two-way toggle, and the gray background marks the active one. Opening
	// info dismisses any help dialog, and opening help hides the info table.
	private void setButtonListeners(View view, @NonNull MainActivity activity) {
		View infoButton = view.findViewById(R.id.button_info);
		View helpButton = view.findViewById(R.id.button_help);
		infoButton.setOnClickListener((v) -> {
			// The table is refreshed before it is shown, but `updateInfoLayout` is throttled, so
			// values can be up to 2 seconds old.
			if(infoLayout.getVisibility() == View.GONE) {
				infoButton
						.setBackgroundResource(R.drawable.gray_square);
				helpButton
						.setBackgroundResource(R.drawable.black_square);
				updateInfoLayout();
				if(helpMessage != null)
					helpMessage.dismiss();
				infoLayout.setVisibility(View.VISIBLE);
			} else {
				infoButton
						.setBackgroundResource(R.drawable.black_square);
				infoLayout.setVisibility(View.GONE);
			}
		});
		// A new help dialog is built on every press. Its Close button only resets the help button
		// background.
		helpButton.setOnClickListener((v1) -> {
			helpButton.setBackgroundResource(R.drawable.gray_square);
			infoButton.setBackgroundResource(R.drawable.black_square);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getResources().getString(R.string.photo_search_help));
			builder.setCancelable(false);
			builder.setNegativeButton("Close", (DialogInterface dialog, int id) ->
                helpButton.setBackgroundResource(R.drawable.black_square));
			helpMessage = builder.create();
			DialogUtils.Companion.setButtonTextColor(helpMessage);
			//hide info layout
			infoLayout.setVisibility(View.GONE);
			helpMessage.show();
		});
	}

	// The press goes through three checks in order: Play Services connected, then a fix and a
	// bearing present, then network available. Each failed check shows its own dialog.
	private void setUpShutterButton(View view, @NonNull MainActivity activity) {
        shutterButton = (ImageButton) view.findViewById(R.id.button_capture);
		shutterButton.setOnClickListener(view1 -> {
			AppUtils appUtils = AppUtils.Companion.getInstance(activity);
			if(appUtils.playServicesConnected(activity)) {
				if(currentLocation == null || !acquiredBearing)
					failMessage.show();
				else {
					if(appUtils.isOnline(activity)) {
						//first disable button
						setButtonState(false);
						// `setButtonState(false)` on the line above only swaps the image.
						// `FindAddressTask.onPostExecute` restores it when the search ends.
						new FindAddressTask(this).execute();
					} else
						DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_search_internet, activity);
				}
			} else
				deviceIncompatible(Arrays.asList("Google Play Services"), activity);
		});
	}

	@Override public void onStart() {
		super.onStart();
		if(googleApiClient != null)
			googleApiClient.connect();
		// Clears the fix so a position from before the fragment stopped is never used for a
		// search.
		currentLocation = null;
	}

	// Reopens the camera and registers both sensors at normal rate. The sensor buffers and counter
	// are reallocated so readings from before the pause don't mix with new ones.
	@Override public void onResume() {
		Log.d(TAG, "Resuming photo search");
		super.onResume();
		logger.info("Starting camera search, back stack has "
				+ getActivity().getFragmentManager().getBackStackEntryCount()
				+ " entries");
		showMessages = true;
		setUpCamera();
		mGData = new float[3];
		mMData = new float[3];
		mR = new float[16];
		mI = new float[16];
		mOrientation = new float[3];
		mCount = 0;
		// The orientation math needs both streams, because `getRotationMatrix` combines gravity
		// and magnetic field.
		Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	// Opens the camera only after the permission callback reports it granted. A denial leaves the
	// screen through `onBackPressed`, and exceptions thrown while asking are logged and shown as a
	// dialog.
	@SuppressLint("NewApi") private void setUpCamera() {
		final FragmentActivity activity = getActivity();
		try {
			// Raised before the request so that a concurrent `onConnected` waits instead of asking
			// for location at the same time.
			askingPermission = true;
			getMainActivity(mainActivity -> mainActivity.checkPermission(Manifest.permission.CAMERA,
					"Camera access is needed for Camera View", new PermissionHandler() {
						@Override public void permissionResult(boolean granted) {
							askingPermission = false;
							if(granted) {
								Log.d(TAG, "Opening camera");
								// Create an instance of Camera
								camera = Camera.open();

								Log.d(TAG, "Setting orientation");
								setCameraDisplayOrientation(camera);

								// Create our Preview This gives a live camera feed in the preview window.
								Log.d(TAG, "Setting up preview surface");
								// The preview starts once its surface exists, through
								// `CameraPreview.surfaceCreated`.
								mPreview = new CameraPreview(activity, camera);
								frame.removeAllViews();
								frame.addView(mPreview);
								// The table is added after the preview so it draws on top of the
								// camera feed. The shutter image is reset until `dataChanged`
								// confirms fix and bearing.
								frame.addView(infoLayout);
								setButtonState(false);
							} else
								mainActivity.onBackPressed();
						}

						@Override public int getRequestCode() {
							return PERMISSION_REQUEST_CAMERA;
						}
					}));
		} catch(Exception e) {
			logger.severe("Cannot access camera", e);
			DialogUtils.Companion.getInstance(activity).showDialog("Error: unable to access camera", activity);
		}
	}

	// Rotates the preview to match the screen, using the first back-facing camera found. If there
	// is none, nothing is changed.
	final void setCameraDisplayOrientation(Camera camera) {
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int degrees = 0;
				WindowManager windowManager = getActivity()
						.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				int rotation = display.getRotation();
				switch (rotation) {
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
				}
				// Adding 360 before the modulo keeps the result in 0..359. For example, sensor
				// orientation 90 with the screen at ROTATION_270 gives (90 - 270 + 360) % 360 =
				// 180.
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
				return;
			}
		}
	}

	// Releases everything `onResume` acquired: the camera, the preview surface callback and both
	// sensor listeners.
	@Override public void onPause() {
		super.onPause();
		// Cleared first so sensor or location callbacks already in flight skip their UI work.
		showMessages = false;
		if(camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		if(mPreview != null)
			mPreview.getHolder().removeCallback(mPreview);
		// One call removes this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	@Override public void onStop() {
		super.onStop();
		if(googleApiClient != null)
			googleApiClient.disconnect();
	}

	// Throttled to one refresh per `INFO_UPDATE_INTERVAL_MILLIS`. A call 1500 ms after the last
	// refresh does nothing, and one at 2100 ms updates.
	private void updateInfoLayout() {
		long now = System.currentTimeMillis();
		// `infoUpdate` is set before the UI thread work runs, so a second call queued right after
		// is skipped.
		if(now - infoUpdate > INFO_UPDATE_INTERVAL_MILLIS) {
			infoUpdate = now;
			// Location rows are left unchanged when there is no fix, and the heading row when
			// there is no bearing. The heading is converted from radians for display.
			getActivity().runOnUiThread(() -> {
				Location location = currentLocation;
				if(location != null) {
					latText.setText(locFormat.format(location.getLatitude()));
					lonText.setText(locFormat.format(location.getLongitude()));
					accText.setText(getString(R.string.distance_meters, bearingFormat.format(location.getAccuracy())));
				}
				if(acquiredBearing)
					bearingText.setText(getString(R.string.bearing_degrees, bearingFormat
							.format(Math.toDegrees(bearing))));
			});
		}
	}

	// Builds four label-and-value rows (latitude, longitude, accuracy, heading) in a table that
	// starts hidden. The value views are kept as fields for `updateInfoLayout`.
	private void setUpInfoLayout(Context context) {
		infoLayout = new TableLayout(context);
		infoLayout.setVisibility(View.GONE);
		TableRow row = addInfoRow(R.string.label_latitude, context);
		latText = new TextView(context);
		latText.setTextColor(getResources().getColor(android.R.color.black));
		row.addView(latText);
		row = addInfoRow(R.string.label_longitude, context);
		lonText = new TextView(context);
		lonText.setTextColor(getResources().getColor(android.R.color.black));
		row.addView(lonText);
		row = addInfoRow(R.string.label_accuracy, context);
		accText = new TextView(context);
		accText.setTextColor(getResources().getColor(android.R.color.black));
		row.addView(accText);
		row = addInfoRow(R.string.label_heading, context);
		bearingText = new TextView(context);
		bearingText.setTextColor(getResources().getColor(android.R.color.black));
		row.addView(bearingText);
	}

	// Adds a row holding only a right-aligned label with 5 pixels of right padding to
	// `infoLayout`. The caller appends the value view to the returned row.
	private TableRow addInfoRow(int text, Context context) {
		TableRow row = new TableRow(context);
		infoLayout.addView(row);
		TextView label = new TextView(context);
		label.setTextColor(getResources().getColor(android.R.color.black));
		label.setGravity(Gravity.RIGHT);
		label.setPadding(0, 0, 5, 0);
		label.setText(text);
		row.addView(label);
		return row;
	}

	// Any accuracy below medium on these sensor types drops the bearing until the next good
	// publish in `onSensorChanged`.
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// TODO figure out whether we need something useful here
		switch (sensor.getType()) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				if(accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH
						&& accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					acquiredBearing = false;
					dataChanged();
				}
				break;
			case Sensor.TYPE_ACCELEROMETER:
				if(accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH
						&& accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					acquiredBearing = false;
					dataChanged();
				}
				break;
			case Sensor.TYPE_GYROSCOPE:
				if(accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH
						&& accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					acquiredBearing = false;
					dataChanged();
				}
				break;
		}
	}

	// Copies each good accelerometer or magnetometer sample into its buffer and recomputes
	// orientation from both buffers. A low-accuracy sample drops the bearing and is discarded.
	@Override public void onSensorChanged(SensorEvent event) {
		float[] data = null;
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				if(event.accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH
						&& event.accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					acquiredBearing = false;
					dataChanged();
					return;
				}
				data = mGData;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				if(event.accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH
						&& event.accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					acquiredBearing = false;
					dataChanged();
					return;
				}
				data = mMData;
				break;
		}
		if(data != null) {
			// Only the first three values (x, y, z) are copied; the buffers are always length 3.
			System.arraycopy(event.values, 0, data, 0, 3);
			// Until both sensors have reported, one buffer is still all zeros. The recomputed
			// matrix is then not used until the counter below allows a publish.
			SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
			SensorManager.getOrientation(mR, mOrientation);
			float incl = SensorManager.getInclination(mI);
			// Post-increment with `> 50` means the bearing is published on every 52nd good event.
			// That smooths UI updates and logging but delays the first bearing.
			if(mCount++ > 50) {
				mCount = 0;
				Log.d(TAG, "yaw (azimuth/heading): " + (int) Math.toDegrees(mOrientation[0]) + "  pitch: "
						+ (int) Math.toDegrees(mOrientation[1]) + "  roll: " + (int) Math.toDegrees(mOrientation[2])
						+ "  incl: " + (int) Math.toDegrees(incl));
				acquiredBearing = true;
				bearing = mOrientation[0];
				dataChanged();
			}
		}
	}

	// Shows a non-cancelable dialog naming the missing features, joined with commas. For example,
	// ["location services", "compass"] becomes "location services, compass". Cancel goes back, and
	// the positive button goes home.
	private void deviceIncompatible(List<String> missing, @NonNull MainActivity activity) {
		if(!showMessages)
			return;
		String condition = "";
		for(String m: missing) {
			if(condition.length() > 0)
				condition += ", ";
			condition += m;
		}
		String msg = getString(R.string.error_features_missing , condition);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) (dialog, which) -> activity.onBackPressed());
		builder.setPositiveButton(R.string.use_my_location, (dialog, which) -> useMyLocation(activity));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override public void onConnectionSuspended(int cause) {
	}

	// Only changes the shutter image; clicks still reach the listener, which checks fix and
	// bearing itself.
	final void setButtonState(boolean goodToGo) {
		if(goodToGo)
			shutterButton.setImageResource(R.drawable.photo_ready);
		else
			shutterButton.setImageResource(R.drawable.photo_notready);
	}

	// Runs the heading search off the UI thread. It holds the fragment weakly, and each phase
	// returns early if the fragment has been collected.
	private static class FindAddressTask extends AsyncTask<Void, Void, Address> {
		WeakReference<CameraSearchFragment> ref;

		private FindAddressTask(CameraSearchFragment fragment) {
			ref = new WeakReference<>(fragment);
		}

		/**
		 * Shows the searching progress indicator that `onPostExecute` hides.
		 */
		@Override protected void onPreExecute() {
			CameraSearchFragment fragment = ref.get();
			if(fragment == null)
				return;
			fragment.getMainActivity(activity -> activity.showProgress(R.string.searching));
		}

		/**
		 * Samples the heading and fix once, then hops outward one interval at a time,
		 * reverse-geocoding each point until a rooftop street address is found. It then splits
		 * that address into an `Address` and saves a search log object with Parse.
		 */
		@Override protected Address doInBackground(Void... params) {
			CameraSearchFragment fragment = ref.get();
			if(fragment == null)
				return null;
			FragmentActivity activity = fragment.getActivity();
			//sample the current state of the fragment
			double bearingDeg = fragment.bearing;
			// Read once so later sensor or location updates can't move the hops mid-search. The
			// shutter only starts this task when the fix is non-null.
			Location location = fragment.currentLocation;

			StringBuilder log = new StringBuilder();
			fragment.track("search", "camera_search", "initiate", null);
			log.append("Beginning Heading Search at ").append(location.getLatitude()).append(", ").append(location.getLongitude()).append(", heading ").append(Math.toDegrees(bearingDeg)).append("\n");

            String info = null;
			//each hop moves one interval further out along the heading
			for(int distance = 0; info == null && distance < MAX_DISTANCE; ) {
				if(distance > 0)
					try {
						//pause between geocode requests
						Thread.sleep(GEOCODE_SLEEP);
					} catch(InterruptedException ignored) {
					}
				// Distance is raised before the move, so the first point is 7 meters out. After
				// the hop at 28 meters the check 28 < 34 still passes, so the last hop is at 35.
				distance += INTERVAL;
				double[] position = fragment.move(location, (float) bearingDeg, distance);
				String message = " Heading search hop by " + distance + " meters"
						+ " - Lat/Long: " + position[0] + ", " + position[1]
						+ " | Heading: " + Math.toDegrees(bearingDeg) + "\n";
				Log.d(TAG, message);
				log.append(message);
				info = fragment.reverseGeocode(position[0], position[1], log);
			}
			// Stays null when nothing is found or the text can't be split into street, city and
			// "state zip".
			Address address = null;

			if(info != null) {
				Log.d(TAG, "Got geocoded address " + info);
				// Splitting "1 Main St, Springfield, IL 62701, USA" on ", " gives street "1 Main
				// St" and city "Springfield". The third piece, split on a space, gives admin "IL"
				// and zip "62701".
				String[] pieces = info.split(", ");
				String street = pieces[0];
				String city = pieces.length > 1 ? pieces[1] : null;
				pieces = pieces.length > 2 ? pieces[2].split(" ") : new String[0];
				// Fewer than two tokens in the third piece means no state and zip, and the address
				// stays null.
				if(pieces.length > 1) {
					String admin = pieces[0];
					String zip = pieces[1];
					address = new Address(Locale.US);
					address.setAddressLine(0, street);
					address.setLocality(city);
					address.setAdminArea(admin);
					address.setPostalCode(zip);
					fragment.track("search", "camera_search", address.getPostalCode(), null);
				}
			} else {
				Log.d(TAG, "No address found within " + MAX_DISTANCE + " meters");
				fragment.track("search", "camera_search", "FAIL", null);
			}

			//this can help with debugging
			ParseObject headingSearchLog = new ParseObject("HeadingSearchLog");
			// Line separators in the device data string are flattened to spaces.
			String lineSep = System.getProperty("line.separator");
			DeviceData data = DeviceData.Companion.instance(activity);
			headingSearchLog.put("deviceData", data.deviceDataString.replace(lineSep, " "));
			if(info == null)
				headingSearchLog.put("searchResult", "FAIL");
			else
				headingSearchLog.put("searchResult", "Found an address for " + info);
			headingSearchLog.put("sensorData", "HOR Accuracy: " + location.getAccuracy());
			headingSearchLog.put("searchLog", log.toString());
			headingSearchLog.saveEventually();
			return address;
		}

		@Override protected void onPostExecute(final Address address) {
			CameraSearchFragment fragment = ref.get();
			if(fragment == null)
				return;
			fragment.getMainActivity(activity -> {
				//here we check whether the fragment is still showing
				//if it isn't then we don't bother showing it
				fragment.setButtonState(true);
				// Button and progress are reset before the visibility check, so they recover even
				// when no dialog will be shown.
				activity.hideProgress();
				// Either offers a retry or home when nothing was found, or hands the address to
				// `PropertySearchDialog` as a Parceler-wrapped argument.
				if(!fragment.showMessages)
					//hopefully a rare state
					return;
				if(address == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.error_no_prop_found);
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.try_again, (dialog, id) -> {
					});
					builder.setPositiveButton(R.string.use_my_location, (dialog, id) -> fragment.useMyLocation(activity));
					AlertDialog alert = builder.create();
					DialogUtils.Companion.setButtonTextColor(alert);
					alert.show();
				} else {
					PropertySearchDialog searchDialog = new PropertySearchDialog();
					Bundle args = new Bundle();
					args.putParcelable("address", Parcels.wrap(address));
					searchDialog.setArguments(args);
					DialogUtils.Companion.getInstance(activity).showDialogFragment(searchDialog, "property_search", activity);
				}
			});
		}
	}

	// Confirms the found address. It can start a property query by ZIP, go home, or close.
	public static class PropertySearchDialog extends DialogFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.camera_search_dialog, root, false);
			getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
			MainActivity activity = (MainActivity) getActivity();
			Resource.setBranding(view, activity);
			Bundle args = getArguments();
			// Expects the "address" argument set in `onPostExecute`; it is unwrapped back to an
			// `Address` with Parceler.
			Parcelable parcelable = args.getParcelable("address");
			Address address = (Address) Parcels.unwrap(parcelable);
			String addressStr = AddressUtils.Companion.getInstance().formatAddress(address);
			String text = getString(R.string.found_address, addressStr);
			TextView textView = (TextView) view.findViewById(R.id.addressText);
			textView.setText(text);
			view.findViewById(R.id.search_button).setOnClickListener((v) -> {
				new PropertyQueryManager(activity)
						.queryWebService(address, PropertyInfoService.EAddressType.ZIP);
				dismiss();
			});
			view.findViewById(R.id.my_location_button).setOnClickListener((v) -> {
				activity.goHome();
				dismiss();
			});
			view.findViewById(R.id.cancelBtn).setOnClickListener((v) -> dismiss());
			return view;
		}
	}

	// Fixes with accuracy of 15 meters or more are ignored, keeping the previous one. The UI is
	// refreshed either way.
	@Override public void onLocationChanged(Location location) {
		if(location.getAccuracy() < MIN_LOCATION_ACCURACY)
			//only keep values that we are 'happy' with
			currentLocation = location;
		dataChanged();
	}

	// Posts to the UI thread because sensor and location callbacks can call it. The shutter image
	// shows ready only when both a fix and a bearing are held.
	private void dataChanged() {
		getActivity().runOnUiThread(() -> {
			if(!showMessages)
				//this could happen if there's a data update
				//while we are exiting the fragment
				//in which case these calls will fail
				return;
			if(currentLocation != null && acquiredBearing)
				setButtonState(true);
			else
				setButtonState(false);
			updateInfoLayout();
		});
	}

	// Offsets a point by a distance along an azimuth on a flat local approximation and returns
	// {latitude, longitude}. Azimuth 0 moves due north and pi/2 due east.
	private double[] move(Location start, float bearing, double distance) {
		double originalLatitude = start.getLatitude();
		double originalLongitude = start.getLongitude();

		// The cosine gives the north component and the sine the east one. At bearing 0 and 7
		// meters, deltaX is 7 and deltaY is 0.
		double deltaX = Math.cos(bearing) * distance;
		double deltaY = Math.sin(bearing) * distance;

		// Longitude scaling uses the start latitude, which is close enough over a few tens of
		// meters.
		double newLatitude = originalLatitude + meterToLatitude(deltaX);
		double newLongitude = originalLongitude + meterToLongitude(deltaY, originalLatitude);
		Log.d(TAG, "Bearing: " + Math.toDegrees(bearing)
				+ " degrees, distance: " + distance
				+ ".  Location changed from "
				+ originalLatitude + " " + originalLongitude
				+ " to "+  newLatitude + ", " + newLongitude);
		return new double[] { newLatitude, newLongitude };
	}

	private String reverseGeocode(double lat, double lng, StringBuilder log) {
		return reverseGeocode(lat,  lng, true, log);
	}

	// Sends one blocking request and returns the formatted address of the first result that is
	// both a street address and ROOFTOP precision, or null. On HTTP errors and I/O failures it
	// logs and shows an error dialog first.
	private String reverseGeocode(double lat, double lng, boolean retry, StringBuilder log) {
		FragmentActivity activity = this.getActivity();

		// Coordinates are sent as "lat,lng" in the `latlng` query parameter.
		Call<GoogleGeocodeResponse> geocode = geocodeService.reverseGeocode(lat + "," + lng);

		if (log != null) {
			log.append("Reverse geocode for location ").append(lat).append(", ").append(lng).append("\n");
		}
		try {
			Response<GoogleGeocodeResponse> response = geocode.execute();
			GoogleGeocodeResponse body = response.body();
			if (! response.isSuccessful()) {
				error(activity, new WebServiceException(response.code(), response.message()));
				return null;
			}
			String status = body.status;
			Log.d(TAG, status);

			//we do a careful look at the responses, this is in search of true
			//precise geocodes
			if(!status.equals("OK"))	{
				Log.w(TAG, "Reverse"
						+ " geocode for location " + lat + ", " + lng
						+ " returned "  + status);
				// Only UNKNOWN_ERROR is retried, and only once, because the retry passes `retry`
				// as false.
				if (retry && status.equals("UNKNOWN_ERROR")) {
				    // retry once on an unknown error
					return reverseGeocode(lat, lng, false, log);
				}
				if (log != null) {
					log.append("Reverse geocode result: COULD NOT GEOCODE - ").append(status);
				}
				return null;
			}

			List<GoogleGeocodeResponse.Result> results = body.results;
			// Results are checked in order, and non-street results and non-ROOFTOP street results
			// are skipped. All of them being skipped returns null, and the search moves on to the
			// next hop.
			for (int i = 0; i < results.size(); i++) {
			    GoogleGeocodeResponse.Result result = results.get(i);
				List<String> types = result.types;
				boolean isStreet = false;
				for(int j = 0;j < types.size();++j)
					if(types.get(j).equals("street_address"))
						isStreet = true;
				if(!isStreet) {
					if (log != null) {
						log.append("Reverse geocode result: result ").append(i).append(" is not a street address");
					}
					continue;
				}
				String type = result.geometry.locationType;
				if (log != null) {
					log.append("\nReverse geocode result: result ").append(i).append(" is type ").append(type);
				}
				if(!type.equals("ROOFTOP"))
					continue;
				return result.formattedAddress;
			}
		} catch(IOException e) {
			error(activity, e);
		}
		return null;
	}

	// Shared by both failure paths of `reverseGeocode`: the error is logged remotely and a generic
	// message is shown.
	private void error(FragmentActivity activity, Exception e) {
		logger.severe("Error in reverse geocode process:", e);
		DialogUtils.Companion.getInstance(activity).showDialog("An error occurred finding the address", activity);
	}

	// Asks for location permission once Play Services connect, then subscribes to high-accuracy
	// updates every 1000 ms.
	@Override public void onConnected(Bundle bundle) {
		final LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setInterval(1000L);
		getMainActivity(activity -> {
			// While the camera request is pending, this defers and re-runs the whole method once
			// `askingPermission` clears.
			if (askingPermission) {
				AsyncUtils.await(() -> !askingPermission, (SimpleCallback) () -> onConnected(bundle));
				return;
			}

			askingPermission = true;
			activity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
					"We need location permission in order to locate the closest property",
					new PermissionHandler() {
						@Override
						public void permissionResult(boolean granted) {
							askingPermission = false;
							if (granted) {
								// The client can disconnect while the permission dialog is up; in
								// that case no updates are requested and only a warning is logged.
								if (googleApiClient.isConnected()) {
									LocationServices.FusedLocationApi.requestLocationUpdates(
											googleApiClient, request, CameraSearchFragment.this);
								} else {
									logger.warning("Google services disconnected.  Hopefully we don't really need them.");
								}
							} else {
								activity.onBackPressed();
							}

						}

						@Override
						public int getRequestCode() {
							return 260;
						}
					});
		});
	}

	// When a resolution exists, the system resolution screen is launched with the activity's
	// request code; otherwise a dialog is shown.
	@Override public void onConnectionFailed(ConnectionResult result) {
        if(!showMessages)
			//may no longer be shown
			return;
		FragmentActivity context = getActivity();
		if(result.hasResolution()) {
			try {
				result.startResolutionForResult(context, MainActivity.CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch(IntentSender.SendIntentException e) {
				logger.severe("Error connecting to play services", e);
			}
		} else {
			DialogUtils.Companion.getInstance(context).showDialog("Cannot connect to Google services", context);
		}
	}

	// Used by every "use my location" button in this screen; it returns to the activity's home
	// view.
	private void useMyLocation(@NonNull MainActivity activity) {
		activity.goHome();
	}

	// Forwards analytics events to the main activity. The background task calls it, so it relies
	// on `getMainActivity` to reach the activity.
	private void track(String category, String action, String label, Long value) {
        getMainActivity(activity -> activity.track(category, action, label, value));
    }
	
	// Assigned in `onCreateView` and used from the background thread by `reverseGeocode`.
	private GoogleGeocode geocodeService;
	
	// The relative path is resolved against the base URL passed to `RetrofitHelper`.
	private interface GoogleGeocode {
		@GET("json?sensor=true")
		Call<GoogleGeocodeResponse> reverseGeocode(@Query("latlng") String location);
	}

	/**
	 * Surface showing the live camera preview.
	 */
	@SuppressWarnings("deprecation")
	class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		private final SurfaceHolder mHolder;
		private final Camera        mCamera;

		/**
		 * The camera is already open and oriented; this view only binds it to its surface.
		 */
		CameraPreview(Context context, Camera camera) {
			super(context);
			mCamera = camera;
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			// deprecated setting, but required on Android versions prior to
			// 3.0
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		/**
		 * Binding and starting the preview waits for this callback, because the surface doesn't
		 * exist before it. Failures are logged and reported as a system error.
		 */
		@Override public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, now tell the camera where to draw
			// the preview.
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch(Exception e) {
				logger.severe("Error setting camera preview", e);
				FragmentActivity activity = getActivity();
				DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// empty. The camera is released in onPause.
		}

		@Override
		public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int w, int h) {
		}

	}
}
