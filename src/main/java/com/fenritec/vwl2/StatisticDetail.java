/*
 * Shows per-chapter progress, either for flash cards or for tests depending on the IS_FLASHCARDS
 * extra, and ends the list with a row that resets all data of that kind. getData asks the app's
 * database helper for the chapters and appends a blank Chapter as the last entry. MyAdapter turns
 * each chapter into a row with known and total counts, a percentage, a progress bar and, unless
 * the StatisticType string is NoStars, up to three gold stars. The last position is always drawn
 * as the reset row; its confirm dialog clears the data and calls showData to rebuild the array and
 * the adapter.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticDetail extends Activity
{
	private static final String TAG = StatisticDetail.class.getSimpleName();
	private ListView listView;
	/**
	 * Chapters from the database plus one trailing reset entry, so its length is the chapter count
	 * plus one.
	 */
	public Chapter[] content;
	public MyAdapter adapter;
	private GlossarApp app;
	/**
	 * Chooses which chapters are fetched, which star field and counts each row shows, and the
	 * texts of the header and the reset row.
	 */
	private Boolean isFlashCards;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic_detail);
		
		app = (GlossarApp) getApplication();
		activity = this;
		
		// A missing extra gives false, so the screen falls back to tests.
		isFlashCards = getIntent().getBooleanExtra("IS_FLASHCARDS", false);
		
		TextView header = (TextView) findViewById(R.id.header);
		if(isFlashCards)
		{
			header.setText("Lernkarten");
		}
		else
		{
			header.setText("Tests");
		}
		
		// Must run before the adapter is built, because content is null until getData fills it.
		getData();
		
		// onResume runs after this and builds content and the adapter again, so the first showing
		// queries the database twice.
		adapter = new MyAdapter(StatisticDetail.this,R.layout.chapter_row,content);
		listView = (ListView)findViewById(R.id.ChapterListView);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
	
	/**
	 * Fetches the chapters for the current mode and stores them in content with one extra slot at
	 * the end.
	 */
	private void getData()
	{
		Chapter[] kapitelDetail;
		// The two boolean arguments are swapped between modes; their meaning lies in the database
		// helper.
		if(isFlashCards)
		{
			kapitelDetail = app.dbHelper.getChapters(true,false);
		}
		else
		{
			kapitelDetail = app.dbHelper.getChapters(false,true);
		}
		Log.d(TAG,"content: "+kapitelDetail.length);
		// Replaces content with a new array; showData hands it to a new adapter.
		content= new Chapter[kapitelDetail.length+1];
		System.arraycopy(kapitelDetail, 0, content, 0, kapitelDetail.length);
		// This blank chapter fills the last slot that the adapter draws as the reset row; with 5
		// chapters content has 6 entries and index 5 is the reset row.
		Chapter chapter = new Chapter();
		chapter.isDeleteButton = true;
		content[content.length-1] = chapter;
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG,"onResume");
		showData();
		super.onResume();
	}

	/**
	 * Called from onResume and after a reset, so the list always shows fresh counts.
	 */
	private void showData()
	{
		// The adapter keeps the array it was built with, so a new adapter takes the new content.
		getData();
		listView.setAdapter(adapter = new MyAdapter(StatisticDetail.this,R.layout.chapter_row,content));
	}

	/**
	 * Builds list rows from the array it is given; the last index is the reset row and every other
	 * index is a chapter.
	 */
	private class MyAdapter extends ArrayAdapter<Chapter>
	{
		Context context; 
	    Chapter[] data = null;
	    
	    public MyAdapter(Context context, int layoutResourceId, Chapter[] data)
	    {
	    	super(context, layoutResourceId, data);
	        this.context = context;
	        this.data = data;
	    }	
	    
	    /**
	     * getItemViewType only returns 1 or 2, both below this count, as ListView needs for
	     * recycling by type.
	     */
	    public int getViewTypeCount()
	    {
	    	return 4;
	    }
	    
	    @Override
	    public int getItemViewType(int position)
	    {
	    	// The reset row is found by position, not by the isDeleteButton flag.
	    	if(position == data.length-1)
	    	{
	    		return 2;
	    	}
	    	return 1;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	
	    	Log.d(TAG, "(int position "+position+", View convertView, ViewGroup parent)");
	    	Log.d(TAG, "getItemViewType(position) = "+getItemViewType(position));
	        View row = convertView;
	        // Inflate only when nothing is recycled; since the two row kinds have different view
	        // types, a recycled row already has the matching layout.
	        if(row == null)
	        {
	        	int layout;
	        	if(getItemViewType(position) == 2)
	        	{
	        		layout = R.layout.chapter_delete;
	        	}
	        	else
	        	{
	        		layout = R.layout.statistic_detail_row;
	        	}
	        		
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layout, parent, false);
	            
	            View stars = row.findViewById(R.id.Stars);
	            // The star group is removed once at inflation, and recycled rows keep that
	            // removal, so later binds need not check again.
	            if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
	            {
	            	if(stars != null)
	            	{
	            		((ViewGroup)stars.getParent()).removeView(stars);
	            	}
	            }
	            
	        }
	        
	        final Chapter chapter = data[position];	        

	        // The reset row returns early, because the blank chapter has no data for the chapter
	        // fields below.
	        if(position == data.length-1)
	        {	
	        	if(isFlashCards)
	        	{
	        		((TextView)row.findViewById(R.id.text)).setText("Alle Karten zurücksetzen");
	        	}
	        	else
	        	{
	        		((TextView)row.findViewById(R.id.text)).setText("Alle Tests zurücksetzen");
	        	}

	        	// The listener is set on every bind, so a recycled reset row always gets the
	        	// current mode.
	        	row.setOnClickListener(new View.OnClickListener()
	        	{		
	        		public void onClick(View arg0)
	        		{		
	        			// The positive button resets only the current mode, shows a toast and
	        			// reloads the list.
	        			AlertDialog.Builder alert = new AlertDialog.Builder(activity.getParent() );
	        			if(isFlashCards)
	        			{
		        			alert.setMessage("Alle Lernkarten zurücksetzen");
	        			}
	        			else
	        			{
	        				alert.setMessage("Alle Tests zurücksetzen");
	        			}
        		    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        		    	{
						
        		    		public void onClick(DialogInterface dialog, int which)
							{
        		    			if(isFlashCards)
        		    			{
        		    				app.dbHelper.resetFlashCards(null);
        		    				Toast.makeText(getApplicationContext(), "Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
        		    			}
        		    			else
        		    			{
        		    				app.dbHelper.resetTests();
        		    				Toast.makeText(getApplicationContext(), "Tests Zurückgesetzt", Toast.LENGTH_SHORT).show();
        		    			}
        		    			// Reloads the rows at once, because the dialog closing does not trigger onResume.
        		    			showData();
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
	        	
	        	return row;
	        }

	        
	        Log.d(TAG,"convertView: "+row.findViewById(R.id.chapter)+ " chapter: "+chapter);
	        
	        // With the multi-volume preference, volume 2, chapter 5, title X reads "B2 5 X";
	        // otherwise it reads the short title and the title.
	        if(app.prefs.getBoolean("IsMutliVolume", false))
			{
	        	((TextView) row.findViewById(R.id.chapter)).setText(String.format("B%d %d %s", chapter.volume, chapter.chapter, chapter.title));
			}
	        else
	        {
	        	((TextView) row.findViewById(R.id.chapter)).setText(String.format("%s %s",chapter.shortTitle, chapter.title));
	        }
	        // known holds the known count at index 0 and the total at index 1, and feeds the
	        // subtitle text and the progress bar.
	        int known[];
	        int stars;
	        if(isFlashCards)
	        {
	        	known = app.dbHelper.getItemStarsForChapter(chapter);
	        	stars = chapter.hepStarsFlashcards;
	        }
	        else
	        {
	        	known = app.dbHelper.getQuestionStarsForChapter(chapter);
	        	stars = chapter.hepStarsTests;
	        }
	        
	        // Example: 12 of 40 known gives 30, shown as "12 von 40 gewusst (30%)"; 1 of 200 gives
	        // 0.5, which is below 1 and shown as 0.
	        float percent = ((float)known[0]/(float)known[1])*100f;
	        if(percent < 1)
	        	percent = 0;
	        
	        Log.d(TAG,"HHHHHHHHHHHHHHH::::" + known[0]+ " - "+known[1]+ " - "+percent );
	        
	        ((TextView) row.findViewById(R.id.subTitle)).setText(String.format("%d von %d gewusst (%2.0f%%)",known[0], known[1],percent));
	        
	        // Skipped for NoStars, where the star group was removed when the row was inflated.
	        if(!getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
	        {
		        // The value gives the number of gold stars from the left; any value other than 1,
		        // 2 or 3, such as 0, leaves all three grey.
		        switch (stars)
		        {
					default:
						((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						break;
						
					case 1:
						((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
						((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						break;
						
					case 2:
						((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
						((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
						((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
						break;
						
					case 3:
						((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
						((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
						((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));					
						break;
				}
	        }
	        
	        ((ProgressBar)row.findViewById(R.id.progressBar)).setMax(known[1]);
	        ((ProgressBar)row.findViewById(R.id.progressBar)).setProgress(known[0]);
	        
	        return row;
	    }
	}
}
