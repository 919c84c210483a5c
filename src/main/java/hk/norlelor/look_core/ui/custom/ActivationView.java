/*
 * Shows the device activation screen: an activation code or a getting-code message, three tutorial
 * panels and a logo, or a progress overlay once initialization is done. Sizes come from
 * GlobalLayoutManager: onUpdateBounds stores new Bounds, and update() derives padding, logo size,
 * fonts and tutorial margins from the larger root side via ActivationSizeUtil. show() fills in
 * text from a PayloadInitialization and also sizes the code text from the stored mBounds, but
 * unlike update() it does not check mBounds.isSet(). When the app config uses label data, the
 * tutorials and logo are hidden and the code is centred.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.GlobalLayoutManager;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

import look.model.ui.InitializationStatus;
import look.model.ui.PayloadInitialization;
import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntViewSize;
import look.ui.utils.ActivationSizeUtil;

public class ActivationView extends FrameLayout implements GlobalLayoutManager.Listener {
    private ViewGroup mRootView;
    private ImageView mLogo;
    private TextView mActivationCodeView;
    /**
     * Full-screen progress overlay, shown while the initialization status is Done.
     */
    private ProgressView mProgressView;

    private ViewGroup mTutorial1;
    private ViewGroup mTutorial2;
    private ViewGroup mTutorial3;
    private ImageView mTutorialImage1;
    private ImageView mTutorialImage2;
    private ImageView mTutorialImage3;
    private TextView mTutorialText1;
    private TextView mTutorialText2;
    private TextView mTutorialText3;

    /**
     * Starts unset; update() does nothing until onUpdateBounds supplies different bounds.
     */
    private Bounds mBounds = new Bounds();

    public ActivationView(Context context) {
        super(context);
        init(context);
    }

    public ActivationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout to this view and returns this view itself,
        // so the white background set on rootLayout colours the whole component. requireNonNull
        // throws if the inflater service is missing.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rootLayout = inflater.inflate(R.layout.layout_activation_view, this);

        rootLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

        mRootView = rootLayout.findViewById(R.id.id_activation_root);
        mLogo = rootLayout.findViewById(R.id.id_small_logo);
        mActivationCodeView = rootLayout.findViewById(R.id.id_code_tv);
        mActivationCodeView.setTypeface(Utils.getTypeFace(CoreApplication.getContext(), true));
        mProgressView = rootLayout.findViewById(R.id.id_progress_view);

        mTutorial1 = rootLayout.findViewById(R.id.id_tutorial_1);
        mTutorialImage1 = rootLayout.findViewById(R.id.id_tutorial_image_1);
        mTutorialText1 = rootLayout.findViewById(R.id.id_tutorial_text_1);

        mTutorial2 = rootLayout.findViewById(R.id.id_tutorial_2);
        mTutorialImage2 = rootLayout.findViewById(R.id.id_tutorial_image_2);
        mTutorialText2 = rootLayout.findViewById(R.id.id_tutorial_text_2);

        mTutorial3 = rootLayout.findViewById(R.id.id_tutorial_3);
        mTutorialImage3 = rootLayout.findViewById(R.id.id_tutorial_image_3);
        mTutorialText3 = rootLayout.findViewById(R.id.id_tutorial_text_3);

        // Runs once at construction; no method here shows the tutorial again.
        if (CoreApplication.getAppConfigData().useLabelData) {
            hideTutorial();
        }
    }

    public void show(PayloadInitialization initPayload) {
        // Done shows only the progress overlay and keeps the earlier code and tutorial text; any
        // other status hides the overlay and refreshes both.
        if (initPayload.getStatus() == InitializationStatus.Done) {
            showProgressBar(true);
        } else {
            showProgressBar(false);

            // show domain if it's present
            if (initPayload.getDomain() != null) {
                String part1 = getResources().getString(R.string.s_activation_tutorial_1_part_1);
                String part2 = getResources().getString(R.string.s_activation_tutorial_1_part_2);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));

                SpannableString result = new SpannableString(part1 + " " + initPayload.getDomain() + " " + part2);
                // The span skips the joining space and covers only the domain: with part1 of
                // length 5 and a domain of length 11, it spans characters 6 to 17, exclusive.
                result.setSpan(span, part1.length() + 1, part1.length() + initPayload.getDomain().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTutorialText1.setText(result);
            } else {
                mTutorialText1.setText(getResources().getString(R.string.s_activation_tutorial_1_default));
            }

            // show valid code or getting code text
            if (initPayload.getCode() == null) {
                // A null code shows the getting-code message; either branch sets the font size and
                // line height in pixels from the larger root side before setting the text.
                FloatFontSize gettingCodeFontSize = ActivationSizeUtil.INSTANCE.gettingCodeFontSize(mBounds.maxRootSide());
                mActivationCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gettingCodeFontSize.getSize());
                TextViewCompat.setLineHeight(mActivationCodeView, (int) gettingCodeFontSize.getLineHeight());
                mActivationCodeView.setText(CoreApplication.getContext().getResources().getString(R.string.s_initialization_getting_code));
            } else {
                FloatFontSize codeFontSize = ActivationSizeUtil.INSTANCE.codeFontSize(mBounds.maxRootSide());
                mActivationCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeFontSize.getSize());
                TextViewCompat.setLineHeight(mActivationCodeView, (int) codeFontSize.getLineHeight());
                mActivationCodeView.setText(initPayload.getCode());
            }
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideTutorial() {
        mLogo.setVisibility(GONE);
        mTutorial1.setVisibility(GONE);
        mTutorial2.setVisibility(GONE);
        mTutorial3.setVisibility(GONE);

        // The cast requires the code view's parent to be a RelativeLayout. Dropping the ABOVE and
        // BELOW rules removes its positioning relative to other views so that CENTER_VERTICAL can
        // take effect; setLayoutParams reapplies the changed params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActivationCodeView.getLayoutParams();
        params.removeRule(RelativeLayout.ABOVE);
        params.removeRule(RelativeLayout.BELOW);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        mActivationCodeView.setLayoutParams(params);
    }

    private void showProgressBar(boolean visible) {
        // The overlay background is set again on every call, whether the overlay is shown or
        // hidden.
        mProgressView.setBackgroundColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.dark_2));
        mProgressView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void update() {
        // Until bounds are set, every size stays as inflated from the layout.
        if (mBounds.isSet()) {
            int side = mBounds.maxRootSide();

            IntPadding padding = ActivationSizeUtil.INSTANCE.padding(side);
            mRootView.setPadding(padding.getStart(), padding.getTop(), padding.getEnd(), padding.getBottom());

            IntViewSize logoSize = ActivationSizeUtil.INSTANCE.logoSize(side);
            ViewGroup.LayoutParams params = mLogo.getLayoutParams();
            params.width = logoSize.getWidth();
            params.height = logoSize.getHeight();
            mLogo.setLayoutParams(params);

            // This always applies the getting-code size, even while a code is displayed; the code
            // size is applied only by show().
            FloatFontSize gettingCodeFontSize = ActivationSizeUtil.INSTANCE.gettingCodeFontSize(side);
            mActivationCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gettingCodeFontSize.getSize());
            TextViewCompat.setLineHeight(mActivationCodeView, (int) gettingCodeFontSize.getLineHeight());

            IntViewSize tutorialSize = ActivationSizeUtil.INSTANCE.tutorialSize(side);
            FloatFontSize tutorialFontSize = ActivationSizeUtil.INSTANCE.tutorialFontSize(side);
            int vertMargin = ActivationSizeUtil.INSTANCE.tutorialVertMargin(side);

            // All three tutorials share the same computed sizes and margin.
            updateTutorial(mTutorialImage1, mTutorialText1, tutorialSize, tutorialFontSize, vertMargin);
            updateTutorial(mTutorialImage2, mTutorialText2, tutorialSize, tutorialFontSize, vertMargin);
            updateTutorial(mTutorialImage3, mTutorialText3, tutorialSize, tutorialFontSize, vertMargin);
        }
    }

    private void updateTutorial(ImageView iv, TextView tv, IntViewSize tutorialSize, FloatFontSize tutorialFontSize, int vertMargin) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = tutorialSize.getWidth();
        params.height = tutorialSize.getHeight();
        iv.setLayoutParams(params);

        // Requires each tutorial text's parent to be a RelativeLayout; setLayoutParams is needed
        // for the new margin to take effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        lp.topMargin = vertMargin;
        tv.setLayoutParams(lp);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tutorialFontSize.getSize());
        TextViewCompat.setLineHeight(tv, (int) tutorialFontSize.getLineHeight());
    }


    /* Global Layout */

    @Override
    public void onUpdateBounds(Bounds bounds) {
        // Equal bounds skip the resize work; otherwise the new object is kept by reference and
        // update() recomputes every size.
        if (!mBounds.equals(bounds)) {
            mBounds = bounds;
            update();
        }
    }

    /**
     * Keyboard changes do not affect this layout.
     */
    @Override
    public void onKeyboardChanged(boolean visible, int keyboardSize) {

    }
}
