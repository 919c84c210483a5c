/*
 * Helper for regular videos, using the base pause and resume that track ST_PAUSE.
 */
package hk.norlelor.look_core.ui.custom.video.impl;

import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.custom.video.VideoView;

public class VideoViewHelper extends BaseVideoHelper {

  public VideoViewHelper(FrameLayout container, VideoView videoView) {
    super(container, videoView);
  }
}
