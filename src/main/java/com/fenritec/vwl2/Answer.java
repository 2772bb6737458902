/*
 * Loads one row from the answers table, matched by question and answer id, as soon as an Answer is
 * constructed; the givenAnswer and istrue columns hold integers where 1 means true.
 */
package com.fenritec.vwl2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Answer {

	private DbHelper dbHelper;
	public int question;
	public int answerid;
	public String answer;
	public boolean givenAnswer;
	public boolean istrue;
	
	public Answer(int question, int answerid, DbHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.question = question;
		this.answerid = answerid;
		final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from answers where question = "
				+ this.question + " and answerid = " + this.answerid, null);
		// Assumes the row exists; with no match the getString call fails.
		cursor.moveToFirst();
		this.answer = cursor.getString(cursor.getColumnIndex("answer"));
		this.givenAnswer = cursor.getInt(cursor.getColumnIndex("givenAnswer"))==1;
		this.istrue = cursor.getInt(cursor.getColumnIndex("istrue"))==1;
		cursor.close();
	}
}
