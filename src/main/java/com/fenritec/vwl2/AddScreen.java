/*
 * Lets the user create a new item with a title and definition, or edit and delete an existing one,
 * picking its chapter from a spinner filled from the database helper. The screen runs inside a tab
 * group parent. The intent's "id" extra selects edit mode when it is above zero. Save, delete and
 * cancel all return through the parent's group.back(). After a save the parent's overview screen
 * scrolls to the returned position, and after a delete it is refreshed. Touching any non-text view
 * hides the soft keyboard.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddScreen extends Activity {

	private final static String TAG = AddScreen.class.getSimpleName();
	private GlossarApp app;
	private Spinner spinner;
	private Activity activity;
	/**
	 * Chapters in spinner order; a spinner position indexes straight into this array.
	 */
	private Chapter[] chapters;
	/**
	 * Chapter the item is saved under; it starts as the first chapter and then follows the spinner
	 * selection.
	 */
	private Chapter selectedChapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_screen);
		app = ((GlossarApp) getApplication());
		activity = this;

		// Set up touch listener for non-text box views to hide keyboard.
		setupUI(findViewById(R.id.scrollView1));

		Intent intent = getIntent();
		// A missing extra gives 0, which means a new item; any id above 0 loads that item for
		// editing.
		final int id = intent.getIntExtra("id", 0);
		chapters = app.dbHelper.getChapters(true, false);
		// Needs at least one chapter, otherwise this index throws.
		selectedChapter = chapters[0];
		LinearLayout layout = ((LinearLayout) findViewById(R.id.spinnerWrapper));
		spinner = new Spinner(getParent());
		layout.addView(spinner);
		List<String> list = new ArrayList<String>();
		for (Chapter c : chapters) {
			// Each entry joins short title and title, e.g. short title "3" and title "Markets"
			// give "3. Markets".
			list.add(String.format("%s. %s", c.shortTitle, c.title));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				selectedChapter = chapters[position];
				Log.d(TAG, "positon: " + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectedChapter = chapters[0];
			}

		});
		// With exactly one chapter there is nothing to choose, so both the label and the spinner
		// wrapper are hidden; this check calls getChapters with no arguments, unlike the list
		// above.
		if (app.dbHelper.getChapters().length == 1) {
			((TextView) findViewById(R.id.spinnerTitle))
					.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
		if (id > 0) {
			final Cursor item = app.dbHelper.getItem(id);
			// Assumes the id matches a row; an empty cursor would fail at the getString calls
			// below.
			item.moveToPosition(0);
			((EditText) findViewById(R.id.edit1)).setText(item.getString(item
					.getColumnIndex("title")));
			((EditText) findViewById(R.id.edit2)).setText(item.getString(item
					.getColumnIndex("definition")));
			int pos=0;
			for(Chapter c : chapters){
				// A chapter matches only when both its chapter and volume numbers equal the
				// item's; if several match, the last one wins because the loop does not stop.
				if(c.chapter==item.getInt(item.getColumnIndex("chapter")) && c.volume==item.getInt(item.getColumnIndex("volume"))){
					selectedChapter = c;
					spinner.setSelection(pos);
				}
				pos++;
			}
			// Closed only after the chapter loop, which still reads the item's columns.
			item.close();

			((Button) findViewById(R.id.deleteButton))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							app.dbHelper.deleteItem(id);
							TabHost.hideSoftKeyboard(activity);
							((TabGroupActivitiy) getParent()).group.back();
							// Calls the list screen's onResume directly so the deleted item
							// disappears; any parent that is not a BegriffeActivitiyGroup is cast
							// to FavoriteActivitiyGroup.
							if (getParent() instanceof BegriffeActivitiyGroup) {

								((BegriffeActivitiyGroup) getParent())
										.getOverview().onResume();
							} else {

								((FavoriteActivitiyGroup) getParent())
										.getOverview().onResume();
							}

						}
					});
		} else {
			((Button) findViewById(R.id.deleteButton)).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.cancelButton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((TabGroupActivitiy) getParent()).group.back();

					}
				});

		((Button) findViewById(R.id.saveButton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For a new item the id passed here is 0; the returned int is the position
						// the overview then scrolls to.
						int pos = app.dbHelper
								.saveItem(
										id,
										((EditText) findViewById(R.id.edit1))
												.getText().toString(),
										((EditText) findViewById(R.id.edit2))
												.getText().toString(),
										selectedChapter);
						TabHost.hideSoftKeyboard(activity);
						if (getParent() instanceof BegriffeActivitiyGroup) {
							((BegriffeActivitiyGroup) getParent()).group.back();
							((BegriffeActivitiyGroup) getParent())
									.getOverview().scrollTo(pos);
						} else {

							((FavoriteActivitiyGroup) getParent()).group.back();
							((FavoriteActivitiyGroup) getParent())
									.getOverview().scrollTo(pos);
						}

					}
				});
	}

	/**
	 * Walks the view tree depth first and gives every view except an EditText a listener that
	 * hides the keyboard when a touch ends.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {

							Log.d("OnTouchListener", "OnTouchListener OnTouchListener");
							AddScreen.hideSoftKeyboard(activity);
						}

					}
					// Returning false leaves the touch unconsumed, so clicks and scrolling still
					// reach the view.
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
		// There is nothing to hide when no view has focus or the focused view has no window token.
		if (activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null)
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
	}
}
