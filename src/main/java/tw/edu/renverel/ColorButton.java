package tw.edu.renverel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a button a pressed look: darkened while it is touched or has the focus.
 */
public class ColorButton {
	private static final int PRESSED_COLOR = Color.rgb(0xa0, 0xa0, 0xa0);

	public static void setButtonFocusChanged(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					showPressed(v);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					showNormal(v);
				return false;
			}
		});
		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showPressed(v);
				else
					showNormal(v);
			}
		});
	}

	public static void showPressed(View button) {
		button.getBackground().mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
		button.invalidate();
	}

	public static void showNormal(View button) {
		button.getBackground().mutate().clearColorFilter();
		button.invalidate();
	}
}
