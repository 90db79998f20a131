package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Summary page 3 (the budget and its gauge) and the low-budget alert on MainView. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Calendar today = Calendar.getInstance();
	private final String thisMonth = today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-";

	@Before
	public void ntdAndNotAFirstLaunch() {
		prefs.edit().putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD")
				.putBoolean("FIRST_LAUNCH_V_1_0_8", false).commit();
	}

	@Test
	public void thePageShowsWhatIsLeftOrAsksForABudget() throws Exception {
		Screens.addRecord(context, today, "食", "晚餐", 300, "");
		MainView mainView = start();
		assertEquals(context.getString(R.string.summaryPage_go_to_settings), text(mainView, R.id.summary_page3_item1_content));
		assertEquals(R.drawable.battery0, gauge(mainView));

		prefs.edit().putString("budgetKey", "1000").putBoolean("lowAlertKey", true).commit();
		mainView = start();
		assertEquals(Arrays.asList("NTD 1,000", "NTD 300", "NTD 700"), Arrays.asList(text(mainView, R.id.summary_page3_item1_content),
				text(mainView, R.id.summary_page3_item2_content), text(mainView, R.id.summary_page3_item3_content)));
		assertEquals(R.drawable.battery60, gauge(mainView));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Screens.addRecord(context, today, "行", "計程車", 250, "");
		assertEquals("已經花超過 50% 的預算囉！", alertOnStart());
	}

	@Test
	public void theGaugeShowsTheShareOfTheBudgetLeft() {
		prefs.edit().putString("budgetKey", "1000").commit();
		ActivityController<MainView> ledger = Robolectric.buildActivity(MainView.class).setup();
		List<Integer> gauges = new ArrayList<Integer>();
		for (float spent : new float[] { 0, 100, 200, 200, 200, 200, 200 }) {
			Screens.addRecord(context, today, "食", "晚餐", spent, "");
			ledger.pause().resume();
			gauges.add(gauge(ledger.get()));
		}
		assertEquals(Arrays.asList(R.drawable.battery100, R.drawable.battery80, R.drawable.battery60, R.drawable.battery40,
				R.drawable.battery20, R.drawable.battery0, R.drawable.battery0), gauges);
	}

	@Test
	public void theAlertStepsDownTenPointsAStartAndRestartsAtFiftyInANewMonth() throws Exception {
		prefs.edit().putString("budgetKey", "1000").putBoolean("lowAlertKey", true).commit();
		Screens.addRecord(context, today, "住", "房租", 650, "");
		assertEquals("已經花超過 50% 的預算囉！", alertOnStart());
		assertEquals("已經花超過 40% 的預算囉！", alertOnStart());
		assertNull(alertOnStart());
		assertEquals(thisMonth + "30", prefs.getString(MainView.SHOW_ALERT_MASTER_KEY, null));

		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		prefs.edit().putString(MainView.SHOW_ALERT_MASTER_KEY,
				lastMonth.get(Calendar.YEAR) + "-" + lastMonth.get(Calendar.MONTH) + "-10").commit();
		assertEquals("已經花超過 50% 的預算囉！", alertOnStart());
		assertEquals(thisMonth + "40", prefs.getString(MainView.SHOW_ALERT_MASTER_KEY, null));

		prefs.edit().putString(MainView.SHOW_ALERT_MASTER_KEY, thisMonth + "0").commit();
		assertNull(alertOnStart());
		prefs.edit().putString(MainView.SHOW_ALERT_MASTER_KEY, thisMonth + "50").putBoolean("lowAlertKey", false).commit();
		assertNull(alertOnStart());
	}

	/** Starts the app and returns the message of the alert that MainView showed, or null. */
	private static String alertOnStart() throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == before ? null : shadowOf(alert).getMessage().toString();
	}

	private static MainView start() throws Exception {
		return Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
	}

	private static int gauge(MainView mainView) {
		return shadowOf(((ImageView) mainView.findViewById(R.id.batteryImage)).getDrawable()).getCreatedFromResId();
	}

	private static String text(MainView mainView, int id) {
		return ((TextView) mainView.findViewById(id)).getText().toString();
	}

	@Test
	public void alertsUsedUpLastMonthStartAgainAtFiftyThisMonth() throws Exception {
		prefs.edit().putString("budgetKey", "1000").putBoolean("lowAlertKey", true).commit();
		Screens.addRecord(context, today, "住", "房租", 650, "");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		prefs.edit().putString(MainView.SHOW_ALERT_MASTER_KEY,
				lastMonth.get(Calendar.YEAR) + "-" + lastMonth.get(Calendar.MONTH) + "-0").commit();
		assertEquals("已經花超過 50% 的預算囉！", alertOnStart());
	}
}
