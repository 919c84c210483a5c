package look.utils

import android.os.Environment

class StorageHelper {
    fun getInternalStoragePath(): String {
        // Returns the external storage directory path.
        return Environment.getExternalStorageDirectory().path
    }
}
