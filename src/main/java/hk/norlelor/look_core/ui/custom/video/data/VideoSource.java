package hk.norlelor.look_core.ui.custom.video.data;

import android.net.Uri;

/**
 * What a video view plays.
 */
public class VideoSource {
    public final Uri mURI;

    public VideoSource(Uri uri) {
        mURI = uri;
    }
}
