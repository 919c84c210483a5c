/*
 * Defines the message kinds for a core controller handler, each identified by its enum ordinal,
 * and passes a looper and callback up to BaseHandler.
 */
package hk.norlelor.look_core;

import android.os.Handler;
import android.os.Looper;

public class CoreControllerHandler extends BaseHandler<CoreControllerHandler.C_MSGS> {
	enum C_MSGS {
		C_RESUME_UI,
		C_PAUSE_UI,

		C_NO_NETWORK,

		C_NETWORK_STATE,
		C_LOCATION_UPDATE,

		C_ACTIVATION_START,
		C_ACTIVATION_CODE_CHANGED,
		C_ACTIVATION_DONE,
		C_ACTIVATION_FAILED,

		C_PROFILE_CHANGED,

		C_REQUEST_NEXT_CONTENT,
		C_CONTENT_FAILED,
		C_NO_CONTENT,
		C_DOWNLOADING,
		C_DOWNLOAD_FAILED,
		C_SHOW_CONTENT,
		C_NOT_ENOUGH_MONEY,
		C_NOT_ENOUGH_SPACE,
		C_DEVICE_BLOCKED,

		C_WIDGET,

		C_LAYOUT_CONTENT_DOWNLOAD_DONE,
		C_WIDGET_CHANGED,
		C_CONTENT_CONFIG,

		C_DEFAULT_SCREEN_DOWNLOAD_DONE,

		C_SLEEP_MODE,

		C_RESTART,

		C_LABEL_DATA_DOWNLOAD_DONE,

		C_HANDLE_INTERNAL_COMMAND,

		C_WATCHDOG_EVENT_SEND,
		C_WATCHDOG_EVENT_RECEIVED;

		/**
		 * The id is the ordinal, so inserting or reordering constants shifts the id of every
		 * constant after that point.
		 */
		public int getId() {
			return ordinal();
		}
		/**
		 * Inverse of getId; an id outside 0 to values().length - 1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static C_MSGS getValue(int id) {
			return values()[id];
		}
	}

	public CoreControllerHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
