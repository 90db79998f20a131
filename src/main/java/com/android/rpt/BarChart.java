package com.android.rpt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;

import tw.edu.renverel.Flurry;
import tw.edu.renverel.R;
import tw.edu.renverel.Util;
import tw.edu.renverel.database.CategoryResult;
import tw.edu.renverel.database.SavingMasterDatabaseService;

public class BarChart extends Activity implements
		GestureDetector.OnGestureListener {
	static final float HEAD_NAME_LENGTH = 85; // item name length
	static final int PADDING = 5; // padding
	static final int HEAD_PERCENT_LENGTH = 55; // % length
	/**
	 * Set in onCreate from the display metrics; both nested views read it for their column layout,
	 * so it must be set before they draw.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight = 0;
	private GestureDetector mGestureDetector;
	public static class BarChartTitleView extends View {

		static final int TITLE_HEIGHT = 20;

		int TITLECOLOR1;
		int TITLECOLOR2;
		int TITLECOLOR3;
		int TITLECOLORSTR;
		Context mContext = null;

		public BarChartTitleView(Context context) {
			super(context);
			InitView(context);
		}

		public BarChartTitleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			InitView(context);
		}

		void InitView(Context context) {
			TITLECOLOR1 = context.getResources()
					.getColor(R.drawable.BAR_TITLE01);
			TITLECOLOR2 = context.getResources()
					.getColor(R.drawable.BAR_TITLE02);
			TITLECOLOR3 = context.getResources()
					.getColor(R.drawable.BAR_TITLE03);
			TITLECOLORSTR = context.getResources().getColor(
					R.drawable.BAR_TITLE_STR);
			mContext = context;
		}

		/**
		 * Draws a two-row header split into three columns: name (HEAD_NAME_LENGTH wide), value,
		 * and percent (HEAD_PERCENT_LENGTH wide), matching the column layout of BarChartView.
		 */
		protected void onDraw(Canvas canvas) {

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(TITLECOLOR1);
			Rect r = new Rect();
			r.set(0, 0, mScreenWidth, TITLE_HEIGHT * 2);
			canvas.drawRect(r, paint);

			paint.setColor(TITLECOLOR2);
			r.set(0, 1, (int) HEAD_NAME_LENGTH - 1, TITLE_HEIGHT);
			canvas.drawRect(r, paint);
			paint.setColor(TITLECOLOR3);
			r.set(0, TITLE_HEIGHT, (int) HEAD_NAME_LENGTH - 1,
					TITLE_HEIGHT * 2 - 1);
			canvas.drawRect(r, paint);

			paint.setColor(TITLECOLOR2);
			r.set((int) HEAD_NAME_LENGTH, 1, mScreenWidth - HEAD_PERCENT_LENGTH
					- 1, TITLE_HEIGHT);
			canvas.drawRect(r, paint);
			paint.setColor(TITLECOLOR3);
			r.set((int) HEAD_NAME_LENGTH, TITLE_HEIGHT, mScreenWidth
					- HEAD_PERCENT_LENGTH - 1, TITLE_HEIGHT * 2 - 1);
			canvas.drawRect(r, paint);

			paint.setColor(TITLECOLOR2);
			r.set(mScreenWidth - HEAD_PERCENT_LENGTH, 1, mScreenWidth,
					TITLE_HEIGHT);
			canvas.drawRect(r, paint);
			paint.setColor(TITLECOLOR3);
			r.set(mScreenWidth - HEAD_PERCENT_LENGTH, TITLE_HEIGHT,
					mScreenWidth, TITLE_HEIGHT * 2 - 1);
			canvas.drawRect(r, paint);

			paint.setColor(TITLECOLORSTR);
			paint.setTypeface(Typeface.SERIF);
			paint.setTextAlign(Paint.Align.CENTER);
			Typeface font = Typeface.create("BOLD", Typeface.BOLD);
			paint.setTextSize(15);
			paint.setTypeface(font);
			String[] headStr = new String[3];
			headStr[0] = new String(getContext().getResources().getText(
					R.string.item).toString());
			headStr[1] = getContext().getResources().getText(R.string.cost)
					.toString() + "(" + Util.getCurrencyString(mContext) + ")";
			headStr[2] = "%";
			canvas.drawText(headStr[0], (int) (HEAD_NAME_LENGTH / 2),
					TITLE_HEIGHT + PADDING, paint);
			// Each header label is centred in its column; the value column centre is the midpoint
			// between the end of the name column and the start of the percent column.
			canvas.drawText(
					headStr[1],
					(int) ((HEAD_NAME_LENGTH + mScreenWidth
							- HEAD_PERCENT_LENGTH - 1) / 2.),
					TITLE_HEIGHT + PADDING, paint);
			canvas.drawText(
					headStr[2],
					(int) ((mScreenWidth - HEAD_PERCENT_LENGTH + mScreenWidth) / 2.),
					TITLE_HEIGHT + PADDING, paint);
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Two title rows tall; the width spec is used directly as the measured width.
			setMeasuredDimension(widthMeasureSpec, TITLE_HEIGHT * 2);
		}

	}

	public static class BarChartView extends View {
		private static final int INCOME = 1;
		private static final int BAR_HEIGHT = 20;
		float[] mNum = { 90, 100, 85, 86, 87, 60, 30, 48, 44, 37, 55, 68, 77,
				20, 5, 80, 70, 60, 50, 58, 77, 85 };
		String[] mName = { "AAA", "BBB", "CCC", "AAA", "BBB", "CCC", "AAA",
				"BBB", "CCC", "AAA", "BBB", "CCC", "AAA", "BBB", "TTT", "ZZZ",
				"XABC", "AAA", "BBB", "CCC", "AAA", "BBB", "TTT", "ZZZ", "XABC" };
		float mMaxNum = 100.0f;
		float mTotalRev = 0.0f;
		float mTotalExpense = 0.0f;
		float mTotalIncome = 0.0f;
		String[] mCategory = { "1", "2", "1", "2", "1", "2", "1", "2", "1",
				"2", "1", "2", "1", "2", "1", "2", "1", "2", "1", "2", "1",
				"2", "1", "2" };
		float[] mSpend = { 300, 200, 350, 400, 500, 800, 70, 80, 350, 400,
				500, 800, 70, 80, 350, 400, 500, 800, 70, 80, 350, 400, 500,
				800, 70, 80 };
		Paint mBarPaint;
		Shader mShader;
		Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint mSummaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int BGCOLOR = getResources().getColor(R.drawable.BAR_BG2);
		int TEXTCOLOR = getResources().getColor(R.drawable.BAR_STR);
		int EXPENS_BARCOLOR1 = getResources().getColor(R.drawable.BAR1);
		int EXPENS_BARCOLOR2 = getResources().getColor(R.drawable.BAR2);
		int INCOME_BARCOLOR1 = getResources().getColor(R.drawable.BAR3);
		int INCOME_BARCOLOR2 = getResources().getColor(R.drawable.BAR4);

		DecimalFormat df = new DecimalFormat("0.0");

		Context mContext = null;

		//
		// constructor
		//
		public BarChartView(Context context) {
			super(context);
			InitView(context);
		}

		//
		// constructor
		//
		public BarChartView(Context context, AttributeSet attrs) {
			super(context, attrs);
			InitView(context);

		}

		// InitView
		void InitView(Context context) {
			mContext = context;
			mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mBarPaint.setStyle(Paint.Style.FILL);
			// Calculate Total
			for (int i = 0; i < mNum.length; i++) {
				// Entries before mExpenseCount are expenses, the rest income
				if (i >= mExpenseCount) {
					mTotalIncome += mNum[i];
					mTotalRev += mNum[i];
				} else {
					mTotalExpense += mNum[i];
					mTotalRev -= mNum[i];
				}

			}
			// Set title paint
			Typeface font = Typeface.create("BOLD", Typeface.BOLD);
			mTitlePaint.setTextSize(15);
			mTitlePaint.setTypeface(font);
			mTitlePaint.setColor(TEXTCOLOR);
			// Set summary paint
			mSummaryPaint.setTextSize(15);
			mSummaryPaint.setTypeface(font);
			mSummaryPaint.setTextAlign(Paint.Align.LEFT);
			mSummaryPaint.setColor(TEXTCOLOR);

		}

		/**
		 * Empties the drawn data so the outgoing flipper view draws no bars; onMeasure then
		 * reserves one row.
		 */
		void Clear() {
			mNum = new float[0];
			mName = new String[0];
			mTotalRev = 0.0f;
			mTotalExpense = 0.0f;
			mTotalIncome = 0.0f;
			mMaxNum = 0.0f;
		}

		/**
		 * Copies the loaded data into the drawn arrays and recomputes totals and the maximum.
		 * mTotalRev is income minus expense; for example expenses 300 and 200 with income 350 give
		 * -150.
		 */
		void SetValues() {
			mNum = mSpend;
			mName = mCategory;
			mTotalRev = 0.0f;
			mTotalExpense = 0.0f;
			mTotalIncome = 0.0f;
			mMaxNum = 0.0f;
			for (int i = 0; i < mNum.length; i++) {
				// Entries before mExpenseCount are expenses, the rest income
				if (i >= mExpenseCount) {
					mTotalIncome += mNum[i];
					mTotalRev += mNum[i];
				} else {
					mTotalExpense += mNum[i];
					mTotalRev -= mNum[i];
				}
				// mMaxNum scales every bar width; if all values are zero or the list is empty it
				// stays 0 and DrawBar divides by zero.
				if (mMaxNum < mNum[i])
					mMaxNum = mNum[i];
			}
		}

		/**
		 * Loads per-subcategory totals between st and en (yyyymmdd) into mCategory/mSpend,
		 * expenses first, then income. mExpenseCount is set to the expense count before income is
		 * appended, so every index below it is an expense. Amounts are truncated to whole numbers.
		 * The temporary arrays hold at most 2000 rows.
		 */
		void GetDbValue(String st, String en) {
			//Calculate Expense
			SavingMasterDatabaseService usingDatabase = new SavingMasterDatabaseService();
			usingDatabase.openDatabase(mContext);
			float[] tmp_spend = new float[2000];
			String[] tmp_category = new String[2000];

			int totalcount = 0;
			if (CurveChart.mSelect[0]) {
				CategoryResult cr = usingDatabase
						.getEachCategoryTotalAmountDuringDate(st, en);
				for (int i = 0; i < cr.getCount(); i++) {
					String category = cr.getCategory(i);
					CategoryResult subcr = usingDatabase
							.getEachSubcategoryTotalAmountDuringDate(st, en,
									category);
					for (int j = 0; j < subcr.getCount(); j++) {
						tmp_category[totalcount + j] = "[" + category + "]"
								+ subcr.getCategory(j);
						tmp_spend[totalcount + j] = (int) subcr.getAmount(j);
					}
					totalcount += subcr.getCount();
				}
			}
			// This static boundary is read by SetValues, DrawBar and InitView to split expense
			// from income entries, so it must be set before SetValues runs.
			mExpenseCount = totalcount;

			//Calculate Income
			if (CurveChart.mSelect[1]) {
				CategoryResult cr = usingDatabase
						.getEachIncomeCategoryTotalAmountDuringDate(st, en);
				for (int i = 0; i < cr.getCount(); i++) {
					String category = cr.getCategory(i);
					CategoryResult subcr = usingDatabase
							.getEachSubcategoryTotalAmountDuringDate(st, en,
									category);
					for (int j = 0; j < subcr.getCount(); j++) {
						tmp_category[totalcount + j] = "[" + category + "]"
								+ subcr.getCategory(j);
						tmp_spend[totalcount + j] = (int) subcr.getAmount(j);
					}
					totalcount += subcr.getCount();
				}
			}

			mCategory = new String[totalcount];
			mSpend = new float[totalcount];
			for (int i = 0; i < totalcount; i++) {
				mCategory[i] = tmp_category[i];
				mSpend[i] = tmp_spend[i];
			}
			usingDatabase.closeDatabase();
		}

		// Draw Summary
		void DrawSummary(Canvas canvas, Paint paint) {
			if (mName == null || mNum == null)
				return;
			int length;
			if (mName.length > mNum.length)
				length = mNum.length;
			else
				length = mName.length; // select the small value.
			// The summary goes one row below the last bar, at the same row spacing as DrawBar.
			float stY = length * (BAR_HEIGHT + PADDING) + PADDING;
			canvas.drawText("" + getResources().getText(R.string.sum) + length
					+ getResources().getText(R.string.classes2) + "     "
					+ getResources().getText(R.string.total) + " $"
					+ Util.formatFloat(mTotalRev) + " "
					+ Util.getCurrencyString(mContext), HEAD_NAME_LENGTH,
					BAR_HEIGHT + stY - 5, mSummaryPaint);

		}

		void DrawEmpty(Canvas canvas, Paint paint) {
			canvas.drawText(getResources().getText(R.string.noRecord)
					.toString(), HEAD_NAME_LENGTH, BAR_HEIGHT, mSummaryPaint);
		}

		public boolean onTouchEvent(MotionEvent e) {
			return false;
		}

		// Draw One Bar
		void DrawBar(Canvas canvas, int no, String name, float num, Paint paint) {
			///Draw Bar
			float stY = no * (BAR_HEIGHT + PADDING) + PADDING;
			Rect r = new Rect();
			// Bar width is the space between the name and percent columns, scaled by num/mMaxNum;
			// on a 480 px screen a value of half the maximum gets (480-85-55)*0.5 = 170 px.
			float w = (mScreenWidth - HEAD_NAME_LENGTH - HEAD_PERCENT_LENGTH)
					* (num / mMaxNum);
			r.set((int) HEAD_NAME_LENGTH, (int) stY, (int) (HEAD_NAME_LENGTH + w),
					(int) (BAR_HEIGHT + stY));
			if (no >= mExpenseCount)// change expanse or income
				mShader = new LinearGradient(HEAD_NAME_LENGTH, stY,
						HEAD_NAME_LENGTH, BAR_HEIGHT + stY, INCOME_BARCOLOR1,
						INCOME_BARCOLOR2, Shader.TileMode.CLAMP);
			else
				mShader = new LinearGradient(HEAD_NAME_LENGTH, stY,
						HEAD_NAME_LENGTH, BAR_HEIGHT + stY, EXPENS_BARCOLOR1,
						EXPENS_BARCOLOR2, Shader.TileMode.CLAMP);
			mBarPaint.setShader(mShader);
			canvas.drawRect(r, mBarPaint);

			paint.setColor(Color.BLACK);
			// Black boxes behind the name and percent columns keep their text on a plain
			// background over the row.
			r.set(0, (int) stY - 2, (int) HEAD_NAME_LENGTH,
					(int) (BAR_HEIGHT + stY + 2));
			canvas.drawRect(r, paint);
			r.set(mScreenWidth - HEAD_PERCENT_LENGTH, (int) stY - 2,
					mScreenWidth, (int) (BAR_HEIGHT + stY + 2));
			canvas.drawRect(r, paint);

			// Percent is of expense plus income combined, so expense and income rows together sum
			// to 100%.
			float percent = Math.abs(100 * num / (mTotalExpense + mTotalIncome));
			mTitlePaint.setTextAlign(Paint.Align.LEFT);

			// name
			if (name.length() < 7)
				canvas.drawText(name, PADDING, BAR_HEIGHT + stY - 5,
						mTitlePaint);
			else
				canvas.drawText(name.substring(0, 6) + "..", PADDING, BAR_HEIGHT
						+ stY - 5, mTitlePaint);
			mTitlePaint.setTextAlign(Paint.Align.RIGHT);
			// %
			canvas.drawText(df.format(percent) + "%", mScreenWidth - PADDING,
					BAR_HEIGHT + stY - 5, mTitlePaint);
			// value
			float value = -num;
			if (no >= mExpenseCount)
				value = num;
			canvas.drawText("$" + Util.formatFloat(value), mScreenWidth
					- HEAD_PERCENT_LENGTH - 3, stY + BAR_HEIGHT - 5, mTitlePaint);
			mTitlePaint.setColor(TEXTCOLOR);
		}

		protected void onDraw(Canvas canvas) {

			// Background
			canvas.drawColor(BGCOLOR);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			Typeface font = Typeface.create("BOLD", Typeface.BOLD);
			paint.setColor(Color.WHITE);
			paint.setTypeface(font);

			// Draws only as many rows as both arrays cover, so a length mismatch never indexes
			// past either one.
			for (int i = 0; i < mNum.length && i < mName.length; i++)
				DrawBar(canvas, i, mName[i], mNum[i], paint);
			/* draw summary */
			DrawSummary(canvas, paint);
		}

		/**
		 * Height is one row per value plus one for the summary line; width is passed through from
		 * the measure spec unchanged.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int len = mNum.length + 1;
			setMeasuredDimension(widthMeasureSpec, len
					* (BAR_HEIGHT + PADDING) + PADDING);
		}
	}

	ScrollView mScrollView;
	BarChartView mBarChartView;
	TextView mTitleView;
	TextView mDateView;
	TextView mSummaryView;
	String mStDate;// yyyymmdd
	String mEnDate;// yyyymmdd
	int mDateType = 0; // 0: daily 1. weekly 2.monthly
	/**
	 * Static so the nested static view class can read it; shared by every instance.
	 */
	static int mExpenseCount = 0;
	final int FLING_RIGHT = 0;
	final int FLING_LEFT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_chart);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		mGestureDetector = new GestureDetector(this);
		mTitleView = (TextView) findViewById(R.id.title);
		mDateView = (TextView) findViewById(R.id.date);
		mSummaryView = (TextView) findViewById(R.id.summary);
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.vf);
		// Only the view currently shown is cleared here; FlipView fills the other one.
		BarChartView v = (BarChartView) vf.getCurrentView();
		v.Clear();

		// The scroll view receives all touches from dispatchTouchEvent, so it must be found before
		// any touch arrives.
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mScrollView.setLongClickable(true);

		// Missing extras are only logged, leaving the dates null and the chart unfilled.
		try {
			/* initialize with pass value */
			Bundle bundle = getIntent().getExtras();
			mStDate = bundle.getString("StDate");
			mEnDate = bundle.getString("EnDate");
			mDateType = bundle.getInt("DateType");
			// Display Date
			FlipView(1);
		} catch (Exception ex) {
			Log.d("BarChart onCreate()", ex.toString());
		}
	}

	/**
	 * Shifts the current date range one period back (dir 0) or forward (dir 1), counting from
	 * mStDate backward or mEnDate forward. Dates are yyyymmdd strings.
	 */
	void ChangeDate(int dir) // dir:0:prev 1:next
	{
		String basedate;
		if (dir == 1)
		// Next
		{
			basedate = mEnDate;
		} else {
			basedate = mStDate;
			dir = -1;
		}
		String date1 = "";
		String date2 = "";
		switch (mDateType) {
		case 0:
			// make day
			date1 = Util.addDay(Util.ParseInt(basedate), dir * 1);
			date2 = Util.addDay(Util.ParseInt(basedate), dir * 1);
			break;
		case 1:
			//make week
			date1 = Util.addDay(Util.ParseInt(basedate), dir * 1);
			date2 = Util.addDay(Util.ParseInt(basedate), dir * 7);

			break;
		case 2:
			//make month
			date1 = Util.addMonth(Util.ParseInt(basedate), dir * 1);
			date2 = Util.addMonth(Util.ParseInt(basedate), dir * 1);

			// Month mode snaps the range to the first and last day of the target month.
			date1 = date1.substring(0, 6) + "01";
			date2 = Util.getLastDayOfMonth(Util.ParseInt(date2));
			break;
		}

		// The two dates are ordered so mStDate never falls after mEnDate, since the backward week
		// step yields date1 later than date2.
		if (Util.ParseInt(date1) <= Util.ParseInt(date2)) {
			mStDate = date1;
			mEnDate = date2;
		} else {
			mStDate = date2;
			mEnDate = date1;
		}
	}

	// Show Bar Chart
	void ShowBarChart(String st_date, String en_date) {

		String type_str[] = new String[2];
		type_str[0] = getResources().getText(R.string.expense).toString();
		type_str[1] = getResources().getText(R.string.income).toString();
		String title = "";
		// Title lists each selected flow type in order, expense before income, with no separator.
		boolean flowtype[] = CurveChart.mSelect;
		for (int i = 0; i < flowtype.length; i++) {
			if (flowtype[i])
				title += type_str[i];
		}
		// Set title
		mTitleView.setText(title
				+ getResources().getText(R.string.bar_chart_title).toString());
		// Set date time, yyyy-mm-dd ~ yyyy-mm-dd
		mDateView.setText(st_date.substring(0, 4) + "-"
				+ st_date.substring(4, 6) + "-" + st_date.substring(6, 8)
				+ "～" + en_date.substring(0, 4) + "-"
				+ en_date.substring(4, 6) + "-" + en_date.substring(6, 8));
		// Set Bar Value
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.vf);
		BarChartView v = (BarChartView) vf.getCurrentView();
		// GetDbValue must run before SetValues, which reads the arrays it fills.
		v.GetDbValue(st_date, en_date);
		v.SetValues();
		// Set Summary Text
		int i = v.mName.length > v.mNum.length ? v.mNum.length : v.mName.length;
		mSummaryView.setText("" + getResources().getText(R.string.sum) + i
				+ getResources().getText(R.string.classes2) + "     "
				+ getResources().getText(R.string.total) + " $" + v.mTotalRev + " " +Util.getCurrencyString(this));

	}

	// ViewFlipper, delete history view
	public void FlipView(int dir) {
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.vf);
		if (dir == 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
		} else {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
		}

		// The view is taken before showNext, so v is the outgoing view; the incoming view is
		// filled by ShowBarChart and only the outgoing one is cleared, leaving a single populated
		// chart in the flipper.
		BarChartView v = (BarChartView) vf.getCurrentView();
		vf.showNext();
		ShowBarChart(mStDate,mEnDate);
		v.Clear();

	}

	//
	// dispatchTouchEvent
	//
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return mScrollView.onTouchEvent(ev);

	}

	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector go on to report flings.
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	/**
	 * A leftward drag of more than 60 px moves to the next period, a rightward one to the
	 * previous; the date range is shifted by ChangeDate before FlipView, so the new view loads the
	 * shifted range. Returns false so the event is not consumed here.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > 60 && Math.abs(velocityX) > 0) {
			ChangeDate(1);
			FlipView(FLING_LEFT);
		} else if (e2.getX() - e1.getX() > 60 && Math.abs(velocityX) > 0) {
			ChangeDate(0);
			FlipView(FLING_RIGHT);
		}
		return false;
	}

	@Override
	protected void onStart() {
		FlurryAgent
				.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Flurry.doFlurry(
				Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY, this, null);

		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Flurry.doFlurry(
				Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU, this,
				null);
		return super.onCreateOptionsMenu(menu);
	}

}
