/*
 * Callbacks that layers pass upward: content failure or end, widget actions, content interaction
 * times, and whether content timers run.
 */
package hk.norlelor.look_core.ui.layers;

import look.model.ui.UIContentData;

public interface LayerListener {

    void onContentFailed(String layerId, UIContentData content);

    void onContentEnd(String layerId, UIContentData content);

    void onWidget(String action);

    void onContentInteraction(String contentId, long timeMs);

    boolean isContentTimerEnabled();
}
