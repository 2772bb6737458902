/*
 * Shows overall learning progress and links to the per-kind detail list. The StatisticType string
 * picks the layout in onCreate and the branch in loadContent: NoStars shows percentages and
 * progress bars for cards and questions, while any other value shows a star total split into big
 * stars of ten and single small stars, with a comment based on the share reached. The two list
 * buttons start StatisticDetail inside the parent TabGroupActivitiy and swap its view in, so this
 * activity must run under that group. The reset button clears flash cards and tests after
 * confirmation and reloads the figures, as does each onResume.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticOverview extends Activity
{
	private static final String TAG = StatisticOverview.class.getSimpleName();
	
	private GlossarApp app;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The same check in loadContent then only looks up views that belong to the layout chosen
		// here.
		if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
		{	
			setContentView(R.layout.activity_statistic_overview_nostars);
		}
		else
		{
			setContentView(R.layout.activity_statistic_overview);
		}
		
		app = (GlossarApp) getApplication();
		activity = this;
		
		loadContent();
		findViewById(R.id.lernkartenButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The extra true makes the detail screen list flash cards; the tests button below
				// passes false.
				Intent intent = new Intent(app, StatisticDetail.class).putExtra("IS_FLASHCARDS", true);
				// Both buttons start the activity under the same id, "StatisticDetail", in the
				// parent's local activity manager, and replaceView pushes the new decor view onto
				// the group's history, so back returns here.
				View someActivityView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("StatisticDetail", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	    		((TabGroupActivitiy) getParent()).group.replaceView(someActivityView);
			}
		});
		
		findViewById(R.id.testsButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent(app, StatisticDetail.class).putExtra("IS_FLASHCARDS", false);
				View someActivityView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("StatisticDetail", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	    		((TabGroupActivitiy) getParent()).group.replaceView(someActivityView);
			}
		});
		
		// Clears both flash cards and tests, unlike the reset row of the detail screen, which
		// clears only one kind.
		findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View arg0)
			{		
				AlertDialog.Builder alert = new AlertDialog.Builder(activity.getParent() );
		    	alert.setMessage("Test und Lernkarten zurücksetzen?");
		    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    	{
					
		    		public void onClick(DialogInterface dialog, int which)
					{
						app.dbHelper.resetFlashCards(null);
						app.dbHelper.resetTests();
						Toast.makeText(getApplicationContext(), "Tests und Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
						// Reloads at once so the reset figures show without waiting for onResume.
						loadContent();
					}
				});
		          		    	 
		    	alert.setNegativeButton("Abbrechen",new DialogInterface.OnClickListener()
		    	{
					
					public void onClick(DialogInterface dialog, int which)
					{
						//dismiss	    								
					}
				});
		      		    	
		    	alert.show();
			}
		});
	}
	
	/**
	 * Fills the views of whichever layout onCreate chose; it runs on create, on each resume and
	 * after a reset.
	 */
	void loadContent()
	{
		if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
		{
			int allCards = app.dbHelper.countAllCards();
			int knownCards = app.dbHelper.countAllCardsAnswered();
			
			// Computed as a percentage here; example: 30 known of 120 cards gives 25, shown as
			// "Lernkarten: 25%".
			float percentCards = (((float)knownCards/(float)allCards)*100f);
			
			((TextView)findViewById(R.id.titleFlashCards)).setText("Lernkarten: "+String.format("%.0f",percentCards)+"%");
			((ProgressBar)findViewById(R.id.cardsProgressBar)).setMax(allCards);
			((ProgressBar)findViewById(R.id.cardsProgressBar)).setProgress(knownCards);
			
			
			int allQuestions = app.dbHelper.countAllQuestions();
			int knownQuestions = app.dbHelper.countAllQuestionsAnswered();
			
			// Kept as a fraction and only multiplied by 100 when formatted; example: 45 of 60
			// gives 0.75, shown as "Tests: 75%".
			float percentQuestions = ((float)knownQuestions/(float)allQuestions);
			
			Log.d(TAG,knownQuestions+" / "+allQuestions+" = "+percentQuestions);
			
			((TextView)findViewById(R.id.titleQuestions)).setText("Tests: "+String.format("%.0f",percentQuestions*100f)+"%");
			((ProgressBar)findViewById(R.id.questionsProgressBar)).setMax(allQuestions);
			((ProgressBar)findViewById(R.id.questionsProgressBar)).setProgress(knownQuestions);
			
		}
		else
		{
			// Each chapter has two star counts, one for flash cards and one for tests, each shown
			// with up to three stars on the detail screen; example: 8 chapters give 48.
			int totalstars = app.dbHelper.getChapters().length*2*3;
			int starcount = app.dbHelper.countStars();
			float percent = (float)starcount/(float)totalstars;
			
			((TextView)findViewById(R.id.starInfo)).setText(String.format("%.0f", percent*100f)+"% - "+starcount + " hep-Sterne");
			Log.d(TAG, String.format("STARS: %d total: %d",starcount,totalstars));
			
			// Example: 37 stars give 3 big and 7 small.
			int bigstars = starcount/10;
			// Equals starcount modulo 10, so for a count of zero or more it stays between 0 and 9,
			// matching the nine small star images.
			int smallstarcount = starcount-(bigstars*10);
			
			Log.d(TAG, String.format("Big %d small %d",bigstars,smallstarcount));
			
			((ImageView)findViewById(R.id.bigStar1)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar2)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar3)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar4)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
					
			// All four were set grey just above, so each check only turns one gold; 40 or more
			// stars leave all four gold, since there is no fifth image.
			if(bigstars >= 1)
			{
				((ImageView)findViewById(R.id.bigStar1)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			}
			if(bigstars >= 2)
			{
				((ImageView)findViewById(R.id.bigStar2)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			}
			if(bigstars >= 3)
			{
				((ImageView)findViewById(R.id.bigStar3)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			}
			if(bigstars >= 4)
			{
				((ImageView)findViewById(R.id.bigStar4)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			}
			
			((ImageView)findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star4)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star5)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star6)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star7)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star8)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star9)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
	
			// The small stars fill from the left in the same way, one per unit left after the
			// tens.
			if(smallstarcount >= 1)
			{
				((ImageView)findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			if(smallstarcount >= 2)
			{
				((ImageView)findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
	
			if(smallstarcount >= 3)
			{
				((ImageView)findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
	
			if(smallstarcount >= 4)
			{
				((ImageView)findViewById(R.id.star4)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
	
			if(smallstarcount >= 5)
			{
				((ImageView)findViewById(R.id.star5)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			if(smallstarcount >= 6)
			{
				((ImageView)findViewById(R.id.star6)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			if(smallstarcount >= 7)
			{
				((ImageView)findViewById(R.id.star7)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			if(smallstarcount >= 8)
			{
				((ImageView)findViewById(R.id.star8)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			if(smallstarcount >= 9)
			{
				((ImageView)findViewById(R.id.star9)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			}
			
			TextView starComment = (TextView)findViewById(R.id.starComment);
			Log.d(TAG, String.format("percent: %f",percent));
			
			// The bands step by 0.15; example: 20 of 48 stars gives about 0.42, which is below
			// 0.45, so the third text is shown.
			if(percent < 0.15f)
			{
				starComment.setText("Aller Anfang ist schwer.");
			}
			else if(percent < 0.3f)
			{
				starComment.setText("üben, üben, üben.");
			}
			else if(percent < 0.45f)
			{
				starComment.setText("Sie machen Fortschritte.");
			}
			else if(percent < 0.6f)
			{
				starComment.setText("Sie sind auf dem richtigen Weg.");
			}
			else if(percent < 0.75f)
			{
				starComment.setText("Schon ganz gut!");
			}
			else if(percent < 0.9f)
			{
				starComment.setText("Wow! Sie können was!");
			}
			else
			{
				starComment.setText("Gratulation, absolute Topleistung!");
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG,"onResume");
		// The figures are reloaded on every resume, so onCreate and this call both load them on
		// the first showing.
		loadContent();
		super.onResume();
	}
}
