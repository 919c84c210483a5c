/*
 * Callbacks a helper sends to its client, each tagged with the source current when the event
 * arrived.
 */
package hk.norlelor.look_core.ui.custom.video;

import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public interface VideoListener {
  void onError(VideoSource videoSource, VIDEO_ERR err);
  void onCompletion(VideoSource videoSource);
  void onPrepared(VideoSource videoSource);
}
