package com.android.rpt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

//procedures of onDateSet() in inherited DatePickerDialog.OnDateSetListener
class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
	final PieChart.SampleView	sampleView;
	int	tmpYear,tmpMonth,tmpDay;
	
	StartDateSetListener( PieChart.SampleView pieChart ) {
		sampleView = pieChart;
	}
	
	public void onDateSet( DatePicker view, int year, int month, int day ) {
		tmpYear = year;
		tmpMonth = month;
		tmpDay = day;
		// The end picker opens on the view's current end date, so the start is kept only in the
		// tmp fields until then.
		DatePickerDialog dpd = new DatePickerDialog( sampleView.mContext, new EndDateSetListener( this ), sampleView.mEnYear, sampleView.mEnMonth, sampleView.mEnDay );
		dpd.setTitle("To");
		dpd.show();
	}
}
