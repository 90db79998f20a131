package tw.edu.renverel;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down from the size it was given, until the whole
 * text fits its width.
 */
public class FontFitTextView extends TextView {
	private final float maxTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	private void refitText(String text, int viewWidth) {
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > 1 && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(getText().toString(), w);
	}
}
