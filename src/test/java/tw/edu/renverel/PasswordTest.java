package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import example.recoverymail.RecoveryMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The password lock in Main and its recovery e-mail, sent through the mail stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private static File mailbox;
	private static HttpServer mailService;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@BeforeClass
	public static void startMailService() throws Exception {
		mailbox = Files.createTempDirectory("mailbox").toFile();
		mailService = RecoveryMailServer.start(mailbox);
	}

	@AfterClass
	public static void stopMailService() {
		mailService.stop(0);
	}

	@Before
	public void emptyMailbox() {
		for (File mail : mailbox.listFiles())
			mail.delete();
	}

	@Test
	public void onlyTheRightPasswordOpensTheLedger() throws Exception {
		prefs.edit().putBoolean("lockWithPassword", true).putString("passwordEditTextPref", "1234").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.main_enter_password), shadowOf(asked).getTitle());

		answer("4321", AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.main_wrong_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		answer("1234", AlertDialog.BUTTON_POSITIVE);
		MainView mainView = Screens.follow(main);
		assertTrue(mainView.findViewById(R.id.ListView01).isShown());
	}

	@Test
	public void exitClosesTheApp() {
		prefs.edit().putBoolean("lockWithPassword", true).putString("passwordEditTextPref", "1234").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		answer("", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void theForgottenPasswordIsMailedToTheStoredAddress() throws Exception {
		prefs.edit().putBoolean("lockWithPassword", true).putString("passwordEditTextPref", "記帳1234")
				.putString("passwordRecoveryEmail", "amy@mail.example").commit();
		network(true);
		Robolectric.buildActivity(Main.class).setup();
		assertEquals("send email ok", sendEmail());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		File[] mail = mailbox.listFiles();
		assertEquals(1, mail.length);
		String message = new String(Files.readAllBytes(mail[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(message, message.contains("To: <amy@mail.example>") && message.contains("密碼是：記帳1234\r\n"));
	}

	@Test
	public void noAddressABadOneOrNoNetworkSendsNothing() throws Exception {
		prefs.edit().putBoolean("lockWithPassword", true).putString("passwordEditTextPref", "1234").commit();
		network(true);
		Robolectric.buildActivity(Main.class).setup();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		answer("", AlertDialog.BUTTON_NEUTRAL);
		assertEquals("no stored email", ShadowToast.getTextOfLatestToast());
		assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());

		for (String address : new String[] { "", "amy.mail.example" }) {
			prefs.edit().putString("passwordRecoveryEmail", address).commit();
			assertEquals("send email failed", sendEmail());
		}
		prefs.edit().putString("passwordRecoveryEmail", "amy@mail.example").commit();
		network(false);
		assertEquals("no network connection", sendEmail());
		assertEquals(0, mailbox.listFiles().length);
	}

	private void network(boolean connected) {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** Types into the password dialog and presses one of its buttons. */
	private static void answer(String password, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses "送出 email" and returns the toast that the request ends with. */
	private static String sendEmail() throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		answer("", AlertDialog.BUTTON_NEUTRAL);
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
