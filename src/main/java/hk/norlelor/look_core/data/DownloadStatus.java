/*
 * Reports download progress; the no-argument form means no download is running, with a percentage
 * of 0.
 */
package hk.norlelor.look_core.data;

public class DownloadStatus {
    public boolean mIsDownloading;
    public long mPercentage;

    public DownloadStatus() {
    }

    public DownloadStatus(long percentage) {
        mIsDownloading = true;
        mPercentage = percentage;
    }

}
