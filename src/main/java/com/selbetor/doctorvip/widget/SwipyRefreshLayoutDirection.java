/*
 * Names the directions a swipe refresh can take, each tied to an int code.
 */
package com.selbetor.doctorvip.widget;

public enum SwipyRefreshLayoutDirection {

	TOP(0x0), 
	
	BOTTOM(0x1),
	
	BOTH(0x2);

	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
			if (direction.mValue == value) return direction;
		}

		// Unmatched codes, e.g. 5, fall back to BOTH.
		return BOTH;
	}

}
