/*
 * Drives the app's main ledger screen. It lists one day's records, shows three swipeable monthly
 * summary pages (spending, income against expense, and a budget gauge), and offers menus for
 * settings, statistics, backups, CSV import and export, and syncing with Google Docs. The field
 * `date` is the shared state: the date buttons, the calendar dialog, onResume and the list adapter
 * all read or replace it. Each change is followed by updateDisplayDate, updateSummaryAll and
 * updateListView so that the label, summaries and list agree. All data goes through Util.database,
 * which onCreate opens first and onDestroy closes, while preferences carry the displayed date, the
 * flipper page, the quick mode flag and the OAuth tokens between launches.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.adwhirl.AdWhirlLayout;
import com.android.rpt.PieChart;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.edu.renverel.calendar.DateWidget;
import tw.edu.renverel.database.GoogleDocsParseHandler;
import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;
import tw.edu.renverel.database.TransferRecord;

/**
 * The activity also listens for touches on the summary slider, so onTouch can turn horizontal
 * swipes into page flips; adWhirlGeneric is the callback the implemented layout interface
 * requires.
 */
public class MainView extends Activity implements View.OnTouchListener, AdWhirlLayout.AdWhirlInterface{
	/**
	 * Dialog ids handled by onCreateDialog; the calendar dialog is opened through showDialog,
	 * while the detail dialog is built by calling onCreateDialog directly.
	 */
	static final int DIALOG_SHOW_CALENDAR = 1;
	static final int DIALOG_SHOW_DETAIL = 3;

	private static final String TAG = "appdev:MainView";
	
	//toggled on each resize, chooses the direction of the flip animation
	private static boolean hideFlag = true;

	/**
	 * Preference key for the quick entry switch, read by restorePrefs in onCreate and by onResume,
	 * and written by onClick_toggleQuickMode.
	 */
	public static final String QUICKMODE_PREF = "QUICK_MODE";

	public static final String BUNDLE_EXTRA_CALENDAR_KEY = "pass_calendar";
	public static final String BUNDLE_EXTRA_ID_KEY = "pass_item_id";
	/**
	 * Preference key holding the low budget alert state as "year-month-percent", with the month
	 * zero-based as Calendar.MONTH gives it.
	 */
	public static final String SHOW_ALERT_MASTER_KEY = "alertMasterKey";
	private static String SHOW_ALERT_SHOWED_KEY = null;
	/**
	 * Preference key for the child of the up/down ViewFlipper that was shown, saved in onPause and
	 * restored at the end of onCreate.
	 */
	public static final String SUMMARY_PAGE_HIDE_TOGGLE_KEY = "SUMMARY_PAGE_HIDE_TOGGLE_KEY";
	
	/**
	 * Keys for the last displayed date; onPause writes them and onResume reads them back, with the
	 * month kept zero-based so Calendar.set takes it unchanged.
	 */
	public static final String DATE_PREF_YEAR = "save_year";  
	public static final String DATE_PREF_MONTH = "save_month"; 
	public static final String DATE_PREF_DAY = "save_day"; 
	
	/**
	 * Group id for the three record context menu items; the item ids 0 to 2 are matched in
	 * onContextItemSelected.
	 */
	private static final int GROUP_ID = (int)654;
	private static final int CONTEXT_MENU_MODIFY_ID = 0;
	private static final int CONTEXT_MENU_DELETE_ID = 1;
	private static final int CONTEXT_MENU_DETAIL_ID = 2;
	
	private static final int FACEBOOK = 3;
	
	
	
	/**
	 * Id of the record chosen from the context menu, as the adapter's getId string. It is set in
	 * onContextItemSelected and set to null before a new record is added. The delete dialog,
	 * deletePhoto and the detail dialog read it to find the record and its photo file.
	 */
	public static String long_selected_item_id;
	/**
	 * Percentage points the low budget threshold drops after each alert: with the default start of
	 * 50, the next alert checks 40, then 30, until 0 stops them.
	 */
	public static int ALERT_DECREASE_MARGIN = 10;
	
	/**
	 * Assigned only in backupReminder, where the overwrite dialog's listener reads it.
	 */
	SavingMasterDatabaseService database;
	
	private MainViewBroadcastReceiver mainviewReceiver;
	
	private SubMenu dbSubMenu;
	
	//global persistent quick mode switch, is default turned off only if the newly install Isaizan
	private boolean quickModeSwitch = false;
	// The toggle button in the main view
	private ToggleButton togglebutton;
	
	/**
	 * The date being displayed; DatabaseAdapter reads it through the activity to pick which day's
	 * records to list, and getDisplayedYearMonth derives the month key for every summary query
	 * from it.
	 */
	Calendar date = Calendar.getInstance();

	private Button nextButton;
	private Button prevButton;
	private Button dateButton;
	private TextView summary_page1_monthLabel;
	private TextView summary_page1_yearLabel;
	
	//Summary page 1
	private TextView summary_page1_item1_content;
	private TextView summary_page1_item2_content;
	private TextView summary_page1_item3_content;

	private TextView summary_page2_monthLabel;
	private TextView summary_page2_yearLabel;
	//Summary page 2
	private TextView summary_page2_item1_content;
	private TextView summary_page2_item2_content;
	private TextView summary_page2_item3_content;

	private TextView summary_page3_monthLabel;
	private TextView summary_page3_yearLabel;
	//Summary page 3
	private TextView summary_page3_item1_content;
	private TextView summary_page3_item2_content;
	private TextView summary_page3_item3_content;
	private ImageView summary_page3_image;

	/**
	 * Holds the bitmap decoded for the most recent detail dialog.
	 */
	private Bitmap returnImage;

	/**
	 * Quick mode value read once by restorePrefs; onCreate uses it to jump straight to
	 * AddNewAccount.
	 */
	private boolean pref_quickMode = false;

	/**
	 * List position of the record picked from the context menu, read by the delete dialog and the
	 * detail dialog after onContextItemSelected sets it.
	 */
	public static int selected_item = 0;
	
	/**
	 * 从SharedPreferences当中取存的快速入帐模式的Boolean
	 */
	private void restorePrefs(){
		// Reads with a default of false, so quick mode stays off until the user turns it on.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		pref_quickMode = settings.getBoolean(QUICKMODE_PREF, false);
	}
	
	/**
	 * Caches the summary views; it must run before any updateSummary call, since those methods
	 * dereference these fields.
	 */
	private void findAllSummaryUIElements(){
		summary_page1_yearLabel		= (TextView) findViewById(R.id.summary_page1_yearLabel);
		summary_page1_monthLabel	= (TextView) findViewById(R.id.summary_page1_monthLabel);
		summary_page1_item1_content	= (TextView) findViewById(R.id.summary_page1_item1_content);
		summary_page1_item2_content	= (TextView) findViewById(R.id.summary_page1_item2_content);
		summary_page1_item3_content	= (TextView) findViewById(R.id.summary_page1_item3_content);

		summary_page2_yearLabel		= (TextView) findViewById(R.id.summary_page2_yearLabel);
		summary_page2_monthLabel	= (TextView) findViewById(R.id.summary_page2_monthLabel);
		summary_page2_item1_content	= (TextView) findViewById(R.id.summary_page2_item1_content);
		summary_page2_item2_content	= (TextView) findViewById(R.id.summary_page2_item2_content);
		summary_page2_item3_content	= (TextView) findViewById(R.id.summary_page2_item3_content);
				
		summary_page3_yearLabel		= (TextView) findViewById(R.id.summary_page3_yearLabel);
		summary_page3_monthLabel	= (TextView) findViewById(R.id.summary_page3_monthLabel);
		summary_page3_item1_content	= (TextView) findViewById(R.id.summary_page3_item1_content);
		summary_page3_item2_content	= (TextView) findViewById(R.id.summary_page3_item2_content);
		summary_page3_item3_content	= (TextView) findViewById(R.id.summary_page3_item3_content);
		summary_page3_image			= (ImageView) findViewById(R.id.batteryImage);
		
	}
	/**
	 * Refreshes the year and month titles and the figures of all three summary pages from the
	 * current `date`.
	 */
	protected void updateSummaryAll(){
		updateSummaryDateTitle();
		updateSummaryContent();
	}
	
	protected void updateSummaryContent(){
		updateSummaryPage1_content();
		updateSummaryPage2_content();
		updateSummaryPage3_content();
	}
	
	protected void updateSummaryDateTitle(){
		updateSummaryPage1_titleDate();
		updateSummaryPage2_titleDate();
		updateSummaryPage3_titleDate();
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1; January shows as 1.
	 */
	private void updateSummaryPage1_titleDate(){
		summary_page1_yearLabel.setText(""+date.get(Calendar.YEAR));
		summary_page1_monthLabel.setText(""+(date.get(Calendar.MONTH)+1));
	}
	private void updateSummaryPage2_titleDate(){
		summary_page2_yearLabel.setText(""+date.get(Calendar.YEAR));
		summary_page2_monthLabel.setText(""+(date.get(Calendar.MONTH)+1));	
	}
	private void updateSummaryPage3_titleDate(){
		summary_page3_yearLabel.setText(""+date.get(Calendar.YEAR));
		summary_page3_monthLabel.setText(""+(date.get(Calendar.MONTH)+1));
		
		
	}
	/**
	 * 回传显示日期字串的前六个字元(年月)，方便搜寻database
	 */
	private String getDisplayedYearMonth(){
		// Every summary query uses this prefix, so all three pages show totals for the whole month
		// containing `date`, whatever its day.
		return Util.dateFormatToUsualUse(date).substring(0, 6);
	}
	
	private void updateSummaryPage1_content(){
		// Page 1 shows the month's total expense, the average per day and the single largest
		// expense.
		SavingMasterDatabaseService database = Util.database;
		String now = getDisplayedYearMonth();
		float expense = database.totalExpenseByMonth(now);
		// A null category at index 1 is treated as no expense that month and shows the no-record
		// text instead.
		String[] top_expense = database.topExpenseByMonth(now);
		summary_page1_item1_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(expense));
		// The year and month are compared with today's. In the current month the total is spread
		// over the days elapsed, so 300 spent by the 10th gives 30 per day; other months divide by
		// their full length, so 300 over a 30-day month gives 10.
		if(date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				&& date.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)){
			//shows daily average expense for the month if the current month is the system month
			summary_page1_item2_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(expense/Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		}
		else{
			//shows daily average expense for the month if the current month isn't the system month
			summary_page1_item2_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(expense/date.getActualMaximum(Calendar.DAY_OF_MONTH)));
			Log.e("de",""+"max day for month="+(date.get(Calendar.MONTH)+1)+" is "+date.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		//index 0 holds amount
		//index 1 holds category
		//index 2 holds subcategory
		if(top_expense[1] != null)
			summary_page1_item3_content.setText("["+top_expense[1]+"] "+top_expense[2]+" "+Util.getCurrencyStringWithSpace(this)+top_expense[0]);
		else
			summary_page1_item3_content.setText(R.string.mainView_listView_no_record);
	}

	private void updateSummaryPage2_content(){
		// Page 2 sets the month's income beside its expense; the third line shows their difference
		// as computed by Util.accurateFloatSubtraction.
		SavingMasterDatabaseService database = Util.database;
		String now = getDisplayedYearMonth();
		float income = database.totalIncomeByMonth(now);
		float expense = database.totalExpenseByMonth(now);
		summary_page2_item1_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(income)); 
		summary_page2_item2_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(expense));
		summary_page2_item3_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(Util.accurateFloatSubtraction(income, expense)));
	}

	private void updateSummaryPage3_content(){
		// Page 3 compares the month's expense with the budget stored as text under "budgetKey".
		SavingMasterDatabaseService database = Util.database;
		String now = getDisplayedYearMonth();
		float expense = database.totalExpenseByMonth(now);
		String budget = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("budgetKey","nil");
		// "nil" is the default when no budget was ever saved. With no budget or a zero budget, the
		// page asks the user to go to settings and shows an empty gauge, and the ratio below is
		// never computed.
		if (budget==null || budget.equals("nil") || budget.equals("0")) {
			summary_page3_item1_content.setText(R.string.summaryPage_go_to_settings);
			summary_page3_item2_content.setText(""+Util.getCurrencyStringWithSpace(this)+expense); 
			summary_page3_item3_content.setText(R.string.summaryPage_no_record);
			summary_page3_image.setImageResource(R.drawable.battery0);
		}else{
			summary_page3_item1_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(Util.ParseFloat(budget)));
			summary_page3_item2_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(expense));
			float moneyLeft = Util.ParseInt(budget) - Float.valueOf(String.valueOf(expense));
			summary_page3_item3_content.setText(""+Util.getCurrencyStringWithSpace(this)+Util.formatFloat(moneyLeft));
			// The fraction of the budget still left picks the gauge image: a budget of 1000 with
			// 300 spent gives 0.7, which falls in the band above 0.6 and shows battery60. Spending
			// beyond the budget makes the fraction negative and shows battery0.
			float budgetLeft = (Util.ParseInt(budget) - Float.valueOf(String.valueOf(expense)))/Util.ParseInt(budget);
			if (budgetLeft>0.95) {
				summary_page3_image.setImageResource(R.drawable.battery100);
			}else if(budgetLeft>0.8){
				summary_page3_image.setImageResource(R.drawable.battery80);
			}else if(budgetLeft>0.6){
				summary_page3_image.setImageResource(R.drawable.battery60);
			}else if(budgetLeft>0.4){
				summary_page3_image.setImageResource(R.drawable.battery40);
			}else if(budgetLeft>0.15){
				summary_page3_image.setImageResource(R.drawable.battery20);
			}else{
				summary_page3_image.setImageResource(R.drawable.battery0);
			}
		}
	}
	
	/**
	 * budget小於多少%會返回true，否則false
	 */
	private boolean budgetLowerThan(int percentage){
		// The budget must parse as a whole number; the default "nil", or any text Integer.valueOf
		// rejects, makes this return false, so no alert appears without a budget.
		String budgetText = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("budgetKey", "nil");
		if(budgetText == null){
			return false;
		}else{
			boolean lowerThan = false;
			int budget;
			try {
				budget = Integer.valueOf(budgetText);
			} catch (Exception e) {
				return false;
			}
			// True when what remains of the budget is below the given share of it: a budget of
			// 1000 and a percentage of 50 give 500 > 1000 - expense, which becomes true once
			// expense passes 500.
			SavingMasterDatabaseService database = Util.database;
			String now = getDisplayedYearMonth();
			float expense = database.totalExpenseByMonth(now);
			Log.e(TAG,"budget per="+budget*((float)percentage/100.0));
			Log.e(TAG,"expense="+expense);
			//if budget * given percentage is larger than budget minus expense, it IS LOWER THAN
			lowerThan = budget * ((float)percentage/100.0) > (budget - expense);
			return lowerThan;
		}
	}

	/**
	 * 點擊進入仔仔主畫面後，檢查budget小於某些%時的提醒
	 */
	public void showLowBudgetAlert(){
		// Shows at most one alert per call and lowers the stored threshold each time one is shown,
		// so within one month repeated launches check 50%, then 40%, then 30%, and so on.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		boolean showWarning = settings.getBoolean("lowAlertKey", false);
		if(!showWarning){
			Log.e(TAG,"don't show low budget alert");
		}else{
			//default year and month are today's, decrease is 50%
			String default_val = ""+Calendar.getInstance().get(Calendar.YEAR) 
				+ "-" + Calendar.getInstance().get(Calendar.MONTH) 
				+ "-" + 50;
			
			// The stored value is split back into year, zero-based month and percentage, the same
			// layout that is written after an alert; with nothing stored, this month at 50 is
			// used.
			String[] params = settings.getString(SHOW_ALERT_MASTER_KEY,default_val).split("-");
			int yy = Integer.valueOf(params[0]);
			int mm = Integer.valueOf(params[1]);
			int perc = Integer.valueOf(params[2]);

			// A percentage of 0 stored for this month means its thresholds are used up, so nothing
			// is checked.
			if (perc==0 && Calendar.getInstance().get(Calendar.YEAR) == yy
					&& Calendar.getInstance().get(Calendar.MONTH) == mm) {
				Log.e(TAG,"perc = 0");
			}else{
				Calendar today = Calendar.getInstance();
				// An entry from another month restarts at 50 for the current month, so each month
				// gets its own series of alerts.
				if(today.get(Calendar.YEAR) != yy ||
						today.get(Calendar.MONTH) != mm){
					//month went over, reset the alert to today's year and month
					yy = today.get(Calendar.YEAR);
					mm = today.get(Calendar.MONTH);
					perc = 50;
				}
				
				// State is saved only when an alert is shown, with the threshold lowered by
				// ALERT_DECREASE_MARGIN; if the check is false nothing is written, and the same
				// threshold is tested on the next launch.
				if (budgetLowerThan(perc)){
					 AlertDialog dialog = new AlertDialog.Builder(this).create();
					 dialog.setTitle(R.string.mainView_reminder_title);
					 dialog.setMessage("已經花超過 "+perc+"% 的預算囉！");
					 dialog.setButton("確定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//empty, dont even need to write a OnClickListener
						}				 
					}); 
					 
					 dialog.show();
					settings.edit().putString(SHOW_ALERT_MASTER_KEY, ""+yy+"-"+mm+"-"+(perc-ALERT_DECREASE_MARGIN)).commit();
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because every later step reads Util.database.
		Util.setDB(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.main_view);

		//设置按钮焦点监听
		ColorButton.setButtonFocusChanged(findViewById(R.id.ButtonCalender));

		// Initial three summary pages
		findAllSummaryUIElements();
		// initDateSelection assigns dateButton, which updateDisplayDate writes to, so it has to
		// run before any date refresh.
		initDateSelection();
		updateSummaryAll();

		// 点击进入仔仔主画面  检查budget
		showLowBudgetAlert();

		//scroll function
		LinearLayout slider_layout = (LinearLayout) this.findViewById(R.id.slider);
		// Touches on the slider go to onTouch, which flips the summary pages on swipes.
		slider_layout.setOnTouchListener(this);

		// Installs the first adapter for the displayed date and registers the list for context
		// menus.
		initListViewListener();

		/*
		 * configuration for the fade in animation on the List View
		 */
		AnimationSet set = new AnimationSet(true);
		// Each list row fades in over 250 ms while sliding down from one row height above over 100
		// ms; the controller delays each row by half the animation's duration.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(250);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		LayoutAnimationController animation_controller = new LayoutAnimationController(
				set, 0.5f);
		ListView lv = (ListView) findViewById(R.id.ListView01);
		lv.setLayoutAnimation(animation_controller);
		/*
		 * end configuration
		 */

		// Kept in a field because onResume sets its checked state on every resume.
		togglebutton = (ToggleButton) findViewById(R.id.InstantExpenseToggleButton);
		// quickModeSwitch is still false at this point; onResume reads the saved value and redraws
		// the icon.
		setQuickModeIcon();

		// loadReleaseNote and the quick mode jump both start other activities, and this screen
		// stays underneath them.
		restorePrefs();
		loadReleaseNote();
		loadMainCurrency();
		/*
		 * 如果使用者无取消快速入帐模式，则直接进入AddAccount
		 */
		if(pref_quickMode){
			// Cleared in the same way as onClickAddNewAccount does before opening the add screen,
			// though no date extra is passed here.
			long_selected_item_id = null;
			Intent intent = new Intent();
			intent.setClass(this, AddNewAccount.class);
			startActivity(intent);
		}

		/*
		 * Bind the change-up event upto the resize button of the big calendar
		 * display
		 */
		TextView tv = (TextView) findViewById(R.id.app_name);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_resize(v);
			}
		});

		/*
		 * restore which summary view was shown last;
		 * hideFlag is false when the second child is shown
		 */
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.updown);
		// The default of 1 means that on first launch the second child is shown and hideFlag is
		// set false, so the first tap on the title flips back using the push-down animations.
		int displayChild = settings.getInt(SUMMARY_PAGE_HIDE_TOGGLE_KEY, 1);
		// Keeps the restored child from animating in when the screen opens.
		vf.setAnimateFirstView(false);
		vf.setDisplayedChild(displayChild);

		if(displayChild==1)
			hideFlag = false;
		Log.v(TAG, "displayChild"+displayChild);
	}

	/**
	 * Sets the main currency from the country of the last known network location
	 */
	private void loadMainCurrency(){
		// Runs only while no main currency has been saved.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String currencyKey = getResources().getText(R.string.MAIN_CURRENCY_KEY).toString();
		if(!settings.getString(currencyKey, "").equals("")){
			//already set, do nothing
		}else{
			// The two arrays are parallel, so the country code at index i maps to the currency at
			// index i: "JP" at 17 gives "JPY", and "TW" at 24 gives "NTD".
			String[] dollars = {"USD", "AUD", "BGN", "BRL", "CAD", "CHF", "CNY", "CZK", "DKK", "EEK", "EUR", "GBP", "HKD", "HRK", "HUF", "IDR", "INR", "JPY", "KRW", "LTL", "LVL", "MXN", "MYR", "NOK", "NTD", "NZD", "PHP", "PLN", "RON", "RUB", "SEK", "SGD", "THB", "TRY", "ZAR" };
			String[] countryCode = {"US", "AU", "BG", "BR", "CA", "CH", "CN", "CZ", "DK", "EE", "EU", "GB", "HK", "HR", "HU", "ID", "IN", "JP", "KR", "LT", "LV", "MX", "MY", "NO", "TW", "NZ", "PH", "PL", "RO", "RU", "SE", "SG", "TH", "TR", "ZA"};
			// Any failure is caught, such as a null last location, an empty geocoder result or a
			// network error. The key is then left empty, so the lookup runs again on the next
			// launch.
			try{
				// Uses the last known network location and reverse-geocodes a single address; no
				// fresh fix is requested.
				LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = location.getLatitude();
				double geoLongitude = location.getLongitude();
				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
		        String mCountryCode = lstAddress.get(0).getCountryCode();
		        
		        //default to TWD/NTD if country is not found in the list
		        int i=0;
		        // A linear search that leaves i at the match, or at the array length when nothing
		        // matches.
		        while (i<countryCode.length) {
		        	if (mCountryCode.equals(""+countryCode[i])) {
		        		settings.edit().putString(currencyKey, ""+dollars[i]).commit();
		        		break;
		        	}
		        	i++;
				}
		        // i equal to the length means no listed country matched, so NTD is saved.
		        if (i==countryCode.length) {
		        	settings.edit().putString(currencyKey, "NTD").commit();
				}
			}catch (Exception e) {
				// leave the currency unset
			}
		}
		
	}
	
	/**
	 * 显示version 1.0.8的release note
	 */
	private void loadReleaseNote(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Defaults to true, so the note opens on the first launch and the flag is stored as false
		// right after, showing it only once.
		boolean first = settings.getBoolean("FIRST_LAUNCH_V_1_0_8", true);

		if(first){
			Intent intent = new Intent();
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent); 
			settings.edit().putBoolean("FIRST_LAUNCH_V_1_0_8", false).commit();
		}
	}
	

	/**
	 * Bind method to the onClick event of the big calendar, responsible
	 * for swap out/in the small/full display of the calendar
	 */
	public void onClick_resize(View view){
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.updown);
		// hideFlag is static, so it keeps its value across activity instances. It is flipped
		// before the animation is chosen, and onCreate re-syncs it to the restored child.
		hideFlag = !hideFlag;
		if(hideFlag){
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
			vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
		}else{
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
			vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		}
		vf.showNext();
	}


	/**
	 * Adds a listener to the ListView over which displays the accounting records
	 */
	private void initListViewListener(){
		ListView lv = (ListView) findViewById(R.id.ListView01);
		// A fresh adapter re-queries the database for the current `date`.
		lv.setAdapter(new DatabaseAdapter(this));
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v(TAG, "onItemClick="+view);
				// A plain tap opens the same context menu as a long press.
				openContextMenu(view);
			}
		});
	}

	/**
	 * Method for defining the application behavior when it encounters a long click,
	 * which is creating the long click context menu and passing in the necessary data
	 * that the corresponded event dispatcher in onContextItemSelected uses.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(contextMenu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// This is the adapter position; the last one is the trailing add-new row, which holds no
		// record.
		int position = info.position;

		/* get proper info for long click position */
		ListView lv = (ListView)findViewById(R.id.ListView01);
		DatabaseAdapter da = (DatabaseAdapter) lv.getAdapter();
		// The add-new row opens the add screen instead, so no record menu items are added for it.
		if(position == da.getCount()-1){
			onClickAddNewAccount();
		}else{
			// The header uses the adapter getters, which are bounds-checked.
			contextMenu.setHeaderTitle("["+da.getCategory(position)+"] " + da.getSubCategory(position)+ " " + da.getAmount(position));
			contextMenu.add(GROUP_ID, CONTEXT_MENU_MODIFY_ID, 0, R.string.mainView_contextMenu_modify);
			contextMenu.add(GROUP_ID, CONTEXT_MENU_DELETE_ID, 0, R.string.mainView_contextMenu_delete);
			contextMenu.add(GROUP_ID, CONTEXT_MENU_DETAIL_ID, 0, R.string.mainView_contextMenu_detail);
		}
	}

	/**
	 * Just re-init the listView for not showing a selected item
	 */
	@Override
	public void onContextMenuClosed(Menu menu){
		super.onContextMenuClosed(menu);
		// Replacing the adapter redraws the list, clearing the highlight left on the pressed row.
		initListViewListener();
	}

	private AlertDialog.Builder createDeleteAlert(){
		// Builds but does not show a delete confirmation for the record chosen in
		// onContextItemSelected, whose fields must already be set when OK runs.
		ListView lv = (ListView)findViewById(R.id.ListView01);
		final DatabaseAdapter da = (DatabaseAdapter) lv.getAdapter();
		AlertDialog.Builder deleteAlert =new AlertDialog.Builder(this)
		.setTitle(R.string.mainView_reminder_title)
		.setMessage(R.string.mainView_confirm_delete);
		deleteAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				SavingMasterDatabaseService usingDatabase = Util.database;
				// Transfer records are deleted through their own database call; in both cases the
				// id string is parsed back to an int.
				if(da.isTransferRecord(selected_item)){
					usingDatabase.deleteTransferRecord(Integer.valueOf(long_selected_item_id));
				}else{
					// update database
					usingDatabase.delete(Integer.valueOf(long_selected_item_id));
				}
				// delete photo 
				deletePhoto();
				//update UI
				updateListView();
				// Once the record and its photo are gone, the list, summaries and date label are
				// rebuilt so the day's total reflects the deletion.
				updateSummaryAll();
				updateDisplayDate();
			}
		}).setNegativeButton(R.string.CANCEL, null);
		return deleteAlert;
	}

	/**
	 * Delete photo
	 */
	protected void deletePhoto(){
		try{
			// The photo is stored under the configured photo path and named by the record id, a
			// transfer's with BillTransfer's prefix. A missing file is skipped, and any failure only
			// prints a stack trace.
			ListView lv = (ListView)findViewById(R.id.ListView01);
			String head = ((DatabaseAdapter) lv.getAdapter()).isTransferRecord(selected_item) ? BillTransfer.IMG_FILE_HEAD : "";
			String loadPath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory())+"/"+head+long_selected_item_id + ".jpg";
			File myCaptureFile = new File(loadPath);
			if(myCaptureFile.exists())
				myCaptureFile.delete();
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		// The item id picks the action, but the position and record id are recorded first, so
		// every branch and the dialogs it opens see the same record.
		int menuItemId = item.getItemId();
		ListView lv = (ListView)findViewById(R.id.ListView01);
		DatabaseAdapter da = (DatabaseAdapter) lv.getAdapter();

		// record the current position
		selected_item = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Record the current id for deleting and modifying
		long_selected_item_id = da.getId(selected_item);

		switch (menuItemId) {
		case CONTEXT_MENU_MODIFY_ID:
			Log.v(TAG, "context menu modify selected");

			Intent intent;
			// Transfer records open BillTransfer and others open AddNewAccount;
			// long_selected_item_id stays set here, unlike in onClickAddNewAccount, which clears
			// it.
			if(da.isTransferRecord(selected_item)){
				intent = new Intent();
				intent.setClass(this, BillTransfer.class);
				startActivity(intent);
				break;
			}

			intent = new Intent();
			intent.setClass(this, AddNewAccount.class);
			startActivity(intent);
			break;

		case CONTEXT_MENU_DELETE_ID: 
			Log.v(TAG, "context menu delete selected");
			createDeleteAlert().show();
			break;

		case CONTEXT_MENU_DETAIL_ID: 
			Log.v(TAG, "context menu detail selected");
			// Called directly rather than through showDialog, so the detail dialog is rebuilt for
			// the current record each time instead of a cached one being reused; the dialog shows
			// itself.
			onCreateDialog(DIALOG_SHOW_DETAIL);
			break;
		}
		// Runs after every choice, including the delete branch whose dialog is still open; the OK
		// handler refreshes again after it deletes.
		updateDisplayDate();
		updateListView();
		updateSummaryAll();
		return true;
	}
	protected void updateListView(){
		ListView lv = (ListView) findViewById(R.id.ListView01);
		// Replacing the adapter makes the list re-query the records of `date`.
		lv.setAdapter(new DatabaseAdapter(this));
	}
	@Override
	protected void onPause(){
		super.onPause();
		/*
		 * 保存用户最后一次的点击日期
		 */

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Saves the displayed date so onResume can restore it; onResume otherwise falls back to
		// today.
		int year = date.get(Calendar.YEAR); //YY
		int month = date.get(Calendar.MONTH);
		int day	 = date.get(Calendar.DAY_OF_MONTH);
		settings.edit().putInt(DATE_PREF_YEAR, year).commit();
		settings.edit().putInt(DATE_PREF_MONTH, month).commit();
		settings.edit().putInt(DATE_PREF_DAY, day).commit();

		ViewFlipper vf = (ViewFlipper) findViewById(R.id.updown);
		// Remembers the shown flipper child for the next onCreate.
		settings.edit().putInt(SUMMARY_PAGE_HIDE_TOGGLE_KEY, vf.getDisplayedChild()).commit();
		
		int focusInTab = 1 ;
		// When "WIDGET_ENABLE" is set, one of three widget actions is broadcast, chosen by the
		// saved "focusInTab" value 1 to 3; any other value sends nothing.
		if(settings.getBoolean("WIDGET_ENABLE", false)){
			focusInTab = settings.getInt("focusInTab", 1);
			 switch (focusInTab){
		        case 1:sendBroadcast(new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_ONE_CLICK")); break;
		        case 2:sendBroadcast(new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_TWO_CLICK")); break;
		        case 3:sendBroadcast(new Intent("tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_THREE_CLICK")); break;
		        }
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// The currency string is refreshed first, since the summaries and date label below include
		// it.
		Util.updateCurrencyString(this);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		/*
		 * 如果需要结束主画面，先显示快速模式的提示，关闭提示后再结束
		 */
		boolean shouldQuit = settings.getBoolean("SHOULD_FINISH_KEY_FOR_MAINVIEW", false);
		
		// The flag is cleared before finishing, so the next resume does not quit again. If the tip
		// dialog is null the activity finishes at once; otherwise it finishes when the tip is
		// dismissed.
		if(shouldQuit){
			settings.edit().putBoolean("SHOULD_FINISH_KEY_FOR_MAINVIEW", false).commit();
			AlertDialog tipDialog = Util.showTipOfType(this,
					Util.UsageTipType.TIP_FAST_MODE_FIRST_QUIT,
					false);
			if(tipDialog != null)
				tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
					public void onDismiss(DialogInterface dialog) {
						MainView.this.finish();
					}
				});
			else
				this.finish();
		}
		
		// Read from preferences on every resume so the toggle and icon match the stored value.
		quickModeSwitch = settings.getBoolean(QUICKMODE_PREF, false);
		togglebutton.setChecked(quickModeSwitch);
		setQuickModeIcon();

		/*
		 * 读取用户最后一次的点击日期
		 */
		
		date = Calendar.getInstance();
		// Each field falls back to today's value; `date` is rebuilt from these keys rather than
		// kept across a pause.
		int year = settings.getInt(DATE_PREF_YEAR, date.get(Calendar.YEAR)); //YY
		int month = settings.getInt(DATE_PREF_MONTH, date.get(Calendar.MONTH));
		int day	 = settings.getInt(DATE_PREF_DAY, date.get(Calendar.DAY_OF_MONTH));
		
		date.set(year, month, day);

		updateDisplayDate();
		updateSummaryAll();
		updateListView();

		//Google authorization callback
		Uri uri = this.getIntent().getData();
		// The browser returns here with the callback URI that registerForConsumer passed. The
		// verifier in its query string trades the request token for an access token, which is
		// saved for getConsumer; the URI is used once, and a failed trade is told to the user.
		if(uri != null && uri.toString().startsWith("isaizan:///")){
			String verifier = uri.getQueryParameter("oauth_verifier");
			getIntent().setData(null);

			try {
				Util.provider.retrieveAccessToken(Util.consumer,verifier);
				settings.edit().putString("ACCESS_TOKEN", Util.consumer.getToken()).
				putString("ACCESS_SECRET", Util.consumer.getTokenSecret()).commit();
				// Set by menu items 34 and 35 before authorizing, this flag decides whether the
				// interrupted request was an upload or a download.
				boolean RECORD_GOOGLE_METHOD = settings.getBoolean("RECORD_GOOGLE_METHOD", true);
				if(RECORD_GOOGLE_METHOD)
					new uploadToGoogleDocumentsTask().execute();
				else
					new downloadFromGoogleDocumentsTask().execute();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
				Toast.makeText(this, "Google 授權失敗", Toast.LENGTH_SHORT).show();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
				Toast.makeText(this, "Google 授權失敗", Toast.LENGTH_SHORT).show();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
				Toast.makeText(this, "Google 授權失敗", Toast.LENGTH_SHORT).show();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
				Toast.makeText(this, "Google 授權失敗", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Rebuilds a consumer from the saved access token and secret; both are null until
	 * authorization completes, which is why menu items 34 and 35 check them first.
	 */
	private CommonsHttpOAuthConsumer getConsumer(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String token = prefs.getString("ACCESS_TOKEN", null);
		String secret = prefs.getString("ACCESS_SECRET", null);
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer("anonymous", "anonymous");
		consumer.setTokenWithSecret(token, secret);
		return consumer;
	}

	private void registerForConsumer(){
		try {
			// Gets a request token on Util.consumer and opens the authorization page in the
			// browser, and onResume completes the flow when the callback arrives; failures only
			// print a stack trace.
			String authURL = Util.provider.retrieveRequestToken(Util.consumer, "isaizan:///");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authURL)));
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Use this method to get the OAuth parsed result from google documents,
	 * see more explainations regarding the return object at @link GoogleDocsParseHandler
	 * @return the parsed result, or null if the request or the parsing failed
	 */
	private GoogleDocsParseHandler getGoogleDocsParseHandler(){
		// Asks the documents feed for entries titled exactly "IsAiZan", signed with the stored
		// token. The network I/O runs on the calling thread, which is why the background tasks
		// call this.
		HttpGet get = new HttpGet("https://docs.google.com/feeds/default/private/full?title=IsAiZan&title-exact=true");
		get.addHeader("Host", "docs.google.com");
		get.addHeader("GData-Version", "3.0");
		CommonsHttpOAuthConsumer consumer = getConsumer();
		HttpClient client = new DefaultHttpClient();
		
		try {
			consumer.sign(get);
			HttpResponse response = client.execute(get);
			Log.w("sam ==>", String.valueOf(response.getStatusLine().getStatusCode()));
			// Any status other than 200 falls through to the final null, as does every caught
			// exception.
			if(response.getStatusLine().getStatusCode() == 200){
				InputStream input = response.getEntity().getContent();
				GoogleDocsParseHandler myHandler = new GoogleDocsParseHandler();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				// the feed needs no external entities
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features, keep its defaults
				}
				reader.setContentHandler(myHandler);
				reader.parse(new InputSource(input));
				return myHandler;
			}
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	private void initDateSelection(){
		// The switcher's children are taken by index (0 is prevButton, 1 is dateButton, 2 is
		// nextButton), so reordering the layout changes which button is which.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.addNewAccountDateSwitcher);
		dateButton = (Button) layout.getChildAt(1);
		nextButton = (Button) layout.getChildAt(2);
		prevButton = (Button) layout.getChildAt(0);
		ColorButton.setButtonFocusChanged(dateButton);
		ColorButton.setButtonFocusChanged(nextButton);
		ColorButton.setButtonFocusChanged(prevButton);
		// Without a date button, no listeners are attached and the date label is never set.
		if(dateButton==null) {
			Log.v("appdev:MainView","failed to get button");
		} else {
			updateDisplayDate();

			dateButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					//Here you want to show some tips regarding this button
					Util.showTipOfType(MainView.this, Util.UsageTipType.TIP_MAINVIEW_CALENDAR);

					// A tap jumps back to today and refreshes the label, summaries and list.
					date = Calendar.getInstance();
					updateDisplayDate();
					updateSummaryAll();
					updateListView();
					
				}
			});
			dateButton.setOnLongClickListener(new Button.OnLongClickListener(){
				public boolean onLongClick(View v){
					showDialog(DIALOG_SHOW_CALENDAR);
					// Returning false leaves the long press unconsumed, so Android also delivers
					// the click when the finger lifts.
					return false;
				}
			});
			nextButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					// The date helpers already refresh the label, so only the summaries and list
					// are refreshed here.
					onClick_nextDateButton();

					updateSummaryAll();
					updateListView();
				}
			});
			prevButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					onClick_prevDateButton();

					updateSummaryAll();
					updateListView();
				}
			});
		}

	}

	private void updateDisplayDate(){
		// The label shows year/month/day with the weekday, then on a second line the currency and
		// that day's total expense.
		String display_date = date.get(Calendar.YEAR)+"/"+(date.get(Calendar.MONTH)+1)+"/"+date.get(Calendar.DAY_OF_MONTH)+" ("+Util.dayOfWeekToChinese(date.get(Calendar.DAY_OF_WEEK))+")";
		SavingMasterDatabaseService database = Util.database;
		dateButton.setText( display_date + "\n " + Util.getCurrencyString(this) + " " +database.totalExpenseByDate(Util.dateFormatToUsualUse(date)) );
		// Also refreshes the summary titles, since moving one day can cross into another month.
		updateSummaryDateTitle();
	}

	public void onClick_prevDateButton(){
		Log.v("appdev:MainView","onClick_previousDateButton clicked");
		// Calendar.add rolls over months and years, so the first of a month minus one day becomes
		// the last day of the previous month.
		date.add(Calendar.DAY_OF_MONTH, -1);
		updateDisplayDate();
	}

	public void onClick_nextDateButton(){
		Log.v("appdev:MainView","onClick_nextDateButton clicked");

		date.add(Calendar.DAY_OF_MONTH, +1);
		updateDisplayDate();
	}

	public void setQuickModeIcon(){
		// The button shows as pressed while quick mode is off and as normal while it is on.
		if(!quickModeSwitch){
			ColorButton.showPressed(findViewById(R.id.InstantExpenseToggleButton));
		} else{
			ColorButton.showNormal(findViewById(R.id.InstantExpenseToggleButton));
		}
	}

	public void onClick_toggleQuickMode(View v){
		// 保存快速模式开关，下次启动时读取
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The negated value is stored before the field flips, so the preference and the field end
		// up equal.
		settings.edit().putBoolean(QUICKMODE_PREF, !quickModeSwitch).commit();
		quickModeSwitch = !quickModeSwitch;
		setQuickModeIcon();
		StringBuilder sb = new StringBuilder();
		if(quickModeSwitch)
			sb.append(getString(R.string.mainView_fastMode_start));
		else
			sb.append(getString(R.string.mainView_fastMode_stop));

		Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Only the two dialog ids are handled; any other id returns null.
		switch (id) {

		case DIALOG_SHOW_CALENDAR:
			// Add Calendar dialog
			DateWidget dateWidget = new DateWidget(this, new DateWidget.OnDateListener() {
				@Override
				public void returnSelectedDate(Calendar selectedDate) {
					// update the UI once any day has been selected
					MainView.this.date = selectedDate;
					updateDisplayDate();
					updateSummaryAll();
					updateListView();
					
				}
			});

			result = dateWidget;

			break; // case DIALOG_SHOW_CALENDAR

		case DIALOG_SHOW_DETAIL:
			//Add Detail dialog
			LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(this)
			.inflate(R.layout.detail_file,null);
			// The date line shows the displayed date, the one the adapter queried its records for.
			String display_date = date.get(Calendar.YEAR)+"/"+(date.get(Calendar.MONTH)+1)+"/"+date.get(Calendar.DAY_OF_MONTH)+" ("+Util.dayOfWeekToChinese(date.get(Calendar.DAY_OF_WEEK))+")";
			ListView lv = (ListView)findViewById(R.id.ListView01);
			DatabaseAdapter da = (DatabaseAdapter) lv.getAdapter();
			// The record is read straight from the adapter's array, so selected_item must be a
			// record position; the add-new row never gets these menu items.
			final Record detail_record = da.recordsOfToday[selected_item];

			TextView detail_item = (TextView)linearlayout.findViewById(R.id.detail_date);
			detail_item.setText(display_date);       

			detail_item = (TextView)linearlayout.findViewById(R.id.detail_main_category);
			detail_item.setText(detail_record.getCategory());

			detail_item = (TextView)linearlayout.findViewById(R.id.detail_sub_category);
			detail_item.setText(detail_record.getSubcategory());

			detail_item = (TextView)linearlayout.findViewById(R.id.detail_amount);
			detail_item.setText(String.valueOf(detail_record.getAmount()));

			detail_item = (TextView)linearlayout.findViewById(R.id.detail_remark);
			detail_item.setText(detail_record.getRemark());

			ImageView imagePic = (ImageView)linearlayout.findViewById(R.id.detail_photo);
			String loadPath;
			// Transfer photos use a "TRANS_RECORD_" prefix; if no file exists the image view stays
			// empty, and decoding errors are ignored.
			if(da.isTransferRecord(selected_item)){
				loadPath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory())+"/"+ "TRANS_RECORD_" +long_selected_item_id + ".jpg";
			}else{
				loadPath = getResources().getString(R.string.photo_save_path, Environment.getExternalStorageDirectory())+"/"+long_selected_item_id + ".jpg";
			}
			File myCaptureFile = new File(loadPath);
			if(myCaptureFile.exists()){
				try{
					returnImage = BitmapFactory.decodeFile(loadPath);
					imagePic.setImageBitmap(returnImage);
				}catch(Exception e){}
			}
			// show() is called here, which is why the context menu branch can call onCreateDialog
			// directly.
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.mainView_contextMenu_detail)
			.setView(linearlayout)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Do nothing
				}
			}).show();
			break;

		}
		return result;
	}

	public void onClick_AddAcountButton(View v){
		onClickAddNewAccount();
	}

	void onClickAddNewAccount(){
		// Cleared so no id from an earlier context menu choice stays set.
		long_selected_item_id = null;
		Intent intent = new Intent();
		intent.setClass(this, AddNewAccount.class);
		// The displayed date is passed as a Serializable extra, so the add screen receives the day
		// being viewed.
		intent.putExtra(BUNDLE_EXTRA_CALENDAR_KEY, date);
		startActivity(intent);
	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids are matched in onOptionsItemSelected; the export submenu is created empty and
		// filled each time it is selected.
		Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU, this, null);

		menu.add(Menu.NONE, 1, 0, R.string.mainView_optionsMenu_settings).setIcon(R.drawable.ic_menu_settings);
		menu.add(Menu.NONE, 2, 0, R.string.mainView_optionsMenu_statistics).setIcon(R.drawable.ic_menu_piechart);
		dbSubMenu = menu.addSubMenu(Menu.NONE, 4, 0, R.string.mainView_optionsMenu_export).setIcon(R.drawable.ic_menu_export);

		menu.add(Menu.NONE, 7, 0, "類別管理").setIcon(R.drawable.ic_menu_category_management);
		menu.add(Menu.NONE, 8, 0, R.string.bill_title).setIcon(R.drawable.ic_menu_account);
		menu.add(Menu.NONE, 5, 0,  R.string.mainView_optionsMenu_about_us).setIcon(R.drawable.ic_menu_globe);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();

		final SavingMasterDatabaseService usingDatabase = Util.database;

		switch (item.getItemId()) {
		case 1:
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, PieChart.class);
			startActivity(intent);
			break;
		case 4:
			//Following codes will only be executed when SDCard is avaliabe.
			if(Util.checkSDCard(this)){
				// Rebuilt on every selection: cleared first so items are not duplicated, and left
				// empty when no SD card is available.
				dbSubMenu.clear();
				dbSubMenu.setHeaderTitle(R.string.mainView_optionsMenu_export_submenu_title);
				dbSubMenu.add(Menu.NONE, 30, 0 ,R.string.mainView_optionsMenu_backup_to_sd);
				dbSubMenu.add(Menu.NONE, 31 ,0 ,R.string.mainView_optionsMenu_restore_from_sd);
				dbSubMenu.add(Menu.NONE, 32 ,0 ,R.string.mainView_optionsMenu_export_to_file);
				dbSubMenu.add(Menu.NONE, 33 ,0 ,R.string.mainView_optionsMenu_import_from_file);
				dbSubMenu.add(Menu.NONE, 34, 0, R.string.mainView_optionsMenu_upload_to_google);
				dbSubMenu.add(Menu.NONE, 35, 0, R.string.mainView_optionsMenu_download_from_google);
			}

			break;
		case 5:
			intent.setClass(this, AboutUsActivity.class);
			intent.putExtra("useDialogTheme", true);
			startActivity(intent);
			break;
		case 7:
			Intent intent2 = new Intent();
			intent2.setClass(this, CategoryManagement.class);
			startActivity(intent2);
			break;
		case 8:
			intent.setClass(this, BillManagement.class);
			startActivity(intent);
			break;
			//Following codes handle the items of the sub menu.
		case 30:
			//Form the directory
			Util.IsAiZanDirectory.mkdir();
			Util.backupDirectory.mkdir();
			// Both directories are created first; backup_type 1 means a database backup, and the
			// last argument is used only for CSV.
			backupReminder( Util.IsAiZan_DB_BACKUP_FILE , 1, -1 );
			break;
		case 31:
			// Restoring needs an existing backup file; otherwise only a toast is shown.
			if(!Util.IsAiZan_DB_BACKUP_FILE.exists()){
				Toast.makeText(this, R.string.mainView_toast_cant_find_backup_file, Toast.LENGTH_SHORT).show();
				break;
			}
			// Restore content by provided backup database file
			new AlertDialog.Builder(this)
			.setTitle(R.string.mainView_reminder_title)
			.setMessage(R.string.mainView_confirm_overwrite_all_data)
			.setNegativeButton(R.string.CANCEL,null)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The open database is closed before restoreDatabase replaces its contents.
					Util.closeDB();
					usingDatabase.restoreDatabase(MainView.this);
					/*
					 * If we are upgrading the database, now we don't sync again
					 */
					if(!SavingMasterDatabaseService.DB_UPGRADE_INDICATOR){
						Toast.makeText(MainView.this, R.string.mainView_toast_restore_from_sd_ok, Toast.LENGTH_SHORT).show();
						updateSummaryAll();
						updateListView();
					}
				}
			}).show();
			break;
		case 32:
			Util.IsAiZanDirectory.mkdir();
			// Export always writes IsAiZan.csv in the app directory; the list choice 0 to 2 is
			// passed to outputToCsv as the OS or software type.
			final File csv_file = new File( Util.IsAiZanDirectory , "IsAiZan.csv" );

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.db_csv_title).
					setItems(R.array.db_csv_os_software, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0: backupReminder( csv_file , 0, 0 ); break;
							case 1: backupReminder( csv_file , 0, 1 ); break; 
							case 2: backupReminder( csv_file , 0, 2 ); break; 
							}
						}
					});
			builder.show();
			//Backup to csv file.
			break;
		case 33:
			//Restore Content by provided csv file
			//Check if file exists.
			if(!Util.IsAiZan_CSV_FILE.exists()){
				Toast.makeText(this, R.string.mainVIew_toast_cant_find_csv_file, Toast.LENGTH_SHORT).show();
				break;
			}
			//Make sure what you are doing!
			new AlertDialog.Builder(this)
			.setTitle(R.string.mainView_reminder_title)
			.setMessage(R.string.mainView_confirm_overwrite_all_data)
			.setNegativeButton(R.string.CANCEL,null)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The import runs in a background task behind a blocking progress dialog,
					// after the user has confirmed overwriting all data.
					new InputDbFromCsvTask().execute(usingDatabase);
				}
			}).show();
			break;
		case 34:
			// With saved tokens the upload starts at once; otherwise the choice is stored so that
			// onResume resumes it after the browser authorization.
			if(Util.isInternetAvailable(this)){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				if( prefs.getString("ACCESS_TOKEN", null)!= null 
						&& prefs.getString("ACCESS_SECRET", null) != null )
					new uploadToGoogleDocumentsTask().execute();
				else{
					prefs.edit().putBoolean("RECORD_GOOGLE_METHOD", true).commit();
					registerForConsumer();
				}
			}else{
				Toast.makeText(this, R.string.mainView_toast_check_network_status, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 35:
			if(Util.isInternetAvailable(this)){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				if( prefs.getString("ACCESS_TOKEN", null)!= null 
						 && prefs.getString("ACCESS_SECRET", null) != null )
					new downloadFromGoogleDocumentsTask().execute();
				else{
					// Same as the upload case, but the flag is stored as false so that onResume
					// starts a download.
					prefs.edit().putBoolean("RECORD_GOOGLE_METHOD", false).commit();
					registerForConsumer();
				}
			}else{
				Toast.makeText(this, R.string.mainView_toast_check_network_status, Toast.LENGTH_SHORT).show();
			}		
			break;
		}
		return true;
	}

	private void backupReminder( File backup_file , int backup_type, int os_software_type ){
		// backup_type 0 writes CSV using os_software_type and 1 backs up the database. An existing
		// file is overwritten only after confirmation; otherwise the work runs at once on the UI
		// thread.
		database = Util.database;
		if( backup_file.exists() ){
			new AlertDialog.Builder(this).setTitle(R.string.mainView_reminder_title).
			setMessage(R.string.mainView_confirm_overwrite_file).
			setNegativeButton(R.string.CANCEL,null).setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( backup_type == 0 ){
						database.outputToCsv( os_software_type );
						Toast.makeText(MainView.this, R.string.mainView_toast_export_csv_to_sd_ok, Toast.LENGTH_SHORT).show();
					}else if( backup_type == 1 ){
						if( database.backupDatabase() )
							Toast.makeText(MainView.this, R.string.mainView_toast_backup_to_sd_ok, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(MainView.this, "備份失敗", Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
		}else{
			if( backup_type == 0 ){
				database.outputToCsv( os_software_type );
				Toast.makeText(this, R.string.mainView_toast_export_csv_to_sd_ok, Toast.LENGTH_SHORT).show();
			}else if( backup_type == 1 ){
				if( database.backupDatabase() )
					Toast.makeText(this, R.string.mainView_toast_backup_to_sd_ok, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "備份失敗", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the page indicator arrows for the given summary page
	 */
	private void setIndicator(int index){
		ImageView L1 = (ImageView) findViewById(R.id.indicator_L1);
		ImageView L2 = (ImageView) findViewById(R.id.indicator_L2);
		ImageView R1 = (ImageView) findViewById(R.id.indicator_R1);
		ImageView R2 = (ImageView) findViewById(R.id.indicator_R2);

		// The arrows follow the page: page 0 shows only the right arrows, page 2 only the left
		// ones, and page 1 one of each; any other index changes nothing.
		switch (index){
		case 0:
			L1.setVisibility(ImageView.INVISIBLE);
			L2.setVisibility(ImageView.INVISIBLE);
			R1.setVisibility(ImageView.VISIBLE);
			R2.setVisibility(ImageView.VISIBLE);
			break;
		case 1:
			L1.setVisibility(ImageView.VISIBLE);
			L2.setVisibility(ImageView.INVISIBLE);
			R1.setVisibility(ImageView.INVISIBLE);
			R2.setVisibility(ImageView.VISIBLE);
			break;
		case 2:
			L1.setVisibility(ImageView.VISIBLE);
			L2.setVisibility(ImageView.VISIBLE);
			R1.setVisibility(ImageView.INVISIBLE);
			R2.setVisibility(ImageView.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to detect a swipe.
	 */
	private float downXValue;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();
			// A move of more than 50 pixels counts as a swipe: down at 200 and up at 300 moves
			// right and shows the previous page, while down at 300 and up at 200 shows the next.
			// The checks against 0 and 2 stop at the ends of the three pages.
			if (downXValue < currentX - 50) {
				Log.e("back", downXValue+","+currentX);
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
				vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				if(vf.getDisplayedChild()!=0){
					vf.showPrevious();
					setIndicator(vf.getDisplayedChild());
				}
			}

			if (downXValue > currentX + 50) {
				Log.e("next", downXValue+","+currentX);
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
				vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				if(vf.getDisplayedChild()!=2){
					vf.showNext();
					setIndicator(vf.getDisplayedChild());
				}

			}
			break;
		}
		}
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
		// matching ACTION_UP.
		return true;
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY, this, null);
		// The refresh receiver is registered here and unregistered in onStop, so refresh requests
		// only update the screen between those calls.
		mainviewReceiver = new MainViewBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.edu.renverel.DB_REQUEST_REFRESH_MAINVIEW");
		registerReceiver(mainviewReceiver, intentFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		unregisterReceiver(mainviewReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes the shared database when the activity is destroyed; onCreate opens it again
		// through Util.setDB.
		Util.closeDB();
		super.onDestroy();
	}

	/**
	 * Adapter over the records of MainView.date; the context passed in must be a MainView, because
	 * the constructor casts it to read `date`.
	 */
	private static class DatabaseAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		Context mContext;
		Record[] recordsOfToday;
		// The records come first and the day's transfers after them.
		private int recordCount;
		private boolean empty = false;

		public DatabaseAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			mContext = context;
			// query for the displayed date
			SavingMasterDatabaseService database = Util.database;
			String now = Util.dateFormatToUsualUse(((MainView)context).date);
			recordsOfToday = database.getRecordByDate(now);
			Log.v(TAG, Arrays.toString(recordsOfToday));
			// A null result becomes an empty array, so getCount and the getters need no null
			// checks.
			if(recordsOfToday == null)
				recordsOfToday = new Record[]{};
			// Each transfer is held as a Record: its transfer category, "from → to" by account name
			// as the subcategory, the amount and remark.
			TransferRecord[] transfers = database.getTransferRecordByDate(now);
			recordCount = recordsOfToday.length;
			recordsOfToday = Arrays.copyOf(recordsOfToday, recordCount + transfers.length);
			for(int i = 0; i < transfers.length; i++){
				String from = database.getPaymentById(transfers[i].getIdFromPayment()).getName(0);
				String to = database.getPaymentById(transfers[i].getIdToPayment()).getName(0);
				recordsOfToday[recordCount + i] = new Record(transfers[i].getId(), transfers[i].getAmount(),
						database.getTransferCategory(transfers[i].getIdTransferCategory()), from + " → " + to,
						transfers[i].getDate(), to, from, transfers[i].getRemark(), "", "", 0, 0, "", -1, -1);
			}
			findAllIconResource(context);
		}

		// region: Listview data source
		public String getAmount( int position ){
			// These getters return an empty string for any position outside the records, including
			// the trailing add-new row.
			return (position>=0 && position < recordsOfToday.length)?
					String.valueOf(recordsOfToday[position].getAmount()):"";
		}
		public String getCategory( int position ){
			return (position>=0 && position < recordsOfToday.length)?
					recordsOfToday[position].getCategory():"";
		}
		public String getSubCategory( int position ){
			return (position>=0 && position < recordsOfToday.length)?
					recordsOfToday[position].getSubcategory():"";
		}
		public String getRemark( int position ){
			return (position>=0 && position < recordsOfToday.length)?
					recordsOfToday[position].getRemark():"";
		}
		public String getId( int position ){
			return (position>=0 && position < recordsOfToday.length)?
					String.valueOf(recordsOfToday[position].getId()):"";
		}
		// endregion

		public boolean isTransferRecord( int position ){
				return position >= recordCount && position < recordsOfToday.length;
		}
		
		// Category icons
		private Bitmap categoryIconFood;
		private Bitmap categoryIconCloth;
		private Bitmap categoryIconLive;
		private Bitmap categoryIconTravel;
		private Bitmap categoryIconEdu;
		private Bitmap categoryIconGame;
		private Bitmap categoryIconIncome;
		private Bitmap categoryIconOther;
		private Bitmap transferIcon;

		private void findAllIconResource(Context context){
			// Decodes the category and transfer bitmaps once per adapter instance.
			categoryIconFood 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_food);
			categoryIconCloth 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_cloth);
			categoryIconLive 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_live);
			categoryIconTravel 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_travel);
			categoryIconEdu 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_edu);
			categoryIconGame 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_game);
			categoryIconIncome 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_income);
			categoryIconOther 	= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_other);
			transferIcon 		= BitmapFactory.decodeResource(context.getResources(),R.drawable.transfer);
		}

		@Override
		public int getCount() {
			// The extra row at the end is the add-new entry, so a day with no records still shows
			// one row.
			return recordsOfToday.length + 1;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just positions; callers look up records through the getters.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		static class ViewHolder{
			TextView id_TextView;
			TextView category_TextView;
			TextView remark_TextView;
			TextView price_TextView;
			TextView payment_TextView;
			ImageView icon_ImageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Rows are recycled: a new row has its views looked up once and stored as a ViewHolder
			// tag, and reused rows read the tag back.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
				viewHolder = new ViewHolder();
				viewHolder.id_TextView = (TextView)convertView.findViewById(R.id.id_textView);
				viewHolder.category_TextView = (TextView)convertView.findViewById(R.id.text);
				viewHolder.remark_TextView = (TextView)convertView.findViewById(R.id.text2);
				viewHolder.icon_ImageView = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.price_TextView = (TextView)convertView.findViewById(R.id.priceLabel);
				viewHolder.payment_TextView = (TextView) convertView.findViewById(R.id.payment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Because rows are recycled, both branches set the text color, icon visibility and
			// every text field, so nothing from a previous use of the row remains.
			if( position == recordsOfToday.length ){

				viewHolder.category_TextView.setTextColor(mContext.getResources().getColor(R.drawable.lmgray));

				viewHolder.category_TextView.setText(R.string.mainView_add_new);
				viewHolder.remark_TextView.setText("");
				viewHolder.price_TextView.setText("");
				viewHolder.payment_TextView.setText("");
				viewHolder.icon_ImageView.setVisibility(ImageView.INVISIBLE);

			}else{

				// For record rows, the icon is decoded from the resource id in
				// record.getIconPath() on every bind; transfer rows show the transfer icon.
				Record record = recordsOfToday[position];
				viewHolder.icon_ImageView.setVisibility(ImageView.VISIBLE);
				viewHolder.category_TextView.setTextColor(mContext.getResources().getColor(R.drawable.text_color));

				viewHolder.id_TextView.setText(""+record.getId());

				viewHolder.category_TextView.setText("["+record.getCategory()+"] "+record.getSubcategory());
				viewHolder.remark_TextView.setText(record.getRemark());
				viewHolder.price_TextView.setText(Util.getCurrencyString(mContext)+" "+record.getAmount());
				viewHolder.payment_TextView.setText("");
				//Set icon of current record.
				Bitmap bm = isTransferRecord(position) ? transferIcon
						: BitmapFactory.decodeResource(mContext.getResources(), record.getIconPath());
				viewHolder.icon_ImageView.setImageBitmap(bm);

			}

			return convertView;
		}
	}

	/**
	 * Imports the CSV off the UI thread with the database passed as the task parameter, then
	 * refreshes the screen in onPostExecute on the UI thread.
	 */
	private class InputDbFromCsvTask extends AsyncTask<SavingMasterDatabaseService, Void, Void> {
		private ProgressDialog progress_dialog;
		@Override
		protected void onPreExecute(){
			String message = getResources().getString(R.string.db_task_input_record);
			progress_dialog = new ProgressDialog(MainView.this);
			progress_dialog.setTitle(R.string.mainView_optionsMenu_import_from_file);
			progress_dialog.setMessage(message);
			progress_dialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progress_dialog.setCancelable(false);
			progress_dialog.show();
		}
		@Override
		protected void onPostExecute(Void results) {
			progress_dialog.dismiss();
			updateDisplayDate();
			updateSummaryAll();
			updateListView();
			Toast.makeText(MainView.this, R.string.mainView_toast_import_from_csv_ok, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected Void doInBackground(SavingMasterDatabaseService... params) {
			params[0].inputFromCsv();
			return null;
		}
	}


	/**
	 * Uploads through the database service in the background, passing the feed lookup result,
	 * which is null when the lookup failed.
	 */
	private class uploadToGoogleDocumentsTask extends AsyncTask<Void, Void, Boolean>{
		private ProgressDialog progress_dialog;
		@Override
		protected void onPreExecute(){
			progress_dialog = new ProgressDialog(MainView.this);
			progress_dialog.setTitle("請稍後");
			progress_dialog.setMessage("備份至Google Documents中...");
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(false);
			progress_dialog.show();
		}
		@Override
		protected void onPostExecute(Boolean uploaded){
			progress_dialog.dismiss();
			if(uploaded)
				Toast.makeText(MainView.this, R.string.mainView_toast_uploaad_to_google_documents_ok, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(MainView.this, "備份至Google Documents失敗", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			CommonsHttpOAuthConsumer consumer = getConsumer();
			return Util.database.uploadToGoogleDocuments(consumer, getGoogleDocsParseHandler());
		}
	}

	/**
	 * Downloads and restores in the background; the Boolean result reports whether a matching
	 * document was found.
	 */
	private class downloadFromGoogleDocumentsTask extends AsyncTask<Void, Void, Boolean>{
		private ProgressDialog progress_dialog;
		@Override
		protected void onPreExecute(){
			progress_dialog = new ProgressDialog(MainView.this);
			progress_dialog.setTitle(R.string.db_task_restore_title);
			progress_dialog.setMessage("從Google Documents還原中，請稍後...");
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(false);
			progress_dialog.show();
		}
		@Override
		protected void onPostExecute(Boolean results){
			progress_dialog.dismiss();
			if( results ){
				updateDisplayDate();
				updateSummaryAll();
				updateListView();
				Toast.makeText(MainView.this, R.string.mainView_toast_import_from_csv_ok, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MainView.this, R.string.mainVIew_toast_cant_find_csv_file_in_google_documents, Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			GoogleDocsParseHandler googleHandler = getGoogleDocsParseHandler();
			boolean result;
			// A failed lookup (null) and a feed with no matching file both report false.
			if( googleHandler == null || !googleHandler.getFileExist() ){
				result = false;
			}else{
				// The resource id is split at colons and the second part is used, so "x:y" gives
				// "y".
				Util.database.downloadFromGoogleDocuments(googleHandler.getIsAiZanResourceId().split(":")[1],
						getConsumer());
				result = true;
			}
			return result;
		}
	}

	private class MainViewBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Only this action is registered in onStart; it rebuilds the summaries and the list.
			if(intent.getAction().equals("tw.edu.renverel.DB_REQUEST_REFRESH_MAINVIEW")){
				updateSummaryAll();
				updateListView();
			}
		}

	}

	@Override
	public void adWhirlGeneric() {
		// Only logs the callback.
		Log.d("adwhirl", "generic");
	}
}
