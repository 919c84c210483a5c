// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia.core.builder;

import android.content.Context;

/** What a video view plays, of a kind of stream. */
public class RenderBuilder {
    protected final String userAgent;
    protected final String uri;

    public RenderBuilder(Context context, String userAgent, String uri) {
        this.userAgent = userAgent;
        this.uri = uri;
    }
}
