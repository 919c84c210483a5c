package look.utils.download

// tag for logging
private const val TAG = "DownloadManager"
