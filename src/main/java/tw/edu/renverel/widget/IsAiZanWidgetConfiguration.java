/*
 * Lets the user choose one of three widget looks before a home-screen widget is placed. onCreate
 * records the widget id, presets a canceled result, resets the stored style to 0, sets the
 * wallpaper or a bundled image as backdrop, and fills three flipper pages with transparent, black
 * and white variants of the widget. Horizontal swipes on the background move the ViewFlipper one
 * page at a time, update the page indicators, write the page index to the WIDGET_STYLE preference
 * and refresh the caption from it. selectWidgetStyle then enables the provider and returns
 * RESULT_OK.
 */
package tw.edu.renverel.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import tw.edu.renverel.R;

public class IsAiZanWidgetConfiguration extends Activity implements OnTouchListener{
	/**
	 * Carries the widget id extra for both results. The same instance is passed to the early
	 * RESULT_CANCELED and to the final RESULT_OK.
	 */
	private Intent resultValue = new Intent();
	private int mAppWidgetId;
	/**
	 * X position of the last ACTION_DOWN. onTouch compares it with the ACTION_UP position to
	 * detect a swipe.
	 */
	private float downXValue;
	/**
	 * Item labels shared by all three pages. They must be loaded before the setViewsInSubLayout
	 * methods run.
	 */
	private String p1_l1, p1_l2, p1_l3;
	private TextView widget_explanation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_configuration);

		// These are read first because each setViewsInSubLayout call below copies them into its
		// page.
		p1_l1 = getResources().getString(R.string.widget_page1_label1);
		p1_l2 = getResources().getString(R.string.widget_page1_label2);
		p1_l3 = getResources().getString(R.string.widget_page1_label3);
		// Stored style starts at 0 to match the flipper's first page. It stays 0 unless a swipe
		// changes it.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("WIDGET_STYLE", 0).commit();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, mAppWidgetId keeps its field default of 0.
		if (extras != null)
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Under the app widget configuration contract, a canceled result means the widget is not
		// added. This covers the user backing out before choosing a style.
		setResult(RESULT_CANCELED, resultValue);

		RelativeLayout slider_layout = (RelativeLayout) findViewById(R.id.widget_page_background);
		// Swipes are detected on the whole background layout, not on the flipper pages.
		slider_layout.setOnTouchListener(this);
		// Only the availability check decides whether the live wallpaper is used.
		boolean wallPaperManagerAvailable = false;
		// The catch takes Throwable, not just Exception, so Errors raised by the check also lead
		// to the bundled fallback image.
		try {
			WrapWallPaperManager.checkAvailable();
			wallPaperManagerAvailable = true;
		} catch (Throwable e) {
		}
		if (wallPaperManagerAvailable) {
			findViewById(R.id.widget_page_background).setBackgroundDrawable(
					WrapWallPaperManager.getDrawable(this));
		} else {
			findViewById(R.id.widget_page_background).setBackgroundResource(
					R.drawable.widget_example_wallpaper);
		}
		setViewsInSubLayout1();
		setViewsInSubLayout2();
		setViewsInSubLayout3();

		widget_explanation = (TextView) findViewById(R.id.widget_explaination);
	}

	/**
	 * The three pages reuse the same child ids. Each lookup goes through the page's own subtree,
	 * because a plain findViewById on the activity would return the first match in the layout.
	 */
	private void setViewsInSubLayout1() {
		View subLayout1 = findViewById(R.id.widget_flip1);
		subLayout1.findViewById(R.id.w_body).setBackgroundResource(
				R.drawable.widget_background_transparent);

		ImageButton tab1 = (ImageButton) subLayout1.findViewById(R.id.w_tab1);
		ImageButton tab2 = (ImageButton) subLayout1.findViewById(R.id.w_tab2);
		ImageButton tab3 = (ImageButton) subLayout1.findViewById(R.id.w_tab3);
		TextView tab1_text = (TextView) subLayout1.findViewById(R.id.w_tab1_text);
		TextView tab2_text = (TextView) subLayout1.findViewById(R.id.w_tab2_text);
		TextView tab3_text = (TextView) subLayout1.findViewById(R.id.w_tab3_text);
		// Only this page looks up and colors the today-expense content view. The other two pages
		// leave its color as the layout sets it.
		TextView expense_label = (TextView) subLayout1.findViewById(R.id.w_today_expense_label);
		TextView label1 = (TextView) subLayout1.findViewById(R.id.w_item1_label);
		TextView label2 = (TextView) subLayout1.findViewById(R.id.w_item2_label);
		TextView label3 = (TextView) subLayout1.findViewById(R.id.w_item3_label);
		TextView expense_content = (TextView) subLayout1.findViewById(R.id.w_today_expense_content);
		TextView content1 = (TextView) subLayout1.findViewById(R.id.w_item1_content);
		TextView content2 = (TextView) subLayout1.findViewById(R.id.w_item2_content);
		TextView content3 = (TextView) subLayout1.findViewById(R.id.w_item3_content);
		
		// Tab 1 gets the focused background and the other two get unfocused ones, so each preview
		// shows the first tab as selected.
		tab1.setBackgroundResource(R.drawable.widget_tab_focus_transparent);
		tab2.setBackgroundResource(R.drawable.widget_tab_unfocus_transparent);
		tab3.setBackgroundResource(R.drawable.widget_tab_unfocus_transparent);
		label1.setText(p1_l1);
		label2.setText(p1_l2);
		label3.setText(p1_l3);
		tab1_text.setText(R.string.widget_title_tab1);
		tab2_text.setText(R.string.widget_title_tab2);
		tab3_text.setText(R.string.widget_title_tab3);
		expense_label.setText(R.string.widget_today_expense);
		expense_content.setTextColor(Color.rgb(232, 20, 20));
		content1.setTextColor(Color.rgb(232, 20, 20));
		content2.setTextColor(Color.rgb(100, 130, 240));
		content3.setTextColor(Color.rgb(15, 150, 240));
		
		
	}

	/**
	 * Black-background variant. It sets the same texts as page 1, uses black tab drawables, and
	 * leaves label and tab text colors at their layout values.
	 */
	private void setViewsInSubLayout2() {
		View subLayout2 = findViewById(R.id.widget_flip2);
		subLayout2.findViewById(R.id.w_body).setBackgroundResource(
				R.drawable.widget_background_black);
		
		ImageButton tab1 = (ImageButton) subLayout2.findViewById(R.id.w_tab1);
		ImageButton tab2 = (ImageButton) subLayout2.findViewById(R.id.w_tab2);
		ImageButton tab3 = (ImageButton) subLayout2.findViewById(R.id.w_tab3);
		TextView tab1_text = (TextView) subLayout2.findViewById(R.id.w_tab1_text);
		TextView tab2_text = (TextView) subLayout2.findViewById(R.id.w_tab2_text);
		TextView tab3_text = (TextView) subLayout2.findViewById(R.id.w_tab3_text);
		TextView expense_label = (TextView) subLayout2.findViewById(R.id.w_today_expense_label);
		TextView label1 = (TextView) subLayout2.findViewById(R.id.w_item1_label);
		TextView label2 = (TextView) subLayout2.findViewById(R.id.w_item2_label);
		TextView label3 = (TextView) subLayout2.findViewById(R.id.w_item3_label);
		TextView content1 = (TextView) subLayout2.findViewById(R.id.w_item1_content);
		TextView content2 = (TextView) subLayout2.findViewById(R.id.w_item2_content);
		TextView content3 = (TextView) subLayout2.findViewById(R.id.w_item3_content);
		
		tab1.setBackgroundResource(R.drawable.widget_tab_focus_black);
		tab2.setBackgroundResource(R.drawable.widget_tab_unfocus_black);
		tab3.setBackgroundResource(R.drawable.widget_tab_unfocus_black);
		tab1_text.setText(R.string.widget_title_tab1);
		tab2_text.setText(R.string.widget_title_tab2);
		tab3_text.setText(R.string.widget_title_tab3);
		expense_label.setText(R.string.widget_today_expense);
		label1.setText(p1_l1);
		label2.setText(p1_l2);
		label3.setText(p1_l3);
		content1.setTextColor(Color.RED);
		content2.setTextColor(Color.rgb(100, 130, 240));
		content3.setTextColor(Color.rgb(15, 150, 240));
	}

	/**
	 * White-background variant. Unlike the other pages, it sets tab, expense-label and item-label
	 * text to black or gray, since the background is light.
	 */
	private void setViewsInSubLayout3() {
		View subLayout3 = findViewById(R.id.widget_flip3);
		subLayout3.findViewById(R.id.w_body).setBackgroundResource(
				R.drawable.widget_background_white);
		
		ImageButton tab1 = (ImageButton) subLayout3.findViewById(R.id.w_tab1);
		ImageButton tab2 = (ImageButton) subLayout3.findViewById(R.id.w_tab2);
		ImageButton tab3 = (ImageButton) subLayout3.findViewById(R.id.w_tab3);
		TextView tab1_text = (TextView) subLayout3.findViewById(R.id.w_tab1_text);
		TextView tab2_text = (TextView) subLayout3.findViewById(R.id.w_tab2_text);
		TextView tab3_text = (TextView) subLayout3.findViewById(R.id.w_tab3_text);
		TextView expense_label = (TextView) subLayout3.findViewById(R.id.w_today_expense_label);
		TextView label1 = (TextView) subLayout3.findViewById(R.id.w_item1_label);
		TextView label2 = (TextView) subLayout3.findViewById(R.id.w_item2_label);
		TextView label3 = (TextView) subLayout3.findViewById(R.id.w_item3_label);
		TextView content1 = (TextView) subLayout3.findViewById(R.id.w_item1_content);
		TextView content2 = (TextView) subLayout3.findViewById(R.id.w_item2_content);
		TextView content3 = (TextView) subLayout3.findViewById(R.id.w_item3_content);

		tab1.setBackgroundResource(R.drawable.widget_tab_focus_white);
		tab2.setBackgroundResource(R.drawable.widget_tab_unfocus_white);
		tab3.setBackgroundResource(R.drawable.widget_tab_unfocus_white);
		tab1_text.setText(R.string.widget_title_tab1);
		tab2_text.setText(R.string.widget_title_tab2);
		tab3_text.setText(R.string.widget_title_tab3);
		tab1_text.setTextColor(Color.BLACK);
		tab2_text.setTextColor(Color.BLACK);
		tab3_text.setTextColor(Color.BLACK);
		expense_label.setText(R.string.widget_today_expense);
		expense_label.setTextColor(Color.BLACK);
		label1.setTextColor(Color.rgb(100, 100, 100));
		label2.setTextColor(Color.rgb(100, 100, 100));
		label3.setTextColor(Color.rgb(100, 100, 100));
		label1.setText(p1_l1);
		label2.setText(p1_l2);
		label3.setText(p1_l3);
		
		content1.setTextColor(Color.RED);
		content2.setTextColor(getResources().getColor(R.drawable.billgreen));
		content3.setTextColor(Color.rgb(15, 150, 240));
	}

	/**
	 * Takes the caption from the preference, not from the flipper, so onTouch must commit the new
	 * index first. Values outside 0 to 2 leave the caption unchanged.
	 */
	private void updateWidgetExplanation() {
		int now_page = PreferenceManager.getDefaultSharedPreferences(this).getInt("WIDGET_STYLE", 0);
		switch (now_page) {
		case 0:
			widget_explanation.setText("透明型");
			break;
		case 1:
			widget_explanation.setText("經典黑");
			break;
		case 2:
			widget_explanation.setText("珍珠白");
			break;
		default:
			break;
		}
	}

	/**
	 * This commits the currently shown style. The provider's onEnabled runs with this activity as
	 * context, then RESULT_OK is set and the activity finishes. The provider opens and closes its
	 * own database, so the app's shared one is left as it was.
	 */
	public void selectWidgetStyle(View v) {
		IsAiZanWidgetProvider isAiZanWidget = new IsAiZanWidgetProvider();
		isAiZanWidget.onEnabled(this);
		// Replaces the canceled result set in onCreate. The intent still carries the widget id.
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Shows the arrows pointing toward pages that exist. At index 0 only the right pair is
	 * visible, at 1 it is L1 and R2, and at 2 only the left pair. Any other index changes nothing.
	 */
	private void setIndicator(int index) {
		ImageView L1 = (ImageView) findViewById(R.id.widget_indicator_L1);
		ImageView L2 = (ImageView) findViewById(R.id.widget_indicator_L2);
		ImageView R1 = (ImageView) findViewById(R.id.widget_indicator_R1);
		ImageView R2 = (ImageView) findViewById(R.id.widget_indicator_R2);
		switch(index){
			case 0:
				L1.setVisibility(View.INVISIBLE);
				L2.setVisibility(View.INVISIBLE);
				R1.setVisibility(View.VISIBLE);
				R2.setVisibility(View.VISIBLE);
				break;
			case 1:
				L1.setVisibility(View.VISIBLE);
				L2.setVisibility(View.INVISIBLE);
				R1.setVisibility(View.INVISIBLE);
				R2.setVisibility(View.VISIBLE);
				break;
			case 2:
				L1.setVisibility(View.VISIBLE);
				L2.setVisibility(View.VISIBLE);
				R1.setVisibility(View.INVISIBLE);
				R2.setVisibility(View.INVISIBLE);
				break;
			default:
		}
	}
	
	/**
	 * Returns true for every event. The background keeps receiving the gesture only if it consumes
	 * ACTION_DOWN, and the ACTION_UP check depends on that.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Both checks use a 50-pixel dead zone. For a press at x=100, a release at 200 gives
			// 100 < 150, so the view moves to the previous page. A release at 120 triggers neither
			// check. A press at 200 and a release at 100 gives 200 > 150, so the view moves to the
			// next page.
			float currentX = event.getX();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Handling left to right screen swap.
			if (downXValue < currentX - 50) {
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.widget_pages);

				vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

				// A right swipe on the first page does nothing, and the pages do not wrap around.
				if (vf.getDisplayedChild() != 0) { // when not at page1.
					vf.showPrevious();
					// Read after showPrevious, so the indicator and preference get the new index.
					// For example, moving from page 2 gives 1.
					setIndicator(vf.getDisplayedChild());
					// WIDGET_STYLE always holds the displayed child index.
					// updateWidgetExplanation reads it back, so the write must come before that
					// call.
					pref.edit().putInt("WIDGET_STYLE", vf.getDisplayedChild()).commit();
					updateWidgetExplanation();
				}
			}

			// Handling right to left screen swap.
			if (downXValue > currentX + 50) {
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.widget_pages);

				vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

				// Index 2 is the last of the three pages, so a left swipe there is ignored.
				if (vf.getDisplayedChild() != 2) { // when not at page3.
					vf.showNext();
					setIndicator(vf.getDisplayedChild());
					// Same order as the other branch: the index is committed before
					// updateWidgetExplanation reads it back.
					pref.edit().putInt("WIDGET_STYLE", vf.getDisplayedChild()).commit();
					updateWidgetExplanation();
				}
			}
			break;
		}
		return true;
	}
}
