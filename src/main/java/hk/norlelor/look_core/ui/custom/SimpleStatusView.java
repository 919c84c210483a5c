/*
 * Shows a title beside a colored marker that signals a two-state status. Each constructor inflates
 * the layout into this view and caches the title and the marker. The setters then change the
 * title's text, color or size, or switch the marker between green and red.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.norlelor.look_core.R;

public class SimpleStatusView extends RelativeLayout {

    private View mStatusMarker;
    private TextView mStatusTitle;

    public SimpleStatusView(Context context) {
        super(context);
        init(context);
    }

    public SimpleStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this view as the root, so the layout's children are attached here. The marker
     * then starts red, the same color that setStatus(false) gives.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_simple_status_view, this);
        mStatusTitle = (TextView) findViewById(R.id.id_status_title);
        mStatusMarker = (View) findViewById(R.id.id_status_marker);
        mStatusMarker.setBackgroundColor(Color.RED);
    }

    public void setTitle(String title) {
        mStatusTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mStatusTitle.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        mStatusTitle.setTextSize(size);
    }

    /**
     * True paints the marker green; false paints it red.
     */
    public void setStatus(boolean status) {
        mStatusMarker.setBackgroundColor(status ? Color.GREEN : Color.RED);
    }

}
