/*
 * Tests of the database rules behind the Tests tab: how Question.save grades and stars an answer,
 * how DbHelper picks the next question and starts a new round, the counts it returns, the chapter
 * stars that follow from starred questions, and how question rows load. Each test writes rows
 * through App.sql, runs the rule, then reads columns back with the query helper from TestsTest.
 */
package com.fenritec.vwl2;

import static com.fenritec.vwl2.App.sql;
import static com.fenritec.vwl2.TestsTest.glossar;
import static com.fenritec.vwl2.TestsTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenritec.vwl2.IaUtil.Purchase;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the Tests tab rests on: grading, question order, counts, stars, loading the questions. */
@RunWith(RobolectricTestRunner.class)
public class TestRulesTest {

	/**
	 * SQLite yields null for the whole string if either column is null; otherwise "0/1", for
	 * example, means answered wrong but starred.
	 */
	static String stored(int id) {
		return query("select answeredcorrectly || '/' || hepStar from questions where testid = ?", id);
	}

	@org.junit.Test
	public void saveGradesChoiceAnswersKeepsClozeResultsAndStarsRightAnswers() {
		DbHelper db = glossar().dbHelper;
		Question question = new Question(102, db);
		for (Answer answer : question.answers) answer.givenAnswer = answer.istrue;
		question.save();
		assertEquals("1/1", stored(102));
		question = new Question(102, db);
		// Flipping one answer makes 102 wrong; the star from the earlier right save is kept, hence
		// "0/1".
		question.answers[0].givenAnswer = !question.answers[0].istrue;
		question.save();
		assertEquals("0/1", stored(102));
		question = new Question(101, db);
		for (Answer answer : question.answers) answer.givenAnswer = true;
		question.save();
		assertEquals("0/0", stored(101));

		question = new Question(104, db);
		// For these cloze questions save keeps answeredcorrectly as set; for 107 ticking every
		// answer does not make it right.
		question.answeredcorrectly = true;
		question.save();
		assertEquals("1/1", stored(104));
		question = new Question(107, db);
		for (Answer answer : question.answers) answer.givenAnswer = true;
		question.answeredcorrectly = false;
		question.save();
		assertEquals("0/0", stored(107));
	}

	@org.junit.Test
	public void nextQuestionIsAnUnansweredOneAndStartsANewRoundWhenAllAreAnswered() {
		DbHelper db = glossar().dbHelper;
		// The boolean expression stores 1 or 0, so every question of chapters 1 and 2 is right
		// except 107.
		sql("update questions set answeredcorrectly = testid <> 107 where chapter = 1 or chapter = 2");
		sql("update questions set answeredcorrectly = null where testid = 107");
		Question question = db.getNextQuestion(1, 1);
		assertEquals(107, question.testID);
		// 8 of chapter 1's 9 questions are solved; 107 is the only one left.
		assertEquals(8, question.solvedQuestionsInChapter);
		assertEquals(9, question.allQuestionsInChapter);

		sql("update questions set answeredcorrectly = 1 where testid = 107");
		question = db.getNextQuestion(1, 1);
		assertEquals(1, question.chapter);
		assertEquals(0, question.solvedQuestionsInChapter);
		assertEquals(9, question.allQuestionsInChapter);
		// The new round clears only chapter 1: its answered count is 0, while chapter 2 keeps its
		// 4 answered rows.
		assertEquals("0 4", query("select sum(chapter = 1 and answeredcorrectly is not null) || ' ' || sum(chapter = ? and answeredcorrectly is not null) from questions", 2));
	}

	@org.junit.Test
	public void countsAreCorrectAnsweredAndUnanswered() {
		DbHelper db = glossar().dbHelper;
		// counts returns right, answered and unanswered: none of the 9 is answered yet.
		assertArrayEquals(new int[] {0, 0, 9}, db.counts(1, 1));
		sql("update questions set answeredcorrectly = testid < 103 where testid between 101 and 105");
		// 101 and 102 are right, 103 to 105 wrong and 106 to 109 untouched: 2 right, 5 answered, 4
		// open.
		assertArrayEquals(new int[] {2, 5, 4}, db.counts(1, 1));
		sql("update questions set answeredcorrectly = 0 where chapter = 4");
		// Chapter 4's 3 questions, all answered wrong.
		assertArrayEquals(new int[] {0, 3, 0}, db.counts(4, 1));
	}

	@org.junit.Test
	public void starsAfterAnAnswerFollowTheShareOfRightAnswers() {
		App app = new App();
		// Buying the tests SKU unlocks chapter 2, which row 1 opens.
		glossar().mHelper.addPurchase(new Purchase(glossar().SKU_TESTS));
		glossar().refreshInApp();
		// chapter row, chapter, question shown, its right answer, other questions right before, stars
		Object[][] cases = {
				{1, 2, 201, "Er steigt", 0, 0}, // 1 of 4
				{1, 2, 201, "Er steigt", 1, 1}, // 2 of 4 = 0.5
				{1, 2, 201, "Er steigt", 2, 2}, // 3 of 4 = 0.75
				{1, 2, 201, "Er steigt", 3, 3}, // 4 of 4
				{0, 1, 101, "Die", 7, 2}, // 8 of 9 < 0.95
		};
		for (Object[] c : cases) {
			int shown = (Integer) c[2];
			// The shown question is reset to open and the rest to answered; hepStar marks the next
			// c[4] ids after it, so shown 201 with 2 gives stars on 202 and 203.
			sql("update questions set answeredcorrectly = case when testid = ? then null else 0 end, hepStar = testid <> ? and testid <= ? where chapter = ?",
					shown, shown, shown + (Integer) c[4], c[1]);
			Test test = (Test) TestsTest.tapChapter(app, (Integer) c[0]);
			TestsTest.answer(test, (String) c[3]);
			test.findViewById(R.id.weiter).performClick();
			assertEquals(c[2] + " with " + c[4], c[5], glossar().dbHelper.getChapter((Integer) c[1], 1).hepStarsTests);
		}
	}

	@org.junit.Test
	public void questionsLoadWithTheirTypesShuffleFlagsAnswersAndImages() {
		assertEquals("101 single 0,102 multiple 1,103 wrightWrong 0,104 Cloze 0,106 ClozeReusable 0,107 Cloze2 0,108 Cloze2|alwaysRight 0,402 single 1",
				query("select group_concat(testid || ' ' || type || ' ' || random, ',') from (select * from questions where testid in (101, 102, 103, 104, 106, 107, 108, ?) order by testid)", 402));
		// The caption shown on zoom sits between the image name and the answers, which follow
		// ordered by answerid with their istrue flag.
		assertEquals("Schaubild|bild1.png|Angebot und Nachfrage (Platzhalterbild)|1 Das Marktgleichgewicht,0 Die Inflation,0 Das Bruttoinlandsprodukt",
				query("select title || '|' || image1 || '|' || (select group_concat(istrue || ' ' || answer) from (select * from answers where question = 109 order by answerid)) from questions where testid = ?", 109));
		assertEquals("Das Marktdiagramm|bild1.png|a:Nachfragekurve,b:Angebotskurve,c:Gleichgewichtspreis",
				query("select title || '|' || image1 || '|' || (select group_concat(answer) from (select * from answers where question = 202 order by answerid)) from questions where testid = ?", 202));
	}
}
