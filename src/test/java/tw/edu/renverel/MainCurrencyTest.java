package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** On a start with no main currency saved, MainView takes it from where the phone is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainCurrencyTest.Places.class)
public class MainCurrencyTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final String currencyKey = context.getString(R.string.MAIN_CURRENCY_KEY);

	/**
	 * Robolectric's geocoder answers only on the instance a test sets up, and MainView makes its
	 * own; this one answers every instance with the country the test put the phone in.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		static String country;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			Address address = new Address(Locale.getDefault());
			address.setCountryCode(country);
			found.add(address);
			return found;
		}
	}

	@Before
	public void notAFirstLaunch() {
		prefs.edit().putBoolean("FIRST_LAUNCH_V_1_0_8", false).commit();
	}

	@Test
	public void aFirstStartInJapanSavesAndShowsYen() throws Exception {
		phoneIn("JP");
		MainView mainView = start();
		assertEquals("JPY", prefs.getString(currencyKey, ""));
		TextView dateButton = (TextView) ((RelativeLayout) mainView.findViewById(R.id.addNewAccountDateSwitcher)).getChildAt(1);
		assertTrue(dateButton.getText().toString(), dateButton.getText().toString().endsWith("\n JPY 0.0"));
	}

	@Test
	public void anUnlistedCountryGivesNtdAndNoLocationLeavesItForTheNextStart() throws Exception {
		start();
		assertEquals("", prefs.getString(currencyKey, ""));
		phoneIn("AQ");
		start();
		assertEquals("NTD", prefs.getString(currencyKey, ""));
	}

	private void phoneIn(String country) {
		Places.country = country;
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(35.68);
		location.setLongitude(139.69);
		shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	private static MainView start() throws Exception {
		return Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
	}
}
