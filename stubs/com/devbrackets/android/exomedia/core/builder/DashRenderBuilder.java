// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia.core.builder;

import android.content.Context;

public class DashRenderBuilder extends RenderBuilder {
    public DashRenderBuilder(Context context, String userAgent, String uri) {
        super(context, userAgent, uri);
    }
}
