/*
 * Robolectric tests of the tab host at start: the seven tab titles as drawn, with the first tab's
 * group in front; a dialog built from the "Msg" and "Link" launch extras, whose positive button
 * starts a view intent for the link; and a re-tap of the current tab, which returns its group to
 * the first screen and scrolls the Begriffe list back to the top. Each test builds its own TabHost
 * and looks into the tab groups through their LocalActivityManager and App.shownView.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void tabHostShowsTheSevenTabsWithBegriffeFirst() {
		TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
		TabWidget tabs = host.getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab's indicator view carries an R.id.title text, so the titles are read as the
			// user sees them.
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}
		assertEquals(Arrays.asList("Begriffe", "Favoriten", "Lernkarten", "Tests", "Statistik", "Hilfe", "Info"), titles);
		// The Begriffe group is the current activity right after setup, so the first tab is the
		// one selected at launch.
		assertTrue(host.getCurrentActivity() instanceof BegriffeActivitiyGroup);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchMessageShowsADialogWhoseButtonOpensTheLink() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabHost.class)
				.putExtra("Msg", "Neue Auflage erschienen").putExtra("Link", "https://publisher.example/neu");
		Activity host = Robolectric.buildActivity(TabHost.class, intent).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Neue Auflage erschienen", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work queued by the click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://publisher.example/neu", opened.getDataString());
	}

	@Test
	public void tappingTheCurrentTabAgainReturnsItsGroupToTheFirstScreen() {
		// visible() makes the window visible, which the layout and scroll checks below need.
		TabHost host = Robolectric.buildActivity(TabHost.class).setup().visible().get();
		// Position 4 is the Statistik tab, by the title order the first test checks.
		host.getTabWidget().getChildTabViewAt(4).performClick();
		TabGroupActivitiy group = (TabGroupActivitiy) host.getCurrentActivity();
		// Each tab runs a group activity; the screen shown inside it is its LocalActivityManager's
		// current activity.
		Activity overview = group.getLocalActivityManager().getCurrentActivity();
		assertTrue(overview instanceof StatisticOverview);

		overview.findViewById(R.id.lernkartenButton).performClick();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof StatisticDetail);
		assertNotSame(overview.getWindow().getDecorView(), App.shownView(group));

		host.getTabWidget().getChildTabViewAt(4).performClick();
		assertEquals(4, host.getTabHost().getCurrentTab());
		// assertSame proves the re-tap shows the very same overview view again, not a new one.
		assertSame(overview.getWindow().getDecorView(), App.shownView(group));

		// Begriffe: a re-tap scrolls the list back to the top, also after a detail was closed.
		host.getTabWidget().getChildTabViewAt(0).performClick();
		BegriffeActivitiyGroup begriffe = (BegriffeActivitiyGroup) host.getCurrentActivity();
		ListView list = begriffe.getOverview().findViewById(R.id.begriffeListView);
		// A fresh row from getView serves as the clicked view; position and id are both 3.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getItemIdAtPosition(3));
		assertTrue(begriffe.getLocalActivityManager().getCurrentActivity() instanceof GlossarDetailActivity);
		begriffe.onBackPressed();
		// Scrolling to the last row and idling moves the list away from the top, the precondition
		// for the re-tap check.
		list.setSelection(list.getCount() - 1);
		App.idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		host.getTabWidget().getChildTabViewAt(0).performClick();
		App.idle();
		assertEquals(0, list.getFirstVisiblePosition());
	}
}
