/*
 * Shows one glossary entry: it loads the row whose id arrives as a string extra, puts the title in
 * a TextView and renders the HTML definition in a WebView tinted with the theme colors. A favorite
 * checkbox writes back through the database helper. Links starting with goto open another entry
 * inside the parent tab group, other links go to an external viewer, and Back steps back within
 * that group.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

public class GlossarDetailActivity extends Activity	
{
	private static final String TAG = GlossarDetailActivity.class
			.getSimpleName();
	private GlossarApp app;

	private TextView title;
	private WebView webView;
	private static final String DEFINITION_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	"<head><style>mi {font-style:normal} sub {font-size:50%%25;} sup {font-size:50%%25;} msup mn:last-child {font-size:50%%25;} msubsup mn {font-size:50%%25;}</style></head>"+
			"<body bgcolor=\"#%1$s\"><div STYLE=\"font-family:'.Helvetica NeueUI'; font-size: 17px;color: #%3$s\">%4$s</div></body>";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glossar_detail);

		app = (GlossarApp) getApplication();
		Intent startingIntent = getIntent();
		// The extra must be a numeric string; a missing or non-numeric value makes parseInt throw.
		int id = Integer.parseInt(startingIntent.getStringExtra("id"));

		Cursor cursor = app.dbHelper.getItem(id);
		// The reads below need row 0; an id with no row leaves the cursor without a valid position
		// and they throw.
		cursor.moveToPosition(0);

		title = (TextView) findViewById(R.id.title);
		title.setText(cursor.getString(cursor.getColumnIndex("title")));

		webView = (WebView) findViewById(R.id.definition);
		webView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// "goto" links open another glossary entry inside the tab
				if (url.startsWith("goto")) {
					Intent activityIntent = new Intent(view.getContext(),
							GlossarDetailActivity.class);
					// substring(5) drops the first five characters, so a url goto/42 yields the id
					// 42.
					activityIntent.putExtra("id", url.substring(5));
					View view1 = ((TabGroupActivitiy) getParent()).group
							.getLocalActivityManager()
							.startActivity("show_city",
									activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					((TabGroupActivitiy) getParent()).group.replaceView(view1);
				} 
				else 
				{
					Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(mIntent);
				}
				// Returns true for every url, so the WebView itself never navigates away from the
				// definition.
				return true;
			}
		}
		);

		// color resources are "#AARRGGBB"; keep only RRGGBB
		String bgcolor = getResources().getString(R.color.background_color).substring(3,9);
		String textcolor = getResources().getString(R.color.light_text_color).substring(3,9);
			
		Log.d(TAG, String.format(DEFINITION_FORMAT,
				bgcolor,
				cursor.getString(cursor.getColumnIndex("title")),
				textcolor,
				cursor.getString(cursor.getColumnIndex("htmldefinition"))));
		
		webView.loadDataWithBaseURL(
				"file:///android_asset/",
				String.format(DEFINITION_FORMAT,
						bgcolor,
						cursor.getString(cursor.getColumnIndex("title")),
						textcolor, 
						cursor.getString(cursor.getColumnIndex("htmldefinition"))), 
				"text/html", "UTF-8", null);

		((CheckBox) findViewById(R.id.favorite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.dbHelper.setFavorite(id, ((CheckBox) view).isChecked());
			}
		});
		((CheckBox) findViewById(R.id.favorite)).setChecked((cursor.getInt(cursor.getColumnIndex("favourite")) == 1));
		// Closed here, since the click listener needs only the captured id.
		cursor.close();

	}

	@Override
	public void onBackPressed() 
	{
		((TabGroupActivitiy) getParent()).group.back();
	}
}
