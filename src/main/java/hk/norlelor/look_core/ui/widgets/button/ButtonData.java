/*
 * Holds a button widget's settings on top of the base widget data. These cover whole-screen use,
 * an optional graphic, the corner radius, the text with its color, transparency and size, and an
 * optional close button. equals and hashCode cover these fields, and copy builds a new instance
 * from them.
 */
package hk.norlelor.look_core.ui.widgets.button;

import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonData;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;
import hk.norlelor.look_core.ui.widgets.common.Graphic;

import java.util.Objects;

public class ButtonData extends BaseWidgetData {
    /**
     * WidgetCollection.excludeAllScreenButtons reads this flag and drops the buttons where it is
     * true.
     */
    public boolean mAllScreen;
    public boolean mUseImage;
    public Graphic mGraphic;
    public long mRadius;
    public String mTextColor;
    public int mTextTransparency;
    public boolean mUseImageSize;
    public String mText;
    public float mTextSize;
    public boolean mUseCloseButton;
    public CloseButtonData mCloseButton;
    public boolean mFitToSize;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ButtonData that = (ButtonData) o;
        // Primitives compare by value and object fields by Objects.equals, so two null graphics or
        // two null close buttons count as equal.
        return mAllScreen == that.mAllScreen &&
                mUseImage == that.mUseImage &&
                mRadius == that.mRadius &&
                mTextTransparency == that.mTextTransparency &&
                mUseImageSize == that.mUseImageSize &&
                mTextSize == that.mTextSize &&
                mUseCloseButton == that.mUseCloseButton &&
                mFitToSize == that.mFitToSize &&
                Objects.equals(mGraphic, that.mGraphic) &&
                Objects.equals(mTextColor, that.mTextColor) &&
                Objects.equals(mText, that.mText) &&
                Objects.equals(mCloseButton, that.mCloseButton);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mAllScreen,
                mUseImage, mGraphic, mRadius, mTextColor,
                mTextTransparency, mUseImageSize, mText,
                mTextSize, mUseCloseButton, mCloseButton, mFitToSize);
    }

    @Override
    public ButtonData copy() {
        ButtonData data = new ButtonData();
        super.copyBaseWidgetData(data);
        data.mAllScreen = this.mAllScreen;
        data.mUseImage = this.mUseImage;
        data.mRadius = this.mRadius;
        data.mTextColor = this.mTextColor;
        data.mTextTransparency = this.mTextTransparency;
        data.mUseImageSize = this.mUseImageSize;
        data.mText = this.mText;
        data.mTextSize = this.mTextSize;
        data.mUseCloseButton = this.mUseCloseButton;
        data.mFitToSize = this.mFitToSize;

        // The copy takes the same Graphic and CloseButtonData objects as this button rather than
        // new ones, so a change made through either button affects both. ClockData, by contrast,
        // copies its time zone.
        if (this.mGraphic != null) {
            if (data.mGraphic == null)
                data.mGraphic = this.mGraphic;
        }

        if (mCloseButton != null) {
            if (data.mCloseButton == null)
                data.mCloseButton = this.mCloseButton;
        }

        return data;
    }
}
