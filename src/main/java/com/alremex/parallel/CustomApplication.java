/*
 * Holds app-wide state: onCreate sets up crash reporting, the database and activity tracking, and
 * the other methods serve branding images, configuration and launch intents from a configuration
 * directory whose path Settings stores. getConfig loads a Configuration once, registers it as the
 * resource provider and sets up Parse; resetConfig clears it so the next getConfig reloads it.
 * saveEulaAcceptance and getLicenseAgreementIntent read that Configuration. Images are read from
 * <configDir>/android/drawable-<density>/, and the normal logo and background are cached in fields
 * after their first load. A lifecycle callback tracks the last resumed FragmentActivity, exposed
 * through getCurrentActivity.
 */
package com.alremex.parallel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gu.toolargetool.TooLargeTool;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.parse.ParseUser;
import com.alremex.common.ApplicationInterface;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.activities.LoginActivity;
import com.alremex.common.models.RepData;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.CrashListener;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.db.AppDatabase;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.container.Configuration;
import com.alremex.container.ExternalUserActivity;

import io.branch.referral.Branch;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Vector;

import net.danlew.android.joda.JodaTimeAndroid;

public class CustomApplication extends Application implements ApplicationInterface {

    /**
     * Assigned at the start of onCreate, so getInstance returns null until the platform has
     * created the application.
     */
    private static CustomApplication instance;

    /**
     * Once non-null it is reused for the life of the process; resetConfig clears only
     * configuration, not this cache.
     */
    private Drawable logo;
    /**
     * Cached like logo and likewise not cleared by resetConfig.
     */
    private Drawable background;
    /**
     * Last resumed FragmentActivity; resumed activities of other types never replace it.
     */
    private FragmentActivity currentActivity;
    /**
     * Each callback is run in list order by notifyActivityListeners when the resumed
     * FragmentActivity changes class.
     */
    private final List<GenericCallback<Activity>> activityChangedListeners = new Vector<>();
    /**
     * Captured in onCreate before the replacement is installed, so handler can still pass crashes
     * on to the platform.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private Configuration configuration;
    private Settings settings;

    public static CustomApplication getInstance() {
        return instance;
    }

    /**
     * Logs the crash locally and remotely, then delegates to the captured default handler so the
     * usual crash handling still runs after logging.
     */
    private Thread.UncaughtExceptionHandler handler = (thread, ex) -> {
        Log.e("PropertyForce", "Uncaught exception is: ", ex);
        RemoteLogger.Instance.getLogger(CustomApplication.this).severe("Fatal error", ex);
        androidDefaultUEH.uncaughtException(thread, ex);
    };

    public enum ContainerStatus {
        DOWNLOADED,
        CACHED,
        NOT_AVAILABLE,
    }

    /**
     * Source-only annotation used here just as a holder for the density folder prefixes that
     * getDensity compares against.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DirectoryType {
        String DRAWABLE = "drawable";
        String MIPMAP = "mipmap";
    }

    public CustomApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // In debug builds every thread violation except main-thread disk reads is logged,
            // along with leaked activities, closables, registrations and SQLite objects.
            if(AppUtils.Companion.getInstance(this).isDebug()) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .permitDiskReads()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectActivityLeaks()
                        .detectFileUriExposure()
                        .detectLeakedClosableObjects()
                        .detectLeakedRegistrationObjects()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .build());
            }

            // The old handler must be read before setDefaultUncaughtExceptionHandler; read
            // afterwards, it would be handler itself and would call itself forever.
            androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);

            Crashes.setListener(new CrashListener(this));
            AppCenter.start(this, getString(R.string.appcenter_app_secret), Crashes.class);

            settings = new Settings(this);
            // A failed init is logged and rethrown, so TooLargeTool starts logging only after the
            // database initialized without error.
            AppDatabase.init(this, (e) -> {
                        if (e != null) {
                            Log.e("PropertyForce", "Error initializing database", e);
                            throw e;
                        }
                        TooLargeTool.startLogging(this);
                    }
            );
            JodaTimeAndroid.init(this);
            Branch.getAutoInstance(this);

            // Registered last inside the try, so an exception in any earlier step skips this and
            // currentActivity stays null.
            registerActivityLifecycleCallbacks(
                    new ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(@NonNull Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(@NonNull Activity activity) {
                            Log.d("Espresso", "Activity resumed");
                            // Only resumes drive tracking; the other lifecycle events are ignored.
                            activityChanged(activity);
                        }

                        @Override
                        public void onActivityPaused(@NonNull Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(@NonNull Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(@NonNull Activity activity) {
                        }

                        // Trace: A resumed first notifies A; A again notifies nothing; B then
                        // notifies B; A again notifies A, because the class differs from the
                        // stored B.
                        private void activityChanged(@Nullable Activity activity) {
                            boolean isFragmentActivity = activity instanceof FragmentActivity;
                            if (currentActivity != null) {
                                if (activity == null) {
                                    notifyActivityListeners(null);
                                } else if (isFragmentActivity) {
                                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                    // Comparison is by class, so a new instance of the same
                                    // activity class resumed in place of the old one notifies
                                    // nothing.
                                    if (!currentActivity.getClass().equals(fragmentActivity.getClass())) {
                                        notifyActivityListeners(fragmentActivity);
                                    }
                                }
                            } else {
                                if (isFragmentActivity) {
                                    notifyActivityListeners((FragmentActivity) activity);
                                }
                            }
                            // Non-FragmentActivity resumes leave the stored activity as it was, so
                            // a later return to that same class notifies nothing.
                            if (isFragmentActivity) {
                                currentActivity = (FragmentActivity) activity;
                            }
                        }

                        private void notifyActivityListeners(@Nullable FragmentActivity activity) {
                            for (GenericCallback<Activity> callback : activityChangedListeners) {
                                callback.done(activity);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            // A startup failure is only logged; the steps after the failing one are skipped while
            // the app keeps running.
            RemoteLogger.Instance.getLogger(this).severe("Error in app startup", e);
        }
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Nullable
    public File getConfig(final @NonNull FragmentActivity activity) {
        // Returns null, loading nothing, when no directory is stored or it is missing on disk.
        File configDir = getConfigDir();
        if (configDir != null && configDir.exists()) {
            // Configuration is loaded only once per reset, and it becomes the resource provider at
            // the same time.
            if (configuration == null) {
                configuration = Configuration.Companion.getConfig(activity);
                Resource.setResourceProvider(configuration);
            }
            // Parse setup runs on every successful call, not just when the configuration is first
            // loaded.
            ParseDotComService.Companion.getInstance(this).setUpParse(this);
            return configDir;
        }
        return null;
    }

    @Nullable
    public File getConfigDir() {
        // A fresh Settings is read on each call, so a changed stored path takes effect
        // immediately; a blank path yields null.
        String currentConfigDirectory = new Settings(this).getCurrentConfigDirectory();
        if (StringUtilities.isBlank(currentConfigDirectory)) {
            return null;
        }
        return new File(currentConfigDirectory);
    }

    public void tintImage(final @NonNull FragmentActivity activity, final @NonNull ImageView view) {
        tintImage(activity, view, -1);
    }

    /**
     * A defaultColor of -1 means none was given; the public overload always passes it.
     */
    private void tintImage(final @NonNull FragmentActivity activity, final @NonNull ImageView view, int defaultColor) {
        final RemoteLogger logger = RemoteLogger.Instance.getLogger(activity);
        File configDir = getConfigDir();
        Object tag = view.getTag();
        // For the logo view, a drawable is first cached in logo; the view then receives a freshly
        // decoded header.png bitmap from the current config directory.
        if (view.getId() == R.id.logo) {
            logger.info("Setting logo image");
            if (logo == null) {
                logo = getLogoDrawable(activity);
            }
            if (logo != null) {
                view.setImageBitmap(getBitmap(configDir.getPath(), "header.png", activity));
            }
        } else if (view.getId() == R.id.logo_light) {
            logger.info("Setting logo image");
            // The light logo is not cached; it is decoded on each call and skipped when no config
            // directory is set.
            if (configDir != null) {
                view.setImageBitmap(getBitmap(configDir.getPath(), "header_light.png", activity));
            }
        } else if (tag != null) {
            String tintColor = tag.toString();
            // Tags without the "tint" prefix leave the image untouched. For "tint_dark_blue", the
            // text after the first underscore, "dark_blue", is looked up as a color resource in
            // this package; id 0 (not found) or a bare "tint" falls back to accent.
            if (tintColor.startsWith("tint")) {
                if (defaultColor == -1) {
                    if (tintColor.contains("_")) {
                        String color = tintColor.substring(tintColor.indexOf("_") + 1, tintColor.length());
                        int colorId = getResources().getIdentifier(color, "color", getPackageName());
                        logger.info("Got color " + colorId + " for imageView " + (view.getId() == View.NO_ID ? String.valueOf(View.NO_ID) : getResources().getResourceEntryName(view.getId())));
                        if (colorId > 0) {
                            tintImage(view, colorId);
                        } else {
                            tintImage(view, R.color.accent);
                        }
                    } else {
                        tintImage(view, R.color.accent);
                    }
                } else {
                    // A caller-supplied default color overrides any color named in the tag.
                    tintImage(view, defaultColor);
                }
            }
        }
    }

    /**
     * All tinting goes through Resource.tintImage with this application as the context.
     */
    private void tintImage(final @NonNull ImageView view, int color) {
        Resource.tintImage(this, color, view);
    }

    /**
     * Clears the configuration and reloads it, which also re-registers the resource provider and
     * runs Parse setup again.
     */
    public void resetConfig(final @NonNull FragmentActivity activity) {
        configuration = null;
        getConfig(activity);
    }

    @Nullable
    private Drawable getLogoDrawable(Activity activity) {
        return getLogoDrawable(activity, true);
    }

    @Nullable
    public Drawable getLogoDrawable(Activity activity, boolean normal) {
        // Only the normal logo is cached; the light variant is decoded from disk on every call.
        if (normal) {
            if (logo == null) {
                logo = getDrawable("header.png", activity);
            }
            return logo;
        } else {
            return getDrawable("header_light.png", activity);
        }
    }

    @Nullable
    public Drawable getBackgroundDrawable(final @NonNull FragmentActivity activity) {
        if (background == null) {
            background = getDrawable("bg.png", activity);
        }
        return background;
    }

    @Nullable
    public Drawable getDrawable(String fileName, Activity activity) {
        File configDir = getConfigDir();
        if(configDir == null) {
            return null;
        }
        // Example: a config directory /x on an xhdpi screen gives
        // /x/android/drawable-xhdpi/bg.png.
        return Drawable.createFromPath(configDir.getPath() + "/android/" + getDrawableDensityFolder(activity) + "/" + fileName);
    }

    public Bitmap getBitmap(String assetName, final @NonNull FragmentActivity activity) {
        // Requires a stored config directory, because getConfigDir returns null when none is set.
        return getBitmap(getConfigDir().getPath(), assetName, activity);
    }

    public Bitmap getBitmap(String baseDir, String assetName, final @NonNull FragmentActivity activity) {
        return BitmapFactory.decodeFile(baseDir + "/android/" + getDrawableDensityFolder(activity) + "/" + assetName);
    }

    private String getDrawableDensityFolder(Activity activity) {
        return DirectoryType.DRAWABLE + "-" + getDensity(activity, DirectoryType.DRAWABLE);
    }

    /**
     * The identity comparisons work because callers pass the DirectoryType constants themselves.
     * For drawables the mapping is: low, medium and high map to hdpi, xhigh and unknown densities
     * to xhdpi, and xxhigh and xxxhigh to xxhdpi.
     */
    private String getDensity(Activity activity, String type) {
        int density = Resource.getScreenDensity(activity);
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM: // fall through
            case DisplayMetrics.DENSITY_LOW:
                // Low and medium screens use the hdpi drawable folder; only mipmaps would use
                // mdpi.
                return type == DirectoryType.MIPMAP ? "mdpi" : "hdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                // Drawables are capped at xxhdpi, while mipmaps would go up to xxxhdpi.
                return type == DirectoryType.DRAWABLE ? "xxhdpi" : "xxxhdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            default:
                return "xhdpi";
        }
    }

    @NonNull
    public Intent getInternalLoginIntent(final @NonNull Activity activity) {
        // Forwards every extra of the calling activity's intent, so the login screen receives the
        // same launch data.
        Bundle extras = activity.getIntent().getExtras();
        Intent intent = new Intent(this, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @NonNull
    public Intent getExternalLoginIntent(final RepData repData) {
        Bundle extras = new Bundle();
        extras.putSerializable("repData", repData);
        Intent intent = new Intent(this, ExternalUserActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    @NonNull
    public Intent getLicenseAgreementIntent(RepData repData) {
        Bundle extras = new Bundle();
        // The agreement file is added only when a configuration is loaded, names a file, and that
        // file exists in the config directory; repData is always added.
        if (configuration != null && StringUtilities.isNotBlank(configuration.getRsTosAgreementHtmlFileName())) {
            File htmlFile = new File(getConfigDir(), configuration.getRsTosAgreementHtmlFileName());
            if (htmlFile.exists()) {
                extras.putString("agreement_file", htmlFile.getPath());
            }
        }
        extras.putSerializable("repData", repData);
        Intent intent = new Intent(this, LicenceAgreement.class);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public void saveEulaAcceptance() {
        // Requires getConfig to have loaded the configuration first; the version is read from its
        // eula_version integer.
        int version = configuration.getInteger(R.integer.eula_version, this);
        settings.setFirstRun("false");
        settings.setEulaVersion(version);
        // The local settings are already saved before this block. The server copy is queued with
        // saveEventually only for an authenticated user, and any failure here is just logged.
        try {
            ParseUser currentUser;
            currentUser = ParseUser.getCurrentUser();
            if (currentUser != null && currentUser.isAuthenticated()) {
                currentUser.put("acceptedTOSVersion", version);
                currentUser.saveEventually();
            }
        } catch (Exception e) {
            Log.e("PropertyForce", "Exception getting user", e);
        }
    }

}
