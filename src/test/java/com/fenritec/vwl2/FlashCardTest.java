/*
 * Tests the flash-card tab end to end. Each test opens the Lernkarten tab through App and keeps
 * the tab group, the FlashCard child it shows and the application's DbHelper. It then turns cards
 * with touches on the front web view, answers them, and picks chapters and card groups through the
 * SelectCards list screens. Checks read both the screen (web view HTML, animator children, star
 * drawables) and the item table through raw SQL. The rule tests call DbHelper directly, with no
 * screen in between, to pin the rescheduling interval, the card-group counts and the star
 * thresholds.
 */
package com.fenritec.vwl2;

import static com.fenritec.vwl2.App.confirm;
import static com.fenritec.vwl2.App.sql;
import static com.fenritec.vwl2.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FlashCardTest {
	private App app;
	private TabGroupActivitiy group;
	/**
	 * The one FlashCard instance the tab shows; the first test checks that choosing a card group
	 * brings this same window back into the tab group rather than another card screen.
	 */
	private FlashCard card;
	/**
	 * Read once in start; cursors() later puts a new DbHelper on the application, but this field
	 * keeps pointing at the first one.
	 */
	private DbHelper db;

	@Before
	public void start() {
		app = new App();
		group = (TabGroupActivitiy) app.tap("Lernkarten");
		// screen() returns the group's newest child, which right after the tab opens is the flash
		// card.
		card = (FlashCard) app.screen();
		db = ((GlossarApp) RuntimeEnvironment.getApplication()).dbHelper;
	}

	@Test
	public void chapterAndCardGroupChosenInSelectCardsAreTheCardsShown() {
		pick(3, 3); // Kapitel 1, Alle Karten
		// Chapter 1 holds two cards, and before any answer both are counted as still to go.
		assertTrue(selection().endsWith("(Alle Karten)\nnoch 2 Karten"));
		String known = title();
		// Which of the two comes first is not fixed, so the test only records it.
		assertTrue(Arrays.asList("Knappheit", "Bedürfnis").contains(known));
		answer(true, true);

		card.findViewById(R.id.SelectCards).performClick();
		// Reopening the selection and picking chapter row 3 leaves the card-group list of chapter
		// 1 as the newest child.
		clickRow(app.screen(), 3);
		Activity groups = app.screen();
		// One right answer moved that card's nexttry into the future, so only one of the two is
		// due; row 3 still counts both, and row 5, the group known once, holds just the answered
		// card.
		assertEquals("Karten jetzt zu repetieren: 1", text(row(groups, 1), R.id.chapterTitle));
		assertEquals("2", text(row(groups, 3), R.id.count));
		assertEquals("1-mal gewusst", text(row(groups, 5), R.id.title));
		assertEquals("1", text(row(groups, 5), R.id.count));
		clickRow(groups, 5);

		// Picking the group stores chapter 1 and success value 1 in the shared preferences.
		assertEquals(1, prefs().getInt("onlyChapter", 0));
		assertEquals(1, prefs().getInt("onlyKnownTimes", -1));
		// The card screen is the tab group's shown view again, and the selection line now names
		// the group with its single card.
		assertEquals(card.getWindow().getDecorView(), App.shownView(group));
		assertTrue(selection().endsWith("(1-mal gewusst)\nnoch 1 Karte"));
		// The group shows the answered card although its next try lies about twelve minutes ahead.
		assertEquals(known, title());
	}

	@Test
	public void turnedCardAnsweredRightIsRescheduledAndWrongIsDueInFiveMinutes() {
		// A touch on the front turns the card: the animator shows child 1, the back, and the
		// answer buttons appear.
		tap(R.id.flashCard);
		ViewAnimator sides = card.findViewById(R.id.viewAnimator);
		assertEquals(1, sides.getDisplayedChild());
		assertEquals(View.VISIBLE, card.findViewById(R.id.buttonRight).getVisibility());
		String first = title();
		// The back HTML wraps linked terms in tags, so they are stripped before looking for the
		// stored definition.
		assertTrue(back().replaceAll("<[^>]*>", "").contains(definition(first))); // links stripped

		// Taken in seconds before the answer, so the expected next try is now plus the interval;
		// near allows two seconds of drift.
		long now = System.currentTimeMillis() / 1000;
		card.findViewById(R.id.buttonRight).performClick();
		// Answering flips back to the front and hides the buttons until the next turn.
		assertEquals(0, sides.getDisplayedChild());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.buttonRight).getVisibility());
		Integer[] right = progress(first); // success, failed, nexttry
		assertEquals(1, (int) right[0]);
		assertNull(right[1]);
		// A first right answer gets the smallest interval, 0.2 h = 720 s.
		near(now + 720, right[2]); // floor of 0.2 h

		// The next card shown, since the first is no longer due.
		String second = title();
		tap(R.id.flashCard);
		card.findViewById(R.id.buttonFalse).performClick();
		Integer[] wrong = progress(second);
		// A wrong answer counts a failure and makes the card due again in 300 s, five minutes.
		assertNull(wrong[0]);
		assertEquals(1, (int) wrong[1]);
		near(now + 300, wrong[2]);
	}

	@Test
	public void rightAnswerCrossingAStarThresholdShowsTheHepStarScreen() {
		pick(3, 1); // Kapitel 1, Lernsystem: 2 cards
		// One of chapter 1's two cards known is 50%, enough for the first star; the star screen is
		// left open to inspect it.
		answer(true, false);
		ViewAnimator screen = card.findViewById(R.id.InfoViewAnimator);
		// Child 1 of the info animator is the star screen; child 0 is the card.
		assertEquals(1, screen.getDisplayedChild());
		assertEquals("Sie haben einen hep-Stern gewonnen!", text(card.getWindow().getDecorView(), R.id.header));
		assertTrue(text(card.getWindow().getDecorView(), R.id.text2).contains("mehr als 50%"));
		assertEquals(R.drawable.stargold, starRes(R.id.star1));
		assertEquals(R.drawable.stargrey, starRes(R.id.star2));
		// The star is stored for the chapter, not only shown.
		assertEquals(1, db.getChapter(1, 1).hepStarsFlashcards);

		card.findViewById(R.id.weiterButton).performClick();
		assertEquals(0, screen.getDisplayedChild());
	}

	@Test
	public void withNoCardDueTheScreenCountsDownToTheNextDueCard() {
		// Remembered so it can be made due later; the wrong answer makes it due in five minutes.
		String wrong = title();
		answer(false, true);
		// Seven right answers push each answered card at least 720 s ahead, so the wrong card is
		// due first and nothing is due now.
		for (int i = 0; i < 7; i++) answer(true, true);
		// The countdown starts near five minutes; the pattern also accepts up to ten seconds less,
		// for time spent since the wrong answer.
		assertTrue(front(), front().matches(".*gesperrt. Es geht noch 00:0(5.00|4.5\\d) bis zur Freigabe.*"));

		// leaving the app and coming back at once: the card stops and starts, and one countdown runs on
		List<Cursor> cursors = cursors();
		// Names of the lifecycle callbacks the card gets while the launcher leaves and returns.
		List<String> steps = new ArrayList<>();
		// A dynamic proxy implements every callback by recording its name; returning null suits
		// them all since they return nothing.
		card.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					steps.add(method.getName());
					return null;
				}));
		// Moves the launcher through leave-and-return; the card, a child of the tab group, gets
		// the matching callbacks.
		app.launcher.pause().stop().restart().resume();
		// The Pre and Post callbacks that newer platform levels add are filtered out, so only the
		// four main steps are compared.
		assertEquals("[onActivityPaused, onActivityStopped, onActivityStarted, onActivityResumed]",
				steps.stream().filter(s -> !s.contains("Pre") && !s.contains("Post")).collect(Collectors.toList()).toString());
		// One second of main-looper time lets the countdown run a tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the start's reload and lock-time look-up, then one tick's: all closed but the cards shown
		assertEquals("[true, true, false, true]", cursors.stream().map(Cursor::isClosed).collect(Collectors.toList()).toString());

		// Puts the wrongly answered card's next try one second in the past, so the next tick finds
		// a due card.
		sql("UPDATE item SET nexttry = ? WHERE title = ?", System.currentTimeMillis() / 1000 - 1, wrong);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The countdown ends by showing that card, the only one due.
		assertEquals(wrong, title());
		assertTrue(selection().endsWith("noch 1 Karte"));
	}

	@Test
	public void resetRowsInSelectCardsClearTheProgress() {
		// Eight right answers leave both chapters with progress and stars to reset.
		for (int i = 0; i < 8; i++) answer(true, true);
		card.findViewById(R.id.SelectCards).performClick();
		Activity chapters = app.screen();
		clickRow(chapters, 4); // Kapitel 2
		Activity groups = app.screen();
		// Row 6 of a chapter's group list resets that chapter only.
		row(groups, 6).performClick(); // its reset row
		confirm("Lernkarten zurücksetzen");
		// Markt is only in chapter 2 and loses its success, while Knappheit, only in chapter 1,
		// keeps it.
		assertNull(progress("Markt")[0]);
		assertEquals(1, (int) progress("Knappheit")[0]);
		assertEquals(0, db.getChapter(2, 1).hepStarsFlashcards);
		// With chapter 2 reset, all four of its cards are due again.
		assertEquals("Karten jetzt zu repetieren: 4", text(row(groups, 1), R.id.chapterTitle));

		// Back in the tab group shows the chapter list again, whose row 6 resets every chapter.
		group.onBackPressed();
		row(chapters, 6).performClick(); // reset all
		confirm("Alle Lernkarten zurücksetzen");
		assertEquals("Lernkarten Zurückgesetzt", ShadowToast.getTextOfLatestToast());
		assertNull(progress("Knappheit")[0]);
		assertEquals(0, db.getChapter(1, 1).hepStarsFlashcards);
	}

	// ---- rules

	@Test
	public void learningSystemIntervalIsTwoToTheSuccessLessFailedMinusThreeHoursWithinFloorAndCeiling() {
		near(720, secondsAfterRight(0, 0)); // 2^0-3 < 0.2 h -> 0.2 h
		near(13 * 3600, secondsAfterRight(4, 0)); // 2^4-3 = 13 h
		// One failure weighs 1.2 here: the exponent 4 - 1.2 = 2.8 gives (6.96 - 3) h, about 14,271
		// s.
		near((int) ((Math.pow(2, 2.8) - 3) * 3600), secondsAfterRight(4, 1));
		// 2^40 hours is far past the cap, so the interval is one year, 31,536,000 s.
		near(24 * 365 * 3600, secondsAfterRight(40, 0)); // ceiling of one year
		// Each right answer adds one to the success it was given, so the last value set, 40,
		// becomes 41.
		assertEquals(41, (int) progress("Knappheit")[0]);
	}

	@Test
	public void cardGroupsCountDueCardsAllCardsAndCardsPerSuccessValue() {
		long now = System.currentTimeMillis() / 1000;
		// Ids 3 and 4 get success 2 and a next try well ahead, so they are not due.
		sql("UPDATE item SET success = 2, nexttry = ? WHERE _id IN (3, 4)", now + 999);
		// Id 5 gets success 1 and has been due since one second ago.
		sql("UPDATE item SET success = 1, nexttry = ? WHERE _id = 5", now - 1);
		CardGroups[] g = db.getCardGroups(2, 1, false); // ids 3..6, 6 never tried
		// Two fixed entries, due and all, then one per success value present: 0, 1 and 2.
		assertEquals(5, g.length);
		// The due count is 2: id 5, due a second ago, and id 6, never tried.
		assertEquals(2, g[0].allCardsCount);
		assertEquals(4, g[1].count);
		// Success groups follow in rising order; the never-tried id 6 counts under success 0.
		assertEquals(Arrays.asList("0:1", "1:1", "2:2"), Arrays.asList(
				g[2].success + ":" + g[2].count, g[3].success + ":" + g[3].count, g[4].success + ":" + g[4].count));

		// With no favourites set, the call still gives the two fixed entries, both zero.
		CardGroups[] none = db.getCardGroups(0, 0, true); // no favourites: still due and all rows
		assertEquals(2, none.length);
		assertEquals(0, none[0].allCardsCount + none[1].count);
	}

	@Test
	public void starsAreOneFromHalfTwoFromThreeQuartersThreeFrom95PercentOfTheChapterKnown() {
		pick(4, 3); // Kapitel 2, Alle Karten: 4 cards
		int[] stars = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each right answer marks one more of chapter 2's four cards known.
			answer(true, true);
			stars[i] = db.getChapter(2, 1).hepStarsFlashcards;
		}
		// 1 of 4 known is 25%, no star; 2 of 4 is 50%, one; 3 of 4 is 75%, two; 4 of 4 is past
		// 95%, three.
		assertEquals("[0, 1, 2, 3]", Arrays.toString(stars));
		// All four cards answered right count toward the stars.
		assertEquals(4, db.countMarkedItemForStars(2, 1));
	}

	// ---- helpers

	private void pick(int chapterRow, int groupRow) {
		card.findViewById(R.id.SelectCards).performClick();
		clickRow(app.screen(), chapterRow);
		clickRow(app.screen(), groupRow);
	}

	/** Turns the card, answers it and, when asked, closes a star screen with Weiter. */
	private void answer(boolean right, boolean closeStars) {
		// Sends the touch that turns the card before answering.
		tap(R.id.flashCard);
		card.findViewById(right ? R.id.buttonRight : R.id.buttonFalse).performClick();
		// A star screen may follow a right answer; it is closed only when the caller asks and it
		// is showing.
		if (closeStars && ((ViewAnimator) card.findViewById(R.id.InfoViewAnimator)).getDisplayedChild() == 1) {
			card.findViewById(R.id.weiterButton).performClick();
		}
	}

	/**
	 * Sends a down and an up at (5, 5) to the view instead of performClick, as a finger would on
	 * the web view.
	 */
	private void tap(int webView) {
		View v = card.findViewById(webView);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private String selection() {
		// The SelectCards button's text shows the chosen group and how many cards are left.
		return text(card.getWindow().getDecorView(), R.id.SelectCards);
	}

	private String front() {
		// The front is loaded with loadData and the back with loadDataWithBaseURL, so each is read
		// from its own shadow record.
		return shadowOf((WebView) card.findViewById(R.id.flashCard)).getLastLoadData().data;
	}

	private String back() {
		return shadowOf((WebView) card.findViewById(R.id.flashCard2)).getLastLoadDataWithBaseURL().data;
	}

	private String title() {
		// The card title is the first bold run of the front HTML; a front without one makes
		// substring throw.
		String f = front();
		return f.substring(f.indexOf("<b>") + 3, f.indexOf("</b>"));
	}

	private static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.ChapterListView);
		// Measures and lays out the list at 480 by 4000 px so rows exist as children without a
		// real screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Child views start at the first visible position, so the list position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(Activity a, int position) {
		ListView list = a.findViewById(R.id.ChapterListView);
		// Clicks the row as the list would, with its view, position and id, then idles so the new
		// screen starts.
		list.performItemClick(row(a, position), position, list.getItemIdAtPosition(position));
		App.idle();
	}

	private int starRes(int id) {
		// The resource id the star drawable was made from, to tell gold from grey.
		return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private android.content.SharedPreferences prefs() {
		return ((GlossarApp) RuntimeEnvironment.getApplication()).prefs;
	}

	private String definition(String title) {
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT definition FROM item WHERE title = ?", new String[] { title })) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** success, failed and nexttry of a card (null where not set). */
	private Integer[] progress(String title) {
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT success, failed, nexttry FROM item WHERE title = ?", new String[] { title })) {
			c.moveToFirst();
			Integer[] r = new Integer[3];
			// getInt gives 0 for a null column, so isNull keeps unset values apart from zero.
			for (int i = 0; i < 3; i++) r[i] = c.isNull(i) ? null : c.getInt(i);
			return r;
		}
	}

	/** Keeps each flash-card cursor the database hands out from now on. */
	private List<Cursor> cursors() {
		List<Cursor> cursors = new ArrayList<>();
		GlossarApp glossar = (GlossarApp) RuntimeEnvironment.getApplication();
		// Puts on the application a DbHelper that records each cursor findNextItem returns, so a
		// test can check later which were closed; the db field keeps the old helper.
		glossar.dbHelper = new DbHelper(glossar) {
			@Override
			public Cursor findNextItem(boolean selectOnlyForNextTry) {
				Cursor c = super.findNextItem(selectOnlyForNextTry);
				cursors.add(c);
				return c;
			}
		};
		return cursors;
	}

	private static void near(long expected, int actual) {
		// Allows two seconds either way for time passing between the reading of now and the write.
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 2);
	}

	/** Sets Knappheit's success and failed, answers it right and returns its nexttry less now. */
	private int secondsAfterRight(int success, int failed) {
		// Id 1 is the Knappheit card that progress reads back.
		sql("UPDATE item SET success = ?, failed = ? WHERE _id = 1", success, failed);
		Cursor c = db.getItem(1);
		c.moveToFirst();
		// Taken from the helper before the answer, so the difference is the interval the answer
		// set.
		int now = db.getNowInt();
		db.flashCardright(c);
		// The card cursor is closed here, since nothing else holds it.
		c.close();
		return progress("Knappheit")[2] - now;
	}
}
