/*
 * Identifies an RSS subscription by link and field plus an update interval, with value equality
 * over all three fields.
 */
package hk.norlelor.look_core.ui.widgets.common;

import java.util.Objects;

public class RssData {
    public String mRssLink;
    public String mRssField;
    public long mRssUpdateTime;

    public RssData(String rssLink, String rssField) {
        this.mRssLink = rssLink;
        this.mRssField = rssField;
    }

    /**
     * Link and field are joined with a colon, so "u" and "title" give "u:title". Two entries that
     * differ only in update time share a key.
     */
    public String getRSSKey() {
        return mRssLink + ":" + mRssField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RssData data = (RssData) o;
        return mRssUpdateTime == data.mRssUpdateTime &&
                Objects.equals(mRssLink, data.mRssLink) &&
                Objects.equals(mRssField, data.mRssField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRssLink, mRssField, mRssUpdateTime);
    }

    /**
     * Copies all three fields into a new instance.
     */
    public RssData copy() {
        RssData copy = new RssData(mRssLink, mRssField);
        copy.mRssUpdateTime = mRssUpdateTime;
        return copy;
    }
}
