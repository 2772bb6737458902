/*
 * Holds one chapter entry or one volume heading for chapter lists. Chapter rows come from a cursor
 * with the chapter columns. A heading entry has only a volume, a "Band n" title and isVolumeTitle
 * set.
 */
package com.fenritec.vwl2;

import android.database.Cursor;

public class Chapter {
	public int chapter;
	public int volume;
	public String title;
	public String shortTitle;
	/**
	 * True only for "Band n" headings built by the two-argument constructor.
	 */
	public Boolean isVolumeTitle = false;
	public int hepStarsTests;
	public int hepStarsFlashcards;
	/**
	 * No constructor sets this; it stays false unless assigned from outside.
	 */
	public Boolean isDeleteButton = false;
	
	public Chapter(){}
	
	public Chapter(int chapter, int volume, String shortTitle, String title, int hepStars, int hepStarsFlashcards) {
		this.chapter = chapter;
		this.volume = volume;
		this.title = title;
		this.shortTitle = shortTitle;
		this.hepStarsTests = hepStars;
		this.hepStarsFlashcards = hepStarsFlashcards;
		isVolumeTitle = false;
	}
	
	public Chapter(int volume, Boolean isVolumeTitle) {
		super();
		this.volume = volume;
		this.title = "Band " + volume;
		this.isVolumeTitle = isVolumeTitle;
	}
	
	public Chapter(Cursor c) {
		// The row's "_id" becomes the chapter number, and "hepstars" fills hepStarsTests.
		this(c.getInt(c.getColumnIndex("_id")),
				c.getInt(c.getColumnIndex("chapter_volume")),
				c.getString(c.getColumnIndex("chapter_title_short")),
				c.getString(c.getColumnIndex("chapter_title")),
				c.getInt(c.getColumnIndex("hepstars")),
				c.getInt(c.getColumnIndex("hepstarsflashcard")));
	}
}
