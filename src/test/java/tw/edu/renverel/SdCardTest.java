package tw.edu.renverel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.Record;

/** MainView's export menu (item 4): backup, restore, CSV export and import, and the upgrade of an old database. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Runnable> background = new ArrayList<Runnable>();
	private final Calendar today = Calendar.getInstance();
	private final String day = Util.dateFormatToUsualUse(today);
	private static final String OLD_DAY = "20110305";

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Util fixes its directories when the class is first loaded, in whichever test that is; the
		// directory stays for the whole run, so clear what an earlier test left in it.
		Util.backupDirectory.mkdirs();
		Util.IsAiZan_DB_BACKUP_FILE.delete();
		Util.IsAiZan_CSV_FILE.delete();
		// Background work of AsyncTasks waits here until finishTasks().
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@Test
	public void backupCopiesTheDatabaseAndAsksBeforeOverwriting() throws Exception {
		addRecords();
		MainView view = open();
		pick(view, 30);
		assertEquals(string(R.string.mainView_toast_backup_to_sd_ok), ShadowToast.getTextOfLatestToast());
		File database = context.getDatabasePath("IsAiZan");
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(Util.IsAiZan_DB_BACKUP_FILE.toPath()));

		Screens.addRecord(context, today, "樂", "電影", 250, "");
		ShadowToast.reset();
		pick(view, 30);
		assertEquals(string(R.string.mainView_confirm_overwrite_file),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(string(R.string.mainView_toast_backup_to_sd_ok), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(Util.IsAiZan_DB_BACKUP_FILE.toPath()));
	}

	@Test
	public void restoreBringsBackTheBackedUpRecords() throws Exception {
		addRecords();
		MainView view = open();
		pick(view, 31);
		assertEquals(string(R.string.mainView_toast_cant_find_backup_file), ShadowToast.getTextOfLatestToast());

		String backedUp = records();
		pick(view, 30);
		Screens.addRecord(context, today, "樂", "電影", 250, "");
		pick(view, 31);
		confirm();
		assertEquals(string(R.string.mainView_toast_restore_from_sd_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(backedUp, records());
		assertEquals(todaysList(), Screens.texts(view.findViewById(R.id.ListView01)).toString());
	}

	@Test
	public void exportWritesEachFormat() throws Exception {
		addRecords();
		MainView view = open();
		String[] charset = { "BIG5", "UTF-16", "UTF-16" }, separator = { ",", ",", "\t" }, newLine = { "\r\n", "\r", "\r" };
		for (int format = 0; format < 3; format++) {
			exportCsv(view, format);
			assertEquals(string(R.string.mainView_toast_export_csv_to_sd_ok), ShadowToast.getTextOfLatestToast());
			String s = separator[format], n = newLine[format];
			String header = String.join(s, string(R.string.db_csv_header_amount), string(R.string.db_csv_header_category),
					string(R.string.db_csv_header_subcategory), string(R.string.db_csv_header_date),
					string(R.string.db_csv_header_out_payment), string(R.string.db_csv_header_in_payment),
					string(R.string.db_csv_header_remark));
			assertEquals(context.getResources().getStringArray(R.array.db_csv_os_software)[format] + s + "IsAiZan" + s + day + n
					+ header + s + n
					+ String.join(s, "120", "食", "午餐", day, "現金", "", "便當", n)
					+ String.join(s, "30000", "收入", "薪水", day, "", "現金", "", n)
					+ String.join(s, "80", "行", "計程車", OLD_DAY, "現金", "", "回家", n),
					new String(Files.readAllBytes(Util.IsAiZan_CSV_FILE.toPath()), Charset.forName(charset[format])));
		}
	}

	@Test
	public void importReadsEachFormatBackInPlaceOfTheRecords() throws Exception {
		addRecords();
		MainView view = open();
		pick(view, 33);
		assertEquals(string(R.string.mainVIew_toast_cant_find_csv_file), ShadowToast.getTextOfLatestToast());
		Calendar old = new GregorianCalendar(2011, Calendar.MARCH, 5);
		Screens.addRecord(context, old, "住", "房租", 1234567, "");
		Screens.addRecord(context, old, "住", "電費", 12345.67f, "");

		String exported = records();
		for (int format = 0; format < 3; format++) {
			exportCsv(view, format);
			Screens.addRecord(context, today, "樂", "電影", 250, "");
			pick(view, 33);
			confirm();
			finishTasks();
			assertEquals(string(R.string.mainView_toast_import_from_csv_ok), ShadowToast.getTextOfLatestToast());
			assertEquals(exported, records());
		}
		assertEquals(todaysList(), Screens.texts(view.findViewById(R.id.ListView01)).toString());
	}

	@Test
	public void importCreatesTheCategoriesAndPaymentsItNames() throws Exception {
		MainView view = open();
		Files.write(Util.IsAiZan_CSV_FILE.toPath(), ("Mac Numbers,IsAiZan," + day + "\r金額,類別,子類別,日期,支出帳戶,存入帳戶,備註,\r"
				+ "99.5,寵物,飼料," + day + ",悠遊卡,,,\r").getBytes("UTF-16"));
		pick(view, 33);
		confirm();
		finishTasks();
		assertEquals("99.5 寵物/飼料 " + day + " 悠遊卡>  0;", records());
	}

	@Test
	public void upgradeMovesVersionOneRecordsIntoTheNewTables() throws Exception {
		File preferences = context.getDatabasePath("preferences.db");
		writeVersionOne(context.getDatabasePath("IsAiZan"));
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(preferences, null);
		old.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, main TEXT, sub TEXT)");
		for (String[] row : new String[][] { { "食", "早餐" }, { "食", "宵夜" }, { "收入", "薪水" } })
			old.execSQL("INSERT INTO category (main, sub) VALUES (?, ?)", row);
		old.close();

		MainView view = open();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.db_task_upgrade_title), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.db_task_upgrade_message), shadowOf(dialog).getMessage().toString());
		finishTasks();
		assertFalse(dialog.isShowing());
		assertEquals(string(R.string.db_toast_upgrade_finish), ShadowToast.getTextOfLatestToast());
		assertEquals(versionOneRecords(), records());
		assertEquals(todaysList(), Screens.texts(view.findViewById(R.id.ListView01)).toString());
		CategoryResult food = Util.database.getSubcategoryForOneCategory("食", 0);
		assertEquals(3, food.getCount());
		assertEquals("早餐 宵夜 午餐", food.getCategory(0) + " " + food.getCategory(1) + " " + food.getCategory(2));
		assertFalse(preferences.exists());
	}

	@Test
	public void restoringAVersionOneBackupUpgradesIt() throws Exception {
		MainView view = open();
		writeVersionOne(Util.IsAiZan_DB_BACKUP_FILE);
		pick(view, 31);
		confirm();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.db_task_restore_title), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.db_task_restore_message), shadowOf(dialog).getMessage().toString());
		finishTasks();
		assertEquals(string(R.string.mainView_toast_restore_from_sd_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(versionOneRecords(), records());
		assertEquals(todaysList(), Screens.texts(view.findViewById(R.id.ListView01)).toString());
	}

	private void addRecords() {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		Screens.addRecord(context, today, "收入", "薪水", 30000, "");
		Screens.addRecord(context, new GregorianCalendar(2011, Calendar.MARCH, 5), "行", "計程車", 80, "回家");
	}

	/** A database as version 1 of the app left it: records in `saving`, names in place of ids. */
	private void writeVersionOne(File file) {
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE saving (_id INTEGER PRIMARY KEY, amount REAL, category TEXT, subcategory TEXT,"
				+ " date TEXT, payment TEXT, remark TEXT, type INTEGER)");
		String insert = "INSERT INTO saving (amount, category, subcategory, date, payment, remark, type) VALUES (?, ?, ?, ?, ?, ?, ?)";
		old.execSQL(insert, new Object[] { 120, "食", "午餐", day, "現金", "便當", 0 });
		old.execSQL(insert, new Object[] { 30000, "收入", "薪水", day, "現金", "", 1 });
		old.execSQL(insert, new Object[] { 80, "行", "計程車", OLD_DAY, "信用卡", "回家", 0 });
		old.setVersion(1);
		old.close();
	}

	private MainView open() throws Exception {
		return Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
	}

	/** Opens the options menu's item 4 and picks `id` from its submenu. */
	private static void pick(MainView view, int id) {
		shadowOf(view).clickMenuItem(4);
		view.onOptionsItemSelected(shadowOf(view).getOptionsMenu().findItem(4).getSubMenu().findItem(id));
		idle();
	}

	private void exportCsv(MainView view, int format) {
		boolean exists = Util.IsAiZan_CSV_FILE.exists();
		pick(view, 32);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(choose).getItems().length);
		shadowOf(choose).clickOnItem(format);
		idle();
		if (exists)
			confirm();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void finishTasks() {
		while (!background.isEmpty())
			background.remove(0).run();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The records of today and OLD_DAY as the app reads them back. */
	private String records() {
		StringBuilder out = new StringBuilder();
		for (String date : new String[] { day, OLD_DAY }) {
			Record[] records = Util.database.getRecordByDate(date);
			for (int i = 0; records != null && i < records.length; i++)
				out.append(records[i].getAmount()).append(' ').append(records[i].getCategory()).append('/')
						.append(records[i].getSubcategory()).append(' ').append(date).append(' ')
						.append(records[i].getOutPayment()).append('>').append(records[i].getInPayment()).append(' ')
						.append(records[i].getRemark()).append(' ').append(records[i].getType()).append(';');
		}
		return out.toString();
	}

	/** writeVersionOne's records as the app reads them after the upgrade. */
	private String versionOneRecords() {
		return "120.0 食/午餐 " + day + " 現金> 便當 0;30000.0 收入/薪水 " + day + " >現金  1;80.0 行/計程車 " + OLD_DAY + " 信用卡> 回家 0;";
	}

	/** MainView's list for today's records of addRecords() and writeVersionOne() (no main currency set). */
	private String todaysList() {
		return "[[食] 午餐, 便當,  120.0, [收入] 薪水,  30000.0, " + string(R.string.mainView_add_new) + "]";
	}

	private String string(int id) {
		return context.getString(id);
	}

	@Test
	public void aRemarkWithTheSeparatorComesBackFromTheImport() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當,飲料");
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		MainView view = open();
		String exported = records();
		for (int format = 0; format < 2; format++) {
			exportCsv(view, format);
			pick(view, 33);
			confirm();
			finishTasks();
			assertEquals(string(R.string.mainView_toast_import_from_csv_ok), ShadowToast.getTextOfLatestToast());
			assertEquals(exported, records());
		}
	}
}
