/*
 * Hosts the tests tab: it starts TestsOverview as the group's root screen and keeps a reference to
 * it, so gotoFirst can reload the overview's list after returning to the root. The back key only
 * logs, so it never leaves the tab or steps back within the group.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class TestsActivitiyGroup extends TabGroupActivitiy {
	private static final String TAG = TestsActivitiyGroup.class.getSimpleName();
	
	private GlossarApp app;
	
	private TestsOverview overviewActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (GlossarApp) getApplication();
		
        // Start the root activity within the group and get its view
        Window window = getLocalActivityManager().startActivity("Tests",
                new Intent(getApplicationContext(), TestsOverview.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                                
        replaceView(window.getDecorView());
        
        // Taken right after startActivity, while the overview is still the group's current
        // activity.
        overviewActivity = (TestsOverview)getCurrentActivity();
        
	}
	
	@Override
	public void onBackPressed() {	    
		Log.d(TAG, "onBackPressed");
	}
	
	@Override
	public void gotoFirst() {
		Log.d(TAG, "gotoFirst");
		super.gotoFirst();
		Log.d(TAG, "gotoFirst");
		overviewActivity.refresh();
	}
}
