package com.android.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.edu.renverel.Main;
import tw.edu.renverel.MainView;
import tw.edu.renverel.R;
import tw.edu.renverel.Screens;
import tw.edu.renverel.Util;

/** The statistics charts on a 480x800 screen, as the code lays them out; texts are read as the charts draw them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {
	private static final int PICX = 55, PICY = 130, GRID_X = 410; // CurveChartView's grid origin and width
	private final Context context = RuntimeEnvironment.getApplication();
	private final Calendar today = Calendar.getInstance();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD").commit();
		Util.updateCurrencyString(context);
		// The charts keep the flow choice in static fields, which outlive one test.
		PieChart.subPieChartFlag = false;
		PieChart.SetFlowType(0);
		CurveChart.SetFlowType(0);
	}

	@After
	public void tearDown() {
		Util.closeDB();
	}

	@Test
	public void pieShowsTheMonthsCategoriesFromMainViewsMenu() throws Exception {
		Calendar first = day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		Calendar previous = (Calendar) first.clone();
		previous.add(Calendar.MONTH, -1);
		record(first, "食", "午餐", 120);
		record(first, "樂", "電影", 280);
		record(today, "食", "晚餐", 200);
		record(today, "行", "計程車", 300);
		record(today, "收入", "薪水", 30000);
		record(previous, "衣", "衣服", 990);
		record(previous, "收入", "獎金", 5000);

		PieChart pie = openPie();
		assertEquals(context.getString(R.string.usageTip_message_pieChartFirstLaunch),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		View view = pie.mPieChartView;
		String month = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-";
		assertShows(view, "支出圓餅圖", month + "1 ～ " + month + today.get(Calendar.DAY_OF_MONTH), "類別:全部", "$900",
				"食35%", "行33%", "樂31%", "食", "金額:320.0", "比例:35%");

		touch(view, 30, 60); // the left arrow: the whole previous month
		String last = previous.get(Calendar.YEAR) + "-" + (previous.get(Calendar.MONTH) + 1) + "-";
		assertShows(view, last + "1 ～ " + last + previous.getActualMaximum(Calendar.DAY_OF_MONTH), "$990", "衣", "金額:990.0");

		touch(view, 240, 60); // the date bar: a month picked in "From"
		pickDate("From", today.get(Calendar.YEAR), today.get(Calendar.MONTH), 5);
		assertShows(view, month + "1 ～ " + month + today.getActualMaximum(Calendar.DAY_OF_MONTH), "$900");

		choose(pie, pie.ITEM_SETTING);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 收入&支出
		assertShows(view, "支出收入圓餅圖", "$30900", "收入", "金額:30000.0", "比例:97%");

		touch(view, 240, 620); // a release on the middle of the detail panel
		Intent sub = shadowOf(pie).peekNextStartedActivityForResult().intent;
		Bundle extras = sub.getExtras();
		assertEquals("收入", extras.getString("category"));
		assertEquals(Integer.parseInt(Util.dateFormatToUsualUse(first)), extras.getInt("startDate"));
		assertEquals(first.get(Calendar.YEAR) * 10000 + (first.get(Calendar.MONTH) + 1) * 100
				+ today.getActualMaximum(Calendar.DAY_OF_MONTH), extras.getInt("endDate"));
		assertTrue(extras.getBoolean("subPieChartFlag"));
		PieChart subChart = Screens.follow(pie);
		assertShows(subChart.mPieChartView, "類別:收入", "$30000", "薪水");
	}

	@Test
	public void curveShowsDayWeekAndMonthSeriesForThePickedRange() throws Exception {
		addRangeRecords();
		PieChart pie = openPie();
		choose(pie, PieChart.ITEM_CURVECHART);
		CurveChart curve = Screens.follow(pie);
		View view = chartView(curve);
		String month = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-";
		assertShows(view, "支出曲線圖", month + "1 ～ " + month + today.get(Calendar.DAY_OF_MONTH));

		pickRange(view, 2025, 0, 10, 2024, 11, 28); // an end before the start
		assertEquals(context.getString(R.string.dateFormatErr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertShows(view, month + "1 ～ " + month + today.get(Calendar.DAY_OF_MONTH));
		pickRange(view, 2024, 11, 28, 2025, 0, 10);
		choose(curve, curve.ITEM_SETTING);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 收入&支出
		assertShows(view, "支出收入曲線圖", "2024-12-28 ～ 2025-1-10");

		// Days: 14 points, 10 in the main window; the cursor label gives the date and the net amount.
		assertShows(cursorTo(view, 0, 10), "2024-12-28", "NTD -100");
		assertShows(cursorTo(view, 3, 10), "2024-12-31", "2,000.00", "-50.00", "NTD 1,950");
		assertShows(cursorTo(view, 5, 10), "2025-01-02", "NTD -100");
		touch(view, GRID_X + PICX - 5, 650); // the scope box to the end of the overview strip
		assertShows(cursorTo(view, 9, 10), "2025-01-10", "NTD -30");

		CurveChart.CurveChartView chart = (CurveChart.CurveChartView) view;
		touch(view, chart.mWeekRect.centerX() + PICX, chart.mWeekRect.centerY() + PICY);
		assertShows(cursorTo(view, 0, 2), "2025-01-1", "NTD 1,750");
		assertShows(cursorTo(view, 1, 2), "2025-01-2", "NTD -30");
		touch(view, chart.mMonthRect.centerX() + PICX, chart.mMonthRect.centerY() + PICY);
		assertShows(cursorTo(view, 0, 2), "2024-12", "NTD 1,850");
		assertShows(cursorTo(view, 1, 2), "2025-01", "NTD -130");

		touch(view, 240, 25); // the title goes back to the pie for the same range and flow
		PieChart back = Screens.follow(curve);
		assertTrue(curve.isFinishing());
		assertShows(back.mPieChartView, "支出收入圓餅圖", "2024-12-28 ～ 2025-1-10", "$2280");
	}

	@Test
	public void barChartShowsTheCursorsWeekBySubcategory() throws Exception {
		addRangeRecords();
		PieChart pie = openPie();
		choose(pie, PieChart.ITEM_CURVECHART);
		CurveChart curve = Screens.follow(pie);
		CurveChart.CurveChartView view = (CurveChart.CurveChartView) chartView(curve);
		pickRange(view, 2024, 11, 28, 2025, 0, 10);
		choose(curve, curve.ITEM_SETTING);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		touch(view, view.mWeekRect.centerX() + PICX, view.mWeekRect.centerY() + PICY);
		cursorTo(view, 0, 2);
		touch(view, view.mDetailRect.centerX() + PICX, view.mDetailRect.centerY() + PICY);

		BarChart bar = Screens.follow(curve);
		assertEquals("支出收入長條圖", text(bar, R.id.title));
		assertEquals("2024-12-28～2025-01-03", text(bar, R.id.date));
		assertEquals("共5項     合計 $1750.0 NTD", text(bar, R.id.summary));
		assertEquals("[[食]早餐, 4.4%, $-100, [食]午餐, 3.1%, $-70, [食]晚餐, 1.3%, $-30, [行]計程車, 2.2%, $-50, "
				+ "[收入]獎金, 88.9%, $2,000, 共5項     合計 $1,750 NTD]", shown(bars(bar)).toString());

		// A fling to the left shows the next week.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 300, 0));
		assertEquals("2025-01-04～2025-01-10", text(bar, R.id.date));
		assertEquals("[[樂]電影, 100.0%, $-30, 共1項     合計 $-30 NTD]", shown(bars(bar)).toString());
	}

	@Test
	public void shareStoresTheChartsPictureAfterSigningIn() throws Exception {
		System.setProperty("facebook.stub.dir", folder.getRoot().getPath());
		record(today, "食", "午餐", 120);
		PieChart pie = openPie();
		share(pie);
		assertEquals("登入FACEBOOK成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder.getRoot().list().length);
		share(pie);
		String range = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-1 \uff5e "
				+ today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
		assertEquals("統計圖表:圓餅圖    日期:" + range + "類別全部    總金額:120", uploaded(1, 480, 640));

		choose(pie, PieChart.ITEM_CURVECHART);
		CurveChart curve = Screens.follow(pie);
		share(curve); // the saved session is used: no second sign-in
		assertEquals("統計圖表： 支出曲線圖    日期：" + range, uploaded(2, 480, 800));
	}

	@Test
	public void aFailedUploadClosesTheProgressAndSaysSo() throws Exception {
		System.setProperty("facebook.stub.dir", folder.newFile("photos").getPath()); // the service can't store it
		record(today, "食", "午餐", 120);
		PieChart pie = openPie();
		share(pie);
		share(pie);
		for (int i = 0; i < 500 && !"上傳失敗！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("上傳失敗！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void arrowsMoveAWholeMonthAcrossTheYearsEnd() throws Exception {
		record(day(2024, 1, 29), "食", "午餐", 60);
		record(day(2023, 1, 10), "食", "晚餐", 999);
		Intent range = range(2023, 11, 15, 2024, 0, 10);
		PieChart pie = startPie(range);
		touch(pie.mPieChartView, 450, 60);
		assertShows(pie.mPieChartView, "2024-2-1 ～ 2024-2-29", "$60");
		touch(pie.mPieChartView, 30, 60);
		assertShows(pie.mPieChartView, "2024-1-1 ～ 2024-1-31");

		CurveChart curve = Robolectric.buildActivity(CurveChart.class, range.setClass(context, CurveChart.class)).setup().get();
		touch(chartView(curve), 30, 60);
		assertShows(chartView(curve), "2023-11-1 ～ 2023-11-30");
		touch(chartView(curve), 450, 60);
		assertShows(chartView(curve), "2023-12-1 ～ 2023-12-31");
	}

	@Test
	public void pieMonthsHaveTheirOwnLength() throws Exception {
		PieChart pie = startPie(range(2024, 2, 1, 2024, 2, 31));
		View view = pie.mPieChartView;
		touch(view, 30, 60);
		assertShows(view, "2024-2-1 ～ 2024-2-29");
		touch(view, 30, 60);
		assertShows(view, "2024-1-1 ～ 2024-1-31");
		touch(view, 240, 60);
		pickDate("From", 2023, 1, 3);
		assertShows(view, "2023-2-1 ～ 2023-2-28");
		touch(view, 240, 60);
		pickDate("From", 2024, 3, 30);
		assertShows(view, "2024-4-1 ～ 2024-4-30");
	}

	@Test
	public void pieMergesTheTenthAndLaterCategoriesIntoOther() throws Exception {
		String[] categories = { "食", "衣", "住", "行", "育", "樂", "醫療", "寵物", "旅行", "捐款", "保險" };
		for (int i = 0; i < categories.length; i++)
			record(day(2024, 4, 1 + i), categories[i], "", 110 - 10 * i);
		PieChart pie = startPie(range(2024, 4, 1, 2024, 4, 31));
		PieChart.SampleView view = pie.mPieChartView;
		assertEquals(9, view.count);
		assertEquals("其他", view.categories[8]);
		assertEquals(30 + 20 + 10, view.spend[8], 0);
		assertShows(view, "$660", "食16%", "衣15%", "其他9%");

		touch(view, view.mNextRect.centerX(), view.mNextRect.centerY()); // the merged slice: no single category
		assertShows(view, "金額:60.0");
		touch(view, 240, 620);
		assertNull(shadowOf(pie).getNextStartedActivity());
		touch(view, view.mPreviousRect.centerX(), view.mPreviousRect.centerY());
		assertShows(view, "金額:110.0");
		touch(view, 240, 620);
		assertEquals("食", shadowOf(pie).getNextStartedActivity().getStringExtra("category"));
	}

	@Test
	public void curveBarStartsInTheNewWindowAfterTheScopeWasMoved() throws Exception {
		addRangeRecords();
		CurveChart curve = Robolectric.buildActivity(CurveChart.class,
				range(2024, 11, 28, 2025, 0, 10).setClass(context, CurveChart.class)).setup().get();
		View view = chartView(curve);
		assertShows(view, "2024-12-30");
		touch(view, GRID_X + PICX - 5, 650); // the scope box to the end of the overview strip
		choose(curve, curve.ITEM_SETTING);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertShows(view, "收入曲線圖", "2024-12-30");
	}

	private void record(Calendar day, String category, String subcategory, float amount) {
		Screens.addRecord(context, day, category, subcategory, amount, "");
	}

	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month, dayOfMonth);
		return day;
	}

	/** Expense and income from 2024-12-27 to 2025-01-10; the day before the range must not count. */
	private void addRangeRecords() {
		record(day(2024, 11, 27), "食", "早餐", 999);
		record(day(2024, 11, 28), "食", "早餐", 100);
		record(day(2024, 11, 31), "行", "計程車", 50);
		record(day(2024, 11, 31), "收入", "獎金", 2000);
		record(day(2025, 0, 2), "食", "午餐", 70);
		record(day(2025, 0, 2), "食", "晚餐", 30);
		record(day(2025, 0, 10), "樂", "電影", 30);
	}

	/** A range as one chart hands it to the other (months from 0). */
	private static Intent range(int stYear, int stMonth, int stDay, int enYear, int enMonth, int enDay) {
		return new Intent().putExtra("mStYear", stYear).putExtra("mStMonth", stMonth).putExtra("mStDay", stDay)
				.putExtra("mEnYear", enYear).putExtra("mEnMonth", enMonth).putExtra("mEnDay", enDay);
	}

	/** The pie for a range, as the curve chart opens it; it reads the database that MainView opens. */
	private PieChart startPie(Intent range) {
		Util.setDB(context);
		return Robolectric.buildActivity(PieChart.class, range.setClass(context, PieChart.class)).setup().get();
	}

	private PieChart openPie() throws Exception {
		MainView mainView = Screens.follow(Robolectric.buildActivity(Main.class).setup().get());
		choose(mainView, 2);
		return Screens.follow(mainView);
	}

	/** Opens the options menu as the menu key does and picks an item that it holds. */
	private static void choose(Activity activity, int item) {
		activity.openOptionsMenu();
		idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(item));
		menu.performIdentifierAction(item, 0);
		idle();
	}

	private static void pickDate(String title, int year, int month, int dayOfMonth) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(picker).getTitle().toString());
		picker.updateDate(year, month, dayOfMonth);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The curve's date bar opens "From" and then "To". */
	private static void pickRange(View curve, int stYear, int stMonth, int stDay, int enYear, int enMonth, int enDay) {
		touch(curve, 240, 60);
		pickDate("From", stYear, stMonth, stDay);
		pickDate("To", enYear, enMonth, enDay);
	}

	/** Drags the curve's cursor onto point `index` of the `points` shown in the main window. */
	private static View cursorTo(View curve, int index, int points) {
		float x = Math.min(400, index * (float) GRID_X / (points - 1));
		touch(curve, PICX + 2 + x, 300);
		return curve;
	}

	private static void share(Activity chart) {
		shown(chartView(chart)); // the chart as it is on the screen
		choose(chart, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the upload's toast, then returns the caption of the `count`th picture stored. */
	private String uploaded(int count, int width, int height) throws Exception {
		for (int i = 0; i < 500 && !"上傳成功！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("上傳成功！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		File[] pictures = folder.getRoot().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(count, pictures.length);
		File picture = pictures[0];
		for (File p : pictures)
			if (p.lastModified() > picture.lastModified()) picture = p;
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
		return new String(Files.readAllBytes(new File(picture.getPath().replace(".jpg", ".txt")).toPath()),
				StandardCharsets.UTF_8);
	}

	private static View chartView(Activity chart) {
		return ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static View bars(BarChart bar) {
		return ((ViewFlipper) bar.findViewById(R.id.vf)).getCurrentView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shown(view);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void assertShows(View view, String... texts) {
		List<String> shown = shown(view);
		for (String text : texts)
			assertTrue(text + " in " + shown, shown.contains(text));
	}

	/** The texts that the view draws once its animations (frames that ask for another) have settled. */
	private static List<String> shown(View view) {
		final List<String> texts = new ArrayList<String>();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame == 0 || view.isDirty() && frame < 30; frame++) {
			texts.clear();
			view.draw(new Canvas(bitmap) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					texts.add(text);
					super.drawText(text, x, y, paint);
				}
			});
		}
		return texts;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
