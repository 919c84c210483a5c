// Stand-in for in.arjsna's PassCodeView (not served by any registry): a view that takes digits from the
// keys pressed while it shows, tells each change of the text, and shows a dot for each digit.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class PassCodeView extends View {
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder mText = new StringBuilder();
    private TextChangeListener mListener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        mPaint.setColor(Color.WHITE);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        mListener = listener;
        requestFocus();
    }

    public void reset() {
        mText.setLength(0);
        invalidate();
    }

    public String getPassCodeText() {
        return mText.toString();
    }

    /**
     * Digits come from key presses here; the library's view draws its own keypad and takes taps on
     * it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            mText.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
        } else if (keyCode == KeyEvent.KEYCODE_DEL && mText.length() > 0) {
            mText.setLength(mText.length() - 1);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        invalidate();
        if (mListener != null) mListener.onTextChanged(mText.toString());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 40f;
        // Always four dots, unlike the library, whose digit count comes from its attributes.
        for (int i = 0; i < 4; i++) {
            mPaint.setStyle(i < mText.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f + (i - 1.5f) * 4 * r, getHeight() / 2f, r, mPaint);
        }
    }
}
