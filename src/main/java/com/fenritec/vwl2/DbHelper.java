/*
 * Owns the app's SQLite database: it builds and refills the item (glossary entries and persons),
 * itemChapter link, chapter, questions and answers tables from pipe-separated and CSV asset files,
 * then serves the queries and updates the learning screens need. Flashcard scheduling keeps
 * per-item success and failed counts and a nexttry time in epoch seconds; findNextItem filters on
 * them and flashCardright or flashCardFalse push them forward. Test progress lives in the
 * questions' answeredcorrectly column, which getNextQuestion clears for a chapter once every
 * question there has been answered. Most reads share one cached handle from getReadableDB. Filters
 * come from the app's prefs, and setFavorite, saveItem and deleteItem(int) broadcast a dbupdated
 * intent.
 */
package com.fenritec.vwl2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * As a SQLiteOpenHelper it gets onCreate on a fresh install and onUpgrade when the stored version
 * is below DB_VERSION. Both paths load the asset data, so the two must stay in step.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String TAG = DbHelper.class.getSimpleName();

	public static final String DB_NAME = "VWL.sqldb";

	/**
	 * Raising this number is what makes existing installs run onUpgrade, which reloads items,
	 * persons, chapters and tests from the assets; changed asset files reach those installs only
	 * after it rises.
	 */
	public static final int DB_VERSION = 64;

	public static final String TABLE_NAME_ITEM = "item";

	public static final String COLUMN_NAME_ITEM_TYPE = "itemType";

	/**
	 * Stored in itemType for rows loaded by fillPerson; query filters on this value to list
	 * persons apart from glossary items.
	 */
	public static final String COLUMN_NAME_ITEM_TYPE_VALUE_PERSON = "person";

	/**
	 * Stored in itemType for glossary rows from fillGlossar and for every item written by
	 * saveItem.
	 */
	public static final String COLUMN_NAME_ITEM_TYPE_VALUE_ITEM = "item";

	public static final String COLUMN_NAME_ITEM_DEFINITION = "definition";

	public static final String COLUMN_NAME_ITEM_SUCCESS = "success";

	/**
	 * Android's CursorAdapter expects a column named _id, which is why the item key carries this
	 * name.
	 */
	public static final String COLUMN_NAME_ITEM_ID = "_id";

	public static final String COLUMN_NAME_ITEM_STAR = "star";

	/**
	 * Holds epoch seconds as from getNowInt. onCreate declares the column as nextTry, and SQLite
	 * column names ignore case, so both spellings reach the same column.
	 */
	public static final String COLUMN_NAME_ITEM_NEXTTRY = "nexttry";

	public static final String COLUMN_NAME_ITEM_FAILED = "failed";

	public static final String COLUMN_NAME_ITEM_TITLE = "title";

	public static final String COLUMN_NAME_ITEM_LASTTRY = "lastTry";

	public static final String COLUMN_NAME_ITEM_CHAPTER = "chapter";

	public static final String COLUMN_NAME_ITEM_VOLUME = "volume";

	/**
	 * The column name uses the spelling favourite while the constant says FAVORITE; only the
	 * string value matters to SQLite.
	 */
	public static final String COLUMN_NAME_ITEM_FAVORITE = "favourite";

	/**
	 * A single character, A to Z or '#', built from the first letter of the title by the fill
	 * methods and saveItem.
	 */
	public static final String COLUMN_NAME_ITEM_TITLEINDEX = "titleIndex";

	/**
	 * The upper-cased title with umlauts folded and every other non A–Z character turned into '#';
	 * list queries order by it.
	 */
	public static final String COLUMN_NAME_ITEM_SORTTITLE = "sortTitle";

	/**
	 * The fill methods write this column as htmlDefinition, which matches because SQLite column
	 * names ignore case.
	 */
	public static final String COLUMN_NAME_ITEM_HTMLDEFINITION = "htmldefinition";

	/**
	 * Link table with one row per (item, chapter, volume). One item may belong to several
	 * chapters, while the item row itself holds only one chapter.
	 */
	public static final String TABLE_NAME_ITEMCHAPTER = "itemChapter";

	public static final String COLUMN_NAME_ITEMCHAPTER_CHAPTERID = "chapter_id";

	public static final String COLUMN_NAME_ITEMCHAPTER_ITEMID = "item_id";

	public static final String COLUMN_NAME_ITEMCHAPTER_VOLUMEID = "volume_id";

	public static final String TABLE_NAME_CHAPTER = "chapter";

	public static final String COLUMN_NAME_CHAPTER_HEPSTARS_TESTS = "hepstars";

	public static final String COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS = "hepstarsflashcard";

	public static final String COLUMN_NAME_CHAPTER_TITLE_SHORT = "chapter_title_short";

	public static final String COLUMN_NAME_CHAPTER_TITLE = "chapter_title";

	public static final String COLUMN_NAME_CHAPTER_VOLUME = "chapter_volume";

	/**
	 * The chapter number is stored in the chapter table's _id column. It is unique only together
	 * with chapter_volume, which forms the composite primary key.
	 */
	public static final String COLUMN_NAME_CHAPTER_CHAPTER = "_id";

	

	/**
	 * Cached handle shared by the read methods. getReadableDB opens it again if another method has
	 * closed it.
	 */
	private SQLiteDatabase readableDB;

	public static final String TABLE_NAME_QUESTIONS = "questions";

	public static final String COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY = "answeredcorrectly";

	public static final String COLUMN_NAME_QUESTIONS_CHAPTER = "chapter";

	public static final String COLUMN_NAME_QUESTIONS_EXPLANATION = "explanation";

	/**
	 * Set to 1 for questions that count toward a star; countMarkedForStars and
	 * countAllQuestionsAnswered count only rows with value 1.
	 */
	public static final String COLUMN_NAME_QUESTIONS_HEPSTAR = "hepStar";

	public static final String COLUMN_NAME_QUESTIONS_IMAGE1 = "image1";

	public static final String COLUMN_NAME_QUESTIONS_IMAGE2 = "image2";

	public static final String COLUMN_NAME_QUESTIONS_QUESTION = "question";

	/**
	 * True when the question's answers should be shuffled. It is taken from the CSV's "Ja" flag
	 * and is always false for cloze types.
	 */
	public static final String COLUMN_NAME_QUESTIONS_RANDOM = "random";

	public static final String COLUMN_NAME_QUESTIONS_TITLE = "title";

	public static final String COLUMN_NAME_QUESTIONS_TYPE = "type";

	public static final String COLUMN_NAME_QUESTIONS_VOLUME = "volume";

	/**
	 * Primary key of questions, copied from the first CSV column; answers refer to it through
	 * their question column.
	 */
	public static final String COLUMN_NAME_QUESTIONS_TESTID = "testid";

	public static final String COLUMN_NAME_ANSWERS_ANSWER = "answer";

	/**
	 * Holds the CSV column index the answer came from, for example 7 for column 7. Together with
	 * question it forms the answers' primary key.
	 */
	public static final String COLUMN_NAME_ANSWERS_ANSWERID = "answerid";

	public static final String COLUMN_NAME_ANSWERS_GIVENANSWER = "givenAnswer";

	public static final String COLUMN_NAME_ANSWERS_ISTRUE = "istrue";

	public static final String COLUMN_NAME_ANSWERS_QUESTION = "question";

	public static final String TABLE_NAME_ANSWERS = "answers";

	private Context context;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// The cast means the Context passed in must be the GlossarApp object itself; any other
		// Context throws ClassCastException here.
		this.app = (GlossarApp) context;
	}

	private GlossarApp app;

	

	/**
	 * Builds four WHERE fragments that default to "1", which SQLite reads as true, so any filter
	 * that is off simply drops out of the AND chain. With selectOnlyForNextTry the returned cursor
	 * is already on the earliest nexttry among the filtered cards, ignoring whether it is due, so
	 * a caller can tell when the next card becomes due. Otherwise it returns every due card,
	 * higher success first, fewer failures next, ties in random order.
	 */
	public Cursor findNextItem(boolean selectOnlyForNextTry) {
		SQLiteDatabase db = getReadableDB();
		int now = getNowInt();

		String where = "1";
		String where2 = "1";
		String where3 = "1";
		String where4 = "1";
		Cursor c = null;
		// A chapter of 0 means all chapters; the volume pref is used only when a chapter is
		// chosen.
		int chapter = app.prefs.getInt("onlyChapter", 0);
		int volume = app.prefs.getInt("onlyVolume", 0);
		// -1 turns the filter off. 0 also matches NULL success, so cards never answered right
		// count as known zero times.
		int onlyKnown = app.prefs.getInt("onlyKnownTimes", -1);
		Boolean onlyFavorites = app.prefs.getBoolean("onlyFavorites", false);
		Boolean learningSystem = app.prefs.getBoolean("learningSystem", true);
		// Only cards whose nexttry has passed, or that were never scheduled (NULL), are due.
		if (learningSystem) {
			where = "(nexttry < " + now + " OR nexttry IS NULL)";
		}

		if (onlyFavorites) {
			where2 = COLUMN_NAME_ITEM_FAVORITE + " = 1";
		}

		if (chapter != 0) {
			where3 = COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " AND "
					+ COLUMN_NAME_ITEM_VOLUME + " = " + volume;
		}

		if (onlyKnown != -1) {
			if (onlyKnown == 0) {
				where4 = "(" + COLUMN_NAME_ITEM_SUCCESS + " = " + onlyKnown
						+ " OR " + COLUMN_NAME_ITEM_SUCCESS + " IS NULL)";

			} else {
				where4 = COLUMN_NAME_ITEM_SUCCESS + " = " + onlyKnown;
			}
		}

		if (selectOnlyForNextTry) {
			// The due filter (where) is left out on purpose so the earliest future nexttry can be
			// found. In SQLite NULL sorts first in ascending order, so an unscheduled card comes
			// back before any timestamp.
			String sql = "SELECT " + COLUMN_NAME_ITEM_NEXTTRY + " FROM "
					+ TABLE_NAME_ITEM + " WHERE 1 AND " + where2
					+ " AND " + where3 + " AND " + where4 + " ORDER BY " + COLUMN_NAME_ITEM_NEXTTRY
					+ " ASC LIMIT 1";

			Log.d(TAG, sql);
			c = db.rawQuery(sql, null);
			// With no matching card the cursor is empty and stays before the first row; callers
			// must check its count.
			c.moveToFirst();
		} else {
			String sql = "SELECT * FROM " + TABLE_NAME_ITEM + " WHERE " + where
					+ " AND " + where2 + " AND " + where3 + " AND " + where4 + " ORDER BY "
					+ COLUMN_NAME_ITEM_SUCCESS + " DESC, "
					+ COLUMN_NAME_ITEM_FAILED + ", RANDOM()";

			Log.d(TAG, sql);
			c = db.rawQuery(sql, null);
		}
		return c;
	}

	/**
	 * Opens the handle lazily and keeps it. When the cached handle has been closed, for example by
	 * getCardGroups, it is replaced with a fresh one.
	 */
	private SQLiteDatabase getReadableDB() {
		if (readableDB == null) {
			readableDB = this.getReadableDatabase();
		} else if (!readableDB.isOpen()) {
			readableDB.close();
			readableDB = this.getReadableDatabase();

		}
		return readableDB;
	}

	

	/**
	 * Returns one flat array from three queries, with every element freshly built: element 0 holds
	 * the due-card count in allCardsCount, element 1 the total count, then one element per
	 * distinct success value in ascending order, where SQLite puts the NULL group first. Example:
	 * 10 cards, 4 due, success NULL for 6, 1 for 3 and 2 for 1 gives [due 4], [count 10], [6
	 * cards], [success 1, 3 cards], [success 2, 1 card].
	 */
	public CardGroups[] getCardGroups(int chapter, int volume, Boolean showFavorites) {
		SQLiteDatabase db = getReadableDB();
		String chapterWhere = "1";
		if (chapter != 0) {
			chapterWhere = COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " AND " + COLUMN_NAME_ITEM_VOLUME + " = " + volume;
		}
		String favoriteWhere = "1";
		if (showFavorites) {
			favoriteWhere = COLUMN_NAME_ITEM_FAVORITE + " = 1";
		}

		Cursor c = db.rawQuery("SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE "
						+ chapterWhere + " AND " + favoriteWhere + " AND (" + COLUMN_NAME_ITEM_NEXTTRY + " < " + getNowInt() + " OR " + COLUMN_NAME_ITEM_NEXTTRY + " IS NULL)", null);
		// An aggregate without GROUP BY always yields exactly one row, so ret and ret2 each have
		// length 1.
		CardGroups[] ret = new CardGroups[c.getCount()];
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ret[c.getPosition()] = new CardGroups();
			ret[c.getPosition()].allCardsCount = c.getInt(0);
		}
		c.close();
		c = db.rawQuery("SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE "
						+ chapterWhere + " AND " + favoriteWhere, null);
		CardGroups[] ret2 = new CardGroups[c.getCount()];
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ret2[c.getPosition()] = new CardGroups();
			ret2[c.getPosition()].count = c.getInt(0);
		}
		c.close();
		c = db.rawQuery("SELECT " + COLUMN_NAME_ITEM_SUCCESS + ", COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM + " WHERE "
						+ chapterWhere + " AND " + favoriteWhere
						+ " GROUP BY " + COLUMN_NAME_ITEM_SUCCESS
						+ " ORDER BY " + COLUMN_NAME_ITEM_SUCCESS + " ASC", null);
		CardGroups[] ret3 = new CardGroups[c.getCount()];
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ret3[c.getPosition()] = new CardGroups();
			ret3[c.getPosition()].success = c.getInt(0);
			ret3[c.getPosition()].count = c.getInt(1);
		}
		c.close();
		// This closes the cached readableDB itself; the next getReadableDB call reopens it.
		db.close();

		
		CardGroups[] allRet = new CardGroups[ret.length + ret2.length + ret3.length];
		System.arraycopy(ret, 0, allRet, 0, ret.length);
		System.arraycopy(ret2, 0, allRet, ret.length, ret2.length);
		System.arraycopy(ret3, 0, allRet, ret.length + ret2.length, ret3.length);
		return allRet;
	}

	public Chapter[] getChapters() {
		return getChapters(false, false);
	}

	/**
	 * forFlashCards inner-joins items and keeps chapters with at least one item. forTests
	 * left-joins questions, and because COUNT(testid) skips the NULLs of the outer join, chapters
	 * without questions drop out too. If both flags are true, the tests clause replaces the
	 * flashcard one, because having is reassigned. With neither flag set, every chapter is
	 * returned, ordered by volume and then chapter number.
	 */
	public Chapter[] getChapters(Boolean forFlashCards, Boolean forTests) {

		// Despite its name, this string carries the join and GROUP BY as well as the HAVING
		// clause; the single space keeps the SQL valid when no filter applies.
		String having = " ";
		if (forFlashCards) {
			having = JOIN_ITEMS_TO_CHAPTERS;
			having += " GROUP BY " + TABLE_NAME_CHAPTER + "."
					+ COLUMN_NAME_CHAPTER_CHAPTER + ", "
					+ COLUMN_NAME_CHAPTER_VOLUME + " HAVING COUNT("
					+ TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + ") > 0";
		}
		if (forTests) {
			having = JOIN_QUESTIONS_TO_CHAPTERS;
			having += " GROUP BY " + TABLE_NAME_CHAPTER + "."
					+ COLUMN_NAME_CHAPTER_CHAPTER + ", "
					+ COLUMN_NAME_CHAPTER_VOLUME + " HAVING COUNT("
					+ TABLE_NAME_QUESTIONS + "." + COLUMN_NAME_QUESTIONS_TESTID
					+ ") > 0";
		}

		String sql = "SELECT " + TABLE_NAME_CHAPTER + ".* FROM "
				+ TABLE_NAME_CHAPTER + having + " ORDER BY "
				+ COLUMN_NAME_CHAPTER_VOLUME + ", "
				+ COLUMN_NAME_CHAPTER_CHAPTER + " ASC";
		Log.d(TAG, sql);
		SQLiteDatabase db = getReadableDB();
		Cursor c = db.rawQuery(sql, null);
		Log.d(TAG, DatabaseUtils.dumpCursorToString(c));
		Chapter[] chapters = new Chapter[c.getCount()];

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			chapters[c.getPosition()] = new Chapter(c);
		}
		c.close();
		return chapters;
	}

	/**
	 * Matches items to chapters on both chapter number and volume, since chapter numbers repeat
	 * across volumes.
	 */
	public static final String JOIN_ITEMS_TO_CHAPTERS = " join "
			+ TABLE_NAME_ITEM + " on " + TABLE_NAME_CHAPTER + "."
			+ COLUMN_NAME_CHAPTER_CHAPTER + " = " + TABLE_NAME_ITEM + "."
			+ COLUMN_NAME_ITEM_CHAPTER + " and " + TABLE_NAME_CHAPTER + "."
			+ COLUMN_NAME_CHAPTER_VOLUME + " = " + TABLE_NAME_ITEM + "."
			+ COLUMN_NAME_ITEM_VOLUME + " ";

	/**
	 * The outer join keeps chapters that have no questions, with NULL question columns, so
	 * aggregates can count zero for them.
	 */
	public static final String JOIN_QUESTIONS_TO_CHAPTERS = " left outer join "
			+ TABLE_NAME_QUESTIONS
			+ " on "
			+ TABLE_NAME_CHAPTER
			+ "."
			+ COLUMN_NAME_CHAPTER_CHAPTER
			+ " = "
			+ TABLE_NAME_QUESTIONS
			+ "."
			+ COLUMN_NAME_QUESTIONS_CHAPTER
			+ " and "
			+ TABLE_NAME_CHAPTER
			+ "."
			+ COLUMN_NAME_CHAPTER_VOLUME
			+ " = " + TABLE_NAME_QUESTIONS + "." + COLUMN_NAME_QUESTIONS_VOLUME + " ";

	/**
	 * Seconds since the epoch, truncated to int, in the same unit as the nexttry and lastTry
	 * columns.
	 */
	public int getNowInt() {
		long now = System.currentTimeMillis();
		return (int) (now / 1000l);
	}

	/**
	 * The returned cursor is not positioned; the caller must move it and close it.
	 */
	public Cursor getItem(int itemId) {
		String sql = "SELECT * FROM " + TABLE_NAME_ITEM + " WHERE "
				+ COLUMN_NAME_ITEM_ID + " = " + itemId;
		SQLiteDatabase db = getReadableDB();
		return db.rawQuery(sql, null);
	}

	public void setFavorite(int id, Boolean favorite) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Android stores a Boolean in SQLite as 1 or 0, which is why the favourite filters compare
		// with "= 1".
		values.put(COLUMN_NAME_ITEM_FAVORITE, favorite);
		db.update(TABLE_NAME_ITEM, values,  COLUMN_NAME_ITEM_ID + " = ?", new String[] { Integer.toString(id) });
		
		db.close();

		dbWasUpdated();
	}

	/**
	 * The cursor must sit on an item row that includes success, failed and _id. The new interval
	 * is 2^(success − 1.2·failed) − 3 hours, computed from the old success value before the
	 * increment, and clamped between 0.2 hours and one year. Example: success 3, failed 0 gives 8
	 * − 3 = 5 hours. Success 0, failed 0 gives −2, raised to 0.2 hours, which is 720 seconds.
	 * Success 5, failed 1 gives about 13.93 − 3 ≈ 10.9 hours.
	 */
	public void flashCardright(Cursor c) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		int success = c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS));

		success++;

		values.put(COLUMN_NAME_ITEM_SUCCESS, success);
		values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt());
		// star marks the card as answered right at least once; countAllCardsAnswered counts
		// non-NULL stars and resetFlashCards clears them.
		values.put(COLUMN_NAME_ITEM_STAR, true);
		// This reads the cursor again, so it is the value before the increment at 354 that drives
		// the interval.
		int successValue = c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS));
		int failedValue = c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_FAILED));
		double hours = Math.pow(2, successValue - failedValue * 1.2) - 3;

		if (hours < 0.2) {
			hours = 0.2;
		}

		if (hours > 24 * 365) {
			hours = 24 * 365;
		}

		long now = System.currentTimeMillis() / 1000L;
		// The cast drops fractional seconds of the interval.
		now += (int) (hours * 60.0 * 60.0);
		values.put(COLUMN_NAME_ITEM_NEXTTRY, (int) now);

		int affected = db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
				new String[] { Integer.toString(c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_ID))) });

		db.close();

		Log.d(TAG, "Rows affected: " + affected + " - " + values);
	}

	/**
	 * A wrong answer raises failed by one and always schedules the card five minutes ahead.
	 * success and star are left untouched, and the higher failed count shortens the next
	 * right-answer interval by a factor of 2^1.2, about 2.3.
	 */
	public void flashCardFalse(Cursor c) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		int failed = c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_FAILED));
		failed++;
		values.put(COLUMN_NAME_ITEM_FAILED, failed);
		values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt());

		long now = System.currentTimeMillis() / 1000L;
		now += 5 * 60;
		values.put(COLUMN_NAME_ITEM_NEXTTRY, (int) now);

		int affected = db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
				new String[] { Integer.toString(c.getInt(c.getColumnIndex(COLUMN_NAME_ITEM_ID))) });

		db.close();

		Log.d(TAG, "Rows affected: " + affected);
	}

	/**
	 * Lets other components know that item data changed; only setFavorite, saveItem and
	 * deleteItem(int) send it.
	 */
	private void dbWasUpdated() {
		Intent i = new Intent("com.fenritec.GlossarApp.dbupdated");
		context.sendBroadcast(i);
	}

	/**
	 * The search text is bound through ? and wrapped in % so it matches anywhere in the title or
	 * definition. itemType is inserted between quotes, so callers pass one of the
	 * COLUMN_NAME_ITEM_TYPE_VALUE_* constants. With listView set, there is one row per item,
	 * joined to the chapter named in the item row and ordered by sortTitle. Otherwise there is one
	 * row per itemChapter link, so an item in three chapters appears three times, ordered by
	 * volume, chapter and sortTitle. Items without a matching chapter row are dropped by the inner
	 * joins.
	 */
	public Cursor query(String suchtext, boolean listView, boolean onlyFavorites, String itemType) {

		SQLiteDatabase db = getReadableDB();

		String where = TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_TYPE + " = '" + itemType + "'";
		String[] args = null;

		if (suchtext != null && suchtext.length() != 0) {
			where += " AND (" + COLUMN_NAME_ITEM_DEFINITION + " like ? OR "
					+ COLUMN_NAME_ITEM_TITLE + " like ?)";
			args = new String[] { "%" + suchtext + "%", "%" + suchtext + "%" };
		}

		if (onlyFavorites) {
			where += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";
		}

		String from = TABLE_NAME_ITEM;
		String orderby = COLUMN_NAME_ITEM_SORTTITLE;
		String join = " JOIN chapter ON item.chapter = chapter._id AND item.volume = chapter.chapter_volume";

		if (!listView) {
			from = "itemChapter";
			join = " inner JOIN item ON item._id = itemChapter.item_id  " 
			  + " inner JOIN chapter ON itemChapter.chapter_id = chapter._id AND itemChapter.volume_id = chapter.chapter_volume";
			orderby = "chapter.chapter_volume, chapter._id, sortTitle" ;
		}

		String sql = "SELECT "
				+ TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + ","
				+ COLUMN_NAME_ITEM_TITLE + "," + COLUMN_NAME_ITEM_FAVORITE
				+ "," + COLUMN_NAME_ITEM_DEFINITION + "," + TABLE_NAME_CHAPTER
				+ "." + COLUMN_NAME_CHAPTER_CHAPTER + "," + TABLE_NAME_CHAPTER
				+ "." + COLUMN_NAME_CHAPTER_VOLUME + ","
				+ COLUMN_NAME_ITEM_TITLEINDEX + "," +

				COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
				COLUMN_NAME_CHAPTER_TITLE + " FROM " + from + " " + join + " WHERE " + where
				+ " ORDER BY " + orderby;

		Log.d(TAG, sql);
		return db.rawQuery(sql, args);

	}

	/**
	 * When isFavorite is true this returns favourites. Otherwise it returns items with ids of
	 * 1000000 or more, the range saveItem gives to items the user creates.
	 */
	public Cursor queryFavoriten(String suchtext, boolean isFavorite) {

		SQLiteDatabase db = getReadableDB();

		Log.d(TAG, "queryFavoriten(String constraint, boolean isFavorite):"
				+ suchtext + ", " + isFavorite);

		// Starting at "1" keeps the " AND ..." appended below valid when there is no search text.
		String where = "1";
		String[] args = null;
		if (suchtext != null && suchtext.length() != 0) {
			where = "(" + COLUMN_NAME_ITEM_DEFINITION + " like ? OR "
					+ COLUMN_NAME_ITEM_TITLE + " like ?)";
			args = new String[] { "%" + suchtext + "%", "%" + suchtext + "%" };
		}

		if (isFavorite) {
			where += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";
		} else {
			where += " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID
					+ " >= 1000000";
		}
		String sql = "SELECT " + TABLE_NAME_ITEM + "."
				+ COLUMN_NAME_ITEM_ID + "," + COLUMN_NAME_ITEM_TITLE + ","
				+ COLUMN_NAME_ITEM_FAVORITE + "," + COLUMN_NAME_ITEM_DEFINITION
				+ "," + COLUMN_NAME_ITEM_CHAPTER + ","
				+ COLUMN_NAME_ITEM_VOLUME + "," + COLUMN_NAME_ITEM_TITLEINDEX
				+ "," +

				COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
				COLUMN_NAME_CHAPTER_TITLE + " FROM " + TABLE_NAME_ITEM +

				" JOIN " + TABLE_NAME_CHAPTER + " ON "
				+ TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_CHAPTER + " = "
				+ TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
				+ " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_VOLUME
				+ " = " + TABLE_NAME_CHAPTER + "."
				+ COLUMN_NAME_CHAPTER_VOLUME +

				" WHERE " + where + " ORDER BY " + COLUMN_NAME_ITEM_SORTTITLE;

		Log.d(TAG, sql);
		return db.rawQuery(sql, args);

	}

	/**
	 * Serves both onCreate and onUpgrade: on upgrade the table already exists, and the failing
	 * CREATE is caught so the reload still runs. Every chapter row is then deleted and read again,
	 * so stored hepstars values are cleared by a reload. The insert-or-update below updates only
	 * when the file itself repeats a volume and chapter pair, and the later line wins.
	 */
	private void createChapterTable(SQLiteDatabase db) {
		try {
			db.execSQL("create table chapter ("
					+ COLUMN_NAME_CHAPTER_CHAPTER
					+ " int, "

					+ COLUMN_NAME_CHAPTER_HEPSTARS_TESTS
					+ " bool, "

					+ COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS
					+ " bool, "

					+ COLUMN_NAME_CHAPTER_TITLE + " text,"
					+ COLUMN_NAME_CHAPTER_TITLE_SHORT + " text,"
					+ COLUMN_NAME_CHAPTER_VOLUME + " int, PRIMARY KEY ("
					+ COLUMN_NAME_CHAPTER_CHAPTER + ", "
					+ COLUMN_NAME_CHAPTER_VOLUME + "));");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		db.delete(TABLE_NAME_CHAPTER, null, null);
		try {
			InputStream inputStream = context.getAssets().open(
					"vwl.chapter.mp3");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Line layout is volume|chapter number|short title|title; a line with fewer than
				// four fields throws ArrayIndexOutOfBoundsException, which the IOException handler
				// does not catch.
				String[] inhalt = line.split("\\|");
				int volume = Integer.parseInt(inhalt[0]);
				if (volume < 1) {
					// A volume below 1 ends the whole process with status 1.
					System.exit(1);
				}
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_CHAPTER_CHAPTER, inhalt[1]);
				values.put(COLUMN_NAME_CHAPTER_TITLE, inhalt[3]);

				// The flag is written by fillGlossar and fillPerson, which therefore must run
				// before this method. In multi-volume mode, volume 2 with short title "Intro" is
				// stored as "B2 Intro".
				if (app.prefs.getBoolean("IsMutliVolume", false)) {
					values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, "B" + volume + " " + inhalt[2]);
				}else {
					values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, inhalt[2]);
				}
				values.put(COLUMN_NAME_CHAPTER_VOLUME, volume);

				long inserted = db.insertWithOnConflict(
						TABLE_NAME_CHAPTER,
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);

				if (inserted == -1) {
					// The chapter already exists, so update it
					db.update(TABLE_NAME_CHAPTER, values,
							COLUMN_NAME_CHAPTER_VOLUME + " = ? AND "
									+ COLUMN_NAME_CHAPTER_CHAPTER + " = ?",
							new String[] { inhalt[0], inhalt[1] });
				}

			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the item tables come first, fillGlossar and fillPerson may set IsMutliVolume,
	 * then createChapterTable reads that flag for the short titles, and the test tables are
	 * created before fillTestTable fills them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate onCreate onCreate onCreate");


		// This table has no key, so each fill method deletes an item's links before inserting them
		// again.
		db.execSQL("CREATE TABLE " + TABLE_NAME_ITEMCHAPTER + " ("+ COLUMN_NAME_ITEMCHAPTER_CHAPTERID +" INT, " + COLUMN_NAME_ITEMCHAPTER_ITEMID + " INT, " + COLUMN_NAME_ITEMCHAPTER_VOLUMEID + " INT " + ");");

		// The table is created as Item while the rest of the class uses item; SQLite table names
		// ignore case.
		db.execSQL("create table Item"
				+ " (" + COLUMN_NAME_ITEM_ID + " int primary key, "
				+ COLUMN_NAME_ITEM_DEFINITION + " text, " +

				COLUMN_NAME_ITEM_FAILED + " int, " +

				COLUMN_NAME_ITEM_FAVORITE + " bool, " +

				COLUMN_NAME_ITEM_HTMLDEFINITION + " text, " +

				COLUMN_NAME_ITEM_LASTTRY + " String, " +

				"nextTry int, " +

				COLUMN_NAME_ITEM_SORTTITLE + " text, " +

				COLUMN_NAME_ITEM_SUCCESS + " int, " +

				COLUMN_NAME_ITEM_TITLE + " text, " +

				COLUMN_NAME_ITEM_TITLEINDEX + " text, " +

				COLUMN_NAME_ITEM_CHAPTER + " int, " +

				COLUMN_NAME_ITEM_VOLUME + " int, " +

				COLUMN_NAME_ITEM_STAR + " bool, " +

				COLUMN_NAME_ITEM_TYPE + " text);");

		fillGlossar(db);
	fillPerson(db);
		
		createChapterTable(db);
		createTestTable(db);
		fillTestTable(db);
	}

	/**
	 * Same format as fillGlossar, but rows are stored with itemType "person". A delete-marked
	 * person is deleted, and an existing person is updated in place.
	 */
	private void fillPerson(SQLiteDatabase db) {
		try {
			InputStream inputStream = context.getAssets().open("persons.mp3");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;
			while ((line = in.readLine()) != null) {
				// String.split drops trailing empty fields, so a line whose volume field is empty
				// or missing has eight or fewer fields and keeps volume 1. Every line needs at
				// least six fields for the reads below.
				String[] inhalt = line.split("\\|");
				int volume = 1;

				// 0 id
				// 2 name
				// 3 lekt
				// 4 biographie
				// 5 htmlbio
				// 8 volume

				if (inhalt.length > 8) {
					volume = Integer.parseInt(inhalt[8]);
				}

				if (volume > 1) {
					// commit writes the flag before this method returns, so createChapterTable,
					// called later, already sees it.
					app.prefs.edit().putBoolean("IsMutliVolume", true).commit();
				}

				// A definition starting with the delete marker removes the item and its links, and
				// the rest of the line is skipped.
				if (inhalt[4].startsWith("__DELETE__DELETE__DELETE__")) {
					deleteItem(Integer.parseInt(inhalt[0]), db);
					continue;
				}

				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ITEM_ID, inhalt[0]);
				values.put(COLUMN_NAME_ITEM_DEFINITION, inhalt[4]);
				values.put("htmlDefinition", inhalt[5]);
				values.put(COLUMN_NAME_ITEM_TITLE, inhalt[2]);
				values.put(COLUMN_NAME_ITEM_VOLUME, volume);
				// Takes only the first character, so an empty title throws. Umlauts fold to plain
				// letters and anything outside A–Z becomes '#': "über" gives "U", "3D" gives "#".
				values.put(COLUMN_NAME_ITEM_TITLEINDEX,
						inhalt[2].substring(0, 1).toUpperCase()
								.replaceAll("Ä", "A").replaceAll("Ö", "O")
								.replaceAll("Ü", "U")
								.replaceAll("^[0-9]", "#")
								.replaceAll("[^A-Z]", "#"));
				// Every character outside A–Z after folding, spaces included, becomes '#'; "Öl
				// Preis" becomes "OL#PREIS".
				values.put("sortTitle",
						inhalt[2].toUpperCase().replaceAll("Ä", "A")
								.replaceAll("Ö", "O").replaceAll("Ü", "U")
								.replaceAll("^[0-9]", "#")
								.replaceAll("[^A-Z]", "#"));
				values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_PERSON);

				// The chapter field may list several chapters separated by commas with optional
				// spaces, so "3, 5" gives "3" and "5".
				String chapters[] = inhalt[3].split("\\s*,\\s*");
				Log.d(TAG, "....=========...." + inhalt[2] + " - " + inhalt[3] + " - " + chapters.length);

				
				db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = ?", new String[] { inhalt[0] });
				for (String chapter2 : chapters) {
					Log.d(TAG, "........" + inhalt[2] + " - " + chapter2);
					// Each pass overwrites the chapter in the item row, so that row ends up with
					// the last listed chapter, while itemChapter gets one row per chapter.
					values.put(COLUMN_NAME_ITEM_CHAPTER, chapter2);
					ContentValues vv = new ContentValues();
					vv.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, inhalt[0]);
					vv.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, chapter2);
					vv.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, volume);
					db.insert(TABLE_NAME_ITEMCHAPTER, null, vv);
				}
				
				// On an existing id the insert is ignored and returns -1. The update then writes
				// only the columns from the file, so progress columns such as success, nexttry and
				// favourite survive a reload.
				if (db.insertWithOnConflict(TABLE_NAME_ITEM, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
					db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?", new String[] { inhalt[0] });
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * Same line format as fillPerson, but header rows are skipped and À is also folded in
	 * titleIndex. Items are stored with itemType "item".
	 */
	private void fillGlossar(SQLiteDatabase db) {
		try {

			InputStream inputStream = context.getAssets()
					.open("vwl.data.mp3");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;

			while ((line = in.readLine()) != null) {

				
				String[] inhalt = line.split("\\|");
				// Skips a header line whose first field begins with ID, in any letter case.
				if (inhalt[0].toUpperCase().startsWith("ID"))
					continue;

				int volume = 1;
				if (inhalt.length > 8) {
					volume = Integer.parseInt(inhalt[8]);
				}
				
				if (volume > 1) {
					app.prefs.edit().putBoolean("IsMutliVolume", true).commit();
				}
	
				if (inhalt[4].startsWith("__DELETE__DELETE__DELETE__")) {
					deleteItem(Integer.parseInt(inhalt[0]), db);
					continue;
				}

				ContentValues values = new ContentValues();
	
				values.put(COLUMN_NAME_ITEM_ID, inhalt[0]);
				values.put(COLUMN_NAME_ITEM_DEFINITION, inhalt[4]);
				values.put("htmlDefinition", inhalt[5]);
				values.put(COLUMN_NAME_ITEM_TITLE, inhalt[2]);
				values.put(COLUMN_NAME_ITEM_VOLUME, volume);
				
				values.put(COLUMN_NAME_ITEM_TITLEINDEX,
						inhalt[2].substring(0, 1).toUpperCase()
								.replaceAll("Ä", "A").replaceAll("Ö", "O")
								.replaceAll("Ü", "U")
								.replaceAll("^[0-9]", "#")
								.replaceAll("À", "A")
								.replaceAll("[^A-Z]", "#"));
				values.put("sortTitle",
						inhalt[2].toUpperCase().replaceAll("Ä", "A")
								.replaceAll("Ö", "O").replaceAll("Ü", "U")
								.replaceAll("^[0-9]", "#")
								.replaceAll("[^A-Z]", "#"));
				values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_ITEM);

				String chapters[] = inhalt[3].split("\\s*,\\s*");
				Log.d(TAG, "....=========...." + inhalt[2] + " - " + inhalt[3] + " - " + chapters.length);

				
				// Each listed chapter gets its own itemChapter link (the item's old links go first, so
				// an upgrade does not link it twice). The item row's own chapter column ends up with
				// the last chapter in the list.
				db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = ?", new String[] { inhalt[0] });
				for (String chapter2 : chapters) {
					Log.d(TAG, "........" + inhalt[2] + " - " + chapter2);
					values.put(COLUMN_NAME_ITEM_CHAPTER, chapter2);
					ContentValues vv = new ContentValues();
					vv.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, inhalt[0]);
					vv.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, chapter2);
					vv.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, volume);
					db.insert(TABLE_NAME_ITEMCHAPTER, null, vv);
				}
				
				long inserted = db.insertWithOnConflict(
						TABLE_NAME_ITEM,
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);

				if (inserted == -1) {
					// The item already exists, so update it
					db.update(TABLE_NAME_ITEM, values,
							COLUMN_NAME_ITEM_ID + " = ?",
							new String[] { inhalt[0] });
				
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only onCreate calls this. onUpgrade relies on the tables already existing and only refills
	 * them through fillTestTable.
	 */
	private void createTestTable(SQLiteDatabase db) {
		Log.i(TAG, "createTestTable!!!!! ");
		db.execSQL("create table " + TABLE_NAME_QUESTIONS
				+ " (" + COLUMN_NAME_QUESTIONS_TESTID + " int PRIMARY KEY , "
				+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " bool," 
				+ COLUMN_NAME_QUESTIONS_CHAPTER + " int,"
				+ COLUMN_NAME_QUESTIONS_EXPLANATION + " text,"
				+ COLUMN_NAME_QUESTIONS_HEPSTAR + " bool," +

				COLUMN_NAME_QUESTIONS_IMAGE1 + " string," +

				COLUMN_NAME_QUESTIONS_IMAGE2 + " string," +

				COLUMN_NAME_QUESTIONS_QUESTION + " string," +

				COLUMN_NAME_QUESTIONS_RANDOM + " bool," +

				COLUMN_NAME_QUESTIONS_TITLE + " string," +

				COLUMN_NAME_QUESTIONS_TYPE + " string, "+ COLUMN_NAME_QUESTIONS_VOLUME + " int"

				+ ");");

		// An answer is keyed by its column index together with its question id, so the same column
		// index can recur across questions.
		db.execSQL("create table " + TABLE_NAME_ANSWERS
				+ " (" + COLUMN_NAME_ANSWERS_ANSWERID + " int, "
				+ COLUMN_NAME_ANSWERS_ANSWER + " text, " 
				+ COLUMN_NAME_ANSWERS_GIVENANSWER + " bool" + ", "
				+ COLUMN_NAME_ANSWERS_QUESTION + " int" + ", "
				+ COLUMN_NAME_ANSWERS_ISTRUE + " bool "

				+ ", PRIMARY KEY (" + COLUMN_NAME_ANSWERS_ANSWERID + ", "
				+ COLUMN_NAME_ANSWERS_QUESTION + ")"
				+ ");");

	}

	/**
	 * Empties both test tables, then reads each CSV asset and skips its header row. Columns: 0
	 * test id, 1 chapter, 2 type label, 3 random flag ("Ja") or cloze title, 4 title or cloze
	 * text, 5 question or cloze explanation, 6 explanation for non-cloze types, up to 25 answers,
	 * and 19 and 20 image names. Every question gets volume 1, so all test progress is lost
	 * whenever this runs.
	 */
	private void fillTestTable(SQLiteDatabase db) {
		db.delete(TABLE_NAME_ANSWERS, null, null);
		db.delete(TABLE_NAME_QUESTIONS, null, null);

		AssetManager assets = context.getAssets();
		try {
			String[] testfiles = new String[] { "vwl_tests.csv", "vwl_test2.csv" };
			for (String file : testfiles) {
				InputStream in = assets.open(file);
				InputStreamReader is = new InputStreamReader(in);
				CSVReader reader = new CSVReader(is);
			
				reader.readNext();
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_QUESTIONS_VOLUME, 1);
					values.put(COLUMN_NAME_QUESTIONS_TESTID, nextLine[0]);
					values.put(COLUMN_NAME_QUESTIONS_CHAPTER, Integer.parseInt(nextLine[1]));

					// Maps the CSV's type labels to the stored type codes; a label starting with
					// Lückentext and ending in alwaysRight keeps that suffix after a '|'.
					if (nextLine[2].trim().equalsIgnoreCase("Multiple Choice")) {
						values.put(COLUMN_NAME_QUESTIONS_TYPE, "multiple");
					} else if (nextLine[2].trim().equalsIgnoreCase("Richtig/Falsch")) {
						values.put(COLUMN_NAME_QUESTIONS_TYPE, "wrightWrong");
					} else if (nextLine[2].trim().equalsIgnoreCase("Single Choice")) {
						values.put(COLUMN_NAME_QUESTIONS_TYPE, "single");
					} else if (nextLine[2].trim().equalsIgnoreCase("Zuordnung")) {
						values.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze");
					} else if (nextLine[2].trim().equalsIgnoreCase("ZuordnungReusable")) {
						values.put(COLUMN_NAME_QUESTIONS_TYPE, "ClozeReusable");
					} else if (nextLine[2].trim().startsWith("Lückentext")) {
						if (nextLine[2].trim().endsWith("alwaysRight")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze2|alwaysRight");
						} else {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze2");	
						}
						
					}  else {
						Log.d(TAG, "falscher typ: " + nextLine[0] + " - " + nextLine[2].trim());
						// An unknown type label ends the process with status 3.
						System.exit(3);
					}
					
					// contains("Cloze") covers Cloze, ClozeReusable, Cloze2 and
					// "Cloze2|alwaysRight", so the three branches below treat all of them alike.
					if (((String)values.get(COLUMN_NAME_QUESTIONS_TYPE)).contains("Cloze")) {
						values.put(COLUMN_NAME_QUESTIONS_TITLE, nextLine[3]);
						values.put(COLUMN_NAME_QUESTIONS_RANDOM, false);
						
					} else {
						if (nextLine[3].trim().equalsIgnoreCase("Ja")) {
							values.put(COLUMN_NAME_QUESTIONS_RANDOM, true);
						}else {
							values.put(COLUMN_NAME_QUESTIONS_RANDOM, false);	
						}
					}
					
					
					
					if (((String)values.get(COLUMN_NAME_QUESTIONS_TYPE)).contains("Cloze")) {
						values.put(COLUMN_NAME_QUESTIONS_QUESTION, nextLine[4].trim());
					} else {
						values.put(COLUMN_NAME_QUESTIONS_TITLE, nextLine[4]);	
					}

					
					if (((String)values.get(COLUMN_NAME_QUESTIONS_TYPE)).contains("Cloze")) {
						values.put(COLUMN_NAME_QUESTIONS_EXPLANATION, nextLine[5]);
					} else {
						values.put(COLUMN_NAME_QUESTIONS_QUESTION, nextLine[5]);	
					}
					
					
					
					
					
					// Columns 19 and 20 hold images; a missing or empty field is stored as NULL.
					if (nextLine.length > 19 && nextLine[19].length() > 0) {
						values.put(COLUMN_NAME_QUESTIONS_IMAGE1, nextLine[19]);
					}else {
						values.putNull(COLUMN_NAME_QUESTIONS_IMAGE1);
					}
					
					if (nextLine.length > 20 && nextLine[20].length() > 0) {
						values.put(COLUMN_NAME_QUESTIONS_IMAGE2, nextLine[20]);
					}else {
						values.putNull(COLUMN_NAME_QUESTIONS_IMAGE2);
					}
					
					
					
					
					
					
					
					// Answers keep their column index as answerid. Image columns are skipped, and
					// columns from 26 on are ignored inside the branches below. For cloze types
					// the loop starts at column 6, which is itself an answer.
					for (int i = 6; i < nextLine.length; i++) {
						if (i == 19 || i == 20) continue;
						
						
						if (((String)values.get(COLUMN_NAME_QUESTIONS_TYPE)).contains("Cloze")) {
							
							
							if ( nextLine[i].length() > 0) {
								if (i >= 26) continue;
								ContentValues vv = new ContentValues();
								vv.put(COLUMN_NAME_ANSWERS_QUESTION, nextLine[0]);
								vv.put(COLUMN_NAME_ANSWERS_ANSWERID, i);
								vv.put(COLUMN_NAME_ANSWERS_ANSWER, nextLine[i].trim());
								// Every non-empty cloze field is a correct answer, stored in full
								// after trimming.
								vv.put(COLUMN_NAME_ANSWERS_ISTRUE, true);
																
								db.insert(TABLE_NAME_ANSWERS, null, vv);
							}
						} else {
							
							if (i == 6) {
								values.put(COLUMN_NAME_QUESTIONS_EXPLANATION, nextLine[i]);	
							}else {
								 if ( i < 26 && nextLine[i].length() > 0) {
										ContentValues vv = new ContentValues();
										vv.put(COLUMN_NAME_ANSWERS_QUESTION, nextLine[0]);
										vv.put(COLUMN_NAME_ANSWERS_ANSWERID, i);
										// A non-cloze answer starts with a flag and one separator
										// character: "1;Yes" stores "Yes" as true, "0 No" stores
										// "No" as false. Any trimmed field shorter than two
										// characters throws StringIndexOutOfBoundsException.
										if (nextLine[i].trim().startsWith("1")) {
											vv.put(COLUMN_NAME_ANSWERS_ISTRUE, true);	
										}else {
											vv.put(COLUMN_NAME_ANSWERS_ISTRUE, false);	
										}
										vv.put(COLUMN_NAME_ANSWERS_ANSWER, nextLine[i].trim().substring(2));
										
										db.insert(TABLE_NAME_ANSWERS, null, vv);
								}
							}
						}
					}
					// The question row is inserted after its answers. An id repeated across files
					// breaks the primary key, so insert returns -1 and the later row is left out.
					db.insert(TABLE_NAME_QUESTIONS, null, values);
					
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	
	}

	/**
	 * Versions up to 21 delete the database file first. Every upgrade then reloads items, persons,
	 * chapters and tests. Because the item updates only touch file columns, flashcard progress
	 * survives, while chapter stars and test answers are cleared.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "update from " + oldVersion + " to " + newVersion);

		if (oldVersion <= 21) {
			context.deleteDatabase(DB_NAME);
		}
		
		fillGlossar(db);
	fillPerson(db);
		
		createChapterTable(db);
		fillTestTable(db);
	}

	
	/**
	 * Picks a random unanswered question of the chapter. When every question has been answered, it
	 * clears answeredcorrectly for the whole chapter and queries again. The chapter must have at
	 * least one question, or nextInt(0) throws IllegalArgumentException. Example: 10 questions
	 * with 3 answered gives 7 candidates, solved 3 and all 10.
	 */
	public Question getNextQuestion(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String where = COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume + " and "
				+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " is null";

		String sql = "select " + COLUMN_NAME_QUESTIONS_TESTID + " from "
				+ TABLE_NAME_QUESTIONS + " where " + where;

		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() == 0) {
			c.close();
			
			// neuer cursor wird benötigt, daschtz der alte auf falsche länge initialisiert ist.
			ContentValues values = new ContentValues();
			values.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
			db.update(TABLE_NAME_QUESTIONS, values, COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume, null);
			c = db.rawQuery(sql, null);
		}
		Random ran = new Random();
		Log.d(TAG, sql);
		Log.d(TAG, "---> " + c.getCount());

		// The cursor holds only testid; Question loads the full row itself through this helper.
		int next = ran.nextInt(c.getCount());
		c.moveToPosition(next);
		Question question = new Question(c.getInt(c.getColumnIndex(COLUMN_NAME_QUESTIONS_TESTID)), this);
		question.solvedQuestionsInChapter = getSolvedQuestions(chapter, volume);
		// Unanswered plus answered gives the chapter total, because every question is either NULL
		// or not NULL in answeredcorrectly.
		question.allQuestionsInChapter = c.getCount() + question.solvedQuestionsInChapter;
		c.close();
		question.solvedQuestionsInChapter = getSolvedQuestions(chapter, volume);
		return question;
	}

	/**
	 * Counts every answered question, right or wrong, since both store a non-NULL value.
	 */
	public int getSolvedQuestions(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS
				+ " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume + " and " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " is not null";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int solved = c.getInt(0);
		c.close();
		return solved;
	}

	/**
	 * One row per chapter, every value as a string: volume, chapter, short title, title, answered
	 * count, question count, and the sum of answeredcorrectly, which is the number right since
	 * true is stored as 1. Example: 8 questions, 5 answered, 3 right gives "5", "8", "3". The sum
	 * is NULL when nothing is answered. Chapters without questions are kept only when their short
	 * title is 'SUBTITEL'.
	 */
	public String[][] getTestsOverview() {
		String[][] cards = null;
		String sql = "SELECT " + COLUMN_NAME_CHAPTER_VOLUME + ", " +
				COLUMN_NAME_CHAPTER_CHAPTER + 
				", " + COLUMN_NAME_CHAPTER_TITLE_SHORT + ", " +
				COLUMN_NAME_CHAPTER_TITLE + ", count("
				+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + "), count("
				+ COLUMN_NAME_QUESTIONS_TESTID + "), sum("
				+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + ")"
						+ " FROM " + TABLE_NAME_CHAPTER + JOIN_QUESTIONS_TO_CHAPTERS + " group by "
						+ COLUMN_NAME_CHAPTER_VOLUME + ", " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER
						+ " HAVING count(" + COLUMN_NAME_QUESTIONS_TESTID + ") > 0"
						+ " OR  " + COLUMN_NAME_CHAPTER_TITLE_SHORT + " = 'SUBTITEL'" 
						+ " ORDER BY " + COLUMN_NAME_CHAPTER_VOLUME + ", "
						+ COLUMN_NAME_CHAPTER_CHAPTER + 
						" ASC";

		SQLiteDatabase db = getReadableDB();
		Log.d(TAG, "getTestsOverview: " + sql);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		// The moveToFirst above makes the while loop visit every row, and getCount sizes the array
		// to match.
		cards = new String[c.getCount()][c.getColumnCount()];
		while (!c.isAfterLast()) {

			for (int ii = 0; ii < c.getColumnCount(); ii++) {
				Log.d(TAG, "data: " + c.getPosition() + " - " + ii + " - " + c.getString(ii));
				cards[c.getPosition()][ii] = c.getString(ii);
			}
			c.moveToNext();
		}
		c.close();
		return cards;
	}

	/**
	 * Counts the chapter's questions with hepStar set to 1.
	 */
	public int countMarkedForStars(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_QUESTIONS_HEPSTAR + ") from " + TABLE_NAME_QUESTIONS
				+ " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " 
				+ COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume + " and " + COLUMN_NAME_QUESTIONS_HEPSTAR + " = 1";
		Log.d(TAG, "countStars: " + sql);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int questions = c.getInt(0);
		c.close();
		return questions;
	}


	public int countQuestions(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS + " where " +
				COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int questions = c.getInt(0);
		c.close();
		return questions;
	}

	/**
	 * Returns {right, answered, unanswered} for the chapter. Example: 3 right, 2 wrong and 5 open
	 * gives {3, 5, 5}. The first log line reads a row before the loop, so the chapter must have at
	 * least one question.
	 */
	public int[] counts(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " , count() from " + TABLE_NAME_QUESTIONS
				+ " where " + COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter + " and " 
				+ COLUMN_NAME_QUESTIONS_VOLUME + " = " + volume + " group by " + COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY;
		
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int[] counts = new int[] {0, 0, 0};
		
		Log.d(TAG, "JJJJJJJJJJJJJJJJJJJJJJJJ"
				+ c.getString(0) 
				+ "-"
				+ c.getString(1)
				);
		
		
		while (!c.isAfterLast()) {

			// NULL in the group column is the unanswered group.
			if (c.isNull(0) && !c.isNull(1)) {
				Log.d(TAG, "1 JJJJJJJJJJJJJJJJJJJJJJJJ"
						+ c.getString(0) 
						+ "-"
						+ c.getString(1)
						);
				
				counts[2] = c.getInt(1);
			} else {
				if (c.getString(0).equalsIgnoreCase("1") && !c.isNull(1)) { 
					
					Log.d(TAG, "2 JJJJJJJJJJJJJJJJJJJJJJJJ"
							+ c.getString(0) 
							+ "-"
							+ c.getString(1)
							);
					
					// The right answers go into both slots, so counts[1] totals right and wrong
					// answers.
					counts[0] = c.getInt(1);	
					counts[1] = counts[1] + c.getInt(1);	
				} else if (c.getString(0).equalsIgnoreCase("0") && !c.isNull(1)) { 
					
					Log.d(TAG, "3 JJJJJJJJJJJJJJJJJJJJJJJJ"
							+ c.getString(0) 
							+ "-"
							+ c.getString(1)
							);
					counts[1] = counts[1] + c.getInt(1);	
				}
			}
			Log.d(TAG, "4 JJJJJJJJJJJJJJJJJJJJJJJJ"
					+ c.getString(0) 
					+ "-"
					+ c.getString(1)
					);
			
			c.moveToNext();
		}
		c.close();
		return counts;
	}

	/**
	 * Expects the chapter to exist; Chapter is built from the first row.
	 */
	public Chapter getChapter(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select * from " + TABLE_NAME_CHAPTER + " where " + COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_CHAPTER_VOLUME + " = " + volume;
		Log.d(TAG, "getChapter: " + sql);
		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		Chapter chapt = new Chapter(c);
		c.close();
		return chapt;
	}

	/**
	 * Runs the update in a transaction and ends the process with status 99 if it throws; the
	 * handle is closed afterwards.
	 */
	public void setHepStarsQuestions(int chapter, int volume, int hepStars) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS, hepStars);
			db.update(TABLE_NAME_CHAPTER, values, COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + " and "
					+ COLUMN_NAME_CHAPTER_VOLUME + " = " + volume, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.exit(99);
		} finally {
			db.endTransaction();
		}
		db.close();
	}


	/**
	 * Sums the flashcard and test star columns over all chapters.
	 */
	public int countStars() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select sum(" + COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS + "), sum(" + COLUMN_NAME_CHAPTER_HEPSTARS_TESTS +  ") from " + TABLE_NAME_CHAPTER;
		Log.d(TAG, "countStars: " + sql);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();

		int stars = c.getInt(0) + c.getInt(1);

		c.close();
		return stars;
	}

	/**
	 * The cursor comes back on its first row, and the caller must close it.
	 */
	public Cursor getStatisticDetails() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select * from " + TABLE_NAME_CHAPTER;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Returns {sum of star, item count} for the chapter named in the item rows, not through
	 * itemChapter links. star is 1 or NULL, so the sum counts starred cards.
	 */
	public int[] getItemStarsForChapter(Chapter chapter) {
		SQLiteDatabase db = getReadableDB();
		Cursor c;
		String sql;
		sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
				COLUMN_NAME_ITEM_STAR,
				COLUMN_NAME_ITEM_CHAPTER,
				TABLE_NAME_ITEM,
				COLUMN_NAME_ITEM_CHAPTER,
				chapter.chapter,
				COLUMN_NAME_ITEM_VOLUME,
				chapter.volume);

		Log.d(TAG, "getItemStarsForChapter: " + sql);
		c = db.rawQuery(sql, null);
		c.moveToFirst();

		int[] counts = new int[2];
		counts[0] = c.getInt(0);
		counts[1] = c.getInt(1);
		c.close();
		return counts;
	}

	/**
	 * Returns {sum of hepStar, count of questions with text} for the chapter.
	 */
	public int[] getQuestionStarsForChapter(Chapter chapter) {
		SQLiteDatabase db = getReadableDB();
		Cursor c;
		String sql;
		sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
				COLUMN_NAME_QUESTIONS_HEPSTAR,
				COLUMN_NAME_QUESTIONS_QUESTION,
				TABLE_NAME_QUESTIONS,
				COLUMN_NAME_QUESTIONS_CHAPTER,
				chapter.chapter,
				COLUMN_NAME_QUESTIONS_VOLUME,
				chapter.volume);

		Log.d(TAG, "getItemStarsForChapter: " + sql);
		c = db.rawQuery(sql, null);
		c.moveToFirst();

		int[] counts = new int[2];
		counts[0] = c.getInt(0);
		counts[1] = c.getInt(1);
		c.close();
		return counts;
	}

	/**
	 * Counts the chapter's items whose star is 1.
	 */
	public int countMarkedItemForStars(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_ITEM_STAR + ") from " + TABLE_NAME_ITEM
				+ " where " + COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " and " 
				+ COLUMN_NAME_ITEM_VOLUME + " = " + volume +" and " + COLUMN_NAME_ITEM_STAR + " = 1";
		Log.d(TAG, "countStars: " + sql);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int items = c.getInt(0);
		c.close();
		return items;
	}

	/**
	 * Counts items by the chapter column of the item row, so an item linked to several chapters is
	 * counted in only one of them.
	 */
	public int countItems(int chapter, int volume) {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_ITEM_ID + ") from " + TABLE_NAME_ITEM + " where " +
				COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " and " + COLUMN_NAME_ITEM_VOLUME + " = " + volume;
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int items = c.getInt(0);
		c.close();
		return items;
	}

	/**
	 * Same transaction pattern as setHepStarsQuestions, applied to the flashcard star column.
	 */
	public void setHepStarsItems(int chapter, int volume, int hepStars) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS, hepStars);
			db.update(TABLE_NAME_CHAPTER, values, COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter + " and "
					+ COLUMN_NAME_CHAPTER_VOLUME + " = " + volume, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.exit(99);
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * An _id of 0 creates an item with id max + 1, raised to at least 1000000. A max of 5234 gives
	 * 1000000, and a max of 1000004 gives 1000005. An existing item is updated and loses all its
	 * chapter links. Either way it ends with a single link to the given chapter, and the new or
	 * kept id is returned.
	 */
	public int saveItem(int _id, String title, String definition, Chapter chapter) {
		Boolean newItem = false;
		SQLiteDatabase db = getReadableDB();
		ContentValues values = new ContentValues();
		if (_id == 0) {
			newItem = true;
			String sql = "select max(" + COLUMN_NAME_ITEM_ID + ") from " + TABLE_NAME_ITEM;

			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			_id = c.getInt(0) + 1;
			Log.d(TAG, "max = " + _id);

			// user-created items get ids from 1000000 upwards
			if (_id < 1000000) {
				_id = 1000000;
			}
		}

		if (title.length() == 0) {
			// A dash replaces an empty title so the substring(0, 1) for titleIndex has a character
			// to take.
			title = "-";
		}

		values.put(COLUMN_NAME_ITEM_ID, _id);
		values.put(COLUMN_NAME_ITEM_DEFINITION, definition);
		// Line breaks in the plain definition become <br/> in the HTML copy.
		values.put("htmldefinition", definition.replace("\n", "<br/>"));
		values.put(COLUMN_NAME_ITEM_TITLE, title);
		values.put(COLUMN_NAME_ITEM_CHAPTER, chapter.chapter);
		values.put(COLUMN_NAME_ITEM_VOLUME, chapter.volume);
		values.put(COLUMN_NAME_ITEM_TITLEINDEX,
				title.substring(0, 1).toUpperCase().replaceAll("Ä", "A").replaceAll("Ö", "O")
						.replaceAll("Ü", "U").replaceAll("^[0-9]", "#").replaceAll("[^A-Z]", "#"));
		values.put("sortTitle",
				title.toUpperCase().replaceAll("Ä", "A").replaceAll("Ö", "O").replaceAll("Ü", "U")
						.replaceAll("^[0-9]", "#").replaceAll("[^A-Z]", "#"));
		values.put(COLUMN_NAME_ITEM_TYPE, COLUMN_NAME_ITEM_TYPE_VALUE_ITEM);

		if (newItem) {
			db.insert(TABLE_NAME_ITEM, null, values);
		} else {
			db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = " + _id, null);
			db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = " + _id, null);
			
		}
		
		ContentValues vv = new ContentValues();
		vv.put(COLUMN_NAME_ITEMCHAPTER_ITEMID, _id);
		vv.put(COLUMN_NAME_ITEMCHAPTER_CHAPTERID, chapter.chapter);
		vv.put(COLUMN_NAME_ITEMCHAPTER_VOLUMEID, chapter.volume);
		db.insert(TABLE_NAME_ITEMCHAPTER, null, vv);

		Log.d(TAG, "id = " + _id);
		dbWasUpdated();
		return _id;
	}

	/**
	 * Opens and closes its own writable handle and broadcasts the change, unlike the overload
	 * below.
	 */
	public void deleteItem(int itemId) {
		Log.d(TAG, "deleteItem " + itemId);

		SQLiteDatabase db = getWritableDatabase();
		deleteItem(itemId, db);
		db.close();
		dbWasUpdated();
	}

	/**
	 * Takes the caller's database so the fill methods can use it during onCreate or onUpgrade
	 * without closing it. It removes the item row together with all its chapter links.
	 */
	public void deleteItem(int itemId, SQLiteDatabase db) {
		Log.d(TAG, "deleteItem2 " + itemId);
		db.delete(TABLE_NAME_ITEM, COLUMN_NAME_ITEM_ID + " = " + itemId, null);
		db.delete(TABLE_NAME_ITEMCHAPTER, COLUMN_NAME_ITEMCHAPTER_ITEMID + " = " + itemId, null);
	}

	/**
	 * A null chapter resets every item and every chapter. Only progress and flashcard stars are
	 * cleared; favourites and content stay.
	 */
	public void resetFlashCards(Chapter chapter) {
		String where = "1";
		String chapWhere = "1";

		if (chapter != null) {
			where = COLUMN_NAME_ITEM_CHAPTER + " = " + chapter.chapter + " AND " + COLUMN_NAME_ITEM_VOLUME + " = " + chapter.volume;
			chapWhere = COLUMN_NAME_CHAPTER_CHAPTER + " = " + chapter.chapter + " AND " + COLUMN_NAME_CHAPTER_VOLUME + " = " + chapter.volume;
		}
		SQLiteDatabase db = this.getReadableDB();
		ContentValues values = new ContentValues();
		values.putNull(COLUMN_NAME_ITEM_SUCCESS);
		values.putNull(COLUMN_NAME_ITEM_LASTTRY);
		values.putNull(COLUMN_NAME_ITEM_STAR);
		values.putNull(COLUMN_NAME_ITEM_FAILED);
		values.putNull(COLUMN_NAME_ITEM_NEXTTRY);

		db.update(TABLE_NAME_ITEM, values, where, null);
		ContentValues values2 = new ContentValues();
		values2.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS);
		db.update(TABLE_NAME_CHAPTER, values2, chapWhere, null);
	}

	/**
	 * Clears all test answers and stars, both per question and per chapter, across all volumes.
	 */
	public void resetTests() {
		SQLiteDatabase db = this.getReadableDB();
		ContentValues values = new ContentValues();
		values.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
		values.putNull(COLUMN_NAME_QUESTIONS_HEPSTAR);

		db.update(TABLE_NAME_QUESTIONS, values, null, null);

		ContentValues values2 = new ContentValues();
		values2.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS);
		db.update(TABLE_NAME_CHAPTER, values2, null, null);
	}

	/**
	 * Counts every item row, user-created items and persons included.
	 */
	public int countAllCards() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_ITEM_ID + ") from " + TABLE_NAME_ITEM;

		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int cards = c.getInt(0);
		c.close();
		return cards;
	}

	/**
	 * COUNT of a column skips NULLs, so this counts cards answered right at least once since the
	 * last reset.
	 */
	public int countAllCardsAnswered() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_ITEM_STAR + ") from " + TABLE_NAME_ITEM;

		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int stars = c.getInt(0);
		c.close();
		return stars;
	}

	public int countAllQuestions() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_QUESTIONS_TESTID + ") from " + TABLE_NAME_QUESTIONS;

		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int questions = c.getInt(0);
		c.close();
		return questions;
	}

	/**
	 * Counts questions whose hepStar is 1 across all chapters.
	 */
	public int countAllQuestionsAnswered() {
		SQLiteDatabase db = getReadableDB();
		String sql = "select count(" + COLUMN_NAME_QUESTIONS_HEPSTAR + ") from " + TABLE_NAME_QUESTIONS +
				" WHERE " + COLUMN_NAME_QUESTIONS_HEPSTAR + " = 1";
		
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int stars = c.getInt(0);
		c.close();
		return stars;
	}

	
}
