package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

/**
 * Tab container whose first screen is StatisticOverview, loaded into the group's view on creation.
 */
public class StatisticActivitiyGroup extends TabGroupActivitiy {
    private static final String TAG = StatisticActivitiyGroup.class.getSimpleName();
    private StatisticOverview overview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_CLEAR_TOP replaces any existing "Statistik" activity in the local manager
        // so the overview starts fresh.
        Window window = getLocalActivityManager().startActivity("Statistik", new Intent(getApplicationContext(), StatisticOverview.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View view = window.getDecorView();
        replaceView(view);
        // Kept so the overview reloads whenever it is shown again: once a detail was started, the
        // local activity manager resumes the detail, not the overview.
        overview = (StatisticOverview) getCurrentActivity();
    }

    @Override
    public void back() {
        super.back();
        overview.loadContent();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // The overview reloads in its own onResume only while it is the resumed child.
        if (getCurrentActivity() != overview) {
            overview.loadContent();
        }
        super.onResume();
    }
}
