package hk.norlelor.look_core.ui.components;

import look.model.ui.UIContentData;

/**
 * Receives end, failure and touch events from a component adapter, and reports whether the content
 * timer runs.
 */
public interface ComponentListener {

    void onComponentEnd(UIContentData data);
    void onComponentFailed(UIContentData data);
    void onComponentInteraction(long time);
    boolean isComponentTimerEnabled();
}
