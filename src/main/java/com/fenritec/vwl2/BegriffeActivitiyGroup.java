/*
 * Tab group parent that starts BegriffeActivity as its child screen and hands on the "type" and
 * "isFavorite" extras it received, with isFavorite defaulting to false. It keeps that child as the
 * overview, so a child screen such as AddScreen can make it scroll or refresh after a save or
 * delete.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BegriffeActivitiyGroup extends TabGroupActivitiy {
	
	private final static String TAG = BegriffeActivitiyGroup.class.getSimpleName();
    private BegriffeActivity overview;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        replaceView(getLocalActivityManager().startActivity(
                "Begriffe",
                new Intent(getApplicationContext(), BegriffeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("type", getIntent().getStringExtra("type")).putExtra("isFavorite", getIntent().getBooleanExtra("isFavorite", false))).getDecorView());
        setOverview((BegriffeActivity) getCurrentActivity());
    }
    
    @Override
	public void back() {
    	Log.d(TAG, "back back");
		super.back();
	}

	public BegriffeActivity getOverview() {
		return overview;
	}

	private void setOverview(BegriffeActivity overview) {
		this.overview = overview;
	}

}
