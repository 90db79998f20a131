package com.android.rpt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

//procedures of onDateSet() in inherited DatePickerDialog.OnDateSetListener
class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
	final PieChart.SampleView	sampleView;
	int	startYear,startMonth,startDay;
	
	StartDateSetListener( PieChart.SampleView sampleView ) {
		this.sampleView = sampleView;
	}
	
	public void onDateSet( DatePicker view, int year, int month, int day ) {
		startYear = year;
		startMonth = month;
		startDay = day;
		// The end picker opens on the view's current end date, so the start is kept only in the
		// start fields until then.
		DatePickerDialog dpd = new DatePickerDialog( sampleView.mContext, new EndDateSetListener( this ), sampleView.mEnYear, sampleView.mEnMonth, sampleView.mEnDay );
		dpd.setTitle("To");
		dpd.show();
	}
}
