/*
 * Drives a text widget whose text is either fixed in the model data or rotated through items from
 * an RSS feed. While the view is attached and the data uses RSS, the adapter is registered with
 * the application's RSS manager, which pushes results through onRSSUpdate. detachView unregisters
 * the adapter and drops the cached result. Each time the view reports onTextShown, the adapter
 * hands it the next feed item, cycling back to the first, or else the fixed text again. attachView
 * and detachView dereference the view, so getView must have created it first.
 */
package hk.norlelor.look_core.ui.widgets.text;

import android.content.Context;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.rss.RSSListener;
import hk.norlelor.look_core.managers.rss.RSSResult;
import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.RssData;
import hk.norlelor.look_core.ui.widgets.common.TextListener;

import look.model.RSS;
import look.model.ui.UIWidgetText;

public class TextAdapter extends BaseWidgetAdapter<UIWidgetText, TextView> implements TextListener, RSSListener {

    /**
     * Last feed result received; it is null until the first update, and again after detaching or
     * after a feed change.
     */
    private RSSResult mRSSResult;
    /**
     * Index of the next feed item to show.
     */
    private int mCurrentRssItem;
    private RssData rssData = new RssData("", "");

    public TextAdapter(UIWidgetText data) {
        super(data);
        initRssData();
    }

    @Override
    public void updateData(UIWidgetText data, Context context) {
        if (mData.equals(data)) {
            return;
        }
        // When the feed settings are unchanged, the listener registration and cached items are
        // kept, and only layout and data are refreshed.
        if (mData.getUseRss()) {
            if (data.getUseRss() && mData.getRss().equals(data.getRss())) {
                mData = data;
                checkAndUpdateBounds();
                if (mView != null) {
                    mView.updateData(data);
                }
            } else {
                // The feed settings changed or RSS was turned off, so the subscription and the
                // rotation state are dropped.
                CoreApplication.getController().getRSSManager().removeListener(this);
                mRSSResult = null;
                mCurrentRssItem = 0;
                mData = data;
                initView(context);
            }
        } else {
            mData = data;
            checkAndUpdateBounds();
            if (mView != null) {
                mView.updateData(data);
            }
        }
    }

    @Override
    public void attachView() {
        mView.setListener(this);
        if (mData.getUseRss()) {
            // Registering lets the manager push results, and any result already held is shown at
            // once.
            CoreApplication.getController().getRSSManager().addListener(this);
            if (mRSSResult != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
            }
        } else {
            // Null text is shown as an empty string.
            mView.updateText(mData.getText() == null ? "" : mData.getText());
        }
    }

    @Override
    public void detachView() {
        mView.setListener(null);
        if (mData.getUseRss()) {
            CoreApplication.getController().getRSSManager().removeListener(this);
            mRSSResult = null;
            mCurrentRssItem = 0;
        }
    }

    @Override
    protected TextView createView(Context context) {
        return WidgetHelper.getTextView(context, WidgetHelper.TEXT_VIEW.PLAIN_VIEW);
    }

    @Override
    public void onTextShown() {
        if (mData.getUseRss()) {
            if (mRSSResult != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
            }
        } else {
            mView.updateText(mData.getText() == null ? "" : mData.getText());
        }
    }

    @Override
    public RssData getRSSData() {
        if (mData != null) {
            RSS rss = mData.getRss();
            if (rss != null) {
                RssData rssData = new RssData(rss.getUrl(), rss.getField());
                // The refresh timeout is scaled by 60 * 1000, so 5 becomes 300000. Casting to long
                // first keeps the product from overflowing int.
                rssData.mRssUpdateTime = (long) rss.getRefreshTimeout() * 60 * 1000;
                return rssData;
            }
        }
        // Without RSS settings, an entry with empty link and field and a zero interval is
        // returned.
        return new RssData("", "");
    }

    @Override
    public String getRSSListenerId() {
        // The widget's id identifies this listener to the RSS manager.
        return mData.getId();
    }

    @Override
    public void onRSSUpdate(RSSResult result) {
        // The first result is taken as is. A later one is applied only when its mTS differs, and
        // the rotation restarts at the first item only if the item list itself changed.
        if (mRSSResult == null) {
            mRSSResult = result;
            if (mView != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
            }
        } else if (mRSSResult.mTS != result.mTS) {
            if (!mRSSResult.mItems.equals(result.mItems)) {
                mCurrentRssItem = 0;
            }
            mRSSResult = result;
            if (mView != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
            }
        }
    }

    private String getRSSItem() {
        // Items rotate in turn: with 3 items and the index at 3, the index wraps to 0, item 0 is
        // returned, and the index becomes 1.
        if (mCurrentRssItem >= mRSSResult.mItems.size()) {
            mCurrentRssItem = 0;
        }
        return mRSSResult.mItems.get(mCurrentRssItem++);
    }

    /**
     * Builds the rssData field from the feed settings in the same way as getRSSData.
     */
    private void initRssData() {
        if (mData != null) {
            RSS rss = mData.getRss();
            if (rss != null) {
                rssData = new RssData(rss.getUrl(), rss.getField());
                rssData.mRssUpdateTime = (long) rss.getRefreshTimeout() * 60 * 1000;
            } else {
                rssData = new RssData("", "");
            }
        }
    }

}
