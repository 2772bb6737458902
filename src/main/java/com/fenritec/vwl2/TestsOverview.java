/*
 * Lists test chapters from app.dbHelper.getTestsOverview as rows of string arrays, each either a
 * subtitle heading or a chapter with its progress. A chapter opens when tests are free, when it is
 * the configured sample chapter, or when the test purchase is in the inventory; otherwise tapping
 * it opens InAppDummy. The chosen Test starts inside the parent group. The list is repainted on
 * focus changes and activity results, and rebuilt from the database by refresh.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TestsOverview extends Activity {
	private static final String TAG = TestsOverview.class.getSimpleName();
	
	private Activity activity;
	
	private GlossarApp app;
	
	/**
	 * Replaced by refresh, so the item click listener reads it through the outer instance to get
	 * the current adapter's rows.
	 */
	public MyAdapter adapter;
	
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tests_overview);
		
		app = (GlossarApp) getApplication();
		
		activity = this;
				
		String [][] data = app.dbHelper.getTestsOverview();
		
		Log.d(TAG, "data: " + data.length);
		
		adapter = new MyAdapter(TestsOverview.this, R.layout.chapter_row, data);
		listView = (ListView)findViewById(R.id.ChapterListView);
		
		listView.setAdapter(adapter);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			
			private static final String TAG = "OnItemClickListener";

			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				
				String[] data = TestsOverview.this.adapter.getChapterAtPosition(position);
				
				// Subtitle rows are headings and ignore taps.
				if(!data[2].equalsIgnoreCase("SUBTITEL")) {
					// The same three-way access rule decides the row color in getView, so both
					// must be changed together; element 0 is compared with TestVolume and element
					// 1 with TestChapter.
					if( app.SKU_TESTS.equalsIgnoreCase("FREE") || 
							(	data[0].equalsIgnoreCase(getResources().getString(R.string.TestVolume)) && 
								data[1].equalsIgnoreCase(getResources().getString(R.string.TestChapter))) || 
								(app.inventory != null && app.inventory.hasPurchase(app.SKU_TESTS))
						) {
						Intent intent = new Intent(view.getContext(), Test.class);
						// Elements 1 and 0 are parsed as chapter and volume; a non-numeric value
						// throws NumberFormatException.
						intent.putExtra("chapter", Integer.parseInt(data[1])).putExtra("volume", Integer.parseInt(data[0]));
						
						// Go the Activity Group
						TabGroupActivitiy parentActivity = ((TabGroupActivitiy)getParent());
						// Starts Test under the tests id in the parent's group with CLEAR_TOP and
						// swaps its window in as the group's view, so the test stays inside the
						// tab.
						Window view1 = parentActivity.group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						parentActivity.group.replaceView(view1.getDecorView());
					} else {
						// Buy Tests
						Intent intent = new Intent(app, InAppDummy.class);
						startActivity(intent);
					}
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult");
    	// Repaints rows with the same data; getView rereads SKU_TESTS and the inventory each time,
    	// so lock colors can change without reloading from the database.
    	adapter.notifyDataSetChanged();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so returning to this screen, for example from InAppDummy,
		// repaints rows with the current purchase state.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps its own reference to the array so a row can be read back by position when an item is
	 * clicked.
	 */
	private class MyAdapter extends ArrayAdapter<String[]>
	{
		String[][] data = null;
		Context context;

		public MyAdapter(Context context, int layout, String[][] data) {
			super(context, layout, data);
			this.context = context;
			this.data = data;
		}
		
		public String[] getChapterAtPosition(int position) {
			return this.data[position];
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, choosing the subtitle
		 * layout when element 2 is SUBTITEL.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = null;
			
			String[] tmp = data[position];
			
			Log.d(TAG, "" + tmp[0] + " - " + tmp[1] + " - " + tmp[2] + " - " + tmp[3] + " - " + tmp[4] + " - ");
			
			int rowLayout = R.layout.chapter_row;
			if(tmp[2].equalsIgnoreCase("SUBTITEL")) {
				rowLayout = R.layout.chapter_row_subtitle;
			}
			row = ((Activity)this.context).getLayoutInflater().inflate(rowLayout, parent, false);

			if(tmp[2].equalsIgnoreCase("SUBTITEL")) {
				((TextView)row.findViewById(R.id.subTitle)).setText(tmp[3]);
			} else {
				((TextView)row.findViewById(R.id.chapter)).setText(tmp[2]+": "+tmp[3]);
				
				String titleText = "";
				
				Log.d(TAG, tmp[4] + " - " + Integer.parseInt(tmp[4]));
				
				// Progress text from elements 4, 5 and 6: a solved count of 0 gives the
				// never-solved text; if 4 and 5 differ as strings, e.g. 3 and 10, it reads 3 von
				// 10 Fragen gelöst; if they are equal, it shows element 6 correct answers out of
				// element 5.
				if(Integer.parseInt(tmp[4]) == 0) {
					titleText = "Noch nie gel\u00f6st";
				} else if(!tmp[4].equalsIgnoreCase(tmp[5])) {
					titleText = tmp[4]+" von "+tmp[5]+" Fragen gel\u00f6st";
				} else {
					titleText = "Gel\u00f6st mit "+tmp[6]+" von "+tmp[5]+" richtigen Antworten";
					
				}
				
				((TextView)row.findViewById(R.id.chapterTitle)).setText(titleText);
				
				

				{
					Log.d(TAG, "" + app.SKU_TESTS);
					Log.d(TAG, "" + app.inventory);
					if( app.SKU_TESTS.equalsIgnoreCase("FREE") || 
							(	app.inventory != null && app.inventory.hasPurchase(app.SKU_TESTS))
							) {

						((TextView)row.findViewById(R.id.chapter)).setTextColor(getResources().getColor(R.color.black));


					}
					else {
						// When tests are not unlocked, only the sample chapter stays black; every
						// other chapter turns grey and its progress text is replaced with the buy
						// prompt.
						if(	tmp[0].equalsIgnoreCase(getResources().getString(R.string.TestVolume)) && 
								tmp[1].equalsIgnoreCase(getResources().getString(R.string.TestChapter))) {
							((TextView)row.findViewById(R.id.chapter)).setTextColor(getResources().getColor(R.color.black));

						} else {
							((TextView)row.findViewById(R.id.chapter)).setTextColor(getResources().getColor(R.color.light_grey_text_color));

							// Claim Test	
							((TextView)row.findViewById(R.id.chapterTitle)).setText("Tests kaufen");					
						}
					}
				}
			}
			return row;
		}
		
		@Override
		public int getViewTypeCount() {
			// One view type is reported for both row layouts; this holds together because getView
			// never reuses convertView.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
	        return 0;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tests_overview, menu);
		return true;
	}
	
	/**
	 * Reloads rows from the database and installs a new adapter, unlike notifyDataSetChanged,
	 * which only repaints existing data; TestsActivitiyGroup calls it from gotoFirst.
	 */
	public void refresh() {
		Log.d(TAG, "refreshhhhhh");
		String [][] data = app.dbHelper.getTestsOverview();

		adapter = new MyAdapter(TestsOverview.this, R.layout.chapter_row, data);
		listView.setAdapter(adapter);
	}

}
