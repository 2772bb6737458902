/*
 * Tests the Begriffe and Favoriten tabs and the glossary data behind them. The UI tests open a tab
 * through App and wait for the list's Filter work with settle. They then compare the list as
 * rows() reads it, with section separators in brackets followed by row titles. They tap rows and
 * buttons to open details and to add, edit and delete own entries, and check which screen the tab
 * group shows. The data tests call DbHelper and raw SQL to check the numbering of own entries, the
 * title index, the upgrade from an older database and how fillGlossar links items to chapters.
 */
package com.fenritec.vwl2;

import static com.fenritec.vwl2.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

	/**
	 * The list grouped by chapter; Ökonomisches Prinzip sits under both chapters 1 and 2. Shared
	 * by the first test and the upgrade test.
	 */
	static final List<String> BY_CHAPTER = Arrays.asList(
			"[1: Grundbegriffe]", "Bedürfnis", "Knappheit", "Ökonomisches Prinzip",
			"[2: Markt und Preis]", "3-Sektoren-Modell", "Gleichgewichtspreis", "Markt", "Ökonomisches Prinzip",
			"[4: Geld und Konjunktur]", "Geldmenge M1 (4)", "Inflation");

	@Test
	public void begriffeListsAlphabeticallyAndByChapterSearchesAndOpensTheDetail() {
		App app = new App();
		Activity group = app.tap("Begriffe");
		Activity list = app.screen();
		// The list is filled through a Filter on its own thread, so rows exist only after settle.
		settle();
		// Titles starting with a digit go under #, and Ö sorts as O.
		assertEquals(Arrays.asList("[#]", "3-Sektoren-Modell", "[B]", "Bedürfnis", "[G]", "Geldmenge M1 (4)",
				"Gleichgewichtspreis", "[I]", "Inflation", "[K]", "Knappheit", "[M]", "Markt", "[O]",
				"Ökonomisches Prinzip"), rows(list));

		click(list, R.id.buttonChapter);
		assertEquals(BY_CHAPTER, rows(list));

		((EditText) list.findViewById(R.id.begriffeListViewSearchText)).setText("preis");
		settle();
		assertEquals(Arrays.asList("[2: Markt und Preis]", "Gleichgewichtspreis",
				"[4: Geld und Konjunktur]", "Inflation"), rows(list));

		Activity detail = tapRow(app, list, "Gleichgewichtspreis");
		assertTrue(detail instanceof GlossarDetailActivity);
		// The detail became the group's shown view, replacing the list.
		assertSame(detail.getWindow().getDecorView(), App.shownView(group));
		assertEquals("Gleichgewichtspreis", text(detail, R.id.title));
		assertTrue(html(detail).contains("Der Preis, bei dem Angebot und Nachfrage gleich groß sind."));
	}

	@Test
	public void gotoLinkInADefinitionOpensTheLinkedEntry() {
		App app = new App();
		Activity group = app.tap("Begriffe");
		settle();
		Activity detail = tapRow(app, app.screen(), "Bedürfnis");
		// Links to other terms are written as goto: followed by the item id.
		assertTrue(html(detail).contains("<a href=\"goto:1\">Knappheit</a>"));

		WebView web = detail.findViewById(R.id.definition);
		// Calls the web view client as WebView would on a link tap; true means the app handles the
		// link itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "goto:1"));
		App.idle();
		Activity linked = app.screen();
		assertEquals("Knappheit", text(linked, R.id.title));
		// The linked detail opens in the same tab group.
		assertSame(linked.getWindow().getDecorView(), App.shownView(group));
	}

	@Test
	public void starOnTheDetailMakesAFavouriteThatFavoritenLists() {
		App app = new App();
		app.tap("Begriffe");
		settle();
		Activity detail = tapRow(app, app.screen(), "Markt");
		CheckBox star = detail.findViewById(R.id.favorite);
		assertFalse(star.isChecked());
		// Clicking the star sets it; the Favoriten tab then lists Markt alone.
		star.performClick();

		app.tap("Favoriten");
		settle();
		assertEquals(Arrays.asList("[M]", "Markt"), rows(app.screen()));
	}

	@Test
	public void ownEntryIsAddedInAChapterEditedAndDeletedFromBegriffe() {
		App app = new App();
		Activity group = app.tap("Begriffe");
		Activity list = app.screen();
		settle();
		Activity add = open(app, list, R.id.addButton);
		// The chapter spinner is reached as the wrapper's first child.
		Spinner chapters = (Spinner) ((ViewGroup) add.findViewById(R.id.spinnerWrapper)).getChildAt(0);
		chapters.setSelection(2); // "4. Geld und Konjunktur"
		save(add, "Ärger", "Ein eigener Begriff.");
		// Saving returns the group to the list, which already holds the new entry.
		assertSame(list.getWindow().getDecorView(), App.shownView(group));
		// Ä sorts under A.
		assertEquals(Arrays.asList("[#]", "3-Sektoren-Modell", "[A]", "Ärger", "[B]"), rows(list).subList(0, 5));
		// Own entries are numbered from 1000000, so the first one added gets that id.
		Cursor own = ((GlossarApp) list.getApplication()).dbHelper.getItem(1000000);
		own.moveToFirst();
		assertEquals(4, own.getInt(own.getColumnIndex("chapter")));

		// A row's detail button opens the edit screen, filled with the entry.
		Activity edit = open(app, row(list, "Ärger"), R.id.detailButton);
		assertEquals("Ärger", text(edit, R.id.edit1));
		// Saving under a new title replaces the old row instead of adding one.
		save(edit, "Ärgernis", "Geändert.");
		assertTrue(rows(list).contains("Ärgernis"));
		assertFalse(rows(list).contains("Ärger"));

		// Delete on the edit screen removes the entry and brings the list back.
		open(app, row(list, "Ärgernis"), R.id.detailButton).findViewById(R.id.deleteButton).performClick();
		settle();
		assertSame(list.getWindow().getDecorView(), App.shownView(group));
		assertFalse(rows(list).contains("Ärgernis"));
	}

	@Test
	public void favoritenShowsOwnEntriesUnderEigeneAddsSearchesAndOpensTheDetail() {
		App app = new App();
		Activity group = app.tap("Favoriten");
		Activity list = app.screen();
		settle();
		// No favourites are set at the start, so the list is empty.
		assertEquals(Arrays.asList(), rows(list));

		// Eigene switches the list to own entries, and the add button saves into this list.
		click(list, R.id.buttonEigene);
		save(open(app, list, R.id.addButton), "Zins", "Preis für geliehenes Geld.");
		save(open(app, list, R.id.addButton), "Rente", "Einkommen aus Vermögen.");
		// Both own entries, sorted and grouped by first letter.
		assertEquals(Arrays.asList("[R]", "Rente", "[Z]", "Zins"), rows(list));

		((EditText) list.findViewById(R.id.begriffeListViewSearchText)).setText("Geld");
		settle();
		assertEquals(Arrays.asList("[Z]", "Zins"), rows(list));
		Activity detail = tapRow(app, list, "Zins");
		assertEquals("Zins", text(detail, R.id.title));
		assertTrue(html(detail).contains("Preis für geliehenes Geld."));
		assertSame(detail.getWindow().getDecorView(), App.shownView(group));

		group.onBackPressed();
		// Back on the favourites view, own entries are not listed, since none is a favourite.
		click(list, R.id.buttonFavoriten);
		assertEquals(Arrays.asList(), rows(list));

		// Closing the app (or turning the device) destroys its screens, and their receivers with them.
		app.launcher.pause().stop().destroy();
		// No receiver for the update broadcast is left registered once the screens are destroyed.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.fenritec.GlossarApp.dbupdated")).size());
	}

	@Test
	public void upgradeReloadsTheContentAndKeepsFavouritesAndProgress() {
		GlossarApp glossar = (GlossarApp) RuntimeEnvironment.getApplication();
		// Row 3 gets a changed title plus user data: favourite flag, success and next try.
		SQLiteDatabase old = glossar.dbHelper.getWritableDatabase();
		old.execSQL("UPDATE item SET title = 'Alt', favourite = 1, success = 2, nexttry = 12345 WHERE _id = 3");
		// Marks the file as version 60, so the next helper to open it runs its upgrade.
		old.setVersion(60);
		// Closing makes the next helper open the file afresh.
		glossar.dbHelper.close();
		glossar.dbHelper = new DbHelper(glossar); // the next start opens the version 60 database

		App app = new App();
		app.tap("Begriffe");
		Activity list = app.screen();
		settle();
		click(list, R.id.buttonChapter);
		// The content is reloaded: row 3 carries its own title again, so the list is as before.
		assertEquals(BY_CHAPTER, rows(list));
		// The user's columns of row 3 survive the reload.
		assertEquals(Arrays.asList("1", "2", "12345"), columns(glossar.dbHelper.getReadableDatabase().rawQuery(
				"SELECT favourite, success, nextTry FROM item WHERE _id = 3", null), "favourite", "success", "nextTry"));
	}

	@Test
	public void saveItemNumbersOwnEntriesFromAMillionAndFoldsTheTitleIndex() {
		DbHelper db = ((GlossarApp) RuntimeEnvironment.getApplication()).dbHelper;
		Chapter chapter = db.getChapters()[0];
		// An id of 0 saves a new entry; the first gets 1000000 and the next one more.
		assertEquals(1000000, db.saveItem(0, "Ärger", "", chapter));
		assertEquals(1000001, db.saveItem(0, "1. Mai", "", chapter));
		// The index letter drops the umlaut's dots, and the sort title is the folded title in
		// upper case.
		assertEquals(Arrays.asList("A", "ARGER"), columns(db.getItem(1000000), "titleIndex", "sortTitle"));
		// A title starting with a digit is indexed under #.
		assertEquals(Arrays.asList("#"), columns(db.getItem(1000001), "titleIndex"));
	}

	@Test
	public void fillGlossarDeletesMarkedTermsAndLinksATermToEachOfItsChapters() {
		DbHelper db = ((GlossarApp) RuntimeEnvironment.getApplication()).dbHelper;
		// The marked item 9 leaves no row.
		assertEquals(0, db.getItem(9).getCount());
		Cursor links = db.getReadableDatabase().rawQuery(
				"SELECT chapter_id FROM itemChapter WHERE item_id = ? ORDER BY chapter_id", new String[] { "3" });
		List<String> chapters = new ArrayList<String>();
		while (links.moveToNext()) {
			chapters.add(links.getString(0));
		}
		// Item 3 is linked to chapters 1 and 2 in itemChapter.
		assertEquals(Arrays.asList("1", "2"), chapters);
		// The item's own chapter column holds only one of them, 2.
		assertEquals(Arrays.asList("2"), columns(db.getItem(3), "chapter"));
		assertEquals(Arrays.asList("Inflation", "1"), columns(db.getItem(8), "title", "volume")); // a line without the volume field
	}

	// --- helpers ---

	/** Lets every Filter worker finish and publishes its results (and any broadcast it causes). */
	static void settle() {
		// Several rounds, since results published on the main thread can start more filter work
		// that needs a round of its own.
		for (int round = 0; round < 4; round++) {
			App.idle();
			// Filter runs its work on a handler thread named Filter; each such looper that has not
			// quit is idled by hand, as idling the main looper does not reach it.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && "Filter".equals(looper.getThread().getName())
						&& !((ShadowPausedLooper) Shadow.extract(looper)).hasQuit()) {
					shadowOf(looper).idle();
				}
			}
		}
		// A last main idle publishes what the final round produced.
		App.idle();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		settle();
	}

	/** Taps a button that opens a screen in the tab group and returns that screen. */
	static Activity open(App app, Object where, int id) {
		View button = where instanceof Activity ? ((Activity) where).findViewById(id) : ((View) where).findViewById(id);
		button.performClick();
		App.idle();
		// The group's newest child is the screen the button opened.
		return app.screen();
	}

	static void save(Activity add, String title, String definition) {
		((EditText) add.findViewById(R.id.edit1)).setText(title);
		((EditText) add.findViewById(R.id.edit2)).setText(definition);
		add.findViewById(R.id.saveButton).performClick();
		// Saving goes back through the list's filter, so settle waits for the new rows.
		settle();
	}

	/** The list as the user reads it: separators as "[text]", then row titles. */
	static List<String> rows(Activity screen) {
		ListView listView = screen.findViewById(R.id.begriffeListView);
		ListAdapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Positions start after the header views, which the adapter also counts.
		for (int p = listView.getHeaderViewsCount(); p < adapter.getCount(); p++) {
			// A new row view per position, with no recycled view.
			View row = adapter.getView(p, null, listView);
			// A separator shows only on a section's first row.
			if (row.findViewById(R.id.separator).getVisibility() == View.VISIBLE) {
				rows.add("[" + text(row, R.id.separator) + "]");
			}
			rows.add(text(row, R.id.rowTitle));
		}
		return rows;
	}

	static View row(Activity screen, String title) {
		ListView listView = screen.findViewById(R.id.begriffeListView);
		// Builds the row view for that title so its buttons can be found.
		return listView.getAdapter().getView(position(listView, title), null, listView);
	}

	static int position(ListView listView, String title) {
		for (int p = listView.getHeaderViewsCount(); p < listView.getCount(); p++) {
			if (title.equals(text(listView.getAdapter().getView(p, null, listView), R.id.rowTitle))) {
				return p;
			}
		}
		// Fails the test when no row has that title.
		throw new AssertionError("no row " + title);
	}

	static Activity tapRow(App app, Activity screen, String title) {
		ListView listView = screen.findViewById(R.id.begriffeListView);
		int p = position(listView, title);
		// Clicks the row as the list does, then idles so the detail starts.
		listView.performItemClick(listView.getAdapter().getView(p, null, listView), p, listView.getItemIdAtPosition(p));
		App.idle();
		return app.screen();
	}

	static String html(Activity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.definition)).getLastLoadDataWithBaseURL().data;
	}

	static List<String> columns(Cursor c, String... names) {
		// Reads the first row by column name and closes the cursor, so the caller must not use it
		// afterwards.
		c.moveToFirst();
		List<String> values = new ArrayList<String>();
		for (String name : names) {
			values.add(c.getString(c.getColumnIndex(name)));
		}
		c.close();
		return values;
	}
}
