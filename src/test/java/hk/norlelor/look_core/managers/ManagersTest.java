/*
 * Exercises the app's manager classes inside a Robolectric application: the page-to-activity
 * mapping, alarms that restart the UI and fire the heartbeat receiver, RSS and weather fetched
 * over HTTP from a CmsServer on loopback, and connectivity changes delivered to listeners. Tests
 * that wait on background work use idleUntil, which alternates advancing the main looper with real
 * sleeps, so network threads and posted main-thread callbacks both progress. The RSS and weather
 * test points the application-wide config at the local server before it builds two managers that
 * share one ConnectionManager.
 */
package hk.norlelor.look_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cms.CmsServer;
import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.CoreBroadcastReceiver;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.managers.rss.RSSListener;
import hk.norlelor.look_core.managers.rss.RSSManager;
import hk.norlelor.look_core.managers.rss.RSSResult;
import hk.norlelor.look_core.managers.weather.WeatherListener;
import hk.norlelor.look_core.managers.weather.WeatherManager;
import hk.norlelor.look_core.ui.widgets.common.RssData;
import hk.norlelor.look_core.ui.widgets.weather.ForecastData;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.lookplayer.ui.LookActivity;
import look.model.PageEnum;
import look.model.ui.UIWidgetWeather;

/** The Android side's managers, in the app as LookApplication starts it. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls at most 200 times. Each round runs the main-looper tasks due within 50 ms of
     * Robolectric time, then sleeps 50 ms of real time, so the wait ends after about 20 s at
     * worst. On timeout it returns quietly and leaves the caller's assertion to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void theLookPageIsTheLookActivity() {
        assertEquals(LookActivity.class, PageHelper.getActivity(PageEnum.LOOK));
        assertEquals(LookActivity.class.getName(), PageHelper.getActivityName(PageEnum.LOOK));
    }

    @Test
    public void theUIRestartIsScheduledAndTheHeartbeatReachesTheReceiver() {
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // This is the app's own AlarmManager, written out in full because android.app.AlarmManager
        // is imported under the same simple name.
        hk.norlelor.look_core.managers.AlarmManager manager = new hk.norlelor.look_core.managers.AlarmManager(ctx);
        manager.setActivity(ctx, PageEnum.LOOK);
        manager.restartUIWithDelay(3000);
        // getNextScheduledAlarm takes the alarm it returns off the shadow's list, while
        // peekNextScheduledAlarm below leaves it in place. Removing the UI restart here lets the
        // peek see the heartbeat.
        Intent ui = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LookActivity.class.getName(), ui.getComponent().getClassName());

        manager.scheduleBroadcast();
        Intent heartbeat = Shadows.shadowOf(Shadows.shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CoreBroadcastReceiver.ACTION_CORE_RESTART, heartbeat.getAction());
        // Resolving through the package manager checks that the manifest declares a receiver for
        // the heartbeat action; get(0) fails if none does.
        List<android.content.pm.ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(heartbeat, 0);
        assertEquals(CoreBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // The receiver hears it and has the next heartbeat scheduled.
        int before = Shadows.shadowOf(alarms).getScheduledAlarms().size();
        // The count is taken and then the list is cleared, so any alarm present after onReceive
        // must have been set by the receiver itself.
        Shadows.shadowOf(alarms).getScheduledAlarms().clear();
        new CoreBroadcastReceiver().onReceive(ctx, heartbeat);
        assertTrue(before > 0 && !Shadows.shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rssItemsAndWeatherComeFromTheServerOnThisMachine() throws Exception {
        File data = folder.newFolder("cms");
        new File(data, "files").mkdirs();
        Files.writeString(new File(data, "files/news.xml").toPath(), "<rss><channel><item><title>One</title></item>"
                + "<item><title>Two</title></item></channel></rss>");
        // Both ports are given as 0, and the HTTP port the server ends up on is read back through
        // httpPort().
        CmsServer server = new CmsServer(data, 0, 0);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.httpPort();
            // This is set on the application-wide config before any manager is created; the rest
            // of the test runs against this server.
            CoreApplication.getAppConfigData().serverUrl = base + CmsServer.API;
            ConnectionManager connections = new ConnectionManager();
            RSSManager rss = new RSSManager(connections);
            AtomicReference<RSSResult> items = new AtomicReference<>();
            rss.addListener(new RSSListener() {
                public String getRSSListenerId() { return "w1"; }
                // With "title" passed alongside the feed URL, the expected items are the texts of
                // the two title elements, in feed order.
                public RssData getRSSData() { return new RssData(base + "/files/news.xml", "title"); }
                public void onRSSUpdate(RSSResult result) { items.set(result); }
            });
            rss.start();
            // The result is not read right away; idleUntil keeps the looper running until the
            // listener has stored one.
            idleUntil(() -> items.get() != null);
            assertEquals(List.of("One", "Two"), items.get().mItems);

            WeatherManager weather = new WeatherManager(connections);
            AtomicReference<ForecastData> forecast = new AtomicReference<>();
            UIWidgetWeather widget = new UIWidgetWeather("w2", look.model.ui.WidgetType.Weather, 0, 0, 10, 10, 0, "#ffffff",
                    0, "c", false, "51.5,-0.1", "#000000", 0);
            weather.addListener(new WeatherListener() {
                public String getWeatherListenerId() { return "w2"; }
                public UIWidgetWeather getWeatherData() { return widget; }
                public void onWeatherUpdate(ForecastData data) { forecast.set(data); }
            });
            idleUntil(() -> forecast.get() != null);
            assertNotNull(forecast.get().mIconName);
            // The expected temperature is computed from the widget's latitude 51.5: 303.15 − 51.5
            // × 0.6 = 303.15 − 30.9 = 272.25. The string field is parsed and matched within 0.01.
            assertEquals(303.15 - 51.5 * 0.6, Double.parseDouble(forecast.get().mTemperature), 0.01);
        } finally {
            // The server is stopped in finally, so a failed assertion still frees its ports.
            server.stop();
        }
    }

    @Test
    public void aConnectivityChangeReachesTheListenerOnTheMainThread() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectionManager connections = new ConnectionManager();
        List<Boolean> heard = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        connections.addListener(connected -> {
            heard.add(connected);
            // Records, for each call, whether it ran on the main looper's thread.
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        connections.onResume(ctx);
        // The shadow's active network is made a disconnected Wi-Fi one before the broadcast, so
        // the manager sees no connection when it reacts.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> !heard.isEmpty());
        // Exactly one callback, carrying false, is expected for the single broadcast sent after
        // onResume.
        assertEquals(List.of(false), heard);
        assertEquals(List.of(true), onMain);
    }
}
