/*
 * A Parse user tied to the agent details stored in the device's Settings. The login name is the
 * Parse app name, a "§" and the agent email, and every account shares one password taken from
 * resources, so identity rests on the username alone. logIn tries the login first; on error 101 it
 * can create the account, and on other errors it can ask ParseDotComService whether to retry once.
 * createUser fills the profile, records this device's id, signs up, limits the ACL to the user and
 * subscribes the user to a mailing list. Instance helpers split the stored name, keep device and
 * Firebase id lists, load the photo and copy Settings into fields.
 */
package com.alremex.common.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.TwoItemCallback;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.CampaignMonitor;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.ParseDotComService;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

@ParseClassName("_User")
public class User extends ParseUser {
    /**
     * Loaded from resources on the first getPassword call and reused afterwards.
     */
    private static String PARSE_PASSWORD;

    /**
     * Static and reassigned at the start of createUser and logIn; static helpers such as
     * demungeEmail and touchUser log through whichever logger was set last.
     */
    private static RemoteLogger logger;
    private static String getPassword(Context context) {


        if (PARSE_PASSWORD == null) {
            PARSE_PASSWORD = context.getResources().getString(R.string.parse_password);
        }

        return PARSE_PASSWORD;
    }

    /**
     * Lowercases the email and removes the first match of the app name followed by "§";
     * replaceFirst treats that text as a regex. A null email is logged, shown to the user as a
     * system error dialog and then thrown as IllegalStateException.
     */
    public static String demungeEmail(Context context, String email) {
        if (email == null) {
            IllegalStateException e = new IllegalStateException();
            logger.severe("User has no email address available", e);
            DialogUtils.Companion.getInstance(context).reportSystemError(context);
            throw e;
        }
        String appName = Resource.getString(context, R.string.parse_app_name);
        return email.toLowerCase().replaceFirst(appName+"§", "");
    }

    /**
     * Email and username both get the munged name; securityCode and providerUsername are stored
     * only when non-null. The name, phone and company fields are written only when firstName is
     * non-null; then agentName becomes first plus space plus last, so "Ann" and "Lee" give "Ann
     * Lee".
     */
    private static void createUser(final String username, final String providerUserName, final String password, final String firstName, final String lastName, final String company, final String phone, final String securityCode, final Context context, final LogInCallback callback) {
        logger = RemoteLogger.Instance.getLogger(context);
        final User currentUser = new User();

        currentUser.setEmail(username);
        currentUser.setUsername(username);
        currentUser.setPassword(password);
        if (securityCode != null) {
            currentUser.put("securityCode", securityCode);
        }

        if(providerUserName != null) {
            currentUser.put("providerUsername", providerUserName);
        }

        String name = "";
        if (firstName != null) {
            name = firstName + " " + lastName;
            currentUser.put("agentName", name);
            currentUser.setFirstName(firstName);
            currentUser.setLastName(lastName);
            currentUser.put("phoneNumber", phone);
            currentUser.put("company", company);
        }

        // Records the terms version from resources as accepted at sign-up.
        currentUser.put("acceptedTOSVersion", Resource.getInteger(context, R.integer.eula_version));
        final String finalName = name;

        // Sign-up waits for the device id lookup, so the new user starts with a one-entry
        // deviceIds array.
        AppUtils.Companion.getInstance(context).getUserId(context, deviceId -> {

            JSONArray deviceIds = new JSONArray();
            deviceIds.put(deviceId);
            currentUser.put("deviceIds", deviceIds);
            logger.info("Creating user " + providerUserName);
            currentUser.signUpInBackground(e -> {
                if (e == null) {
                    // After a successful sign-up the ACL is limited to the user itself and saved
                    // eventually; subscription errors, thrown or reported, are only logged and do
                    // not change what the callback receives.
                    ParseACL acl = new ParseACL(currentUser);

                    currentUser.setACL(acl);
                    currentUser.saveEventually();
                    try {
                        new CampaignMonitor(context).subscribeUser(finalName, demungeEmail(context, username), () -> logger.info("Subscribed " + username + " to spam list"), err -> logger.severe("Error subscribing to spam", err));
                    } catch (Exception e1) {
                        logger.severe("Error subscribing to spam", e1);
                    }
                }

                // Runs on success and failure alike, passing the new user object together with the
                // sign-up error, if any.
                callback.done(currentUser, e);
            });


        });

    }

    /**
     * Returns null when no agent email is stored, which logIn treats as nothing to log in with.
     */
    private static String getUsername(Context context) {
        Settings settings = new Settings(context);
        String email = settings.getAgentEmail();

        if (email == null || email.length() == 0) {
            return null;
        }

        return mungeUsername(email, context);
    }


    private static String mungeUsername(String email, Context context) {
        return Resource.getString(context, R.string.parse_app_name) + "§" + email;
    }

    public static void logIn(final Context context, final LogInCallback callback) {
        logIn(context, callback, true);
    }

    public static void logInOnly(final Context context, final LogInCallback callback){
        logIn(context, callback, false);
    }

    /**
     * Both public entry points start with retry allowed; logIn permits account creation and
     * logInOnly does not.
     */
    private static void logIn(final Context context, final LogInCallback callback, final boolean allowCreate) {
        logIn(context, callback, true, allowCreate);
    }

    /**
     * A blank username ends with callback(null, null) and no network call.
     */
    private static void logIn(final Context context, final LogInCallback callback, final boolean allowRetry, final boolean allowCreate) {
        logger = RemoteLogger.Instance.getLogger(context);

        final String userName = getUsername(context);
        if (StringUtilities.isBlank(userName)) {
            callback.done(null, null);
            return;
        }
        ParseUser.logInInBackground(userName, getPassword(context), (user, e) -> {
            if (e == null) {
                callback.done(user, null);
            } else if (e.getCode() == 101) { // if user is invalid login, create
                // With creation allowed, the account is signed up from Settings values and the
                // callback receives createUser's result instead of this login error.
                if (allowCreate) {
                    final Settings settings = new Settings(context);

                    User.createUser(userName, settings.getUsername(), getPassword(context), settings.getAgentFirstName(), settings.getAgentLastName(), settings.getAgentCompany(), settings.getAgentPhone(), settings.getSecurityCode(), context, callback);
                } else {
                    callback.done(null, e);
                }
            } else if (allowRetry) {
                // Other errors are passed to checkRetry; the retry call passes allowRetry false,
                // so a second failure goes straight to the final else and at most one retry
                // happens.
                ParseDotComService.Companion.checkRetry(e, context, shouldRetry -> {
                    if(shouldRetry) {
                        logIn(context, callback, false, allowCreate);

                    } else {
                        logger.severe("Error logging in to parse", e);
                        callback.done(user, e);
                    }
                    // checkRetry's callback returns a value, so null is returned after handling.
                    return null;
                });
            } else {
                callback.done(user, e);
            }
        });
    }

    /**
     * Logs out and then runs logIn with creation allowed, so a missing account is created again.
     */
    public static void refreshUser(Context context, LogInCallback callback) {

        ParseUser.logOutInBackground(e -> {

            // The current user may still be set after the first logout, so log out again

            if (ParseUser.getCurrentUser() != null) {
                ParseUser.logOutInBackground(e1 -> logIn(context, callback));
            } else {
                logIn(context, callback);
            }
        });
    }

    /**
     * An authenticated user gets a fresh random updateToken and the current providerUsername, then
     * a background save. Otherwise logInOnly runs without account creation, and the callback calls
     * touchUser again only when that leaves an authenticated current user. Exceptions thrown here
     * synchronously are only logged.
     */
    public static void touchUser(Context context) {

        try {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null && currentUser.isAuthenticated()) {
                String uuid = UUID.randomUUID().toString();

                if (uuid != null) {
                    currentUser.put("updateToken", uuid);
                }

                String providerUserName = new Settings(context).getUsername();
                if (providerUserName != null) {
                    currentUser.put("providerUsername", providerUserName);
                }

                currentUser.saveInBackground();
            } else {

                logInOnly(context, (user, e) -> {
                    ParseUser loggedInUser = ParseUser.getCurrentUser();
                    if (loggedInUser != null && loggedInUser.isAuthenticated()) {
                        touchUser(context);
                    } else if(e == null){
                        logger.warning("Unable to log in to touch user");
                    } else {
                        logger.warning("Unable to log in to touch user", e);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PropertyForce", "Error touching user record", e);
        }
    }

    public String getFirstName()
    {
        return getString("firstName");
    }

    public String getLastName() { return getString("lastName");}

    public void setFirstName(String name)
    {
        put("firstName", name);
    }

    public void setLastName(String name) { put("lastName", name);}

    /**
     * True when the first or last name is blank but agentName is present, meaning the split names
     * can be derived from it.
     */
    public boolean needToSetName()
    {
        return  StringUtilities.isAnyBlank(getFirstName(), getLastName())   && StringUtilities.isNotBlank(getString("agentName"));
    }

    // TODO: Clean this up
    public void setName(TwoItemCallback<Boolean,Exception> callback){
        boolean needToSetName = needToSetName();
        boolean isSaving =  false;

        if( needToSetName )
        {
            String agentName = getString("agentName");

            if(StringUtilities.isBlank(agentName))
            {

                callback.done(false, new IllegalStateException());
            }

            // "Mary Ann Smith" gives first "Mary" and last "Ann Smith": the first space-separated
            // piece and the rest joined with spaces.
            String[] pieces = agentName.split(" ");

            String first = pieces[0];

            String last = StringUtilities.join(Arrays.copyOfRange(pieces,1,pieces.length),' ');

            setFirstName(first);

            setLastName(last);

            // Reports true only when the save finishes without error.
            saveInBackground(ex -> callback.done((ex==null) , ex));

        } else {

            // Nothing to change, so it reports false with no error and does not save.
            callback.done(false,null);
        }
    }

    public String demungeEmail( Context context ){
        return demungeEmail(context, getEmail());
    }

    public String getPhone() {
        return getString("phoneNumber");
    }

    public String getCompany() {
        return getString("company");
    }

    /**
     * Matches this user only when the field exists, so true means autoSubscribeFarmAlerts has been
     * set at all, whatever its value.
     */
    public void isSubscribeSet(Context context,  GenericCallback<Boolean> callback, GenericCallback<Exception> onError){

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereExists("autoSubscribeFarmAlerts");
        query.whereEqualTo("objectId", this.getObjectId());

        ParseDotComService.Companion.queryWithRetry(query, context, (users, e) -> {
            if(e == null) {
                callback.done(users.size() > 0);
            } else {
                onError.done(e);
            }
        });
    }


    public boolean getAutoSubscribeFarmAlerts() {
        return getBoolean("autoSubscribeFarmAlerts");
    }

    public void setAutoSubscribeFarmAlerts(boolean autoSubscribeFarmAlerts) {
        put("autoSubscribeFarmAlerts", autoSubscribeFarmAlerts);
    }

    public boolean getFarmAlertEmailNotifications() {
        return getBoolean("farmAlertEmailNotifications");
    }

    public void setFarmAlertEmailNotifications(boolean notifyEmail) {
        put("farmAlertEmailNotifications", notifyEmail);
    }

    public boolean getFarmAlertPushNotifications() {
        return getBoolean("farmAlertPushNotifications");
    }

    public void setFarmAlertPushNotifications(boolean notifyPush) {
        put("farmAlertPushNotifications", notifyPush);
    }

    public void setNotificationSchedule(String notifySchedule) {
        put("notificationSchedule", notifySchedule);
    }

    /**
     * An unauthenticated user gives failure(null) and a user without a photo gives success(null);
     * fetch and decode errors go to failure.
     */
    public void getPhoto(GenericCallback<Bitmap> success, GenericCallback<Throwable> failure) {
        if(this.isAuthenticated()) {

            ParseFile photoFile = (ParseFile)this.get("photo");

            if(photoFile != null) {
                photoFile.getDataInBackground((data, e) -> {
                    Exception error = e;
                    if(e == null) {
                        try {


                            if(data != null) {

                                Bitmap userImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                                success.done(userImage);
                            }

                        } catch (Exception e2) {
                            error = e2;
                        }
                    }

                    if(error != null) {
                        failure.done(error);
                    }
                });
            } else {
                success.done(null);
            }
        } else {
            failure.done(null);
        }
    }

    public String getTrackingId(Context context) {
        // App name, underscore and objectId, such as "app_abc123".
        return Resource.getString(context, R.string.parse_app_name) + "_" + this.getObjectId();
    }

    /**
     * Fills fields from Settings after the device id list is updated; nothing here saves the
     * object, so the caller must save it.
     */
    public void saveSettings(Context context, SimpleCallback callback) {
        final Settings settings = new Settings(context);
        setDeviceIds(context, () -> {
            put("securityCode", settings.getSecurityCode());
            put("phoneNumber", settings.getAgentPhone());
            put("company", settings.getAgentCompany());
            put("agentName", settings.getAgentName());
            setFirstName(settings.getAgentFirstName());
            setLastName(settings.getAgentLastName());
            put("acceptedTOSVersion", context.getResources().getInteger(R.integer.eula_version));
            put("securityCode", settings.getSecurityCode());

            callback.done();
        });
    }

    /**
     * Appends the id only when absent, comparing with optString; a missing array starts empty, and
     * the field is written only when something was added.
     */
    public void addFirebaseId(String firebaseId) {
        boolean found = false;

        JSONArray firInstanceIds = getJSONArray("firInstanceIds");

        if (firInstanceIds != null) {
            for (int i = 0; i < firInstanceIds.length(); i++) {
                if (firebaseId.equals(firInstanceIds.optString(i))) {
                    found = true;
                    break;
                }
            }
        } else {
            firInstanceIds = new JSONArray();
        }

        if (!found) {
            firInstanceIds.put(firebaseId);
            put("firInstanceIds", firInstanceIds);
        }
    }

    // Adds this device's id to the user's device list if it is not already there
    private void setDeviceIds(Context context, SimpleCallback callback) {
        AppUtils.Companion.getInstance(context).getUserId(context, deviceId -> {
            try {
                // A blank device id is never added. A JSONException is logged and the callback
                // still runs, so saveSettings goes on.
                JSONArray ids = getJSONArray("deviceIds");
                boolean found = false;

                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        if (ids.getString(i).equals(deviceId)) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    ids = new JSONArray();
                }

                if (!found && StringUtilities.isNotBlank(deviceId)) {
                    ids.put(deviceId);
                    put("deviceIds", ids);
                }
            } catch (JSONException e) {
                Log.e("PropertyForce", "Error checking device IDs", e);
            }

            callback.done();
        });
    }


}
