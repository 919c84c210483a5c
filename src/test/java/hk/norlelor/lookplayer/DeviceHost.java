package hk.norlelor.lookplayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import hk.norlelor.look_core.CoreService;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.AndroidTvStarterActivity;

/**
 * The device under Robolectric, for the player: storage, the host's part of starting activities and
 * services, answers to permission requests as an owner who grants them, and what the screen shows. The
 * app's own classes do the work; the host only does what Android would.
 */
public class DeviceHost {
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private String mLastScreen = "";

    /** The device, pointed at the stand-in server, logging at info level. */
    public DeviceHost(cms.CmsServer server) throws Exception {
        this(server, "");
    }

    /** The device, pointed at the stand-in server, logging at info level, with more cfg.json options. */
    public DeviceHost(cms.CmsServer server, String moreConfig) throws Exception {
        this("http://127.0.0.1:" + server.httpPort() + cms.CmsServer.API, "127.0.0.1:" + server.socketPort(), "info", moreConfig);
    }

    /** The device, its shared storage mounted; cfg.json there points the player at the server, with more options. */
    public DeviceHost(String serverUrl, String socketUrl, String logLevel, String moreConfig) throws Exception {
        // The device's clock is the wall time (Robolectric's starts at 0, at midnight).
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        newDevice();
        File root = mountStorage();
        // The device's settings app: the screens of each special access.
        android.content.ComponentName settings = new android.content.ComponentName("com.android.settings", "com.android.settings.Settings");
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(settings);
        for (boolean withPackage : new boolean[]{false, true}) {
            android.content.IntentFilter filter = new android.content.IntentFilter();
            for (String action : new String[]{Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, Settings.ACTION_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS}) filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (withPackage) filter.addDataScheme("package");
            pm.addIntentFilterForActivity(settings, filter);
        }
        // Android's media framework plays what the app hands it; Robolectric decodes nothing, so here
        // each source plays for MEDIA_MILLIS.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
        File cfg = new File(root, "look/cfg.json");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), ("{\"server_url\":{\"enabled\":true,\"value\":\"" + serverUrl + "\"},"
                + "\"socket_url\":{\"enabled\":true,\"value\":\"" + socketUrl + "\"},"
                + moreConfig + "\"log_level\":{\"enabled\":true,\"value\":\"" + logLevel + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device never registered, as after a first install: no auth data, no model, no sleep, blocked
     * or other state flag. The library's singletons outlive a test here (only a new process clears
     * them), and an empty database leaves the last test's values in place. The last test's app is
     * gone, as when its device is switched off: the library pauses (its downloads and sync end) and
     * forgets its scene.
     */
    public static void newDevice() {
        org.kodein.di.DKodein di = org.kodein.di.KodeinAwareKt.getDirect(look.utils.KodeinDIKt.getKodein());
        di.Instance(org.kodein.di.TypesKt.TT(look.utils.LibCore.class), null).pause();
        di.Instance(org.kodein.di.TypesKt.TT(look.utils.layout.LayoutHelper.class), null).release();
        di.Instance(org.kodein.di.TypesKt.TT(look.repository.RepositoryAuthData.class), null).clearAuthData();
        di.Instance(org.kodein.di.TypesKt.TT(look.repository.RepositoryModel.class), null).resetData();
        // No socket yet, nor one still opening towards the last test's server.
        di.Instance(org.kodein.di.TypesKt.TT(look.utils.socket.SocketManager.class), null).closeSocket(done -> kotlin.Unit.INSTANCE);
        // The flags as a new process has them, with no event to the last test's listeners.
        Object state = di.Instance(org.kodein.di.TypesKt.TT(look.utils.layout.StateHelper.class), null);
        for (String flag : new String[]{"sleepMode", "downloadRestricted", "silentMode", "deviceBlocked", "noMoney", "offlineMode"}) {
            org.robolectric.util.ReflectionHelpers.setField(state, flag, false);
        }
    }

    /** The device's shared storage, mounted: 4 GB, 3 GB of it free. */
    public static File mountStorage() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 1_000_000, 750_000, 750_000);
        return root;
    }

    /** The launcher, as the device starts it. */
    public void start() {
        mActivities.add(Robolectric.buildActivity(AndroidTvStarterActivity.class).setup());
    }

    /** The device switched on with the app installed: Android tells the app that it has booted. */
    public void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    public Activity top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the main looper in real time for the duration, doing the host's part; onScreen hears each new screen. */
    public void run(long millis, Consumer<String> onScreen) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            host();
            frame();
            String screen = describe();
            if (!screen.equals(mLastScreen)) {
                mLastScreen = screen;
                if (onScreen != null) onScreen.accept(screen);
            }
        }
    }

    /** Runs until the screen shows text (or times out); answers whether it did. */
    public boolean runUntil(long millis, String text, Consumer<String> onScreen) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(200, onScreen);
            if (mLastScreen.contains(text)) return true;
        }
        return false;
    }

    public String screen() {
        return mLastScreen;
    }

    /** The stand-in server, started on a copy of the sample folder in data. */
    public static cms.CmsServer serveSample(File data) throws Exception {
        copy(new File("stubs/sample"), data);
        cms.CmsServer server = new cms.CmsServer(data, 0, 0);
        server.start();
        return server;
    }

    /**
     * Runs until the player leaves the activation screen, the operator binding at the server each code
     * it shows there (a new code replaces one that failed on the way); answers whether it left it.
     */
    public boolean activate(cms.CmsServer server, long millis) throws Exception {
        java.util.regex.Pattern code = java.util.regex.Pattern.compile("\"(\\d{6})\"");
        Set<String> bound = new HashSet<>();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(300, null);
            java.util.regex.Matcher m = code.matcher(mLastScreen);
            if (!mLastScreen.contains("ActivationView")) {
                if (!bound.isEmpty()) return true;
            } else if (m.find() && bound.add(m.group(1))) {
                server.operator("activate " + m.group(1));
            }
        }
        return false;
    }

    /** A finger's tap on the first view shown of the class (by simple name); answers whether there was one. */
    public boolean tap(String viewClass) {
        View v = view(viewClass);
        if (v == null) return false;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        return true;
    }

    /** The first view shown of the class (by simple name), or null. */
    public View view(String viewClass) {
        List<View> found = new ArrayList<>();
        find(top().getWindow().getDecorView(), viewClass, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View v, String viewClass, List<View> out) {
        if (!v.isShown()) return;
        if (v.getClass().getSimpleName().equals(viewClass)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), viewClass, out);
        }
    }

    /** A copy of a folder (the sample the stand-in serves). */
    private static void copy(File from, File to) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void host() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // The app ended its process: its activities and services go; the alarms it set stay.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            for (ActivityController<? extends Activity> c : mActivities) {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
            for (ServiceController<CoreService> c : mServices) c.destroy();
            mActivities.clear();
            mServices.clear();
            mPaused.clear();
            mResults.clear();
            while (shadowApp.getNextStartedActivity() != null) {
                // Started before the end: gone with the process.
            }
        }
        // Alarms whose time has come.
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = Shadows.shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.getType() == android.app.AlarmManager.ELAPSED_REALTIME
                    || alarm.getType() == android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long now = elapsed ? android.os.SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
                if (alarm.getIntervalMs() == 0 && alarm.operation != null) alarmManager.cancel(alarm.operation);
            }
        }
        // Video views: each source set (each Uri handed to the view, even for the same file) is
        // prepared, and ends once played for MEDIA_MILLIS.
        Activity shown = top();
        List<View> videos = new ArrayList<>();
        if (shown != null) find(shown.getWindow().getDecorView(), "VideoView", videos);
        long now = System.currentTimeMillis();
        for (View v : videos) {
            org.robolectric.shadows.ShadowVideoView video = Shadows.shadowOf((android.widget.VideoView) v);
            Object uri = org.robolectric.util.ReflectionHelpers.getField(video, "uri");
            Object[] state = mVideos.get(v);
            if (uri == null) continue;
            if (state == null || uri != state[0]) {
                mVideos.put(v, new Object[]{uri, now});
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
            } else if (state[1] != null && video.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START
                    && now - (Long) state[1] >= MEDIA_MILLIS) {
                state[1] = null;
                if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
            }
        }
        // Services the app starts.
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            if (CoreService.class.getName().equals(service.getComponent().getClassName())) {
                mServices.add(Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1));
            } else {
                mOtherServices.add(service);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(mActivities)) {
            Activity activity = c.get();
            ShadowActivity shadow = Shadows.shadowOf(activity);
            // Runtime permissions: granted, and the answer handed back.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && mAnswered.add(request.requestedPermissions)) {
                int[] results = new int[request.requestedPermissions.length];
                if (mRefuse) {
                    // The system's dialog covered the activity; the owner refuses.
                    java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
                    c.pause();
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    c.resume();
                } else {
                    shadowApp.grantPermissions(request.requestedPermissions);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
            }
            // The owner goes on from the permissions' information and presses each special access's
            // setup button shown.
            if (!activity.isFinishing()) pressSetupButtons(activity);
            // A finished activity is taken down.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                deliverResults();
                c.pause().stop().destroy();
                // The activity below comes back to the front.
                ActivityController<? extends Activity> below = controller(top());
                if (below != null && mPaused.remove(below)) below.resume();
            }
        }
        // Activities the app starts, from an activity, an alarm or the application's context, and the
        // settings screens it opens; the top activity is the one that started it. Each start is recorded
        // twice, plainly and for a result: the record for a result goes along, so that the result goes
        // back to the activity that asked (records of starts made with no activity there are passed).
        Intent started;
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            Activity from = top();
            ShadowActivity.IntentForResult record = null;
            if (from != null) {
                do record = Shadows.shadowOf(from).getNextStartedActivityForResult();
                while (record != null && record.intent != started);
            }
            open(from, started, record == null ? -1 : record.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Activity from, Intent intent, int requestCode) {
        if (intent.getAction() != null && isGrant(intent.getAction())) {
            // The owner allows it on the settings screen and comes back.
            ActivityController<? extends Activity> below = controller(from);
            if (below != null) below.pause();
            grant(intent.getAction());
            if (below != null) below.resume();
            return;
        }
        // The system's permission dialog: answered above.
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
        // The activity it covers goes to the background.
        ActivityController<? extends Activity> covered = controller(from);
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Another app (settings, the foreign app): the owner stays in it.
            if (covered != null && mPaused.add(covered)) covered.pause();
            mOtherApp = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getPackageName();
            return;
        }
        mOtherApp = null;
        try {
            // A single-task activity already there comes back to the front.
            boolean singleTask = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
            for (ActivityController<? extends Activity> c : mActivities) {
                if (singleTask && c.get().getClass().getName().equals(intent.getComponent().getClassName())
                        && !c.get().isDestroyed() && mPaused.remove(c)) {
                    c.newIntent(intent).resume();
                    return;
                }
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (covered != null && !from.isFinishing() && mPaused.add(covered)) covered.pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            mActivities.add(c);
            if (from != null && requestCode >= 0) {
                mResults.add(new Object[]{from, c, requestCode});
            }
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<Object[]> mResults = new ArrayList<>();
    /** Each video view's source and when it was prepared (null once it ended). */
    private final java.util.Map<View, Object[]> mVideos = new java.util.WeakHashMap<>();
    private static final int MEDIA_MILLIS = 3000;
    private final List<ServiceController<CoreService>> mServices = new ArrayList<>();
    private final List<Intent> mOtherServices = new ArrayList<>();

    /** Services of other apps (not installed here) that the app has asked to start. */
    public List<Intent> otherServices() {
        return mOtherServices;
    }
    private final java.util.Set<ActivityController<?>> mPaused = new java.util.HashSet<>();
    /** The other app in front of the player, or null. */
    private String mOtherApp;
    private boolean mRefuse;

    /** From now on the owner refuses the permissions that the app asks for. */
    public void refusePermissions() {
        mRefuse = true;
    }

    /** The owner grants, in the system settings, every permission that the app asks for. */
    public void grantPermissions() throws Exception {
        mRefuse = false;
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Another app installed on the device, which its launcher can start. */
    public static void install(String packageName) {
        android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The owner leaves the other app in front with Back: the player's activity comes back. */
    public void back() {
        mOtherApp = null;
        ActivityController<? extends Activity> c = controller(top());
        if (c != null && mPaused.remove(c)) c.resume();
    }

    /** A finger's tap at a point of the top activity's window, as the activity gets it. */
    public void touch(float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        top().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Digits pressed on the remote, as the top activity gets them. */
    public void press(String digits) {
        for (char d : digits.toCharArray()) {
            int code = android.view.KeyEvent.KEYCODE_0 + d - '0';
            top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        }
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : mActivities) if (c.get() == activity) return c;
        return null;
    }
    private final java.util.Set<Object> mAnswered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Hands each finished activity's result back; called by host() through deliverResults(). */
    public void deliverResults() {
        for (Object[] r : new ArrayList<>(mResults)) {
            Activity from = (Activity) r[0];
            Activity done = ((ActivityController<?>) r[1]).get();
            if (done.isFinishing()) {
                ShadowActivity s = Shadows.shadowOf(done);
                Shadows.shadowOf(from).receiveResult(new Intent(done, done.getClass()), s.getResultCode(), s.getResultIntent());
                mResults.remove(r);
            }
        }
    }

    /** Everything a device owner grants: the manifest's permissions and each special access. */
    public static void grantAll() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String[] requested = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf((Application) ctx).grantPermissions(requested);
        for (String action : new String[]{Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION}) grant(action);
    }

    /** Whether the settings screen is one that grants a special access. */
    private static boolean isGrant(String action) {
        return action.startsWith("android.settings.") && !action.equals(Settings.ACTION_SETTINGS)
                && !action.equals(Settings.ACTION_WIRELESS_SETTINGS);
    }

    /** What the owner allows on a settings screen the app opens. */
    private static void grant(String action) {
        Context ctx = RuntimeEnvironment.getApplication();
        switch (action) {
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                ShadowSettings.setCanDrawOverlays(true);
                break;
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                Shadows.shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE))
                        .setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
                break;
            case Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS:
                Shadows.shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                        .setNotificationPolicyAccessGranted(true);
                break;
            case Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
            case Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS:
                Shadows.shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
                        .setIgnoringBatteryOptimizations(ctx.getPackageName(), true);
                break;
            case Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION:
            case Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION:
                Shadows.shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE))
                        .setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
                break;
            default:
                break;
        }
    }

    private void pressSetupButtons(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<View> buttons = new ArrayList<>();
        collect(root, R.id.id_item_root, buttons);
        // The permissions' information: the owner goes on.
        if (activity instanceof hk.norlelor.look_core.ui.PermissionActivity) collect(root, R.id.id_popup_btn, buttons);
        for (View b : buttons) {
            if (b.isShown()) b.performClick();
        }
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    /** The top activity's visible views of the app, with their texts: what the screen shows. */
    public String describe() {
        deliverResults();
        Activity top = top();
        if (top == null) return "(no activity)";
        if (mOtherApp != null) return "(other app) " + mOtherApp;
        StringBuilder sb = new StringBuilder(top.getClass().getSimpleName());
        describe(top.getWindow().getDecorView(), sb, 1);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, int depth) {
        if (!v.isShown()) return;
        String cls = v.getClass().getName();
        boolean own = cls.startsWith("hk.norlelor") || cls.startsWith("in.arjsna") || cls.startsWith("com.devbrackets");
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (own || !text.isEmpty()) {
            sb.append('\n');
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, depth);
        }
    }

    /** A frame of the top activity's window, as the display draws one on each vsync (animations advance); or null. */
    private Bitmap frame() {
        Activity top = top();
        if (top == null) return null;
        View root = top.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A PNG of the top activity's window. */
    public void screenshot(File png) throws Exception {
        Bitmap bitmap = frame();
        if (bitmap == null) return;
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
