/*
 * Provides an invisible button that fills its FrameLayout parent and reports each click to its
 * ButtonListener; it draws nothing and takes no size from the model.
 */
package hk.norlelor.look_core.ui.widgets.button.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.widgets.button.ButtonView;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;

import look.model.ui.UIWidgetButton;
import look.ui.Bounds;

public class AllScreenButtonView extends View implements ButtonView {

    private ButtonListener mListener;

    public AllScreenButtonView(Context context) {
        super(context);
    }

    public AllScreenButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllScreenButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateData(UIWidgetButton data) {
        // The model's fields are not read here; the click listener and MATCH_PARENT layout params
        // make the whole parent area one touch target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so clearing it through setListener(null)
                // silences clicks without removing this handler.
                if (mListener != null)
                    mListener.onButtonAction();
            }
        });
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateBounds(Bounds data) {

    }

    @Override
    public void setListener(ButtonListener listener) {
        mListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }
}
