package tw.edu.renverel.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Wraps android.app.WallpaperManager. Loading this class loads
 * WallpaperManager; if that class is not available, the static initializer
 * throws a <code>RuntimeException</code> wrapping the underlying exception.
 */
public class WrapWallPaperManager {
  static {
	try {
		// The lookup happens when the class is initialised, so the first touch of this class fails
		// fast.
		Class.forName("android.app.WallpaperManager");
	} catch (Exception cause) {
		throw new RuntimeException(cause);
	}
  }
  
  /**
   * 呼叫此方法會載入本類別；若無法使用 WallpaperManager，
   will throw the <code>RuntimeException</code> wrapping
   the underlying exception such as <code>ClassNotFoundException</code>
   */
  public static void checkAvailable() {}
  
  /**
   * Get the wallpaper drawable of this android smartphone
   * @param context
   */
  public static Drawable getDrawable(Context context) {
	// This calls getDrawable on the WallpaperManager instance for the given context.
	return WallpaperManager.getInstance(context).getDrawable();
  }
}
