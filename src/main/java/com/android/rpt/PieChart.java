/*
 * Shows money totals per category for a date range as a pie chart that can be spun, with a panel
 * below naming the slice at the bottom of the pie, and a title bar, date bar and month arrows
 * above. The activity first copies screen size, category, dates and the expense/income choice from
 * the intent into static fields, then builds SampleView, which reads them to lay out and load data
 * from Util.database. SampleView.onTouchEvent handles the buttons itself and sends pie gestures
 * through a GestureDetector back to this activity's onDown, onScroll, onFling and onSingleTapUp.
 * Tapping the panel opens this same class again as a sub chart for one category, so parent and
 * child share the static fields. Rotation state lives in the view and moves one frame at a time
 * inside onDraw.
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Login;
import com.facebook.android.SessionStore;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.edu.renverel.Flurry;
import tw.edu.renverel.R;
import tw.edu.renverel.Util;
import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;

/**
 * Activity part: lifecycle, menu, upload dialog and gesture callbacks. The gesture callbacks write
 * straight into mPieChartView's fields, so they only work after onCreate has built the view.
 */
public class PieChart extends Activity implements
		GestureDetector.OnGestureListener {

	public final static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	SampleView mPieChartView = null;
	/**
	 * Static, so a sub chart instance replaces it; onResume recreates it so that this view's
	 * events reach this activity's callbacks again.
	 */
	private static GestureDetector gestureScanner;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private String[] mPermissions;
	private Login mLogin = new Login();
	AlertDialog facebookDialog;

	/* about curve chart */
	static final int ITEM_CURVECHART = 0;
	final int ITEM_FACEBOOK = 2;
	final int ITEM_SETTING = 1;
	/* for sub PI chart */
	static String categoryName;
	/**
	 * Filled from intent extras. A sub chart is another instance of this class, so opening one
	 * overwrites these values, and onResume reads them again when this instance returns.
	 */
	static int startDate;
	static int endDate;
	/**
	 * True when this instance shows the subcategories of categoryName. It hides the settings menu
	 * item, freezes select and changes where SetValue takes its dates from.
	 */
	static boolean subPieChartFlag = false;
	static int rotateSign;
	/**
	 * Makes SetValue take the range from startDate/endDate once. After that the view's month
	 * fields are used, so the arrows and the date picker can change the range.
	 */
	static boolean firstOpen = true;
	/**
	 * Written by pathClick with the index of the slice a sub chart was opened for.
	 */
	static int transDataflag;
	// For all the useage of the sub pie chart
	public static final int SUBPIE_TO_CURVE = 100;
	// for flow type
	static boolean[] select = { true, false };
	// set screen width
	public static int mScreenWidth;
	public static int mScreenHeight;
	/**
	 * Time step added to the spin clock on each frame; together with accTheta and omega it sets
	 * how long a fling keeps turning.
	 */
	private static final float addTime=(float) 0.01; 
	/**
	 * Scratch storage for onScroll's first touch point.
	 */
	private static double[] point1={0.0,0.0};   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.showTipOfType( this, Util.UsageTipType.TIP_PIECHART_FIRST_LAUNCH);
		// The screen size must be stored before SampleView is built, because its field
		// initializers and constructor place the pie, panel and arrows from mScreenWidth and
		// mScreenHeight.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		super.onCreate(savedInstanceState);
		// Reset first, so an intent without extras gives the top-level chart: the bundle read
		// below throws and the exception is swallowed.
		subPieChartFlag = false;
		try 
		{
			Bundle bundle =  getIntent().getExtras();
			categoryName = bundle.getString("category");
			startDate = bundle.getInt("startDate");
			endDate = bundle.getInt("endDate");
			subPieChartFlag = bundle.getBoolean("subPieChartFlag");
			// Runs after subPieChartFlag is read, so a sub chart keeps the parent's expense/income
			// choice. A missing key reads as 0, which selects expense only.
			SetFlowType(bundle.getInt("mFlowType"));
		}
		catch(Exception e) {}
		// A newly opened sub chart must take its dates from the extras, so SetValue's one-time
		// path is switched back on here.
		if( subPieChartFlag == true)
			firstOpen = true;
		// The view constructor already loads data and computes angles, so every static field it
		// reads must be set before this line.
		mPieChartView = new SampleView(this);
		setContentView(mPieChartView);
		gestureScanner = new GestureDetector(this);
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, this);
		mPermissions = new String[] { "publish_stream" };
		createFacebookAlert();
	}

	/**
	 * Turns select (index 0 expense, 1 income) into the choice index used by the settings dialog
	 * and CurveChart. It returns the index of the last true entry, or select.length (2) when both
	 * are true. Examples: {true,false} gives 0, {false,true} gives 1, {true,true} gives 2; all
	 * false falls through to 0.
	 */
	static int GetFlowType() {
		int flowtype = 0;
		boolean all = true;
		for (int i = 0; i < select.length; i++) {
			if (select[i])
				flowtype = i;
			else
				all = false;
		}
		if (all)
			flowtype = select.length;
		return flowtype;
	}

	/**
	 * Inverse of GetFlowType: 0 or 1 selects only that entry, and any other value (2 or a
	 * negative) selects both. It does nothing while a sub chart is shown, so the parent's choice
	 * stays in force.
	 */
	static void SetFlowType(int flow) {
		if (subPieChartFlag == false) {
			int i;
			for (i = 0; i < select.length; i++) {
				select[i] = false;
			}
			if (flow >= 0 && flow < select.length) {
				select[flow] = true;
			} else {
				for (i = 0; i < select.length; i++)
					select[i] = true;
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU,	this, null);

		String curveChartTitle = getResources().getText(R.string.curve_chart_title).toString();
		String setting_str = getResources().getText(R.string.setting).toString();
		String facebook_str = getResources().getText(R.string.facebook).toString();
		menu.add(Menu.NONE, ITEM_CURVECHART, Menu.NONE, curveChartTitle).setIcon(R.drawable.curvechart);
		menu.add(Menu.NONE, ITEM_FACEBOOK, Menu.NONE, facebook_str).setIcon(R.drawable.facebook);
		// The settings item is left out of sub charts because SetFlowType ignores the choice
		// there.
		if (subPieChartFlag == false)
			menu.add(Menu.NONE, ITEM_SETTING, Menu.NONE, setting_str).setIcon(R.drawable.ic_menu_settings);

		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Builds the upload confirmation once, from onCreate. The OK handler renders the chart off
	 * screen when it is clicked, so the image shows the rotation and data of that moment.
	 */
	private void createFacebookAlert(){
		AlertDialog.Builder facebookAlert = new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.tips).toString()).setMessage(getResources().getText(R.string.facebook_upload_notes).toString());
		facebookAlert.setPositiveButton(R.string.OK, new
				DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						mLogin.init( PieChart.this,
								mFacebook, mPermissions,PieChart.this);
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(getResources().getColor(R.drawable.gray));
						// The bitmap is the full screen width. Its height covers the pie
						// (mBigOvalY is the pie's bottom edge) plus room for the legend rows that
						// DrawFacebook writes below it.
						Bitmap mBackgroundImage = Bitmap.createBitmap(
								mScreenWidth, mPieChartView.mBigOvalY + 20
										+ mPieChartView.bigOvalYsidewid,
								Bitmap.Config.RGB_565);
						// DrawFacebook reads the same view fields as onDraw, including
						// startdate/enddate, which DrawTitleAndDate fills during a normal draw.
						mPieChartView.DrawFacebook(
								new Canvas(mBackgroundImage), paint);
						// Compressed at quality 100 into the byte array sent as the picture
						// parameter.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						mBackgroundImage.compress(Bitmap.CompressFormat.JPEG, 100,
								baos);
						byte[] b = baos.toByteArray();
						Bundle params = new Bundle();
						params.putString("method", "photos.upload");
						params.putByteArray("picture", b);
						String category ;
						if( subPieChartFlag) {
							category =  categoryName;
						}
						else {
							category = mPieChartView.mContext.getResources().getText(R.string.all).toString();
						}
						// The caption joins the labels with the shown date range, the category
						// (the parent category in a sub chart, otherwise the "all" label) and
						// moneyTotal.
						String strfacebook = mPieChartView.mContext.getResources().getText(R.string.statistic_charts).toString()
								    + ":"
									+ mPieChartView.mContext.getResources().getText(R.string.pie_chart_title).toString()
									+ "    "
									+ mPieChartView.mContext.getResources().getText(R.string.date).toString() 
									+ ":" 
									+ mPieChartView.startdate
									+ " \uff5e "
									+ mPieChartView.enddate
									+ mPieChartView.mContext.getResources().getText(R.string.classes).toString()
									+ category
									+ "    "
									+ mPieChartView.mContext.getResources().getText(R.string.total_expense).toString()
									+ ":"
									+ mPieChartView.moneyTotal;
						params.putString("caption", strfacebook);
						mLogin.runUpLoadPhoto(params, mAsyncRunner);
					}
				});
		facebookAlert.setNegativeButton(R.string.CANCEL, null);
		facebookDialog = facebookAlert.create();
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_CURVECHART: {
			// ActiveCurveChart starts CurveChart and finishes this activity itself.
			mPieChartView.ActiveCurveChart();
			finish();
			break;
		}

		case ITEM_SETTING: {
			IncomeOutcomeSettingDialog();
			break;
		}

		case ITEM_FACEBOOK: {

			facebookDialog.show();
			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The items are ordered expense, income, both, matching the indexes GetFlowType and
	 * SetFlowType use. That lets the dialog preselect the current choice and pass the clicked
	 * index straight back.
	 */
	private void IncomeOutcomeSettingDialog() {
		String income_str = getResources().getText(R.string.income).toString();
		String outcome_str = getResources().getText(R.string.expense).toString();

		final String items[] = { outcome_str, income_str,
				income_str + "&" + outcome_str };
		int flowtype = GetFlowType();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.curve_setting).toString());
		builder.setSingleChoiceItems(items, flowtype,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SetFlowType(item);
				// Data must be reloaded before invalidating, because onDraw only reads the arrays
				// that SetValue fills.
				mPieChartView.SetValue();
				mPieChartView.invalidate();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Closes this chart when a sub pie chart switched over to the curve chart
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		// SUBPIE_TO_CURVE comes from a sub chart's ActiveCurveChart. Finishing here as well means
		// that going back from the curve chart does not land on this pie.
		case SUBPIE_TO_CURVE:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a sub chart closes, the static fields still hold the child's values. Reading this
		// instance's extras again and recreating the detector restores them; select and the
		// view's dates are left as they are.
		subPieChartFlag = false;
		gestureScanner = new GestureDetector(this);
		try {
			Bundle bundle = getIntent().getExtras();
			categoryName = bundle.getString("category");
			startDate = bundle.getInt("startDate");
			endDate = bundle.getInt("endDate");
			subPieChartFlag = bundle.getBoolean("subPieChartFlag");
		} 
		catch (Exception e){}
	}

	/**
	 * The gesture callbacks below only run while SampleView forwards events to gestureScanner,
	 * that is, after a press that started on the pie.
	 */
	public boolean onDown(MotionEvent e) {
		// A pie at rest stores its current angle as the base that onScroll adds the drag angle to.
		if (mPieChartView.rolling == false) {
			mPieChartView.startangle1 = mPieChartView.startangle;
		}
		// Touching a spinning pie stops it and switches to manual dragging. Clearing touchPieFlag
		// makes SampleView handle later moves in PieMove, and touchPieWhenRotateFlag lets the
		// release start a new spin in flingAgain. The touch point and time are the reference for
		// measuring that release speed.
		if ((mPieChartView.rolling == true)
				&& (mPieChartView.mBigOval.contains(e.getX(), e.getY()))) {
			mPieChartView.rolling = false;
			mPieChartView.rotateFlag = false;
			mPieChartView.touchPieWhenRotateFlag = true;

			mPieChartView.touchPieFlag = false;

			mPieChartView.startangle1 = mPieChartView.startangle;
			mPieChartView.xTouchDown = e.getX();
			mPieChartView.yTouchDown = e.getY();
			mPieChartView.xMove = mPieChartView.xTouchDown;
			mPieChartView.yMove = mPieChartView.yTouchDown;
			mPieChartView.xMoveLast = mPieChartView.xMove;
			mPieChartView.yMoveLast = mPieChartView.yMove;
			mPieChartView.touchTime = System.currentTimeMillis();
		}
		return true;

	}

	/**
	 * Starts a free spin. The start speed omega is the fling speed times 2.5, signed by
	 * RotateDirection (+1 turns clockwise on screen). Example: velocities 300 and -400 px/s give
	 * speed 500, so omega is ±1250. accTheta takes the same sign, so the deceleration in DrawPie
	 * always works against the motion.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float Vx = Math.abs(velocityX);
		float Vy = Math.abs(velocityY);
		rotateSign = mPieChartView.RotateDirection(e1, velocityX, velocityY,
				Vx, Vy);

		mPieChartView.omega = (float) Math.sqrt(Vx * Vx + Vy * Vy) * 2.5F
				* rotateSign;
		mPieChartView.accTheta = Math.abs(mPieChartView.accTheta) * (rotateSign < 0 ? -1 : 1);

		mPieChartView.rolling = true;
		mPieChartView.startangle1 = mPieChartView.startangle;
		// Restarts the spin clock one step in; DrawPie computes the position from startangle1
		// using this time.
		mPieChartView.time = addTime;
		mPieChartView.invalidate();

		return true;
	}
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 is the press that began this scroll, so the total rotation is always measured from
		// the same point and added to the same startangle1.
		point1[0] = e1.getX();
		point1[1] = e1.getY();

		// The angle of each point around the centre comes from atan2(dx, dy). It is measured from
		// straight down and grows counterclockwise on screen, then is mapped to 0..360. Canvas
		// angles grow clockwise, so the difference is negated. Example: dragging from straight
		// below the centre to straight right gives 180 and 270, so startangle becomes startangle1
		// - 90.
		double[] vector1={point1[0]-mPieChartView.xCenter,point1[1]-mPieChartView.yCenter};
		double[] vector2={e2.getX()-mPieChartView.xCenter,e2.getY()-mPieChartView.yCenter};
		mPieChartView.theta1=Math.atan2(vector1[0], vector1[1]);
		mPieChartView.theta2=Math.atan2(vector2[0], vector2[1]);

		mPieChartView.theta1=mPieChartView.theta1/Math.PI*180+180;
		mPieChartView.theta2=mPieChartView.theta2/Math.PI*180+180;

		mPieChartView.theta=-(mPieChartView.theta2-mPieChartView.theta1);  

		mPieChartView.startangle=(float)(mPieChartView.startangle1 + mPieChartView.theta);

		mPieChartView.invalidate();

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {		

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mPieChartView.rolling == false) {
			// A tap only counts when the pie is not spinning. It selects the tapped slice and
			// starts an animated turn that brings that slice to the bottom.
			double[] vector1={e.getX()-mPieChartView.xCenter,e.getY()-mPieChartView.yCenter};

			mPieChartView.thetaClick=Math.atan2(vector1[0], vector1[1]);  
			mPieChartView.thetaClick=mPieChartView.thetaClick/Math.PI*180+180;		
			// The three ranges convert thetaClick to a canvas angle (0 at the right, growing
			// clockwise) as (270 - t) mod 360. Example: a tap down and to the left at 45 degrees
			// has atan2 -45 and t = 135; the first branch gives 270 - 135 = 135, which is the
			// canvas angle of down-left. Values of exactly 180 or 270 match no branch and stay
			// unchanged.
			if((mPieChartView.thetaClick>0)&&(mPieChartView.thetaClick<180)){
				mPieChartView.thetaClick=mPieChartView.thetaClick*(-1d);  	 
				mPieChartView.thetaClick+=270 ;      
			} 	
			else if((mPieChartView.thetaClick>180)&&(mPieChartView.thetaClick<270)){
				mPieChartView.thetaClick=mPieChartView.thetaClick-270d;    
				mPieChartView.thetaClick=mPieChartView.thetaClick*(-1d);  
			}			
			else if((mPieChartView.thetaClick>270)){
				mPieChartView.thetaClick=mPieChartView.thetaClick*(-1d);    
				mPieChartView.thetaClick+=630d ;    
			}		
			// Normalises into [0, 360). Java's % keeps the sign, so adding 360 and applying %
			// again turns, for example, -30 into 330.
			mPieChartView.startangle %= 360;
			mPieChartView.startangle += 360;
			mPieChartView.startangle %= 360;
			// Holds each slice's screen interval [start, end]. The loop moves startangle itself
			// forward by each sweep and wraps it above 360, so it ends where it began, modulo 360.
			float[][] interVals = new float[mPieChartView.count][2];
			// distingush which block you click

			int i;
			for (i = 0; i < mPieChartView.count; i++) {
				float sweepAngle = (mPieChartView.spend[i] * 360 / mPieChartView.moneyTotal);
				interVals[i][0] = mPieChartView.startangle;
				mPieChartView.startangle += sweepAngle;

				if (mPieChartView.startangle > 360) {
					mPieChartView.startangle = mPieChartView.startangle - 360;
				}
				interVals[i][1] = mPieChartView.startangle;					
			}
			int flag = 0;

			for (i = 0; i < mPieChartView.count; i++) {
				// An interval whose end wrapped below its start crosses 0 degrees, so the tap
				// matches if it is past the start or before the end. Example: start 300 and end 40
				// catch taps at 350 and at 10.
				if (interVals[i][1] > interVals[i][0]) {
					if (mPieChartView.thetaClick > interVals[i][0]
							&& mPieChartView.thetaClick < interVals[i][1]) {
						// The target is the rotation that centres the chosen slice at the bottom.
						// If no interval matches, flag stays 0.
						mPieChartView.endAngle = mPieChartView.startAngles[i];
						flag = i;
					}
				} else if (mPieChartView.thetaClick > interVals[i][0]
						|| mPieChartView.thetaClick < interVals[i][1]) {
					mPieChartView.endAngle = mPieChartView.startAngles[i];
					flag = i;
				}
			}
			// startAngles lie in (-360, 0], so adding 360 puts the target in (0, 360], the same
			// range startangle was normalised to.
			mPieChartView.endAngle += 360;
			float diffAngle = mPieChartView.startangle
					- mPieChartView.endAngle;
			// The tapped slice is already selected, so there is nothing to turn.
			if (flag == mPieChartView.dataflag) {
				mPieChartView.touchPieFlag = false;
				return true;
			}

			// A difference of more than 180 degrees is shorter the other way through 0/360. The
			// left and right flags make DrawPie pass through that wrap first.
			if (diffAngle < -180) {
				// rotate to left
				mPieChartView.rotateLeft = true;
			} else if (diffAngle > 180) {
				// rotate to right
				mPieChartView.rotateRight = true;
			}
			mPieChartView.rotateFlag = true;
			mPieChartView.invalidate();
			mPieChartView.touchPieFlag = false;
			return true;			
		}
		return true;		
	}

	/**
	 * Custom view that holds all chart state. SetValue fills the data arrays, and onDraw advances
	 * whichever animation is running and invalidates itself until it settles. Each control follows
	 * a press, move, release pattern: Touch* on down highlights and arms it, *Move tracks whether
	 * the finger is still inside, and *Click on up acts only if the release is inside.
	 */
	static class SampleView extends View {
		private static final int PADDING = 2;
		static final int GREEN = Color.rgb(0x98, 0xFF, 0x26);
		String amount = getResources().getString(R.string.amount);
		String line = "...............";
		/**
		 * Index of the slice shown in the panel, which is the slice covering the bottom of the
		 * pie. DrawPathRect recomputes it from startangle on every frame.
		 */
		int dataflag = 0;
		/**
		 * Number of slices drawn: at most 9, one paint each, and 0 when there is no data.
		 */
		int count;
		/**
		 * 0 while the opening sweep runs. Angle is how far that sweep has reached, in degrees, and
		 * grows by 25 per frame.
		 */
		int openFlag = 0;
		int Angle = 0; 
		private Paint[] mPaints;
		private Paint mFramePaint;
		/**
		 * Margins around the pie square, left/right and top. The constructor recomputes the
		 * left/right margin to fit the screen.
		 */
		int bigOvalXsidewid = 55;
		int bigOvalYsidewid = 85;
		int bigOval2sidewid = 20;
		private int mBigOvalY;
		private RectF mBigOval;
		/**
		 * Degrees turned per frame during button-driven and tap-driven turns.
		 */
		int addAngle = 15;
		float radius;
		/**
		 * Last slice index whose centring angle setAngleValue shifted by -360, or -1 if none.
		 * Previous and Next use it to detect when a step crosses that shift.
		 */
		int bound = -1;
		boolean onlyIncomeFlag;
		float xCenter;
		float yCenter; 
		private Paint centerCirclePaint;
		private Paint centerCircleStrokePaint;
		/**
		 * Rotation that puts the middle of slice i at the bottom of the pie (canvas angle 90);
		 * always in (-360, 0].
		 */
		float[] startAngles;
		/**
		 * Running sweep offsets, count + 1 entries from 0 to about 360. Slice i spans
		 * intervalAngles[i] to intervalAngles[i+1] after startangle.
		 */
		float[] intervalAngles;
		String[] categories;
		float[] spend;
		/**
		 * Extra sweep added to most slices so that anti-aliased edges overlap without seams.
		 */
		float addDrawAngle = (float) 0.8;
		int moneyTotal;
		/**
		 * Current rotation: the canvas angle of slice 0's leading edge. Each frame's drawing
		 * advances it by a full 360, so code normalises it before reading it.
		 */
		float startangle = 0;
		/**
		 * Rotation at the start of a drag or spin; offsets are added to it instead of building up
		 * frame by frame.
		 */
		float startangle1;
		/**
		 * Target rotation for button and tap turns.
		 */
		float endAngle = 0;
		/**
		 * Top edge of the detail panel.
		 */
		int yHigh;
		Shader shaderPathMove;
		/**
		 * Horizontal limits of the panel area that opens a sub chart.
		 */
		private double xPathLeft;
		private double xPathRight;

		/* about Date */
		String startdate;
		/**
		 * Display strings rebuilt by DrawTitleAndDate on every frame and reused by the upload
		 * caption.
		 */
		String enddate;
		/**
		 * The range being shown; months are zero-based, as in Calendar.
		 */
		int mStYear;
		int mStMonth;
		int mStDay;
		int mEnYear;
		int mEnMonth;
		int mEnDay;

		/* about triangle */
		Shader shaderSword;
		private Path mPath = new Path();
		private Path mPath2 = new Path();
		int recHigh = 160;
		int recLength = 130;
		RectF mNextRect = new RectF();
		RectF mNextDrawRect = new RectF();
		RectF mPreviousRect = new RectF();
		RectF mPreviousDrawRect = new RectF();
		Shader shader;
		private Bitmap nextBtn;
		private Bitmap previousBtn;
		Path pathSword2;
		Path pathSword1;
		/**
		 * Spin clock, advanced by addTime on each frame while rolling.
		 */
		float time = 0;
		/**
		 * Deceleration of a spin. While rolling its sign is set to match omega, and it is made
		 * positive again when a spin ends.
		 */
		float accTheta = (float) 3600 * 3;
		/**
		 * Start speed of a spin. Example: omega 1250 with accTheta 10800 stops at t = 1250/10800 ≈
		 * 0.116, about 12 frames, after turning 1250·t - 5400·t² ≈ 72 degrees.
		 */
		float omega = (float) 800;
		float omegaInstant = omega;
		private MaskFilter mEmboss;
		final int ROUND_DEGREE = 5;

		Context mContext = null;

		/* about month and date */

		boolean mpathClick = false;
		int BGCOLOR = getResources().getColor(R.drawable.BAR_BG);
		RectF mTitleRect;
		RectF mDateRect;
		int mTitleBarColor = BGCOLOR;
		int mDateBarColor = BGCOLOR;

		/* arrow button */
		int mArrowRtColor = GREEN;
		int mArrowLtColor = GREEN;

		/**
		 * Both arrows span y 45 to 75 and extend ARROW_WIDTH inward from a tip near each edge;
		 * TouchArrow hit-tests the same bands.
		 */
		final int ARROW_ST_Y = 45;
		final int ARROW_HEIGHT = 15;
		final int ARROW_PADDING = 10;
		final int ARROW_GRADIENT = 10;
		final int ARROW_WIDTH = 35;
		/**
		 * Depends on mScreenWidth, so the activity must set it before creating the view.
		 */
		Point mTriPoint1 = new Point(mScreenWidth - ARROW_PADDING - 10, ARROW_ST_Y);
		Point mTriPoint2 = new Point(mScreenWidth - ARROW_PADDING, ARROW_ST_Y + ARROW_HEIGHT);
		Point mTriPoint3 = new Point(mScreenWidth - ARROW_PADDING - 10, ARROW_ST_Y + 30);

		Point mTriPoint4 = new Point(ARROW_PADDING + 10, ARROW_ST_Y);
		Point mTriPoint5 = new Point(ARROW_PADDING, ARROW_ST_Y + ARROW_HEIGHT);
		Point mTriPoint6 = new Point(ARROW_PADDING + 10, ARROW_ST_Y + 30);
		/* click color */
		private final int CLICK_COLOR = getResources().getColor(R.drawable.click_color);
		/* flag */
		boolean touchPieFlag = false;
		/**
		 * touchNextFlag and touchPreviousFlag draw the pressed outline. The *MoveFlag fields
		 * record that a press started on that control, so moves update its highlight.
		 */
		boolean touchNextFlag = false;
		boolean touchPreviousFlag = false;
		boolean boundflag = false;
		boolean ArrowButtonMoveLeftFlag = false;
		boolean ArrowButtonMoveRightFlag = false;
		boolean pathMoveFlag = false;
		boolean DateMoveFlag = false;
		boolean ATitleMoveFlag = false;
		/**
		 * True while a fling spin is slowing down.
		 */
		boolean rolling=false;
		boolean nextMoveFlag=false;
		boolean previousMoveFlag = false;
		boolean previousFlag = false;
		boolean nextFlag = false;
		/**
		 * Time and position where the current drag segment started; flingAgain measures the
		 * release speed from here.
		 */
		private long touchTime;
		private long upTouchTime;
		private double xMove;
		private double yMove;

		/**
		 * Positions sampled on every third move; changeDirection compares against the older one to
		 * detect a reversal.
		 */
		private double xMoveLast;
		private double yMoveLast;
		private double xMoveLastLast;
		private double yMoveLastLast;
		private float xVelocity;
		private float yVelocity;
		/**
		 * Set when a spinning pie was grabbed. It keeps labels hidden and lets PieMove rotate the
		 * pie until the following turn finishes.
		 */
		boolean touchPieWhenRotateFlag = false;
		/**
		 * rotateFlag drives the animated turn to endAngle; rotateLeft and rotateRight first carry
		 * it through 0 or 360.
		 */
		boolean rotateFlag=false;		
		boolean rotateLeft=false;
		boolean rotateRight=false;
		private int moveSaveTime;
		double theta=0;  
		double theta1=0;  
		double theta2=0;  
		double thetaClick=0;  
		/**
		 * Last position from a down or move event. Release handlers use these because the up
		 * event's own coordinates are only read afterwards.
		 */
		double x;
		double y;
		double xTouchDown;
		double yTouchDown;

		public SampleView(Context context) {
			super(context);
			mContext = context;
			// set Paint
			mPaints = new Paint[9];
			mPaints[0] = new Paint();
			mPaints[0].setAntiAlias(true);
			mPaints[0].setStyle(Paint.Style.FILL);
			mPaints[0].setColor(getResources().getColor(R.drawable.color1));
			mPaints[0].setTextSize(20);
			mPaints[0].setTextAlign(Paint.Align.CENTER);
			mPaints[0].setAntiAlias(true);

			mPaints[1] = new Paint(mPaints[0]);
			mPaints[1].setColor(getResources().getColor(R.drawable.color2));

			mPaints[2] = new Paint(mPaints[0]);
			mPaints[2].setColor(getResources().getColor(R.drawable.color3));

			mPaints[3] = new Paint(mPaints[0]);
			mPaints[3].setColor(getResources().getColor(R.drawable.color4));

			mPaints[4] = new Paint(mPaints[0]);
			mPaints[4].setColor(getResources().getColor(R.drawable.color5));

			mPaints[5] = new Paint(mPaints[0]);
			mPaints[5].setColor(getResources().getColor(R.drawable.color6));

			mPaints[6] = new Paint(mPaints[0]);
			mPaints[6].setColor(getResources().getColor(R.drawable.color7));

			mPaints[7] = new Paint(mPaints[0]);
			mPaints[7].setColor(getResources().getColor(R.drawable.color8));

			mPaints[8] = new Paint(mPaints[0]);
			mPaints[8].setColor(getResources().getColor(R.drawable.color9));
			
			// frame
			mFramePaint = new Paint();
			mFramePaint.setAntiAlias(true);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(0);

			// inition the position og the big oval
			bigOvalXsidewid = (mScreenWidth - (mScreenHeight - recHigh - bigOvalYsidewid))
					/ 2 - 15;
			// The pie diameter is the width minus both margins, and this margin leaves room for
			// the panel below. Example at 480x800: (480 - (800-160-85))/2 - 15 = -52, so the
			// margin is clamped to 15 and the panel grows instead: recHigh = 800-85-450+31 = 296
			// and recLength = 266.
			if (bigOvalXsidewid < 15) {
				bigOvalXsidewid = 15;
				recHigh = mScreenHeight - bigOvalYsidewid
						- (mScreenWidth - bigOvalXsidewid * 2) + 31;
				recLength = recHigh - 30;
			}
			// mBigOvalY is the bottom edge of the pie square.
			mBigOvalY = mScreenWidth - bigOvalXsidewid * 2 + bigOvalYsidewid;
			mBigOval = new RectF(bigOvalXsidewid, bigOvalYsidewid,
					mScreenWidth - bigOvalXsidewid, mScreenWidth
							- bigOvalXsidewid * 2 + bigOvalYsidewid);
			radius = (mScreenWidth - bigOvalXsidewid * 2) / 2;
			yCenter = radius + bigOvalYsidewid;
			xCenter = mScreenWidth / 2;
			// yHigh is the panel top. mPath outlines the panel as a rectangle 20 pixels in from
			// each side, with a notch 40 pixels deep in its top edge, running from 60 to 90 pixels
			// inside each side, where the pointer sits.
			yHigh = mScreenHeight - recHigh + 3;
			// initional the button circle
			mPath.moveTo(bigOval2sidewid + 40, yHigh);// 20+40
			mPath.lineTo(bigOval2sidewid, yHigh);
			mPath.lineTo(bigOval2sidewid, yHigh + recLength);
			mPath.lineTo(mScreenWidth - bigOval2sidewid, yHigh
					+ recLength);
			mPath.lineTo(mScreenWidth - bigOval2sidewid, yHigh);
			mPath.lineTo(mScreenWidth - bigOval2sidewid - 40, yHigh);
			mPath.lineTo(mScreenWidth - bigOval2sidewid - 40 - 30, yHigh
					+ 40);
			mPath.lineTo(bigOval2sidewid + 40 + 30, yHigh + 40);
			mPath.lineTo(bigOval2sidewid + 40, yHigh);
			mPath.close();
			int width = 3;
			int width2 = 1;
			// mPath2 is the same shape inset by 3 pixels and filled with a gradient over the
			// outline.
			mPath2.moveTo(bigOval2sidewid + 40 - width + width2, yHigh
					+ width);// 20+40
			mPath2.lineTo(bigOval2sidewid + width, yHigh + width);
			mPath2.lineTo(bigOval2sidewid + width, yHigh + recLength - width);
			mPath2.lineTo(mScreenWidth - bigOval2sidewid - width, yHigh
					+ recLength - width);
			mPath2.lineTo(mScreenWidth - bigOval2sidewid - width, yHigh
					+ width);
			mPath2.lineTo(mScreenWidth - bigOval2sidewid - 40 + width
					- width2, yHigh + width);
			mPath2.lineTo(mScreenWidth - bigOval2sidewid - 40 - 30 + width
					- width2, yHigh + 40 + width);
			mPath2.lineTo(bigOval2sidewid + 40 + 30 - width + width2, yHigh
					+ 40 + width);
			mPath2.close();
			// Gradient used for the fill while the sub-chart area is pressed.
			shaderPathMove = new LinearGradient(xCenter, yHigh, xCenter, yHigh
					+ 180, Color.rgb(221, 255, 204), Color.rgb(136, 255, 77),
					Shader.TileMode.CLAMP);
			// Only the middle 200 pixels of the panel, below the notch floor, open a sub chart.
			xPathLeft = xCenter - 100;
			xPathRight = xCenter + 100;
			float dis = -5;
			// The pointer triangle stands on the notch floor at the centre with its tip at the
			// panel top, 25 pixels wide on each side. pathSword1 is the whole triangle drawn with
			// a gradient, and pathSword2 is its right half in a solid colour.
			float swordStartX = mScreenWidth / 2, swordStartY = yHigh + 40;
			float swordEndX = mScreenWidth / 2 - 20 - dis, swordEndY = yHigh;
			int[] swordColors = new int[3];
			width = 90;
			width2 = 90;
			swordColors[0] = Color.argb(0xff, width, width2, 90);
			swordColors[1] = Color.argb(0xff, 120, 120, 120);
			swordColors[2] = Color.argb(0xff, 140, 140, 140);
			shaderSword = new LinearGradient(swordStartX, swordStartY,
					swordEndX, swordEndY, swordColors, null, Shader.TileMode.CLAMP);
			pathSword2 = new Path();
			pathSword2.moveTo(mScreenWidth / 2.0F, yHigh + 40);
			pathSword2.lineTo(mScreenWidth / 2.0F, yHigh);
			pathSword2.lineTo(mScreenWidth / 2.0F + 20 - dis, yHigh + 40);
			pathSword2.lineTo(mScreenWidth / 2.0F, yHigh + 40);

			pathSword1 = new Path();
			pathSword1.moveTo(mScreenWidth / 2.0F + 20 - dis, yHigh + 40);
			pathSword1.lineTo(mScreenWidth / 2.0F, yHigh);
			pathSword1.lineTo(mScreenWidth / 2.0F - 20 + dis, yHigh + 40);
			pathSword1.lineTo(mScreenWidth / 2.0F + 20 - dis, yHigh + 40);
			shader = new LinearGradient(xCenter, yHigh, xCenter, yHigh + 180,
					getResources().getColor(R.drawable.ltgray), getResources().getColor(
							R.drawable.gray), Shader.TileMode.CLAMP);

			centerCirclePaint = new Paint();
			centerCirclePaint.setAntiAlias(true);
			centerCirclePaint.setStyle(Paint.Style.FILL);
			centerCirclePaint.setColor(0x55000000);

			centerCircleStrokePaint = new Paint();
			centerCircleStrokePaint.setAntiAlias(true);
			centerCircleStrokePaint.setStyle(Paint.Style.STROKE);

			// initional the bitmap
			nextBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.next);
			previousBtn = BitmapFactory.decodeResource(getResources(),
					R.drawable.previous);

			// initional backgoud rect
			int ybutton;
			// The previous/next bitmaps sit in the *DrawRect areas. The larger
			// mPreviousRect/mNextRect extend 10 pixels past them on every side and serve as the
			// touch areas.
			ybutton = yHigh + recHigh / 2 - 5;
			mPreviousRect.set(bigOval2sidewid - 5, ybutton - 10,
					bigOval2sidewid + 45, ybutton + 40);
			mPreviousDrawRect.set(bigOval2sidewid + 5, ybutton,
					bigOval2sidewid + 35, ybutton + 30);
			mNextDrawRect.set(mScreenWidth - bigOval2sidewid - 35,
					ybutton, mScreenWidth - bigOval2sidewid - 5, ybutton + 30);
			mNextRect.set(mScreenWidth - bigOval2sidewid - 45, ybutton - 10,
					mScreenWidth - bigOval2sidewid + 5, ybutton + 40);
			/* add for date */
			// Title
			mTitleRect = new RectF((int) xCenter - 95, 10, (int) xCenter + 95, 40);
			// Date
			mDateRect = new RectF((int) xCenter - 95, 45, (int) xCenter + 95, 75);
			// Emboss
			mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.6f, 8,
					3.5f);
			// date and set the value for the array
			GetDate();
			// GetDate runs just before, because the top-level chart builds its query range from
			// the month fields that GetDate fills.
			SetValue();
		}

		/**
		 * Loads the arrays for the current range. Dates are encoded as yyyymmdd with the
		 * zero-based month raised by one: year Y, month index 2, day 5 gives Y*10000 + 305. In a
		 * sub chart, the first call decodes startDate/endDate back into the month fields, so later
		 * arrow or picker changes start from them.
		 */
		void SetValue() {
			if (subPieChartFlag == false) {
				int st = mStYear * 10000 + (mStMonth + 1) * 100 + mStDay;
				int en = mEnYear * 10000 + (mEnMonth + 1) * 100 + mEnDay;
				readDataValue(st, en);
			} else {
				int st;
				int en;
				if (firstOpen) {
					st = startDate;
					en = endDate;
					mStDay = st % 100;
					mStMonth = (st / 100) % 100 - 1;
					mStYear = (st / 10000);
					mEnDay = en % 100;
					mEnMonth = (en / 100) % 100 - 1;
					mEnYear = (en / 10000);

					firstOpen = false;
				} else {
					st = mStYear * 10000 + (mStMonth + 1) * 100 + mStDay;
					en = mEnYear * 10000 + (mEnMonth + 1) * 100 + mEnDay;
				}
				readDataValue(st, en);
			}
		}

		/**
		 * select picks the query: expense only, income only, or both merged into one pie. Sub
		 * charts always query the subcategories of categoryName whatever the flow choice;
		 * onlyIncomeFlag only changes the centre label. If both entries are false, no branch runs
		 * and the previous arrays stay.
		 */
		private void readDataValue(int st, int en) {
			CategoryResult category;
			SavingMasterDatabaseService usingDatabase = Util.database;
			if (select[0] == true && select[1] == false) {
				if (subPieChartFlag == false) {
					category = usingDatabase.getEachCategoryTotalAmountDuringDate(Integer.toString(st), Integer.toString(en));
					setAngleValue(category,null);
					onlyIncomeFlag = false;
				}
				else {
					category = usingDatabase.getEachSubcategoryTotalAmountDuringDate(
                                Integer.toString(st),
                                Integer.toString(en), categoryName);
					setAngleValue(category,null);
					onlyIncomeFlag = false;
				}
			} else if (select[0] == true && select[1] == true) {
				if (subPieChartFlag == false) {
					CategoryResult categoryIncome = null;
					category = usingDatabase.getEachCategoryTotalAmountDuringDate(Integer.toString(st),Integer.toString(en));
					categoryIncome = usingDatabase.getEachIncomeCategoryTotalAmountDuringDate(Integer.toString(st),Integer.toString(en));
					onlyIncomeFlag = false;
					setAngleValue(category,categoryIncome);
				}
				else {
					category = usingDatabase.getEachSubcategoryTotalAmountDuringDate(
                            Integer.toString(st),
                            Integer.toString(en), categoryName);
					setAngleValue(category,null);
					onlyIncomeFlag = false;
				}
			} else if (select[0] == false && select[1] == true) {
				if (subPieChartFlag == false) {
					CategoryResult categoryIncome;
					categoryIncome = usingDatabase.getEachIncomeCategoryTotalAmountDuringDate(Integer.toString(st),Integer.toString(en));
					onlyIncomeFlag = true;
					setAngleValue(null,categoryIncome);
				}
				else {
					category = usingDatabase.getEachSubcategoryTotalAmountDuringDate(
                                Integer.toString(st),Integer.toString(en), categoryName);
					setAngleValue(category,null);
					onlyIncomeFlag = true;
				}
			}
		}

		/**
		 * Copies one or both results into categories/spend, with income entries appended after
		 * expense ones. It then sorts, drops zero amounts and computes the angle layout.
		 */
		private void setAngleValue(CategoryResult category, CategoryResult category2) {
			int i;
			if (category2 == null && category != null) {
				count = category.getCount();
				categories = new String[count];
				spend = new float[count];
				for (i = 0; i < count; i++) {
					categories[i] = category.getCategory(i);
					spend[i] = category.getAmount(i);
				}
			} else if (category == null && category2 != null) {
				category = category2;
				count = category.getCount();
				categories = new String[count];
				spend = new float[count];
				for (i = 0; i < count; i++) {
					categories[i] = category.getCategory(i);
					spend[i] = category.getAmount(i);
				}
			} else if (category != null && category2 != null) {
				count = category.getCount() + category2.getCount();
				categories = new String[count];
				spend = new float[count];
				for (i = 0; i < category.getCount(); i++) {
					categories[i] = category.getCategory(i);
					spend[i] = category.getAmount(i);
				}
				for (i = category.getCount(); i < count; i++) {
					categories[i] = category2.getCategory(i
							- category.getCount());
					spend[i] = category2.getAmount(i - category.getCount());
				}
			}

			// Sorted largest first, so the first zero amount marks where real data ends, and count
			// is cut there.
			sort(categories, spend, count);
			for (i = 0; i < count; i++)
				if (spend[i] == 0) {
					break;
				}
			count = i;

			if (count != 0) {
				// moneyTotal is an int, so each compound += converts the running sum back to int.
				moneyTotal = 0;
				for (i = 0; i < count; i++)
					moneyTotal += spend[i];
				startAngles = new float[count];
				intervalAngles = new float[count + 1];
				bound = -1;
				// remainingAngle starts at 90, the bottom of the pie in canvas angles. Each
				// startAngles[i] is that value minus the slices before i and half of slice i,
				// which centres slice i at the bottom; positive results are shifted by -360.
				// Example: amounts 40, 30, 30 give sweeps 144, 108, 108. Slice 0 gets 90-72 = 18,
				// shifted to -342 with bound 0; slice 1 gets -54-54 = -108; slice 2 gets -162-54 =
				// -216.
				float remainingAngle = 90;
				intervalAngles[0] = 0;
				if (count <= 9)
					for (i = 0; i < count; i++) {
						startAngles[i] = (float) 0 - spend[i] * 360
								/ moneyTotal / 2 + remainingAngle;
						if (startAngles[i] > 0) {
							startAngles[i] = startAngles[i] - 360;
							bound = i;
						}
						remainingAngle = remainingAngle - spend[i] * 360
								/ moneyTotal;
						intervalAngles[i + 1] = spend[i] * 360
								/ moneyTotal + intervalAngles[i];
					}
				// else Merge other pieces
				else {
					// With more than nine slices, the first eight keep their own entries. Every
					// amount from index 9 on is added into slot 8, which is relabelled "other",
					// and count becomes 9.
					for (i = 0; i < 8; i++) {
						startAngles[i] = (float) 0 - spend[i] * 360
								/ moneyTotal / 2 + remainingAngle;
						if (startAngles[i] > 0) {
							startAngles[i] = startAngles[i] - 360;
							bound = i;
						}
						remainingAngle = remainingAngle - spend[i] * 360
								/ moneyTotal;
						intervalAngles[i + 1] = spend[i] * 360
								/ moneyTotal + intervalAngles[i];
					}
					while (i < count - 1) {
						i++;
						spend[8] += spend[i];
						categories[8] = getResources().getText(R.string.other).toString();
					}
					startAngles[8] = (float) 0 - spend[8] * 360 / moneyTotal
							/ 2 + remainingAngle;
					if (startAngles[8] > 0) {
						startAngles[8] = startAngles[8] - 360;
						bound = 8;
					}
					remainingAngle = remainingAngle - spend[8] * 360
							/ moneyTotal;
					intervalAngles[9] = spend[8] * 360 / moneyTotal
							+ intervalAngles[8];
					count = 9;

				}
				// The opening rotation centres the largest slice at the bottom.
				startangle = startAngles[0];
				startangle1 = startangle;
				return;
			}
			// With no non-zero data, one-element placeholders labelled noData give the panel
			// something to show. count stays 0, so no slice or label is drawn.
			moneyTotal = 0;
			dataflag = 0;
			categories = new String[1];
			spend = new float[1];
			startAngles = new float[1];
			intervalAngles = new float[1];
			spend[0] = (float) 0;
			categories[0] = getResources().getText(R.string.noData).toString();
		}

		/**
		 * Bubble sort applied to both arrays together, largest amount first; equal amounts keep
		 * their order.
		 */
		private void sort(String[] categories, float[] spend, int count) {

			for (int i = 0; i < count - 1; i++) {
				String strTmp;
				float floatTmp;
				for (int j = 0; j < count - 1 - i; j++) {
					if (spend[j] < spend[j + 1]) {
						strTmp = categories[j];
						categories[j] = categories[j + 1];
						categories[j + 1] = strTmp;
						floatTmp = spend[j];
						spend[j] = spend[j + 1];
						spend[j + 1] = floatTmp;
					}
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// DrawPie runs first because it normalises and advances startangle, and DrawPathRect
			// then works out dataflag from the result.
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(getResources().getColor(R.drawable.gray));
			DrawPie(canvas, paint);
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.FILL);
			paint.setMaskFilter(null);
			paint.setShader(null);
			paint.setTextAlign(Paint.Align.CENTER);
			DrawPieCircle(canvas, paint);
			DrawPathRect(canvas, paint);
			DrawNextButton(canvas, paint);
			DrawPreviousButton(canvas, paint);
			DrawSwordIcon(canvas);
			DrawTitleAndDate(canvas, paint);
			/* add for arrow */
			DrawArrow(canvas, paint);
			// Any running animation (opening sweep, spin, button turn or tap turn) requests
			// another frame. Slice labels are drawn only when all have stopped and no finger is on
			// the pie.
			if (openFlag == 0) {
				this.invalidate();
			} else if (rolling == true) {
				this.invalidate();
			} else if (previousFlag == true) {
				this.invalidate();
			} else if (nextFlag == true) {
				this.invalidate();
			} else if(rotateFlag == true){
				this.invalidate();
			}else if ((touchPieFlag == false)&&(touchPieWhenRotateFlag == false)) {
				DrawPieText(canvas,paint);
			}
		}

		/**
		 * Labels go at 13/20 of the radius along each slice's middle. The angle is negated
		 * (-startangle - offset - half sweep) because canvas angles grow clockwise while the sine
		 * term is subtracted from y. Only slices above 7 percent are labelled; because of int
		 * truncation that means at least 8 percent, about 29 degrees. Names of 6 or more
		 * characters are cut to 3 plus "...", names of 4-5 characters get name and percent on two
		 * lines, and shorter names share one line with the percent.
		 */
		private void DrawPieText(Canvas canvas,Paint paint) {
			float pieTextLeng=radius*13/20;
			paint.setColor(getResources().getColor(R.drawable.blacklight));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(14);
			Paint.FontMetrics fm = paint.getFontMetrics(); 
			// Line spacing between a name and its percent.
			int mFontHeight  = (int) (Math.ceil(fm.descent - fm.top) + 2); 
			for (int i = 0; i < count; i++) {
				float angleDif = intervalAngles[i + 1] - intervalAngles[i];
				float angleDifFirst=(float) ((-startangle - intervalAngles[i]
						- angleDif / 2) / 180 * Math.PI);
				int percent=(int) (((spend[i] / moneyTotal * 100)));

				if(percent>7){
					if(categories[i].length()>=6){
						String str=categories[i].substring(0, 3);
						canvas.drawText(str+"...", (float)(xCenter+Math.cos(angleDifFirst)*pieTextLeng), (float)(yCenter-Math.sin(angleDifFirst)*pieTextLeng), paint);
						canvas.drawText(percent+"%", (float)(xCenter+Math.cos(angleDifFirst)*pieTextLeng), (float)(yCenter-Math.sin(angleDifFirst)*pieTextLeng)+mFontHeight, paint);
					}
					else if(categories[i].length()<6&&categories[i].length()>=4){
						canvas.drawText(categories[i], (float)(xCenter+Math.cos(angleDifFirst)*pieTextLeng), (float)(yCenter-Math.sin(angleDifFirst)*pieTextLeng), paint);
						canvas.drawText(percent+"%", (float)(xCenter+Math.cos(angleDifFirst)*pieTextLeng), (float)(yCenter-Math.sin(angleDifFirst)*pieTextLeng)+mFontHeight, paint);
					}
					else{					
						canvas.drawText(categories[i]+percent+"%", (float)(xCenter+Math.cos(angleDifFirst)*pieTextLeng), (float)(yCenter-Math.sin(angleDifFirst)*pieTextLeng), paint);
					}
				}
			}
		}
		
		private void DrawSwordIcon(Canvas canvas) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(shaderSword);
			canvas.drawPath(pathSword1, paint);
			paint.setShader(null);
			paint.setColor(getResources().getColor(R.drawable.blacksword));
			canvas.drawPath(pathSword2, paint);
		}

		/**
		 * Each arrow is a rectangle ARROW_WIDTH long ending in a tip that points outward, drawn
		 * with the emboss filter.
		 */
		void DrawArrow(Canvas canvas, Paint paint) {
			paint.setMaskFilter(mEmboss);
			Path path = new Path();
			// right
			paint.setColor(mArrowRtColor);
			path.moveTo(mTriPoint1.x - ARROW_WIDTH, mTriPoint1.y);
			path.lineTo(mTriPoint1.x, mTriPoint1.y);
			path.lineTo(mTriPoint2.x, mTriPoint2.y);
			path.lineTo(mTriPoint3.x, mTriPoint3.y);
			path.lineTo(mTriPoint3.x - ARROW_WIDTH, mTriPoint3.y);
			path.lineTo(mTriPoint1.x - ARROW_WIDTH, mTriPoint1.y);
			canvas.drawPath(path, paint);
			// left
			paint.setColor(mArrowLtColor);
			path.reset();
			path.moveTo(mTriPoint4.x + ARROW_WIDTH, mTriPoint4.y);
			path.lineTo(mTriPoint4.x, mTriPoint4.y);
			path.lineTo(mTriPoint5.x, mTriPoint5.y);
			path.lineTo(mTriPoint6.x, mTriPoint6.y);
			path.lineTo(mTriPoint6.x + ARROW_WIDTH, mTriPoint6.y);
			path.lineTo(mTriPoint4.x + ARROW_WIDTH, mTriPoint4.y);
			canvas.drawPath(path, paint);
			paint.setMaskFilter(null);
		}

		private void DrawTitleAndDate(Canvas canvas, Paint paint) {
			/* add for month and date */
			paint.setMaskFilter(mEmboss);
			paint.setColor(mTitleBarColor);
			canvas.drawRoundRect(mTitleRect, ROUND_DEGREE, ROUND_DEGREE, paint);
			paint.setColor(mDateBarColor);
			canvas.drawRoundRect(mDateRect, ROUND_DEGREE, ROUND_DEGREE, paint);

			// Months are stored zero-based and shown one-based. The strings are kept in fields for
			// the upload caption.
			int showStMonth = mStMonth + 1;
			int showEnMonth = mEnMonth + 1;
			this.startdate = mStYear + "-" + showStMonth + "-" + mStDay;
			this.enddate = mEnYear + "-" + showEnMonth + "-" + mEnDay;
			float sty1 = mTitleRect.centerY() + 4;
			float sty2 = mDateRect.centerY() + 4;

			paint.setColor(Color.WHITE);
			paint.setMaskFilter(null);
			paint.setTextSize(15);
			String income_str = getResources().getText(R.string.income).toString();
			String outcome_str = getResources().getText(R.string.expense).toString();
			String title = "";
			// The title lists each selected flow before the chart title, expense first.
			if (PieChart.select[0] == true) {
				title += outcome_str;
			}
			if (PieChart.select[1] == true) {
				title += income_str;
			}
			title += getResources().getText(R.string.pie_chart_title).toString();
			canvas.drawText(title, xCenter, sty1, paint);

			Typeface font = Typeface.create(amount, Typeface.BOLD);

			paint.setColor(Color.WHITE);
			paint.setTypeface(font);
			canvas.drawText(startdate + " \uff5e " + enddate, xCenter, sty2, paint);
		}

		private void DrawPreviousButton(Canvas canvas, Paint paint) {
			canvas.drawBitmap(previousBtn, bigOval2sidewid + 5, yHigh
					+ recHigh / 2 - 5, null);
			// The outline is drawn only while the button is pressed and the finger is still inside
			// it.
			if (touchPreviousFlag==true) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRoundRect(mPreviousDrawRect, ROUND_DEGREE,
						ROUND_DEGREE, paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}

		private void DrawNextButton(Canvas canvas, Paint paint) {
			canvas.drawBitmap(nextBtn, mScreenWidth - bigOval2sidewid - 35,
					yHigh + recHigh / 2 - 5, null);
			if (touchNextFlag==true) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRoundRect(mNextDrawRect, ROUND_DEGREE, ROUND_DEGREE,
						paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}

		private void DrawPieCircle(Canvas canvas, Paint paint) {
			// A dark hub of radius 45 showing the total, and three rings just inside and outside
			// the pie's edge.
			canvas.drawCircle(xCenter, yCenter, 45, centerCirclePaint);
			centerCircleStrokePaint
					.setColor(getResources().getColor(R.drawable.circleStroke));
			centerCircleStrokePaint.setStrokeWidth((float) 2);
			canvas.drawCircle(xCenter, yCenter, 45, centerCircleStrokePaint);

			centerCircleStrokePaint.setColor(0x77000000);
			centerCircleStrokePaint.setStrokeWidth(7);
			canvas.drawCircle(xCenter, yCenter, radius - (float) 3, centerCircleStrokePaint);

			centerCircleStrokePaint.setColor(0xff272727);
			centerCircleStrokePaint.setStrokeWidth(7);
			canvas.drawCircle(xCenter, yCenter, radius + (float) 3, centerCircleStrokePaint);

			centerCircleStrokePaint.setColor(0xffffffff);
			centerCircleStrokePaint.setStrokeWidth(2);
			canvas.drawCircle(xCenter, yCenter, radius + 6, centerCircleStrokePaint);

			// Text
			String money = "$" + moneyTotal;

			String strClass = getResources().getText(R.string.classes).toString();
			String strIncome = getResources().getText(R.string.income).toString();
			String strAll  = getResources().getText(R.string.all).toString();
			Paint p = new Paint();
			Typeface font = Typeface.create(amount, Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize((float) 18);
			p.setTextAlign(Paint.Align.CENTER);
			p.setAntiAlias(true);
			// Hub label: the parent category in a sub chart, the income label when only income is
			// selected, otherwise "all".
			if (subPieChartFlag == true) {
				canvas.drawText(strClass + ":" + categoryName, xCenter, yCenter - 17, p);
			}
			else if (onlyIncomeFlag == true) {
				canvas.drawText(strClass + ":" + strIncome, xCenter,
						yCenter - 17, p);
			}
			else {
				canvas.drawText(strClass + ":" + strAll, xCenter, yCenter - 17, p);
			}
			canvas.drawText(amount + "", xCenter, yCenter + 3, p);
			canvas.drawText(money, xCenter, yCenter + 23, p);
		}

		private void DrawPathRect(Canvas canvas, Paint paint) {
			canvas.drawPath(mPath, paint);
			paint.setShader(shader);
			if (this.mpathClick == true) {
				paint.setShader(shaderPathMove);
			}
			canvas.drawPath(mPath2, paint);
			// Text in the rect
			startangle %= 360;
			// Normalised to [0, 360), as in onSingleTapUp, before finding the slice under the
			// pointer.
			startangle += 360;
			startangle %= 360;
			// angle1 and angle2 are the offset from slice 0's leading edge to canvas angle 90 (the
			// bottom), for startangle below 90 and for 90 or more. Example: intervalAngles 0, 180,
			// 288, 360 and startangle 200 give angle2 = 160 + 90 = 250, which is inside slice 1.
			// An offset exactly on a boundary leaves dataflag unchanged.
			float angle1 = Math.abs(startangle - (float) 90);
			float angle2 = Math.abs(startangle - (float) 360) + 90;
			for (int i = 0; i < count; i++)
				if (startangle < 90) {
					if (angle1 > intervalAngles[i]
							&& angle1 < intervalAngles[i + 1]) {
						dataflag = i;
						break;
					}
				} else {
					if (angle2 > intervalAngles[i]
							&& angle2 < intervalAngles[i + 1]) {
						dataflag = i;
						break;
					}
				}

			// The category name is drawn in its slice's paint, followed by the amount and the
			// integer percentage.
			int addhigh = -10;
			String strSpend = getResources().getText(R.string.amount_money).toString();
			String strRatio = getResources().getText(R.string.ratio).toString();
			canvas.drawText(categories[dataflag], xCenter, yHigh + recHigh
					/ 2 + addhigh, mPaints[dataflag]);

			paint.setColor(Color.BLACK);
			paint.setShader(null);
			paint.setTextSize(15);
			canvas.drawText(line, xCenter, yHigh + recHigh / 2 + 10 + addhigh,
					paint);
			canvas.drawText(strSpend + ":" + spend[dataflag], xCenter, yHigh
					+ recHigh / 2 + 30 + addhigh, paint);
			canvas.drawText(strRatio + ":" + (int) ((spend[dataflag]
							/ moneyTotal * 100))
							+ "%", xCenter, yHigh + recHigh / 2 + 50
					+ addhigh, paint);
		}

		/**
		 * Advances one frame of whichever animation is running, in this order: opening sweep,
		 * previous, next, spin, tap or release turn; otherwise it just draws. startDrawPie adds a
		 * full turn to startangle, and the % 360 here keeps it bounded.
		 */
		private void DrawPie(Canvas canvas, Paint paint) {
			startangle %= 360;
			// Opening sweep: Angle grows 25 per frame, 15 steps up to 375. Slices that lie fully
			// inside it are drawn whole, the one it ends in is drawn partly, and drawing stops for
			// this frame.
			if (openFlag == 0) {
				if (Angle < 360)
					Angle += 25;
				else
					openFlag = 1;
				int tmp = Angle;
				float drawAngle;
				for (int i = 0; i < count; i++) {
					drawAngle = intervalAngles[i + 1] - intervalAngles[i];
					if (Angle > intervalAngles[i + 1]) {
						canvas.drawArc(mBigOval, startangle + intervalAngles[i],
								drawAngle + addDrawAngle, true, mPaints[i]);
					} else {
						canvas.drawArc(mBigOval, startangle + intervalAngles[i],
								tmp - intervalAngles[i] + addDrawAngle, true,
								mPaints[i]);
						return;
					}
				}
			} else if (previousFlag == true) {
				// Turns backward 15 degrees per frame until within one step of endAngle + 360,
				// then snaps to endAngle. boundflag first carries it across the -360 shift that
				// bound records.
				if (boundflag == true) {
					startangle -= addAngle;
					if (startangle == addAngle) {
						startangle = (float) 359.9;
					}
					if (startangle >= startAngles[count-1]+360) {
						boundflag = false;
					}
				} else if (startangle > (endAngle + addAngle + 360)
						|| startangle == 0)
					startangle -= addAngle;
				else if (startangle <= (endAngle + addAngle + 360)) {
					previousFlag = false;
					startangle = endAngle;
				}
				startDrawPie(canvas);

			} else if (nextFlag == true) {
				// Same as previous, but turning forward toward endAngle + 360.
				if (boundflag == true) {
					startangle += addAngle;
					if (startangle <= startAngles[count-1]+360) {
						boundflag = false;
					}
				} else if (startangle < (endAngle - addAngle + 360)) {
					startangle += addAngle;
				} else if (startangle >= endAngle - addAngle + 360) {
					nextFlag = false;
					startangle = endAngle;
				}
				startDrawPie(canvas);
			} else if (rolling == true) {
				time += addTime;
				omegaInstant = omega - accTheta * time;
				
				if (((omegaInstant <= 0) && (accTheta > 0))
						|| (omegaInstant >= 0) && (accTheta < 0)) {
					rolling = false;
					accTheta = Math.abs(accTheta);
					rotateToEndangle();
					touchPieFlag = false;
				} else {

					startangle = (float) (startangle1 + (omega * time - 0.5
							* accTheta * time * time));
				
				}
				startDrawPie(canvas);
			}
			else if (rotateFlag == true) {
				
				// Tap or release turn. The left and right flags first step through 0 or 360; then
				// it steps toward endAngle from whichever side it is on and snaps there, clearing
				// the touch flags so labels come back.
				if (rotateLeft==true) {
					if (startangle-addAngle <= 0) {
						rotateLeft = false;
					}
					startangle -= addAngle;
				}
				else if (rotateRight==true) {
					if (startangle+addAngle >= 360) {
						rotateRight = false;
					}
					startangle += addAngle;
				}
				else if (startangle-endAngle >= 0) {
					startangle -= addAngle;
					if (startangle<=endAngle) {
						rotateFlag = false;
						touchPieFlag = false;
						touchPieWhenRotateFlag = false;
						startangle = endAngle;
					}
				}
				else if (startangle-endAngle <= 0){
					startangle += addAngle;
					if (startangle==0) {
						startangle = 360;
					}
					if (startangle>=endAngle) {
						rotateFlag = false;
						touchPieFlag = false;
						touchPieWhenRotateFlag = false;
						startangle = endAngle;
					}
				}
				
				startDrawPie(canvas);
			}
			else {
				startDrawPie(canvas);
			}
		}

		/**
		 * Draws slices from startangle, moving it forward by each sweep. The first slice starts
		 * addDrawAngle early, the middle ones run that much long and the last is exact, so
		 * neighbours overlap without gaps.
		 */
		private void startDrawPie(Canvas canvas) {
			for (int i = 0; i < count; i++) {
				float sweepAngle = (spend[i] * 360 / moneyTotal);
				if (i == 0) {
					canvas.drawArc(mBigOval, startangle - addDrawAngle,
							sweepAngle + addDrawAngle, true, mPaints[i]);
				} else if (i == count - 1) {
					canvas.drawArc(mBigOval, startangle, sweepAngle, true,
							mPaints[i]);
				} else {
					canvas.drawArc(mBigOval, startangle, sweepAngle
							+ addDrawAngle, true, mPaints[i]);
				}
				startangle += sweepAngle;
			}
		}

		/**
		 * Off-screen image for upload: pie, hub, two caption lines at the top, and a legend in
		 * slice colours in rows of three below the pie. A column is a quarter of the screen width
		 * and a row is a quarter of the top margin. DrawPie here also advances any animation that
		 * is running.
		 */
		private void DrawFacebook(Canvas canvas, Paint paint) {
			float addY = bigOvalYsidewid / 4;
			float y = addY;
			float addX = mScreenWidth / 4;
			float x = xCenter - addX;
			DrawPie(canvas, paint);
			DrawPieCircle(canvas, paint);
			Paint p = new Paint();
			Typeface font = Typeface.create(amount, Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize((float) 18);
			p.setAntiAlias(true);
			String strStatistic = getResources().getText(R.string.statistic_charts).toString();
			String strPie = getResources().getText(R.string.pie_chart_title).toString();
			String strDate = getResources().getText(R.string.date).toString();
			canvas.drawText(strStatistic + ":" + strPie, x - 50,
					y + 20, p);
			canvas.drawText(strDate + ":" + startdate + " \uff5e "
					+ enddate, x - 50, y + addY + 20, p);
			int j = 0;
			for (int i = 0; i < count; i++) {
				if (j > 2) {
					y += addY;
					j = 0;
				}
				canvas.drawText(categories[i] + ":"
						+ (int) (spend[i] / moneyTotal * 100) + "%", j * addX
						+ x, mBigOvalY + 20 + y, mPaints[i]);
				j++;
			}
		}

		/**
		 * Pressing the date bar highlights it; DateClick later uses the colour itself as the sign
		 * that the press began here.
		 */
		boolean TouchDate(double x, double y) {
			if (mDateRect.contains((float) x, (float) y)) {
				mDateBarColor = CLICK_COLOR;
				DateMoveFlag = true;
				invalidate();
				return true;
			}
			return false;
		} // TouchDate()

		boolean TouchTitle(double x, double y) {
			if (mTitleRect.contains((float) x, (float) y)) {
				mTitleBarColor = CLICK_COLOR;
				ATitleMoveFlag = true;
				invalidate();
				return true;
			}
			return false;
		}

		/**
		 * The sub-chart area: below the notch floor and within 100 pixels of the centre.
		 */
		boolean TouchMPath(double x, double y) {
			if ((y > yHigh + 40) && (x > xPathLeft) && (x < xPathRight)) {
				mpathClick = true;
				pathMoveFlag = true;
				invalidate();
				return true;
			}
			return false;
		}

		/**
		 * touchPieFlag makes onTouchEvent send all later events to gestureScanner until a gesture
		 * or animation clears it.
		 */
		boolean TouchPie(double x, double y) {
			if (mBigOval.contains((float) x, (float) y)) {
				touchPieFlag = true;
				return true;
			}
			return false;
		}

		boolean TouchNext(double x, double y) {
			if (mNextRect.contains((float) x, (float) y)) {
				nextMoveFlag = true;
				touchNextFlag = true;
				invalidate();
				return true;
			}
			return false;
		}

		boolean TouchPrevious(double x, double y) {
			if (mPreviousRect.contains((float) x, (float) y)) {
				previousMoveFlag = true;
				touchPreviousFlag = true;
				invalidate();
				return true;
			}
			return false;
		}

		/**
		 * Moves the range by num months and collapses it to one whole month: moving forward, the
		 * start takes the end's month and year; moving back, the end takes the start's. Months
		 * wrap into the year, so index -1 becomes 11 of the previous year. The start day becomes
		 * 1, and the end day becomes the length of mEnMonth in mEnYear.
		 */
		void SetMonth(int num) { // num > 0 is for +, otherwise...
			mEnMonth += num;
			mStMonth += num;

			// Synchronizing start date and end date

			if (num > 0) {
				mStMonth = mEnMonth;
				mStYear = mEnYear;
			} else {
				mEnMonth = mStMonth;
				mEnYear = mStYear;
			}

			if (mEnMonth < 0) {
				mEnMonth = 11;
				mEnYear--;
			}
			if (mStMonth < 0) {
				mStMonth = 11;
				mStYear--;
			}

			if (mEnMonth > 11) {
				mEnMonth = 0;
				mEnYear++;
			}
			if (mStMonth > 11) {
				mStMonth = 0;
				mStYear++;
			}

			Calendar calendar = Calendar.getInstance();
			calendar.set(mEnYear, mEnMonth, 1);
			mStDay = 1;
			mEnDay = calendar.getActualMaximum(Calendar.DATE);

		} // SetMonth()

		/**
		 * The left arrow covers x 10 to 55; the right arrow covers the same 45-pixel band measured
		 * from the right edge.
		 */
		boolean TouchArrow(double x, double y) {
			if (y >= 45 && y <= 75) {
				if (x >= 10 && x <= 55) {
					mArrowLtColor = CLICK_COLOR;
					ArrowButtonMoveLeftFlag = true;
					invalidate();
					return true;
				} else if (x >= (mScreenWidth - ARROW_PADDING - 10)
						- ARROW_WIDTH
						&& x <= (mScreenWidth - ARROW_PADDING)) {
					mArrowRtColor = CLICK_COLOR;
					ArrowButtonMoveRightFlag = true;
					invalidate();
					return true;
				}
			}
			return false;
		}

		/**
		 * An arrow acts only if it is still highlighted (the press began on it and the finger
		 * stayed inside) and the release is within it; the highlight is cleared either way. The
		 * data are then reloaded for the new month.
		 */
		boolean ArrowButtonClick(double x, double y) {
			ArrowButtonMoveRightFlag = false;
			ArrowButtonMoveLeftFlag = false;
			// check if touch right button
			if (mArrowRtColor == CLICK_COLOR) {
				mArrowRtColor = GREEN;
				if (y >= 45 && y <= 75) {
					if (x >= (mScreenWidth - ARROW_PADDING - 10) - ARROW_WIDTH
							&& x <= (mScreenWidth - ARROW_PADDING)) {
						SetMonth(1);
						SetValue();
						invalidate();
						return true;
					}
				}
			}
			// check if touch left button
			if (mArrowLtColor == CLICK_COLOR) {
				mArrowLtColor = GREEN;
				if (y >= 45 && y <= 75) {
					if (x >= 10 && x <= 55) {
						SetMonth(-1);
						SetValue();
						invalidate();
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Previous selects the next index (dataflag + 1, wrapping to 0) and sets endAngle to
		 * centre it. Stepping from bound to bound + 1 crosses the -360 shift in startAngles, so
		 * boundflag makes DrawPie pass the wrap first. Returns true whenever the press began here,
		 * even if the release was outside.
		 */
		boolean PreviousClick(double x, double y) {
			previousMoveFlag = false;
			if (touchPreviousFlag==true) {
				touchPreviousFlag = false;
				rotateFlag = false;
				if (mPreviousRect.contains((float) x, (float) y)) {
					openFlag = 1;
					dataflag += 1;
					dataflag %= count;
					if (dataflag == bound + 1) {
						boundflag = true;
					}
					endAngle = startAngles[dataflag];
					previousFlag = true;
					invalidate();
				}
				return true;
			} else {
				touchPreviousFlag = false;
				return false;
			}
		}

		/**
		 * Next selects dataflag - 1, wrapping to count - 1. The crossing case is landing on bound,
		 * or, when no slice was shifted (bound -1), wrapping to the last index.
		 */
		boolean NextClick(double x, double y) {
			nextMoveFlag = false;
			if (touchNextFlag==true) {
				touchNextFlag = false;
				rotateFlag = false;
				if (mNextRect.contains((float) x, (float) y)) {
					openFlag = 1;
					dataflag--;
					if (dataflag < 0) {
						dataflag = count - 1;
					}
					dataflag %= count;
					if (bound == -1) {
						if (dataflag == count - 1) {
							boundflag = true;
						}
					} else if (dataflag == bound) {

						boundflag = true;
					}
					endAngle = startAngles[dataflag];
					nextFlag = true;
					invalidate();
				}
				return true;
			} else {
				touchNextFlag = false;
				return false;
			}
		}

		/**
		 * A release on the sub-chart area opens this activity again for the selected category with
		 * the current yyyymmdd range. Request code 1 lets onActivityResult receive
		 * SUBPIE_TO_CURVE. A sub chart finishes itself here, so only one sub level stays open.
		 */
		boolean pathClick(double x, double y) {
			pathMoveFlag = false;
			if (mpathClick == true) {
				mpathClick = false;
				invalidate();

				// The merged slot 8 ("other") stands for several categories, so it opens no
				// sub chart; startAngles keeps the count from before the merge.
				if ((y > yHigh + 40) && (x > xPathLeft) && (x < xPathRight)
						&& !(dataflag == 8 && startAngles.length > count)) {
					int st = mStYear * 10000 + (mStMonth + 1) * 100 + mStDay;
					int en = mEnYear * 10000 + (mEnMonth + 1) * 100 + mEnDay;

					Intent intent = new Intent();
					intent.setClass(mContext, PieChart.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("category", categories[dataflag]);
					mBundle.putInt("startDate", st);
					mBundle.putInt("endDate", en);
					intent.putExtra("subPieChartFlag", (boolean) true);
					intent.putExtras(mBundle);
					((Activity) mContext).startActivityForResult(intent, 1);
					// Written after the child is started.
					PieChart.transDataflag = dataflag;
					if (PieChart.subPieChartFlag == true)
						((Activity) mContext).finish();
				}
				return true;
			}
			return false;
		}

		/**
		 * A release on the title bar switches to the curve chart.
		 */
		boolean TitleClick(double x, double y) {
			ATitleMoveFlag = false;
			if (mTitleBarColor == CLICK_COLOR) {
				mTitleBarColor = BGCOLOR;
				invalidate();
				if (this.mTitleRect.contains((float) x, (float) y)) {
					ActiveCurveChart();
				}
				return true;
			}
			return false;
		}

		/**
		 * Passes the flow choice and the date parts (with zero-based months) to CurveChart, then
		 * closes this chart. In a sub chart, the result code also makes the parent close in
		 * onActivityResult.
		 */
		void ActiveCurveChart() {
			Intent intent = new Intent();
			intent.setClass(mContext, CurveChart.class);
			intent.putExtra("mFlowType", PieChart.GetFlowType());
			intent.putExtra("mStYear", mStYear);
			intent.putExtra("mStMonth", mStMonth);
			intent.putExtra("mStDay", mStDay);
			intent.putExtra("mEnYear", mEnYear);
			intent.putExtra("mEnMonth", mEnMonth);
			intent.putExtra("mEnDay", mEnDay);
			if (PieChart.subPieChartFlag == true)
				 ((Activity) mContext).setResult( SUBPIE_TO_CURVE);// send a flag 
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

		/**
		 * Takes the range from the intent. getInt returns 0 for absent keys, so the fallback only
		 * runs when reading throws, for example when there are no extras. The fallback shows the
		 * current month from day 1 to today.
		 */
		public void GetDate() {
			try {
				Bundle bundle = ((Activity) mContext).getIntent().getExtras();
				mStYear = bundle.getInt("mStYear");
				mStMonth = bundle.getInt("mStMonth");
				mStDay = bundle.getInt("mStDay");
				mEnYear = bundle.getInt("mEnYear");
				mEnMonth = bundle.getInt("mEnMonth");
				mEnDay = bundle.getInt("mEnDay");

			}

			catch (Exception e) {
				Calendar d = Calendar.getInstance(Locale.CHINA);
				Date myDate = new Date();
				d.setTime(myDate);
				mStYear = d.get(Calendar.YEAR);
				mEnYear = d.get(Calendar.YEAR);
				mStMonth = d.get(Calendar.MONTH);
				mEnMonth = d.get(Calendar.MONTH);
				mStDay = 1;
				mEnDay = d.get(Calendar.DAY_OF_MONTH);
			}

		}

		/**
		 * The picked month becomes the range: day 1 to that month's last day in the picked year.
		 * The picked day is not used.
		 */
		boolean DateClick(double x, double y) {
			DateMoveFlag = false;
			if (mDateBarColor == CLICK_COLOR) {
				mDateBarColor = BGCOLOR;
				invalidate();
				if (this.mDateRect.contains((float) x, (float) y)) {
					DatePickerDialog dpd;
					dpd = new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {

									// about start
									mStYear = year;
									mEnYear = year;
									mStMonth = monthOfYear;
									mEnMonth = monthOfYear;
									mStDay = 1;
									Calendar calendar = Calendar.getInstance();
									calendar.set(mEnYear, mEnMonth, 1);
									mEnDay = calendar
											.getActualMaximum(Calendar.DATE);
									SetValue();
									invalidate();
								}
							}, mStYear, mStMonth, mStDay);

					dpd.setTitle("From");
					/* Show the dialog */
					dpd.show();
				}
				return true;
			}
			return false;
		}
		/**
		 * After a spinning pie was grabbed, a release still moving faster than 100 px/s on either
		 * axis starts a new spin. Speed is the distance from the drag-segment start (xMove, yMove)
		 * divided by its elapsed milliseconds, times 1000: 60 pixels in 200 ms gives 300 px/s.
		 * Start speed and sign follow the same rules as onFling.
		 */
		private boolean flingAgain(MotionEvent e, double x, double y){
			upTouchTime = System.currentTimeMillis();
			long diffTime = upTouchTime - touchTime;
			if ((touchPieWhenRotateFlag == true)) {
				xVelocity = (float) ((x - xMove) * 1000 / diffTime);
				yVelocity = (float) ((y - yMove) * 1000 / diffTime);
				float Vx = Math.abs(xVelocity);
				float Vy = Math.abs(yVelocity);
				if ((Vx > 100) || (Vy > 100)) {
					rotateSign = RotateDirection(e, xVelocity, yVelocity, Vx,
							Vy);
					omega = (float) Math.sqrt(Vx * Vx + Vy * Vy) * 2.5f
							* rotateSign;
					accTheta = Math.abs(accTheta);
					
					accTheta *= rotateSign < 0 ? -1 : 1;
					this.rolling = true;
					startangle1 = startangle;
					time = addTime;
					invalidate();
					return true;
				}
			}
			return false;
		}

		/**
		 * After a touch ends, turns the pie so the current slice is centred at the bottom. It is
		 * skipped while a spin runs; DrawPie calls it again once it has cleared rolling. Example:
		 * startangle 10 and target 300 give a difference of -290, so rotateLeft goes down through
		 * 0 to 300, 70 degrees instead of 290.
		 */
		private void rotateToEndangle() {

			if ((touchPieWhenRotateFlag == true) || (touchPieFlag == true)) {
				if(rolling==false){
				startangle %=360;
				startangle +=360;
				startangle %=360;
				endAngle=startAngles[dataflag];
				// startAngles are at most 0, so lifting the target into (0, 360] matches the
				// normalised startangle.
				if(endAngle<=0){endAngle+=360;}
				float diffAngle = startangle - endAngle;
				rotateLeft = false;
				rotateRight = false;
				if (diffAngle < -180) {
					// rotate to left
					rotateLeft = true;
				} else if (diffAngle > 180) {
					// rotate to right
					rotateRight = true;
				}
				rotateFlag = true;
				accTheta = Math.abs(accTheta);				
				}

			}

		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// on release the last recorded touch position is used
			if( e.getAction() == MotionEvent.ACTION_UP ) {

				// Release handlers run in a fixed order, and each first checks that its own press
				// began on its control, so at most one acts. If none acts, a grabbed spinning pie
				// may be flung again; otherwise it turns to centre its slice.
				if (TitleClick(x, y))
					return true;
				else if (DateClick(x, y))
					return true;
				else if (pathClick(x, y))
					return true;
				else if (PreviousClick(x, y))
					return true;
				else if (NextClick(x, y))
					return true;
				else if (ArrowButtonClick(x, y))
					return true;
				else if (flingAgain(e,x, y) == true)
					return true;
				else {
					rotateToEndangle();
					invalidate();
				}
			}
			
			// While a pie press is active, every event, including this release, goes to
			// gestureScanner, which calls back into the activity for drags, flings and taps.
			if( touchPieFlag ) {
				return gestureScanner.onTouchEvent(e);
			}
			else {
				x = e.getX();
				y = e.getY();
				// A press is tested in this order: arrows, title, date, then, only when there is
				// data, the sub-chart area (not offered inside a sub chart), the pie and the
				// buttons.
				if( e.getAction() == MotionEvent.ACTION_DOWN ){
					xTouchDown = x;
					yTouchDown = y; 
					startangle1 = startangle;
					if (TouchArrow(x, y))
						return true;
					else if (TouchTitle(x, y))
						return true;
					else if (TouchDate(x, y))
						return true;
					else {
						if (count != 0) {
							if (subPieChartFlag==false && TouchMPath(x, y))
								return true;
							else if (TouchPie(x, y))
								return gestureScanner.onTouchEvent(e);
							else if (TouchNext(x, y))
								return true;
							else if (TouchPrevious(x, y))
								return true;
						}
						Log.v("vvvv","onActivityResult starting");
					}
				}
				// Moves go to whichever control was pressed; PieMove handles dragging a grabbed
				// spinning pie.
				if( e.getAction() == MotionEvent.ACTION_MOVE) {
						if (PieMove(x, y))
							return true;
						else if (TitleMove(x, y))
							return true;
						else if (DateMove(x, y))
							return true;
						else if (pathMove(x, y))
							return true;
						else if (ArrowButtonMove(x, y))
							return true;
						else if (NextMove(x, y))
							return true;
						else if (PreviousMove(x, y))
							return true;
						Log.v("cccc","onActivityResult starting");
				}
					
			}
			return false;
		}

		/**
		 * Drags a grabbed spinning pie like onScroll, but measured from the touch-down point.
		 * Every third move shifts the sample history, and when changeDirection reports a reversal
		 * the drag segment restarts, so flingAgain measures only the latest stroke.
		 */
		private boolean PieMove(double x, double y) {
			moveSaveTime++;
			if(moveSaveTime%3==0){
				moveSaveTime=0;
				xMoveLastLast=xMoveLast;
				yMoveLastLast=yMoveLast;
				xMoveLast=x;
				yMoveLast=y;
			}
			if (touchPieWhenRotateFlag == true) {
				double[] vector1 = { xTouchDown - xCenter, yTouchDown - yCenter };
				double[] vector2 = { x - xCenter, y - yCenter };
				theta1 = Math.atan2(vector1[0], vector1[1]);
				theta2 = Math.atan2(vector2[0], vector2[1]);
				theta1 = theta1 / Math.PI * 180 + 180;
				theta2 = theta2 / Math.PI * 180 + 180;
				theta = -(theta2 - theta1);
				startangle = (float) (startangle1 + theta);
				if(changeDirection(xMove, yMove, xMoveLastLast, yMoveLastLast)){
					xMove=x;
					yMove=y;
					touchTime=System.currentTimeMillis();
				}
				invalidate();
				return true;
			}
			return false;
		}

		/**
		 * Compares the current field position x, y (the parameters only shadow the reference
		 * points) with the segment start and with the sample two steps back, along the axis with
		 * more movement; opposite signs mean the finger reversed.
		 */
		private boolean changeDirection(double xMove, double yMove,
				double xMoveLastLast, double yMoveLastLast) {
			if(Math.abs(x-xMove)>Math.abs(y-yMove)){
				if((((x-xMove)>0)&&((x-xMoveLastLast)<0))||
				   (((x-xMove)<0)&&((x-xMoveLastLast)>0))){
						return true;
				}
			}
			else{
				if((((y-yMove)>0)&&((y-yMoveLastLast)<0))||
				   (((y-yMove)<0)&&((y-yMoveLastLast)>0))){
					return true;
				}
			}
			return false;	
		}

		/**
		 * Once armed, shows the pressed outline only while the finger is inside, and consumes
		 * every move.
		 */
		private boolean PreviousMove(double x, double y) {
			if (previousMoveFlag == true) {
				if (mPreviousRect.contains((float) x, (float) y)) {
					touchPreviousFlag = true;
					invalidate();
					return true;
				} else {
					touchPreviousFlag = false;
					invalidate();
					return true;
				}
			}
			return false;
		}

		/**
		 * Same as PreviousMove, for the next button.
		 */
		private boolean NextMove(double x, double y) {
			if (nextMoveFlag == true) {
				if (mNextRect.contains((float) x, (float) y)) {
					touchNextFlag = true;
					invalidate();
					return true;
				} else {
					touchNextFlag = false;
					invalidate();
					return true;
				}
			}
			return false;
		}

		/**
		 * Highlights the armed arrow again only while the finger is inside; ArrowButtonClick reads
		 * that colour to decide whether to act.
		 */
		private boolean ArrowButtonMove(double x, double y) {
			if (ArrowButtonMoveRightFlag == true) {
				mArrowRtColor = GREEN;
				if (y >= 45 && y <= 75) {
					if (x >= (mScreenWidth - ARROW_PADDING - 10) - ARROW_WIDTH
							&& x <= (mScreenWidth - ARROW_PADDING)) {
						mArrowRtColor = CLICK_COLOR;
						invalidate();
						return true;
					}
				}
			}
			if (ArrowButtonMoveLeftFlag == true) {
				mArrowLtColor = GREEN;
				if (y >= 45 && y <= 75) {
					if (x >= 10 && x <= 55) {
						mArrowLtColor = CLICK_COLOR;
						invalidate();
						return true;
					}
				}
			}
			invalidate();
			return false;
		}

		/**
		 * Once armed, the highlighted fill follows whether the finger is inside the sub-chart
		 * area, and pathClick checks it on release.
		 */
		private boolean pathMove(double x, double y) {
			if (pathMoveFlag == true) {
				if ((y > yHigh + 40) && (x > xPathLeft) && (x < xPathRight)) {
					mpathClick = true;
					invalidate();
					return true;
				} else {
					mpathClick = false;
					invalidate();
					return true;
				}
			}
			return false;

		}

		/**
		 * The bar colour doubles as the pressed state that DateClick reads.
		 */
		private boolean DateMove(double x, double y) {
			if (DateMoveFlag == true) {
				if (this.mDateRect.contains((float) x, (float) y)) {
					mDateBarColor = CLICK_COLOR;
					invalidate();
					return true;
				} else {
					mDateBarColor = BGCOLOR;
					invalidate();
					return true;
				}
			}
			return false;
		}

		/**
		 * The bar colour doubles as the pressed state that TitleClick reads.
		 */
		private boolean TitleMove(double x, double y) {
			if (ATitleMoveFlag == true) {
				if (this.mTitleRect.contains((float) x, (float) y)) {
					mTitleBarColor = CLICK_COLOR;
					invalidate();
					return true;
				} else {
					mTitleBarColor = BGCOLOR;
					invalidate();
					return true;
				}
			}
			return false;
		}
		/**
		 * Sign of a fling: +1 is clockwise on screen and -1 counterclockwise. It depends on the
		 * dominant velocity axis and on which side of the centre the given event lies. Example: a
		 * mostly rightward fling above the centre gives +1, since the top moving right turns
		 * clockwise. Equal components or zero velocity give 0.
		 */
		private int RotateDirection(MotionEvent e, float velocityX,
				float velocityY, float Vx, float Vy) {
			if (Vx > Vy) {
				if (velocityX > 0) {
					return e.getY() < yCenter ? 1 : -1;
				} else if (velocityX < 0) {
					return e.getY() < yCenter ? -1 : 1;
				}
			} else if (Vx < Vy) {
				if (velocityY > 0) {
					return e.getX() > xCenter ? 1 : -1;
				} else if (velocityY < 0) {
					return e.getX() > xCenter ? -1 : 1;
				}
			}
			return 0;
		}
	}

	/**
	 * The analytics session opens here and closes in onStop, so each visible period is bracketed.
	 */
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY,
				this, null);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
