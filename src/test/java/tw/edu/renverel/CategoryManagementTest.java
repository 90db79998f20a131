package tw.edu.renverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagementTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private CategoryManagement screen;

	@Test
	public void categoryManagementFromMainViewMenu() throws Exception {
		assertEquals(context.getString(R.string.usageTip_message_cateManag_manual), shadowOf(open()).getMessage());
		assertEquals("支出類別 [食, 衣, 住, 行, 育, 樂, 其他]", shown());
		screen.findViewById(R.id.bar_title).performClick();
		assertEquals("收入類別 [收入]", shown());
		shadowOf(screen).clickMenuItem(1);
		assertEquals("支出類別 [食, 衣, 住, 行, 育, 樂, 其他]", shown());

		shadowOf(screen).clickMenuItem(0);
		((Gallery) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cate_manag_gallery)).setSelection(9);
		idle();
		type("寵物", "飼料");
		assertEquals("支出類別 [食, 衣, 住, 行, 育, 樂, 其他, 寵物]", shown());
		assertEquals(R.drawable.cat_gamez, grid().getAdapter().getItemId(7));
		choose(longPress("寵物"), R.string.cateManag_modify_main);
		type("毛孩");
		choose(longPress("毛孩"), R.string.cateManag_modify_icon);
		AlertDialog icons = ShadowAlertDialog.getLatestAlertDialog();
		GridView iconGrid = (GridView) icons.findViewById(R.id.gridView_for_icon);
		View recycled = iconGrid.getAdapter().getView(0, null, iconGrid);
		assertEquals(1, ((ViewGroup) iconGrid.getAdapter().getView(1, recycled, iconGrid)).getChildCount());
		iconGrid.performItemClick(iconGrid.getChildAt(6), 6, 0);
		assertFalse(icons.isShowing());
		assertEquals("支出類別 [食, 衣, 住, 行, 育, 樂, 其他, 毛孩]", shown());
		assertEquals(R.drawable.cat_foodx, grid().getAdapter().getItemId(7));

		tapCategory("毛孩");
		assertEquals("主類別:毛孩 [飼料, 新增子類別…]", rows());
		tapRow(1);
		type("零食");
		choose(tapRow(0), R.string.cateManag_modify_sub);
		type("罐頭");
		assertEquals("主類別:毛孩 [罐頭, 零食, 新增子類別…]", rows());
		choose(tapRow(1), R.string.cateManag_delete_sub);
		assertEquals("主類別:毛孩 [罐頭, 新增子類別…]", rows());

		((ViewGroup) screen.findViewById(R.id.baseLayoutType2)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
		tapCategory("毛孩");
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void lastCategoryOrSubcategoryIsNotDeleted() throws Exception {
		SavingMasterDatabaseService database = database();
		database.addOneCategory("寵物", 0, R.drawable.cat_gamez);
		database.addOneSubcategory("寵物", 0, "飼料");
		database.closeDatabase();
		open();
		screen.findViewById(R.id.bar_title).performClick();
		choose(longPress("收入"), R.string.cateManag_delete_main);
		assertEquals("僅剩一個主類別，不得刪除", ShadowToast.getTextOfLatestToast());
		assertEquals("[收入]", mains(1));

		screen.findViewById(R.id.bar_title).performClick();
		tapCategory("寵物");
		choose(tapRow(0), R.string.cateManag_delete_sub);
		assertEquals("僅剩一個子類別，不得刪除。", ShadowToast.getTextOfLatestToast());
		assertEquals("[飼料]", subs("寵物", 0));
		assertEquals("主類別:寵物 [飼料, 新增子類別…]", rows());
	}

	@Test
	public void newMainCategoryGetsTheTypedSubcategory() throws Exception {
		open();
		View addButton = ((ViewGroup) screen.findViewById(R.id.baseLayoutType1)).getChildAt(1);
		addButton.performClick();
		type("寵物", "");
		assertEquals(context.getString(R.string.cateManag_add_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("[食, 衣, 住, 行, 育, 樂, 其他]", mains(0));
		addButton.performClick();
		type("寵物", "飼料");
		assertEquals("[飼料]", subs("寵物", 0));
	}

	@Test
	public void changesReachAddNewAccountsLists() throws Exception {
		SharedPreferences groups = context.getSharedPreferences("SAVING_MASTER_PREF", Context.MODE_PRIVATE);
		groups.edit().putInt("MAIN_CATEGORY", 3).putInt("SUB_CATEGORY", 2).commit();
		open();
		choose(longPress("食"), R.string.cateManag_modify_main);
		type("餐飲");
		tapCategory("餐飲");
		choose(tapRow(4), R.string.cateManag_delete_sub);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		choose(longPress("衣"), R.string.cateManag_delete_main);

		// AddNewAccount.getCategory fills its groups from these two calls and the two preferences.
		assertEquals("[餐飲, 住, 行, 育, 樂, 其他]", mains(0));
		assertEquals("[早餐, 午餐, 晚餐, 飲料]", subs("餐飲", 0));
		assertEquals(0, groups.getInt("MAIN_CATEGORY", -1));
		assertEquals(0, groups.getInt("SUB_CATEGORY", -1));
	}

	@Test
	public void dragListviewFromAnExplicitIntent() throws Exception {
		DragListview top = Robolectric.buildActivity(DragListview.class, new Intent(context, DragListview.class)).setup().get();
		idle();
		assertEquals("主類別", ((TextView) top.findViewById(R.id.categoryName)).getText().toString());
		GridView icons = (GridView) top.findViewById(R.id.myGrid);
		int[] expected = { R.drawable.cat_food, R.drawable.cat_cloth, R.drawable.cat_live, R.drawable.cat_travel,
				R.drawable.cat_edu, R.drawable.cat_game, R.drawable.cat_other };
		assertEquals(expected.length, icons.getChildCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
		icons.showContextMenuForChild(icons.getChildAt(2));
		assertEquals("類別管理 [子類別, 修改, 刪除]", dialogList());

		icons.performItemClick(icons.getChildAt(0), 0, 0);
		assertTrue(shadowOf(top).peekNextStartedActivity().getBooleanExtra("subCategoryFlag", false));
		DragListview sub = Screens.follow(top);
		idle();
		assertEquals("子類別", ((TextView) sub.findViewById(R.id.categoryName)).getText().toString());
		GridView subIcons = (GridView) sub.findViewById(R.id.myGrid);
		subIcons.performItemClick(subIcons.getChildAt(3), 3, 3);
		assertEquals("類別管理 [修改, 刪除]", dialogList());
	}

	/** Main → MainView → options item 7, as a user opens the screen; returns the tip it shows. */
	private AlertDialog open() throws Exception {
		MainView mainView = Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
		shadowOf(mainView).clickMenuItem(7);
		screen = Screens.follow(mainView);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private GridView grid() {
		return (GridView) screen.findViewById(R.id.gridview);
	}

	private String shown() {
		return ((TextView) screen.findViewById(R.id.bar_title)).getText() + " " + Screens.texts(grid());
	}

	private String rows() {
		List<String> rows = new ArrayList<String>();
		for (String row : Screens.texts(screen.findViewById(R.id.list_view)))
			rows.add(row.trim());
		return ((TextView) screen.findViewById(R.id.main_title)).getText() + " " + rows;
	}

	private AlertDialog longPress(String category) {
		idle();
		grid().showContextMenuForChild(grid().getChildAt(Screens.texts(grid()).indexOf(category)));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void tapCategory(String category) throws InterruptedException {
		idle();
		int position = Screens.texts(grid()).indexOf(category);
		grid().performItemClick(grid().getChildAt(position), position, position);
		View list = screen.findViewById(R.id.list_view);
		for (int i = 0; i < 50 && list.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100); // the list shows once runDelayAnim's worker has slept
			idle();
		}
	}

	private AlertDialog tapRow(int position) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(AlertDialog menu, int item) {
		AdapterView<?> items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(context.getString(item)))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	/** Types into the latest dialog's fields, in order, and confirms it. */
	private void type(String... texts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<View> edits = new ArrayList<View>();
		collectEdits(dialog.getWindow().getDecorView(), edits);
		for (int i = 0; i < texts.length; i++)
			((EditText) edits.get(i)).setText(texts[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void collectEdits(View view, List<View> edits) {
		if (view instanceof EditText)
			edits.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectEdits(((ViewGroup) view).getChildAt(i), edits);
	}

	private static String dialogList() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + " " + Screens.texts(dialog.findViewById(R.id.ListView01));
	}

	private SavingMasterDatabaseService database() {
		SavingMasterDatabaseService database = new SavingMasterDatabaseService();
		database.openDatabase(context);
		return database;
	}

	private String mains(int type) {
		SavingMasterDatabaseService database = database();
		String names = names(database.getCategory(String.valueOf(type)));
		database.closeDatabase();
		return names;
	}

	private String subs(String main, int type) {
		SavingMasterDatabaseService database = database();
		String names = names(database.getSubcategoryForOneCategory(main, type));
		database.closeDatabase();
		return names;
	}

	private static String names(CategoryResult result) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; result != null && i < result.getCount(); i++)
			names.add(result.getCategory(i));
		return names.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void restoringTheDefaultCategoriesKeepsTheRecords() {
		Calendar today = Calendar.getInstance();
		Screens.addRecord(context, today, "寵物", "飼料", 99, "");
		Screens.addRecord(context, today, "食", "宵夜", 50, "");
		SavingMasterDatabaseService database = database();
		database.restoreToDefaultCategoriesSettings();
		Record[] records = database.getRecordByDate(Util.dateFormatToUsualUse(today));
		database.closeDatabase();
		assertEquals("寵物/飼料 食/宵夜", records[0].getCategory() + "/" + records[0].getSubcategory() + " "
				+ records[1].getCategory() + "/" + records[1].getSubcategory());
		assertEquals("[食, 衣, 住, 行, 育, 樂, 其他]", mains(0));
		assertEquals("[早餐, 午餐, 晚餐, 飲料, 點心]", subs("食", 0));
	}
}
