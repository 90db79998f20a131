/*
 * A compound view of previous-day and next-day buttons around a date button that shows the
 * selected day. The day is held in one Calendar and saved to the default SharedPreferences under
 * three keys, so it survives being recreated. init inflates the layout, loads the saved day,
 * displays it and wires the listeners; every change then goes through updateDisplayDate, which
 * redraws the label and saves the day again. A tap on the date jumps to today and a long press
 * opens a DateWidget picker whose callback replaces the day.
 */
package tw.edu.renverel;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Calendar;

import tw.edu.renverel.calendar.DateWidget;

public class DateSwitcher extends RelativeLayout {
	Context mContext;

	/**
	 * Shared by every handler; it is set in init before anything reads it, so it is not null
	 * afterwards.
	 */
	Calendar date;

	Button nextButton;
	Button prevButton;
	Button dateButton;

	public DateSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DateSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DateSwitcher(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The order matters: the buttons must be found and date loaded before updateDisplayDate sets
	 * the label. That call also saves, so the loaded day is written straight back.
	 */
	void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.date_switcher, this, true);

		prevButton = (Button) v.findViewById(R.id.previous_month);
		nextButton = (Button) v.findViewById(R.id.next_month);
		dateButton = (Button) v.findViewById(R.id.calendar);

		getDateFromPreference();
		updateDisplayDate();
		setListener();
		setColorButton();
	}
	
	void setColorButton(){
		ColorButton.setButtonFocusChanged(dateButton);
		ColorButton.setButtonFocusChanged(prevButton);
		ColorButton.setButtonFocusChanged(nextButton);
	}

	void setListener() {
		dateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resets to the current day and time, then saves it like any other change.
				date = Calendar.getInstance();
				updateDisplayDate();
			}
		});
		dateButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog();
				return true;
			}
		});

		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_prevDateButton();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_nextDateButton();
			}
		});
	}

	void showDialog() {
		Dialog dialog = new DateWidget(mContext, new DateWidget.OnDateListener() {
			@Override
			public void returnSelectedDate(Calendar selectedDate) {
				// The picker's Calendar object replaces the held one.
				date = selectedDate;
				updateDisplayDate();
			}
		});
		dialog.show();
	}

	/**
	 * The month is stored 0-based, just as Calendar.MONTH returns it.
	 */
	static final String DATE_PREF_YEAR = "save_year";
	static final String DATE_PREF_MONTH = "save_month";
	static final String DATE_PREF_DAY = "save_day";

	/**
	 * Each missing key falls back to today's field, so a first run shows today; set keeps the
	 * current time of day.
	 */
	public void getDateFromPreference() {
		SharedPreferences date_settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		date = Calendar.getInstance();
		int year = date_settings.getInt(DATE_PREF_YEAR, date.get(Calendar.YEAR));
		int month = date_settings.getInt(DATE_PREF_MONTH, date.get(Calendar.MONTH));
		int day = date_settings.getInt(DATE_PREF_DAY, date.get(Calendar.DAY_OF_MONTH));
		date.set(year, month, day);
	}

	public void putDateIntoPreference() {
		SharedPreferences date_settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		int year, month, day;
		year = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH);
		day = date.get(Calendar.DAY_OF_MONTH);

		// Each field is committed synchronously in its own edit.
		date_settings.edit().putInt(DATE_PREF_YEAR, year).commit();
		date_settings.edit().putInt(DATE_PREF_MONTH, month).commit();
		date_settings.edit().putInt(DATE_PREF_DAY, day).commit();
	}

	public String getDate() {
		return Util.dateFormatToUsualUse(date);
	}

	public void onClick_prevDateButton() {
		// Calendar.add rolls across month and year boundaries: March 1 minus one day becomes the
		// last day of February.
		date.add(Calendar.DAY_OF_MONTH, -1);
		updateDisplayDate();
	}

	public void onClick_nextDateButton() {
		date.add(Calendar.DAY_OF_MONTH, 1);
		updateDisplayDate();
	}

	private void updateDisplayDate() {
		// Calendar.MONTH is 0-based, hence the +1: 5 January 2012 shows as "2012/1/5" followed by
		// the weekday in parentheses.
		String display_date = new StringBuilder()
			.append(date.get(Calendar.YEAR)).append("/")
			.append(date.get(Calendar.MONTH) + 1).append("/")
			.append(date.get(Calendar.DAY_OF_MONTH)).append(" (")
			.append(Util.dayOfWeekToChinese(date.get(Calendar.DAY_OF_WEEK))).append(")").toString();
		dateButton.setText(display_date);

		// Saving here means every change to the displayed day is persisted.
		putDateIntoPreference();
	}
}
