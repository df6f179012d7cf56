/*
 * Hosts the app's single fragment container, toolbar and navigation drawer, and is the hub through
 * which screens reach shared services. onCreate starts billing as soon as the Parse service is
 * ready and builds the toolbar and drawer. It then handles launch extras, clears stored farm
 * reports, updates and saves the current user's Firebase ID and subscribe flags, and shows the
 * home screen. Fragments register click listeners, result listeners, permission handlers, a back
 * listener and a gesture detector here, and the activity fans the matching events out to them.
 * Billing callbacks arrive here first, cache the latest purchaser info for entitlement checks, and
 * are then forwarded to the listener given to the most recent purchase call.
 */
package com.alremex.common.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.parse.LogInCallback;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.alremex.common.ActivityResultListener;
import com.alremex.common.BuildConfig;
import com.alremex.common.GenericCallback;
import com.alremex.common.PasswordChange;
import com.alremex.common.PermissionHandler;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.User;
import com.alremex.common.utils.Analytics;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.OrderTitle;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.billing.BillingUtils;
import com.alremex.common.utils.db.AppDatabase;
import com.alremex.common.utils.logging.ParsedotcomLogHandler;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.MyFirebaseMessagingService;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.common.utils.services.WebServiceBody;
import com.alremex.common.views.CalcAffordabilityFragment;
import com.alremex.common.views.CalcPITIFragment;
import com.alremex.common.views.CameraSearchFragment;
import com.alremex.common.views.ContactDialog;
import com.alremex.common.views.EstimateResultFragment;
import com.alremex.common.views.FarmMap;
import com.alremex.common.views.FarmReportList;
import com.alremex.common.views.HomeView;
import com.alremex.common.views.NetSheetBuyerFragment;
import com.alremex.common.views.NetSheetSellerFragment;
import com.alremex.common.views.PropertyList;
import com.alremex.common.views.SearchByAddress;
import com.alremex.common.views.SearchByApn;
import com.alremex.common.views.SearchByOwner;
import com.alremex.common.views.SettingsScreen;
import com.alremex.common.views.SupportFragment;
import com.alremex.common.views.WebViewFragment;
import com.revenuecat.purchases.Entitlement;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles navigation between modes
 */
public class MainActivity extends AppCompatActivity
        implements PasswordChange, Purchases.PurchasesListener
{
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Intent action of the local broadcast sent each time the drawer finishes closing; receivers
     * register for it through LocalBroadcastManager.
     */
    public static final String DRAWER_CLOSED = "drawer_closed";

    /**
     * Set by a fragment through setBackListener; returning true from backPressed consumes the
     * press, so onBackPressed skips its back stack handling.
     */
    public interface KeyEventListener {
        boolean backPressed();
    }

    /**
     * Expanded state of each collapsible drawer group, keyed by group resource id; setUpNavItems
     * seeds it and toggleNavGroup reads and flips it, so a group must have an entry before it is
     * toggled.
     */
    private final Map<Integer, Boolean> navState = new HashMap<>();
    /**
     * A set, so registering the same listener twice keeps a single entry; onClick calls every
     * entry for each click.
     */
    private final Set<View.OnClickListener> clickListeners = new HashSet<>();
    /**
     * Handlers waiting for a runtime permission answer; handlePermissionResponse notifies and
     * removes all of them at once, whichever request they made.
     */
    private final List<PermissionHandler> permissionHandlers = new ArrayList<>();
    /**
     * Each listener is called for every activity result; nothing in this class removes them.
     */
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();
    private RemoteLogger logger;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Menu optionsMenu;
    /**
     * True from the moment a permission request or rationale dialog is issued until an answer is
     * handled; while it is true, checkPermission only queues new handlers.
     */
    private boolean permissionDialogOpen = false;
    private BillingUtils billingUtils;
    private GestureDetectorCompat gestureDetector;
    private KeyEventListener backListener;
    /**
     * Listener passed to the latest purchase call; billing callbacks are forwarded to it, and it
     * stays null until purchase is first called.
     */
    private Purchases.PurchasesListener billingListener;
    /**
     * Latest purchaser info from a completed purchase or an update callback; null until one
     * arrives, and passed as is to isEntitlementOwned.
     */
    private PurchaserInfo purchaserInfo;

    // Unique ID for the dynamically added "Order Title" menu item
    private final int orderTitleId = View.generateViewId();

    /**
     * Each progress helper below delegates to the DialogUtils instance for this activity; the
     * overloads differ only in passing a message string, a string resource, or a false flag for
     * the non-cancelable form.
     */
    @Override
    public void hideProgress()
    {
        DialogUtils.Companion.getInstance(this).hideProgress();
    }

    @Override
    public void showProgress()
    {
        DialogUtils.Companion.getInstance(this).showProgress(this);
    }

    public void showNonCancelableProgress()
    {
        DialogUtils.Companion.getInstance(this).showProgress(this, false);
    }

    public void showProgress(int resId)
    {
        DialogUtils.Companion.getInstance(this).showProgress(resId, this);
    }

    public void showProgress(String text)
    {
        DialogUtils.Companion.getInstance(this).showProgress(text, this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logger = RemoteLogger.Instance.getLogger(this);

        Settings settings = new Settings(this);
        // Billing is set up when settings require a farm subscription or the farm_model string
        // resource is anything other than "free"; otherwise billingUtils stays null.
        if (settings.isFarmSubscriptionRequired() ||
                !Resource.getString(this, R.string.farm_model).equals("free")) {
            // When Parse is not ready yet, setup waits for the ACTION_PARSE_READY broadcast, so
            // billingUtils can still be null while the first screen is showing.
            if (ParseDotComService.Companion.getInstance(this).isParseReady()) {
                initializeBilling();
            }
            else {
                AppUtils.Companion.getInstance(this).listen(this,
                        ParseDotComService.Companion.getACTION_PARSE_READY(),
                        intent -> initializeBilling());
            }
        }

        // The layout must be in place before toolbar and drawer setup, because both look up their
        // views by id in it.
        setContentView(R.layout.main);
        setUpToolbar();
        setUpNavDrawer();

        Bundle extras = getIntent().getExtras();
        // Opened with a request to go straight to the user's settings
        if (extras != null && extras.getBoolean("go_to_settings")) {
            // The early return skips clearing farm reports, creating the notification channel, the
            // user updates, the home screen and the version check; the settings screen opens
            // scrolled to its my_info section.
            Bundle b = new Bundle();
            b.putInt("scroll_to", R.id.my_info);
            replaceFragment(new SettingsScreen(), b);
            return;
        }

        // Stored farm reports are cleared on each normal launch; if the database has not finished
        // initializing, the deletion is handed to runWhenComplete instead of running now.
        if (AppDatabase.isInitComplete()) {
            FarmReport.deleteAll();
        }
        else {
            AppDatabase.runWhenComplete(FarmReport::deleteAll);
        }

        // Notification channels exist only on Android O and later, so older devices skip this; the
        // channel is created on every normal launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channel_id = getString(R.string.default_notification_channel_id);
            String channel_name = getString(R.string.default_notification_channel_name);
            NotificationManager noti_mgr = getSystemService(NotificationManager.class);
            noti_mgr.createNotificationChannel(new NotificationChannel(channel_id,
                    channel_name, NotificationManager.IMPORTANCE_LOW));
        }

        // Indicates this was opened from a farm alert notification
        if (extras != null && extras.getBoolean("farmalert")) {
            // A launch from a farm alert pushes the saved farm report list onto the back stack.
            logger.debug("Farm alert notification received in MainActivity");
            replaceFragment(new FarmReportList());
        }

        // With a signed-in user, the Firebase ID and the farm alert flags are updated in parallel;
        // whenAll waits for both tasks before a single save.
        User user = (User) ParseUser.getCurrentUser();
        if (user != null) {
            List<Task<?>> tasks = new ArrayList<>();
            tasks.add(MyFirebaseMessagingService.Companion.setFirebaseId(user));
            tasks.add(setSubscribeFlag(user));

            Task.whenAll(tasks).continueWith(task -> {
                // A faulted task is only logged, and the save below still runs, so any changes
                // that did succeed are persisted.
                if (task.isFaulted()) {
                    logger.severe("Error setting user data", task.getError());
                }
                user.saveInBackground((SaveCallback) e -> {
                    if (e == null) {
                        logger.info("Saved farm alert subscription settings and " +
                                "Firebase ID to user " + user.getObjectId());
                    }
                    else {
                        logger.severe("Error saving user", e);
                    }
                });
                return null;
            });
        }

        goHome();
        // previousVersion is null when no version has been recorded, and then no dialog is shown;
        // for example, a stored "3.1.0" with a running "3.2.0" shows the What's New prompt once,
        // and the next launch finds the two equal.
        String previousVersion = settings.getPreviousVersion();
        if (previousVersion != null && !previousVersion.equals(BuildConfig.VERSION_NAME)) {
            DialogUtils.Companion.getInstance(this).showDialog(
                    R.string.whats_new_message, R.string.whats_new,
                    (dialog, which) -> openWhatsNew(), null,
                    -1, android.R.string.cancel,
                    this);
        }
        // Recording the running version must come after the comparison above, or the stored and
        // running versions would always match.
        settings.setVersion();
    }

    /**
     * Returns a task that completes once the auto-subscribe flags are settled. When the
     * auto_subscribe_farm_alerts resource is false, the task completes at once with a null result.
     * Otherwise user.isSubscribeSet reports whether the flag is already set, and if it is not, the
     * three farm alert flags are turned on in the local user object. They are not saved here;
     * onCreate saves the user after this task completes. An error from isSubscribeSet faults the
     * task, which onCreate logs.
     */
    private Task setSubscribeFlag(User user)
    {
        final TaskCompletionSource source = new TaskCompletionSource<>();
        boolean autoSubscribeFarmAlerts = Resource.getBoolean(this,
                R.bool.auto_subscribe_farm_alerts);
        logger.debug("Auto subscribe farm alerts: " + autoSubscribeFarmAlerts);

        if (autoSubscribeFarmAlerts) {
            GenericCallback<Boolean> callback = isSet -> {
                logger.debug("User " + user.getEmail() + " has auto subscribe flag " +
                        "already set: " + isSet);
                if (!isSet) {
                    logger.debug("Setting flags");
                    user.setAutoSubscribeFarmAlerts(true);
                    user.setFarmAlertEmailNotifications(true);
                    user.setFarmAlertPushNotifications(true);
                }
                // The result is set whether or not any flags changed, so the task completes on
                // this path in both cases.
                source.setResult(null);
            };
            user.isSubscribeSet(this, callback, source::setError);
        }
        else {
            source.setResult(null);
        }
        return source.getTask();
    }

    @Override
    protected void onStop()
    {
        // Queued log entries are handed to the log handler each time the activity stops, before
        // the superclass stop runs.
        ParsedotcomLogHandler.Companion.logFromQueue(this);
        super.onStop();
    }

    /**
     * Creates BillingUtils with this activity as its purchase listener, so billing callbacks come
     * through here. With no current Parse user it logs in first and creates BillingUtils in the
     * login callback. A login error only logs, which leaves billingUtils null. purchase,
     * queryProducts, queryProduct and isEntitlementOwned all call billingUtils, so they depend on
     * this having completed.
     */
    private void initializeBilling()
    {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            User.logIn(this, (LogInCallback) (u, e) -> {
                if (e == null) {
                    billingUtils = new BillingUtils(this, (User)u, this);
                }
                else {
                    logger.severe("Error logging in to parse", e);
                }
            });
        }
        else {
            billingUtils = new BillingUtils(this, (User)user, this);
        }
    }

    @Override protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Clearing the bundle after super runs discards everything super saved, including fragment
        // state, so a recreated activity receives an empty bundle.
        bundle.clear();
    }

    private void setUpToolbar()
    {
        // Set up the toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Resource.getColor(this, R.color.accent));
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Resource.getColor(this, R.color.tab_text_color));
        setSupportActionBar(toolbar);
        // The hamburger icon is set in a posted runnable, so it is applied later on the main
        // thread, after the rest of onCreate, including the drawer toggle setup, has run.
        toolbar.post(() ->
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ham_menu, null)));

        // Not null here, because setSupportActionBar was just called with the toolbar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }

    private void setUpNavDrawer()
    {
        // Set up the navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView navView = (NavigationView) findViewById(R.id.left_drawer);

        // The header layout contains either a logo view or a logo_light view; whichever one is
        // found selects the bitmap file to load. If getBitmap returns null, the layout's own image
        // stays.
        View header = navView.getHeaderView(0);
        ImageView headerLogo = (ImageView)header.findViewById(R.id.logo);
        boolean darkMode = true;
        if (headerLogo == null) {
            headerLogo = (ImageView)header.findViewById(R.id.logo_light);
            darkMode = false;
        }
        String filename = darkMode ? "header.png" : "header_light.png";
        Bitmap logo = Resource.getBitmap(filename, this);
        if (logo != null) {
            headerLogo.setImageBitmap(logo);
        }

        int bgColor = Resource.getColor(this, R.color.drawer_background);
        navView.setBackgroundColor(bgColor);
        header.setBackgroundColor(bgColor);
        // A single empty state set matches every state, so drawer item text uses drawer_text
        // whether an item is checked, pressed or neither.
        ColorStateList navTextColor = new ColorStateList(
                new int[][]{ new int[0] },
                new int[]{ Resource.getColor(this, R.color.drawer_text) });
        navView.setItemTextColor(navTextColor);

        setUpNavItems(navView);

        // Returning true marks the clicked item as handled and selected.
        navView.setNavigationItemSelectedListener(item -> {
            onNavClick(navView, item);
            return true;
        });

        mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                // Receivers of DRAWER_CLOSED are notified before the toggle's own close handling
                // runs.
                broadcastMessage(DRAWER_CLOSED, null);
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Icons are re-tinted on every open, after the toggle's own open handling and
                // before the keyboard is hidden.
                tintMenuItems();
                hideKeyboard();
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        // The drawer opens on every creation of the activity.
        drawerLayout.openDrawer(Gravity.LEFT);

        Settings settings = new Settings(this);
        // setUpNavItems has already read this flag, so on the very first launch the properties and
        // farm groups appear expanded, and on later launches they start collapsed.
        if (!settings.hasMenuOpened()) {
            settings.setMenuOpened();
        }
    }

    private void hideKeyboard()
    {
        // Returns quietly when the input service is missing or the content view has no window
        // token yet.
        InputMethodManager imm =
                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        IBinder token = findViewById(android.R.id.content).getWindowToken();
        if (token == null) {
            return;
        }
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Header items toggle their group and leave the drawer open; leaf items build a fragment or
     * run an action, and then close the drawer. closeDrawer starts as true, so the explicit true
     * assignments change nothing, and an id that matches no branch simply closes the drawer. Any
     * fragment built here is shown through replaceFragment, which adds it to the back stack.
     */
    private void onNavClick(NavigationView navView, MenuItem item)
    {
        boolean closeDrawer = true;
        int id = item.getItemId();
        Fragment f = null;

        Menu menu = navView.getMenu();
        if (id == R.id.nav_properties) {
            toggleNavGroup(menu, R.id.nav_properties_group);
            closeDrawer = false;
        }
        else if (id == R.id.nav_farm) {
            toggleNavGroup(menu, R.id.nav_farm_group);
            closeDrawer = false;
        }
        else if (id == R.id.nav_calculators) {
            toggleNavGroup(menu, R.id.nav_calc_group);
            closeDrawer = false;
        }
        else if (id == R.id.nav_netsheets) {
            toggleNavGroup(menu, R.id.nav_netsheets_group);
            closeDrawer = false;
        }
        else if (id == R.id.nav_contact) {
            toggleNavGroup(menu, R.id.nav_contact_group);
            closeDrawer = false;
        }
        else if (id == R.id.nav_support) {
            toggleNavGroup(menu, R.id.nav_support_group);
            closeDrawer = false;
        }
        else if (id == R.id.search_map) {
            closeDrawer = true;
            f = new HomeView();
        }
        else if (id == R.id.search_address) {
            closeDrawer = true;
            f = new SearchByAddress();
        }
        else if (id == R.id.search_owner) {
            f = new SearchByOwner();
        }
        else if (id == R.id.search_apn) {
            f = new SearchByApn();
        }
        else if (id == R.id.search_camera) {
            f = new CameraSearchFragment();
        }
        else if (id == R.id.previous_props) {
            f = new PropertyList();
        }
        else if (id == R.id.new_farm) {
            // new_farm replaces no fragment here: when the home map is the active screen its map
            // state is passed along, so the farm map opens from that state; otherwise the farm map
            // opens with no state.
            Fragment active = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (active instanceof HomeView) {
                HomeView home = (HomeView) active;
                home.getMapState(state -> FarmMap.openFarmMap(state, this));
            }
            else {
                FarmMap.openFarmMap(this);
            }
        }
        else if (id == R.id.saved_farms) {
            f = new FarmReportList();
        }
        else if (id == R.id.buyer_net_sheet) {
            f = new NetSheetBuyerFragment();
        }
        else if (id == R.id.seller_net_sheet) {
            f = new NetSheetSellerFragment();
        }
        else if (id == R.id.affordability) {
            f = new CalcAffordabilityFragment();
        }
        else if (id == R.id.piti) {
            f = new CalcPITIFragment();
        }
        else if(id == R.id.contact_rep) {
            contactRep();
        }
        else if (id == R.id.whats_new) {
            openWhatsNew();
        }
        else if (id == R.id.nav_tutorials) {
            closeDrawer = true;
            f = new WebViewFragment();
            Bundle b = new Bundle();
            b.putString("url", getString(R.string.tutorials_url));
            f.setArguments(b);
        }
        else if (id == R.id.nav_settings) {
            closeDrawer = true;
            f = new SettingsScreen();
        }
        else if (id == R.id.app_support) {
            closeDrawer = true;
            f = new SupportFragment();
        }
        else if (id == R.id.about) {
            f = new WebViewFragment();
            Bundle b = new Bundle();
            b.putString("url", getString(R.string.about_url));
            f.setArguments(b);
        }
        else if (id == orderTitleId) {
            track("property_report", "order_title");
            EmailHelper.MailMessage message = OrderTitle.generateMessage(this,
                    null);
            EmailHelper eh = new EmailHelper(this);
            eh.sendEmail(message);
        }

        if (f != null) {
            replaceFragment(f);
        }
        if (closeDrawer) {
            closeDrawer();
        }
    }

    private void closeDrawer()
    {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Builds the What's New URL by formatting the whats_new_url string with, in order: the version
     * cut at the index nthIndexOf returns for ".", the data provider, the farm setting, the
     * document_links flag, the calculators setting, the net sheets flag and env. The placeholders
     * in that string must match this order. Any build type other than "release" gives env "qa";
     * for example, "debug" gives "qa". The page opens in a WebViewFragment and the drawer closes.
     */
    private void openWhatsNew()
    {
        Fragment f = new WebViewFragment();

        String url;
        Settings settings = new Settings(this);
        String dfPref = settings.getDataProvider();
        String buildType = BuildConfig.BUILD_TYPE;
        String env = "prod";
        // The build type is "release", so env stays "prod".
        if (!buildType.equals("release")) {
            env = "qa";
        }
        url = getString(R.string.whats_new_url,
                BuildConfig.VERSION_NAME.substring(0,
                        StringUtilities.nthIndexOf(BuildConfig.VERSION_NAME, ".", 2)),
                dfPref,
                settings.isFarmEnabled(),
                Resource.getBoolean(this, R.bool.document_links),
                settings.isCalculatorsEnabled(),
                Resource.getBoolean(this, R.bool.net_sheets_enabled),
                env
        );
        Bundle b = new Bundle();
        b.putString("url", url);
        f.setArguments(b);
        replaceFragment(f);
        closeDrawer();
    }

    /**
     * Flips the stored state and applies it; for example, a stored false shows the group and
     * stores true. The menu and navState change together, so they stay in step.
     */
    private void toggleNavGroup(Menu menu, int groupId)
    {
        boolean visibility = navState.get(groupId);
        menu.setGroupVisible(groupId, !visibility);
        navState.put(groupId, !visibility);
    }

    /**
     * Features that are turned off hide both their header and their group. Net sheets are also
     * hidden when the office state is "TX", even when the resource enables them. The calculators,
     * net sheets, contact and support groups always start collapsed. The properties and farm
     * groups start expanded only before the menu has ever been opened. The item texts for the
     * contact header and the agent entry are filled from settings and resources.
     */
    private void setUpNavItems(NavigationView navView)
    {
        Menu menu = navView.getMenu();

        Settings settings = new Settings(this);
        boolean enableFarmReports = settings.isFarmEnabled();
        if (!enableFarmReports) {
            menu.findItem(R.id.nav_farm).setVisible(false);
            menu.setGroupVisible(R.id.nav_farm_group, false);
        }

        boolean enableCalculators = settings.isCalculatorsEnabled();
        if (!enableCalculators) {
            menu.findItem(R.id.nav_calculators).setVisible(false);
            menu.setGroupVisible(R.id.nav_calc_group, false);
        }

        boolean enableNetSheets = Resource.getBoolean(this, R.bool.net_sheets_enabled);
        if (!enableNetSheets || "TX".equals(settings.getOfficeState())) {
            menu.findItem(R.id.nav_netsheets).setVisible(false);
            menu.setGroupVisible(R.id.nav_netsheets_group, false);
        }

        if (settings.hasMenuOpened()) {
            menu.setGroupVisible(R.id.nav_properties_group, false);
            menu.setGroupVisible(R.id.nav_farm_group, false);
            navState.put(R.id.nav_properties_group, false);
            navState.put(R.id.nav_farm_group, false);
        }
        else {
            navState.put(R.id.nav_properties_group, true);
            navState.put(R.id.nav_farm_group, true);
        }

        // navState has to be updated if these are different from the default
        menu.setGroupVisible(R.id.nav_calc_group, false);
        menu.setGroupVisible(R.id.nav_netsheets_group, false);
        menu.setGroupVisible(R.id.nav_contact_group, false);
        menu.setGroupVisible(R.id.nav_support_group, false);
        navState.put(R.id.nav_calc_group, false);
        navState.put(R.id.nav_netsheets_group, false);
        navState.put(R.id.nav_contact_group, false);
        navState.put(R.id.nav_support_group, false);

        String agentName = settings.getRepFullName();
        String msg = getString(R.string.contact_agent, agentName);
        menu.findItem(R.id.contact_rep).setTitle(msg);

        msg = Resource.getString(this, R.string.app_short_name);
        menu.findItem(R.id.nav_contact).setTitle(msg);

        // The Order Title item is added to the contact group at order 4 and starts hidden to match
        // the collapsed group; toggling the group shows it along with its siblings.
        if (StringUtilities.isNotBlank(settings.getOrderTitleEmail())) {
            menu.add(R.id.nav_contact_group, orderTitleId, 4, "Order Title")
                    .setVisible(false);
        }

        // Done after all items are added to the menu
        tintMenuItems(menu);
    }

    private void tintMenuItems()
    {
        // The no-argument form is used when the drawer opens and fetches the menu from the
        // navigation view.
        NavigationView navView = (NavigationView) findViewById(R.id.left_drawer);
        tintMenuItems(navView.getMenu());
    }

    private void tintMenuItems(Menu menu)
    {
        // Only these header items are tinted, and each one must exist in the menu with an icon,
        // because the loop calls the icon with no null check.
        tintMenuItems(menu,
                R.id.nav_properties,
                R.id.nav_farm,
                R.id.nav_calculators,
                R.id.nav_netsheets,
                R.id.nav_contact,
                R.id.nav_tutorials,
                R.id.nav_settings,
                R.id.nav_support);
    }

    private void tintMenuItems(Menu menu, int... ids)
    {
        int color = Resource.getColor(this, R.color.menu_icon_color);
        for (int id : ids) {
            MenuItem item = menu.findItem(id);
            Drawable drawable = item.getIcon();
            // SRC_IN keeps each icon's shape and alpha and replaces its colors with
            // menu_icon_color.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger indicator with the drawer's open or closed state once creation has
        // finished; the null check covers a toggle that was never created.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home and hamburger button; any other options item, such as the
        // agent name or photo, opens the contact dialog, and the method always returns true.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        else {
            contactRep();
        }
        return true;
    }

    public void setBackListener(KeyEventListener listener)
    {
        backListener = listener;
    }

    @Override
    public void onBackPressed()
    {
        // A back listener that returns true stops all further handling.
        if (backListener != null && backListener.backPressed()) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        logger.info("onBackPressed, back stack has " + backStackCount + " fragments");
        // replaceFragment adds every screen to the back stack, so the count includes the current
        // screen. With HomeView then SearchByAddress, the count is 2 and back returns to HomeView;
        // at a count of 1 or 0, back sends the user to the launcher instead, leaving the activity
        // and its screen in place.
        if (backStackCount > 1) {
            fm.popBackStack();
        }
        else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept in a field for setAgentInfo. The app name and icon set first are then
        // replaced by the agent text and, once it loads, the agent photo.
        optionsMenu = menu;
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.bar_menu, menu);
        MenuItem title = optionsMenu.findItem(R.id.menu_text);
        title.setTitle(Resource.getString(this, R.string.app_name));
        MenuItem icon = optionsMenu.findItem(R.id.menu_icon);
        icon.setIcon(Resource.getIcon(this));
        setAgentInfo();
        return true;
    }

    /**
     * Needs optionsMenu, so it only works after onCreateOptionsMenu. The title shows the rep's
     * name; the photo loads asynchronously. A null drawable keeps the current icon, and a download
     * error falls back to the app's mipmap icon.
     */
    private void setAgentInfo()
    {
        Settings settings = new Settings(this);
        MenuItem title = optionsMenu.findItem(R.id.menu_text);
        String name = getString(R.string.contact_agent, settings.getRepFullName());
        title.setTitle(name);
        MenuItem icon = optionsMenu.findItem(R.id.menu_icon);
        settings.getAgentPhoto(this, drawable -> {
            if (drawable != null) {
                icon.setIcon(drawable);
            }
        }, e -> {
            logger.severe("Error downloading agent photo", e);
            icon.setIcon(R.mipmap.icon);
        });
    }

    public void addResultListener(ActivityResultListener l)
    {
        resultListeners.add(l);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every listener gets each request and result code and must check the request code itself;
        // the data Intent is not passed on.
        for (ActivityResultListener l : resultListeners) {
            l.onActivityResult(requestCode, resultCode);
        }
    }

    public void goHome()
    {
        replaceFragment(new HomeView());
    }

    public void replaceFragment(Fragment fragment)
    {
        replaceFragment(fragment, null);
    }

    /**
     * Arguments are set only when args is not null, so arguments already set on the fragment, such
     * as the URL for the web view screens, are kept. Each replacement is put on the back stack
     * under the fragment's class name, and commitAllowingStateLoss lets it run even after state
     * has been saved.
     */
    public void replaceFragment(Fragment fragment, Bundle args)
    {
        if (args != null) {
            fragment.setArguments(args);
        }

        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        logger.info("Replacing active fragment with a " + fragment.getClass().getName());
        t.replace(R.id.frame_container, fragment);
        t.addToBackStack(fragment.getClass().getName());
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        try {
            t.commitAllowingStateLoss();
        }
        catch (IllegalStateException e) {}
    }


    /**
     * Shorthand that tracks with a null label and a null value.
     */
    public void track(String category, String action)
    {
        track(category, action, null, null);
    }

    public void track(String category, String action, String label, Long value)
    {
        Analytics.track(category, action, label, value, this);
    }

    public void registerClickListener(
            View.OnClickListener l)
    {
        // The count is logged after adding; a listener that was already registered does not raise
        // it.
        clickListeners.add(l);
        logger.info("After adding click listener, " +
                clickListeners.size() + " listeners registered");
    }

    public void unregisterClickListener(View.OnClickListener l)
    {
        clickListeners.remove(l);
    }

    public void setGestureDetector(GestureDetectorCompat detector)
    {
        gestureDetector = detector;
    }

    /**
     * The gesture detector gets the first chance at the event; only when it does not consume it
     * does the default handling run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;

        if (gestureDetector != null) {
            retVal = gestureDetector.onTouchEvent(event);
        }

        if (!retVal) {
            retVal = super.onTouchEvent(event);
        }

        return retVal;
    }

    /**
     * Queues the handler, then either grants at once or asks the system. Below Android M, or when
     * the permission is already granted, a synthetic grant with the handler's code is handled at
     * once. When the system suggests a rationale, a dialog shows it and its button issues the real
     * request; otherwise the request is made directly. A handler added while a request is pending
     * gets no request of its own and is resolved against whatever code that pending answer
     * carries.
     */
    public void checkPermission(String permission,
                                String rationale,
                                PermissionHandler handler)
    {
        // If the permission dialog is already open, just add this to the list of handlers
        permissionHandlers.add(handler);
        if (permissionDialogOpen) {
            return;
        }

        final String[] permissions = { permission };
        final int requestCode = handler.getRequestCode();
        logger.info("Checking permission " + permission);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED) {
            logger.info("Permission has already been granted, " +
                    "or API level does not require run time permissions");
            handlePermissionResponse(requestCode, new int[] { PackageManager.PERMISSION_GRANTED });
        }
        else {
            permissionDialogOpen = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // This listener issues the real permission request once the user dismisses the
                // rationale.
                DialogInterface.OnClickListener requestPermissions =
                        (dialog, which) -> ActivityCompat.requestPermissions(this, permissions,
                        requestCode);
                DialogUtils.Companion.getInstance(this).showDialog("Permission request",
                                rationale,
                                requestPermissions, this);
            }

            else {
                logger.info("Permission has not been granted, requesting permission " +
                        "with code " + requestCode);
                ActivityCompat.requestPermissions(this,
                        permissions, requestCode);
            }
        }
    }

    private boolean isPermissionGranted(int resultForRequest,
                                        int requestCode,
                                        int[] grantResults)
    {
        // True only when the answer's request code matches the handler's code and the first result
        // is PERMISSION_GRANTED.
        return parsePermissionResult(resultForRequest, requestCode, grantResults) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private int parsePermissionResult(int resultForRequest,
                                      int requestCode,
                                      int[] grantResults)
    {
        // Integer.MIN_VALUE never equals PERMISSION_GRANTED (0). For an answer with code 5 and
        // results [0], a handler with code 5 gets 0 and is granted, a handler with code 7 gets
        // MIN_VALUE and is refused, and an empty result array refuses both.
        int retVal = Integer.MIN_VALUE;
        if (resultForRequest == requestCode) {
            if (grantResults.length > 0) {
                retVal = grantResults[0];
            }
        }
        return retVal;
    }
    
    /**
     * Every queued handler is notified and removed, whether or not its code matches, and the
     * pending flag is then cleared so the next checkPermission issues a fresh request.
     */
    private void handlePermissionResponse(int requestCode, int[] grantResults)
    {
        Iterator<PermissionHandler> iter = permissionHandlers.iterator();
        while (iter.hasNext()) {
            PermissionHandler ph = iter.next();
            boolean granted = isPermissionGranted(requestCode,
                    ph.getRequestCode(), grantResults);
            ph.permissionResult(granted);
            iter.remove();
        }
        permissionDialogOpen = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // The flag is cleared before the handlers run, so a handler that calls checkPermission
        // again starts a new request.
        permissionDialogOpen = false;
        logger.info("Got permission result for request " + requestCode + ": " +
                (permissions.length == 0 ? "null" : permissions[0]));
        handlePermissionResponse(requestCode, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the touch reaches any child view; when the gesture detector consumes the
        // event, the normal dispatch to the view hierarchy is skipped.
        boolean retVal = false;

        if (gestureDetector != null) {
            retVal = gestureDetector.onTouchEvent(ev);
        }

        if (!retVal) {
            retVal = super.dispatchTouchEvent(ev);
        }

        return retVal;
    }

    /**
     * Passes the view to every registered listener; HashSet gives them no fixed order.
     */
    public void onClick(View view)
    {
        logger.info("onClick, listener list has " +
                clickListeners.size() + " entries");
        for (View.OnClickListener listener : clickListeners) {
            listener.onClick(view);
        }
    }

    public void sendPdf(String url)
    {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment active = fm.findFragmentById(R.id.frame_container);
        // The URL is only passed on when the screen in the container is an EstimateResultFragment;
        // otherwise it is dropped.
        if (active instanceof EstimateResultFragment) {
            ((EstimateResultFragment) active).sendPdf(url);
        }
    }

    private void broadcastMessage(String message, Bundle args)
    {
        // The message itself is the Intent action, and any extras are copied in; delivery stays
        // inside the app through LocalBroadcastManager.
        final Intent intent = new Intent(message);

        if (args != null) {
            intent.putExtras(args);
        }
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    private void contactRep()
    {
        // Shown through DialogUtils under the tag "contact_dialog"; used by the drawer's contact
        // entry and by every options item the toggle does not handle.
        DialogUtils.Companion.getInstance(this).showDialogFragment(new ContactDialog(), "contact_dialog", this);
    }

    @Override
    public void promptForPasswordChange()
    {
        // The stored username and password are passed to the prompt; the three PasswordChange
        // callbacks below have empty bodies.
        Settings settings = new Settings(this);
        String username = settings.getUsername();
        String password = settings.getPassword();
        DialogUtils.Companion.getInstance(this).promptForPasswordChange(username, password, this);
    }

    @Override
    public void passwordPromptSelection(boolean selection) {}

    @Override
    public void passwordChangeComplete(WebServiceBody obj) {}

    @Override
    public void passwordChangeFailure() {}

    public void purchase(String skuId,
                         String productType,
                         Purchases.PurchasesListener listener)
    {
        // Replaces any earlier listener, so only the latest caller gets billing callbacks; this
        // activity is passed to billingUtils so the purchaser info is cached here before
        // forwarding.
        billingListener = listener;
        billingUtils.purchase(skuId, productType, this);
    }

    public void queryProducts(GenericCallback<Map<String, Entitlement>> onSuccess,
                              GenericCallback<String> onFailure)
    {
        billingUtils.queryProducts(onSuccess, onFailure);
    }

    public void queryProduct(String id,
                             String type,
                             String offeringId,
                             GenericCallback<SkuDetails> onSuccess,
                             GenericCallback<String> onFailure)
    {
        billingUtils.queryProduct(id, type, offeringId, onSuccess, onFailure);
    }

    public boolean isEntitlementOwned(String id)
    {
        // Uses the cached purchaserInfo, which is null until a purchase completes or updated info
        // arrives.
        return billingUtils.isEntitlementOwned(id, purchaserInfo);
    }

    @Override
    public void onCompletedPurchase(String sku,
                                    PurchaserInfo info)
    {
        logger.info("Purchase completed");
        // Cached before forwarding, so a listener that calls isEntitlementOwned from its callback
        // sees the new info.
        purchaserInfo = info;

        logger.info("Subscription info: " + info.getActiveSubscriptions());
        if (billingListener != null) {
            billingListener.onCompletedPurchase(sku, info);
        }
    }

    @Override
    public void onFailedPurchase(int errorCode, int underlyingErrorCode, String message)
    {
        if (billingListener != null) {
            billingListener.onFailedPurchase(errorCode, underlyingErrorCode, message);
        }
    }

    @Override
    public void onReceiveUpdatedPurchaserInfo(PurchaserInfo info)
    {
        logger.info("Purchaser info updated");
        // Updates pushed by the billing library refresh the same cache used for entitlement
        // checks.
        purchaserInfo = info;

        if (billingListener != null) {
            billingListener.onReceiveUpdatedPurchaserInfo(info);
        }
    }

    @Override
    public void onRestoreTransactions(PurchaserInfo purchaserInfo)
    {
        if (billingListener != null) {
            billingListener.onRestoreTransactions(purchaserInfo);
        }
    }

    @Override
    public void onRestoreTransactionsFailed(int errorCode,
                                            int underlyingErrorCode,
                                            String message)
    {
        if (billingListener != null) {
            billingListener.onRestoreTransactionsFailed(errorCode, underlyingErrorCode, message);
        }
    }
}
