package tw.edu.renverel;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): launches Main under Robolectric, follows the screens that it
 * opens, and prints the texts that each one shows. -Drecords="食,午餐,120,便當;收入,薪水,30000,"
 * first saves today's records (category, subcategory, amount, remark).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (String record : System.getProperty("records", "").split(";")) {
			String[] field = (record + ",,,").split(",", -1);
			if (!record.isEmpty())
				Screens.addRecord(context, Calendar.getInstance(), field[0], field[1], Float.parseFloat(field[2]), field[3]);
		}
		Activity screen = Robolectric.buildActivity(Main.class).setup().get();
		while (org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null) {
			screen = Screens.follow(screen);
			System.out.println("== " + screen.getClass().getSimpleName() + " ==");
			for (String text : Screens.texts(screen.getWindow().getDecorView()))
				System.out.println(text);
		}
	}
}
