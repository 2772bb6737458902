/*
 * Stand-in for the outside widget library's IndexableListView (not served by any registry):
 * a plain ListView that the layouts can inflate. The adapters' SectionIndexer drives
 * ListView's own fast scroller, which setFastScrollEnabled(true) turns on.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
