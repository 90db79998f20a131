package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.edu.renverel.database.PaymentResult;
import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;

/** A day's entries added, changed, deleted and looked at, from Main as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EntriesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Calendar today = Calendar.getInstance();
	private final Calendar yesterday = Calendar.getInstance();
	private final String addRow = context.getString(R.string.mainView_add_new);

	@Before
	public void setUp() {
		prefs.edit().putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD").commit();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
	}

	@Test
	public void browsingDays() throws Exception {
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.MONTH, -1);
		picked.set(Calendar.DAY_OF_MONTH, 15);
		Screens.addRecord(context, today, "食", "午餐", 120, "");
		Screens.addRecord(context, yesterday, "行", "計程車", 80, "");
		Screens.addRecord(context, picked, "樂", "電影", 300, "");
		MainView mainView = start().get();
		RelativeLayout bar = mainView.findViewById(R.id.addNewAccountDateSwitcher);

		bar.getChildAt(0).performClick();
		assertShows(mainView, yesterday, "[行] 計程車", " 80.0");
		bar.getChildAt(2).performClick();
		bar.getChildAt(2).performClick();
		assertEquals("[" + addRow + "]", rows(mainView));
		bar.getChildAt(1).performClick();
		assertShows(mainView, today, "[食] 午餐", " 120.0");

		bar.getChildAt(1).performLongClick();
		View calendar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screens.texts(calendar).toString().contains("日, 一, 二, 三, 四, 五, 六"));
		calendar.findViewWithTag("prev").performClick();
		calendar.findViewWithTag(15).performClick();
		assertShows(mainView, picked, "[樂] 電影", " 300.0");
		assertEquals("NTD 300", text(mainView, R.id.summary_page1_item1_content));
	}

	@Test
	public void addingAnEntry() throws Exception {
		Screens.addRecord(context, yesterday, "食", "早餐", 60, "");
		ActivityController<MainView> main = start();
		ActivityController<AddNewAccount> screen = addScreen(main);
		AddNewAccount add = screen.get();

		enterAmount(add, "120");
		assertEquals("120", text(add, R.id.sum));
		clickChild(add, 0, 3);
		clickChild(add, 1, 3);
		assertEquals("行 (交通)", header(add, 0));
		assertEquals("計程車", header(add, 1));
		clickGroup(add, 2);
		((EditText) shadowOf(latest()).getView()).setText("去機場");
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("去機場", header(add, 2));
		((RelativeLayout) add.findViewById(R.id.addNewAccountDateSwitcher)).getChildAt(0).performClick();
		takePhoto(add);
		assertThumbnail(add);

		click(add, R.id.confirm);
		back(screen, main);
		assertShows(main.get(), yesterday, "[行] 計程車", " 180.0");
		assertEquals("[[食] 早餐, NTD 60.0, [行] 計程車, 去機場, NTD 120.0, " + addRow + "]", rows(main.get()));
		assertTrue(photo(2).length() > 0);
	}

	@Test
	public void categoryDialogsDeletingByLongPressAndTheRefusedAddRow() throws Exception {
		ActivityController<MainView> main = start();
		ActivityController<AddNewAccount> screen = addScreen(main);
		AddNewAccount add = screen.get();
		enterAmount(add, "35");

		clickChild(add, 0, 7);
		LinearLayout fields = (LinearLayout) shadowOf(latest()).getView();
		((EditText) fields.getChildAt(1)).setText("寵物");
		((EditText) fields.getChildAt(3)).setText("飼料");
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		clickChild(add, 0, 7);
		assertEquals("寵物", header(add, 0));
		clickChild(add, 1, 1);
		((EditText) shadowOf(latest()).getView()).setText("美容");
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("美容", header(add, 1));

		clickGroup(add, 1);
		ExpandableListView list = add.findViewById(R.id.ExpandableListView);
		list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))).performLongClick();
		shadowOf(latest()).clickOnItem(0);
		idle();
		assertEquals(1, Util.database.getSubcategoryForOneCategory("寵物", 0).getCount());

		clickChild(add, 1, 1);
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		click(add, R.id.confirm);
		assertEquals(context.getString(R.string.addnew_add_subCategory_wrongMsg), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		clickChild(add, 1, 0);
		click(add, R.id.confirm);
		back(screen, main);
		assertShows(main.get(), today, "[寵物] 美容", " 35.0");
	}

	@Test
	public void galleryPhotoShownByDialogTwoAndLeavingWithoutSaving() throws Exception {
		Gallery.path = savePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg"));
		Robolectric.setupContentProvider(Gallery.class, "media");
		ActivityController<MainView> main = start();
		ActivityController<AddNewAccount> screen = addScreen(main);
		AddNewAccount add = screen.get();

		add.findViewById(R.id.photo_button).performClick();
		latest().findViewById(R.id.photos).performClick();
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
		assertThumbnail(add);

		// Robolectric's showDialog runs onPrepareDialog before the dialog's onCreate, Android after
		// it: dialog 2 is made here as Android makes it, and the tap shows it.
		Dialog made = add.onCreateDialog(2);
		made.create();
		add.onPrepareDialog(2, made);
		ReflectionHelpers.<Map<Integer, Dialog>>getField(shadowOf(add), "dialogForId").put(2, made);
		add.findViewById(R.id.photo_button).performClick();
		assertEquals(320, ((BitmapDrawable) ((ImageView) latest().findViewById(R.id.picture)).getDrawable()).getBitmap().getWidth());
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(latest().findViewById(R.id.photoSelect) != null);

		click(add, R.id.back);
		assertTrue(add.isFinishing());
		back(screen, main);
		assertEquals("[" + addRow + "]", rows(main.get()));
		assertFalse(photo(1).exists());
	}

	/** The host's media store for the gallery's answer: the picked picture's row gives its file. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) { return "image/jpeg"; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String where, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void calculatorOpenedAtOnceAndItsModeShownOnTheAddScreen() throws Exception {
		prefs.edit().putBoolean("showCalculator", true).commit();
		ActivityController<MainView> main = start();
		ActivityController<AddNewAccount> screen = addScreen(main);
		ActivityController<Calculator> opened = open(screen);
		Calculator calculator = opened.get();

		keys(calculator, "12.5.");
		assertEquals("12.5", text(calculator, R.id.account));
		assertEquals(20, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		keys(calculator, "<<");
		assertEquals("12", text(calculator, R.id.account));
		keys(calculator, "C80M");
		assertEquals("80", text(calculator, R.id.account));
		assertTrue(context.getSharedPreferences(Calculator.PREF, 0).getBoolean("CashFlowMode", false));
		keys(calculator, "=");
		assertTrue(calculator.isFinishing());
		shadowOf(screen.get()).receiveResult(calculator.getIntent(), Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
		back(opened, screen);
		assertEquals("80", text(screen.get(), R.id.sum));
		assertEquals(context.getString(R.string.status2), text(screen.get(), R.id.status));
		assertEquals("收入", header(screen.get(), 0));

		click(screen.get(), R.id.confirm);
		back(screen, main);
		assertShows(main.get(), today, "[收入] 薪水", " 0.0");
		assertEquals("NTD 80", text(main.get(), R.id.summary_page2_item1_content));
	}

	@Test
	public void calculatorGoesLeftToRightAndANegativeResultFlipsTheMode() throws Exception {
		prefs.edit().putBoolean("vibrateFeedbackKey", false).commit();
		Calculator calculator = calculator();
		keys(calculator, "2+3x");
		assertEquals("5", text(calculator, R.id.account));
		keys(calculator, "4=");
		assertEquals("20", result(calculator));
		keys(calculator, "C9-3/4=");
		assertEquals("1.5", result(calculator));
		assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		keys(calculator, "C5-8=");
		assertEquals("3 " + context.getString(R.string.expense_negative) + " true true", negative(calculator));
		keys(calculator, "C1-4=");
		assertEquals("3 " + context.getString(R.string.income_negative) + " false false", negative(calculator));
	}

	private String negative(Calculator calculator) {
		return result(calculator) + " " + ShadowToast.getTextOfLatestToast() + " "
				+ ((ToggleButton) calculator.findViewById(R.id.status)).isChecked() + " "
				+ context.getSharedPreferences(Calculator.PREF, 0).getBoolean("CashFlowMode", false);
	}

	@Test
	public void changingAnEntry() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		ActivityController<MainView> main = start();
		shadowOf(recordMenu(main.get(), false)).clickOnItem(0);
		ActivityController<AddNewAccount> screen = open(main);
		AddNewAccount add = screen.get();
		assertEquals("120.0 食 (餐飲) 午餐 便當", text(add, R.id.sum) + " " + header(add, 0) + " " + header(add, 1) + " " + header(add, 2));

		enterAmount(add, "C150");
		clickChild(add, 1, 4);
		click(add, R.id.confirm);
		back(screen, main);
		assertShows(main.get(), today, "[食] 點心", " 230.0");
		assertEquals("[[食] 點心, 便當, NTD 150.0, [行] 計程車, NTD 80.0, " + addRow + "]", rows(main.get()));
		assertEquals(2, records().length);
	}

	@Test
	public void updateModeKeepsTheRecordAndItsIdWhileTheAddButtonInserts() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "");
		ActivityController<MainView> main = start();
		shadowOf(recordMenu(main.get(), true)).clickOnItem(0);
		ActivityController<AddNewAccount> screen = open(main);
		takePhoto(screen.get());
		click(screen.get(), R.id.confirm);
		back(screen, main);
		assertTrue(photo(1).length() > 0);

		screen = addScreen(main);
		assertEquals("0", text(screen.get(), R.id.sum));
		enterAmount(screen.get(), "30");
		click(screen.get(), R.id.confirm);
		back(screen, main);
		Record[] records = records();
		assertEquals("1 120.0 2 30.0", records[0].getId() + " " + records[0].getAmount() + " " + records[1].getId() + " "
				+ records[1].getAmount());
	}

	@Test
	public void deletingAnEntry() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		savePhoto(photo(1));
		ActivityController<MainView> main = start();
		shadowOf(recordMenu(main.get(), true)).clickOnItem(1);
		idle();
		assertEquals(context.getString(R.string.mainView_confirm_delete), shadowOf(latest()).getMessage());
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertShows(main.get(), today, "[行] 計程車", " 80.0");
		assertEquals("[[行] 計程車, NTD 80.0, " + addRow + "]", rows(main.get()));
		assertEquals("NTD 80", text(main.get(), R.id.summary_page1_item1_content));
		assertFalse(photo(1).exists());
	}

	@Test
	public void lookingAtAnEntry() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		savePhoto(photo(1));
		ActivityController<MainView> main = start();
		shadowOf(recordMenu(main.get(), false)).clickOnItem(2);
		idle();
		String day = text(main.get().findViewById(R.id.calendar), 0).split("\n")[0];
		assertTrue(Screens.texts(latest().getWindow().getDecorView()).toString().contains(day + ", 類別：, 食,  / , 午餐, 金額：, 120.0, 備註：, 便當"));
		assertEquals(320, ((BitmapDrawable) ((ImageView) latest().findViewById(R.id.detail_photo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void quickMode() throws Exception {
		ActivityController<MainView> main = start();
		main.get().findViewById(R.id.InstantExpenseToggleButton).performClick();
		assertEquals(context.getString(R.string.mainView_fastMode_start), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean(MainView.QUICKMODE_PREF, false));
		main.pause().stop().destroy();

		for (int round = 0; round < 2; round++) {
			main = start();
			ActivityController<AddNewAccount> screen = open(main);
			enterAmount(screen.get(), "45");
			click(screen.get(), R.id.confirm);
			back(screen, main);
			if (round == 0) {
				assertEquals(context.getString(R.string.usageTip_message_fastModeFirstLaunch), shadowOf(latest()).getMessage());
				assertFalse(main.get().isFinishing());
				press(latest(), AlertDialog.BUTTON_NEGATIVE);
			}
			assertTrue(main.get().isFinishing());
		}
		assertEquals(2, records().length);
	}

	@Test
	public void paymentTotalsFollowAddChangeAndDelete() {
		SavingMasterDatabaseService database = new SavingMasterDatabaseService();
		database.openDatabase(context);
		String day = Util.dateFormatToUsualUse(today);
		database.insertOneRecord(new Record(0, 100, "食", "午餐", day, "", "信用卡", "", "", "", 0, 0, "", 0, -1));
		database.insertOneRecord(new Record(0, 50, "行", "計程車", day, "", "現金", "", "", "", 0, 0, "", 0, -1));
		database.insertOneRecord(new Record(0, 1000, "收入", "薪水", day, "銀行", "", "", "", "", 0, 0, "", 1, -1));
		assertTotals(database, "現金 -50.0, 信用卡 -100.0, 銀行 1000.0");

		Record card = database.getRecordById(1);
		card.setAmount(80);
		database.modifyOneRecord(card);
		Record salary = database.getRecordById(3);
		salary.setAmount(1200);
		database.modifyOneRecord(salary);
		assertTotals(database, "現金 -50.0, 信用卡 -80.0, 銀行 1200.0");
		database.delete(2);
		assertTotals(database, "現金 0.0, 信用卡 -80.0, 銀行 1200.0");
		database.closeDatabase();
	}

	/** Main opens MainView, kept under control so that it pauses and resumes around the screens it opens. */
	private static ActivityController<MainView> start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		return Robolectric.buildActivity(MainView.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** `from` pauses and the activity it started last opens, as Android does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from) throws Exception {
		from.pause();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private static ActivityController<AddNewAccount> addScreen(ActivityController<MainView> main) throws Exception {
		main.get().findViewById(R.id.ButtonCalender).performClick();
		return open(main);
	}

	private static void back(ActivityController<?> finished, ActivityController<?> under) {
		finished.pause();
		under.resume();
		idle();
	}

	/** A tap on the amount, the keys in Calculator, and its result handed back. */
	private static void enterAmount(AddNewAccount add, String keys) throws Exception {
		add.findViewById(R.id.sum).performClick();
		Calculator calculator = Screens.follow(add);
		keys(calculator, keys + "=");
		shadowOf(add).receiveResult(calculator.getIntent(), Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
	}

	/** Calculator's keys: digits, ".", "+-x/", "<" DEL, "C" AC, "=" OK and "M" the mode toggle. */
	private static void keys(Activity calculator, String keys) {
		int[] ids = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6,
				R.id.button_7, R.id.button_8, R.id.button_9, R.id.button_dot, R.id.button_add, R.id.button_minus,
				R.id.button_multiply, R.id.button_divide, R.id.button_del, R.id.button_ac, R.id.button_ok, R.id.status };
		for (char key : keys.toCharArray())
			calculator.findViewById(ids["0123456789.+-x/<C=M".indexOf(key)]).performClick();
	}

	private Calculator calculator() {
		return Robolectric.buildActivity(Calculator.class, new Intent(context, Calculator.class).putExtra("SUM", "0")).setup().get();
	}

	private static String result(Calculator calculator) {
		return shadowOf(calculator).getResultIntent().getCharSequenceExtra("RESULT").toString();
	}

	/** The context menu of MainView's first record, by a tap or a long press. */
	private static AlertDialog recordMenu(MainView mainView, boolean longPress) {
		ListView list = mainView.findViewById(R.id.ListView01);
		idle();
		if (longPress)
			list.getChildAt(0).performLongClick();
		else
			list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		return latest();
	}

	/** The photo button's chooser, then the camera app's small picture in "data". */
	private static void takePhoto(AddNewAccount add) {
		add.findViewById(R.id.photo_button).performClick();
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
	}

	private static void assertThumbnail(AddNewAccount add) {
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.photo_button)).getDrawable()).getBitmap();
		assertEquals("64x48", thumbnail.getWidth() + "x" + thumbnail.getHeight());
	}

	/** Where the photo of record `id` belongs: on the external storage, under IsAiZan/photo. */
	private static File photo(int id) {
		return new File(Environment.getExternalStorageDirectory(), "IsAiZan/photo/" + id + ".jpg");
	}

	private static String savePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file.getPath();
	}

	private static void clickGroup(AddNewAccount add, int group) {
		ExpandableListView list = add.findViewById(R.id.ExpandableListView);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		idle();
	}

	private static void clickChild(AddNewAccount add, int group, int child) {
		ExpandableListView list = add.findViewById(R.id.ExpandableListView);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		idle();
	}

	private static String header(AddNewAccount add, int group) {
		idle();
		ExpandableListView list = add.findViewById(R.id.ExpandableListView);
		return text(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))), R.id.tv2);
	}

	private void assertShows(MainView mainView, Calendar day, String row, String total) {
		String label = text(mainView.findViewById(R.id.calendar), 0);
		assertTrue(label, label.startsWith(day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
				+ day.get(Calendar.DAY_OF_MONTH) + " ") && label.endsWith(total));
		assertTrue(rows(mainView).contains(row));
	}

	private Record[] records() {
		return Util.database.getRecordByDate(Util.dateFormatToUsualUse(today));
	}

	private static void assertTotals(SavingMasterDatabaseService database, String totals) {
		PaymentResult payments = database.getAllPayments();
		String shown = "";
		for (int i = 0; i < payments.getCount(); i++)
			shown += (i > 0 ? ", " : "") + payments.getName(i) + " " + payments.getTotal(i);
		assertEquals(totals, shown);
	}

	private static String rows(MainView mainView) {
		return Screens.texts(mainView.findViewById(R.id.ListView01)).toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void calculatorTakesASecondOperandAfterZeroAndShowsEveryResultsMagnitude() {
		prefs.edit().putBoolean("vibrateFeedbackKey", false).commit();
		Calculator calculator = calculator();
		keys(calculator, "+12.5=");
		assertEquals("12.5", result(calculator));
		keys(calculator, "C0/0=");
		assertEquals("0", result(calculator));
		keys(calculator, "C1-123456789=");
		assertEquals(123456788.0, Double.parseDouble(result(calculator)), 0);
	}

	@Test
	public void dateSwitcherMovesTheWayItsButtonsAreNamed() {
		DateSwitcher bar = new DateSwitcher(context);
		bar.findViewById(R.id.previous_month).performClick();
		assertEquals(Util.dateFormatToUsualUse(yesterday) + " ◀", bar.getDate() + " " + text(bar, R.id.previous_month));
		bar.findViewById(R.id.next_month).performClick();
		assertEquals(Util.dateFormatToUsualUse(today) + " ▶", bar.getDate() + " " + text(bar, R.id.next_month));
	}

	@Test
	public void aMonthsSpendingCountLeavesTheIncomeOut() {
		Screens.addRecord(context, today, "食", "午餐", 120, "");
		Screens.addRecord(context, today, "收入", "薪水", 30000, "");
		SavingMasterDatabaseService database = new SavingMasterDatabaseService();
		database.openDatabase(context);
		assertEquals(1, database.totalSpendingCountByMonth(Util.dateFormatToUsualUse(today).substring(0, 6)));
		database.closeDatabase();
	}
}
