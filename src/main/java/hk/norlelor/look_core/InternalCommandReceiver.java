/*
 * Turns app-internal broadcast intents into controller commands: each of six action strings maps
 * to one COMMAND_TYPE, wrapped in CommandData and passed to handleCommand on the application's
 * controller. The filter is built once in the constructor, and register must run before
 * unregister. Every broadcast is ignored unless the current config allows internal commands. The
 * reload action also carries a content id from an intent extra.
 */
package hk.norlelor.look_core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.config.ConfigData;
import hk.norlelor.look_core.config.ConfigHelper;
import hk.norlelor.look_core.data.COMMAND_TYPE;
import hk.norlelor.look_core.data.CommandData;
import hk.norlelor.look_core.utils.TLog;

public class InternalCommandReceiver extends BroadcastReceiver {
    private static final String TAG = InternalCommandReceiver.class.getSimpleName();

    public static final String ACTION_CMD_RESTART = "hk.norlelor.look_core.cmd.RESTART";           // Restart application
    public static final String ACTION_CMD_GET_LOGS = "hk.norlelor.look_core.cmd.GET_LOGS";         // Request application logs
    public static final String ACTION_CMD_CLEAR_WEBVIEW_DATA = "hk.norlelor.look_core.cmd.CLEAR_WEBVIEW_DATA"; // Clear WebView data
    public static final String ACTION_CMD_SYNC = "hk.norlelor.look_core.cmd.SYNC";         // Trigger sync
    public static final String ACTION_CMD_SCREENSHOT = "hk.norlelor.look_core.cmd.SCREENSHOT"; // Trigger screenshot
    public static final String ACTION_CMD_RELOAD_CONTENT = "hk.norlelor.look_core.cmd.RELOAD_CONTENT"; // Trigger content reloading
    /**
     * This is an extra key read from a reload intent, not an action, so it is not added to the
     * filter.
     */
    public static final String ACTION_CMD_RELOAD_CONTENT_FIELD_ID = "CONTENT_ID";           // Id of content to reload

    private IntentFilter mIntentFilter;

    /**
     * The filter lists exactly the six action constants; a new command needs both a constant here
     * and a case in onReceive.
     */
    public InternalCommandReceiver() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_CMD_RESTART);
        mIntentFilter.addAction(ACTION_CMD_GET_LOGS);
        mIntentFilter.addAction(ACTION_CMD_CLEAR_WEBVIEW_DATA);
        mIntentFilter.addAction(ACTION_CMD_SYNC);
        mIntentFilter.addAction(ACTION_CMD_SCREENSHOT);
        mIntentFilter.addAction(ACTION_CMD_RELOAD_CONTENT);
    }

    public void register(Context context) {
        // Registered as not exported, so broadcasts sent by other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(context, this, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The flag is checked on each broadcast, not at registration: when mAllowInternalCommands
        // is false, every action is dropped silently while the receiver stays registered.
        ConfigData config = ConfigHelper.getConfig();

        if (config.mAllowInternalCommands && action != null) {
            // There is no default branch, so any action other than the six constants does nothing.
            switch (action) {
                case ACTION_CMD_RESTART:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_RESTART");
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.RESTART));
                    break;

                case ACTION_CMD_GET_LOGS:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_GET_LOGS");
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.GET_LOGS));
                    break;

                case ACTION_CMD_CLEAR_WEBVIEW_DATA:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_CLEAR_WEBVIEW_DATA");
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.CLEAR_WEB_DATA));
                    break;

                case ACTION_CMD_SYNC:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_SYNC");
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.SYNC));
                    break;

                case ACTION_CMD_SCREENSHOT:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_SCREENSHOT");
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.SCREENSHOT));
                    break;

                case ACTION_CMD_RELOAD_CONTENT:
                    TLog.dt(TAG, "onReceive() -> " + "ACTION_CMD_RELOAD_CONTENT");
                    // The id is passed on unchecked; it is null when the sender left out the
                    // CONTENT_ID extra.
                    String contentId = intent.getStringExtra(ACTION_CMD_RELOAD_CONTENT_FIELD_ID);
                    CoreApplication.getController().handleCommand(new CommandData(COMMAND_TYPE.RELOAD_CONTENT, contentId));
                    break;
            }
        }
    }
}
