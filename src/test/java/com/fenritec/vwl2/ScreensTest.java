/*
 * Tests the Statistik, Hilfe and Info tabs and the link list. Each test starts the app through
 * App, or builds one screen on its own. It sets progress and stars straight through DbHelper, then
 * taps tabs and buttons and reads texts, star drawables and started intents. The overview shows
 * the stars as a share of 24, rounded to a whole percent, with a comment picked by band and ten
 * small stars folded into one big star. Intents sent outside the tab groups are read from the host
 * or the application through App.nextStarted.
 */
package com.fenritec.vwl2;

import static com.fenritec.vwl2.App.confirm;
import static com.fenritec.vwl2.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void statistikShowsStarsPerChapterAndResetsClearProgress() {
		App app = new App();
		DbHelper db = ((GlossarApp) app.host.getApplication()).dbHelper;
		// Card 1 answered right once gives one of chapter 1's two cards known.
		Cursor card = db.getItem(1);
		card.moveToFirst();
		db.flashCardright(card);
		db.setHepStarsItems(1, 1, 3);
		// Question 101, with every answer set to its right value and saved, counts as one question
		// answered right.
		Question question = new Question(101, db);
		for (Answer answer : question.answers) answer.givenAnswer = answer.istrue;
		question.save();
		db.setHepStarsQuestions(1, 1, 2);

		app.tap("Statistik");
		Activity overview = app.screen();
		// 3 card stars and 2 test stars make 5 of 24, 20.8%, shown rounded as 21%.
		assertEquals("21% - 5 hep-Sterne", text(overview, R.id.starInfo));
		assertEquals("üben, üben, üben.", text(overview, R.id.starComment));
		// Five small stars are gold, the sixth grey.
		assertEquals(R.drawable.stargold, drawable(overview, R.id.star5));
		assertEquals(R.drawable.stargrey, drawable(overview, R.id.star6));

		overview.findViewById(R.id.lernkartenButton).performClick();
		List<View> rows = rows(app.screen());
		// Three chapter rows, for chapters 1, 2 and 4, then the reset row.
		assertEquals(4, rows.size());
		assertEquals("1 Grundbegriffe", text(rows.get(0), R.id.chapter));
		assertEquals("1 von 2 gewusst (50%)", text(rows.get(0), R.id.subTitle));
		// Chapter 1's card stars were set to 3, so star3 is gold.
		assertEquals(R.drawable.stargold, drawable(rows.get(0), R.id.star3));
		assertEquals("4 Geld und Konjunktur", text(rows.get(2), R.id.chapter));
		assertEquals("Alle Karten zurücksetzen", text(rows.get(3), R.id.text));

		// Tapping the tab again brings the group back to the overview.
		app.tap("Statistik");
		overview.findViewById(R.id.testsButton).performClick();
		rows = rows(app.screen());
		// Question 101 is 1 of chapter 1's 9 questions, 11.1% shown as 11%; the 2 test stars set
		// light only up to star2.
		assertEquals("1 von 9 gewusst (11%)", text(rows.get(0), R.id.subTitle));
		assertEquals(R.drawable.stargold, drawable(rows.get(0), R.id.star2));
		assertEquals(R.drawable.stargrey, drawable(rows.get(0), R.id.star3));
		// The percentage is padded to two places, hence the space before 0.
		assertEquals("0 von 3 gewusst ( 0%)", text(rows.get(2), R.id.subTitle));
		rows.get(3).performClick();
		confirm("Alle Tests zurücksetzen");
		assertEquals("Tests Zurückgesetzt", ShadowToast.getTextOfLatestToast());
		// Resetting the tests leaves only the 3 card stars.
		assertEquals(3, db.countStars());
		assertEquals(0, db.countAllQuestionsAnswered());
		// The list shown now is rebuilt with the reset values.
		assertEquals("0 von 9 gewusst ( 0%)", text(rows(app.screen()).get(0), R.id.subTitle));
		assertEquals(R.drawable.stargrey, drawable(rows(app.screen()).get(0), R.id.star2));
		app.tap("Info");
		// Changed while another tab is shown, so returning must reload the list.
		db.setHepStarsQuestions(1, 1, 1);
		app.tap("Statistik");
		// Star1 lights from the new value, so the test list was reloaded on return.
		assertEquals(R.drawable.stargold, drawable(rows(app.screen()).get(0), R.id.star1));

		// The overview reloads when shown again by going back and on returning from another tab.
		app.tap("Statistik");
		// 3 card stars and the 1 test star left make 4 of 24, 16.7%, shown as 17%.
		assertEquals("17% - 4 hep-Sterne", text(overview, R.id.starInfo));
		app.tap("Info");
		db.setHepStarsItems(2, 1, 3);
		app.tap("Statistik");
		// Chapter 2's 3 card stars raise it to 7 of 24, 29.2%, shown as 29%.
		assertEquals("29% - 7 hep-Sterne", text(overview, R.id.starInfo));
		overview.findViewById(R.id.deleteButton).performClick();
		// The overview's delete button resets tests and cards together after this question.
		confirm("Test und Lernkarten zurücksetzen?");
		assertEquals(0, db.countStars());
		assertEquals(0, db.countAllCardsAnswered());
		assertEquals("0% - 0 hep-Sterne", text(overview, R.id.starInfo));
		assertEquals(R.drawable.stargrey, drawable(overview, R.id.star1));
	}

	@Test
	public void starOverviewSplitsTensIntoBigStarsAndPicksTheCommentByShare() {
		App app = new App();
		DbHelper db = ((GlossarApp) app.host.getApplication()).dbHelper;
		app.tap("Statistik");
		Activity overview = app.screen();
		// With no stars the lowest band's comment shows and the first big star is grey.
		assertEquals("Aller Anfang ist schwer.", text(overview, R.id.starComment));
		assertEquals(R.drawable.star10grey, drawable(overview, R.id.bigStar1));

		// 4 chapters give at most 24 stars; 12 stars are one big and two small ones, half of all.
		for (int chapter = 1; chapter <= 4; chapter++) db.setHepStarsItems(chapter, 1, 3);
		app.tap("Info");
		app.tap("Statistik");
		// 12 of 24 is exactly 50%, which already takes the next comment.
		assertEquals("50% - 12 hep-Sterne", text(overview, R.id.starInfo));
		assertEquals("Sie sind auf dem richtigen Weg.", text(overview, R.id.starComment));
		// Ten stars fill a big star, so 12 shows one big gold star and two small gold ones.
		assertEquals(R.drawable.star10gold, drawable(overview, R.id.bigStar1));
		assertEquals(R.drawable.star10grey, drawable(overview, R.id.bigStar2));
		assertEquals(R.drawable.stargold, drawable(overview, R.id.star2));
		assertEquals(R.drawable.stargrey, drawable(overview, R.id.star3));

		// 18 of 24 is exactly 75%, the lower edge of the next band.
		db.setHepStarsQuestions(1, 1, 3);
		db.setHepStarsQuestions(2, 1, 3);
		app.tap("Info");
		app.tap("Statistik");
		assertEquals("Wow! Sie können was!", text(overview, R.id.starComment));
		// 18 is one big star and 8 small ones, so star8 is gold and star9 grey.
		assertEquals(R.drawable.stargold, drawable(overview, R.id.star8));
		assertEquals(R.drawable.stargrey, drawable(overview, R.id.star9));
	}

	@Test
	public void hilfeShowsItsSectionsAndItsButtonsSendTheirIntents() {
		App app = new App();
		// The activity the Hilfe tab shows holds the list itself, with no group child in between.
		List<View> rows = rows(app.tap("Hilfe"));
		List<String> titles = new ArrayList<String>();
		List<View> buttons = new ArrayList<View>();
		for (View row : rows) {
			// Section rows carry a subtitle and action rows a button; a row is checked for both.
			if (row.findViewById(R.id.subTitle) != null) titles.add(text(row, R.id.subTitle));
			if (row.findViewById(R.id.button) != null) buttons.add(row.findViewById(R.id.button));
		}
		assertEquals(Arrays.asList("AR", "Begriffe", "Lernkarten", "Tests", "Statistik", "Tipps", "Feedback"), titles);
		// Row 1 is the text under the first section.
		assertEquals("Zu jedem Kapitel gibt es weiterführende Links.", text(rows.get(1), R.id.text));
		assertTrue(text(rows.get(7), R.id.text).startsWith("Unter Tests prüfen Sie Ihr Wissen"));
		// Three action buttons: rate, recommend and feedback, in that order.
		assertEquals(3, buttons.size());

		buttons.get(0).performClick();
		Intent rate = app.nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.fenritec.vwl2", rate.getDataString());
		buttons.get(1).performClick();
		Intent recommend = app.nextStarted();
		// The recommendation is a mail with subject and text filled in, and the recipient left to
		// the user.
		assertEquals(Intent.ACTION_SENDTO, recommend.getAction());
		assertEquals("mailto:", recommend.getDataString());
		assertEquals("Tipp: die App VWL Glossar", recommend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(recommend.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("publisher.example/app"));
		buttons.get(2).performClick();
		Intent feedback = app.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals("feedback@publisher.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Rückmeldung zur App VWL Glossar", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void infoShowsTextsBooksCoversButtonsVersionAndScrollArrows() {
		App app = new App();
		Activity info = app.tap("Info");
		// The page text is read back decoded, so HTML tags can be searched.
		assertTrue(data(info, R.id.bibliLabel).contains("<b>VWL Glossar</b>"));
		assertTrue(data(info, R.id.bibliLabel).contains("bgcolor=\"#e3edf5\""));
		assertTrue(data(info, R.id.bibliLabel2).contains("<b>Das Lehrbuch</b>"));
		// Only two books are shown; no view exists for a third.
		assertNull(info.findViewById(R.id.horizontal3));
		assertNull(info.findViewById(R.id.info_for_book3));
		assertEquals("version 1.0 - 64", text(info, R.id.version_number));

		// Each button starts one intent with this action and data.
		assertOpens(app, info, R.id.info_for_book, Intent.ACTION_VIEW, "https://publisher.example/buch1");
		assertOpens(app, info, R.id.info_for_book2, Intent.ACTION_VIEW, "https://publisher.example/buch2");
		assertOpens(app, info, R.id.hep_web_site, Intent.ACTION_VIEW, "https://publisher.example");
		assertOpens(app, info, R.id.hep_phone, Intent.ACTION_DIAL, "tel:+41000000000");
		assertOpens(app, info, R.id.hep_agb, Intent.ACTION_VIEW, "https://publisher.example/agb");
		assertOpens(app, info, R.id.hep_datenschutz, Intent.ACTION_VIEW, "https://publisher.example/datenschutz");
		// Mail buttons go through a chooser that wraps a send intent.
		Intent mail = chosen(app, info, R.id.hep_mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Rückmeldung zur App VWL Glossar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent credit = chosen(app, info, R.id.fenritec_credit);
		assertEquals(Intent.ACTION_SEND, credit.getAction());
		assertEquals("contact@developer.example", credit.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		ViewAnimator animator = (ViewAnimator) info.findViewById(R.id.InfoViewAnimator);
		// The second cover's button shows child 1 with the second cover, and tapping that cover
		// returns to child 0.
		info.findViewById(R.id.imageButton12).performClick();
		assertEquals(1, animator.getDisplayedChild());
		assertEquals(R.drawable.cover2, drawable(info, R.id.imageButton2));
		info.findViewById(R.id.imageButton2).performClick();
		assertEquals(0, animator.getDisplayedChild());

		View left = info.findViewById(R.id.leftArrow);
		View right = info.findViewById(R.id.rightArrow);
		// The scrolling book row is the first child of the arrows' parent.
		View books = ((ViewGroup) left.getParent()).getChildAt(0);
		// At the start only the right arrow shows.
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		// Scrolling to the far end swaps the arrows, and scrolling back to the start swaps them
		// again, with no layout pass in between.
		books.scrollTo(1000, 0);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		books.scrollTo(0, 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void linkListShowsLinksByChapterOpensThemAndScrollsToABroadcastChapter() {
		// The link list runs on its own, outside the tab host.
		ActivityController<LinkList> started = Robolectric.buildActivity(LinkList.class).setup().visible();
		Activity links = started.get();
		List<String> texts = new ArrayList<String>();
		for (View row : rows(links)) texts.add(((TextView) row).getText().toString());
		// A header row for each chapter comes before that chapter's links.
		assertEquals(Arrays.asList("Kapitel: 1", "Knappheit im Alltag", "Bedürfnisse und Güter", "Kapitel: 4", "Geld und Geldmenge", "Inflation messen"), texts);

		ListView list = (ListView) links.findViewById(R.id.listView);
		// Position 2 is the second link of chapter 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent opened = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://publisher.example/beduerfnisse", opened.getDataString());

		// A short screen (h200dp) lets the list scroll: chapter 4's first link goes 100 px from the top.
		assertEquals(0, list.getFirstVisiblePosition());
		// A local broadcast named inAPP carries the chapter to scroll to.
		LocalBroadcastManager.getInstance(links).sendBroadcast(new Intent("inAPP").putExtra("inAPP", "4"));
		// Two seconds let any delayed scroll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The child index is the position less the first visible one, since only shown rows are
		// children.
		assertEquals(100, list.getChildAt(4 - list.getFirstVisiblePosition()).getTop());

		// A closed list no longer takes the broadcast.
		started.pause().stop().destroy();
		// sendBroadcast returns false when no registered receiver matched, so the destroyed list
		// has dropped its receiver.
		assertFalse(LocalBroadcastManager.getInstance(links).sendBroadcast(new Intent("inAPP").putExtra("inAPP", "1")));
	}

	private static void assertOpens(App app, Activity screen, int button, String action, String data) {
		screen.findViewById(button).performClick();
		Intent intent = app.nextStarted();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private static Intent chosen(App app, Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent chooser = app.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual intent as its extra.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The page as a WebView reads loadData's text: a URL, which ends at a bare '#', with %xx decoded. */
	private static String data(Activity screen, int webView) {
		return Uri.decode(shadowOf((WebView) screen.findViewById(webView)).getLastLoadData().data.split("#")[0]);
	}

	private static List<View> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.ChapterListView);
		// Screens whose list is not ChapterListView are read through listView.
		if (list == null) list = (ListView) screen.findViewById(R.id.listView);
		List<View> rows = new ArrayList<View>();
		// Every row is built from the adapter, not only the rows on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	private static int drawable(Activity a, int id) {
		return drawable(a.getWindow().getDecorView(), id);
	}

	private static int drawable(View root, int id) {
		// The resource id the drawable came from tells gold from grey stars.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
