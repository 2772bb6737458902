/*
 * Loads one question and its answers from the SQLite questions and answers tables by test id, and
 * writes back whether it was solved. The constructor copies the question row into public fields,
 * builds one Answer per answers row and shuffles them when the row's random flag is set. save()
 * grades non-Cloze questions by comparing each answer's givenAnswer with istrue and persists
 * answeredcorrectly and hepStar. The remaining helpers read the one-letter prefix of each answer
 * text, as in "A.xxx", to group answer texts or to pick a drag-and-drop client or checker path.
 */
package com.fenritec.vwl2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Question {
    public String question;
    public String type;
    public String title;
    public String explanation;
    public String image1;
    public String image2;
    public boolean answeredcorrectly;
    public boolean hepStar;
    public int solvedQuestionsInChapter;
    public int allQuestionsInChapter;
    public int chapter;
    public int volume;
    public boolean random;
    public Answer[] answers;
    public int testID;
    private DbHelper dbHelper;

    public Question(int testid, DbHelper _dbHelper) {
        dbHelper = _dbHelper;
        testID = testid;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from questions where testid = " + testID, null);
        cursor.moveToFirst();
        chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
        volume = cursor.getInt(cursor.getColumnIndex("volume"));
        explanation = cursor.getString(cursor.getColumnIndex("explanation"));
        image1 = cursor.getString(cursor.getColumnIndex("image1"));
        image2 = cursor.getString(cursor.getColumnIndex("image2"));
        question = cursor.getString(cursor.getColumnIndex("question"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        // Flag columns are stored as integers, and only the value 1 reads as true.
        answeredcorrectly = cursor.getInt(cursor.getColumnIndex("answeredcorrectly")) == 1;
        hepStar = cursor.getInt(cursor.getColumnIndex("hepStar")) == 1;
        random = cursor.getInt(cursor.getColumnIndex("random")) == 1;
        cursor.close();

        cursor = db.rawQuery("select question, answerid from answers where question = " + testID, null);
        // The array is sized from the row count and filled by cursor position, so answers keep the
        // query's row order unless shuffled below.
        answers = new Answer[cursor.getCount()];
        Answer answer;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            answer = new Answer(cursor.getInt(cursor.getColumnIndex("question")), cursor.getInt(cursor.getColumnIndex("answerid")), dbHelper);
            answers[cursor.getPosition()] = answer;
        }
        cursor.close();
        // Each index is swapped with a randomly chosen index, possibly itself; with zero answers
        // the loop does nothing.
        if (random) {
            Random rnd = new Random();
            int j;
            for (int i = 0; i < answers.length; i++) {
                j = rnd.nextInt(answers.length);
                answer = answers[i];
                answers[i] = answers[j];
                answers[j] = answer;
            }
        }
    }

    public void save() {
        // Cloze questions keep the answeredcorrectly value loaded or set elsewhere; any other type
        // is correct only if every answer's givenAnswer equals its istrue, so one mismatch makes
        // it false, and an empty answer list counts as correct.
        if (!type.contains("Cloze")) {
            answeredcorrectly = true;
            for (Answer answer : answers) {
                if (answer.givenAnswer != answer.istrue) {
                    answeredcorrectly = false;
                }
            }
        }
        //IF question was solved, then it will become favorite
        if(answeredcorrectly) {
            hepStar = true;
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The update is committed only if setTransactionSuccessful is reached; any exception ends
        // the process with exit status 99, and endTransaction runs in finally on the normal path.
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("answeredcorrectly", answeredcorrectly);
            values.put("hepStar", hepStar);
            sqLiteDatabase.update("questions", values, "testid = " + testID, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            System.exit(99);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Keeps the text after the two-character prefix of each answer whose first letter matches
     * prefix ignoring case, e.g. "A.foo" with prefix "a" yields "foo", and joins them with "___";
     * no match yields an empty string.
     */
    public String getAnswerTextWithPrefix(String prefix) {
        List<String> text = new ArrayList<>();
        for (int i = 0; i < answers.length; i++) {
            if (prefix.equalsIgnoreCase(answers[i].answer.substring(0, 1))) {
                text.add(answers[i].answer.substring(2));
            }
        }
        return TextUtils.join("___", text);
    }

    //tells if the answers are with the same letter (A.xxx, A.yyy) -> then glossar multi
    public String getdndClient() {
        // The scan returns at the first first letter seen before, ignoring case: e.g. answers A.x,
        // B.y, a.z return the multi path when the third answer is reached.
        List<String> code = new ArrayList<>();
        String temp;
        for (int i = 0; i < answers.length; i++) {
            temp = answers[i].answer.substring(0, 1);
            for (String s : code) {
                if (temp.equalsIgnoreCase(s)) {
                    return "dndGlossarMulti/DndGlossarMulti";
                }
            }
            code.add(temp);
        }
        return "dndGlossar/DndGlossar";
    }

    //tells if the answers are with the same letter (A.xxx, A.yyy) -> then glossarchecker multi
    public String getdndChecker() {
        // Same scan as getdndClient, returning checker paths instead of client paths.
        List<String> code = new ArrayList<>();
        String temp;
        for (int i = 0; i < answers.length; i++) {
            temp = answers[i].answer.substring(0, 1);
            for (String s : code) {
                if (temp.equalsIgnoreCase(s)) {
                    return "dndcheckerMulti/DndCheckerMulti";
                }
            }
            code.add(temp);
        }
        return "dndchecker/DndChecker";
    }
}
