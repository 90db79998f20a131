package tw.edu.renverel;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Reports the app's usage to Flurry: the start of an activity, the opening of its options menu
 * and button clicks, each as one event named after what happened and where.
 */
public class Flurry {
	public enum DoFlurryType {
		FLURRY_TYPE_ON_START_ACTIVITY,
		FLURRY_TYPE_ON_CREATE_OPTION_MENU
	}

	public static void doFlurry(DoFlurryType type, Activity activity, Map<String, String> params) {
		FlurryAgent.onEvent(activity.getClass().getSimpleName() + ":" + type.name(), params);
	}

	public static void doFlurry_onClickEvent(Context context, String eventName) {
		FlurryAgent.onEvent(context.getClass().getSimpleName() + ":" + eventName, null);
	}
}
