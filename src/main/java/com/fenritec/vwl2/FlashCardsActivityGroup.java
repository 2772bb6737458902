/*
 * Shows FlashCard as this tab group's first screen: it starts the activity through the group's
 * local activity manager under the id FlashCards and installs its window view with replaceView.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FlashCardsActivityGroup extends TabGroupActivitiy
{  
	private static final String TAG = BegriffeActivitiyGroup.class.getSimpleName();   

 protected void onCreate(Bundle savedInstanceState)
 {  
  super.onCreate(savedInstanceState);
  Intent activityIntent = new Intent(this, FlashCard.class);
  View view = getLocalActivityManager()
  		.startActivity("FlashCards", activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
  		.getDecorView();
  replaceView(view);
	}
}
