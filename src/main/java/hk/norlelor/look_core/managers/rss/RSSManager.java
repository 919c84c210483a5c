/*
 * All feed reads run on one background thread, so check never overlaps itself; listeners, results
 * and next-read times live in concurrent maps shared with the main thread. A listener is keyed by
 * its id, a feed by its RSS key, so widgets with the same key share one read and one result. A new
 * listener gets the cached result at once and queues a check.
 */
package hk.norlelor.look_core.managers.rss;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.ui.widgets.common.RssData;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;
import look.network.util.XMLUtil;

/**
 * Reads the RSS feed (link and field) of each listener, once for listeners that share one, and again
 * after its refresh time; results reach the listeners on the main thread. A failed read is tried again on
 * the next check, and at once when the network comes back.
 */
public class RSSManager implements ConnectionManager.Listener {
    private static final String TAG = "RSSManager";
    /**
     * Each check reads only the feeds whose next-read time has passed, so this is also the retry
     * delay after a failed read.
     */
    private static final long CHECK_PERIOD_MSEC = 5 * 1000L;
    /**
     * The shortest time between two reads of one feed.
     */
    private static final long MIN_REFRESH_MSEC = 60 * 1000L;

    private final ConnectionManager mConnectionManager;
    private final Map<String, RSSListener> mListeners = new ConcurrentHashMap<>();
    /**
     * The last result of each feed, kept after its listeners go, so a listener added later gets it
     * at once.
     */
    private final Map<String, RSSResult> mResults = new ConcurrentHashMap<>();
    private final Map<String, Long> mNextRead = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final XMLUtil mXMLUtil = new XMLUtil();

    public RSSManager(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    public void start() {
        mConnectionManager.addListener(this);
        // Fixed delay: the first check runs at once, each next one 5 s after the previous ends,
        // however long its reads take.
        mExecutor.scheduleWithFixedDelay(this::check, 0, CHECK_PERIOD_MSEC, TimeUnit.MILLISECONDS);
    }

    public void addListener(RSSListener listener) {
        // A listener with the same id replaces the old one.
        mListeners.put(listener.getRSSListenerId(), listener);
        RSSResult result = mResults.get(listener.getRSSData().getRSSKey());
        if (result != null) {
            // The cached result goes to this listener only; the queued check reads the feed if it
            // is new or due.
            mMainHandler.post(() -> listener.onRSSUpdate(result));
        }
        mExecutor.execute(this::check);
    }

    public void removeListener(RSSListener listener) {
        mListeners.remove(listener.getRSSListenerId());
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        if (connected) mExecutor.execute(this::check);
    }

    private void check() {
        // Listeners with the same key collapse to one entry here, the last one seen winning.
        Map<String, RssData> feeds = new HashMap<>();
        for (RSSListener listener : mListeners.values()) {
            RssData data = listener.getRSSData();
            if (data.mRssLink != null && !data.mRssLink.isEmpty()) feeds.put(data.getRSSKey(), data);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, RssData> feed : feeds.entrySet()) {
            Long next = mNextRead.get(feed.getKey());
            // No entry means a feed not yet read successfully, so it is read now.
            if (next != null && now < next) continue;
            try {
                List<String> items = mXMLUtil.rssItems(Utils.httpGet(feed.getValue().mRssLink), feed.getValue().mRssField);
                RSSResult result = new RSSResult(items, System.currentTimeMillis());
                mResults.put(feed.getKey(), result);
                // The next read counts from the start of this check: a refresh time of 30000 is
                // raised to the 60 s floor, one of 300000 waits 5 min. A failed read sets nothing,
                // so the feed is tried again on the next check.
                mNextRead.put(feed.getKey(), now + Math.max(MIN_REFRESH_MSEC, feed.getValue().mRssUpdateTime));
                deliver(feed.getKey(), result);
            } catch (Exception e) {
                TLog.d(TAG, "check() -> " + feed.getValue().mRssLink + ": " + e);
            }
        }
    }

    /**
     * Listeners are matched by key on the main thread at delivery time, so one removed meanwhile
     * is not told and one added with the same key is.
     */
    private void deliver(String key, RSSResult result) {
        mMainHandler.post(() -> {
            for (RSSListener listener : mListeners.values()) {
                if (key.equals(listener.getRSSData().getRSSKey())) listener.onRSSUpdate(result);
            }
        });
    }
}
