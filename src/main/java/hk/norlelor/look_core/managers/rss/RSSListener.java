/*
 * A widget with a feed; its id keys it in RSSManager's listeners.
 */
package hk.norlelor.look_core.managers.rss;

import hk.norlelor.look_core.ui.widgets.common.RssData;

public interface RSSListener {
    String getRSSListenerId();

    RssData getRSSData();

    void onRSSUpdate(RSSResult result);
}
