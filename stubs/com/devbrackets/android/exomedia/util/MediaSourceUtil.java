// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia.util;

import android.net.Uri;

import com.devbrackets.android.exomedia.type.MediaSourceType;

import java.util.Locale;

public class MediaSourceUtil {
    /** The kind of stream, by the address's path. */
    public static MediaSourceType getType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8")) return MediaSourceType.HLS;
        if (path.endsWith(".mpd")) return MediaSourceType.DASH;
        if (path.endsWith(".ism") || path.endsWith("/manifest")) return MediaSourceType.SMOOTH_STREAM;
        return MediaSourceType.UNKNOWN;
    }
}
