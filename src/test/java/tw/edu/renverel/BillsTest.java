package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.edu.renverel.database.PaymentResult;
import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;
import tw.edu.renverel.database.TransferRecord;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void accountsOpenFromTheMenuAndAreChangedThroughTheirDialogs() throws Exception {
		Screens.addRecord(context, Calendar.getInstance(), "食", "午餐", 120, "");
		Screens.addRecord(context, Calendar.getInstance(), "收入", "薪水", 1000, "");
		book("食", "", "信用卡", 300);
		BillManagement bills = openAccounts();
		assertEquals("[現金, 880.00, 信用卡, -300.00, 銀行, 0.00, 新增帳戶…]", rows(bills));
		ListView list = (ListView) bills.findViewById(R.id.ListView01);
		TextView total = (TextView) list.getChildAt(1).findViewById(R.id.total);
		assertEquals(context.getResources().getColor(R.drawable.billred), total.getCurrentTextColor());
		assertEquals(0xffe0a800, iconColour(list, 0));

		choose(bills, 1, false, 0);
		assertEquals("修改帳戶-[信用卡]信用卡", title());
		fill("花旗卡", 2);
		assertEquals("[現金, 880.00, 花旗卡, -300.00, 銀行, 0.00, 新增帳戶…]", rows(bills));
		assertEquals(0xff7a4a2a, iconColour(list, 1));

		choose(bills, 2, true, 1);
		confirm();
		assertEquals("已刪除", ShadowToast.getTextOfLatestToast());
		choose(bills, 2, false, -1);
		fill("悠遊卡", 1);
		assertEquals("新增帳戶：[信用卡]悠遊卡", ShadowToast.getTextOfLatestToast());
		shadowOf(bills).clickMenuItem(R.id.bill_new);
		fill("郵局", 2);
		assertEquals("[現金, 880.00, 花旗卡, -300.00, 悠遊卡, 0.00, 郵局, 0.00, 新增帳戶…]", rows(bills));
	}

	@Test
	public void transfersOpenFromTheAccountsMenuAndMoveMoney() throws Exception {
		BillManagement bills = openAccounts();
		Menu menu = new RoboMenu(bills);
		bills.onCreateOptionsMenu(menu);
		assertEquals("轉帳", menu.findItem(R.id.bill_transfer).getTitle().toString());
		shadowOf(bills).clickMenuItem(R.id.bill_transfer);
		BillTransfer transfer = Screens.follow(bills);
		assertEquals("[轉出, 現金, 轉入, 信用卡, 類別, 一般轉帳, 備註]", groups(transfer));

		pick(transfer, 0, 2);
		pick(transfer, 1, 0);
		pick(transfer, 2, 1);
		edit("還卡費");
		click(transfer, ExpandableListView.getPackedPositionForGroup(2));
		longPress(transfer, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已刪除", ShadowToast.getTextOfLatestToast());
		click(transfer, ExpandableListView.getPackedPositionForGroup(3));
		edit("三月");
		assertEquals("[轉出, 銀行, 轉入, 現金, 類別, 還卡費, 還卡費, 新增..., 備註, 三月]", groups(transfer));

		transfer.findViewById(R.id.sum).performClick();
		IntentForResult calculator = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals(Calculator.class.getName(), calculator.intent.getComponent().getClassName());
		assertTrue(calculator.intent.getBooleanExtra("TRANSFER_MODE", false));
		shadowOf(transfer).receiveResult(calculator.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", "500"));
		assertEquals("500", ((TextView) transfer.findViewById(R.id.sum)).getText().toString());
		transfer.findViewById(R.id.calendar).performClick();
		transfer.findViewById(R.id.next_month).performClick();
		View camera = transfer.findViewById(R.id.camera);
		camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		confirm();
		Intent capture = shadowOf(transfer).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(transfer).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

		transfer.findViewById(R.id.confirm).performClick();
		assertTrue(transfer.isFinishing());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		SavingMasterDatabaseService database = open();
		TransferRecord saved = database.getTransferRecord(1);
		assertEquals("500.0 3 1 還卡費 " + Util.dateFormatToUsualUse(tomorrow) + " 三月", saved.getAmount() + " "
				+ saved.getIdFromPayment() + " " + saved.getIdToPayment() + " "
				+ database.getTransferCategory(saved.getIdTransferCategory()) + " " + saved.getDate() + " " + saved.getRemark());
		database.closeDatabase();
		File photo = new File(context.getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()),
				BillTransfer.IMG_FILE_HEAD + "1.jpg");
		assertTrue(photo.delete());

		shadowOf(bills).receiveResult(transfer.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("[現金, 500.00, 信用卡, 0.00, 銀行, -500.00, 新增帳戶…]", rows(bills));
		shadowOf(bills).clickMenuItem(R.id.bill_transfer);
		assertEquals("[轉出, 銀行, 轉入, 現金, 類別, 還卡費, 備註]", groups(Screens.follow(bills)));
	}

	@Test
	public void aTransferShowsInTheDayListWhereItIsChangedLookedAtAndDeleted() throws Exception {
		Screens.addRecord(context, Calendar.getInstance(), "食", "午餐", 120, "");
		File photos = new File(context.getString(R.string.photo_save_path, Environment.getExternalStorageDirectory()));
		File recordPhoto = new File(photos, "1.jpg"), transferPhoto = new File(photos, BillTransfer.IMG_FILE_HEAD + "1.jpg");
		photos.mkdirs();
		assertTrue(recordPhoto.createNewFile());
		try (FileOutputStream out = new FileOutputStream(transferPhoto)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
		shadowOf(main.get()).clickMenuItem(8);
		BillManagement bills = Screens.follow(main.get());
		bills.clickTransfer(null);
		BillTransfer transfer = Screens.follow(bills);
		((TextView) transfer.findViewById(R.id.sum)).setText("700");
		transfer.findViewById(R.id.confirm).performClick();
		main.pause().resume();
		assertEquals("[[食] 午餐,  120.0, [一般轉帳] 現金 → 信用卡,  700.0, 新增一筆記錄…]", rows(main.get()));
		assertEquals("[現金, -820.00, 信用卡, 700.00, 銀行, 0.00, 新增帳戶…]", accounts(main.get()));

		dayMenu(main.get(), 1).clickOnItem(0);
		transfer = Screens.follow(main.get());
		assertEquals("700 [轉出, 現金, 轉入, 信用卡, 類別, 一般轉帳, 備註]", text(transfer, R.id.sum) + " " + groups(transfer));
		((TextView) transfer.findViewById(R.id.sum)).setText("650");
		transfer.findViewById(R.id.confirm).performClick();
		main.pause().resume();
		dayMenu(main.get(), 1).clickOnItem(2);
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screens.texts(detail.getWindow().getDecorView()).toString().contains("一般轉帳,  / , 現金 → 信用卡, 金額：, 650.0"));
		assertNotNull(((ImageView) detail.findViewById(R.id.detail_photo)).getDrawable()); // the record's 1.jpg is empty

		confirm();
		dayMenu(main.get(), 1).clickOnItem(1);
		confirm();
		assertEquals("[[食] 午餐,  120.0, 新增一筆記錄…]", rows(main.get()));
		assertEquals("[現金, -120.00, 信用卡, 0.00, 銀行, 0.00, 新增帳戶…]", accounts(main.get()));
		assertFalse(transferPhoto.exists());
		assertTrue(recordPhoto.exists());
	}

	@Test
	public void balancesCountExpensesIncomeAndTransfers() {
		book("食", "", "現金", 120);
		book("收入", "現金", "", 1000);
		book("收入", "銀行", "", 50);
		book("住", "", "銀行", 20);
		SavingMasterDatabaseService database = open();
		database.insertTransferRecord(new TransferRecord(0, 300, 1, 2, database.insertTransferCategory("還卡費"), "20240301", ""));
		database.insertTransferRecord(new TransferRecord(0, 10, 3, 1, database.insertTransferCategory("提款"), "20240302", ""));
		PaymentResult totals = database.getAllPaymentsTotal();
		database.closeDatabase();
		assertEquals("現金 590.0, 信用卡 300.0, 銀行 20.0", totals.getName(0) + " " + totals.getTotal(0) + ", "
				+ totals.getName(1) + " " + totals.getTotal(1) + ", " + totals.getName(2) + " " + totals.getTotal(2));
	}

	@Test
	public void theFootShowsCapitalDebtAndBalanceInGreenOrRed() {
		book("收入", "現金", "", 1000);
		book("食", "", "信用卡", 300);
		BillManagement bills = Robolectric.buildActivity(BillManagement.class).setup().get();
		assertEquals("1,000.00 -300.00 700.00", foot(bills));
		int green = context.getResources().getColor(R.drawable.billgreen);
		assertEquals(green, ((android.graphics.drawable.ColorDrawable) bills.findViewById(R.id.total_balance).getBackground()).getColor());

		book("衣", "", "信用卡", 800);
		bills.clickTransfer(null);
		shadowOf(bills).receiveResult(shadowOf(bills).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("1,000.00 -1,100.00 -100.00", foot(bills));
		int red = context.getResources().getColor(R.drawable.billred);
		assertEquals(red, ((android.graphics.drawable.ColorDrawable) bills.findViewById(R.id.total_balance_tag).getBackground()).getColor());
	}

	@Test
	public void accountsRefuseBlankOrDuplicateNamesAndDeletingTheLastOne() {
		BillManagement bills = Robolectric.buildActivity(BillManagement.class).setup().get();
		bills.findViewById(R.id.new_bill).performClick();
		fill("   ", 0);
		assertEquals("帳戶名稱不能空白", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		fill("銀行", 0);
		assertEquals("已經有同名的帳戶了", ShadowToast.getTextOfLatestToast());
		choose(bills, 0, false, 0);
		fill("銀行", 0);
		assertEquals("已經有同名的帳戶了", ShadowToast.getTextOfLatestToast());
		fill("現金", 2);
		assertEquals("帳戶已修改", ShadowToast.getTextOfLatestToast());
		assertEquals("[現金, 0.00, 信用卡, 0.00, 銀行, 0.00, 新增帳戶…]", rows(bills));

		for (int i = 0; i < 3; i++) {
			choose(bills, 0, false, 1);
			confirm();
		}
		assertEquals("至少要留一個，不能再刪了", ShadowToast.getTextOfLatestToast());
		assertEquals("[銀行, 0.00, 新增帳戶…]", rows(bills));
	}

	@Test
	public void transfersRefuseTheSameAccountTwiceAndDeletingTheLastCategory() {
		MainView.long_selected_item_id = null; // a new transfer, as BillManagement.clickTransfer opens it
		BillTransfer transfer = Robolectric.buildActivity(BillTransfer.class).setup().get();
		pick(transfer, 1, 0);
		transfer.findViewById(R.id.confirm).performClick();
		assertEquals("轉出和轉入不能是同一個帳戶", ShadowToast.getTextOfLatestToast());
		assertFalse(transfer.isFinishing());
		SavingMasterDatabaseService database = open();
		assertEquals("1", database.getTransRecordNextId());
		database.closeDatabase();

		click(transfer, ExpandableListView.getPackedPositionForGroup(2));
		longPress(transfer, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("至少要留一個，不能再刪了", ShadowToast.getTextOfLatestToast());
		assertEquals("[轉出, 現金, 轉入, 現金, 類別, 一般轉帳, 一般轉帳, 新增..., 備註]", groups(transfer));
	}

	private static BillManagement openAccounts() throws Exception {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		assertEquals("帳戶管理", shadowOf(main).getOptionsMenu().findItem(8).getTitle().toString());
		shadowOf(main).clickMenuItem(8);
		return Screens.follow(main);
	}

	/** The context menu of a row of MainView's day list. */
	private static ShadowAlertDialog dayMenu(MainView main, int position) {
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		list.setSelection(position); // scrolled to it
		idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The accounts as BillManagement lists them, opened from MainView's menu. */
	private static String accounts(MainView main) throws Exception {
		shadowOf(main).clickMenuItem(8);
		return rows(Screens.<BillManagement>follow(main));
	}

	/** Taps (or long-presses) an account row and picks a context menu item; -1 for the add row, which opens its dialog at once. */
	private static void choose(BillManagement bills, int position, boolean longPress, int item) {
		ListView list = (ListView) bills.findViewById(R.id.ListView01);
		if (longPress)
			list.getChildAt(position).performLongClick();
		else
			list.performItemClick(list.getChildAt(position), position, position);
		if (item >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void fill(String name, int kind) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.bill_name)).setText(name);
		((Spinner) dialog.findViewById(R.id.spinnner)).setSelection(kind);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void edit(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static int iconColour(ListView list, int position) {
		ImageView icon = (ImageView) list.getChildAt(position).findViewById(R.id.icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(16, 16);
	}

	/** The rows of the screen's list: MainView's day list or BillManagement's accounts. */
	private static String rows(Activity screen) {
		return Screens.texts(screen.findViewById(R.id.ListView01)).toString();
	}

	private static String foot(BillManagement bills) {
		return text(bills, R.id.total_income) + " " + text(bills, R.id.total_expense) + " " + text(bills, R.id.total_balance);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String groups(BillTransfer transfer) {
		return Screens.texts(transfer.findViewById(R.id.ExpandableListView)).toString();
	}

	/** Opens a group of the transfer list and taps one of its children. */
	private static void pick(BillTransfer transfer, int group, int child) {
		click(transfer, ExpandableListView.getPackedPositionForGroup(group));
		click(transfer, ExpandableListView.getPackedPositionForChild(group, child));
	}

	private static void click(BillTransfer transfer, long packed) {
		ExpandableListView list = (ExpandableListView) transfer.findViewById(R.id.ExpandableListView);
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(null, flat, flat);
		idle();
	}

	private static void longPress(BillTransfer transfer, int group, int child) {
		ExpandableListView list = (ExpandableListView) transfer.findViewById(R.id.ExpandableListView);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.getChildAt(flat - list.getFirstVisiblePosition()).performLongClick();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private SavingMasterDatabaseService open() {
		SavingMasterDatabaseService database = new SavingMasterDatabaseService();
		database.openDatabase(context);
		return database;
	}

	/** Saves today's record through the app's database service; category 收入 is income. */
	private void book(String category, String in, String out, float amount) {
		SavingMasterDatabaseService database = open();
		database.insertOneRecord(new Record(0, amount, category, "", Util.dateFormatToUsualUse(Calendar.getInstance()),
				in, out, "", "", "", 0, 0, "", category.equals("收入") ? 1 : 0, -1));
		database.closeDatabase();
	}

	@Test
	public void aTransfersFractionAndUtilsNumbersSurviveACommaDecimalMark() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(1234.57f, Util.formatNumber(1234.567f), 0);
			SavingMasterDatabaseService database = open();
			database.insertTransferRecord(new TransferRecord(0, 5.5f, 1, 2, database.insertTransferCategory("還卡費"),
					Util.dateFormatToUsualUse(Calendar.getInstance()), ""));
			database.closeDatabase();
			MainView main = Robolectric.buildActivity(MainView.class).setup().get();
			dayMenu(main, 0).clickOnItem(0);
			BillTransfer transfer = Screens.follow(main);
			assertEquals("5.5", text(transfer, R.id.sum));
			transfer.findViewById(R.id.confirm).performClick();
			database = open();
			assertEquals(5.5f, database.getTransferRecord(1).getAmount(), 0);
			database.closeDatabase();
		} finally {
			Locale.setDefault(locale);
			MainView.long_selected_item_id = null;
		}
	}
}
