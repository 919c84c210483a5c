/*
 * Reads storage capacity for a filesystem path through StatFs: getDiskStatus builds a DiskStatus
 * of total and available bytes, and freeSpace passes that through reserved() before returning its
 * free field.
 */
package look.utils

import android.os.StatFs
import look.network.DiskStatus
import look.network.reserved

class DiskUtil {
    /**
     * Get disk status
     */
    internal fun getDiskStatus(path: String): DiskStatus {
        val stat = StatFs(path)
        val blockSizeLong = stat.blockSizeLong
        val blockCountLong = stat.blockCountLong
        val total = blockSizeLong * blockCountLong
        val availableBlocksLong = stat.availableBlocksLong
        // Uses availableBlocksLong, the blocks usable by apps, so 4096-byte blocks with 1000
        // available give 4,096,000.
        val blockCountAndBlockSizeLong = (blockSizeLong * availableBlocksLong)
        return DiskStatus(total, blockCountAndBlockSizeLong)
    }

    /**
     * Return free space on device
     */
    internal fun freeSpace(path: String): Long {
        val status: DiskStatus = getDiskStatus(path).reserved()
        return status.free
    }
}
