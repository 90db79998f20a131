/*
 * Handles the end date picked after a start date, packing each date as year*10000 + month*100 +
 * day so one integer comparison orders them. StartDateSetListener must run first: it stores the
 * start fields and then opens this picker. A range whose end is before its start shows an error
 * dialog and changes nothing. Otherwise both dates go to the view, which recomputes and redraws.
 */
package com.android.rpt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import tw.edu.renverel.R;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
	final StartDateSetListener	startListener;
	
	EndDateSetListener( StartDateSetListener startListener ) {
		this.startListener = startListener;
	}
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Month is at most 11 and day at most 31, so packing keeps date order: 2011-03-05 gives
		// 20110305 and 2011-02-28 gives 20110228, which is smaller, so that range is rejected.
		int stYYYYMMDD = startListener.startYear * 10000 + startListener.startMonth * 100 + startListener.startDay;
		int enYYYYMMDD = year * 10000 + month * 100 + day;
		// Equal dates pass, so a one-day range is allowed.
		if ( enYYYYMMDD < stYYYYMMDD ) {
			String dialogmsg = startListener.sampleView.getResources().getText(R.string.dateFormatErr).toString();
			String title = startListener.sampleView.getResources().getText(R.string.app_name).toString();
			new AlertDialog.Builder( startListener.sampleView.mContext )
			    .setTitle( title )
				.setMessage( dialogmsg )
				.setPositiveButton( R.string.OK, new ErrorOkListener( this ) )
				.show();
		} else {
			// The start date reaches the view only here, after the end is checked, so a rejected
			// range leaves the view's dates as they were.
			startListener.sampleView.mStYear = startListener.startYear;
			startListener.sampleView.mStMonth = startListener.startMonth;
			startListener.sampleView.mStDay = startListener.startDay;
			startListener.sampleView.mEnYear = year;
			startListener.sampleView.mEnMonth = month;
			startListener.sampleView.mEnDay = day;
			startListener.sampleView.SetValue();
			startListener.sampleView.invalidate();
		}	
	}
}
