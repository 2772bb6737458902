/*
 * Shows a searchable list of glossary terms that switches between two modes stored in the
 * preference PREFS_ISFAVORITEN, which defaults to true. Every change to the search text, every
 * mode button and every "com.fenritec.GlossarApp.dbupdated" broadcast runs the same query again
 * through the adapter's filter. The filter swaps in a fresh cursor, and the adapter then rebuilds
 * its fast-scroll section table from that cursor's titleIndex column. Taps on rows, the add button
 * and the per-row detail button start AddScreen or GlossarDetailActivity inside the parent
 * TabGroupActivitiy's local activity manager and swap the resulting view into its group.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class FavoriteActivity extends Activity {
	private Button buttonEigene;
	private Button buttonFavoriten;
	private ListView listView;
	private GlossarApp app;
	private EditText searchText;
	private MyAdapter adapter;
	/**
	 * Holds the last search text so that mode switches, resumes and broadcasts query again with
	 * the same constraint. It starts empty rather than null because the filter calls toString on
	 * it.
	 */
	private CharSequence filterString = "";
	private UpdateReceiver updateReceiver;
	/**
	 * This is the first result set, handed to the adapter. Later filter results replace it inside
	 * the adapter but not in this field.
	 */
	private Cursor cursor;
	private final static String TAG = "FavoriteActivity";
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((GlossarApp) this.getApplication());
		activity = this;

		setContentView(R.layout.begriffe);

		// Runs before the list and search field are looked up: it walks the view tree, hooking
		// every view that is not an EditText so that a touch hides the keyboard.
		setupUI(findViewById(R.id.parent));

		updateReceiver = new UpdateReceiver();
		// Registered here and unregistered in onDestroy, so the receiver stays live while the
		// activity is stopped and refreshes the list in the background.
		registerReceiver(updateReceiver, new IntentFilter(
				"com.fenritec.GlossarApp.dbupdated"));

		listView = (IndexableListView) findViewById(R.id.begriffeListView);
		View header = View.inflate(getApplicationContext(),
				R.layout.favorite_header, null);
		// Adds a header row at list position 0. Adapter positions are therefore one lower than
		// list positions, which is why getPositionForSection adds 1.
		listView.addHeaderView(header);
		listView.setFastScrollEnabled(true);

		searchText = (EditText) findViewById(R.id.begriffeListViewSearchText);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The listeners use the adapter field, which is only assigned further down in
				// onCreate.
				filterString = s;
				adapter.getFilter().filter(filterString);
				searchText.requestFocusFromTouch();

			}
		});

		buttonFavoriten = (Button) findViewById(R.id.buttonFavoriten);
		buttonEigene = (Button) findViewById(R.id.buttonEigene);
		// The button for the active mode gets white text and the other gets the light-theme
		// primary text colour. Both click handlers below repeat this swap after writing the
		// preference.
		if (app.prefs.getBoolean("PREFS_ISFAVORITEN", true)) {
			buttonEigene.setTextColor(getResources().getColor(
					android.R.color.primary_text_light));
			buttonFavoriten.setTextColor(getResources().getColor(
					android.R.color.white));
		} else {
			buttonEigene.setTextColor(getResources().getColor(
					android.R.color.white));
			buttonFavoriten.setTextColor(getResources().getColor(
					android.R.color.primary_text_light));
		}
		buttonEigene.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is committed before filtering because performFiltering reads it
				// to choose the query.
				app.prefs.edit().putBoolean("PREFS_ISFAVORITEN", false)
						.commit();
				adapter.getFilter().filter(filterString);
				buttonEigene.setTextColor(getResources().getColor(
						android.R.color.white));
				buttonFavoriten.setTextColor(getResources().getColor(
						android.R.color.primary_text_light));

			}
		});

		ImageButton btn_add = (ImageButton) findViewById(R.id.addButton);

		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(listView.getContext(), AddScreen.class);
				// Works only while this activity is hosted by a TabGroupActivitiy parent. The new
				// screen's decor view replaces the current view in that parent's group.
				View view = ((TabGroupActivitiy) getParent()).group
						.getLocalActivityManager()
						.startActivity("addScreen",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				((TabGroupActivitiy) getParent()).group.replaceView(view);
			}
		});

		buttonFavoriten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.prefs.edit().putBoolean("PREFS_ISFAVORITEN", true).commit();
				adapter.getFilter().filter(filterString);

				buttonEigene.setTextColor(getResources().getColor(
						android.R.color.primary_text_light));
				buttonFavoriten.setTextColor(getResources().getColor(
						android.R.color.white));

			}
		});

		// Passing a null constraint here gives the unfiltered list for the current mode.
		cursor = app.dbHelper.queryFavoriten(null,
				app.prefs.getBoolean("PREFS_ISFAVORITEN", true));
		adapter = new MyAdapter(getApplicationContext(), cursor, app,
				getIntent());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private static final String TAG = "OnItemClickListener";

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				Log.d(TAG, "onItemClick onItemClick onItemClick onItemClick onItemClick");
				searchText.clearFocus();
				Intent i = new Intent(v.getContext(),
						GlossarDetailActivity.class);
				// getItemAtPosition takes the list position, header included, and returns the
				// adapter's cursor moved to that row. The row's _id is passed on as a string
				// extra.
				i.putExtra("id", ((Cursor) listView.getItemAtPosition(position))
						.getString(((Cursor) listView
								.getItemAtPosition(position))
								.getColumnIndex("_id")));

				View view = ((TabGroupActivitiy) getParent()).group
						.getLocalActivityManager()
						.startActivity("show_city",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				((TabGroupActivitiy) getParent()).group.replaceView(view);
			}

		});

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {
		// Filtering again on every resume picks up database changes made by the screens started
		// from this one.
		adapter.getFilter().filter(filterString);
		super.onResume();
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					Log.d("OnTouchListener", "OnTouchListener OnTouchListener");
					// Returning false leaves the touch unconsumed, so clicks and scrolling still
					// reach the view.
					hideSoftKeyboard(activity);
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With no focused view, or a focused view that is not attached to a window, there is no
		// token to hide the keyboard from, so nothing is done.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	public void scrollToTop() {
		// Position 0 is the header row, so this shows the very top of the list.
		listView.setSelection(0);
	}

	public void scrollTo(int position) {
		// Ignores the position argument and only runs the current filter again.
		adapter.getFilter().filter(filterString);
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter then swaps in a fresh cursor for the current mode and text.
			adapter.notifyDataSetChanged();
			adapter.getFilter().filter(filterString);
		}

	}

	// adapter for glossar
	private class MyAdapter extends CursorAdapter implements SectionIndexer {

		private GlossarApp app;
		/**
		 * Maps a section number, stored as a decimal string, to the cursor row where that section
		 * starts.
		 */
		private LinkedHashMap<String, Integer> indexHash;
		/**
		 * Labels handed to the fast scroller, in the same order as the numbers keyed in indexHash.
		 */
		private String[] sections;
		private SectionIndexer indexer;
		private Intent intent;
		private Filter filter;

		public MyAdapter(Context context, Cursor c, GlossarApp app, Intent intent) {
			super(context, c);

			this.app = app;
			this.intent = intent;
			makeIndexer();

		}

		@Override
		public void changeCursor(Cursor c) {
			super.changeCursor(c);
			makeIndexer();
		}

		/**
		 * Walks the whole cursor once. Each change in titleIndex opens a new section, and in the
		 * non-favourites mode with IsMutliVolume set, a "B n" section is first inserted whenever
		 * the volume differs from the last one seen. For example, rows A/vol 1, A/vol 1, B/vol 1
		 * produce "0"→0 ("B 1"), "1"→0 ("A") and "2"→2 ("B").
		 */
		private void makeIndexer() {
			indexHash = new LinkedHashMap<String, Integer>();
			String sectionsString = "";
			int column = getCursor().getColumnIndex("titleIndex");
			getCursor().moveToFirst();

			String lastLetter = "";
			ArrayList<String> sectionsStrings = new ArrayList<String>();
			int lastVolumeNumber = 0;
			// Section numbers run on separately from row positions, because one row can open two
			// sections: a volume section and a letter section.
			int counter = 0; // to have a counter indepentant of the position on
								// cursor
			while (!getCursor().isAfterLast()) {

				if (!getCursor().getString(column).equals(lastLetter)) {

					lastLetter = getCursor().getString(column);

					if (!app.prefs.getBoolean("PREFS_ISFAVORITEN", true)
							&& lastVolumeNumber != getCursor().getInt(
									getCursor().getColumnIndex("volume"))
							&& app.prefs.getBoolean("IsMutliVolume", false)) {
						lastVolumeNumber = getCursor().getInt(
								getCursor().getColumnIndex("volume"));
						indexHash.put(String.valueOf(counter), getCursor()
								.getPosition());
						sectionsStrings.add("B " + lastVolumeNumber);
						counter++;
					}

					indexHash.put(String.valueOf(counter), getCursor()
								.getPosition());
					sectionsString = sectionsString.concat(getCursor()
							.getString(column));
					sectionsStrings.add(getCursor().getString(column));
					counter++;
				}

				getCursor().moveToNext();
			}
			// The loop leaves the cursor after the last row, and this steps it back onto the last
			// row. On an empty cursor it is moved before the first row instead.
			getCursor().move(-1);
			// This indexer is built from the concatenated letters, but getSections and
			// getPositionForSection answer from the sections array and indexHash.
			indexer = new AlphabetIndexer(getCursor(), column, sectionsString);
			Log.d("indexer", "----+++-----" + indexHash.toString());
			Log.d("indexer", "----+++-----" + sectionsString);
			sections = new String[sectionsStrings.size()];
			Log.d("indexer", "sections ----+++-----" + sections.toString());

			sectionsStrings.toArray(sections);
		}

		@Override
		public Filter getFilter() {
			// One filter serves every search and mode switch: its single worker drops a request
			// that has not run yet and publishes the results in the order they were asked for.
			if (filter == null)
				filter = new MyFilter(app, intent);
			return filter;
		}

		/**
		 * Keeps its own reference to the app. Its constructor also writes the given intent back
		 * into the enclosing adapter's intent field.
		 */
		private class MyFilter extends Filter {
			private GlossarApp app;

			public MyFilter(GlossarApp app, Intent intent) {
				this.app = app;
				MyAdapter.this.intent = intent;
			}

			/**
			 * Runs on the Filter's worker thread. It picks the favourites or the other query from
			 * the preference at the time it runs, not at the time it was requested.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				Cursor resultSet = null;
				if (app.prefs.getBoolean("PREFS_ISFAVORITEN", true)) {
					resultSet = app.dbHelper.queryFavoriten(
							constraint.toString(), true);
				} else {
					resultSet = app.dbHelper.queryFavoriten(
							constraint.toString(), false);
				}

				results.count = resultSet.getCount();
				results.values = resultSet;

				return results;

			}

			/**
			 * Runs on the UI thread. changeCursor closes the previous cursor and rebuilds the
			 * section index. Setting the adapter again makes the list and its fast scroller pick
			 * up the new sections.
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				adapter.changeCursor((Cursor) results.values);
				listView.setAdapter(adapter);
				searchText.requestFocusFromTouch();

			}
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {

			// Rows whose _id is at least 1000000 get the foreground colour and a visible detail
			// button. Every other row is reset to black with the button hidden, because recycled
			// row views keep whatever the last bind set.
			if (c.getInt(c.getColumnIndex("_id")) >= 1000000) {
				((TextView) v.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.foreground_color));
				((ImageButton) v.findViewById(R.id.detailButton))
						.setVisibility(View.VISIBLE);
				((ImageButton) v.findViewById(R.id.detailButton))
						.setFocusable(false);
				// The id is copied into a final local because the cursor will have moved to other
				// rows by the time the button is clicked.
				final int id = c.getInt(c.getColumnIndex("_id"));
				((ImageButton) v.findViewById(R.id.detailButton))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(listView.getContext(),
										AddScreen.class);
								i.putExtra("id", id);
								View view = ((TabGroupActivitiy) getParent()).group
										.getLocalActivityManager()
										.startActivity("addScreen",
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
										.getDecorView();

								((TabGroupActivitiy) getParent()).group
										.replaceView(view);
							}
						});

			} else {
				((TextView) v.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.black));
				((ImageButton) v.findViewById(R.id.detailButton))
						.setVisibility(View.GONE);
			}
			((TextView) v.findViewById(R.id.rowTitle)).setText(c.getString(c
					.getColumnIndex("title")));
			// In the "com.fenritec.chemie" package the definition line is collapsed and the title
			// row gets a fixed height instead.
			if(!getApplicationContext().getPackageName().equals("com.fenritec.chemie")) {
				((TextView) v.findViewById(R.id.rowDefinition))
						.setText(c
								.getString(c.getColumnIndex("definition"))
								.replaceAll("__i__", "")
								.replaceAll("__b__", "")
								.replaceAll("___", ""));
			} else {
				((TextView) v.findViewById(R.id.rowDefinition)).setHeight(0);
				((TextView) v.findViewById(R.id.rowTitle)).setHeight(50);
				((TextView) v.findViewById(R.id.rowTitle)).setPadding(5,5,0,0);
			}

			// Get the reference to 'separator' view
			TextView separator = (TextView) v.findViewById(R.id.separator);

			// Save the current position
			int position = c.getPosition();

			// A row shows the separator letter only when it starts a new titleIndex run. For
			// example, titleIndex values A, A, B show separators on rows 0 and 2.
			String separatorValue;

			separatorValue = c.getString(c.getColumnIndex("titleIndex"));
			// Show the separator only when the index letter differs from the previous item
			if (position > 0) {
				// This temporarily moves the shared cursor to read the previous row. The next step
				// moves it back, because the adapter expects the cursor to stay on the row being
				// bound.
				c.moveToPosition(position - 1);
				String prevLetter = c.getString(c.getColumnIndex("titleIndex"));

				if (prevLetter.equals(separatorValue)) {
					separator.setVisibility(View.GONE);
				} else {
					separator.setVisibility(View.VISIBLE);
					separator.setText(separatorValue);
				}

				c.moveToPosition(position);
			} else {
				separator.setVisibility(View.VISIBLE);
				separator.setText(separatorValue);
			}

		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup group) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with attachToRoot false lets the ListView add the row itself while the
			// parent's layout parameters still apply.
			return inflater.inflate(R.layout.begriffe_row, group, false);
		}

		/**
		 * Section keys hold adapter positions, so 1 is added to skip the header. Using the example
		 * above, section 2 ("B") maps to row 2, or list position 3; an unknown section falls back
		 * to 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (indexHash.containsKey(String.valueOf(section))) {
				return indexHash.get(String.valueOf(section)) + 1;
			} else {
				return 0;
			}
		}

		/**
		 * Logs the position and returns section 0 for every position.
		 */
		@Override
		public int getSectionForPosition(int position) {
			Log.d("indexer", "----+++----- getSectionForPosition " + position);
			return 0;
		}

		@Override
		public Object[] getSections() {
			Log.d("indexer", "----+++-----" + Arrays.toString(sections));
			return sections;
		}

	}
}
