/*
 * Draws a home-screen widget that shows spending figures on three tabs: today and this month,
 * income against expense, and the remaining budget with a battery-style meter. Every broadcast
 * builds a new RemoteViews, reloads the currency and labels, attaches the click broadcasts,
 * applies the saved style, fills one tab from the database and pushes the result to all instances
 * of the widget. The helpers share their state through static fields, so findAllLabelText and
 * setStaticView must run before any refresh method, which reads the labels and the tab drawable
 * ids. The "focusInTab" preference records which tab was last drawn so that later redraws can show
 * it again.
 */
package tw.edu.renverel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import tw.edu.renverel.Main;
import tw.edu.renverel.R;
import tw.edu.renverel.Util;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class IsAiZanWidgetProvider extends AppWidgetProvider{
	/**
	 * An instance field, opened and closed again inside each refresh method, so no connection
	 * stays open between broadcasts.
	 */
	SavingMasterDatabaseService database = new SavingMasterDatabaseService();
	/**
	 * Rebuilt on every broadcast; registerClickIntent, setStaticView and the refresh methods all
	 * write into it, so it must be created before any of them runs.
	 */
	private static RemoteViews page;
	private static AppWidgetManager manager;
	private static ComponentName remoteWidget;
	/**
	 * Prefix put in front of every amount the tabs display.
	 */
	private static String CURRENCY;
	//localized label
	private static String p1_l1, p1_l2, p1_l3;
	private static String p2_l1, p2_l2, p2_l3;
	private static String p3_l1, p3_l2, p3_l3;
	//widget style
	private static int widget_style; 
	/**
	 * Set by setStaticView from the style and read by the refresh methods to mark the focused tab;
	 * a style outside 0 to 2 leaves them holding whatever values they last had.
	 */
	private static int focus_tab_drawable_id, unfocus_tab_drawable_id;

	@Override
	/**
	 * 將 widget 關閉時，關閉 Preference 紀錄
	 */
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.v("widget", "onDisabled");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The framework calls onDisabled when the last instance of the widget is removed, so the
		// flag goes false only once no widget is left.
		settings.edit().putBoolean("WIDGET_ENABLE", false).commit();
	}

	@Override
	/**
	 * 目前此 function 僅記錄 log，無實質作用
	 */
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.v("widget", "onDeleted");
	}

	@Override
	/**
	 * 首次啟動 widget 時，將初始的靜態資料佈局，並開啟 Preference 紀錄
	 */
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.v("widget", "onEnabled");
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// onEnabled runs when the first instance is added; commit writes the flag before the
		// method goes on.
		settings.edit().putBoolean("WIDGET_ENABLE", true).commit();
                
        CURRENCY = Util.getCurrencyStringWithSpace(context);
        Log.w("widget", CURRENCY);
        // refreshWidgetPageOne below reads the p1 labels, so they must be loaded first.
        findAllLabelText(context);
        
		page = new RemoteViews(context.getPackageName(), R.layout.widget_page);
		registerClickIntent(context);
		setStaticView(context);
        // A newly enabled widget always opens on tab one, and this call also stores 1 in
        // focusInTab.
        refreshWidgetPageOne(context);
		        
		manager = AppWidgetManager.getInstance(context);
		remoteWidget = new ComponentName(context, IsAiZanWidgetProvider.class);
		// Passing a ComponentName instead of widget ids updates every instance of this provider at
		// once.
		manager.updateAppWidget(remoteWidget,page);
	}

	@Override
	/**
	 * widget 更新時呼叫，目前僅記錄 log
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.v("widget", "onUpdate");
	}

	@Override
	/**
	 *	接收 broadcast intent，並進行分派
	 */
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard APPWIDGET_* actions, including onDeleted.
		super.onReceive(context, intent);
		// Static fields do not survive a restart of the app's process, so the currency and labels
		// are read again on each broadcast before any tab is drawn.
		CURRENCY = Util.getCurrencyStringWithSpace(context);
		findAllLabelText(context);
		
		String action = intent.getAction();
		Log.v("widget", "action = " + action);

		// The full update at the end replaces the whole layout, so the new RemoteViews gets the
		// click intents and static texts that onEnabled applies.
		page = new RemoteViews(context.getPackageName(), R.layout.widget_page);
		// The click intents are attached after the new RemoteViews is created, because they belong
		// to that object and would be lost with the previous one.
		registerClickIntent(context);
		setStaticView(context);
		
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)){
			// super.onReceive has already passed the removed id to onDeleted.
        } else if(action.equals("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_CONFIRM_CLICK")){
        	// The broadcast's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
        	// start Main from here.
        	Intent addItemIntent = new Intent();
        	addItemIntent.setClass(context, Main.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(addItemIntent);
	    } else if(action.equals("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_ONE_CLICK")){
        	// Each tab refresh also stores its own number in focusInTab, which the fallback below
        	// reads on later broadcasts.
        	refreshWidgetPageOne(context);
        } else if(action.equals("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_TWO_CLICK")){
	        refreshWidgetPageTwo(context);
	    } else if(action.equals("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_THREE_CLICK")){
	        refreshWidgetPageThree(context);
	    }
		// Every broadcast but a tab's click (an update or resize from the home screen, the record
		// button) shows the tab in focus again, as the update below replaces the whole layout.
		if(!action.startsWith("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_")){
			// Defaults to 1 when nothing is stored, and any value other than 2 or 3 also falls
			// back to tab one; for example, after a click on tab two stores 2, the next
			// home-screen update redraws tab two.
			int focusInTab = PreferenceManager.getDefaultSharedPreferences(context).getInt("focusInTab", 1);
			if(focusInTab == 2) refreshWidgetPageTwo(context);
			else if(focusInTab == 3) refreshWidgetPageThree(context);
			else refreshWidgetPageOne(context);
		}
		// A single updateAppWidget call ends every branch, so even the confirm click re-sends the
		// full layout.
		manager = AppWidgetManager.getInstance(context);
		remoteWidget = new ComponentName(context, IsAiZanWidgetProvider.class);
		manager.updateAppWidget(remoteWidget,page);
	}
	
    /**
     * Reads nine strings, three per tab; each refresh method shows its own three as the row
     * labels.
     */
    private void findAllLabelText(Context context){
        p1_l1 = context.getResources().getString(R.string.widget_page1_label1);
        p1_l2 = context.getResources().getString(R.string.widget_page1_label2);
        p1_l3 = context.getResources().getString(R.string.widget_page1_label3);

        p2_l1 = context.getResources().getString(R.string.widget_page2_label1);
        p2_l2 = context.getResources().getString(R.string.widget_page2_label2);
        p2_l3 = context.getResources().getString(R.string.widget_page2_label3);

        p3_l1 = context.getResources().getString(R.string.widget_page3_label1);
        p3_l2 = context.getResources().getString(R.string.widget_page3_label2);
        p3_l3 = context.getResources().getString(R.string.widget_page3_label3);    
	}
	
    /**
     * 註冊可被點擊的事件(對應到 broadcast)
     * @param context
     */
	private void registerClickIntent(Context context){
        // All four PendingIntents use request code 0, but their actions differ, so they stay
        // separate; FLAG_UPDATE_CURRENT reuses an existing match. Each click returns through
        // onReceive as one of the actions it dispatches.
        page.setOnClickPendingIntent(R.id.w_record_confirm,
        		PendingIntent.getBroadcast(context, 0, new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_CONFIRM_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
        
        page.setOnClickPendingIntent(R.id.w_tab1,
        		PendingIntent.getBroadcast(context, 0, new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_ONE_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
        page.setOnClickPendingIntent(R.id.w_tab2,
        		PendingIntent.getBroadcast(context, 0, new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_TWO_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
        page.setOnClickPendingIntent(R.id.w_tab3,
        		PendingIntent.getBroadcast(context, 0, new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_THREE_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	/**
	 * 往 intent 塞入靜態的 label-標籤    並    讀取 Preference 來設定顏色、style
	 */
	private void setStaticView(Context context){
		
		//title
		page.setTextViewText(R.id.w_tab1_text, context.getResources().getString(R.string.widget_title_tab1));
        page.setTextViewText(R.id.w_tab2_text, context.getResources().getString(R.string.widget_title_tab2));
        page.setTextViewText(R.id.w_tab3_text, context.getResources().getString(R.string.widget_title_tab3));
        
        //today_expense_label
        page.setTextViewText(R.id.w_today_expense_label, context.getResources().getString(R.string.widget_today_expense));
        
        //style: 0 = transparent, 1 = black, 2 = white
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 0 (transparent) when unset; a value outside 0 to 2 matches no case, so the
		// background image is not set and the tab drawable ids are left unchanged.
		widget_style = settings.getInt("WIDGET_STYLE", 0);
		Log.e("widget", "style = " + widget_style);
		switch(widget_style){
			case 0:
				page.setImageViewResource(R.id.w_body, R.drawable.widget_background_transparent);
				focus_tab_drawable_id = R.drawable.widget_tab_focus_transparent; 
				unfocus_tab_drawable_id = R.drawable.widget_tab_unfocus_transparent; 
				break;
			case 1:
				page.setImageViewResource(R.id.w_body, R.drawable.widget_background_black);
				focus_tab_drawable_id = R.drawable.widget_tab_focus_black; 
				unfocus_tab_drawable_id = R.drawable.widget_tab_unfocus_black; 
				break;
			case 2:
				page.setImageViewResource(R.id.w_body, R.drawable.widget_background_white);
				focus_tab_drawable_id = R.drawable.widget_tab_focus_white; 
				unfocus_tab_drawable_id = R.drawable.widget_tab_unfocus_white; 
				break;
		}	
		
		//static text color
		if(widget_style==2){
			// Only the white style needs dark static text; the other styles keep the colours from
			// the layout.
			page.setTextColor(R.id.w_tab1_text, Color.BLACK);
			page.setTextColor(R.id.w_tab2_text, Color.BLACK);
			page.setTextColor(R.id.w_tab3_text, Color.BLACK);
			page.setTextColor(R.id.w_today_expense_label, Color.BLACK);
			page.setTextColor(R.id.w_item1_label, Color.rgb(100,100,100));
	        page.setTextColor(R.id.w_item2_label, Color.rgb(100,100,100));
	        page.setTextColor(R.id.w_item3_label, Color.rgb(100,100,100));
		}
	}
    
	/**
	 * 計算並更新 widget 的第一頁：主頁面
	 * @param context
	 */
	private void refreshWidgetPageOne(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Stores the tab before reading the database, so a later broadcast that is not a tab click
		// also redraws this tab.
		settings.edit().putInt("focusInTab", 1).commit();

	    String date = Util.dateFormatToUsualUse(Calendar.getInstance());
	    database.openDatabase(context);    
	    float today_expense = database.totalExpenseByDate(date);
	    // The month key for the monthly queries is the first six characters of the date string
	    // from Util.dateFormatToUsualUse.
	    String month = date.substring(0, 6);
	    float month_total_expense = database.totalExpenseByMonth(month);
	    // Average per day elapsed so far: a month total of 300 on day 10 gives 30.0. Calendar.DATE
	    // is never below 1, so the divisor is never zero.
	    float month_average_expense = month_total_expense / Calendar.getInstance().get(Calendar.DATE);
	    // The array is read as index 0 for the amount, index 1 shown in brackets and index 2 as
	    // trailing text; a null at index 1 is treated as having no record this month.
	    String[] top_expense = database.topExpenseByMonth(month);
	    database.closeDatabase();
	    
	    page.setImageViewResource(R.id.w_tab1, focus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab2, unfocus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab3, unfocus_tab_drawable_id); 
	    // The battery image belongs only to tab three, so tabs one and two hide it.
	    page.setViewVisibility(R.id.w_battery, View.GONE);
	    
	    page.setTextViewText(R.id.w_item1_label, p1_l1);
	    page.setTextViewText(R.id.w_item2_label, p1_l2);
	    page.setTextViewText(R.id.w_item3_label, p1_l3);
    
	    // Only today's amount puts an extra space after CURRENCY; the three item rows join it
	    // directly to the number.
	    page.setTextViewText(R.id.w_today_expense_content, 
	    		 CURRENCY + " " + today_expense);
	    page.setTextViewText(R.id.w_item1_content, 
	    		 CURRENCY + month_total_expense);
	    page.setTextViewText(R.id.w_item2_content, 
	    		 CURRENCY + month_average_expense);
	    if(top_expense[1]!=null)
	    	page.setTextViewText(R.id.w_item3_content, 
	    		"[" + top_expense[1] + "] " + top_expense[2] + " " + CURRENCY + top_expense[0]);

	    else
	    	page.setTextViewText(R.id.w_item3_content, 
	    			context.getResources().getString(R.string.mainView_listView_no_record));
	    
	    //text color
	    switch(widget_style){
			// Only the transparent style recolours today's amount; styles 1 and 2 leave it at the
			// layout colour.
			case 0:
				page.setTextColor(R.id.w_today_expense_content, Color.rgb(232,20,20));
		        page.setTextColor(R.id.w_item1_content, Color.rgb(232,20,20));
		        page.setTextColor(R.id.w_item2_content, Color.rgb(100,130,240));
		        page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 1:
				page.setTextColor(R.id.w_item1_content, Color.RED);
		        page.setTextColor(R.id.w_item2_content, Color.rgb(100,130,240));
		        page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 2:
				page.setTextColor(R.id.w_item1_content, Color.RED);
		        page.setTextColor(R.id.w_item2_content, context.getResources().getColor(R.drawable.billgreen));
		        page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
	    }
	}
	
    /**
	 * 計算並更新 widget 的第二頁：本月收支
	 * @param context
	 */
    private void refreshWidgetPageTwo(Context context){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Same order as tab one: store the tab, read the figures, then draw them.
		settings.edit().putInt("focusInTab", 2).commit();
    	
    	//get today's date, and "total income" and "total expense" of this month   
    	String date = Util.dateFormatToUsualUse(Calendar.getInstance());
		database.openDatabase(context);
	    float today_expense = database.totalExpenseByDate(date);
		String month = date.substring(0, 6);
		float month_total_income = database.totalIncomeByMonth(month);
		float month_total_expense = database.totalExpenseByMonth(month);
	    database.closeDatabase();
		
	    page.setImageViewResource(R.id.w_tab1, unfocus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab2, focus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab3, unfocus_tab_drawable_id); 
	    // Hidden again because this tab can be drawn right after tab three in the same layout
	    // state.
	    page.setViewVisibility(R.id.w_battery, View.GONE);
        
	    page.setTextViewText(R.id.w_item1_label, p2_l1);
	    page.setTextViewText(R.id.w_item2_label, p2_l2);
	    page.setTextViewText(R.id.w_item3_label, p2_l3);
	    
	    page.setTextViewText(R.id.w_today_expense_content, 
	    		 CURRENCY + " " + today_expense);
        page.setTextViewText(R.id.w_item1_content, 
       		 CURRENCY + String.valueOf(month_total_income));
        page.setTextViewText(R.id.w_item2_content, 
              	 CURRENCY + String.valueOf(month_total_expense));
        // Balance is income minus expense through Util.accurateFloatSubtraction; for example, 1000
        // income and 250.5 expense show 749.5.
        page.setTextViewText(R.id.w_item3_content, 
        	  CURRENCY + String.valueOf(Util.accurateFloatSubtraction(month_total_income, month_total_expense)));
        
          
        // Green for income, red for expense and blue for the balance; the transparent style also
        // colours today's amount red.
        switch(widget_style){
			case 0:
				page.setTextColor(R.id.w_today_expense_content, Color.rgb(232,20,20));
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
				page.setTextColor(R.id.w_item2_content, Color.rgb(232,20,20));
		        page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 1:
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
                page.setTextColor(R.id.w_item2_content, Color.RED);
                page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 2:
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
                page.setTextColor(R.id.w_item2_content, Color.RED);
                page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
        }	              
    }
    
    /**
	 * 計算並更新 widget 的第三頁：預算狀況
	 * @param context
	 */
    private void refreshWidgetPageThree(Context context){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putInt("focusInTab", 3).commit();
		// "nil" is the fallback when no budget has been saved; both "nil" and "0" take the
		// no-budget branch below.
		String budget = settings.getString("budgetKey", "nil");
		
		//get today's date, and "total expense" of this month   
    	String date = Util.dateFormatToUsualUse(Calendar.getInstance());
		database.openDatabase(context);
	    float today_expense = database.totalExpenseByDate(date);
		String month = date.substring(0, 6);
		float month_total_expense = database.totalExpenseByMonth(month);
	    database.closeDatabase();
		
	    // setInt with "setVisibility" has the same effect as setViewVisibility and makes the
	    // battery image visible for this tab only.
	    page.setInt(R.id.w_battery, "setVisibility", View.VISIBLE);
	    page.setImageViewResource(R.id.w_tab1, unfocus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab2, unfocus_tab_drawable_id); 
	    page.setImageViewResource(R.id.w_tab3, focus_tab_drawable_id); 
	    page.setTextViewText(R.id.w_item1_label, p3_l1);
	    page.setTextViewText(R.id.w_item2_label, p3_l2);
	    page.setTextViewText(R.id.w_item3_label, p3_l3);
	    
	    page.setTextViewText(R.id.w_today_expense_content, 
	    		 CURRENCY + " " + today_expense);
	    
		// A budget counts as set only when it is non-null and neither "nil" nor "0"; any other
		// string is passed to Util.ParseInt.
		if (budget!=null && !budget.equals("nil") && !budget.equals("0")) {
           page.setTextViewText(R.id.w_item1_content, 
           		 CURRENCY + Util.ParseInt(budget));
		   page.setTextViewText(R.id.w_item2_content, 
	           		 CURRENCY + String.valueOf(month_total_expense));
		   float leftRatio;		   
		   // Remaining money is the budget minus this month's spending; a budget of "5000" with
		   // 1200 spent shows 3800.0. The Float.valueOf(String.valueOf(...)) round trip gives back
		   // the same float value.
		   float moneyLeft =  Util.ParseInt(budget) - Float.valueOf(String.valueOf(month_total_expense));
		   page.setTextViewText(R.id.w_item3_content, CURRENCY +
                   moneyLeft);
           // share of the budget still left, shown as a battery level
           leftRatio = (Util.ParseInt(budget) - Float.valueOf(String.valueOf(month_total_expense))) / Util.ParseInt(budget);                   
           // Bands of the remaining share: above 0.95 gives battery100, then 0.8, 0.6, 0.4 and
           // 0.15 as lower bounds for 80, 60, 40 and 20, and anything at or below 0.15, including
           // overspending with a negative ratio, gives battery0; for example, 3800 / 5000 = 0.76
           // gives battery60.
           if (leftRatio>0.95)
               page.setImageViewResource(R.id.w_battery, R.drawable.battery100);
           else if ((leftRatio>0.8)&&(leftRatio<=0.95))
        	   page.setImageViewResource(R.id.w_battery, R.drawable.battery80);
           else if ((leftRatio>0.6)&&(leftRatio<=0.8))
        	   page.setImageViewResource(R.id.w_battery, R.drawable.battery60);
           else if ((leftRatio>0.4)&&(leftRatio<=0.6))
        	   page.setImageViewResource(R.id.w_battery, R.drawable.battery40);
           else if ((leftRatio>0.15)&&(leftRatio<=0.4))
        	   page.setImageViewResource(R.id.w_battery, R.drawable.battery20);
           else page.setImageViewResource(R.id.w_battery, R.drawable.battery0);
        } 
		else {
	    	// With no budget, the first row asks the user to go to settings, the month's spending
	    	// is still shown, and the meter stays at battery0.
	    	page.setTextViewText(R.id.w_item1_content, context.getResources().getString(R.string.summaryPage_go_to_settings));
	        page.setTextViewText(R.id.w_item2_content, 
	        	 	CURRENCY + String.valueOf(month_total_expense));
	        page.setTextViewText(R.id.w_item3_content, context.getResources().getString(R.string.summaryPage_no_record));
	        page.setImageViewResource(R.id.w_battery, R.drawable.battery0);
		}
        
        
        // Uses the same colour scheme as tab two, with the budget row green, spending red and the
        // remainder blue.
        switch(widget_style){
			case 0:
				page.setTextColor(R.id.w_today_expense_content, Color.rgb(232,20,20));
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
				page.setTextColor(R.id.w_item2_content, Color.rgb(232,20,20));
		        page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 1:
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
                page.setTextColor(R.id.w_item2_content, Color.RED);
                page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
			case 2:
				page.setTextColor(R.id.w_item1_content, Color.rgb(102,204,51));
                page.setTextColor(R.id.w_item2_content, Color.RED);
                page.setTextColor(R.id.w_item3_content, Color.rgb(15,150,240));
				break;
        }	        
    }
}
