/*
 * Gives the path of the device's primary external storage directory.
 */
package look.utils

import android.os.Environment

class StorageHelper {
    /**
     * Read anew on every access.
     */
    val internalStoragePath: String get() {
        return Environment.getExternalStorageDirectory().path
    }
}
