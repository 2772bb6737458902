package com.fenritec.vwl2;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Hosts activities inside one tab and keeps a stack of their content views so that back returns to
 * the previous one.
 */
public class TabGroupActivitiy extends ActivityGroup
{
	private static final String TAG = TabGroupActivitiy.class.getSimpleName();
    private ArrayList<View> history;
    public TabGroupActivitiy group;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;
    }

    public void replaceView(View v)
    {
        history.add(v);
        setContentView(v);
    }

    public void back()
    {
        // Finishes the group once only the first view is left.
        if(history.size() > 1)
        {
            history.remove(history.size()-1);
            setContentView(history.get(history.size()-1));
            history.get(history.size()-1).requestFocus();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        group.back();
    }
    
    public void gotoFirst()
    {
    	// Scrolls to the top only when the first view is already shown and it belongs to a
    	// BegriffeActivity. Any other first view is ignored. The first view is a decor view, whose
    	// own context is not the activity; its content frame's context is.
    	if(history.size() == 1)
    	{
	    	try
	        {
	        	((BegriffeActivity) history.get(history.size()-1).findViewById(android.R.id.content).getContext()).scrollToTop();
	        }
	        catch(ClassCastException e)
	        {}
    	}
    	
        while(history.size() > 1)
        {
        	back();
        }
    }
}
