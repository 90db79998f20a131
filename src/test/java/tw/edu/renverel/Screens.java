package tw.edu.renverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;

import tw.edu.renverel.database.Record;
import tw.edu.renverel.database.SavingMasterDatabaseService;

/** What a user does and sees, for the tests and the start command. */
public final class Screens {
	private Screens() {
	}

	/** Starts the activity that `from` asked for last, as Android would, and returns it resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Saves a record through the app's database service: category 收入 is income, the rest expense. */
	public static void addRecord(Context context, Calendar day, String category, String subcategory,
			float amount, String remark) {
		boolean income = category.equals("收入");
		SavingMasterDatabaseService database = new SavingMasterDatabaseService();
		database.openDatabase(context);
		database.insertOneRecord(new Record(0, amount, category, subcategory, Util.dateFormatToUsualUse(day),
				income ? "現金" : "", income ? "" : "現金", remark, "", "", 0, 0, "", income ? 1 : 0, -1));
		database.closeDatabase();
	}

	/** The texts of the shown views under `view`, in layout order; a list gives all its rows, as scrolling shows them. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
				collect(list.getAdapter().getView(i, null, list), texts);
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
