package hk.norlelor.look_core.ui.layers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.components.ComponentAdapter;
import hk.norlelor.look_core.ui.components.ComponentFactory;
import hk.norlelor.look_core.ui.components.ComponentListener;
import hk.norlelor.look_core.ui.widgets.WidgetOverlay;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

import look.model.AppConfigData;
import look.model.Border;
import look.model.ContentType;
import look.model.Shadow;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.UIContentData;
import look.model.ui.UILayerData;
import look.ui.Bounds;
import look.ui.IntPadding;
import look.ui.ShadowHelper;

/**
 * Root view of one layer. It holds a shadow view behind a card, a content container for the
 * current component, a nested layer overlay and a widget overlay. It forwards all their events to
 * mListener.
 */
public class LayerView extends FrameLayout
        implements ComponentListener, LayerListener, WidgetOverlay.Listener {
    private Bounds mBounds = new Bounds();
    private UILayerData mData;
    private View mShadowView;
    private CardView mCard;
    private LayerOverlay mLayerOverlay;
    private WidgetOverlay mWidgetOverlay;
    private ComponentAdapter mCurrentAdapter;
    private FrameLayout mComponentContainer;
    private LayerListener mListener;

    public LayerView(Context context) {
        super(context);
        init(context);
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the shared layer layout into this view. The content container then gets a generated
     * id, so each LayerView instance has a distinct container id even though all of them inflate
     * the same layout.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.layout_layer_view, this);
        mCard = findViewById(R.id.id_layer_card);
        mShadowView = findViewById(R.id.id_layer_shadow);
        Utils.setShadowShadowLayerType(mShadowView);
        mComponentContainer = findViewById(R.id.id_layer_component_container);
        mComponentContainer.setId(View.generateViewId());
        mLayerOverlay = findViewById(R.id.id_layer_container);
        mLayerOverlay.setListener(this);
        mWidgetOverlay = findViewById(R.id.id_widget_container);
        mWidgetOverlay.setListener(this);
        // create root content space with transparent background
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setListener(LayerListener listener) {
        mListener = listener;
    }

    /**
     * Re-attaches the current adapter only when content is set, or when the adapter is of type
     * None. Otherwise nothing is attached.
     */
    public void attach() {
        if (mCurrentAdapter != null && mData != null && mData.getContent() != null) {
            // attach the adapter of the current content
            mCurrentAdapter.attachView();
        } else if (mCurrentAdapter != null && mCurrentAdapter.getType() == ContentType.None) {
            // ensure none type attach view
            mCurrentAdapter.attachView();
        }
    }

    /**
     * Content is always detached. Nested layers in the overlay are detached only when media is
     * being stopped.
     */
    public void detach(boolean stopMedia) {
        // detach content view
        if (mCurrentAdapter != null) {
            mCurrentAdapter.detachView(stopMedia);
        }
        if (stopMedia) {
            mLayerOverlay.detach();
        }
    }

    /**
     * The bounds object is kept by reference. Equal bounds return early, so children are not
     * re-laid out.
     */
    public void updateBounds(Bounds bounds) {
        // update only if bounds changed
        if (bounds.equals(mBounds)) {
            return;
        }
        // The layer frame uses the padded size and position, while the card uses the unpadded
        // size, so the padding surrounds the card.
        mBounds = bounds;
        // update layer position with container padding
        Utils.frameLayoutParams(mBounds.widthWithPadding(),
                mBounds.heightWithPadding(),
                mBounds.startWithPadding(),
                mBounds.topWithPadding(),
                this);
        // update card size
        Utils.frameLayoutParams(mBounds.getSize().getWidth(),
                mBounds.getSize().getHeight(),
                mBounds.startExcludePadding(),
                mBounds.topExcludePadding(),
                mCard);
        // update inner container width and height
        mLayerOverlay.updateBounds(mBounds);
        mWidgetOverlay.updateBounds(mBounds);
        // update inner view width and height
        if (mCurrentAdapter != null) {
            mCurrentAdapter.updateBounds(mBounds);
        }
    }

    /**
     * Radius, shadow blur and border width are all derived from mBounds, so updateBounds should
     * run before this. Color.parseColor throws IllegalArgumentException for an unparsable shadow,
     * background or border color.
     */
    public void updateData(UILayerData data) {
        mData = data;

        // raw radius
        float radius = Utils.getRadius(mData.getRadius(), mBounds);
        // if we have applied shadow -> check opacity and blur to apply layer
        if (mData.getShadow() != null) {
            // The shadow alpha is the shadow opacity blended with the layer background
            // transparency, so a see-through layer also gets a lighter shadow.
            Shadow shadow = mData.getShadow();
            // corner should be same with card
            ShapeDrawable shapeDrawable = Utils.getShadowShape(radius,
                    Color.parseColor(shadow.getColor()),
                    Utils.blendAlpha(shadow.getOpacity(), mData.getBgTransparency()),
                    // blur relative to root size
                    Utils.getShadow(shadow.getBlur(), mBounds));
            // The shadow shape sits in layer 0 so it can be inset by the offsets that ShadowHelper
            // computes from the shadow and the smaller root side.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});
            IntPadding insets = ShadowHelper.insets(shadow,mBounds.minRootSide());
            layerDrawable
                    .setLayerInset(0,insets.getStart(),insets.getTop(),insets.getEnd(),insets.getBottom());
            mShadowView.setBackground(layerDrawable);
        } else {
            // remove shadow
            mShadowView.setBackgroundColor(Color.TRANSPARENT);
        }
        // apply background color with alpha
        mCard.setCardBackgroundColor(ColorStateList
                .valueOf(Color.parseColor(mData.getBgColor()))
                .withAlpha(mData.getBgTransparency()));
        // apply border only when border object is present
        if (mData.getBorder() != null) {
            Border border = mData.getBorder();
            // corner should be same with card
            Drawable drawable = Utils.getBorderShape(radius,
                    Color.parseColor(border.getColor()),
                    border.getOpacity(),
                    Utils.getBorder(border.getWidth(), mBounds));
            mCard.setForeground(drawable);
        } else {
            // remove border
            mCard.setForeground(null);
        }
        // reset card elevation
        mCard.setCardElevation(0);
        mCard.setRadius(radius);
        // set Rotation Angle
        setRotation(mData.getRotationAngle());
        mLayerOverlay.updateData(mData.getLayers());
        mWidgetOverlay.updateData(mData);
        // Content is updated last, after the card shape and overlays have been set up.
        updateContentData(mData.getContent());
    }

    // request to handle keyboard
    public void handleKeyboard(boolean shown, int keyboardHeight) {
        if (mCurrentAdapter != null) {
            mCurrentAdapter.handleKeyboard(shown, keyboardHeight);
        }
    }

    /**
     * Both the adapter and the layer overlay always receive the back press. The event counts as
     * used if either of them consumed it.
     */
    public boolean onBackKeyPressed() {
        // let's filter back press event
        boolean used = false;
        if (mCurrentAdapter != null) {
            used = mCurrentAdapter.onBackKeyPressed();
        }
        if (mLayerOverlay.onBackKeyPressed()) {
            used = true;
        }
        return used;
    }

    public LayerOverlay getLayerOverlay() {
        return mLayerOverlay;
    }

    /**
     * Requires updateData to have run first, because mData is dereferenced.
     */
    public void checkAndUpdateContentData() {
        // refresh ui
        updateContentData(mData.getContent());
    }

    /**
     * NORMAL replaces the old view at once. ABOVE adds the new view on top of the old one, and
     * BELOW adds it beneath. The old view is removed after a configured delay.
     */
    private enum VIEW_TRANSITION {NORMAL, ABOVE, BELOW}

    // to keep track of old view remove if we need to update data
    private void updateContentData(UIContentData contentData) {
        // if we have content
        // let's update content
        if (contentData != null) {
            VIEW_TRANSITION transition = VIEW_TRANSITION.NORMAL;
            // we have existing content -> check if adapter is compatible for data update
            if (mCurrentAdapter != null && contentData.getType().equals(mCurrentAdapter.getType())) {
                // data is compatible with current adapter -> update view with new properties
                mCurrentAdapter.updateBounds(mBounds);
                mCurrentAdapter.updateData(contentData);
            } else {
                // current adapter is not compatible -> replace it
                // when switching from or to video, the new view is put above or below the old one
                final ComponentAdapter adapter = mCurrentAdapter;
                if (adapter != null) {
                    // Leaving video puts the new view above the old one. Entering video puts it
                    // below, so the old view stays visible until the video view is ready.
                    if (ContentType.Video.equals(mCurrentAdapter.getType())) {
                        transition = VIEW_TRANSITION.ABOVE;
                    } else if (ContentType.Video.equals(contentData.getType())) {
                        transition = VIEW_TRANSITION.BELOW;
                    }
                }
                // we will create another adapter with new data
                mCurrentAdapter = ComponentFactory.getAdapter(contentData);
                mCurrentAdapter.updateBounds(mBounds);
                mCurrentAdapter.updateData(contentData);
                // assign listener
                mCurrentAdapter.setListener(this);
                if (VIEW_TRANSITION.NORMAL.equals(transition)) {
                    // release the old adapter right away
                    if (adapter != null) {
                        //detach
                        adapter.detachView(true);
                        //remove listener
                        adapter.setListener(null);
                    }
                    // remove all existing components and add the new one
                    mComponentContainer.removeAllViews();
                    mComponentContainer.addView(mCurrentAdapter.getView());
                } else {
                    // cross fade -> remove old element after a delay from app configuration
                    final AppConfigData appConfigData = CoreApplication.getAppConfigData();

                    // Index 1 places the new view over the old one and index 0 places it under.
                    // This assumes the old view is the container's only child.
                    mComponentContainer.addView(mCurrentAdapter.getView(), (VIEW_TRANSITION.ABOVE.equals(transition) ? 1 : 0));
                    //perform delay remove adapter and child view
                    mComponentContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                //detach
                                adapter.detachView(true);
                                //remove listener
                                adapter.setListener(null);
                                //remove view, keep memory low
                                mComponentContainer.removeView(adapter.getView());
                            }
                        }
                    }, (VIEW_TRANSITION.ABOVE.equals(transition) ?
                            appConfigData.componentTransitionAboveMSec : appConfigData.componentTransitionBelowMSec));
                }
            }
            // trigger component attach logic
            mCurrentAdapter.attachView();
            mComponentContainer.setVisibility(VISIBLE);
        } else {
            // cleanup current adapter if have
            if (mCurrentAdapter != null) {
                mCurrentAdapter.detachView(true);
                mCurrentAdapter.setListener(null);
                mCurrentAdapter = null;
            }
            // no content, remove old views
            mComponentContainer.removeAllViews();
            mComponentContainer.setVisibility(GONE);
            // ensure no-content logo showing if is main layer
            if (mData.isMain()) {
                // we will create another adapter with new data
                mCurrentAdapter = ComponentFactory.getLogoAdapter();
                mCurrentAdapter.updateBounds(mBounds);
                // assign listener
                mCurrentAdapter.setListener(this);
                // flush present view
                mComponentContainer.addView(mCurrentAdapter.getView());
                // trigger component attach logic
                mCurrentAdapter.attachView();
                mComponentContainer.setVisibility(VISIBLE);
            }
        }
    }

    // update download status on view
    public void updateDownloadStatus(PayloadDownloadStatus downloadStatus) {
        if (mCurrentAdapter != null) {
            mCurrentAdapter.updateDownloadStatus(downloadStatus);
        }
    }

    /**
     * Requires mData to be set. The widget overlay skips rebuilding if the list is unchanged.
     */
    public void updateWidgets() {
        mWidgetOverlay.updateData(mData.getWidgets());
    }

    /**
     * Component events are tagged with this layer's id.
     */
    @Override
    public void onComponentFailed(UIContentData uiContentData) {
        if (mListener != null) {
            mListener.onContentFailed(mData.getId(), uiContentData);
        }
    }

    @Override
    public void onComponentEnd(UIContentData uiContentData) {
        if (mListener != null) {
            mListener.onContentEnd(mData.getId(), uiContentData);
        }
    }

    @Override
    public void onComponentInteraction(long lastInteraction) {
        if (mListener != null) {
            mListener.onContentInteraction(mData.getId(), lastInteraction);
        }
    }

    /**
     * Events from nested layers keep the nested layer's own id.
     */
    @Override
    public void onContentFailed(String layerId, UIContentData uiContentData) {
        if (mListener != null) {
            mListener.onContentFailed(layerId, uiContentData);
        }
    }

    @Override
    public void onContentEnd(String layerId, UIContentData uiContentData) {
        if (mListener != null) {
            mListener.onContentEnd(layerId, uiContentData);
        }
    }

    @Override
    public void onWidget(String callback) {
        if (mListener != null) {
            mListener.onWidget(callback);
        }
    }

    @Override
    public void onContentInteraction(String layerId, long lastInteraction) {
        if (mListener != null) {
            mListener.onContentInteraction(layerId, lastInteraction);
        }
    }

    @Override
    public boolean isContentTimerEnabled() {
        if (mListener != null) {
            return mListener.isContentTimerEnabled();
        }
        return false;
    }

    /**
     * Returns the listener's content timer setting, or false when no listener is set.
     */
    @Override
    public boolean isComponentTimerEnabled() {
        if (mListener != null) {
            return mListener.isContentTimerEnabled();
        }
        return false;
    }

    /**
     * Widget actions from the overlay are reported to the listener through onWidget.
     */
    @Override
    public void onWidgetAction(String callback) {
        if (mListener != null) {
            mListener.onWidget(callback);
        }
    }
}
