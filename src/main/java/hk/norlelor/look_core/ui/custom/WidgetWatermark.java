/*
 * Custom frame that inflates a watermark layout into itself and shows its image only while both
 * the enabled flag and the show flag are true. enable and show each store their flag and then
 * recompute visibility, so they can be called in any order.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hk.norlelor.look_core.R;

import java.util.Objects;

public class WidgetWatermark extends FrameLayout {

  private boolean mIsEnabled;
  private boolean mShow;

  private ImageView mImageView;

  public WidgetWatermark(Context context) {
    super(context);
    init(context);
  }

  public WidgetWatermark(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public WidgetWatermark(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    View root = inflater.inflate(R.layout.widget_watermark, this);
    mImageView = root.findViewById(R.id.id_watermark_image);
  }

  public void enable(boolean val) {
    mIsEnabled = val;
    update();
  }

  public void show(boolean val) {
    mShow = val;
    update();
  }

  /**
   * Until enable or show is first called, the image keeps whatever visibility the inflated layout
   * gives it.
   */
  private void update() {
    if (mIsEnabled) {
      mImageView.setVisibility(mShow ? View.VISIBLE : View.GONE);
    } else {
      mImageView.setVisibility(View.GONE);
    }
  }
}
