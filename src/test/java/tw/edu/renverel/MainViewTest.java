package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

	private static String text(MainView mainView, int id) {
		return ((TextView) mainView.findViewById(id)).getText().toString();
	}
}
