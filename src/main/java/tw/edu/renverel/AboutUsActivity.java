/*
 * Shows the about-us screen, either full screen or as a dialog according to a boolean intent
 * extra. The theme is set before super.onCreate and setContentView so that the layout is built
 * with it. A Flurry session is started in onStart and ended in onStop. onCreate logs a Flurry
 * event, and the start of the activity and the creation of its menu are passed to the Flurry
 * helper.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends Activity {
	/**
	 * Key of the boolean extra: true picks the full-screen theme, and false or an absent extra
	 * picks the dialog theme.
	 */
	public static final String useFullScreenTheme = "useDialogTheme";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	boolean useFullScreenTheme = getIntent().getBooleanExtra(AboutUsActivity.useFullScreenTheme, false);
    	if( useFullScreenTheme == true )
    		setTheme(android.R.style.Theme_Black_NoTitleBar);
    	else
    		setTheme(android.R.style.Theme_Dialog);
    	
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.about_us);
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("testkey", "testval");
    	FlurryAgent.onEvent("testing event", map);
    }
    
    @Override
    protected void onStart(){
    	// Opens the session that onEndSession in onStop closes, one per start/stop cycle.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	Flurry.doFlurry( Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY, this, null );
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
    	Flurry.doFlurry( Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU, this, null );
        return super.onCreateOptionsMenu(menu);
    }
    
}
