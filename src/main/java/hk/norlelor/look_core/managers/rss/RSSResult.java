package hk.norlelor.look_core.managers.rss;

import java.util.List;

/**
 * The items of a feed and when they were read (epoch ms).
 */
public class RSSResult {
    public final List<String> mItems;
    public final long mTS;

    public RSSResult(List<String> items, long ts) {
        mItems = items;
        mTS = ts;
    }
}
