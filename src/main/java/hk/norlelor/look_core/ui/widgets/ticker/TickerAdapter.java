/*
 * Feeds a ticker view either the model's fixed text or items from an RSS feed, one item per scroll
 * pass. The view calls onTextShown when a pass ends, and the adapter answers with the next text
 * and a new start, cycling through the RSS items. While attached with RSS on, the adapter is
 * registered with the controller's RSS manager, which delivers results through onRSSUpdate.
 * Detaching unregisters it and drops the cached result and position, and rssData is rebuilt from
 * the model whenever the model is replaced.
 */
package hk.norlelor.look_core.ui.widgets.ticker;

import android.content.Context;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.rss.RSSListener;
import hk.norlelor.look_core.managers.rss.RSSResult;
import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.RssData;
import hk.norlelor.look_core.ui.widgets.common.TextListener;

import look.model.RSS;
import look.model.ui.UIWidgetTicker;

public class TickerAdapter extends BaseWidgetAdapter<UIWidgetTicker, TickerView> implements TextListener, RSSListener {
    /**
     * Latest RSS result; null until the first update, and cleared when the feed changes or the
     * view detaches.
     */
    private RSSResult mRSSResult;
    /**
     * Index of the next RSS item to show; getRSSItem wraps it back to 0.
     */
    private int mCurrentRssItem;
    private RssData rssData = new RssData("", "");

    public TickerAdapter(UIWidgetTicker data) {
        super(data);
        initRssData();
    }

    @Override
    public void updateData(UIWidgetTicker data, Context context) {
        boolean animationTypeChanged = false;
        // Apart from the pause check below, an equal model is ignored.
        if (!mData.equals(data)) {
            animationTypeChanged = canAffectAnimation(mData, data);

            // Only a widget that was already using a feed may need to drop it. When RSS is turned
            // off or the URL/field key differs, the adapter unregisters and forgets the old
            // result.
            if (mData.getUseRss() && mData.getRss() != null) {
                RSS rss = data.getRss();
                // A missing feed becomes an empty key so the key comparison can still run.
                RssData newData = rss != null ? new RssData(rss.getUrl(), rss.getField()) : new RssData("", "");

                if (!data.getUseRss() || !rssData.getRSSKey().equals(newData.getRSSKey())) {
                    CoreApplication.getController().getRSSManager().removeListener(this);
                    mRSSResult = null;
                    mCurrentRssItem = 0;
                }
            }

            mData = data;
            // Rebuilt after mData is replaced so getRSSData reports the new feed.
            initRssData();

            checkAndUpdateBounds();

            if (mView != null) {
                mView.updateData(data);
            }
        }


        // animationTypeChanged is true whenever the model changed, so a running animation is
        // paused only when an equal model arrives.
        if (!animationTypeChanged && mView != null && mView.hasAnimation()) {
            mView.pauseAnimation();
        }
    }

    @Override
    public void attachView() {
        // The listener is set before any text starts, so the end of the first pass reaches
        // onTextShown.
        mView.setListener(this);
        if (mData.getUseRss()) {
            CoreApplication.getController().getRSSManager().addListener(this);
            // Text starts only if a non-empty result is already cached; otherwise onRSSUpdate
            // starts it once items arrive.
            if (mRSSResult != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
                mView.startAnimation();
            }
        } else {
            mView.updateText(mData.getText());
            mView.startAnimation();
        }
    }

    @Override
    public void detachView() {
        mView.setListener(null);
        mView.stopAnimation();
        if (mData.getUseRss()) {
            CoreApplication.getController().getRSSManager().removeListener(this);
            // Clearing the result means the next attach waits for a fresh RSS update.
            mRSSResult = null;
            mCurrentRssItem = 0;
        }
    }

    @Override
    protected TickerView createView(Context context) {
        return WidgetHelper.getTickerView(context, WidgetHelper.TICKER_VIEW.CUSTOM_VIEW);
    }

    /**
     * Called when a pass ends; it shows the next RSS item, or the fixed text again, and scrolls
     * again. A missing or empty RSS result leaves the view idle.
     */
    @Override
    public void onTextShown() {
        if (mData.getUseRss()) {
            if (mRSSResult != null && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
                mView.startAnimation();
            }
        } else {
            mView.updateText(mData.getText());
            mView.startAnimation();
        }
    }

    @Override
    public String getRSSListenerId() {
        return mData.getId();
    }

    @Override
    public RssData getRSSData() {
        return rssData;
    }

    @Override
    public void onRSSUpdate(RSSResult rssResult) {
        // The first result starts the ticker at once if no pass is running. Later results replace
        // the cached one only when their mTS differs.
        if (mRSSResult == null) {
            mRSSResult = rssResult;
            if (mView != null && !mView.hasAnimation() && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
                mView.startAnimation();
            }
        } else if (mRSSResult.mTS != rssResult.mTS) {
            // The position is kept when only the timestamp changed and reset when the item list
            // differs, so a new list starts from its first item.
            if (!mRSSResult.mItems.equals(rssResult.mItems)) {
                mCurrentRssItem = 0;
            }
            mRSSResult = rssResult;
            // A running pass is not interrupted; the new items appear from the next onTextShown.
            if (mView != null && !mView.hasAnimation() && mRSSResult.mItems.size() > 0) {
                mView.updateText(getRSSItem());
                mView.startAnimation();
            }
        }
    }

    /**
     * Returns the current item and advances the index: with 3 items the index runs 0, 1, 2, then
     * wraps to 0. Callers check that the list is non-empty first.
     */
    private String getRSSItem() {
        if (mCurrentRssItem >= mRSSResult.mItems.size()) {
            mCurrentRssItem = 0;
        }
        return mRSSResult.mItems.get(mCurrentRssItem++);
    }

    private boolean canAffectAnimation(UIWidgetTicker oldModel, UIWidgetTicker newModel) {
        return !oldModel.equals(newModel);
    }

    private void initRssData() {
        if (mData != null) {
            RSS rss = mData.getRss();
            if (rss != null) {
                rssData = new RssData(rss.getUrl(), rss.getField());
                // The refresh timeout is in minutes: 5 becomes 5 * 60 * 1000 = 300000 ms.
                rssData.mRssUpdateTime = rss.getRefreshTimeout() * 60L * 1000L;
            } else {
                rssData = new RssData("", "");
            }
        }
    }
}
