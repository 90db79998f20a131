package tw.edu.renverel.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host, completed where the provider needs it: an update sent to the
 * provider's ComponentName reaches each of its widgets, as the home screen's widget service does.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
