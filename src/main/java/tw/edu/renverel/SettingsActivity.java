package tw.edu.renverel;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * The settings screen: budget and its alert, the password lock and its recovery e-mail, the
 * calculator and vibration options, and the main currency, chosen from Util.dollars.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		ListPreference currency = (ListPreference) findPreference(getString(R.string.MAIN_CURRENCY_KEY));
		currency.setEntries(Util.dollars);
		currency.setEntryValues(Util.dollars);
	}
}
