/*
 * Raw player events a view reports to the helper that owns it.
 */
package hk.norlelor.look_core.ui.custom.video;

import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;

public interface VideoViewListener {

  void onError(VIDEO_ERR err);
  void onCompletion();
  void onPrepared();
}
