package com.alremex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.Set;

/**
 * The device's part, and nothing more: starts the launcher activity as a launcher would, starts
 * the activities the app asks for, hands results back, lets the main looper and the clock run
 * while background work finishes, and taps, types and picks as a user would.
 */
public class Device {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    /** Intents for other apps (e-mail, dialer, maps): the result of a job that leaves the app. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    private int toastsSeen;

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Install-time permissions (protection level normal): a device grants them at install. */
    private static final Set<String> NORMAL_PERMISSIONS = new HashSet<>(Arrays.asList(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED));

    /**
     * What the device is: an Android VM (libraries that look for Android, such as Retrofit handing
     * its callbacks to the main thread, see the app's real platform), with the install-time
     * permissions the manifest asks for granted.
     */
    private void install() {
        System.setProperty("java.vm.name", "Dalvik");
        Context ctx = context();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The phone's hardware: GPS, a compass and an accelerometer, and a back camera.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The phone has no platform geocoding service (the host has none to answer), so the app's
        // web geocoders answer address lookups.
        ShadowGeocoder.setIsPresent(false);
        // The phone has Google Maps, which takes navigation links (driving directions).
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(maps, navigation);
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public Device launch() {
        install();
        Context ctx = context();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("The manifest has no launcher activity");
        }
        start(intent, -1);
        settle(3000);
        return this;
    }

    /** Opens a link (ACTION_VIEW of uri) with the app's activity that takes it, as a browser does. */
    public void link(String uri) {
        install();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !context().getPackageName().equals(info.activityInfo.packageName)) {
            throw new IllegalArgumentException("The app takes no link " + uri);
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        start(intent, -1);
        settle(5000);
    }

    public Activity activity() {
        Screen top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + component.getClassName(), e);
        }
        Screen below = stack.peek();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(new Screen(controller, intent, requestCode));
        controller.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    /** Follows what the app asked the system for since the last call; true if anything moved. */
    private boolean follow() {
        boolean moved = false;
        while (!stack.isEmpty()) {
            Activity top = activity();
            if (top.isFinishing()) {
                // What a screen started just before it finished still opens, after it has gone.
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    started.add(next);
                }
                finished();
                for (ShadowActivity.IntentForResult s : started) {
                    open(s);
                }
            } else {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next == null) {
                    break;
                }
                open(next);
            }
            moved = true;
        }
        return moved;
    }

    private void open(ShadowActivity.IntentForResult next) {
        Intent intent = next.intent;
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(context().getPackageName())) {
            start(intent, next.requestCode);
        } else {
            outsideIntents.add(intent);
            System.out.println("  -> intent for another app: " + describe(intent));
        }
    }

    /** The finished screen goes, and its result goes back to the screen that asked for it. */
    private void finished() {
        Screen done = stack.pop();
        Activity finished = done.controller.get();
        int resultCode = shadowOf(finished).getResultCode();
        Intent data = shadowOf(finished).getResultIntent();
        done.controller.pause().stop().destroy();
        Screen caller = stack.peek();
        if (caller != null && !caller.controller.get().isFinishing()) {
            if (done.requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(done.intent, resultCode, data);
            }
            caller.controller.restart().start().resume();
        }
    }

    /**
     * Lets the app run for up to maxMillis of real time, the fake clock keeping pace, and returns
     * once nothing has happened on the main thread for a second.
     */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= follow();
            refresh();
            busy |= loadPages();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the app run until the screen shown is of the given class (up to 30 s); true if it is. */
    public boolean waitFor(Class<? extends Activity> screen) {
        for (int i = 0; i < 60 && !screen.isInstance(activity()); i++) {
            settle(500);
        }
        return screen.isInstance(activity());
    }

    private Bitmap frame;

    /**
     * The display's part: a window that changed is drawn again, and what moves a frame at a time
     * as it is drawn (a drawer sliding shut, a scroll settling) goes on moving.
     */
    private void refresh() {
        Activity a = activity();
        if (a == null) {
            return;
        }
        View decor = a.getWindow().getDecorView();
        if (!decor.isDirty() || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    private final Map<WebView, Object> loaded = new WeakHashMap<>();

    /** Web views finish loading what the app gave them, as a device's do; true if one did. */
    private boolean loadPages() {
        List<WebView> views = new ArrayList<>();
        Activity a = activity();
        if (a != null) {
            webViews(a.getWindow().getDecorView(), views);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                webViews(d.getWindow().getDecorView(), views);
            }
        }
        boolean any = false;
        for (WebView w : views) {
            ShadowWebView shadow = shadowOf(w);
            Object content = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl() : shadow.getLastLoadDataWithBaseURL();
            if (content != null && loaded.get(w) != content) {
                loaded.put(w, content);
                WebViewClient client = shadow.getWebViewClient();
                String url = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl() : "about:blank";
                if (client != null) {
                    client.onPageStarted(w, url, null);
                    client.onPageFinished(w, url);
                }
                any = true;
            }
        }
        return any;
    }

    private static void webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A web view's address and the start of its text (an app asset's or the data it was given). */
    private String page(WebView w) {
        ShadowWebView shadow = shadowOf(w);
        String url = shadow.getLastLoadedUrl();
        String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : null;
        String asset = "file:///android_asset/";
        if (url != null && url.startsWith(asset)) {
            String path = Uri.parse(url).getPath().substring("/android_asset/".length());
            try (InputStream in = context().getAssets().open(path)) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                html = "(no such page)";
            }
        }
        String text = html == null ? "" : html.replaceAll("(?s)<(script|style|title).*?</\\1>", " ")
                .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        if (text.length() > 160) {
            text = text.substring(0, 160) + "…";
        }
        return (url == null ? "(data)" : url) + (text.isEmpty() ? "" : "\n    " + text);
    }

    /** The dialog on top: the latest one still showing (a closed message leaves the one below). */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window the user sees: an open dialog's, else the activity's. */
    public View window() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity().getWindow().getDecorView();
    }

    /** A view by its id name (R.id.x as "x") or, failing that, by the text (or first line) it shows. */
    public View find(String target) {
        View root = window();
        int id = context().getResources().getIdentifier(target, "id", context().getPackageName());
        if (id == 0) {
            id = context().getResources().getIdentifier(target, "id", "android");
        }
        View found = id == 0 ? null : findShown(root, id);
        if (found == null) {
            found = findText(root, target);
        }
        if (found == null && root != activity().getWindow().getDecorView()) {
            found = findText(activity().getWindow().getDecorView(), target);
        }
        if (found == null) {
            throw new IllegalArgumentException("Nothing on screen is '" + target + "'");
        }
        return found;
    }

    private static View findShown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = findShown(group.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown()
                && (text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()).trim())
                || text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()).split("\n")[0].trim()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = findText(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public void tap(String target) {
        if (tapLink(window(), target)) {
            settle(5000);
            return;
        }
        View v = find(target);
        View clickable = v;
        while (clickable != null && !clickable.isClickable() && !clickable.hasOnClickListeners()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable != null && clickable != v && !(clickable instanceof AbsListView)) {
            // A row of a RecyclerView: the row hears the tap.
            clickable.performClick();
        } else if (!v.performClick()) {
            // A row of a list: its adapter view hears the tap.
            View parent = (View) v.getParent();
            while (parent != null && !(parent instanceof AdapterView)) {
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            if (parent != null) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        settle(5000);
    }

    /** A link in a text (a ClickableSpan over exactly this text, e.g. a document number) hears the tap. */
    private static boolean tapLink(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) root).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                if (text.equalsIgnoreCase(linked.trim())) {
                    span.onClick(root);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger on the screen at points (x, y) of the target view, in pixels from its top left:
     * one point is a tap, more are a drag through them; hold keeps the finger down at the first
     * point for a long press. The touches go to the window, so the view on top there gets them.
     */
    public void touch(String target, boolean hold, float... xy) {
        View v = find(target);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, at[0] + xy[0], at[1] + xy[1]));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        float x = xy[0], y = xy[1];
        for (int i = 2; i + 1 < xy.length; i += 2) {
            // Ten moves of 16 ms between two points
            for (int step = 1; step <= 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                float px = x + (xy[i] - x) * step / 10f, py = y + (xy[i + 1] - y) * step / 10f;
                root.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at[0] + px, at[1] + py));
            }
            x = xy[i];
            y = xy[i + 1];
        }
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at[0] + x, at[1] + y));
        settle(5000);
    }

    private static MotionEvent event(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** The device's location fix (GPS), as the location services give it to apps. */
    public void location(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        settle(3000);
    }

    /**
     * The phone held flat, its top pointing at a compass bearing (degrees clockwise from north):
     * a second of accelerometer and magnetometer readings, as the sensors report them.
     */
    public void heading(double degrees) {
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        double b = Math.toRadians(degrees);
        // Gravity along the screen's normal; the earth's field (22 uT north, 40 uT down) in the
        // phone's axes.
        float[] gravity = {0f, 0f, 9.81f};
        float[] field = {(float) (-22 * Math.sin(b)), (float) (22 * Math.cos(b)), -40f};
        for (int i = 0; i < 60; i++) {
            for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
                Sensor sensor = manager.getDefaultSensor(type);
                shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(type == Sensor.TYPE_ACCELEROMETER ? gravity.clone() : field.clone())
                        .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        settle(3000);
    }

    /** The user allows what the app's last permission request asked for. */
    public void allow() {
        Activity a = activity();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("The app asked for no permission");
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        // The answer comes back as the system's permission screen gives it, so the activity
        // also ends its pending request and can ask again later.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        try {
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(a, request.requestCode, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(5000);
    }

    public void longPress(String target) {
        find(target).performLongClick();
        settle(5000);
    }

    public void type(String target, String text) {
        View v = find(target);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("'" + target + "' is not a text field");
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        settle(1000);
    }

    /** Picks a spinner's entry by its text or position. */
    public void pick(String target, String entry) {
        AdapterView<?> spinner = (AdapterView<?>) find(target);
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)))) {
                position = i;
            }
        }
        if (position < 0) {
            position = Integer.parseInt(entry);
        }
        spinner.setSelection(position);
        settle(3000);
    }

    /** Picks a drawer item by its id name or title. */
    public void drawer(String item) {
        // The user opens the drawer first, so it is used whether it shows now or not.
        NavigationView nav = activity().findViewById(
                context().getResources().getIdentifier("left_drawer", "id", context().getPackageName()));
        int id = context().getResources().getIdentifier(item, "id", context().getPackageName());
        // An item the app adds in code has no id name: it is picked by its title.
        for (int i = 0; id == 0 && i < nav.getMenu().size(); i++) {
            if (item.equalsIgnoreCase(String.valueOf(nav.getMenu().getItem(i).getTitle()))) {
                id = nav.getMenu().getItem(i).getItemId();
            }
        }
        nav.getMenu().performIdentifierAction(id, 0);
        settle(5000);
    }

    /** Picks an item of the activity's options menu by its id name. */
    public void menu(String item) {
        int id = context().getResources().getIdentifier(item, "id", context().getPackageName());
        shadowOf(activity()).clickMenuItem(id);
        settle(5000);
    }

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle(3000);
    }

    /** Saves what the window shows as a PNG (needs native graphics). */
    public void screenshot(File file) throws IOException {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible texts of a window, one per line; fields as [id] = text. */
    public List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            out.add("web page: " + page((WebView) v));
        }
        if (v instanceof TextView) {
            String text = String.valueOf(((TextView) v).getText()).trim();
            CharSequence error = ((TextView) v).getError();
            if (v instanceof EditText) {
                String name = v.getId() > 0 ? context().getResources().getResourceEntryName(v.getId()) : "?";
                out.add("[" + name + "] = " + text + (error == null ? "" : "   <- " + error));
            } else if (v instanceof CompoundButton) {
                out.add(text + (((CompoundButton) v).isChecked() ? " [on]" : " [off]"));
            } else if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** What a person would see now: the screen, its fragments, its texts, a dialog and toasts. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        sb.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append("fragment: ").append(f.getClass().getSimpleName()).append('\n');
                }
            }
        }
        if (a != null) {
            for (String t : texts(a.getWindow().getDecorView())) {
                sb.append("  ").append(t).append('\n');
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog:\n");
            for (String t : texts(dialog.getWindow().getDecorView())) {
                sb.append("  ").append(t).append('\n');
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        return sb.toString();
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                intent = inner;
                sb.append(" of ").append(intent.getAction());
            }
        }
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof String[]) {
                    value = String.join(", ", (String[]) value);
                }
                sb.append("\n     ").append(key).append(": ").append(value);
            }
        }
        return sb.toString();
    }
}
