/*
 * Shows a searchable list of glossary terms, sorted alphabetically or grouped by chapter according
 * to the saved "isAlphabetical" preference. The search box, both sort buttons, onResume, scrollTo
 * and the database-update broadcast all go through the adapter's filter. MyFilter queries a new
 * cursor in the background, and publishResults swaps it in with changeCursor, which rebuilds the
 * fast-scroll sections in makeIndexer. A row tap, the add button and a user row's detail button
 * open a screen inside the parent TabGroupActivitiy, so this activity must run inside one. The
 * intent extras "type" and "isFavorite" choose which rows are queried, and "type" must be present
 * because it is compared with equals.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BegriffeActivity extends Activity {

	private final static String TAG = BegriffeActivity.class.getSimpleName();

	private Activity activity;
	private ListView listView;
	private MyAdapter adapter;
	private EditText searchText;
	private GlossarApp app;
	private Cursor cursor;
	/**
	 * Last search text, kept so that a sort change, resume or data update re-runs the same search;
	 * starts as no filter.
	 */
	private CharSequence filterString = "";
	private Button buttonAlphabetic;
	private Button buttonChapter;
	private UpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (GlossarApp) getApplication();
		activity = this;
		
		setContentView(R.layout.begriffe);
		// Any touch outside a text field hides the soft keyboard; setupUI walks the whole view
		// tree from the root layout.
		setupUI(findViewById(R.id.parent));

		updateReceiver = new UpdateReceiver();
		// Registered here and unregistered in onDestroy, so the pair spans the activity's whole
		// life.
		registerReceiver(updateReceiver, new IntentFilter("com.fenritec.GlossarApp.dbupdated"));
		
		listView = (IndexableListView) findViewById(R.id.begriffeListView);

		// The header takes list position 0, so every cursor row sits one position lower, which
		// getPositionForSection corrects for.
		listView.addHeaderView(View.inflate(getApplicationContext(), R.layout.begriffe_header, null));
		listView.setFastScrollEnabled(true);

		searchText = (EditText) findViewById(R.id.begriffeListViewSearchText);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterString = s;
				adapter.getFilter().filter(filterString);
				searchText.requestFocusFromTouch();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		// With a single chapter the chapter grouping adds nothing, so the whole sort-toggle bar is
		// hidden.
		if (app.dbHelper.getChapters().length == 1)
			((LinearLayout) findViewById(R.id.buttonHeader)).setVisibility(View.GONE);

		buttonAlphabetic = (Button) findViewById(R.id.buttonAlphabetic);
		buttonChapter = (Button) findViewById(R.id.buttonChapter);
		
		// The active sort mode's button gets white text; the preference defaults to alphabetical.
		if (app.prefs.getBoolean("isAlphabetical", true)) {
			buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));			
		} else {
			buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
			buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));			
		}

		buttonChapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Committed before filtering, because MyFilter, makeIndexer and bindView read the
				// mode from the preferences rather than from this listener.
				app.prefs.edit().putBoolean("isAlphabetical", false).commit();
				adapter.getFilter().filter(filterString);
				
				buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
				buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			}
		});

		// Lists of type "person" hide the add button.
		if (getIntent().getStringExtra("type").equals("person")) {
			((ImageButton) findViewById(R.id.addButton)).setVisibility(View.GONE);
		}
						
		((ImageButton) findViewById(R.id.addButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(listView.getContext(), AddScreen.class);
				// AddScreen is started without an "id" extra here, unlike the detail button in
				// bindView, which passes the row's id.
				View newView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("addScreen", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(newView);
			}
		});

		buttonAlphabetic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				app.prefs.edit().putBoolean("isAlphabetical", true).commit();
				
				adapter.getFilter().filter(filterString);

				buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
				buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));
			}
		});
		Log.d(TAG, "blablsdfjlsad sd " + getIntent().getStringExtra("type"));
		// A null search text loads the unfiltered list for the current mode, type and favourites
		// flag.
		cursor = app.dbHelper.query(null, app.prefs.getBoolean("isAlphabetical", true), getIntent().getBooleanExtra("isFavorite", false), getIntent().getStringExtra("type"));
		adapter = new MyAdapter(getApplicationContext(), cursor, app, getIntent());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			private static final String TAG = "OnItemClickListener";

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d(TAG, "onItemClick onItemClick onItemClick onItemClick onItemClick");
				searchText.clearFocus();
				
				Intent intent = new Intent(view.getContext(), GlossarDetailActivity.class);
				// With a header present, the list passes position minus the header count to the
				// adapter, whose item is its cursor moved to that row; column 0 holds the id.
				Cursor item = (Cursor) listView.getItemAtPosition(position);
				intent.putExtra("id", item.getString(0));
				View newView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("show_city", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(newView);
			}
		});
	}

	private class MyAdapter extends CursorAdapter implements SectionIndexer {

		private SectionIndexer indexer;
		private String[] sections;
		private GlossarApp app;
		private Intent intent;
		private LinkedHashMap<String, Integer> indexHash;
		private Filter filter;

		public MyAdapter(Context context, Cursor c, GlossarApp app, Intent intent) {
			super(context, c);
			this.app = app;
			this.intent = intent;
			makeIndexer();
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			makeIndexer();
		}

		/**
		 * Rebuilds the section titles and the section-to-position map from the current cursor. The
		 * key column is "titleIndex" when alphabetical, otherwise "_id" with the multi-volume
		 * preference or "chapter_title_short" without it. A new section starts each time the key
		 * differs from the previous row's. In chapter mode with multi-volume, a change of
		 * "chapter_volume" first adds a "B n" section at the same row. Example: rows (k1, vol 1),
		 * (k1, vol 1), (k2, vol 2) give sections "B 1", "k1", "B 2", "k2" at positions 0, 0, 2, 2.
		 * An empty cursor gives no sections.
		 */
		private void makeIndexer() {

			indexHash = new LinkedHashMap<String, Integer>();
			String indexString = "";

			int columnIndex = -2;
			Log.d(TAG, "columnindex----0------- " + columnIndex);
			
			if (app.prefs.getBoolean("isAlphabetical", true)) {
				Log.d(TAG, "columnindex----1------- " + columnIndex);
				columnIndex = getCursor().getColumnIndex("titleIndex");
			} else {
				Log.d(TAG, "columnindex----1.5------- " + columnIndex);
				if (app.prefs.getBoolean("IsMutliVolume", false)){
					Log.d(TAG, "columnindex---2-------- " + columnIndex);
					columnIndex = getCursor().getColumnIndex("_id");
				}							
				else{
					Log.d(TAG, "columnindex----3------- " + columnIndex);
					columnIndex = getCursor().getColumnIndex("chapter_title_short");
				}
			}
			Log.d(TAG, "columnindex----------- " + columnIndex);
			getCursor().moveToFirst();

			String temp = "";
			List<String> sectionTitles = new ArrayList<String>();
			int section = 0;
			// Starts at 0, so in multi-volume chapter mode the first row always opens a volume
			// section unless its volume is 0.
			int currentVolume = 0;
			while (!getCursor().isAfterLast()) {

				if (!getCursor().getString(columnIndex).equals(temp)) {
					temp = getCursor().getString(columnIndex);
					if (!app.prefs.getBoolean("isAlphabetical", true) && currentVolume != getCursor().getInt(getCursor().getColumnIndex("chapter_volume")) && app.prefs.getBoolean("IsMutliVolume", false)){
						currentVolume = getCursor().getInt(getCursor().getColumnIndex("chapter_volume"));
						indexHash.put(String.valueOf(section), getCursor().getPosition());
						sectionTitles.add("B " + currentVolume);
						section++;
					}
					// Each section number maps to the cursor position of the first row in that
					// section. getPositionForSection looks this up.
					indexHash.put(String.valueOf(section), getCursor().getPosition());
					indexString = indexString.concat(getCursor().getString(columnIndex));
					sectionTitles.add(getCursor().getString(columnIndex));
					section++;
				}

				getCursor().moveToNext();
			}

			// The loop leaves the cursor after the last row; this steps it back onto the last row.
			getCursor().move(-1);
			
			// The indexer's alphabet is the run of section keys joined in order, e.g. "ABC" for
			// keys A, B and C.
			indexer = new AlphabetIndexer(getCursor(), columnIndex, indexString);

			Log.d("indexer", "----+++-----" + indexHash.toString());
			Log.d("indexer", "----+++-----" + indexString);

			sections = new String[sectionTitles.size()];
			Log.d("indexer", "sections ----+++-----" + sections.toString());

			sectionTitles.toArray(sections);
		}

		@Override
		public Filter getFilter() {
			// One filter for every request, so a newer search is never overwritten by an older one.
			if (filter == null)
				filter = new MyFilter(app, intent);
			return filter;
		}

		/**
		 * Sets a row's colours, text and separator. Rows whose id (column 0) is at least 1000000
		 * are treated as user entries: they use the foreground colour and show a detail button
		 * that opens AddScreen for that id. Other rows are black and hide the button, and their
		 * title turns green when it contains "(4)".
		 */
		@Override
		public void bindView(View view, Context context, Cursor c) {

			final String definition_title = c.getString(c.getColumnIndex("title"));
			if (c.getInt(0) >= 1000000) { // user
				((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.foreground_color));
				((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.VISIBLE);
				((ImageButton) view.findViewById(R.id.detailButton)).setFocusable(false);
				final int id = c.getInt(0);
				((ImageButton) view.findViewById(R.id.detailButton)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(listView.getContext(), AddScreen.class);
						intent.putExtra("id", id);
						View newView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("addScreen", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						((TabGroupActivitiy) getParent()).group.replaceView(newView);
					}
				});
			} else {
				((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.black));
				((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.GONE);
				final Pattern regex = Pattern.compile("\\(4\\)");
				final Matcher matcher = regex.matcher(definition_title);
				Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH " + definition_title);
				if (matcher.find()) {
					((TextView) view.findViewById(R.id.rowTitle)).setTextColor(Color.parseColor("#6ABE5C"));
					 Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH " + definition_title);
				}
			}

			((TextView) view.findViewById(R.id.rowTitle)).setText(definition_title);
			
			// For one package name the definition line is collapsed and the title made taller;
			// otherwise the definition is shown with the markers "__i__", "__b__" and "___"
			// stripped out.
			if (!getApplicationContext().getPackageName().equals("com.fenritec.chemie"))
				((TextView) view.findViewById(R.id.rowDefinition)).setText(
						c.getString(c.getColumnIndex("definition")).replaceAll("__i__", "").replaceAll("__b__", "").replaceAll("___", ""));
			else {
				((TextView) view.findViewById(R.id.rowDefinition)).setHeight(0);
				((TextView) view.findViewById(R.id.rowTitle)).setHeight(50);
				((TextView) view.findViewById(R.id.rowTitle)).setPadding(5, 5, 0, 0);
			}
				

			// The separator shows when the row is first or its group key differs from the row
			// above. The cursor is moved back one row to compare, then restored, because the
			// adapter's later rows rely on its position.
			final TextView separator = (TextView) view.findViewById(R.id.separator);
			int currentPosition = c.getPosition();

			if (app.prefs.getBoolean("isAlphabetical", true)) {
				String currentHeader = c.getString(c.getColumnIndex("titleIndex"));

				if (currentPosition > 0) {
					c.moveToPosition(currentPosition - 1);
					if (c.getString(c.getColumnIndex("titleIndex")).equals(currentHeader)) {
						separator.setVisibility(View.GONE);
					} else {
						separator.setVisibility(View.VISIBLE);
						separator.setText(currentHeader);
					}
					c.moveToPosition(currentPosition);
				} else {
					separator.setVisibility(View.VISIBLE);
					separator.setText(currentHeader);
				}
			} else {

				// Chapter groups are compared on the full title but labelled "short: full", e.g.
				// "3: Markets".
				String currentHeader = c.getString(c.getColumnIndex("chapter_title"));
				String currentHeaderShort = c.getString(c.getColumnIndex("chapter_title_short"));

				if (currentPosition > 0) {
					c.moveToPosition(currentPosition - 1);
					if (c.getString(c.getColumnIndex("chapter_title")).equals(currentHeader)) {
						separator.setVisibility(View.GONE);
					} else {
						separator.setVisibility(View.VISIBLE);
						separator.setText(currentHeaderShort + ": " + currentHeader);
					}
					c.moveToPosition(currentPosition);
				} else {
					separator.setVisibility(View.VISIBLE);
					separator.setText(currentHeaderShort + ": " + currentHeader);
				}

			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View v = inflater.inflate(R.layout.begriffe_row, parent, false);
			return v;
		}

		private class MyFilter extends Filter {

			private GlossarApp app;
			private Intent intent;

			public MyFilter(GlossarApp app, Intent intent) {
				this.app = app;
				this.intent = intent;
			}

			@Override
			protected FilterResults performFiltering(CharSequence filter) {

				Cursor cursor  = app.dbHelper.query(filter.toString(), app.prefs.getBoolean("isAlphabetical", true), intent.getBooleanExtra("isFavorite", false),
						getIntent().getStringExtra("type"));

				FilterResults results = new FilterResults();
				results.count = cursor.getCount();
				results.values = cursor;

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// changeCursor also closes the old cursor and rebuilds the sections for the new
				// rows and mode; the adapter is then set on the list again.
				adapter.changeCursor((Cursor) results.values);
				listView.setAdapter(adapter);
				searchText.requestFocusFromTouch();
			}
		}

		@Override
		public int getPositionForSection(int section) {

			if (indexHash.containsKey(String.valueOf(section)))
				return indexHash.get(String.valueOf(section)) + 1; //header
			else
				return 0;
		}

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

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Re-queries on every resume, so changes made on other screens show when returning.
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

		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("OnTouchListener", "OnTouchListener OnTouchListener");
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Only hides the keyboard when some view has focus and is attached to a window.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	public void scrollToTop() {
		Log.d(TAG, "scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop ");
		// Position 0 is the list header.
		listView.setSelection(0);
	}

	public void scrollTo(int rowNumber) {
		// Re-runs the current search; the list is re-attached when the results are published.
		adapter.getFilter().filter(filterString);
	}
	
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
			adapter.getFilter().filter(filterString);
		}
	}

}
