/*
 * Ticker widget data that adds text size, colour and transparency, a speed, literal text, an RSS
 * flag with RssData, a fit flag and a reversed flag to the base fields. Equality and hashing first
 * apply the base-class result and then compare every ticker field. Copy duplicates all of them,
 * deep-copying only the RssData.
 */
package hk.norlelor.look_core.ui.widgets.ticker;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;
import hk.norlelor.look_core.ui.widgets.common.RssData;

import java.util.Objects;

public class TickerData extends BaseWidgetData {
    public float mTextSize;
    public String mTextColor;
    public int mTextTransparency;
    public int mSpeed;
    public boolean mUseRss;
    public String mText;
    public RssData mRssData;
    public boolean mFitToSize;
    public boolean mIsReversed;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TickerData that = (TickerData) o;
        // Float.compare is used here, so a NaN text size equals another NaN, while 0.0 and -0.0
        // differ.
        return Float.compare(that.mTextSize, mTextSize) == 0 &&
                mTextTransparency == that.mTextTransparency &&
                mSpeed == that.mSpeed &&
                mUseRss == that.mUseRss &&
                mFitToSize == that.mFitToSize &&
                mIsReversed == that.mIsReversed &&
                Objects.equals(mTextColor, that.mTextColor) &&
                Objects.equals(mText, that.mText) &&
                Objects.equals(mRssData, that.mRssData);
    }

    @Override
    public int hashCode() {
        // The base hash is folded in as the first element, so changing any base field also changes
        // this hash.
        return Objects.hash(super.hashCode(), mTextSize, mTextColor, mTextTransparency, mSpeed, mText, mUseRss, mRssData, mFitToSize, mIsReversed);
    }

    @Override
    public TickerData copy() {
        TickerData copy = new TickerData();
        super.copyBaseWidgetData(copy);
        copy.mTextSize = mTextSize;
        copy.mTextColor = mTextColor;
        copy.mTextTransparency = mTextTransparency;
        copy.mSpeed = mSpeed;
        copy.mText = mText;
        copy.mUseRss = mUseRss;
        copy.mFitToSize = mFitToSize;
        copy.mIsReversed = mIsReversed;
        // The primitives and immutable strings above are safe to assign directly; RssData is
        // copied so the two tickers do not share it, and a null value stays null.
        if (mRssData != null) {
            copy.mRssData = mRssData.copy();
        }
        return copy;
    }
}
