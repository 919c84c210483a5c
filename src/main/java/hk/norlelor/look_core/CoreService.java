/*
 * Runs a sticky foreground service that watches for touches through a tiny overlay window and, on
 * request, reopens the configured activity once the user has been idle long enough. onCreate adds
 * the overlay and starts a background handler thread, then gives its Handler to the controller,
 * which can post the three message codes below to it. Touches arrive on the main thread and record
 * a timestamp. The idle check runs on the handler thread and compares the current time with that
 * timestamp. onDestroy unregisters the handler, stops the thread and removes the overlay.
 */
package hk.norlelor.look_core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.TLog;

public class CoreService extends Service implements View.OnTouchListener, Handler.Callback
{
    private static final String TAG = "CoreService";

    private static final int NOTIFICATION_ID = 1000;

    /**
     * Message codes that handleMessage handles; CHECK_TIMEOUT is also posted by the service itself
     * to repeat the idle check.
     */
    public static final int START_BACKGROUND_MODE = 1234;
    public static final int CANCEL_BACKGROUND_MODE = 1235;
    public static final int CHECK_TIMEOUT = 1236;

    /**
     * Used, in milliseconds, when a message carries no IdleTimeoutData.
     */
    private static final int BACKGROUND_MODE_INTERVAL = 15000; // default timeout for the idle check

    /**
     * Wall-clock time of the last touch the overlay saw; onTouch writes it on the main thread and
     * handleMessage reads it on the handler thread, hence volatile. It starts at 0, so a check
     * made before any touch finds an elapsed time far above any timeout.
     */
    private volatile long mLastBackgroundTouchTS;

    private LinearLayout mOverlayView;
    private Handler mHandler;

    public CoreService()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        TLog.dt(TAG, "onCreate()");

        CoreApplication.getController().onCheckUIExistence();

        addOverlay();

        HandlerThread hThread;
        // Background priority keeps the idle checks from competing with the UI thread; the looper
        // runs until onDestroy quits it.
        hThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        hThread.start();
        mHandler = new Handler(hThread.getLooper(), this);
        CoreApplication.getController().setServiceHandler(mHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        TLog.d(TAG, "onStartCommand()");
        doForegroundSetting();
        // START_STICKY asks the system to recreate the service after it is killed; each start
        // command posts the foreground notification again under the same ID.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        TLog.d(TAG, "onDestroy()");
        super.onDestroy();
        // Unregistering before the looper quits stops the controller from posting to a thread that
        // is ending; quit() discards any messages still queued.
        CoreApplication.getController().setServiceHandler(null);
        mHandler.getLooper().quit();
        removeOverlay();
    }

    private void doForegroundSetting()
    {
        // Tapping the notification opens the activity chosen by the app configuration;
        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start it into.
        Intent notificationIntent = new Intent(this, PageHelper.getActivity(CoreApplication.getAppConfigData().extendedActivity));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else
        {
            pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
        }

        Notification notification = new NotificationCompat.Builder(this, getChannelID())
                .setSmallIcon(CoreApplication.getAppConfigData().notificationIconID)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .build();
        // Promotes the service to the foreground with this notification, so the system does not
        // treat it as an idle background service.
        startForeground(NOTIFICATION_ID, notification);

    }

    private String getChannelID()
    {
        String CHANNEL_ID = "";
        // Channels exist only from API 26, and the channel ID is the package name. Creating a
        // channel that already exists leaves it in place, so calling this on every start is
        // harmless. On older releases no channel is created and the builder ignores the ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelName = getResources().getString(R.string.app_name);
            String channelId = getPackageName();
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null)
            {
                manager.createNotificationChannel(chan);
            }
            CHANNEL_ID = channelId;
        }
        return CHANNEL_ID;
    }

    private void addOverlay()
    {
        Context context = CoreApplication.getContext();
        // Without overlay permission no window is added and mOverlayView stays null, so onTouch is
        // never called and idle checks see no touches.
        if (CoreApplication.getController().getPermissionUIHandler().hasOverlayPermission(context))
        {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null)
            {
                mOverlayView = new LinearLayout(context);

                WindowManager.LayoutParams sparams;
                sparams = new WindowManager.LayoutParams(1, -1);
                mOverlayView.setLayoutParams(sparams);
                mOverlayView.setOnTouchListener(this);

                int overlayType;
                // TYPE_APPLICATION_OVERLAY is required for app overlays from API 26; earlier
                // releases use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else
                {
                    overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                // 1x1 pixel overlay that only watches touches outside of it
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        1,
                        1,
                        overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSPARENT);

                // The one-pixel window is pinned to the top-left corner. FLAG_NOT_TOUCH_MODAL lets
                // touches elsewhere reach the windows beneath, and FLAG_WATCH_OUTSIDE_TOUCH still
                // reports them here as ACTION_OUTSIDE.
                params.gravity = Gravity.START | Gravity.TOP;
                windowManager.addView(mOverlayView, params);
            }
        }
    }

    private void removeOverlay()
    {
        Context context = CoreApplication.getContext();
        // The permission is checked again because the window can only have been added with it.
        // Clearing the listener and nulling the field makes a second call do nothing.
        if (CoreApplication.getController().getPermissionUIHandler().hasOverlayPermission(context))
        {
            if (mOverlayView != null)
            {
                mOverlayView.setOnTouchListener(null);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null)
                {
                    windowManager.removeView(mOverlayView);
                }
                mOverlayView = null;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        TLog.d(TAG, "onTouch()");
        // Any event, including ACTION_OUTSIDE, counts as activity; returning false leaves the
        // event unconsumed.
        mLastBackgroundTouchTS = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg)
    {
        long timediff;
        switch (msg.what)
        {
            // Schedules the first check one full timeout later. The timestamp is not reset here,
            // so that check measures idleness from the last touch, not from this message. Each
            // START message begins its own chain of checks.
            case START_BACKGROUND_MODE:
                long timeout = BACKGROUND_MODE_INTERVAL;
                IdleTimeoutData data = (IdleTimeoutData) msg.obj;
                if (data != null)
                {
                    timeout = data.mTimeOut;
                }
                TLog.d(TAG, "handleMessage(): START_BACKGROUND_MODE, timeout = " + timeout);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_TIMEOUT, data), timeout);
                break;
            case CANCEL_BACKGROUND_MODE:
                TLog.d(TAG, "handleMessage(): CANCEL_BACKGROUND_MODE");
                // Removes every pending check, which ends all chains at once.
                mHandler.removeMessages(CHECK_TIMEOUT);
                break;
            case CHECK_TIMEOUT:
                timeout = BACKGROUND_MODE_INTERVAL;
                data = (IdleTimeoutData) msg.obj;
                if (data != null)
                {
                    timeout = data.mTimeOut;
                }
                // Example: with a timeout of 15000 and the last touch 6000 ms ago, timediff is
                // 6000, so the check is posted again in 9000 ms, when the full timeout would
                // elapse if no touch comes.
                timediff = System.currentTimeMillis() - mLastBackgroundTouchTS;

                // Once idle, the activity is started and no further check is posted, so the chain
                // ends until another START message.
                if (timediff >= timeout)
                {
                    TLog.d(TAG, "handleMessage() -> restore app");
                    Intent dialogIntent = new Intent(CoreApplication.getContext(), PageHelper.getActivity(CoreApplication.getAppConfigData().extendedActivity));
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CoreApplication.getContext().startActivity(dialogIntent);
                } else
                {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_TIMEOUT, data), timeout - timediff);
                }
                break;
        }
        return false;
    }


    /**
     * Carries a per-request timeout in milliseconds as the message object; a null object falls
     * back to BACKGROUND_MODE_INTERVAL.
     */
    public static class IdleTimeoutData
    {
        public long mTimeOut;

        public IdleTimeoutData(long timeout) {mTimeOut = timeout;}
    }
}
