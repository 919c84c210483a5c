package look.network

/**
 * Returns a status with 200 MiB of free space held back as a reserve.
 */
fun DiskStatus.reserved(): DiskStatus {
    val res = 1024L * 1024L * 200L
    // Below 209,715,200 bytes free, report zero instead of a negative value.
    return if (this.free < res) {
        DiskStatus(this.total, 0)
    } else {
        DiskStatus(this.total, this.free - res)
    }
}
