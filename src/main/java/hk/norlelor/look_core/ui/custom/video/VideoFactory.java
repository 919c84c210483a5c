/*
 * Builds a VideoHelper for a container by first choosing the player view from the implementation
 * type, then wrapping it in a helper chosen by the content type. The helper's constructor adds the
 * view to the given layout.
 */
package hk.norlelor.look_core.ui.custom.video;

import android.content.Context;
import android.widget.FrameLayout;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.custom.video.impl.VideoStreamHelper;
import hk.norlelor.look_core.ui.custom.video.impl.VideoViewHelper;
import hk.norlelor.look_core.ui.custom.video.impl.view.ExoVideoView;
import hk.norlelor.look_core.ui.custom.video.impl.view.SystemVideoView;

public class VideoFactory {

  public enum VIDEO_TYPE {
    VIDEO,
    STREAM
  }

  public enum VIDEO_IMPL_TYPE {
    SYSTEM,
    EXO
  }

  public static VideoHelper getHelper(VIDEO_TYPE type, VIDEO_IMPL_TYPE implType, boolean skipSeekDuration, FrameLayout layout) {

    Context context = CoreApplication.getContext();
    VideoView videoView;

    // Any value other than SYSTEM, null included, gives an ExoVideoView, and skipSeekDuration then
    // goes unused; likewise any type but VIDEO gives a stream helper.
    if (VIDEO_IMPL_TYPE.SYSTEM.equals(implType)) {
      videoView = new SystemVideoView(context, skipSeekDuration);
    } else {
      videoView = new ExoVideoView(context);
    }

    if (VIDEO_TYPE.VIDEO.equals(type)) {
      return new VideoViewHelper(layout, videoView);
    } else {
      return new VideoStreamHelper(layout, videoView);
    }
  }
}
