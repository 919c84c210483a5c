/*
 * Maps a content item's type to a newly created adapter. The factory does not set data, bounds or
 * a listener, so the caller must supply them before the adapter can show anything.
 */
package hk.norlelor.look_core.ui.components;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.audio.AudioAdapter;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;
import hk.norlelor.look_core.ui.components.image.ImageAdapter;
import hk.norlelor.look_core.ui.components.plugin.PluginAdapter;
import hk.norlelor.look_core.ui.components.plugin.VideoPluginAdapter;
import hk.norlelor.look_core.ui.components.stream.AudioStreamAdapter;
import hk.norlelor.look_core.ui.components.stream.VideoStreamAdapter;
import hk.norlelor.look_core.ui.components.video.VideoAdapter;
import hk.norlelor.look_core.ui.components.web.WebAdapter;

import look.model.VideoPluginImplType;
import look.model.ui.UIContentData;
import look.utils.PluginUtil;

public class ComponentFactory {

    public static ComponentAdapter getAdapter(UIContentData data) {
        final BaseComponentAdapter adapter;
        // data must not be null, and its type must not be null either, because a switch on a null
        // enum throws.
        switch (data.getType()) {
            case Image:
                adapter = new ImageAdapter();
                break;
            case Video:
                adapter = new VideoAdapter();
                break;
            case VideoStream:
                adapter = new VideoStreamAdapter();
                break;
            case Audio:
                adapter = new AudioAdapter();
                break;
            case AudioStream:
                adapter = new AudioStreamAdapter();
                break;
            case HTML:
                adapter = new WebAdapter();
                break;
            case HTMLZIP:
                adapter = new PluginAdapter();
                break;
            case Plugin:
                // Only plugins that PluginUtil identifies as video streams can get the
                // media-player adapter. In that case the app config decides: WEB keeps the web
                // plugin adapter, and any other value uses VideoPluginAdapter.
                if (PluginUtil.INSTANCE.isVideoStream(data.getSocialPluginType())) {
                    // video stream: based on app config, show as web plugin or as media player
                    adapter = CoreApplication.getAppConfigData().videoPluginImpl.equals(VideoPluginImplType.WEB) ?
                            new PluginAdapter() : new VideoPluginAdapter();
                } else {
                    adapter = new PluginAdapter();
                }
                break;
            // Any type without its own case falls back to an image adapter rather than failing.
            default:
                adapter = new ImageAdapter();
        }
        return adapter;
    }

    /**
     * Logo display gets its own fresh image adapter, whatever the current content type is.
     */
    public static ComponentAdapter getLogoAdapter() {
        return new ImageAdapter();
    }
}
