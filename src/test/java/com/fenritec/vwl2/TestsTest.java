/*
 * Robolectric tests of the Tests tab, driven through App: the chapter overview with headings,
 * progress and locked rows; the purchase gate; choice and cloze questions with their marks,
 * checker and solution pages; image zoom; and the subtotal and result screens. The static helpers
 * are shared with TestRulesTest: query reads one value from the app database, laidOut gives a list
 * its rows, overview and tapChapter walk from the tab to a chapter, open makes one question the
 * next to ask, and answer taps rows and then checks. Screen state is read back as text and as
 * drawable resource names.
 */
package com.fenritec.vwl2;

import static com.fenritec.vwl2.App.sql;
import static com.fenritec.vwl2.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.fenritec.vwl2.IaUtil.Purchase;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.TreeMap;

/** The Tests tab: chapter overview, purchase gate, questions of every type, zoom, subtotal and result. */
@RunWith(RobolectricTestRunner.class)
public class TestsTest {

	static GlossarApp glossar() {
		// The Robolectric application is the app's GlossarApp, which holds the dbHelper and
		// purchase helper the tests use.
		return (GlossarApp) RuntimeEnvironment.getApplication();
	}

	/** The first column of the first row, as text. */
	static String query(String sql, Object id) {
		// Binds the one '?' of the statement to id's text; try-with-resources closes the cursor.
		try (Cursor c = glossar().dbHelper.getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(id)})) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	static ListView laidOut(View list) {
		// A ListView creates no child rows until it is measured and laid out; the 9000 px height
		// leaves room for these short lists, so child i is the row at position i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 9000);
		return (ListView) list;
	}

	/** Taps the Tests tab (again: back to its overview) and returns the chapter list it shows. */
	static ListView overview(App app) {
		app.tap("Tests");
		// shownView gives the view the tab's group shows, which holds the chapter list.
		return laidOut(App.shownView(app.host.getCurrentActivity()).findViewById(R.id.ChapterListView));
	}

	static String chapterRow(ListView list, int position) {
		View row = list.getChildAt(position);
		// Heading rows have a subTitle and read as that text alone; chapter rows join their
		// chapter and chapterTitle texts with " / ".
		return row.findViewById(R.id.subTitle) != null ? text(row, R.id.subTitle) : text(row, R.id.chapter) + " / " + text(row, R.id.chapterTitle);
	}

	static Activity tapChapter(App app, int position) {
		ListView list = overview(app);
		list.performItemClick(list.getChildAt(position), position, position);
		return app.screen();
	}

	/** Opens the sample chapter on this question: all its other questions count as answered. */
	static Test open(App app, int id) {
		// With the target open and every other chapter 1 question answered wrong, it is the only
		// question left, so tapping row 0 (chapter 1) opens on it.
		sql("update questions set answeredcorrectly = case when testid = ? then null else 0 end where chapter = 1", id);
		return (Test) tapChapter(app, 0);
	}

	/** Taps the answer rows starting with these texts, then "Weiter" (the check). */
	static ListView answer(Test test, String... answers) {
		ListView list = laidOut(test.findViewById(R.id.TestListView));
		for (String answer : answers) {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Matching is by prefix, so each given text taps every row that starts with it, in
				// the order the texts are passed.
				if (text(list.getChildAt(i), R.id.text).startsWith(answer)) list.getChildAt(i).performClick();
			}
		}
		test.findViewById(R.id.weiter).performClick();
		// The list is laid out again so its rows show the state after the check.
		return laidOut(list);
	}

	static String image(View view, int id) {
		// Names the drawable by its resource entry, such as "buttonongreen", from the resource id
		// the shadow recorded.
		return glossar().getResources().getResourceEntryName(shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	static String stars(View screen) {
		return image(screen, R.id.star1) + " " + image(screen, R.id.star2) + " " + image(screen, R.id.star3);
	}

	@org.junit.Test
	public void overviewShowsChaptersHeadingProgressAndLockedChapters() {
		App app = new App();
		ListView list = overview(app);
		// Row 0 is chapter 1, never answered; row 2 is a heading; chapters 2 and 4 are locked
		// until bought.
		assertEquals("1: Grundbegriffe / Noch nie gelöst", chapterRow(list, 0));
		assertEquals("2: Markt und Preis / Tests kaufen", chapterRow(list, 1));
		assertEquals("Makroökonomie", chapterRow(list, 2));
		assertEquals("4: Geld und Konjunktur / Tests kaufen", chapterRow(list, 3));

		// 101 to 104 right and 105 to 109 wrong: all 9 answered, 4 of them right.
		sql("update questions set answeredcorrectly = testid < 105 where chapter = 1");
		assertEquals("1: Grundbegriffe / Gelöst mit 4 von 9 richtigen Antworten", chapterRow(overview(app), 0));
		// Opening 107 to 109 again leaves 6 of 9 answered, which shows as progress instead of a
		// result.
		sql("update questions set answeredcorrectly = null where testid > 106");
		assertEquals("1: Grundbegriffe / 6 von 9 Fragen gelöst", chapterRow(overview(app), 0));

		// A second volume numbers its chapters from 1 again: its chapter gets a row of its own.
		sql("insert into chapter (_id, chapter_title_short, chapter_title, chapter_volume) values (1, '1', 'Band zwei', 2)");
		sql("insert into questions (testid, chapter, volume, type, title) values (901, 1, 2, 'single', 'Frage')");
		list = overview(app);
		assertEquals("1: Grundbegriffe / 6 von 9 Fragen gelöst", chapterRow(list, 0));
		// The volume 2 chapter comes after the 4 volume 1 rows and is locked like them.
		assertEquals("1: Band zwei / Tests kaufen", chapterRow(list, 4));
	}

	@org.junit.Test
	public void lockedChapterRunsThePurchaseFlowAndOpensOnceBought() {
		App app = new App();
		// A locked chapter keeps the overview and starts the purchase screen instead.
		assertTrue(tapChapter(app, 1) instanceof TestsOverview);
		Intent buy = app.nextStarted();
		assertEquals(".InAppDummy", buy.getComponent().getShortClassName());
		// InAppDummy finishes at once, so the chapter stays locked and a second tap starts it
		// again.
		assertTrue(Robolectric.buildActivity(InAppDummy.class, buy).setup().get().isFinishing());
		assertEquals("2: Markt und Preis / Tests kaufen", chapterRow(overview(app), 1));
		assertTrue(tapChapter(app, 1) instanceof TestsOverview);
		assertEquals(".InAppDummy", app.nextStarted().getComponent().getShortClassName());

		// Adding the purchase and refreshing unlocks the chapter, which then opens on question 1
		// of its 4.
		glossar().mHelper.addPurchase(new Purchase(glossar().SKU_TESTS));
		glossar().refreshInApp();
		assertEquals("2: Markt und Preis / Noch nie gelöst", chapterRow(overview(app), 1));
		Activity test = tapChapter(app, 1);
		assertEquals("Frage 1 von 4", text(test.getWindow().getDecorView(), R.id.header));
	}

	@org.junit.Test
	public void choiceQuestionsShowTheirMarksAndExplanationAfterTheCheck() {
		App app = new App();
		// question, answers tapped, then per answer sorted by text: answer button / solution mark, stored result
		Object[][] cases = {
				{101, new String[] {"Die", "Ein Gut ist"}, "buttonempty/buttonongreen buttononred/buttonempty buttonempty/buttonempty", "0/0"},
				{101, new String[] {"Die"}, "buttonongreen/buttonongreen buttonempty/buttonempty buttonempty/buttonempty", "1/1"},
				{102, new String[] {"Mit gegebenen", "Mit möglichst"}, "tickoffred/tickongreen tickongreen/tickongreen tickonred/tickoffgreen tickoffgreen/tickoffgreen", "0/0"},
				{102, new String[] {"Mit gegebenen", "Ein festes"}, "tickongreen/tickongreen tickongreen/tickongreen tickoffgreen/tickoffgreen tickoffgreen/tickoffgreen", "1/1"},
				{103, new String[] {"Falsch"}, "buttononred/buttonempty buttonempty/buttonongreen", "0/0"},
				{103, new String[] {"Richtig"}, "buttonempty/buttonempty buttonongreen/buttonongreen", "1/1"},
		};
		for (Object[] c : cases) {
			Test test = open(app, (Integer) c[0]);
			ListView list = laidOut(test.findViewById(R.id.TestListView));
			// The explanation is the list's last row and stays hidden until the check.
			assertFalse(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.text).isShown());

			// In the first case, tapping "Die" and then "Ein Gut ist" on single-choice 101 keeps
			// only the last tap, marked red, while "Die" gets the green solution mark.
			answer(test, (String[]) c[1]);
			TreeMap<String, String> marks = new TreeMap<String, String>();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				// Only answer rows have R.id.button; keying by text sorts them, so shuffled
				// questions such as 102 compare in a fixed order.
				if (row.findViewById(R.id.button) != null) marks.put(text(row, R.id.text), image(row, R.id.button) + "/" + image(row, R.id.checkButton));
			}
			assertEquals(String.valueOf(c[0]), c[2], String.join(" ", marks.values()));
			View explanation = list.getChildAt(list.getChildCount() - 1);
			assertTrue(explanation.isShown());
			assertEquals(query("select explanation from questions where testid = ?", c[0]), text(explanation, R.id.text));
			// A right check stores answered and star as "1/1", a wrong one "0/0" here.
			assertEquals(c[3], query("select answeredcorrectly || '/' || hepStar from questions where testid = ?", c[0]));
		}
		// before the check a row bound again, or reused for another answer, shows that answer's own choice
		Test test = open(app, 101);
		ListView list = laidOut(test.findViewById(R.id.TestListView));
		list.getChildAt(3).performClick();
		// Binding position 3 into the row just tapped keeps its chosen "buttonon" state.
		assertEquals("buttonon", image(list.getAdapter().getView(3, list.getChildAt(3), list), R.id.button));
		test = open(app, 102);
		list = laidOut(test.findViewById(R.id.TestListView));
		list.getChildAt(3).performClick();
		// Binding position 4 into the row tapped at 3 shows position 4's own unticked state, not
		// the tap.
		assertEquals("tickoff", image(list.getAdapter().getView(4, list.getChildAt(3), list), R.id.button));
	}

	@org.junit.Test
	public void clozeQuestionsLoadTheClientThenTheCheckerWithTheCheckAndTheSolution() {
		App app = new App();
		// question, client page and query start, query end, page report, checker page, check, stored result
		String[][] cases = {
				{"104", "dndGlossar/DndGlossar.html?question=bORDERG%C3%BCter+werden+von+bORDERbORDERUnternehmenbORDERbORDER", "&distraktor=&image1=",
						"?0=Unternehmen&1=Haushalte&2=", "dndchecker/DndChecker", "1,1,0,", "0"},
				{"105", "dndGlossarMulti/DndGlossarMulti.html?question=bORDERDie+klassischen+Produktionsfaktoren+sind+bORDERbORDERArbeit___Boden___KapitalbORDERbORDER.", "&distraktor=&image1=",
						"?0=Arbeit___Boden___Kapital&1=Geld", "dndcheckerMulti/DndCheckerMulti", "1___1___1,1,", "1"},
				{"106", "dndGlossar/DndGlossar.html?question=bORDEREin+Brot+ist+ein+bORDERbORDERSachgutbORDERbORDER.", "&distraktor=freies+Gut&image1=&reusable=t",
						"?0=Sachgut&1=Dienstleistung&2=Sachgut&3=freies%20Gut", "dndchecker/DndChecker", "1,1,1,0,", "0"},
				{"107", "dndGlossar/DndGlossar.html?question=bORDERDie+W%C3%BCnsche+der+Menschen+nennt+man+bORDERbORDERBed%C3%BCrfnissebORDERbORDER.", "&distraktor=&image1=&type=cloze2",
						"?0=bed%C3%BCrfnisse&1=knapp", "dndchecker/DndChecker", "1,1,", "1"},
		};
		for (String[] c : cases) {
			Test test = open(app, Integer.parseInt(c[0]));
			WebView client = test.findViewById(R.id.clozeWebview2);
			String clientUrl = shadowOf(client).getLastLoadedUrl();
			// The client page URL carries the question, distractor and image and, per type, a
			// reusable or cloze2 flag as query parameters.
			assertTrue(clientUrl, clientUrl.startsWith("file:///android_asset/" + c[1]) && clientUrl.endsWith(c[2]));
			String page = clientUrl.substring(0, clientUrl.indexOf('?'));
			assertTrue(shadowOf(client).getWebViewClient().shouldOverrideUrlLoading(client, page)); // no query: no report
			// A URL with a query reports the placed answers by slot, such as
			// 0=Unternehmen&1=Haushalte for 104.
			assertTrue(shadowOf(client).getWebViewClient().shouldOverrideUrlLoading(client, page + c[3]));

			test.findViewById(R.id.weiter).performClick();
			String checkerUrl = shadowOf((WebView) test.findViewById(R.id.clozeWebview)).getLastLoadedUrl();
			// The check loads the checker with a check string; 104's "1,1,0," stores 0 and 105's
			// "1___1___1,1," stores 1.
			assertTrue(checkerUrl, checkerUrl.startsWith("file:///android_asset/" + c[4] + ".html?check=" + c[5] + "&question=bORDER"));
			assertEquals(c[0], c[6], query("select answeredcorrectly from questions where testid = ?", c[0]));

			WebView explanation = test.findViewById(R.id.explanationWebview);
			String solutionUrl = shadowOf(explanation).getLastLoadedUrl();
			assertTrue(solutionUrl, solutionUrl.startsWith("file:///android_asset/" + c[4] + ".html?check=&question="));
			// The solution page gets an empty check and the same question text as the client.
			assertEquals(Uri.parse(clientUrl).getQueryParameter("question"), Uri.parse(solutionUrl).getQueryParameter("question"));
			// The cloze2 flag passes on to the solution page only where the client had it.
			assertEquals(clientUrl.contains("&type=cloze2"), solutionUrl.endsWith("&type=cloze2"));
			View solution = test.findViewById(R.id.explanationWebviewContainer);
			assertFalse(solution.isShown());
			// The solution stays hidden until its page reports its height; idling the main looper
			// for 300 ms lets the posted work run.
			shadowOf(explanation).getWebViewClient().shouldOverrideUrlLoading(explanation, "file:///android_asset/" + c[4] + ".html?OffsetHeight=120");
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertTrue(solution.isShown());
		}
	}

	@org.junit.Test
	public void questionImagesZoomWithTheirCaptionAndBack() {
		App app = new App();
		Test test = open(app, 109);
		ViewAnimator animator = test.findViewById(R.id.InfoViewAnimator);
		// Row 1 holds the question image; tapping it switches the animator to the zoom child,
		// which shows the caption.
		laidOut(test.findViewById(R.id.TestListView)).getChildAt(1).findViewById(R.id.bottomImage).performClick();
		assertEquals(1, animator.getDisplayedChild());
		assertEquals("Angebot und Nachfrage (Platzhalterbild)", text(animator, R.id.imageInfo));
		assertNotNull(((ImageView) test.findViewById(R.id.bigImage)).getDrawable());
		test.findViewById(R.id.bigImage).performClick();
		assertEquals(0, animator.getDisplayedChild());

		// a cloze question's image (202, no caption) is shown by the page; its tap zooms
		glossar().mHelper.addPurchase(new Purchase(glossar().SKU_TESTS));
		glossar().refreshInApp();
		// The same open setup for chapter 2, which had to be bought first.
		sql("update questions set answeredcorrectly = case when testid = 202 then null else 0 end where chapter = 2");
		test = (Test) tapChapter(app, 1);
		WebView client = test.findViewById(R.id.clozeWebview2);
		assertTrue(shadowOf(client).getLastLoadedUrl().endsWith("&image1=..%2Fbild1%252Epng"));
		// The page asks for the zoom with a ZoomImage query; 202 has no caption, so its caption
		// view is gone.
		shadowOf(client).getWebViewClient().shouldOverrideUrlLoading(client, "file:///android_asset/dndGlossar/DndGlossar.html?ZoomImage");
		// A new Test screen, so the animator is looked up again.
		animator = test.findViewById(R.id.InfoViewAnimator);
		assertEquals(1, animator.getDisplayedChild());
		assertEquals(View.GONE, test.findViewById(R.id.imageInfo).getVisibility());
	}

	@org.junit.Test
	public void newStarShowsASubtotalAndTheLastQuestionTheResult() {
		// 104 to 107 right and starred, 108, 109 and 102 wrong, 101 and 103 open: 7 answered, 4
		// right.
		sql("update questions set answeredcorrectly = testid < 108, hepStar = testid < 108 where testid between 104 and 109");
		sql("update questions set answeredcorrectly = 0 where testid = 102");
		App app = new App();
		// 4 of 9 right; the first of 101 and 103 answered right makes 5 of 9: a first star
		Test test = (Test) tapChapter(app, 0);
		assertEquals("Frage 8 von 9", text(test.getWindow().getDecorView(), R.id.header));
		// The texts cover the right answer of both 101 and 103, whichever is shown; answer checks,
		// and the second Weiter moves on.
		answer(test, "Die Bed", "Richtig");
		test.findViewById(R.id.weiter).performClick();
		Activity subtotal = app.screen();
		View screen = subtotal.getWindow().getDecorView();
		assertEquals("Zwischenstand", text(screen, R.id.header));
		// 5 right of 8 answered is over half, a first star, so the subtotal comes before the last
		// question.
		assertEquals("Bis jetzt haben Sie 5 von 8 Fragen richtig beantwortet.\n1 Fragen sind noch offen.", text(screen, R.id.text));
		assertEquals("Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen", text(screen, R.id.text2));
		assertEquals("stargold stargrey stargrey", stars(screen));

		subtotal.findViewById(R.id.weiter).performClick();
		test = (Test) app.screen();
		assertEquals("Frage 9 von 9", text(test.getWindow().getDecorView(), R.id.header));
		// Wrong answers for both 101 and 103 leave 5 of 9, shown rounded as 56%.
		answer(test, "Ein Gut ist", "Falsch");
		test.findViewById(R.id.weiter).performClick();
		screen = app.screen().getWindow().getDecorView();
		assertEquals("Ergebnis", text(screen, R.id.header));
		assertEquals("Sie haben 56% der Fragen richtig beantwortet (5 von 9 Fragen)", text(screen, R.id.text));
		assertEquals("Sie haben einen hep-Stern", text(screen, R.id.text2));
		assertEquals("stargold stargrey stargrey", stars(screen));
		assertEquals("Fertig", text(screen, R.id.weiter));

		// Fertig returns to the chapter list, which now shows the final result.
		screen.findViewById(R.id.weiter).performClick();
		ListView list = laidOut(App.shownView(app.host.getCurrentActivity()).findViewById(R.id.ChapterListView));
		assertEquals("1: Grundbegriffe / Gelöst mit 5 von 9 richtigen Antworten", chapterRow(list, 0));
	}
}
