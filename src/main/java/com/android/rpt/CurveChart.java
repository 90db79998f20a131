/*
 * Shows a line chart of expense and income amounts over a date range, with a large chart window
 * and a small overview strip beneath it. onCreate records the screen size in static fields before
 * building the nested CurveChartView, whose static grid sizes are computed from those fields. Init
 * reads the range and line choice from the intent, GetDbValue loads day, week and month totals,
 * and SetValueType with CalculateNum turns the chosen series into pixel paths that onDraw renders.
 * The static mSelect flags, shared by the activity, the view and the settings dialog, decide which
 * lines appear. Touch-down handlers mark a pressed control by giving it CLICK_COLOR, and touch-up
 * handlers act on whichever control holds that color.
 */
package com.android.rpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.DatePicker;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Login;
import com.facebook.android.SessionStore;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.edu.renverel.Flurry;
import tw.edu.renverel.R;
import tw.edu.renverel.Util;
import tw.edu.renverel.database.DateResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class CurveChart extends Activity{
	//Returns the index of the only selected line, or mSelect.length when all lines are selected
	static int GetFlowType(){
		int flowtype = 0;
		boolean bFullSelect = true;
		for(int i=0;i<CurveChart.mSelect.length;i++){
			if(CurveChart.mSelect[i]==true)
				flowtype = i;
			else
				bFullSelect = false;
		}	
		if(bFullSelect==true)
			flowtype = CurveChart.mSelect.length;
		return flowtype;
	}
	/**
	 * Filled in onCreate before the view class is first used, because CurveChartView's static
	 * final grid sizes are computed from these values when that class is initialized, and that
	 * happens only once per process.
	 */
	static public int mScreenWidth;
	static public int mScreenHeight;
	static public final int MAX_LINES=2;
	static public final int EXPENSE=0;
	static public final int INCOME=1;
	static public final int DAY = 0;
	static public final int WEEK = 1;
	static public final int MONTH = 2;
	/**
	 * Shared selection of visible lines, indexed by EXPENSE and INCOME; it starts with only the
	 * expense line shown.
	 */
	static boolean [] mSelect =new boolean[]{true, false};
	/**
	 * A value of 0 or 1 selects just that line; any other value, such as 2 from the third settings
	 * item or -1, selects every line. This is the inverse of GetFlowType.
	 */
	static void SetFlowType(int flow){
		int i=0;
		for(i=0;i<CurveChart.mSelect.length;i++)
			CurveChart.mSelect[i] = false;
		if(flow>=0&&flow< CurveChart.mSelect.length)
			mSelect[flow] = true;
		else
			for(i=0;i<CurveChart.mSelect.length;i++)
				CurveChart.mSelect[i] = true;			
	}
	final int ITEM_SETTING=1;
	final int ITEM_PIECHART=0;
	
	private SubMenu mSubMenu;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		  // Display Width & Height
		  DisplayMetrics dm = new DisplayMetrics();    
		  getWindowManager().getDefaultDisplay().getMetrics(dm);    
		  mScreenWidth = dm.widthPixels;    
		  mScreenHeight = dm.heightPixels;
		  super.onCreate(savedInstanceState);    
		  mCurveChartView = new CurveChartView(this);

	      // Both rows share the same sample array; it is only used for the first Init call.
	      int [][]Value={mInitValues,mInitValues};
	      
	      mCurveChartView.Init(Value,mInitDates,mInitValues.length);
	      mCurveChartView.SetActivity(this);
		  setContentView(mCurveChartView);	
		  
	 	 mFacebook= new Facebook(APP_ID);
		 mAsyncRunner=new AsyncFacebookRunner(mFacebook);
			
		 // Restores any saved Facebook session into mFacebook so an upload can reuse it without a
		 // new login.
		 SessionStore.restore(mFacebook, this);
	        
		 mPermissions = new String[] { "publish_stream" };
		 
		 // Builds the upload dialog once here; the menu handler only shows it.
		 createAlertDialog();
    }
    
    
//  flurry support
    @Override
    protected void onStart() {
         // time to start the session
         FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
         Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY, this, null);

         super.onStart();
    }

    @Override
    protected void onStop() {
         // time to end the session
         FlurryAgent.onEndSession(this);

         super.onStop();
    }
    
    //added for facebook  
    AlertDialog facebookDialog;
	private void createAlertDialog() {
		// OK re-initializes the login, renders the chart into a bitmap, and uploads it; Cancel
		// just closes the dialog.
		AlertDialog.Builder facebookAlert=new AlertDialog.Builder(this);
		facebookAlert.setTitle(getResources().getText(R.string.tips).toString());

		facebookAlert.setMessage(getResources().getText(R.string.facebook_upload_notes).toString());
		facebookAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mLogin.init(CurveChart.this, mFacebook,mPermissions, CurveChart.this);

				  // The bitmap is the full screen size, so the view draws into it at the same
				  // scale it uses on screen. RGB_565 has no alpha channel, which is enough for a
				  // JPEG.
				  Bitmap mBackgroundImage = Bitmap.createBitmap(mScreenWidth, mScreenHeight,  android.graphics.Bitmap.Config.RGB_565); 
		    		
		    	  Canvas canvas = new Canvas(mBackgroundImage);    

				  // Calling draw runs onDraw, which also refreshes startdate and enddate through
				  // drawTitle, so the caption below uses the current range.
				  mCurveChartView.draw(canvas);
				  
				  //Compress the Bitmap to JPEG bytes.
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				  mBackgroundImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
				  
				  byte[] bytes  = baos.toByteArray();  
				  
				  //New a Bundle
				  Bundle params=new Bundle();
				  params.putString("method", "photos.upload");
				  params.putByteArray("picture", bytes);
				  
				  String str_graph = getResources().getText(R.string.statistic_charts).toString();

				  // The caption joins the localized chart label, the current title, and the range
				  // strings set during the last draw.
				  params.putString("caption", str_graph + "\uff1a "+mCurveChartView.mTitleStr+"    \u65e5\u671f\uff1a" + mCurveChartView.startdate +" \uff5e "+mCurveChartView.enddate );
				  
				  // The upload runs through the asynchronous runner, so this click handler returns
				  // without waiting for the result.
				  mLogin.runUpLoadPhoto(params,mAsyncRunner);
			}
		});
		facebookAlert.setNegativeButton(R.string.CANCEL, null);
		facebookDialog=facebookAlert.create();
	}
	
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU, this, null);
        String ACTIVE_PIE_CHART=this.getResources().getText(R.string.pie_chart_title).toString();
    	String ACTIVE_SETTING =this.getResources().getText(R.string.setting).toString();
    	String ACTIVE_FACEBOOK = this.getResources().getText(R.string.facebook).toString();
		menu.add(0,ITEM_PIECHART,0,ACTIVE_PIE_CHART).setIcon(R.drawable.ic_menu_piechart);
    	menu.add(0,ITEM_SETTING,0,ACTIVE_SETTING).setIcon(R.drawable.ic_menu_settings);
    	menu.add(0,ITEM_FACEBOOK,0,ACTIVE_FACEBOOK).setIcon(R.drawable.facebook);

        return super.onCreateOptionsMenu(menu);
    }
    
    //add Facebook
    private Login mLogin=new Login();
	private AsyncFacebookRunner mAsyncRunner;
	private String[] mPermissions;
	private Facebook mFacebook;

    final int ITEM_FACEBOOK = 2;
    //end
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()){
    	case ITEM_PIECHART:
    		// ActivePieChart starts the pie chart with the current range and line choice and
    		// finishes this activity.
    		mCurveChartView.ActivePieChart();
			finish();
    		break;
    	case ITEM_SETTING:
    		ShowSettingMenu();
    		break;
    	case ITEM_FACEBOOK:
    		// Shows the dialog that createAlertDialog built during onCreate.
    		facebookDialog.show();
    		break;
    	}
    	
        return super.onOptionsItemSelected(item);
    }

    protected void ShowSettingMenu(){
    	String INCOME_STR=getResources().getText(R.string.income).toString();
    	String EXPENSE_STR=getResources().getText(R.string.expense).toString();
    	String OK_STR=getResources().getText(R.string.OK).toString();
		String CANCEL_STR=getResources().getText(R.string.CANCEL).toString();
		
        final String[] items;
		// The item order matches SetFlowType's indexes: 0 expense, 1 income, 2 both.
		items = new String[]{EXPENSE_STR,INCOME_STR,INCOME_STR+"&"+EXPENSE_STR}; 

    	// GetFlowType returns 2 when both lines are selected, which preselects the combined item.
    	int flowtype = GetFlowType();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.curve_setting).toString());
		builder.setSingleChoiceItems(items, flowtype, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// After the selection changes, the data is reloaded, the title rebuilt and the
		    	// current period type rescaled, because CalculateNum's y-axis maximum depends on
		    	// which lines are selected.
		    	CurveChart.SetFlowType(item);

				mCurveChartView.GetDbValue();
				mCurveChartView.SetTitle();
				mCurveChartView.SetValueType(mCurveChartView.mDateType);
				mCurveChartView.invalidate();
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		}
    
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    
	/*======================================================================*\
	 * CurveChartView
	\*=======================================================================*/
    static class CurveChartView extends View{
    	
    	/**
    	 * Start and end of the shown range. Months are 0-based like Calendar months, which is why
    	 * GetDbValue and drawTitle add 1.
    	 */
    	int mStYear,mStMonth,mStDay;
    	int mEnYear,mEnMonth,mEnDay;
	  
	    /**
	     * Value at the top of the y axis; CalculateNum recalculates it from the selected data.
	     */
	    private float mMaxScaleY = 80000.0f;
	    private String mCurrencyStr;
	    Activity mActivity = null;
	    
	    void SetActivity(Activity activity){
	    	mActivity = activity;
	    }
		//
	     private static final int PADDING = 2;
	     /**
	      * Offsets into the interleaved x,y float arrays: even slots hold x and odd slots hold y.
	      */
	     private static final int X = 0, Y = 1;  
	     private int [] mLineColor;
	     /**
	      * The chart area is drawn after translating the canvas by (PICX, PICY), so touch handlers
	      * subtract these values to get grid coordinates.
	      */
	     private static final int PICX = 55;
	     private static final int PICY = 130;	     
	     //Up Chart
	     private static final int SCREEN_PADDING = 15;
	     static private final int SPACE_Y = 60;
	     /**
	      * For a 480-pixel-wide screen this is 480-55-15 = 410 pixels.
	      */
	     private static final int GRID_SIZE_X = mScreenWidth-PICX-SCREEN_PADDING;
	     /**
	      * For an 800-pixel-tall screen this is round((800-130-60)*0.68) = round(414.8) = 415
	      * pixels.
	      */
	     private static final int GRID_SIZE_Y= Math.round((mScreenHeight-PICY-SPACE_Y)*0.68f); 
	     private static final int GRID_SEGS_X    = 4;
	     private static final int GRID_SEGS_Y    = 4;
	     
	     //Down Scroll area 
	     private static final int SHRINK_GRID_SIZE_X = GRID_SIZE_X;
	     /**
	      * A quarter of the main grid height; with 415 this gives round(103.75) = 104 pixels for
	      * the overview strip.
	      */
	     private static final int SHRINK_GRID_SIZE_Y = Math.round(GRID_SIZE_Y/4.0f);
	     private static final int SHRINK_GRID_SEGS_X    = 4;
	     private static final int SHRINK_GRID_SEGS_Y    = 1;
	     
	     //Bar related
	     private final static int BAR_RECT_SIZE_X   = 40;
	     private final static int BAR_RECT_SIZE_Y   = 40;
	    
	     
	     static final int GREEN =  Color.rgb(152,255,38);

	     /**
	      * Initial sample heights; CalculateNum replaces this with pixel y values per line, in the
	      * form [line][data index].
	      */
	     private static float [][] mNumX = new float[][]{{134,55,45,85,66,44,22,11,15,12,110,180,192,200,150,85,66,44,22,11,15,12,134,55,45,110,200,150,200,110,85,66,44,22,85,66,44,22,11,15,12,110,188,76}};
	     /**
	      * Raw amounts of the series currently shown; drawBar reads them for the labels under the
	      * bar.
	      */
	     private static float [][] mValuesX;
	     private String [] mDatesX;
	     /**
	      * Pixel y values of each line scaled down to the overview strip's height.
	      */
	     private static float [][] mShrinkNumX;
	     private float[] mGridPts;
	     private Path []  mCurvePath;       //curve path     
	     private Path []  mGradientPath;  //gradient path
	     private Path []  mShrinkCurvePath;       //curve path     
	     private Path []  mShrinkGradientPath;  //gradient path

	     private float[] mScalePts;
	     
	     
	     private Paint []mCurvePaint;       //curve Paint
	     private Paint []mGradientPaint;  //gradient path Paint    
	     /**
	      * Drag state is static, so every instance of the view shares it. mBarMoveX and
	      * mScopeMoveX hold the distance between the finger and the dragged item's left edge at
	      * touch-down.
	      */
	     private static boolean mBarMoveFlag = false;
	     private static boolean mScopeMoveFlag = false;
	     private static double mScopeMoveX = 0;
	     private static double mBarMoveX   = 0;
	 
	     private Shader []mShader;            
	     
	     //Bar related
	     private float[] mBarPts = null;
	     private Paint mBarPaint = null;
	     private RectF mBarRect = null;
	     private Bitmap mDetailBmp;
	     
	     private float[] mShrinkGridPts;
	     
	     //Scope related
	     private Path mScopePath;
	     private float[] mScopePts=null;
	     private MaskFilter mEmboss;    
	     /**
	      * Screen x,y of every data point per line, as [line][index*2 + X or Y]. makeGridPath
	      * fills it, and drawBar and BarMoveUp read it.
	      */
	     private float[][] mPointXY;
	     
	     //Scope 
	     private static int mScopePoints = 10;
		 private String [] mWeekDates;
		 private String [] mMonthDates;
		 private String [] mDayDates;
		 /**
		  * Raw date strings that start and end each week or month group. DetailRectClick passes
		  * them to the bar chart.
		  */
		 private String [] mStWeekDates;
		 private String [] mEnWeekDates;
		 private String [] mStMonthDates;
		 private String [] mEnMonthDates;
		 
		 int mDateType = DAY;
		 private static int mDayCount;
		 private static int mWeekCount;
		 private static int mMonthCount;
	     
		 /**
		  * Shared series tables in the form [line][period]. Each is sized to the day count, but
		  * only the first mDayCount, mWeekCount or mMonthCount entries are filled.
		  */
		 private static float [][] mDayValues;
		 private static float [][] mWeekValues;
		 private static float [][] mMonthValues;
	     /**
	      * mIndex is the first data index shown in the main chart; mBarIndex is the data index
	      * under the vertical bar.
	      */
	     int mIndex = 0;
	     int mBarIndex = 0;
	     
	     //Top Title and Date
	     String enddate;
		 RectF mDateRect;
		 RectF mTitleRect;
		 int BGCOLOR = 0xff484848;
		 int TEXTCOLOR = getResources().getColor(R.drawable.BAR_STR);
		 private String mTitleStr;
		 int mArrowRtColor = GREEN ;
		 int mArrowLtColor = GREEN;
	     String startdate;
	     
	     //Arrow Vertex
	     final int ARROW_ST_Y = 45;
	     final int ARROW_HEIGHT = 15;
	     final int ARROW_PADDING = 10;
	     final int ARROW_GRADIENT = 10;
	     final int ARROW_WIDTH = 35;
	     /**
	      * The right arrow is built from these three points near the right screen edge, and the
	      * left arrow mirrors it near x = 10. TouchArrow uses the same constants for hit testing.
	      */
	     Point mTriPoint1 = new Point(mScreenWidth-ARROW_PADDING-ARROW_GRADIENT,ARROW_ST_Y);
	     Point mTriPoint2 = new Point(mScreenWidth-ARROW_PADDING,ARROW_ST_Y+ARROW_HEIGHT);
	     Point mTriPoint3 = new Point(mScreenWidth-ARROW_PADDING-ARROW_GRADIENT,ARROW_ST_Y+2*ARROW_HEIGHT);
	     
	     Point mTriPoint4 = new Point(20,ARROW_ST_Y);
	     Point mTriPoint5 = new Point(10,ARROW_ST_Y+ARROW_HEIGHT);
	     Point mTriPoint6 = new Point(20,ARROW_ST_Y+2*ARROW_HEIGHT);
	     
	     //Bar Detail Rect
	     private int mBarRectColor = 0xffff0000;
	     private int mDetailRectColor = BGCOLOR;
	     RectF mDetailRect = new RectF();

	     //Week, Month, Day Rect
	     private int mMonthRectColor = BGCOLOR;
	     private int mWeekRectColor = BGCOLOR;
	     private int mDayRectColor = BGCOLOR;
	     RectF mWeekRect = new RectF();
	     RectF mMonthRect = new RectF();
	     RectF mDayRect = new RectF();

	     final int GRID_LINE_COLOR= Color.rgb(74,74,76);
	     final int PATH_COLOR= Color.rgb(50,124,255);
	     final int ROUND_DEGREE = 5;
	     
	     //Title & Date BarColor
	     int mTitleBarColor = BGCOLOR;
	     int mDateBarColor = BGCOLOR;

		
		 Context mContext = null;
		/**
		 * Marks a control as pressed. Touch-down handlers assign it, and touch-up handlers compare
		 * against it to decide which click to act on.
		 */
		private final int CLICK_COLOR = Color.argb(204, 204, 204, 204);
		
	    public CurveChartView(Context context){
	      super(context);	 
	      mContext = context;
	      setFocusable(true);
	      setFocusableInTouchMode(true);
        }
	     
	   	/**
	   	 * A missing Bundle throws and is caught, which leaves mSelect unchanged. If the Bundle
	   	 * exists but has no key, getInt returns 0 and only the expense line is selected.
	   	 */
	   	public void InitFlowType(){
			try{
				Activity pa = (Activity)mContext;
			     Bundle myExtras = pa.getIntent().getExtras();
			     CurveChart.SetFlowType(myExtras.getInt("mFlowType"));
			}
			catch(Exception e){
			}
	   	}

	   	/**
	   	 * Without extras the range falls back to the current month, from day 1 to today.
	   	 */
	   	public void InitDate(){
			try{
				 Activity pa = (Activity)mContext;
			     Bundle myExtras = pa.getIntent().getExtras();
			     mStYear = myExtras.getInt("mStYear");
			     mStMonth = myExtras.getInt("mStMonth");
			     mStDay = myExtras.getInt("mStDay");
			     mEnYear = myExtras.getInt("mEnYear");
			     mEnMonth = myExtras.getInt("mEnMonth");
			     mEnDay = myExtras.getInt("mEnDay");
			}
			catch(Exception e){
			     Calendar calendar = Calendar.getInstance(Locale.CHINA);
		         Date myDate = new Date();
		         calendar.setTime(myDate);
			     mEnYear = mStYear = calendar.get(Calendar.YEAR);
			     mEnMonth = mStMonth = calendar.get(Calendar.MONTH);
			     mStDay = 1;
			     mEnDay = calendar.get(Calendar.DATE);
			}
	   	}

	   	/**
	   	 * Queries both lines for the range and builds day, week and month tables from them. When
	   	 * no rows come back, the static arrays and counts keep their previous contents.
	   	 */
	   	void GetDbValue(){
			SavingMasterDatabaseService db = new SavingMasterDatabaseService();
			db.openDatabase(mContext);
			// Dates are encoded as yyyymmdd integers, with the month made 1-based. For example,
			// 2011, month 2 (March) and day 5 become 20110305.
			int StDate = mStYear*10000 + (mStMonth+1)*100 + mStDay;
			int EnDate = mEnYear*10000 + (mEnMonth+1)*100 + mEnDay;
			DateResult[] dr = new DateResult[2];
			dr[1] = db.getAmountByDate(Integer.toString(StDate), Integer.toString(EnDate), 1);
			dr[0] = db.getAmountByDate(Integer.toString(StDate), Integer.toString(EnDate), 0);
			// The row count comes from the expense result, and the loop reads both results up to
			// that count.
			int number = dr[0].getCount();
			int i,j;
			//Calculate Amount
			if(number > 0){
				String str_date="";

				mDayValues = new float[2][number];
				mDayDates = new String[number];
				mWeekValues = new float[2][number];
				mWeekDates = new String[number];
				mMonthValues = new float[2][number];
				mMonthDates = new String[number];
				mStWeekDates = new String[number];
				mEnWeekDates = new String[number];
				mStMonthDates = new String[number];
				mEnMonthDates = new String[number];
				// Counts restart for each line, so both lines yield the same group counts and
				// write the same date labels. Only the value rows differ.
				for(j=0;j<2;j++){
					mDayCount = number;
					mMonthCount = 0;
					mWeekCount = 0;
					for (i = 0;i< number;i++){
						int amount = dr[j].getAmount(i);
						str_date = dr[j].getDate(i);

						mDayValues[j][i] = amount;
						// Expects 8-character yyyymmdd strings and turns, for example, "20110305"
						// into "2011-03-05".
						mDayDates[i] = str_date.substring(0,4)+"-"+str_date.substring(4, 6)+"-"+str_date.substring(6, 8);
						mMonthValues[j][mMonthCount] += amount;
						mWeekValues[j][mWeekCount] += amount;
							
						int iDay = Integer.parseInt(str_date)%100;

						// Every seventh row, or the last row, closes a week. The label uses
						// ceil(day/7) of the closing row, so with days 1 to 10 the week at day 7
						// is labelled 1 and the final week at day 10 is labelled 2.
						if((i==number-1)||(((i+1)%7)==0)){
							int iWeek = (int) Math.ceil((double)(iDay)/7.0);
							mWeekDates[mWeekCount] = str_date.substring(0,4)+"-"+str_date.substring(4, 6)+"-"+ iWeek;
							if(mWeekCount==0)
								mStWeekDates[mWeekCount] = dr[j].getDate(0);
							mEnWeekDates[mWeekCount] = dr[j].getDate(i);
							mWeekCount++;
							// Seeds the start date of the next group with the following row. Group
							// 0 takes its start from row 0 instead.
							if(i<number-1)
								mStWeekDates[mWeekCount]  = dr[j].getDate(i+1);
						}
						
						// Dividing yyyymmdd by 100 leaves yyyymm, so a month closes when the next
						// row's month differs. The i==number-1 check comes first and
						// short-circuits, so getDate(i+1) is never read past the last row.
						if((i==number-1)||(Integer.parseInt(dr[j].getDate(i))/100 != Integer.parseInt(dr[j].getDate(i+1))/100)){
							mMonthDates[mMonthCount] = str_date.substring(0,4)+"-"+str_date.substring(4, 6);
							if(mMonthCount==0)
								mStMonthDates[mMonthCount] = dr[j].getDate(0);
							mEnMonthDates[mMonthCount] = dr[j].getDate(i);
							mMonthCount++;
							if(i<number-1)
								mStMonthDates[mMonthCount]  = dr[j].getDate(i+1);
						}

					 }				
				}
			 }
			 db.closeDatabase();
	   	}
        
	    /**
	     * Converts raw values into pixel heights, picks a rounded y-axis maximum, sizes the
	     * visible window, and rebuilds every path. It also places the bar on a data point and
	     * moves the scope to the left.
	     */
	    void CalculateNum(float [][]value, String [] date, int size){
	    	int i,j;
	    	mValuesX = value;
	    	mDatesX = date;
	    	mNumX = new float[value.length][size];
	    	float SHRINK_MULTIPLY_Y = ((float)SHRINK_GRID_SIZE_Y/GRID_SIZE_Y);
	    	float MaxY = 0;
	    	for(j=0;j<value.length;j++){
    		    // Only selected lines count toward the maximum, so hiding a line can lower the
    		    // axis.
    		    if (j<CurveChart.mSelect.length && CurveChart.mSelect[j]==true)
				    for(i=0;i<size;i++)
				    	if(MaxY<value[j][i])
				    		MaxY = value[j][i];
	    	}

		    int exp = 0;
		    float StPt=1;
		    mMaxScaleY = MaxY;
            // Counts the decimal digits of MaxY. For MaxY = 315 the loop runs three times (31.5,
            // 3.15, 0.315), so exp is 3.
            while(mMaxScaleY>1.0f){
            	mMaxScaleY/=10;
            	exp++;
            }	
            
		    for(i=0;i<exp-1;i++)
		    	StPt *= 10;
		    // Rounds MaxY up to a multiple of twice the place value. For 315, StPt is 100 and
		    // ceil(315/200)*200 gives 400. An all-zero series gives 0, which the 80 floor
		    // replaces, so the next division never uses zero.
		    mMaxScaleY  = (float)(Math.ceil(MaxY/(StPt*2))*StPt*2);
            if(mMaxScaleY < 80.0f) mMaxScaleY = 80.0f;
	    	
	    	for(j=0;j<value.length;j++)
		    	for(i=0;i<size;i++){
				   // Flips the axis so that 0 sits at the grid bottom and the maximum at the top.
				   // With value 200, maximum 400 and grid height 415, y is 207.5.
				   mNumX[j][i] = GRID_SIZE_Y-(value[j][i]/mMaxScaleY)*GRID_SIZE_Y;
		    	}
	    	
		    // The window shows a quarter of the points, at least 10 and at most the total: 30
		    // points give 10, 100 give 25, and 4 give 4.
		    mScopePoints = size/4;
		    mScopePoints = mScopePoints>=10?mScopePoints:10;
		    mScopePoints = mScopePoints>size?size:mScopePoints;
		    
		    mPointXY = new float[value.length][size*2];
		    
		    // The scope rectangle spans the full height of the overview strip, which starts
		    // SPACE_Y below the main grid.
		    mScopePts[Y] = GRID_SIZE_Y+SPACE_Y;
		    mScopePts[Y+2]= GRID_SIZE_Y+SPACE_Y+SHRINK_GRID_SIZE_Y;
		    mShrinkNumX  = new float[value.length][size];
		    for(j=0;j<value.length;j++){
		    	mShrinkNumX[j] = ShrinkNum(mNumX[j],SHRINK_MULTIPLY_Y);
		    	// The strip path is built first and the main path second. Both write into
		    	// mPointXY[j], so the visible points end up with main-chart coordinates, which
		    	// drawBar and BarMoveUp rely on.
		    	makeGridPath(mShrinkCurvePath[j],mShrinkGradientPath[j],mShrinkNumX[j],0,mShrinkNumX[j].length,0,GRID_SIZE_Y+SPACE_Y,SHRINK_GRID_SIZE_X,SHRINK_GRID_SIZE_Y,mPointXY[j]);
		    	makeGridPath(mCurvePath[j],mGradientPath[j],mNumX[j],0,mScopePoints,0,0,GRID_SIZE_X,GRID_SIZE_Y,mPointXY[j]);
		    }
		    // Places the bar at x = 100, maps that to a data index in the window from index 0
		    // that the main path was just built for, and then snaps the bar onto that point's x
		    // position.
		    mBarPts[X] =  mBarPts[X+2] = 100;
		    mIndex = 0;
		    GetBarIndex();
		    mBarPts[X] =  mBarPts[X+2] = mPointXY[0][mBarIndex*2];
   			setScope((int)(2.0f),SHRINK_GRID_SIZE_X,mScopePoints,size);	     
	    }	    
	    
		void GetBarIndex(){
		    // Maps the bar's x fraction of the grid width onto the visible window. With mIndex 5,
		    // 10 points and x = 205 of 410, this gives 5 + round(4.5) = 10, clamped to a valid
		    // index.
		    mBarIndex = mIndex+Math.round((mScopePoints-1)*(mBarPts[0]/GRID_SIZE_X));
			if(mBarIndex<0)
				mBarIndex = 0;
			if(mBarIndex>=mNumX[0].length)
				mBarIndex = mNumX[0].length-1;
		}
		/*===================================================================================================*\
		 * CANVAS DRAWING METHOD
		\*===================================================================================================*/		
		void InitPaint(){
		     int [] axred={0,50};
		     int [] axgreen={128,124};
		     int [] axblue={0,255};
		     mShader = new Shader[MAX_LINES];  
		     mCurvePaint = new Paint[MAX_LINES];
		     mGradientPaint = new Paint[MAX_LINES];
		     mCurvePath = new Path[MAX_LINES];
		     mGradientPath =new Path[MAX_LINES];
		     mShrinkCurvePath = new Path[MAX_LINES];
		     mShrinkGradientPath =new Path[MAX_LINES];
		     mLineColor = new int[MAX_LINES];
		     int red=255,green=255,blue=255;
		     for(int i=0;i<MAX_LINES;i++){
		    	 int weight = 50;
		    	 //Set Shader Color
		    	 red=255;
		    	 green=255;
		    	 blue=255;
		    	 if(i<axred.length) red=axred[i];
		    	 if(i<axgreen.length) green=axgreen[i];
		    	 if(i<axblue.length) blue=axblue[i];
		    	 // The stroke color used when both lines are shown is each channel plus 50, capped
		    	 // at 255. For example, (50,124,255) becomes (100,174,255).
		    	 mLineColor[i] =  Color.rgb( red+weight>255?255:red+weight,green+weight>255?255:green+weight,blue+weight>255?255:blue+weight);
		         // The vertical gradient goes from opaque at the top to alpha 112 at GRID_SIZE_Y.
		         // A null positions array spaces the four colors evenly.
		         mShader[i] =  new LinearGradient(0, 0, 0, GRID_SIZE_Y,  new int[] { Color.argb(255, red, green, blue), 
		         Color.argb(255, red, green, blue),Color.argb(204, red, green, blue),Color.argb(112, red, green, blue)}, null, Shader.TileMode.CLAMP);
		         //Set Curve Paint
				 mCurvePaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				 mCurvePaint[i].setStyle(Paint.Style.STROKE);
				 mCurvePaint[i].setStrokeWidth(2);
				 mCurvePaint[i].setColor(Color.rgb(red,green,blue));
			     //Set Gradient Paint
				 mGradientPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				 mGradientPaint[i].setStyle(Paint.Style.FILL);
				 //Set Shader Color
				 mGradientPaint[i].setShader(mShader[i]);
				 //Set Curve Path
				 mCurvePath[i] = new Path();
				 mGradientPath[i] = new Path();
				 //Set Shrink Curve Path
				 mShrinkCurvePath[i] = new Path();
				 mShrinkGradientPath[i] = new Path();
		     }
		}
		
	    /*=====================================================================*\
		 * INITIALIZE
		\*=====================================================================*/
	    void Init(int [][]values, String [] dates, int count){
		 //Init Paint
		 InitPaint();

		 // Order matters here: the paints and paths, mBarPts and mScopePts must exist before
		 // SetValueType runs CalculateNum. The date range and flow type must be read before
		 // SetTitle and GetDbValue use them.
		 mDetailBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.detail);
		 
		  //Set bar line
		  mBarPts = new float[4];
		  mBarPts[Y] = -10;
		  // The bar runs from 10 pixels above the grid down to the grid bottom; its label box sits
		  // on that top end.
		  mBarPts[Y+2] = GRID_SIZE_Y;

		  mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.6f, 8, 3.5f);

		  
		  mScopePath = new Path();
		  mScopePts = new float[4];

		  //Set grid and scale points
		  mGridPts = new float[32];
		  mScalePts = new float[16];
		  buildPoints(GRID_SIZE_X, GRID_SIZE_Y, GRID_SEGS_X, GRID_SEGS_Y, mGridPts,mScalePts, true);
	      // 20 floats hold 5 lines: one horizontal and four vertical. The offset then moves them
	      // below the main grid.
	      mShrinkGridPts = new float[20];
	      buildPoints(SHRINK_GRID_SIZE_X, SHRINK_GRID_SIZE_Y, SHRINK_GRID_SEGS_X, SHRINK_GRID_SEGS_Y, mShrinkGridPts, null, false);
		  pointsOffset(0,GRID_SIZE_Y+SPACE_Y,mShrinkGridPts,mShrinkGridPts.length);
		  
		  mBarRect = new RectF();
		  mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  mBarPaint.setStyle(Paint.Style.FILL);
		  mBarPaint.setColor(Color.RED);
		  mBarPaint.setMaskFilter(mEmboss);
		  mBarPaint.setStrokeWidth(4);
		  
		  mCurrencyStr = Util.getCurrencyString(mContext);

		  //Init Title & Date Rect
		  int centerX = mScreenWidth/2;
		  // The title and date bars are 190 pixels wide and centered on the screen. They are drawn
		  // and hit-tested in untranslated screen coordinates.
		  mTitleRect = new RectF(centerX-95,10,centerX+95,40);
		  mDateRect = new RectF(centerX-95,ARROW_ST_Y,centerX+95,ARROW_ST_Y+ARROW_HEIGHT*2);
		  InitDate();
		  InitFlowType();
		  SetTitle();
		  GetDbValue();
		  SetValueType(mDateType);
	    }
	    
	    void SetTitle(){
		  //Init mTitle String
	    	String []str = {getResources().getText(R.string.expense).toString(),getResources().getText(R.string.income).toString()};
	    	mTitleStr = "";
	        for(int i=0;i<str.length&&i<CurveChart.mSelect.length;i++)
	          	if(CurveChart.mSelect[i]==true)
	          		mTitleStr += str[i];
			mTitleStr += getResources().getText(R.string.curve_chart_title).toString();
	    }
	    
	    
	    
	    /*=====================================================================*\
		 * Set the verticles where to draw grid
		 * @params sizeX, grid width
		 * @params sizeY, grid height
		 * @params countX, segs number of X
		 * @params countY, segs number of Y
		 * @params gridPts, points of grid/scale point
		 * @return void
		\*=====================================================================*/
	    void buildPoints(int sizeX, int sizeY, int countX, int countY, float [] gridPts, float []scalePts, boolean bBuildScale){
		  
		  int index = 0;
		  int offset = 0;		  
		  //Horizontal lines
		  offset = sizeY/countY;
		  // Horizontal lines sit at offset, 2*offset and so on up to countY*offset, so the bottom
		  // edge is drawn but y = 0 is not. Integer division means 415/4 = 103 gives lines at 103,
		  // 206, 309 and 412.
		  index = offset;
		  for(int i=0;i<countY;i++, index+=offset){
			gridPts[i*4 + X+0] = 0;
			gridPts[i*4 + Y+0] = index;
			gridPts[i*4 + X+2] = sizeX;
			gridPts[i*4 + Y+2] = index; 
		  }
		  
		  //Vertical lines
		  offset = sizeX/countX;
		  index = 0;
		  for(int i=countY;i<countY+countX;i++, index+=offset){
			gridPts[i*4 + X+0] = index;
			gridPts[i*4 + Y+0] = 0; 
			gridPts[i*4 + X+2] = index; 
			gridPts[i*4 + Y+2] = sizeY; 
		  }	  
		  // Scale points 0 to countX-1 lie along the bottom edge and the next countY lie on the
		  // left edge from y = 0 downward. drawScale reads them by those fixed slots.
		  if(bBuildScale){
		   index = 0;
		   	offset = sizeX/countX;
			for(int i=0;i<countX;i++, index+=offset){
				scalePts[i*2 + X+0] = index;
				scalePts[i*2 + Y+0] = sizeY;
			}	

			index = 0;
			offset = sizeY/countY;
			for(int i=countX;i<countX+countY;i++, index+=offset){
				scalePts[i*2 + X+0] = 0;
				scalePts[i*2 + Y+0] = index;
			}
		}
		return;
	    }
	    
	    /*=====================================================================*\
	     * Shrink the height of path 
	     * @params float[] of height, multiply with shrinkYNum
	     * @return the new float[] of height
	     *			
	    \*=====================================================================*/
	    float[] ShrinkNum(float []num, float shrinkYNum){
	        // Returns a new array; the input heights stay unchanged. A ratio of 104/415 turns
	        // 207.5 into about 52.
	        float []newnum = new float[num.length];
	        for(int i=0;i<newnum.length;i++)
	        	newnum[i] = num[i]*shrinkYNum;
	        return newnum;
	    }
	    

	    /*=====================================================================*\
		 * Move the scope in the shrink chart and rebuild the shown curve
		 * @params x, the left position of scope
		 * @params sizeX, size of Width of Path
		 * @params count, the number of scope showed point 
		 * @params totalCount
		 * @return void
		\*=====================================================================*/
	    void setScope(int x, int sizeX, int count, int totalCount){
		  // Width of the scope box in strip pixels. With 10 visible of 30 points and a 410-pixel
		  // strip, 9*410/29 gives 127.
		  int sx = (int)((float)((mScopePoints-1)*sizeX)/(totalCount-1));
		  // Clamps the box so it stays inside the strip: x lies between 0 and sizeX-sx.
		  if(x<0)
		     x = 0;
		  if(x+sx>sizeX)
		     x = sizeX-sx;
	      
		  mScopePts[X] = x;
		  mScopePts[X+2] = mScopePts[X] + sx;

		  // The outline is left open, but drawScope paints it with a fill style, which fills it as
		  // a rectangle.
		  mScopePath.reset();
		  mScopePath.moveTo(mScopePts[X], mScopePts[Y]);
		  mScopePath.lineTo(mScopePts[X+2], mScopePts[Y]);
		  mScopePath.lineTo(mScopePts[X+2], mScopePts[Y+2]);
		  mScopePath.lineTo(mScopePts[X], mScopePts[Y+2]);
		  mScopePath.moveTo(mScopePts[X], mScopePts[Y]);

		  // Converts the box's left edge into a first data index. For x = 100 of 410 with 30
		  // points, 100/410*29 rounds to 7.
		  mIndex = Math.round((float)x/sizeX*(totalCount-1));
		  for(int i=0;i<mNumX.length;i++){
   		     // Keeps the window inside the data. With 30 points and 10 shown, a start of 21
   		     // becomes 20.
   		     if(mIndex+mScopePoints>=mNumX[i].length) mIndex = mNumX[i].length-mScopePoints;   
		     makeGridPath(mCurvePath[i],mGradientPath[i],mNumX[i],mIndex,mScopePoints,0,0,GRID_SIZE_X,GRID_SIZE_Y,mPointXY[i]);
		  }
	    }

	    
	    
		/*=====================================================================*\
			 * Draw grid to canvas
			 * @params canvas, the canvas with path, coord, etc
			 * @params paint, paint to identify color, path
			 * @return void
			\*=====================================================================*/
	    void drawGrid(Canvas canvas, Paint paint){
	    	//Set the grid background color
	       	  paint.setColor(BGCOLOR);
			  // The background extends left past the grid origin to hold the y-axis labels, since
			  // the canvas is already translated by PICX.
			  RectF r0y = new RectF(-PICX+4,-10,mScreenWidth-PICX-4,GRID_SIZE_Y+10);
			  canvas.drawRoundRect(r0y,ROUND_DEGREE,ROUND_DEGREE,paint);	 
			  
		   	  //Fill the grid area
			  paint.setColor(Color.BLACK);
			  r0y.set(0,0,GRID_SIZE_X,GRID_SIZE_Y);
			  canvas.drawRect(r0y,paint);
			  
		  	  //Setting Line paint
	    	  paint.setColor(GRID_LINE_COLOR);
			  paint.setStrokeWidth(2);
			  canvas.drawLines(mGridPts, paint);
	    }
	 
	    void drawScale(Canvas canvas, Paint paint){
	    	//Setting Scale paint
	    	  paint.setColor(Color.BLUE);
			  paint.setStrokeWidth(3);
			  canvas.drawPoints(mScalePts, paint);
			  int TextSizeY = 5;
			  // Labels step down by a quarter of the maximum. With 400: "0" at the bottom, the
			  // currency string at the top (slots 8 and 9), then 300, 200 and 100 at y 103, 206
			  // and 309.
			  int scale = (int)(mMaxScaleY/4);
			  float num = mMaxScaleY-scale;
			  paint.setColor(TEXTCOLOR);
			  paint.setTextAlign(Paint.Align.RIGHT);
			  canvas.drawText("0",mScalePts[0]-10,mScalePts[1]+TextSizeY,paint);
			  canvas.drawText(mCurrencyStr,mScalePts[8]-10,mScalePts[9]+TextSizeY,paint);
		      for(int i=5;i<8;i++){
				  canvas.drawText(Integer.toString((int)num),mScalePts[i*2+0]-10,mScalePts[i*2+1]+TextSizeY,paint);
				  num -= scale;
			  }
	    }
	 
	    void drawCurve(Canvas canvas, Paint paint){
		    // GetFlowType returns a valid line index only when exactly one line is shown.
		    int flowType = CurveChart.GetFlowType();
		    Paint p = mCurvePaint[0];
		    for(int i=0;i<CurveChart.mSelect.length;i++){
		    	if(CurveChart.mSelect[i]==false) continue;
		        // All lines share mCurvePaint[0] and recolor it for each line.
		        p.setColor(mLineColor[i]);

	        	// With a single line, the gradient fill is drawn and the stroke turns white. With
	        	// both lines, only strokes in their brightened colors are drawn, so neither fill
	        	// covers the other line.
	        	if(flowType>=0&&flowType< CurveChart.mSelect.length){
	        		canvas.drawPath(mGradientPath[i], mGradientPaint[i]);
	        		canvas.drawPath(mShrinkGradientPath[i], mGradientPaint[i]);
	        		p.setColor(Color.WHITE);
	        	}

		    	canvas.drawPath(mCurvePath[i], p);
		        canvas.drawPath(mShrinkCurvePath[i], p);
		    }
	    }
	    
	    void drawScope(Canvas canvas, Paint paint){
		      paint.setColor(Color.argb(128,204, 204, 204));
			  canvas.drawPath(mScopePath,paint);
	    }

	    void drawMWDButton(Canvas canvas,Paint paint){

	    	float WIDTH = 36;
	    	float HEIGHT = WIDTH;
	    	float h_w = HEIGHT/2;
	    	float PAD = 10;
	    	
	    	// Centers the three buttons beneath the main grid. The rectangles are recomputed on
	    	// every draw, and TouchMWDRect hit-tests against them, so the buttons respond only
	    	// after a first draw.
	    	float ST_X = (mScreenWidth-PICX)/2-3*h_w-PAD;
	    	float ST_Y = GRID_SIZE_Y+30;

	    	mMonthRect.set(ST_X+PAD-WIDTH,ST_Y-h_w,ST_X+PAD,ST_Y+h_w);
	    	mWeekRect.set(mMonthRect.right+PAD,mMonthRect.centerY()-h_w,mMonthRect.right+PAD+WIDTH,mMonthRect.centerY()+h_w);
	    	mDayRect.set(mWeekRect.right+PAD,mWeekRect.centerY()-h_w,mWeekRect.right+PAD+WIDTH,mWeekRect.centerY()+h_w);
	    	
	    	int SELECTED_COLOR = 0xffdddd00;
			mDayRectColor = BGCOLOR;
			mWeekRectColor = BGCOLOR;
			mMonthRectColor = BGCOLOR;

	    	// The selected period gets a yellow fill; the others keep the background color.
	    	if(mDateType==DAY)mDayRectColor = SELECTED_COLOR;
	    	if(mDateType==MONTH)mMonthRectColor = SELECTED_COLOR;
	    	if(mDateType==WEEK)mWeekRectColor = SELECTED_COLOR;
	    	    	
	    	paint.setColor(mMonthRectColor);
	    	canvas.drawRoundRect(mMonthRect,ROUND_DEGREE,ROUND_DEGREE,paint);
	    	paint.setColor(mWeekRectColor);
	    	canvas.drawRoundRect(mWeekRect,ROUND_DEGREE,ROUND_DEGREE,paint);
	    	paint.setColor(mDayRectColor);
	    	canvas.drawRoundRect(mDayRect,ROUND_DEGREE,ROUND_DEGREE,paint);
	    	//Text Color
	    	paint.setColor(Color.LTGRAY);
	    	paint.setTextSize(16);
	    	paint.setTypeface(Typeface.SERIF);

			// The same fields are reused for text colors: black on the selected button and light
			// gray on the others. They keep those values after drawing.
			int UNSELECTED_COLOR = Color.LTGRAY;
			mDayRectColor = UNSELECTED_COLOR;
			mWeekRectColor = UNSELECTED_COLOR;
			mMonthRectColor = UNSELECTED_COLOR;

			SELECTED_COLOR = Color.BLACK;
			if(mDateType==DAY)mDayRectColor = SELECTED_COLOR;
	    	if(mDateType==MONTH)mMonthRectColor = SELECTED_COLOR;
	    	if(mDateType==WEEK)mWeekRectColor = SELECTED_COLOR;
	    	
	  	    paint.setTextAlign(Paint.Align.CENTER);	     
	    	paint.setColor(mMonthRectColor);
			canvas.drawText(getResources().getText(R.string.month).toString(),mMonthRect.centerX(),mMonthRect.centerY()+6,paint);	 
	    	paint.setColor(mWeekRectColor);
			canvas.drawText(getResources().getText(R.string.week).toString(),mWeekRect.centerX(),mWeekRect.centerY()+6,paint);	 
	    	paint.setColor(mDayRectColor);
			canvas.drawText(getResources().getText(R.string.day).toString(),mDayRect.centerX(),mDayRect.centerY()+6,paint);	 
	    }
	    
	    /**
	     * Any unknown type keeps the built-in sample data. DAY, WEEK and MONTH need GetDbValue to
	     * have filled the tables at least once.
	     */
	    void SetValueType(int type){
			float [][] Num ={{100,200,500,150}};
			String []Dates = {"2010-01-01","2010-01-02","2010-01-03","2010-01-04","2010-01-05"};
			mDateType = type;
			int Count = 4;
			if(type==DAY){Num=mDayValues;Dates=mDayDates;Count = mDayCount;}
			if(type==WEEK){Num=mWeekValues;Dates=mWeekDates;Count = mWeekCount;}
			if(type==MONTH){Num=mMonthValues;Dates=mMonthDates;Count = mMonthCount;}
			CalculateNum(Num,Dates,Count);
	    }
	    
	    void drawDetailButton(Canvas canvas,Paint paint){

			// Hidden while the bar is being dragged.
			if(mBarMoveFlag==true)return;
	    	float PADDING = 5;
	       	// A square 5 pixels shorter than the bar label box. With a 40-pixel box, the side is
	       	// 35.
	       	float WIDTH = mBarRect.height()-PADDING;
	    	float HEIGHT = WIDTH;
	    	float h_w = HEIGHT/2;
	    	
	    	// Placed left of the bar label when the bar is in the right half of the screen and
	    	// right of it otherwise, so it stays on screen.
	    	if(mBarRect.centerX()+PICX>=mScreenWidth/2){
		    	PADDING *= -1;
		    	mDetailRect.set(mBarRect.left+PADDING-WIDTH,mBarRect.centerY()-h_w,mBarRect.left+PADDING,mBarRect.centerY()+h_w);		    		
	    	}
	    	else{
	    		mDetailRect.set(mBarRect.right+PADDING,mBarRect.centerY()-h_w,mBarRect.right+PADDING+WIDTH,mBarRect.centerY()+h_w);
	    	}

	    	paint.setColor(mDetailRectColor);
	    	canvas.drawBitmap(mDetailBmp,null, mDetailRect,null);
	    	
	    	paint.setStyle(Paint.Style.STROKE);
	    	// The normal state gets a white circle outline; the pressed state gets a
	    	// rounded-rectangle outline in CLICK_COLOR.
	    	if(mDetailRectColor == BGCOLOR){
				paint.setColor(Color.WHITE);
				canvas.drawCircle(mDetailRect.centerX(),mDetailRect.centerY(),mDetailRect.width()/2-2,paint);
	    	}
	    	else{
				paint.setColor(CLICK_COLOR);
				canvas.drawRoundRect(mDetailRect,ROUND_DEGREE,ROUND_DEGREE,paint);
	    	}
	    	paint.setStyle(Paint.Style.FILL);
	    }
	    
	    void drawBar(Canvas canvas, Paint paint){
			canvas.drawLines(mBarPts, mBarPaint);

			// An 80 by 40 label box is centered on the bar's top end. Near the right edge it is
			// pinned to GRID_SIZE_X+PADDING so it does not run off the grid.
			if((mBarPts[X]+40)<GRID_SIZE_X+PADDING)
				mBarRect.set((int)(mBarPts[X]-BAR_RECT_SIZE_X),(int)(mBarPts[Y]-BAR_RECT_SIZE_Y),
				(int)(mBarPts[X]+BAR_RECT_SIZE_X),(int)(mBarPts[Y]));
			else
			    mBarRect.set((GRID_SIZE_X+PADDING)-BAR_RECT_SIZE_X*2,(int)(mBarPts[Y]-BAR_RECT_SIZE_Y),
				(GRID_SIZE_X+PADDING),(int)(mBarPts[Y]));				

		    mBarPaint.setColor(mBarRectColor);
			canvas.drawRect(mBarRect, mBarPaint);
		    mBarPaint.setColor(Color.RED);
		    
		    
			//Draw date and amount above the bar
			int TextSizeY = 10;
			int PADDING = 5;
			paint.setTextAlign(Paint.Align.CENTER);
			float TextX = (mBarRect.left+mBarRect.right)/2;
			paint.setColor(Color.WHITE);
			// Refreshes mBarIndex from the bar's current x, so the labels follow a dragging bar.
			// BarMoveUp later snaps to this index.
			GetBarIndex();
		    
		    try{
			
		    // The date arrays are oversized, so slots past the group count are null. This check
		    // skips them.
		    if(mDatesX[mBarIndex]!=null)
		    	canvas.drawText(mDatesX[mBarIndex],TextX,mBarPts[Y]-TextSizeY*2-PADDING,paint);
	
		    int flowType = CurveChart.GetFlowType();
			float netAmount=0;
			for(int j=0;j<CurveChart.mSelect.length;j++){
				if(CurveChart.mSelect[j]==true){
					paint.setColor(mLineColor[j]);
				    
					if(flowType>=0&&flowType< CurveChart.mSelect.length)
						paint.setColor(Color.WHITE);
					canvas.drawCircle(mPointXY[j][mBarIndex*2+X],mPointXY[j][mBarIndex*2+Y], 5,paint);
					// The net amount adds the income value and subtracts the expense value.
					if(j==INCOME)
						netAmount += mValuesX[j][mBarIndex];
					else
						netAmount -= mValuesX[j][mBarIndex];
				}
			}
	
			
			// With both lines shown, a legend at the top left lists the income amount and the
			// expense amount shown as negative. The net is recomputed directly from both rows.
			if(flowType<0||flowType>= CurveChart.mSelect.length ){
		    		String INCOME_STR=getResources().getText(R.string.income).toString();
		    		String EXPENSE_STR=getResources().getText(R.string.expense).toString();
		
					paint.setTextAlign(Paint.Align.LEFT);
			    	paint.setColor(mLineColor[INCOME]);
					canvas.drawText(INCOME_STR+": ",2,12,paint);		
			    	paint.setColor(mLineColor[EXPENSE]);
					canvas.drawText(EXPENSE_STR+": ",2,30,paint);	
					
					paint.setTextAlign(Paint.Align.RIGHT);
			    	paint.setColor(mLineColor[INCOME]);
					DecimalFormat str_df=new DecimalFormat("###,###,###,##0.00");

					canvas.drawText(str_df
							.format(mValuesX[INCOME][mBarIndex]),102,12,paint);		
			    	paint.setColor(mLineColor[EXPENSE]);
					canvas.drawText(str_df
							.format(-1*mValuesX[EXPENSE][mBarIndex]),102,30,paint);		
					netAmount = mValuesX[INCOME][mBarIndex]-mValuesX[EXPENSE][mBarIndex];
			}
	
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			canvas.drawText(mCurrencyStr+" "
					+(Util.formatFloat(netAmount)),							
							TextX,mBarPts[Y]-TextSizeY,paint);
			}catch(Exception e){		Log.d("CurveChart Drawbar Exception",
		            e.toString());};

		    
	    }
	    
	    void drawTitle(Canvas canvas, Paint paint){

		  //Draw text
		  paint.setMaskFilter(null);
		  paint.setColor(Color.WHITE);
		  
		  String str = "";
		  
		  String stm = Integer.toString(mStMonth+1);
		  String etm = Integer.toString(mEnMonth+1);
		  // Months are made 1-based and nothing is zero-padded, for example "2011-3-5". These
		  // strings are also read by the upload caption.
		  startdate = Integer.toString(mStYear)+"-"+stm+"-"+Integer.toString(mStDay); 
		  enddate = Integer.toString(mEnYear)+"-"+etm+"-"+Integer.toString(mEnDay); 
		  
		    paint.setTextSize(15);
		    paint.setAntiAlias(true);
		    str = startdate+" \uff5e "+enddate;
		    

		    paint.setTextAlign(Paint.Align.CENTER);
		    paint.setColor(mTitleBarColor);
		    // The title and date bars and both arrows are embossed; the filter is cleared before
		    // the text is drawn.
		    paint.setMaskFilter(mEmboss);
		    //Title
		    paint.setColor(mTitleBarColor);
			canvas.drawRoundRect(mTitleRect,ROUND_DEGREE,ROUND_DEGREE,paint);
	    
		    paint.setColor(mDateBarColor);
			canvas.drawRoundRect(mDateRect,ROUND_DEGREE,ROUND_DEGREE,paint);
		    paint.setMaskFilter(mEmboss);

			
			DrawArrow(canvas,paint);

		    paint.setMaskFilter(null);
		    


		  
		  Typeface font =
		       Typeface.create("BOLD", Typeface.BOLD);
		  paint.setColor(Color.WHITE);
		  paint.setTypeface(font);
	
		  paint.setColor(Color.WHITE);
	    	float sty1 = mTitleRect.centerY()+4;
	    	float sty2 = mDateRect.centerY()+4;
			canvas.drawText(mTitleStr,mTitleRect.centerX(),sty1,paint);	 
			canvas.drawText(str,mDateRect.centerX(),sty2,paint);	 
			// The text size stays at 12 for the drawing steps that follow on the same paint in
			// onDraw.
			paint.setTextSize(12);
	    }
	    
	    void DrawArrow(Canvas canvas, Paint paint){

			//Draw Arrows
			 Path path = new Path();
			 paint.setColor(mArrowRtColor);
			 // Each arrow is a rectangle ARROW_WIDTH long joined to a triangle. The right arrow's
			 // tip is at x = screen width - 10 and the left arrow's tip at x = 10.
			 path.moveTo(mTriPoint1.x-ARROW_WIDTH, mTriPoint1.y);
			 path.lineTo(mTriPoint1.x, mTriPoint1.y);
			 path.lineTo(mTriPoint2.x, mTriPoint2.y);
			 path.lineTo(mTriPoint3.x, mTriPoint3.y);
			 path.lineTo(mTriPoint3.x-ARROW_WIDTH, mTriPoint3.y);
			 path.lineTo(mTriPoint1.x-ARROW_WIDTH, mTriPoint1.y);
			 canvas.drawPath(path, paint);

			 paint.setColor(mArrowLtColor);
			 path.reset();
			 path.moveTo(mTriPoint4.x+ARROW_WIDTH, mTriPoint4.y);
			 path.lineTo(mTriPoint4.x, mTriPoint4.y);
			 path.lineTo(mTriPoint5.x, mTriPoint5.y);
			 path.lineTo(mTriPoint6.x, mTriPoint6.y);
			 path.lineTo(mTriPoint6.x+ARROW_WIDTH, mTriPoint6.y);
			 path.lineTo(mTriPoint4.x+ARROW_WIDTH, mTriPoint4.y);
			 canvas.drawPath(path, paint);
	    }
	    
	    /**
	     * size counts floats, so size/2 coordinate pairs are shifted.
	     */
	    void pointsOffset(int offsetX, int offsetY, float []points,int size){
		  for(int i=0; i<size/2; i++){
			  points[i*2 + X+0] += offsetX;
			  points[i*2 + Y+0] += offsetY;
		  }
	    }
	    
	    void drawShrinkGrid(Canvas canvas, Paint paint){
	    	//Set the grid background color
	       	  paint.setColor(BGCOLOR);
	       	  int PADDING = 10;
	       	  // The strip starts SPACE_Y below the main grid, in the same translated coordinates.
	       	  int stY = (GRID_SIZE_Y+SPACE_Y);
			  RectF r0y = new RectF(-PICX+4,stY-PADDING,mScreenWidth-PICX-4,SHRINK_GRID_SIZE_Y+stY+PADDING);
			  canvas.drawRoundRect(r0y,ROUND_DEGREE,ROUND_DEGREE,paint);	 
			  
		   	  //Fill the grid area
			  paint.setColor(Color.BLACK);
			  r0y.set(0, stY,GRID_SIZE_X,SHRINK_GRID_SIZE_Y+stY);
			  canvas.drawRoundRect(r0y,ROUND_DEGREE,ROUND_DEGREE,paint);
			  
		  	  //Setting Line paint
	    	  paint.setColor(GRID_LINE_COLOR);
			  paint.setStrokeWidth(2);
			  canvas.drawLines(mShrinkGridPts, paint);
	    }
	    
	    /*=====================================================================*\
		 *  Canvas Drawing
		\*=====================================================================*/
		protected void	onDraw(Canvas canvas){

			try{
		  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  // The title is drawn in screen coordinates. Everything after the translate is in grid
		  // coordinates, which is why touch handlers subtract PICX and PICY for those parts.
		  drawTitle(canvas,paint);
		  canvas.translate(PICX, PICY);
		  drawGrid(canvas,paint);
		  drawScale(canvas,paint);
		  drawShrinkGrid(canvas,paint);
		  // Curves are drawn over the grids, the bar and its buttons over the curves, and the
		  // semi-transparent scope box last.
		  drawCurve(canvas,paint);
		  drawBar(canvas,paint);
		  drawDetailButton(canvas,paint);
		  drawMWDButton(canvas,paint);
		  drawScope(canvas,paint);
			}catch(Exception e){		Log.d("CurveChart Ondraw()",
			            e.toString());};

	     }  
	    
		  /*=====================================================================*\
		   * Handle key events
		   * @params keyCode
		   * @params event
		   * @return boolean
		  \*=====================================================================*/
		  public boolean onKeyDown(int keyCode, KeyEvent event){
			boolean bCON = true;
			switch(keyCode){
			// The D-pad center key is consumed with no action; every other key goes to the default
			// handling.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			
				break;
			default:
			 bCON = super.onKeyDown(keyCode, event);
			}
			return bCON;
		  }          
		  
		/*=====================================================================*\
		   * Make Grid Path based on points
		   * @params path, the path to set the points and draw line
		   * @params points, the points 
		   * @return void
		  \*=====================================================================*/
		  void makeGridPath(Path path, Path gridPath, float [] points, int index, int size, int offsetX, int offsetY,int sizeX,int sizeY,float []pts){
			  
			  // Returns without touching the paths when there is nothing to draw or the start
			  // index is out of range.
			  if (size<=0 || index>=points.length || index<0) return;
			  path.reset();
			  gridPath.reset();
			  float SPACE_X = sizeX; //Horizontal gap between points
			  // Points are spread evenly across sizeX. Ten points on 410 pixels are 45.56 pixels
			  // apart.
			  if(size>1)
				  SPACE_X = (float)sizeX/(float)(size-1);
			  //Draw the first point
			  int PADDING = offsetY-2;
			  // Coordinates are stored at the absolute data index, not the position within the
			  // window, so callers can look them up by mBarIndex.
			  pts[index*2+X] = offsetX;
			  pts[index*2+Y] = points[index]+PADDING;
			  path.moveTo(pts[index*2+X], pts[index*2+Y]);		  

			  int i=index+1;
			  int count = size+index;
			  // Stops at the end of the data even if fewer than size points remain.
			  for(;i<count &&i<points.length;i++){
				  pts[i*2+X] = (i-index)*SPACE_X+offsetX;
				  pts[i*2+Y] = points[i]+PADDING;
				  path.lineTo(pts[i*2+X], pts[i*2+Y]);
			  }
			  gridPath.set(path);
			  // Closes the fill area down to the baseline, from the last drawn point back to the
			  // left edge.
			  gridPath.lineTo((i-index-1)*SPACE_X+offsetX,sizeY+PADDING);
			  gridPath.lineTo(offsetX, sizeY+PADDING);
		  }
		  
	    /**
	     * Moves one month forward or back and collapses the range to that whole month. For
	     * example, Jan 5 to Mar 20 with Num = 1 becomes Apr 1 to Apr 30.
	     */
	    void SetMonth(int Num){
	    	mEnMonth += Num;
	    	mStMonth += Num;
	    	if(Num>0){
		    	mStMonth = mEnMonth;
		    	mStYear = mEnYear;
	    	}
	    	else{
		    	mEnMonth = mStMonth;
		    	mEnYear = mStYear;
	    	}
	    		
	    	// Wraps months past either end of the year and adjusts the matching year.
	    	if(mEnMonth<0){
	    		mEnMonth=11;
	    		mEnYear -=1;
	    	}
	    	if(mStMonth<0){
	    		mStMonth=11;
	    		mStYear -=1;
	    	}
	    	if(mEnMonth>11){
	    		mEnMonth=0;
	    		mEnYear +=1;	    		
	    	}
	    	if(mStMonth>11){
	    		mStMonth=0;
	    		mStYear +=1;	    		
	    	}
			Calendar calendar = Calendar.getInstance();
			calendar.set(mEnYear, mEnMonth, 1);
			mStDay = 1;
			// The end day is the last day of the end month, so February 2012 gives 29.
			mEnDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    }
	    
	    //Touch Arrow
	    boolean TouchArrow(double x, double y){
	    	// The band from y 45 to 75 holds both arrows. The left hit area is x 10 to 55; the
	    	// right one is the mirror of it at the right edge.
	    	if(y<ARROW_ST_Y||y>ARROW_ST_Y+2*ARROW_HEIGHT) return false;
	    	if(x>=ARROW_PADDING&&x<=ARROW_PADDING+ARROW_GRADIENT+ARROW_WIDTH)
	    		mArrowLtColor = CLICK_COLOR;
	    	else if(x>=mScreenWidth-ARROW_PADDING-ARROW_GRADIENT-ARROW_WIDTH&&x<=mScreenWidth-ARROW_PADDING)
	    		mArrowRtColor = CLICK_COLOR;
	    	else return false;
			invalidate();
	    	return true;
	    }

	    //Touch Date
	    boolean TouchDate(double x, double y){
	    	if(mDateRect.contains((float)x,(float)y)) mDateBarColor = CLICK_COLOR;
	    	else return false;
			invalidate();
	    	return true;
	    }

	    //Touch Title
	    boolean TouchTitle(double x, double y){
	    	if(mTitleRect.contains((float)x,(float)y)) mTitleBarColor = CLICK_COLOR;
	    	else return false;
			invalidate();
	    	return true;
	    }
	    
	    //Touch Bar
	    boolean TouchBar(double x, double y){
	    	// A touch anywhere in the grid within the bar's height, or on the bar's label box,
	    	// grabs the bar. The bar jumps to the finger, so touching at x = 255 puts it at 198
	    	// with mBarMoveX = 57.
	    	if((x>=PICX+PADDING&&x<=GRID_SIZE_X-SHRINK_GRID_SEGS_X+PICX 
	    			&&y>=mBarPts[Y]+PICY&&y<=mBarPts[Y+2]+PICY)
	    	||mBarRect.contains(((int)x-PICX),(int)y-PICY)){
				mBarPts[X] = mBarPts[X+2] = (int)(x-PICX-2);
				mBarMoveFlag = true;
				mBarMoveX = x-mBarPts[X];
			}	
	    	else return false;
			invalidate();
	    	return true;
	    }

	    //Touch Detail Rect
	   boolean TouchDetailRect(double x, double y){
	    	// The detail rectangle is stored in grid coordinates, so the touch is translated
	    	// first.
	    	if(mDetailRect.contains((int)x-PICX,(int)y-PICY)){
	    		mDetailRectColor = CLICK_COLOR;
				invalidate();
				return true;
	    	}
	    	return false;
	    }
	    
	    //Touch Month Day Week
	   boolean TouchMWDRect(double x, double y){
		   	boolean drawFlag = false;
	    	// Switches the series as soon as the finger goes down; the first matching rectangle
	    	// wins.
	    	if(mMonthRect.contains((int)x-PICX,(int)y-PICY)){
	    		mDateType = MONTH;
	    		SetValueType(mDateType);
				drawFlag = true;
	    	}
	    	else	    		
	    	    if(mWeekRect.contains((int)x-PICX,(int)y-PICY)){
		    		mDateType = WEEK;
		    		SetValueType(mDateType);
					drawFlag = true;
	    	    }
		    	else	    		
			    	if(mDayRect.contains((int)x-PICX,(int)y-PICY)){
			    		mDateType = DAY;
			    		SetValueType(mDateType);
						drawFlag = true;
			    	}
			
			if(drawFlag)
				invalidate();
			else
				return false;  	    	
			return true;
	    }
	    
	    //Touch Scope
	   boolean TouchScope(double x, double y){
	    	// A touch inside the strip centers the scope box on the finger and starts a drag.
	    	// mScopeMoveX keeps the finger's offset from the box's new left edge.
	    	if(x>=PICX&&x<=SHRINK_GRID_SIZE_X+PICX 
	    			&&y>=mScopePts[Y]+PICY&&y<=mScopePts[Y+2]+PICY){
				int h_sizex = Math.round((mScopePts[X+2]-mScopePts[X])/2);
				setScope((int)x-PICX-h_sizex,SHRINK_GRID_SIZE_X,mScopePoints,mNumX[0].length);
				mScopeMoveFlag = true;
				mScopeMoveX = x-mScopePts[X];
				invalidate();
				return true;
			}	
	    	return false;
	    }
	    
	    //Touch Detail Btn	    
	  boolean DetailRectClick() {
	    	// Acts only if a touch-down on the button marked it pressed. It opens the bar chart
	    	// for the period under the bar.
	    	if((mDetailRectColor == CLICK_COLOR)){
		    	mDetailRectColor = BGCOLOR;
				invalidate();
		    	Intent intent = new Intent();

		    	intent.setClass(mContext, BarChart.class);	
				if(mDateType==DAY){
					// Turns "yyyy-mm-dd" back into the yyyymmdd form, for a single-day range.
					String date = mDayDates[mBarIndex].substring(0,4)+mDayDates[mBarIndex].substring(5, 7)+mDayDates[mBarIndex].substring(8, 10);
					intent.putExtra("StDate", date);
					intent.putExtra("EnDate", date);
				}
				if(mDateType==WEEK){
					// Week and month ranges reuse the raw first and last dates recorded by
					// GetDbValue.
					intent.putExtra("StDate", mStWeekDates[mBarIndex]);
					intent.putExtra("EnDate", mEnWeekDates[mBarIndex]);
				}
				if(mDateType==MONTH){
					intent.putExtra("StDate", mStMonthDates[mBarIndex]);
					intent.putExtra("EnDate", mEnMonthDates[mBarIndex]);
		
				}
				
				intent.putExtra("FlowType", CurveChart.GetFlowType());
				intent.putExtra("DateType", mDateType);

				mActivity.startActivity(intent);
		    	return true;
	    	}
	    	return false;
	    }
	   
	   boolean MWDRectClick(){
	    	// Clears whichever period button holds the pressed color and consumes the touch-up.
	    	if((mMonthRectColor == CLICK_COLOR)){
		    	mMonthRectColor = BGCOLOR;
				invalidate();
				return true;
	    	}
	    	if((mWeekRectColor == CLICK_COLOR)){
		    	mWeekRectColor = BGCOLOR;
				invalidate();
				return true;
	    	}
	    	if((mDayRectColor == CLICK_COLOR)){
		    	mDayRectColor = BGCOLOR;
				invalidate();
				return true;
	    	}
	    	return false;
	   }
	   
	   boolean ArrowButtonClick() {
	    	// The right arrow moves to the next month and the left arrow to the previous one; both
	    	// reload data and rescale the current period type.
	    	if(mArrowRtColor == CLICK_COLOR){
	    		//1. Right
	    		mArrowRtColor = GREEN;
		    	SetMonth(1);
		    	GetDbValue();
			    SetValueType(mDateType);
				invalidate();
		    	return true;
	    	}
	    	if(mArrowLtColor == CLICK_COLOR){
	    		//2. Left
	    		mArrowLtColor = GREEN;
		    	SetMonth(-1);   	
		    	GetDbValue();
			    SetValueType(mDateType);
				invalidate();
		    	return true;
	    	}
	    	return false; //3. None Click
	    }

	    boolean TitleClick(){
	    	// A pressed title switches to the pie chart for the same range.
	    	if(mTitleBarColor==CLICK_COLOR){
	    		mTitleBarColor = BGCOLOR;
				invalidate();
				ActivePieChart();
				return true;
	    	}
	    	return false;
	    }

	    void ActivePieChart(){
	    	Intent intent = new Intent();
	    	intent.setClass(mContext, PieChart.class);		
	 	    // Passes the range with 0-based months, matching what InitDate reads back.
	 	    intent.putExtra("mStYear", mStYear);
		    intent.putExtra("mStMonth", mStMonth);
		    intent.putExtra("mStDay", mStDay);
		    intent.putExtra("mEnYear", mEnYear);
		    intent.putExtra("mEnMonth", mEnMonth);
		    intent.putExtra("mEnDay", mEnDay);
		    intent.putExtra("subPieChartFlag", false);
		    intent.putExtra("mFlowType", CurveChart.GetFlowType());

		    mContext.startActivity(intent);
		    ((Activity)mContext).finish();
	    }
	    
	    /**
	     * A pressed date bar opens a From picker, and its listener then opens a To picker. The
	     * range is only replaced if the end is not before the start.
	     */
	    boolean DateClick(){
	    	if(mDateBarColor==CLICK_COLOR){
	    		mDateBarColor = BGCOLOR;
				invalidate();
				DatePickerDialog.OnDateSetListener myDatePickerListener
				= new DatePickerDialog.OnDateSetListener() {
				int fromYear, fromMonth, fromDay;
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// 變數更新
				fromYear = year;
				fromMonth = monthOfYear;
				fromDay = dayOfMonth;
				// 呼叫第二個日期選擇元件
				DatePickerDialog dptoCurveChart
				= new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
					
					int StartD,EndD;
					// Both picks use the same year*10000 + month*100 + day encoding with 0-based
					// months, so comparing the two stays valid. For example, Mar 10 gives
					// 20110210, which is after Feb 28's 20110128.
					StartD = fromYear*10000+fromMonth*100+fromDay;
					EndD = year*10000+monthOfYear*100+dayOfMonth;
					if(EndD<StartD){
						//End date before start date
						String Dialogmsg = getResources().getText(R.string.dateFormatErr).toString();
						String title = getResources().getText(R.string.app_name).toString();
						new AlertDialog.Builder(mContext)
				    	   .setTitle(title)
			    		   .setMessage(Dialogmsg)
			    		   .setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										//DummyMethod
									}
									
								}).show();
						
					}
					else{
					mStYear = fromYear;
					mStMonth = fromMonth;
					mStDay = fromDay;
					mEnYear = year;
					mEnMonth = monthOfYear;
					mEnDay = dayOfMonth;
					
					// Reloads and rescales so the chart shows the newly picked range.
					GetDbValue();	
					SetValueType(mDateType);
			  		invalidate();
					}
				}
				}, mEnYear, mEnMonth, mEnDay);
				dptoCurveChart.setTitle("To");
				dptoCurveChart.show(); }
				};

				DatePickerDialog dpfromCurveChart =
						new DatePickerDialog(mContext, myDatePickerListener, mStYear, mStMonth, mStDay);
						dpfromCurveChart.setTitle("From");
						dpfromCurveChart.show();
		    	return true;
	    	}
	    	return false;
	    }
	    
	    //Move Bar
	    boolean MoveBar(double x, double y){
	    	if(mBarMoveFlag==true){
				// Keeps the finger's original offset from the bar and clamps the bar to the grid
				// width, 0 to GRID_SIZE_X.
				mBarPts[X] = mBarPts[X+2] = (int)(x-mBarMoveX);
				if(mBarPts[X]<=0){
					mBarPts[X] =mBarPts[X+2] = 0;
				}
				if(mBarPts[X]>=GRID_SIZE_X)
					mBarPts[X] =mBarPts[X+2] = GRID_SIZE_X;
					invalidate();
					return true;
			}
			else
				return false;
		}
	    //Move Scope
	    boolean MoveScope(double x, double y){
			if(mScopeMoveFlag==true){
		    	double sx = x-mScopeMoveX;
				// setScope clamps the box and recomputes the visible window on every move.
				setScope((int)sx,SHRINK_GRID_SIZE_X,mScopePoints,mNumX[0].length);
				invalidate();
				return true;
			}
			else return false;
	    }
	    
	    //Bar Move Up
	    boolean BarMoveUp(){
	    	if(mBarMoveFlag==true){
	    		mBarMoveFlag = false;
				// On release, snaps the bar to the x of the point chosen by the last GetBarIndex,
				// which drawBar runs on every frame.
				mBarPts[X] = mBarPts[X+2] = mPointXY[0][mBarIndex*2];
				invalidate();
				return true;
	    	}
	    	return false;
	    }
	    
	    //Scope Move Up
	    boolean ScopeMoveUp(){
	    	if(mScopeMoveFlag==true){	
	    		mScopeMoveFlag = false;
	    		return true;
	        }
	    	return false;
	    }
	  
	    /*=====================================================================*\
		 * Handle touch events
		 * @params event, touch points(x,y)
		 * @return boolean
		\*=====================================================================*/
		public boolean onTouchEvent(MotionEvent event){
			    double x = event.getX();
			    double y = event.getY();
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// On touch-down the first handler that claims the point wins, in this order.
					// Because the bar's hit area covers most of the main grid, it is tested before
					// the detail button and the period buttons.
					if(TouchArrow(x,y)){
					}
				    else if(TouchTitle(x,y)){
						}
				    else if(TouchDate(x,y)){
						}
				    else if(TouchBar(x,y)){
					}
					else if(TouchDetailRect(x,y)){
					}
					else if(TouchMWDRect(x,y)){
						}
					else if(TouchScope(x,y)){
					}
					else{

				  }
				break;
				case MotionEvent.ACTION_MOVE:
					if(MoveBar(x,y)){
					}
					else if(MoveScope(x,y)){
					}
					else{
					}
				break;
				case MotionEvent.ACTION_UP:
					// On touch-up, the click handlers act only on controls marked pressed on
					// touch-down. Drag releases are handled before arrow, title and date clicks.
					if(DetailRectClick()){
					}
					else if(MWDRectClick()){
					}
					else if(ScopeMoveUp()){
					}
					else if(BarMoveUp()){
					}
					else if(ArrowButtonClick()){
				    }
				    else if(TitleClick()){
					}
				    else if(DateClick()){
					}
					else{
					}
				break;
			}
			// Always claims the event so the view keeps receiving the move and up events of each
			// gesture.
			return true;
		}
}
    
    /*======================================================================*\
	 * Variables	
	\*=======================================================================*/
    
    private CurveChartView mCurveChartView;
    
    
    
    /*======================================================================*\
	 * Sample Data
	\*=======================================================================*/
    public  int[] mInitValues={134,55,45,85,200,400,200,110,315,12,110,180,192,200,150,85,66,44,22,11,15,12,134,200,210,11,15,12,110,188};
    /**
     * Same length as mInitValues; every entry is null unless assigned.
     */
    public String[] mInitDates = new String [mInitValues.length];	

    }
