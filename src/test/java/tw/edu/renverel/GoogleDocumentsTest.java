package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import google.GoogleServices;

/** Backup to and restore from Google Documents (MainView menu 4 → 34 / 35) against the stand-in in stubs/google. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDocumentsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Calendar today = Calendar.getInstance();
	private GoogleServices google;

	@Before
	public void startGoogle() throws Exception {
		google = new GoogleServices(443, new File("target/tls/stub-key.p12"), "changeit");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// doInBackground runs when the task starts; onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopGoogle() {
		google.stop();
	}

	@Test
	public void uploadAuthorizesInTheBrowserAndADownloadBringsTheRecordsBack() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 12345.67f, "便當");
		Screens.addRecord(context, today, "收入", "薪水", 1234567, "");
		MainView mainView = browse(choose(start(), 34));
		assertToast(R.string.mainView_toast_uploaad_to_google_documents_ok);
		assertNotNull(prefs.getString("ACCESS_SECRET", null));

		Screens.addRecord(context, today, "行", "計程車", 80, "");
		choose(mainView, 35);
		assertToast(R.string.mainView_toast_import_from_csv_ok);
		assertEquals("[[食] 午餐, 便當,  12345.67, [收入] 薪水,  1234567.0, " + context.getString(R.string.mainView_add_new) + "]",
				Screens.texts(mainView.findViewById(R.id.ListView01)).toString());
	}

	@Test
	public void downloadAuthorizesInTheBrowserAndReportsThatThereIsNoDocument() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		MainView mainView = browse(choose(start(), 35));
		assertToast(R.string.mainVIew_toast_cant_find_csv_file_in_google_documents);
		assertNotNull(prefs.getString("ACCESS_TOKEN", null));
		assertEquals("[食] 午餐", Screens.texts(mainView.findViewById(R.id.ListView01)).get(0));
	}

	@Test
	public void withoutANetworkBothItemsAskToCheckIt() throws Exception {
		MainView mainView = start();
		shadowOf((ConnectivityManager) mainView.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int item : new int[] { 34, 35 }) {
			ShadowToast.reset();
			choose(mainView, item);
			assertToast(R.string.mainView_toast_check_network_status);
		}
		assertNull(shadowOf(mainView).getNextStartedActivity());
	}

	@Test
	public void aSecondUploadReplacesTheFirstDocument() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		MainView mainView = browse(choose(start(), 34));
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		choose(mainView, 34);
		assertNull(shadowOf(mainView).getNextStartedActivity());
		assertToast(R.string.mainView_toast_uploaad_to_google_documents_ok);

		Screens.addRecord(context, today, "樂", "電影", 300, "");
		choose(mainView, 35);
		assertToast(R.string.mainView_toast_import_from_csv_ok);
		assertEquals("[[食] 午餐, 便當,  120.0, [行] 計程車,  80.0, " + context.getString(R.string.mainView_add_new) + "]",
				Screens.texts(mainView.findViewById(R.id.ListView01)).toString());
	}

	@Test
	public void requestsWithoutAValidTokenAreRefused() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		MainView mainView = browse(choose(start(), 34));
		String secret = prefs.getString("ACCESS_SECRET", null);
		prefs.edit().putString("ACCESS_SECRET", "guessed").commit();
		choose(mainView, 35);
		assertToast(R.string.mainVIew_toast_cant_find_csv_file_in_google_documents);
		prefs.edit().putString("ACCESS_SECRET", secret).commit();
		choose(mainView, 35);
		assertToast(R.string.mainView_toast_import_from_csv_ok);

		HttpURLConnection unsigned = (HttpURLConnection) new URL(
				"https://docs.google.com/feeds/default/private/full?title=IsAiZan&title-exact=true").openConnection();
		assertEquals(401, unsigned.getResponseCode());
	}

	private MainView start() {
		MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
		shadowOf(mainView).clearNextStartedActivities();
		return mainView;
	}

	/** Options menu 4 (its submenu is filled when chosen), then the submenu's item. */
	private static MainView choose(MainView mainView, int item) {
		shadowOf(mainView).clickMenuItem(4);
		assertNotNull(shadowOf(mainView).getOptionsMenu().findItem(4).getSubMenu().findItem(item));
		shadowOf(mainView).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return mainView;
	}

	/**
	 * The browser's part: opens the page the app asked for, which approves and redirects to the
	 * app's callback, and hands that address back as a VIEW intent to the activity Android finds for it.
	 */
	private MainView browse(MainView mainView) throws Exception {
		Intent view = shadowOf(mainView).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo app = context.getPackageManager().resolveActivity(back, 0);
		assertEquals(MainView.class.getName(), app.activityInfo.name);
		MainView resumed = Robolectric.buildActivity(MainView.class, back).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return resumed;
	}

	private void assertToast(int text) {
		assertEquals(context.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
