package com.fenritec.vwl2;

/**
 * One entry of DbHelper.getCardGroups: the number of cards due now, the number of cards in a
 * group, and the success value (times known) of that group.
 */
public class CardGroups {
	/**
	 * Holds the due-now count that the class comment lists first, not the count of all cards.
	 */
	public int allCardsCount;
	public int count;
	public int success;
}
