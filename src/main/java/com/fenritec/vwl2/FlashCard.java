/*
 * Runs a flash-card drill over rows from the database helper: the front shows an entry's title, a
 * tap flips to its definition, and the right/false buttons record the answer and deal the next
 * card. findNextItem is the hub: it loads or reloads the cursor, updates the remaining-count label
 * and rebinds the tap listeners. It then either advances one row or shows an end message, which in
 * learning-system mode is a countdown polled every second. The display methods share the cursor,
 * isShowingFront and both animators, and they assume the cursor sits on a valid row. A right
 * answer also recomputes the star level of the card's chapter and volume.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Locale;

public class FlashCard extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * %%25 survives String.format as %25, which loadData then URL-decodes to a literal percent; a
	 * single % would be read as a format specifier. loadDataWithBaseURL does not decode, so
	 * showBackOfCard turns %%25 into %% first.
	 */
	final private static String FLASHCARD_BACK_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><div style=\"margin-left:auto; margin-right:auto; width:90%%25; margin-top: 10%%25;\">%1$s</div></body>";
	/**
	 * Uses the same escaping as the back format; the front is only ever passed to loadData, so its
	 * %%25 is never rewritten.
	 */
	final private static String FLASHCARD_FRONT_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><div style=\"text-align:center; margin-top: 30%%25;\"><b>%1$s</b></div></body>";
	private static final String TAG = BegriffeActivity.class.getSimpleName();
  private GlossarApp app;
  private WebView flashCard;
  private ViewAnimator viewAnimator;
  /**
   * Stays null until the first card is dealt, but it is set in the same step that attaches the tap
   * listeners, so turnCard never unboxes null.
   */
  private Boolean isShowingFront;
  private Button buttonRight;
  private Button buttonFalse;
  private Cursor cursor;
  private Button selectCards;
	/**
	 * Records when the last ACTION_DOWN on the back card happened; together with lastAction it
	 * lets the back's listener tell a tap from a scroll.
	 */
	private long lastActionTime;
	private int lastAction;
	private ViewAnimator bigViewAnimator;
	/**
	 * Set in onStop and cleared in onStart; a pending countdown run checks it and does nothing
	 * while stopped, which also ends the polling chain because no new run is posted.
	 */
	private Boolean isStopped;
	private WebView flashCard2;
	/**
	 * Created with the activity on the main thread, so the posted countdown runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flash_card);
    app = (GlossarApp) getApplication();
    // Paired with the unregister call in onDestroy.
    app.prefs.registerOnSharedPreferenceChangeListener(this);
    
	 	bigViewAnimator = (ViewAnimator) findViewById(R.id.InfoViewAnimator);
		// Both animators use the shrink/grow pair so that switching children looks like a card
		// flipping over.
		bigViewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
		bigViewAnimator.setInAnimation(app, R.animator.grow_from_middle);
		isStopped = false;

    viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
  	viewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
  	viewAnimator.setInAnimation(app, R.animator.grow_from_middle);
  
    
    buttonRight = (Button)findViewById(R.id.buttonRight);
    buttonRight.setOnClickListener(new View.OnClickListener() {  
    	  @Override  
    	  public void onClick(View v) {  
    		// Order matters: checkStars reads chapter and volume from the current row, so it must
    		// run before findNextItem moves the cursor on.
    		app.dbHelper.flashCardright(cursor);  
    		checkStars();
    		findNextItem(false);
    	  }  
    	});
    buttonFalse=(Button)findViewById(R.id.buttonFalse);
    buttonFalse.setOnClickListener(new View.OnClickListener() {  
  	  @Override  
  	  public void onClick(View v) {  
  		app.dbHelper.flashCardFalse(cursor);  
  		findNextItem(false);
	  }  
	});
    
    selectCards = (Button)findViewById(R.id.SelectCards);
    selectCards.setOnClickListener( new Button.OnClickListener(){
		public void onClick(View v){
		    // Opens the card selection inside the parent tab group rather than as a new window;
		    // the parent must be a TabGroupActivitiy or the cast throws. Both selection buttons do
		    // the same.
		    Intent activityIntent = new Intent(app,SelectCards1.class);
		    View view = ((TabGroupActivitiy)getParent())
		    						.group.getLocalActivityManager()
		                .startActivity("show_city", activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		                .getDecorView();
		    ((TabGroupActivitiy)getParent()).group.replaceView(view);
		  }
    });
    ((Button)findViewById(R.id.SelectCards2)).setOnClickListener( new Button.OnClickListener(){
		public void onClick(View v){
		    Intent activityIntent = new Intent(app,SelectCards1.class);
		    View view = ((TabGroupActivitiy)getParent())
		    						.group.getLocalActivityManager()
		                .startActivity("show_city", activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		                .getDecorView();
		    ((TabGroupActivitiy)getParent()).group.replaceView(view);
		  }
    });

    
    flashCard = (WebView) findViewById(R.id.flashCard);
    flashCard.setBackgroundColor(Color.TRANSPARENT);
    flashCard2 = (WebView) findViewById(R.id.flashCard2);
    flashCard2.setBackgroundColor(Color.TRANSPARENT);
    // Deals the first card; onStart, which follows onCreate, reloads the cursor once more.
    findNextItem(false);
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
  {
  	// Any change, whatever its key, drops the current cursor and restarts the deck from a fresh
  	// query.
  	findNextItem(true);
  }
  
  private void turnCard()
  {
		if (isShowingFront)
		{
			showBackOfCard();
			isShowingFront = false;
		}
		else
		{
			showFrontOfCard();
			isShowingFront = true;
		}
	}
  
  private void showFrontOfCard()
  {
  	// Child 1 is the back; the code returns to the front child before loading the title so that
  	// the flip animation plays.
  	if ( viewAnimator.getDisplayedChild() == 1)
  	{
  		viewAnimator.showPrevious();
  	}
  flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT,cursor.getString(cursor.getColumnIndex("title"))), "text/html; charset=UTF-8", "UTF-8");
  buttonFalse.setVisibility(View.INVISIBLE);
  buttonRight.setVisibility(View.INVISIBLE);
	}
  
  private void showBackOfCard()
  {
      // links and the list of related articles are stripped from the definition
      flashCard2.loadDataWithBaseURL("file:///android_asset/", 
  			String.format(FLASHCARD_BACK_FORMAT.replace("%%25", "%%"), 
  			cursor.getString(cursor.getColumnIndex("htmldefinition"))
  			.replaceAll("<a.*?>", "")
  			.replaceAll("Link:.*$", "")
  			.replaceAll("Links:.*$", "")
  			.replaceAll("<br\\/><br\\/><br\\/><br\\/>Der Begriff kommt in folgende. Beitr.*? vor:.*$", "")
  			), "text/html", "UTF-8", null);
  		// The regexes drop only opening <a ...> tags, so link text stays as plain text; the base
  		// URL lets relative references in the definition resolve to the app's assets. showNext
  		// then flips from the front child to the back.
  		viewAnimator.showNext();
  		// answer buttons
  		buttonFalse.setVisibility(View.VISIBLE);
      buttonRight.setVisibility(View.VISIBLE);
	}

  /**
   * Pass reload=true to discard the cursor and query again from the start; otherwise the existing
   * cursor is only advanced. Each call replaces both touch listeners, or removes them when no card
   * is left.
   */
  private void findNextItem(Boolean reload)
  {
  	
  	if (cursor==null || reload)
    {
    	Log.d(TAG,"new cursor");
    	if (cursor != null) cursor.close();
	  	// The argument false asks for the card list; the learning-system branch below calls the
	  	// same method with true to get the value used for the countdown.
	  	cursor = app.dbHelper.findNextItem(false);
    }
    
  	String nocards = "Karten";
  	// Remaining = count - position - 1. With 5 rows and the cursor before its first row (position
  	// -1), the label reads 5, and after the first card it reads 4. At position 3 it reads 1, with
  	// the singular Karte.
  	if (cursor.getCount()-cursor.getPosition()-1==1) 
  	{
  		nocards = "Karte";
  	}
  	selectCards.setText(app.prefs.getString(GlossarApp.PREFS_SELECT_CARDS_TEXT, GlossarApp.SELECT_CARDS_STANDARD_TEXT)
  			+ "\n" +
  			 "noch " + (cursor.getCount()-cursor.getPosition()-1) + " " + nocards);

  	  Log.d(TAG,"------> "+app.prefs.getString(GlossarApp.PREFS_SELECT_CARDS_TEXT, GlossarApp.SELECT_CARDS_STANDARD_TEXT)
	  			+ "\n" +
	  			 "noch " + (cursor.getCount()-cursor.getPosition()-1) + " " + nocards);
  	  	
    // A card is left unless the cursor is on its last row; an empty cursor at position -1 also
    // lands in the else branch, since -1 equals count - 1.
    if (cursor.getPosition()!=(cursor.getCount()-1))
    {
  	
      ((WebView)findViewById(R.id.flashCard)).setOnTouchListener(new View.OnTouchListener() {
      
      @Override
      public boolean onTouch(View v, MotionEvent e)
      {
      	// Returning false leaves the event to the WebView, so scrolling still works.
      	if (e.getAction() == MotionEvent.ACTION_UP)
        {
        	turnCard();
        }
	    return false;
      }
    
  });
  ((WebView)findViewById(R.id.flashCard2)).setOnTouchListener(new View.OnTouchListener() {
      
      @Override
      public boolean onTouch(View v, MotionEvent e)
      {
      	// only a tap (not a scroll) turns the card back
      	if (e.getAction() == MotionEvent.ACTION_UP)
        {
      		// The card turns only if the previous event was ACTION_DOWN, meaning no move came in
      		// between, or if the finger was down for under 150 ms. For example, down, move, up
      		// within 100 ms still turns it, but a 400 ms drag does not.
      		if (lastAction == MotionEvent.ACTION_DOWN || System.currentTimeMillis()-lastActionTime < 150 )
      				turnCard();
        }
      	lastAction = e.getAction();
      	// The timestamp is taken only on ACTION_DOWN, so the 150 ms window is measured from the
      	// start of the touch.
      	if (e.getAction() == MotionEvent.ACTION_DOWN) lastActionTime = System.currentTimeMillis(); 
	    return false;
      }
    
  });
  
  	 
	  // The cursor advances first, because showFrontOfCard reads the title from the cursor's
	  // current row.
	  cursor.moveToNext();   
	  showFrontOfCard();
	  isShowingFront = true;
    }
    else
    {
    	// This is the end state: return to the front child so the message below is on the visible
    	// side. The tap listeners and answer buttons are removed so the end screen cannot be
    	// flipped or graded.
    	if ( viewAnimator.getDisplayedChild() == 1)
    	{
    		viewAnimator.showPrevious();
    	}
    	((WebView)findViewById(R.id.flashCard)).setOnTouchListener(null);
    	((WebView)findViewById(R.id.flashCard2)).setOnTouchListener(null);
    	buttonFalse.setVisibility(View.INVISIBLE);
    	buttonRight.setVisibility(View.INVISIBLE);
    	
    	// Learning-system mode, which is on when the preference is unset, shows a countdown
    	// instead of a finished message.
    	if (app.prefs.getBoolean(GlossarApp.PREFS_SELECT_LEARNING_SYSTEM, true))
    	{
    		Cursor  cursor2 = app.dbHelper.findNextItem(true);
    		
    		if (cursor2.getCount()>0)
    		{
    			// The first column holds the release time; the helper's current time is subtracted
    			// from it and the difference is split as seconds.
    			int endlearningitem = cursor2.getInt(0);
    			cursor2.close();
    			int now = app.dbHelper.getNowInt();
    			// The difference is split into h:m.s; for diff 3725, hours = 1 and 125 remain, so
    			// min = 2 and sec = 5, giving 01:02.05.
    			int diff = endlearningitem - now;
    			int hour = 60*60;
    			int hours = diff/hour;
    			diff = diff - hours*hour;
    			int min = diff/60;
    			diff = diff - min*60;
    			int sec = diff;
    			String timeText = String.format(Locale.US,"%02d:%02d.%02d", hours, min,sec); 
    			
    			flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT,"Gemäss Lernsystem sind momentan alle Karten gesperrt. Es geht noch "+ timeText +" bis zur Freigabe. Machen Sie eine Pause oder wählen Sie eine andere Kategorie."), "text/html; charset=UTF-8", "UTF-8");
    			// refresh the countdown every second
    			Runnable r = new Runnable() {
    				public void run()
    				{
    					// Reloading re-enters this branch while everything is still locked, which
    					// schedules the next second, or deals a card once one is free.
    					if (!isStopped) findNextItem(true);
    				}
    			};
    			
    			// Each pass posts one more delayed run, so the refresh keeps going only while this
    			// branch is hit; a run still pending from an earlier pass is dropped first, so only
    			// one countdown runs.
    			handler.removeCallbacksAndMessages(null);
    			handler.postDelayed(r, 1000);
    		}
    		else
    		{
    			cursor2.close();
    			flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT,"Es giebt keine Karten in dieser Kategorie"), "text/html; charset=UTF-8", "UTF-8");
    		}
    	}
    	else
    	{
    		// Without the learning system, an exhausted cursor means every selected card has been
    		// shown.
    		flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT,"Sie haben alle Karten dieser Kategorie gelernt"), "text/html; charset=UTF-8", "UTF-8");
    	}
    }
  }

  
  /**
   * Recomputes the star level of the current card's chapter and volume from the share of marked
   * items. If the result differs from the stored level, it saves it and updates the reward view;
   * the star screen is flipped in only when the level rose.
   */
  private void checkStars()
  {
		
  	int chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
		int volume = cursor.getInt(cursor.getColumnIndex("volume"));
		
		int flashcard_starscount = app.dbHelper.countMarkedItemForStars(chapter, volume);
		int starCount = app.dbHelper.getChapter(chapter, volume).hepStarsFlashcards;
		
		int count = app.dbHelper.countItems(chapter, volume);
		String dialogText="";
		// For example, 8 marked of 10 items gives p = 0.8, which passes the 0.50 and 0.75 checks
		// but not 0.95, so newStarCount ends at 2 with the 75% text. Later checks overwrite
		// earlier ones, so they must stay in ascending order.
		float p = (float) flashcard_starscount/count;
		int newStarCount=0;
		Log.d(TAG,flashcard_starscount +"/ " + count + " = " +p);
		if (p>=0.50) 
		{
			newStarCount=1;
			dialogText = "Sie haben mehr als 50% der Karten richtig beantwortet und einen hep-Stern gewonnen";
		}
		if (p>=0.75) 
		{
			newStarCount=2;
			dialogText = "Sie haben mehr als 75% der Karten richtig beantwortet und einen hep-Stern gewonnen";
		}
		if (p>=0.95) 
		{
			newStarCount=3;
			dialogText = "Sie haben mehr als 95% der Karten richtig beantwortet und einen hep-Stern gewonnen";
		}
		

		Log.d(TAG,"starCount: "+ starCount +"newStarCount: " +newStarCount);
		
		// When the level drops, the new value is still stored, but the star screen below is not
		// shown.
		if  (newStarCount!=starCount)
		{
			app.dbHelper.setHepStarsItems(chapter, volume, newStarCount);
			
			ImageView star = null;
	  	((TextView) findViewById(R.id.header)).setText("Sie haben einen hep-Stern gewonnen!");
			((TextView) findViewById(R.id.text2)).setText(dialogText);
			// Stars are cumulative: level n turns the first n stars gold, and level 0 touches
			// none.
			switch (newStarCount)
			{
			case 1:
				star = (ImageView) findViewById(R.id.star1);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
			
			case 2:
				star = (ImageView) findViewById(R.id.star1);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				star = (ImageView) findViewById(R.id.star2);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
			
			case 3:
				star = (ImageView) findViewById(R.id.star1);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				star = (ImageView) findViewById(R.id.star2);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				star = (ImageView) findViewById(R.id.star3);
				star.setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
			}
			
			
			// The star screen is shown only when the level rose, the statistic type is not
			// "NoStars" and a test product id is set.
			if  (newStarCount>starCount && !getString(R.string.StatisticType).equalsIgnoreCase("NoStars") &&
						getResources().getString(R.string.sku_tests).length()!=0)
			{
				// The continue button flips the big animator back to the cards.
				Button button= (Button) findViewById(R.id.weiterButton);
				button.setOnClickListener( new View.OnClickListener(){
					public void onClick(View v) {	 
						bigViewAnimator.showPrevious();
					}
			  });
				
				bigViewAnimator.showNext();
			}
		}
	}


  protected void onStop()
  {
  	isStopped = true;
  	super.onStop();
  }

  protected void onStart()
  {
  	isStopped = false;
  	// Restarts from a fresh cursor each time the activity becomes visible, which also restarts a
  	// countdown that lapsed during onStop.
  	findNextItem(true);
  	super.onStart();
  }

  protected void onDestroy()
  {
  	app.prefs.unregisterOnSharedPreferenceChangeListener(this);
  	super.onDestroy();
  }

}
