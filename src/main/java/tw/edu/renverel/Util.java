/*
 * Static helper hub for the app: it holds shared constants (broadcast actions, preference keys,
 * menu and dialog IDs, backup paths, parallel currency tables) and small helpers for number
 * formatting, dates carried as yyyyMMdd text or ints, bitmaps and whitespace trimming. State
 * shared across the process lives in static fields: the database service opened by setDB and
 * released by closeDB, the currency name cached by getCurrencyString and refreshed by
 * updateCurrencyString, and the OAuth consumer and provider for Google. The dialog helpers and
 * launch counter read and write the default SharedPreferences, so a flag set in one dialog stops
 * it from showing on later calls.
 */
package tw.edu.renverel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import tw.edu.renverel.database.SavingMasterDatabaseService;

public class Util{
/**
 * Prefix for the Log.v calls in isInternetAvailable, increaseLaunchCount and updateCurrencyString.
 */
public final static String TAG = "tw.edu.renverel.Util: ";
	
	//Others
	public final static int SDK = Build.VERSION.SDK_INT;
	public final static String PHONE_MODEL = Build.MODEL;
	public final static String OS_RELEASE = Build.VERSION.RELEASE;
	
   //BroadCast
	public static final String WIDGET_TAB_ONE_CLICK = "tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_ONE_CLICK";
    public static final String WIDGET_TAB_TWO_CLICK = "tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_TWO_CLICK";
    public static final String WIDGET_TAB_THREE_CLICK = "tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_TAB_THREE_CLICK";
    public static final String WIDGET_CONFIRM_CLICK = "tw.edu.renverel.widget.IsAiZanWidgetProvider.WIDGET_CONFIRM_CLICK";
	public static final String DB_REQUEST_REFRESH_MAINVIEW = "tw.edu.renverel.DB_REQUEST_REFRESH_MAINVIEW";
	
	//Shared Preferences Keys
	public static final String LAUNCH_COUNT_KEY = "LAUNCH_COUNT_KEY";
	public final static String CASHFLOW_SWITCHED_PREF = "CashFlowSwitched";
	public final static String CASHFLOW_PREF = "CashFlowMode";
	public final static String FIRST_LAUNCH_KEY_VER_1_0_8 = "FIRST_LAUNCH_V_1_0_8";
	/**
	 * Read with a default of true by showGoToMarketAndRateOrCommentDialog and set to false only
	 * when the user taps "Go To Market".
	 */
	public final static String GO_TO_MARKET_SHOULD_SHOW_KEY = "GO_TO_MARKET_SHOULD_SHOW_KEY";
	
	// ID for options menu
	public final static int MENU_ID_BACKUP_DATABASE = 30;
	public final static int MENU_ID_RESTORE_DATABASE = 31;
	public final static int MENU_ID_OUTPUT_CSV = 32;
	public final static int MENU_ID_INPUT_CSV = 33;
	public final static int MENU_ID_UPLOAD_CSV_TO_GOOGLE = 34;
	public final static int MENU_ID_DOWNLOAD_CSV_FROM_GOOGLE = 35;
	
	// Backup file path
	public static final String ISAIZAN_DIRECTORY_PATH = Environment.getExternalStorageDirectory()
			.toString()+"/IsAiZan";
	/**
	 * All these paths are built once, when the class loads, from the external storage directory at
	 * that moment. The DB backup file sits in the backup subfolder and the CSV file sits directly
	 * in the IsAiZan folder.
	 */
	public static final String BACKUP_DIRECTORY_PATH = Environment.getExternalStorageDirectory()
			.toString()+"/IsAiZan/backup";
	public static final File IsAiZanDirectory = new File(ISAIZAN_DIRECTORY_PATH);
	public static final File backupDirectory = new File(BACKUP_DIRECTORY_PATH);
	public static final File IsAiZan_DB_BACKUP_FILE = new File(backupDirectory, "IsAiZan.db.backup");
	public static final File IsAiZan_CSV_FILE = new File(IsAiZanDirectory, "IsAiZan.csv");
	/**
	 * Absolute path of the app's own database file under the package's private data directory.
	 */
	public static final String LOCAL_DATABASE_FILE = "/data/data/tw.edu.renverel/databases/IsAiZan";
	
	// Backup types
	public static final int BACKUP_TYPE_CSV = 0;
	public static final int BACKUP_TYPE_DB = 1;
	
	//Database Field
	public static final int DATABASE_FIELD_LENGTH = 7;
	/**
	 * Kind codes stored in the database for each record. Transfer uses 10, not 2, so code must
	 * compare against these constants rather than assume the codes run in sequence.
	 */
	public static final int DATABASE_EXPENSE = 0;
	public static final int DATABASE_INCOME = 1;
	public static final int DATABASE_TRANSFER = 10; // 這是資料庫裡面的種類：轉帳
	public static final int DATABASE_NOICON = -1;
	
	//MainView Type of cash flow
	public static final boolean EXPENSE_MODE=false;
    /**
     * The main view's cash-flow mode is a plain boolean, so false means expense and true means
     * income wherever the flag is tested directly.
     */
    public static final boolean INCOME_MODE=true;
	
	//Type of backup
	public static final int OS_SOFTWARE_NONE = -1;
	/**
	 * Codes for the spreadsheet program a backup is aimed at, with -1 for none.
	 */
	public static final int OS_SOFTWARE_WIN_EXCEL = 0;
	public static final int OS_SOFTWARE_MAC_NUMBERS = 1;
	public static final int OS_SOFTWARE_MAC_EXCEL = 2;
	
	//currency String
  	private static String currencyName = null;

  	//currency table
	public static String[] dollars={"USD","AUD","BGN","BRL","CAD","CHF","CNY","CZK","DKK","EEK","EUR","GBP","HKD","HRK","HUF","IDR","INR",
  		"JPY","KRW","LTL","LVL","MXN","MYR","NOK","NTD","NZD","PHP","PLN",
  		"RON","RUB","SEK","SGD","THB","TRY","ZAR"};
  	/**
  	 * countryCode, currencyNames and mflags run parallel to dollars: index i in all four arrays describes
  	 * the same currency, for example "NTD", "TW", "New Taiwan dollar" and the taiwanese flag. Add,
  	 * remove or reorder entries in all four together.
  	 */
  	public static String[] countryCode={"US","AU","BG","BR","CA","CH","CN","CZ","DK","EE",
  		"EU","GB","HK","HR","HU","ID","IN","JP","KR","LT","LV","MX","MY","NO","TW","NZ","PH",
  		"PL","RO","RU","SE","SG","TH","TR","ZA"};
  	public static String[] currencyNames={"US dollar","Australian dollar","Bulgarian lev","Brasilian real","Canadian dollar","Swiss franc",
  		"Chinese yuan renminbi","Czech koruna","Danish krone","Estonian kroon","Euro","Pound sterling","Hong Kong dollar","Croatian kuna",
  		"Hungarian forint","Indonesian rupiah","Indian rupee","Japanese yen","South Korean won","Lithuanian litas","Latvian lats",
  		"Mexican peso","Malaysian ringgit","Norwegian krone","New Taiwan dollar","New Zealand dollar","Philippine peso","Polish zloty",
  		"New Romanian leu","Russian rouble","Swedish krona","Singapore dollar","Thai baht","Turkish lira","South African rand"};
    public static Integer[] mflags={R.drawable.american,R.drawable.australian,R.drawable.bulgarian,R.drawable.brazilian,R.drawable.canadian,
    	R.drawable.swiss,R.drawable.chinese,R.drawable.czech,R.drawable.danish,R.drawable.estonian,R.drawable.european,R.drawable.british,
    	R.drawable.hongkong,R.drawable.croatian,R.drawable.hungarian,R.drawable.indonesian,R.drawable.indian,R.drawable.japanese,R.drawable.south_korean,
    	R.drawable.lithuanian,R.drawable.latvian,R.drawable.mexican,R.drawable.malaysian,R.drawable.norwegian,R.drawable.taiwanese,
    	R.drawable.new_zealand,R.drawable.philippine,R.drawable.polish,R.drawable.romanian,R.drawable.russian,R.drawable.swedish,
    	R.drawable.singapore,R.drawable.thai,R.drawable.turkish,R.drawable.south_aferica};
    
    // DIALOG ID
  	public static final int CAMERA_DIALOG_ID = 0;
  	/**
  	 * Distinct IDs, 0 to 5, for the dialogs the screens create.
  	 */
  	public static final int CALENDAR_DIALOG_ID = 1;
  	public static final int IMAGE_DIALOG_ID = 2;
  	public static final int DETAIL_DIALOG_ID = 3;
  	public static final int ADD_MAIN_CATEGORY_DIALOG_ID = 4;
  	public static final int ADD_SUB_CATEGORY_DIALOG_ID = 5;
  	
  	// Database
	public static SavingMasterDatabaseService database;
	/**
	 * Must run before any code touches database. Each call builds a new service, opens it with the
	 * given context and overwrites the static reference.
	 */
	public static void setDB(Context myContext){
		database = new SavingMasterDatabaseService();
		database.openDatabase(myContext);
	}
	/**
	 * Needs an earlier setDB; if database was never set, this dereferences null.
	 */
	public static void closeDB(){
		database.closeDatabase();
	}
	
	/**
	 * The returned value is the float nearest to the rounded decimal, so a result such as 0.1 is
	 * still not exact in binary.
	 */
	public static float formatNumber(float number){
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
	    // The formatted text is parsed straight back into a float. Grouping is turned off and the
	    // decimal mark is '.' in every locale so the text stays parseable: 1234.567f becomes
	    // "1234.57" and not "1,234.57" or "1234,57".
	    return Float.parseFloat(nf.format(number));
	}
	
	/**
	 * Uses the default locale with grouping left on, so the text is for display only: 1234.5f
	 * gives "1,234.5" in a US locale and may use a comma as the decimal mark elsewhere. Use
	 * formatFloatNodot for text that must be parsed back.
	 */
	public static String formatFloat(float number){
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
	    return nf.format(number);
	}
	
	public static String formatFloatNodot(float number){
		// Optional fraction digits drop trailing zeros: 5.0f gives "5" and 5.1f gives "5.1", with a
		// '.' in every locale since the text is parsed back as a float and written to CSV.
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	    return df.format(number);
	}
	
	/**
	 * Shows only while the preference flag is still true and a network is connected. Only the
	 * positive button clears the flag; "Email Us" and "Maybe Later" leave it set, so a later call
	 * shows the dialog again.
	 */
	public static void showGoToMarketAndRateOrCommentDialog(final Context context) {
	    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean should_show = settings.getBoolean(GO_TO_MARKET_SHOULD_SHOW_KEY, true); 
	    if (should_show && isInternetAvailable(context)) {
	        new AlertDialog.Builder(context)
	                .setTitle("Reminder")
	                .setMessage("If you like IsAiZan, help us by rating us at Android Market. \n" +
	                		"E-mail us if you have any questions. \n\n" +
	                		"(We can't directly answer questions in comments on Android Market.)")
	                .setPositiveButton(
	                		"Go To Market", 
	                		new DialogInterface.OnClickListener() {
	                			@Override
								public void onClick(DialogInterface dialog, int which) {
	                				settings.edit().putBoolean(GO_TO_MARKET_SHOULD_SHOW_KEY, false).commit();
	                				// The market URI opens the app's listing by package id.
	                				// startActivity throws ActivityNotFoundException if nothing on
	                				// the device handles that scheme.
	                				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tw.edu.renverel"));
	                				context.startActivity(goToMarket);
								}	                			
	                		})
	                .setNeutralButton(
	                		"Email Us", 
	                		new DialogInterface.OnClickListener() {
	                			@Override
								public void onClick(DialogInterface dialog, int which) {
	                				// An ACTION_SEND intent typed text/html with a fixed recipient
	                				// and subject; it is not wrapped in a chooser.
	                				Intent intent = new Intent(Intent.ACTION_SEND);
	            					intent.setType("text/html");
	            					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
	            					intent.putExtra(Intent.EXTRA_SUBJECT, "IsAiZan Feedback");
	            					context.startActivity(intent);
								}	                			
	                		})
	                .setNegativeButton("Maybe Later", null)
	                .show();
	    }
	}
	
	/**
	 * Returns 0 until increaseLaunchCount has run at least once.
	 */
	public static int getLaunchCount(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(LAUNCH_COUNT_KEY , 0);
	}
	
	/**
	 * Read, add one, then commit; commit writes synchronously, so a getLaunchCount right after
	 * sees the new value.
	 */
	public static void increaseLaunchCount(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int launch_count = settings.getInt(LAUNCH_COUNT_KEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		launch_count++;
		editor.putInt(LAUNCH_COUNT_KEY, launch_count).commit();
		Log.v(TAG , "launch_count: " + launch_count);
	}
	
	
	/**
	 * Returns the numeric MCC plus MNC string of the registered network, which can be empty when
	 * the phone is not registered.
	 */
	public static String getNetworkOperator(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}
	
	/**
	 * Returns the lower-case ISO country code of the current network.
	 */
	public static String getNetworkCountryIso(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}
	
	public static String getNetworkOperatorName(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	/**
	 * Returns true only when an active network exists and reports connected; a null NetworkInfo,
	 * meaning no active network, gives false.
	 */
	public static boolean isInternetAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		boolean result = false;
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		if( ni != null && ni.isConnected() ) {
		    Log.v( TAG , "ni.isConnected() = " + ni.isConnected());
		    result = ni.isConnected();
		}else{
			Log.v( TAG, "ni.isConnected() = false");
		}
		return result;
	}
	
	/**
	 * Mounted returns true. Removed or unmounted shows a toast and returns false. Any other state,
	 * such as read-only or shared, shows the raw state in a toast yet still returns true, so
	 * callers go on.
	 */
	public static boolean checkSDCard(Context ctx){
		boolean result = true;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true){
        	result = true;
        }else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) == true){
        	Toast.makeText(ctx, "請插入SD卡！",Toast.LENGTH_SHORT).show();
        	result = false;
        }else if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED) == true){
        	Toast.makeText(ctx, "請掛載SD卡！",Toast.LENGTH_SHORT).show();
        	result = false;
        }else{
        	Toast.makeText(ctx, "SD卡 => "+Environment.getExternalStorageState(),Toast.LENGTH_SHORT).show();
        	result = true;
        }
        return result;
	}
	
	/**
	 * Each tip pairs its own message resource with its own preference key. All tips share one
	 * title and the same two button labels. The key string is stored as is, so renaming a key
	 * makes that tip show again for existing users.
	 */
	public enum UsageTipType {
		
		TIP_MAINVIEW_CALENDAR(
				R.string.usageTip_message_mainViewCalendar ,
				"SHOW_DATE_ALERT_REMINDER"
		),
		TIP_PIECHART_FIRST_LAUNCH(
				R.string.usageTip_message_pieChartFirstLaunch , 
				"first_key"
		),
		TIP_CALCULATOR_FIRST_LAUNCH(
				R.string.usageTip_message_calculatorFirstLaunch , 
				"FIRST_TIME_REMIND_KEY"
		),
		TIP_FAST_MODE_FIRST_QUIT(
				R.string.usageTip_message_fastModeFirstLaunch , 
				"REMIND_QUICK_MODE_FUNCTION"
		),
		TIP_CATEGORY_MANAGEMENT(
				R.string.usageTip_message_cateManag_manual , 
				"CATE_MANAG_MANUAL"
		),
		TIP_CURRENCY_MANUAL(
				R.string.usageTip_message_currency_manual ,
				"CURRENCY_MANUAL"
		);
		
		protected final int title 				= R.string.usageTip_title;
		protected final int positive_btn_text 	= R.string.usageTip_positive_btn_text;
		protected final int negative_btn_text	= R.string.usageTip_negative_btn_text;
		protected final int message;
		protected final String key;
		
		UsageTipType( int message , String key ) {
			this.message = message;
			this.key = key;
		}
		
	}
	
	/**
	 * Same as the three-argument form with the dialog cancelable.
	 */
	public static AlertDialog showTipOfType( final Context context , final UsageTipType type ) {
		return showTipOfType( context , type , true );
	}
	
	/**
	 * Returns null once the user has pressed the negative button for this tip type, so callers
	 * must check for null. The positive button has no listener and only closes the dialog, leaving
	 * the tip to show next time.
	 */
	public static AlertDialog showTipOfType( final Context context , final UsageTipType type , boolean cancelable ) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean shouldShowTip = settings.getBoolean(type.key, true);
	    if( shouldShowTip ) { 
	    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	        		settings.edit().putBoolean( type.key , false ).commit(); // never show the remind dialog
					
				}
			};
	    	return new AlertDialog.Builder( context )
										.setTitle( type.title )
										.setPositiveButton( type.positive_btn_text , null )
										.setNegativeButton( type.negative_btn_text , listener )
										.setMessage( type.message )
										.setCancelable( cancelable )
	    								.show();
	    }
	    return null;
	}
	
	/**
	 * Returns 0 for null, empty or malformed text, so "0" and "abc" give the same result. The same
	 * holds for ParseDouble and ParseFloat below.
	 */
	public static int ParseInt( String num ){
		int n=0;
		try {
			n=Integer.parseInt(num);
		}catch(Exception p){
			
		}
		return n;
	}
	public static double ParseDouble( String num ){
		double n=0;
		try {
			n=Double.parseDouble(num);
		}catch(Exception p){
			
		}
		return n;
	}
	public static float ParseFloat( String num ){
		float n=0;
		try {
			n=Float.parseFloat(num);
		}catch(Exception p){
			
		}
		return n;
	}
	
	// 小數點準確運算（用來進行減法運算）
	public static float accurateFloatSubtraction( float num1 , float num2 ){
		// Float.toString yields the shortest decimal text for each float, so 0.3f and 0.1f become
		// exactly 0.3 and 0.1. The difference is then exactly 0.2 before floatValue rounds it back
		// to a float.
		BigDecimal b_num1 = new BigDecimal( Float.toString(num1) );
		BigDecimal b_num2 = new BigDecimal( Float.toString(num2) );
		return b_num1.subtract(b_num2).floatValue();
	}
	
	// 星期轉換（將星期數字取代成相對應的文字）
	public static String dayOfWeekToChinese( int input ){
		// Input follows Calendar.DAY_OF_WEEK, where 1 is Sunday through 7 for Saturday; any other
		// value returns the empty string.
		String chinese="";
		switch(input){
			case 1 :
				chinese="日";
				break;
			case 2:
				chinese="一";
				break;
			case 3:
				chinese="二";
				break;
			case 4:
				chinese="三";
				break;
			case 5:
				chinese="四";
				break;
			case 6:
				chinese="五";
				break;
			case 7:
				chinese="六";
				break;
		}
		return chinese;
	}
	
	// 日期轉換（從原本的月＋1要變成兩位數，且年份不要只取末兩位年）
	public static String dateFormatToUsualUse( Calendar originalDate ) {
		// Year is not padded. Calendar.MONTH is zero-based, so month index 2 becomes "03", and day
		// 5 becomes "05", giving yyyyMMdd text.
		final String mYear = String.valueOf( originalDate.get(Calendar.YEAR) );
		
    	String mMonth = String.valueOf(originalDate.get(Calendar.MONTH) + 1);
    	String mDay = String.valueOf(originalDate.get(Calendar.DAY_OF_MONTH));
    	
    	if( mMonth.length() == 1 ) mMonth = "0" + mMonth;
    	if( mDay.length() == 1 ) mDay = "0" + mDay;
    	
		return mYear + mMonth + mDay;
	}
	
	// 日期轉換- 加或減一天  
    public static String addDay(int yyyymmdd , int day) {
    	// The int is split by division: /10000 gives the year, the middle two digits minus one
    	// give the zero-based month, and %100 gives the day. DAY_OF_YEAR addition rolls over month
    	// and year ends, and a negative day goes back.
    	Calendar calendar = Calendar.getInstance(); 
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
    	int yyyy = yyyymmdd / 10000;
    	int mm = (yyyymmdd % 10000) / 100 -1;
    	int dd = (yyyymmdd % 100);
    	calendar.set(yyyy,mm,dd); 
    	calendar.add(Calendar.DAY_OF_YEAR, day);
    	return formatter.format(calendar.getTime());
    }
	
	// 日期轉換- 加或減一個月  
    public static String addMonth(int yyyymmdd , int month) {
    	// Calendar pins the day when the target month is shorter: day 31 plus one month into a
    	// 30-day month gives day 30.
    	Calendar calendar = Calendar.getInstance(); 
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
    	int yyyy = yyyymmdd / 10000;
    	int mm = (yyyymmdd % 10000) / 100 -1;
    	int dd = (yyyymmdd % 100);
    	calendar.set(yyyy,mm,dd); 
    	calendar.add(Calendar.MONTH, month);
    	return formatter.format(calendar.getTime());
    }
    
    // 該月份的最後一天   
    public static String getLastDayOfMonth(int yyyymmdd) {
    	// getActualMaximum gives 28 to 31, including February in leap years. The input day only
    	// serves to place the calendar in the right month.
    	Calendar calendar = Calendar.getInstance(); 
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
    	int yyyy = yyyymmdd / 10000;
    	int mm = (yyyymmdd % 10000) / 100 -1;
    	int dd = (yyyymmdd % 100);
    	calendar.set(yyyy,mm,dd); 
    	int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	calendar.set(Calendar.DAY_OF_MONTH, lastDay);
    	return formatter.format(calendar.getTime());
    }
    
    // 日期轉換 "19801015"->1980/10/15
	public static Calendar dateFormatToCalendar( String originalDate ){
		// Needs at least eight leading digits. Shorter text throws StringIndexOutOfBoundsException
		// and non-digits throw NumberFormatException. The calendar is set to midnight local time.
		Calendar cal = new GregorianCalendar(
				Integer.parseInt(originalDate.substring(0, 4)) ,
				Integer.parseInt(originalDate.substring(4, 6)) - 1,
				Integer.parseInt(originalDate.substring(6, 8)));
		
		return cal;
	}
	
	// 將Bitmap轉型成byte[]
	public static byte[] bitmap2Bytes( Bitmap bitmap ){
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		byte[] b = bytes.toByteArray();
		return b;
	}
	
	// 將byte[]轉型成Bitmap
	public static Bitmap bytes2Bitmap( byte[] data ){
		// An empty array returns null. A null array throws on data.length. Bytes that do not
		// decode also give null from BitmapFactory.
		if(data.length != 0){
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		}
		return null;
	}
	
	// 抓取幣值單位
	public static String getCurrencyString( Context context ){
		// Lazily cached. After the currency preference changes, updateCurrencyString must be
		// called, or the old name stays. Once loaded, the value is never null because the default
		// is "".
		if( currencyName == null ) updateCurrencyString( context );
		return currencyName;
	}
	
	public static String getCurrencyStringWithSpace( Context context ){
		// Adds a trailing space so an amount can follow directly.
		return getCurrencyString( context ) + " ";
	}
	
	// 更新幣值單位
	public static void updateCurrencyString( Context context ){
		// The preference key comes from a string resource; an unset preference gives "".
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
	    String currencyKey = context.getResources().getText( R.string.MAIN_CURRENCY_KEY ).toString();
	    currencyName = settings.getString( currencyKey , "" );
	    Log.v( TAG , "update currency string to [" + currencyName + "]" );
	}
	
	public static String ltrim(String source) {
	    // Strips leading whitespace; rtrim below strips trailing whitespace the same way.
	    return source.replaceAll("^\\s+", "");
	}

	public static String rtrim(String source) {
	    return source.replaceAll("\\s+$", "");
	}
	
	public static String itrim(String source) {
	    // Collapses runs of two or more whitespace characters to one space, but only between word
	    // characters, because of the \b on both sides. "a   b" becomes "a b", while "a,   b" is
	    // left unchanged.
	    return source.replaceAll("\\b\\s{2,}\\b", " ");
	}

	public static String trim(String source) {
	    // Strips both ends, then collapses the inner runs.
	    return itrim(ltrim(rtrim(source)));
	}
	
	/**
	 * Strips both ends and leaves inner spacing untouched.
	 */
	public static String lrtrim(String source) {
	    return ltrim(rtrim(source));
	}
	
	/*
	 * If "title" or "msg" is null, a default string is used instead.
	 * 
	 * Using onCancel and onOK methods to do the deeds !!
	 */
	public interface deleteDialogListener{
        void onOK();
        void onCancel();
    }
	/**
	 * listener must not be null, because each button calls it. Cancelling with the back key calls
	 * neither method, since no cancel listener is set.
	 */
	public static void showDeleteAlert( Context context , String title, String msg , final deleteDialogListener listener ){	
		
		String dialogTitle = title == null 
				? context.getResources().getString( R.string.mainView_reminder_title ).toString() 
				: title;
		
		String dialogMsg = msg == null
				? context.getResources().getString( R.string.mainView_confirm_delete ).toString()
				: msg;
	
		AlertDialog.Builder deleteAlert = new AlertDialog.Builder( context )
		.setTitle( dialogTitle )
		.setMessage( dialogMsg );
		deleteAlert.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialogInterface, int which) {
				listener.onOK();
	        }
	     }).setNegativeButton
	     ( R.string.CANCEL, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialogInterface, int which) {
	        	listener.onCancel();
	        }
	     }).show();
	}
	
	/**
	 * Whitespace-only input shows a toast and keeps the dialog open without calling the listener.
	 * Otherwise onOK receives the untrimmed text. Both buttons dismiss the dialog themselves.
	 */
	public static void ShowEditDialog(final Context context,
			int title_id, String remark, final editDialogListener listener) {
		final EditText edit = new EditText(context);
		edit.setText(remark);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title_id)
				.setView(edit)
				.setPositiveButton(
						R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								String text = String.valueOf(edit.getText());
								if (lrtrim(text).equals("")) {
									Toast.makeText(
											context,
											""
													+ context.getResources()
															.getText(R.string.no_blank),
											Toast.LENGTH_SHORT).show();
								} else {
									listener.onOK(text);
									dialogInterface.dismiss();
								}
							}
						})
				.setNegativeButton(
						R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								listener.onCancel();
								dialogInterface.dismiss();
							}
						}).show();

		// With the button handler replaced, clicks stop closing the dialog on their own. That is
		// why blank input leaves it open and both branches above call dismiss explicitly.
		disableDialogAutoClose(dialog);

		// Forces the soft keyboard visible once the text field gains focus.
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}
	
	/*
	 * This may prevent alert dialog from closing when clicking the "OK" button 
	 */
	static void disableDialogAutoClose(AlertDialog dialog) {
	    // Reads the dialog's private mAlert object, then swaps that object's mHandler for a
	    // BillManagement.ButtonHandler. If either field is absent or inaccessible, the exception
	    // is swallowed and the dialog keeps its default close-on-click behaviour.
	    try {
	        Field field = dialog.getClass().getDeclaredField("mAlert");
	        field.setAccessible(true);
	        Object obj = field.get(dialog);

	        field = obj.getClass().getDeclaredField("mHandler");
	        field.setAccessible(true);        
	         field.set(obj, new BillManagement.ButtonHandler(dialog));
	    }
	    catch (Exception e) { /*ignore*/ }
	}
	
	/**
	 * Callback for ShowEditDialog. onOK is called only for input that is not blank.
	 */
	public interface editDialogListener {
		void onOK(String input);
		void onCancel();
	}
	
	// Google Account
	static final String GOOGLE_CONSUMER_KEY = "anonymous";
	static final String GOOGLE_CONSUMER_SECRET = "anonymous";
	static final String CALLBACK_URL = "isaizan:///";
	static final String GOOGLE_OAUTH_ACCESS_URL = "https://www.google.com/accounts/OAuthGetAccessToken";
    static final String GOOGLE_OAUTH_AUTHORIZATION_URL = "https://www.google.com/accounts/OAuthAuthorizeToken";
    static final String GOOGLE_REQUEST_SCOPE_SPREADSHEETS= "https://spreadsheets.google.com/feeds/download/spreadsheets/Export";
    static final String GOOGLE_REQUEST_SCOPE_DOCUMENTS="https://docs.google.com/feeds/default/private/full";
    
    /**
     * Both scopes are URL-encoded separately and joined by %20, an encoded space, into the single
     * scope parameter of the request-token URL.
     */
    final static String GOOGLE_OAUTH_REQUEST_URL =
	    "https://www.google.com/accounts/OAuthGetRequestToken?scope="+ 
	    URLEncoder.encode(GOOGLE_REQUEST_SCOPE_SPREADSHEETS)+"%20"+
	    URLEncoder.encode(GOOGLE_REQUEST_SCOPE_DOCUMENTS)+
	    "&xoauth_displayname=IsAiZan";
    
	/**
	 * Created once at class load and shared. The signpost consumer keeps the token and secret set
	 * on it, so the request-token, authorization and access-token steps must all use these same
	 * two instances.
	 */
	static CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
	    GOOGLE_CONSUMER_KEY,
	    GOOGLE_CONSUMER_SECRET);
	/**
	 * Request, access and authorization endpoints, in the order the signpost constructor takes
	 * them.
	 */
	static CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(
	    Util.GOOGLE_OAUTH_REQUEST_URL,
	    Util.GOOGLE_OAUTH_ACCESS_URL,
	    Util.GOOGLE_OAUTH_AUTHORIZATION_URL
	    );

	

}
