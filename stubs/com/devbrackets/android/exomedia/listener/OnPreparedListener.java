// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
