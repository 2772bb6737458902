/*
 * Tab group whose first screen is FavoriteActivity. onCreate starts it in the local activity
 * manager and shows its window. It also stores the started activity, so getOverview lets other
 * code reach that same instance.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FavoriteActivitiyGroup extends TabGroupActivitiy {

	private final static String TAG = FavoriteActivitiyGroup.class.getSimpleName();

	private FavoriteActivity overview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		replaceView(getLocalActivityManager().startActivity("Favoriten", new Intent(getApplicationContext(), FavoriteActivity.class)).getDecorView());
		// getCurrentActivity is the FavoriteActivity just started above.
		setOverview((FavoriteActivity) getCurrentActivity());
		
	}

	@Override
	public void back() {
		Log.d(TAG, "back back");
		super.back();
	}

	public FavoriteActivity getOverview() {
		return overview;
	}

	private void setOverview(FavoriteActivity overview) {
		this.overview = overview;
	}
}
