/*
 * Shows a progress or final-result screen for one test, identified by the chapter and volume
 * intent extras, using the counts and hep star total read from app.dbHelper. The
 * INTENT_IS_ENDRESULT extra chooses between the two texts and also what the weiter button does. On
 * the final result the button finishes by sending the parent group back to its first screen;
 * otherwise it continues by starting the next Test inside the same group.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TestSubtotal extends Activity {
	private static final String TAG = "TestSubtotal";
	
	private GlossarApp app;
	
	private int chapter;
	private int volume;
	
	private Boolean isEndResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_subtotal);
		
		app = (GlossarApp) getApplication();
				
		chapter = getIntent().getIntExtra("chapter", 0);
		volume = getIntent().getIntExtra("volume", 0);
						
		final String starString = getIntent().getStringExtra("INTENT_REASON_FOR_NEW_STAR");
		
		isEndResult = getIntent().getBooleanExtra("INTENT_IS_ENDRESULT", false);
		
		int hepStarsTests = app.dbHelper.getChapter(chapter, volume).hepStarsTests;
		
		// Read as element 0 the correct answers, element 1 the total questions and element 2 the
		// still-open ones, as the texts below print them.
		int counts[] = app.dbHelper.counts(chapter, volume);
		
		
		if(isEndResult) {
			TextView headerView = (TextView)findViewById(R.id.header);			
			headerView.setText("Ergebnis");
			
			TextView textView = (TextView)findViewById(R.id.text);
			// Worked example: counts 7 and 10 give 7f/10*100 = 70.0, printed by %2.0f as 70, so
			// the text reads 70% with (7 von 10 Fragen).
			textView.setText(String.format("Sie haben %2.0f%% der Fragen richtig beantwortet (%d von %d Fragen)", (float)counts[0]/counts[1]*100, counts[0], counts[1]));
			
			Button button = (Button)findViewById(R.id.weiter);
			button.setText("Fertig");
		} else {
			TextView textView = (TextView)findViewById(R.id.text);
			textView.setText("Bis jetzt haben Sie " + counts[0] + " von " + counts[1] + " Fragen richtig beantwortet.\n" + counts[2] + " Fragen sind noch offen.");
		}
		
		String text = "Sie haben " + hepStarsTests + " hep-Sterne";
		
		// Any value outside 0 to 3 keeps the generic text above and gilds no star. Case 1 sets its
		// own text and falls through into the star block; cases 2 and 3 keep the generic text, and
		// each star up to the count is turned gold.
		switch (hepStarsTests) {
		case 0:
			text = "Sie haben noch keinen hep-Stern";
			break;
		case 1:
			text = "Sie haben einen hep-Stern";			
		case 2:
		case 3:			
			if(hepStarsTests >= 1) {
				((ImageView)findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			if(hepStarsTests >= 2) {
				((ImageView)findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			if(hepStarsTests == 3) {
				((ImageView)findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
		}	
		
		// A non-empty reason for a new star, passed by the caller, replaces whatever star text was
		// chosen above.
		if(starString != null && starString.length() != 0) {
			text = starString;
		}
		
		// With the NoStars statistic type the whole stars view is removed from its parent and the
		// star text is blanked.
		if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars")) {
			View view = findViewById(R.id.stars);
			((ViewGroup) view.getParent()).removeView(view);
			
			((TextView)findViewById(R.id.text2)).setText("");
		} else {
			((TextView)findViewById(R.id.text2)).setText(text);
		}
		
		((Button)findViewById(R.id.weiter)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the final result the parent's group returns to its first screen; otherwise
				// Test is restarted under the tests id with CLEAR_TOP and its window replaces the
				// group's view. Both paths need getParent to be a TabGroupActivitiy.
				if(isEndResult) {
					((TabGroupActivitiy)getParent()).group.gotoFirst();
				} else {
					Intent intent = new Intent(v.getContext(), Test.class);
					intent.putExtra("chapter", chapter).putExtra("volume", volume);
					
					// Go the Activity Group
					TabGroupActivitiy parentActivity = ((TabGroupActivitiy)getParent());
					Window window = parentActivity.group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					parentActivity.group.replaceView(window.getDecorView());
				}
			}
		});
		
	}
	
	
}
