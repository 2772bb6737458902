package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user does: start it, tap a tab, find the screen a tab group shows. */
final class App {
	final TabHost host;
	/** The launcher's lifecycle, as when the user leaves the app and comes back. */
	final ActivityController<TabHost> launcher;

	App() {
		// setup() brings the launcher up to resumed; the controller is kept so tests can later
		// pause, stop, restart or destroy it.
		launcher = Robolectric.buildActivity(TabHost.class).setup().visible();
		host = launcher.get();
	}

	/** Taps the tab with this title and returns the activity it shows (a group or a screen). */
	Activity tap(String title) {
		TabWidget tabs = host.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tabs are matched by the title text the user reads, not by index or tag.
			if (((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
				tabs.getChildTabViewAt(i).performClick();
				// The click's work is posted to the paused main looper; idle runs it before the
				// current activity is read.
				idle();
				return host.getCurrentActivity();
			}
		}
		// An unknown title fails at once instead of returning null.
		throw new IllegalArgumentException("no tab " + title);
	}

	/** The screen the current tab shows: the group's newest child, or the tab's own activity. */
	Activity screen() {
		Activity current = host.getCurrentActivity();
		if (current instanceof TabGroupActivitiy) {
			// A tab group hosts its screens through a LocalActivityManager, so the screen the user
			// sees is that manager's current activity.
			return ((TabGroupActivitiy) current).getLocalActivityManager().getCurrentActivity();
		}
		return current;
	}

	/** The view a tab group shows now: child decor views are separate id namespaces. */
	static View shownView(Activity group) {
		// The content view's first child is the decor view of the child now shown; tests compare
		// it with a screen's own decor view.
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The next intent the app sent to another app or screen outside the tab groups. */
	Intent nextStarted() {
		// Started intents are recorded on the context that started them, so check the host first
		// and then the application.
		Intent intent = shadowOf((Activity) host).getNextStartedActivity();
		return intent != null ? intent : shadowOf(host.getApplication()).getNextStartedActivity();
	}

	static String text(Object where, int id) {
		// Accepts an Activity or a row view as the root to search.
		View view = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Checks the message of the dialog now shown and taps its OK button. */
	static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Idle afterwards so the button listener's posted work has run before the next check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Writes straight to the app's database to set up states the UI cannot reach quickly; args
	 * bind to the ? placeholders in order.
	 */
	static void sql(String sql, Object... args) {
		((GlossarApp) RuntimeEnvironment.getApplication()).dbHelper.getWritableDatabase().execSQL(sql, args);
	}

	static void idle() {
		// Under the paused looper, posted messages run only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
