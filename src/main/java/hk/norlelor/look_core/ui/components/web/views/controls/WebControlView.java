/*
 * Image view for one web control button that shows the back icon for CTRL_BACK and the refresh
 * icon otherwise. The icon is decoded at a size suited to the current bounds, and the view places
 * itself in a FrameLayout using the bounds' size, with start and top as margins. Pressing shrinks
 * it by a hover inset and releasing restores it; a click reports the control's data to the
 * listener. Bounds must be set before updateData, which reads them.
 */
package hk.norlelor.look_core.ui.components.web.views.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.WebControlData;
import hk.norlelor.look_core.utils.Utils;

import look.ui.Bounds;
import look.ui.IntSize;

public class WebControlView extends AppCompatImageView {

    public interface Listener{
        void onControlAction(WebControlData data);
    }

    private Listener mListener;
    private Bounds mBounds = new Bounds();
    private WebControlData mData;

    /**
     * Inset in pixels on each side while pressed, used when it is smaller than half the shorter
     * side.
     */
    int HOVER_SIZE_VALUE = 15; //px
    /**
     * Fraction of half the shorter side used as the inset when HOVER_SIZE_VALUE is too large.
     */
    float HOVER_SIZE_PERCENT = .05f;

    private int mHoverValue;


    public WebControlView(Context context) {
        super(context);
    }

    public WebControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener){
        mListener=listener;
    }

    /**
     * Keeps the caller's Bounds object itself, so later setSize calls here also change the
     * instance the adapter holds.
     */
    public void updateBounds(Bounds bounds){
        mBounds = bounds;
    }

    public void updateData(WebControlData mData) {
        this.mData=mData;

        int iconRes;
        if(WebControlData.TYPE.CTRL_BACK.equals(this.mData.mType)){
            iconRes=R.drawable.ic_web_control_back;
        }else{
            iconRes=R.drawable.ic_web_control_refresh;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the icon's pixel size into outWidth and outHeight without
        // allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(CoreApplication.getContext().getResources(), iconRes, options);

        // With mUseImageSize the control takes the icon's natural size while keeping its start and
        // top position.
        if(mData.mUseImageSize){
            mBounds.setSize(new IntSize(options.outWidth, options.outHeight,
                    mBounds.getSize().getStart(), mBounds.getSize().getTop()));
        }

        // Second pass decodes for real, downsampled by Utils.calculateInSampleSize against the
        // target size; FIT_XY then stretches it to fill the bounds.
        options.inSampleSize = Utils.calculateInSampleSize(options, mBounds.getSize());
        options.inJustDecodeBounds = false;

        setImageBitmap(BitmapFactory.decodeResource(CoreApplication.getContext().getResources(), iconRes, options));
        setScaleType(ImageView.ScaleType.FIT_XY);

        mHoverValue = getHoverValue();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBounds.getSize().getWidth(),
                mBounds.getSize().getHeight());
        lp.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(lp);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                switch (event.getAction()) {
                    // Shrinks by the hover inset on every side and shifts by the same amount so
                    // the control stays centred while pressed; ACTION_UP or ACTION_CANCEL undoes it.
                    case MotionEvent.ACTION_DOWN:
                        lp.width = lp.width - (mHoverValue * 2);
                        lp.height = lp.height - (mHoverValue * 2);
                        lp.setMargins(lp.leftMargin + mHoverValue, lp.topMargin + mHoverValue, 0, 0);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lp.width = lp.width + (mHoverValue * 2);
                        lp.height = lp.height + (mHoverValue * 2);
                        lp.setMargins(lp.leftMargin - mHoverValue, lp.topMargin - mHoverValue, 0, 0);
                        break;
                }

                view.setLayoutParams(lp);
                // Records the pressed or restored size back into mBounds.
                mBounds.setSize(new IntSize(lp.width, lp.height, mBounds.getSize().getStart(), mBounds.getSize().getTop()));

                // Returning false leaves the event unconsumed, so the click listener still fires
                // on release.
                return false;
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null)
                    mListener.onControlAction(mData);
            }
        });
    }

    /**
     * Example: a shorter side of 100 gives a half of 50, and since 15 < 50 the result is 15. A
     * shorter side of 20 gives a half of 10, and since 15 >= 10 the result is (int)(10 * 0.05) =
     * 0, so small controls do not shrink.
     */
    private int getHoverValue() {
        int minSide = mBounds.minSide();
        int halfOfMin = minSide/2;

        return (HOVER_SIZE_VALUE >= halfOfMin) ? (int) ((float) halfOfMin * HOVER_SIZE_PERCENT) : HOVER_SIZE_VALUE;
    }

    public View getView() {
        return this;
    }
}
