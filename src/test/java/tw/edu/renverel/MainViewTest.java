package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mainOpensTheLedgerWithTheDaysRecords() throws Exception {
		Calendar today = Calendar.getInstance();
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		Screens.addRecord(context, today, "收入", "薪水", 1000, "");
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD").putString("budgetKey", "1000").commit();

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		MainView mainView = Screens.follow(main);

		Button dateButton = (Button) ((RelativeLayout) mainView.findViewById(R.id.addNewAccountDateSwitcher)).getChildAt(1);
		assertTrue(dateButton.getText().toString().endsWith("\n NTD 200.0"));
		assertEquals("NTD 200", text(mainView, R.id.summary_page1_item1_content));
		assertEquals("[食] 午餐 NTD 120", text(mainView, R.id.summary_page1_item3_content));
		assertEquals("NTD 1,000", text(mainView, R.id.summary_page2_item1_content));
		assertEquals("NTD 800", text(mainView, R.id.summary_page2_item3_content));
		assertEquals("NTD 800", text(mainView, R.id.summary_page3_item3_content));
		List<String> list = Screens.texts(mainView.findViewById(R.id.ListView01));
		assertEquals("[[食] 午餐, 便當, NTD 120.0, [行] 計程車, NTD 80.0, [收入] 薪水, NTD 1000.0, "
				+ context.getString(R.string.mainView_add_new) + "]", list.toString());
		assertEquals(AboutUsActivity.class.getName(),
				shadowOf(mainView).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutUsOpensOnceAndFromTheMenuInFullScreen() throws Exception {
		MainView mainView = Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
		assertEquals(AboutUsActivity.class.getName(), shadowOf(mainView).getNextStartedActivity().getComponent().getClassName());
		MainView again = Robolectric.buildActivity(MainView.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());

		shadowOf(again).clickMenuItem(5);
		AboutUsActivity about = Screens.follow(again);
		assertTrue(about.getIntent().getBooleanExtra(AboutUsActivity.useFullScreenTheme, false));
		assertEquals(android.R.style.Theme_Black_NoTitleBar, (int) shadowOf(about).callGetThemeResId());
	}

	@Test
	public void swipesFlipTheSummaryPagesAndTheTitleFlipsTheirPanel() throws Exception {
		MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
		View slider = mainView.findViewById(R.id.slider);
		ViewFlipper details = (ViewFlipper) mainView.findViewById(R.id.details);
		swipe(slider, 300, 200);
		assertEquals(1, details.getDisplayedChild());
		assertEquals(View.VISIBLE, mainView.findViewById(R.id.indicator_L1).getVisibility());
		assertEquals(View.INVISIBLE, mainView.findViewById(R.id.indicator_R1).getVisibility());
		swipe(slider, 300, 200);
		swipe(slider, 300, 200);
		assertEquals(2, details.getDisplayedChild());
		assertEquals(View.INVISIBLE, mainView.findViewById(R.id.indicator_R2).getVisibility());
		swipe(slider, 200, 300);
		assertEquals(1, details.getDisplayedChild());

		ViewFlipper updown = (ViewFlipper) mainView.findViewById(R.id.updown);
		assertEquals(1, updown.getDisplayedChild());
		mainView.findViewById(R.id.app_name).performClick();
		assertEquals(0, updown.getDisplayedChild());
	}

	@Test
	public void theRefreshBroadcastUpdatesSummariesAndList() throws Exception {
		MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
		Screens.addRecord(context, Calendar.getInstance(), "樂", "電影", 300, "");
		context.sendBroadcast(new Intent("tw.edu.renverel.DB_REQUEST_REFRESH_MAINVIEW"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 300", text(mainView, R.id.summary_page1_item1_content));
		assertTrue(Screens.texts(mainView.findViewById(R.id.ListView01)).contains("[樂] 電影"));
	}

	private static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private static String text(MainView mainView, int id) {
		return ((TextView) mainView.findViewById(id)).getText().toString();
	}

	@Test
	public void thisMonthLastYearAveragesOverTheWholeMonth() throws Exception {
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		Screens.addRecord(context, lastYear, "食", "晚餐", 100 * lastYear.getActualMaximum(Calendar.DAY_OF_MONTH), "");
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD")
				.putInt(MainView.DATE_PREF_YEAR, lastYear.get(Calendar.YEAR)).commit();
		MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
		assertEquals("NTD 100", text(mainView, R.id.summary_page1_item2_content));
	}
}
