package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void settingsAreStoredAsTheAppReadsThemAndANewCurrencyShowsOnTheLedger() throws Exception {
		String currencyKey = context.getString(R.string.MAIN_CURRENCY_KEY);
		prefs.edit().putString(currencyKey, "NTD").putBoolean("FIRST_LAUNCH_V_1_0_8", false).commit();
		Screens.addRecord(context, Calendar.getInstance(), "食", "午餐", 120, "便當");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ActivityController<MainView> ledger = Robolectric.buildActivity(MainView.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MainView mainView = ledger.get();

		shadowOf(mainView).clickMenuItem(1);
		ledger.pause().stop();
		SettingsActivity settings = Screens.follow(mainView);
		type(settings, "budgetKey", "3000");
		click(settings, "lowAlertKey");
		click(settings, "lockWithPassword");
		type(settings, "passwordEditTextPref", "1234");
		type(settings, "passwordRecoveryEmail", "amy@mail.example");
		click(settings, "showCalculator");
		click(settings, "vibrateFeedbackKey");
		click(settings, currencyKey);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(Util.dollars).indexOf("JPY"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("3000", prefs.getString("budgetKey", "nil"));
		assertTrue(prefs.getBoolean("lowAlertKey", false));
		assertTrue(prefs.getBoolean("lockWithPassword", false));
		assertEquals("1234", prefs.getString("passwordEditTextPref", null));
		assertEquals("amy@mail.example", prefs.getString("passwordRecoveryEmail", "==NULL=="));
		assertTrue(prefs.getBoolean("showCalculator", false));
		assertFalse(prefs.getBoolean("vibrateFeedbackKey", true));
		assertEquals("JPY", prefs.getString(currencyKey, ""));

		settings.onBackPressed();
		ledger.restart().resume();
		TextView dateButton = (TextView) ((RelativeLayout) mainView.findViewById(R.id.addNewAccountDateSwitcher)).getChildAt(1);
		assertTrue(dateButton.getText().toString().endsWith("\n JPY 120.0"));
		assertEquals("JPY 120", text(mainView, R.id.summary_page1_item1_content));
		assertEquals("JPY 3,000", text(mainView, R.id.summary_page3_item1_content));
		assertTrue(Screens.texts(mainView.findViewById(R.id.ListView01)).contains("JPY 120.0"));
	}

	/** Taps the preference's row in the settings list. */
	private static Preference click(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference)
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	/** Taps a text preference, types into its dialog and confirms. */
	private static void type(SettingsActivity settings, String key, String text) {
		((EditTextPreference) click(settings, key)).getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainView mainView, int id) {
		return ((TextView) mainView.findViewById(id)).getText().toString();
	}
}
