package tw.edu.renverel.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import tw.edu.renverel.Util;

/**
 * Month calendar dialog. Shows the days of one month (starting at the current month) as rows of
 * seven buttons, with "<" / ">" buttons to move a month back / forward. Tapping a day dismisses
 * the dialog and hands a new Calendar set to that day to the listener.
 */
public class DateWidget extends Dialog {

	public interface OnDateListener {
		void returnSelectedDate(Calendar selectedDate);
	}

	private final OnDateListener listener;
	/** First day of the month being shown. */
	private final Calendar shown;

	private TextView title;
	private LinearLayout daysLayout;

	public DateWidget(Context context, OnDateListener listener) {
		super(context);
		this.listener = listener;
		shown = Calendar.getInstance();
		shown.set(Calendar.DAY_OF_MONTH, 1);
		setContentView(buildContent(context));
		updateMonth();
	}

	private View buildContent(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(8, 8, 8, 8);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		prev.setTag("prev");
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shown.add(Calendar.MONTH, -1);
				updateMonth();
			}
		});
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		Button next = new Button(context);
		next.setText(">");
		next.setTag("next");
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shown.add(Calendar.MONTH, 1);
				updateMonth();
			}
		});
		header.addView(prev, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(header);

		LinearLayout weekdays = newRow(context);
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			TextView tv = new TextView(context);
			tv.setText(Util.dayOfWeekToChinese(day));
			tv.setGravity(Gravity.CENTER);
			weekdays.addView(tv, cellParams());
		}
		root.addView(weekdays);

		daysLayout = new LinearLayout(context);
		daysLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(daysLayout);
		return root;
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private LinearLayout.LayoutParams cellParams() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	/** Rebuilds the title and the day buttons for the month in {@link #shown}. */
	private void updateMonth() {
		Context context = getContext();
		title.setText(shown.get(Calendar.YEAR) + "/" + (shown.get(Calendar.MONTH) + 1));
		daysLayout.removeAllViews();

		int blanks = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
			if (cell % 7 == 0) {
				row = newRow(context);
				daysLayout.addView(row);
			}
			int day = cell - blanks + 1;
			if (day < 1 || day > days) {
				row.addView(new View(context), cellParams());
				continue;
			}
			Button button = new Button(context);
			button.setText(String.valueOf(day));
			button.setTag(Integer.valueOf(day));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectDay((Integer) v.getTag());
				}
			});
			row.addView(button, cellParams());
		}
	}

	private void selectDay(int day) {
		Calendar selected = Calendar.getInstance();
		selected.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), day);
		dismiss();
		if (listener != null)
			listener.returnSelectedDate(selected);
	}
}
