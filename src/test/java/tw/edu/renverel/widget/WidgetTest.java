package tw.edu.renverel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tw.edu.renverel.Main;
import tw.edu.renverel.MainView;
import tw.edu.renverel.R;
import tw.edu.renverel.Screens;
import tw.edu.renverel.Util;

/** The home screen (Robolectric's widget host) places the widget, shows it and delivers its taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Calendar today = Calendar.getInstance();
	private ShadowAppWidgetManager host;

	@Before
	public void setUp() {
		prefs.edit().putString(context.getString(R.string.MAIN_CURRENCY_KEY), "NTD").commit();
		Util.updateCurrencyString(context);
		host = shadowOf(AppWidgetManager.getInstance(context));
		// Each update is shown from the RemoteViews alone, as after the home screen is rebuilt.
		host.setAlwaysRecreateViewsDuringUpdate(true);
	}

	@Test
	public void placingTheWidgetSwipesToAStyleAndBuildsIt() {
		Util.database = null; // the app has not opened its database in this process
		int id = host.createWidget(IsAiZanWidgetProvider.class, R.layout.widget_page);
		IsAiZanWidgetConfiguration config = configure(id);
		assertEquals("透明型 [R2, R1]", screen(config));
		swipe(config, 300, 100);
		assertEquals("經典黑 [L1, R2]", screen(config));
		swipe(config, 300, 100);
		assertEquals("珍珠白 [L2, L1]", screen(config));
		swipe(config, 300, 100);
		assertEquals("珍珠白 [L2, L1]", screen(config));
		swipe(config, 100, 300);
		assertEquals("經典黑 [L1, R2]", screen(config));

		config.findViewById(R.id.widget_style_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
		assertEquals(1, prefs.getInt("WIDGET_STYLE", -1));
		assertTrue(prefs.getBoolean("WIDGET_ENABLE", false));
		assertEquals(R.drawable.widget_background_black, image(id, R.id.w_body));
		assertEquals(R.drawable.widget_tab_focus_black, image(id, R.id.w_tab1));
		assertEquals(R.drawable.widget_tab_unfocus_black, image(id, R.id.w_tab2));
		assertEquals("[概況, 收支, 預算, 今日支出：, NTD  0.0, 本月總支出：, NTD 0.0, 每日平均：, NTD 0.0, 最大支出：, 沒有記錄, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());
	}

	@Test
	public void usingTheWidgetShowsThisMonthOnEachTabAndFollowsTheApp() throws Exception {
		Screens.addRecord(context, today, "食", "午餐", 120, "便當");
		Screens.addRecord(context, today, "行", "計程車", 80, "");
		Screens.addRecord(context, today, "收入", "薪水", 1000, "");
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.add(Calendar.MONTH, -1);
		Screens.addRecord(context, lastMonth, "食", "晚餐", 500, "");
		prefs.edit().putString("budgetKey", "2000").commit();
		int id = place(0);

		String tabs = "[概況, 收支, 預算, 今日支出：, NTD  200.0, ";
		String pageOne = tabs + "本月總支出：, NTD 200.0, 每日平均：, NTD " + 200f / today.get(Calendar.DATE)
				+ ", 最大支出：, [食] 午餐 NTD 120, 記一筆]";
		assertEquals(pageOne, Screens.texts(host.getViewFor(id)).toString());
		tap(id, R.id.w_tab2);
		assertEquals(tabs + "本月收入：, NTD 1000.0, 本月支出：, NTD 200.0, 收支差額：, NTD 800.0, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());
		assertEquals(R.drawable.widget_tab_focus_transparent, image(id, R.id.w_tab2));
		tap(id, R.id.w_tab3);
		assertEquals(tabs + "本月預算：, NTD 2000, 本月支出：, NTD 200.0, 剩餘預算：, NTD 1800.0, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());
		assertEquals(R.drawable.battery80, image(id, R.id.w_battery));
		tap(id, R.id.w_tab1);
		assertEquals(pageOne, Screens.texts(host.getViewFor(id)).toString());
		tap(id, R.id.w_tab3);

		tap(id, R.id.w_record_confirm);
		assertEquals(tabs + "本月預算：, NTD 2000, 本月支出：, NTD 200.0, 剩餘預算：, NTD 1800.0, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, started).setup().get();
		ActivityController<MainView> mainView = Robolectric.buildActivity(MainView.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Screens.addRecord(context, today, "食", "點心", 50, "");
		mainView.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[概況, 收支, 預算, 今日支出：, NTD  250.0, 本月預算：, NTD 2000, 本月支出：, NTD 250.0, 剩餘預算：, NTD 1750.0, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());

		ComponentName provider = new ComponentName(context, IsAiZanWidgetProvider.class);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("WIDGET_ENABLE", true));
	}

	@Test
	public void placingTheWidgetWhileTheAppIsOpenLeavesTheAppsDatabaseOpen() {
		Screens.addRecord(context, today, "食", "午餐", 120, "");
		ActivityController<MainView> mainView = Robolectric.buildActivity(MainView.class).setup();
		mainView.pause().stop(); // Home
		int id = place(0);
		assertEquals("NTD  120.0", text(host.getViewFor(id), R.id.w_today_expense_content));
		mainView.restart().resume(); // back to the app
		assertEquals("NTD 120", text(mainView.get().getWindow().getDecorView(), R.id.summary_page1_item1_content));
	}

	@Test
	public void aNewProcessAnUpdateAndAResizeFromTheHomeScreenShowTheTabInFocus() throws Exception {
		Screens.addRecord(context, today, "收入", "薪水", 1000, "");
		int id = place(0);
		for (Field field : IsAiZanWidgetProvider.class.getDeclaredFields())
			if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
				field.setAccessible(true);
				field.set(null, null); // the process was ended, and the next broadcast starts a new one
			}
		tap(id, R.id.w_tab2);
		String pageTwo = "[概況, 收支, 預算, 今日支出：, NTD  0.0, 本月收入：, NTD 1000.0, 本月支出：, NTD 0.0, 收支差額：, NTD 1000.0, 記一筆]";
		assertEquals(pageTwo, Screens.texts(host.getViewFor(id)).toString());

		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(context, IsAiZanWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pageTwo, Screens.texts(host.getViewFor(id)).toString());

		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) // resized
				.setComponent(new ComponentName(context, IsAiZanWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pageTwo, Screens.texts(host.getViewFor(id)).toString());
	}

	@Test
	public void theWhiteStyleIsStoredAndAppliedOnEveryTab() {
		int id = place(2);
		assertEquals(2, prefs.getInt("WIDGET_STYLE", -1));
		int green = context.getResources().getColor(R.drawable.billgreen);
		for (int tab : new int[] { R.id.w_tab1, R.id.w_tab2, R.id.w_tab1 }) {
			tap(id, tab);
			View widget = host.getViewFor(id);
			assertEquals(R.drawable.widget_background_white, image(id, R.id.w_body));
			assertEquals(R.drawable.widget_tab_focus_white, image(id, tab));
			assertEquals("概況", text(widget, R.id.w_tab1_text));
			assertEquals(0xff000000, color(widget, R.id.w_tab1_text));
			assertEquals(0xff646464, color(widget, R.id.w_item2_label));
		}
		assertEquals(green, color(host.getViewFor(id), R.id.w_item2_content));
		IsAiZanWidgetConfiguration config = configure(id);
		assertEquals(green, color(config.findViewById(R.id.widget_flip3), R.id.w_item2_content));
	}

	@Test
	public void theBudgetGaugeShowsTheShareLeftInBands() {
		Screens.addRecord(context, today, "食", "午餐", 200, "");
		int id = place(0);
		String[][] bands = { { "10000", "battery100" }, { "2000", "battery80" }, { "700", "battery60" },
				{ "400", "battery40" }, { "280", "battery20" }, { "220", "battery0" }, { "150", "battery0" },
				{ "0", "battery0" }, { null, "battery0" } };
		for (String[] band : bands) {
			prefs.edit().putString("budgetKey", band[0]).commit();
			tap(id, R.id.w_tab3);
			assertEquals(band[0], band[1], context.getResources().getResourceEntryName(image(id, R.id.w_battery)));
			assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.w_battery).getVisibility());
		}
		assertEquals("[概況, 收支, 預算, 今日支出：, NTD  200.0, 本月預算：, 請到設定輸入預算, 本月支出：, NTD 200.0, 剩餘預算：, 無, 記一筆]",
				Screens.texts(host.getViewFor(id)).toString());
		prefs.edit().putString("budgetKey", "150").commit();
		tap(id, R.id.w_tab3);
		assertEquals("NTD -50.0", text(host.getViewFor(id), R.id.w_item3_content));
		tap(id, R.id.w_tab2);
		assertEquals(View.GONE, host.getViewFor(id).findViewById(R.id.w_battery).getVisibility());
	}

	/** The home screen places a widget, opens the style picker, swipes `swipes` pages on and takes that style. */
	private int place(int swipes) {
		int id = host.createWidget(IsAiZanWidgetProvider.class, R.layout.widget_page);
		IsAiZanWidgetConfiguration config = configure(id);
		for (int i = 0; i < swipes; i++)
			swipe(config, 300, 100);
		config.findViewById(R.id.widget_style_select).performClick();
		return id;
	}

	private IsAiZanWidgetConfiguration configure(int id) {
		return Robolectric.buildActivity(IsAiZanWidgetConfiguration.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	private static void swipe(Activity config, float fromX, float toX) {
		View background = config.findViewById(R.id.widget_page_background);
		background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		background.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	/** The caption and the indicator marks shown. */
	private static String screen(Activity config) {
		StringBuilder marks = new StringBuilder();
		int[] ids = { R.id.widget_indicator_L2, R.id.widget_indicator_L1, R.id.widget_indicator_R2, R.id.widget_indicator_R1 };
		for (int i = 0; i < ids.length; i++)
			if (config.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				marks.append(marks.length() > 0 ? ", " : "").append(new String[] { "L2", "L1", "R2", "R1" }[i]);
		return text(config.findViewById(R.id.widget_page_background), R.id.widget_explaination) + " [" + marks + "]";
	}

	/** A tap on the widget: the host sends the PendingIntent the view carries. */
	private void tap(int id, int viewId) {
		assertTrue(host.getViewFor(id).findViewById(viewId).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int image(int id, int viewId) {
		return shadowOf(((ImageView) host.getViewFor(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getCurrentTextColor();
	}
}
