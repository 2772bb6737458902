/*
 * Builds the app's main tab bar. It optionally shows a message dialog passed in the launching
 * intent, then adds tabs one by one, each hosting another activity through an Intent. Which tabs
 * exist depends on whether the assets root lists persons.mp3 and whether the sku_tests string is
 * non-empty. A running counter, tabCounter, therefore tracks each tab's index as it is added, and
 * each click listener is bound to that index. Tapping the current tab again sends its hosted
 * activity back to its first screen, switching tabs recolors the bar through setTabColor, and
 * setupUI makes touches outside text fields hide the soft keyboard.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TabHost extends android.app.TabActivity {
	private static final String TAG = "TabHost";
	
	/**
	 * Kept so the anonymous touch listener in setupUI can pass this activity to hideSoftKeyboard.
	 */
	private Activity activity;
	
	/**
	 * Minimum width, in pixels, applied to every tab indicator once all tabs exist.
	 */
	private final int TAB_WIDTH = 141;
	
	private GlossarApp app;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_host);     
        
        activity = this;
        
        Log.d("xxx", "XXXXXXXXXXX hhh +11");
        
        // The dialog appears only when the launching intent carries a Msg extra; getExtras() is
        // checked first because it is null when the intent has no extras at all.
        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("Msg") != null) {
        	Log.d("xxx", "XXXXXXXXXXX hhh +12");
        	
        	AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        	alert.setTitle(null);
        	alert.setMessage(this.getIntent().getExtras().getString("Msg"));
        	// A Yes button is offered only when a Link extra exists; otherwise the dialog has just
        	// Cancel, which only dismisses it.
        	if(this.getIntent().getExtras().getString("Link") != null) {
	        	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			// Rereads the Link extra at click time from this activity's intent and
	        			// hands the parsed URI to whatever app handles ACTION_VIEW for it.
	        			Intent intentbrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getIntent().getExtras().getString("Link")));
	        			startActivity(intentbrowser);
	        		}
	        	});
        	}

        	alert.setNegativeButton("Cancel", null);
        	alert.show();

        }
        
        // Index the next added tab will get; each listener below looks its indicator up with
        // getChildAt on this value, so it must advance exactly once per addTab.
        int tabCounter = 0;		// 0
        // Inflated with attachToRoot false so the view is not added to the widget directly; addTab
        // attaches it as the tab indicator.
        View tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
        ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.book);
        ((TextView)tabIconText.findViewById(R.id.title)).setText("Begriffe");
        
        // The Begriffe and Personen tabs run the same group activity and differ only in the type
        // extra, item or person.
        getTabHost().addTab(getTabHost().newTabSpec("Begriffe").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), BegriffeActivitiyGroup.class).putExtra("type", "item")));
        
        // Tapping the already-selected tab casts the hosted activity to TabGroupActivitiy and
        // calls gotoFirst to return it to its root screen, while tapping it from another tab just
        // selects it; the cast means this tab's content must be a TabGroupActivitiy.
        getTabWidget().getChildAt(tabCounter).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(getTabHost().getCurrentTab() == 0) {
					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
				} else {
					getTabHost().setCurrentTab(0);
				}
			}
		});
                        
        
        try {
        	// Lists the files at the assets root; only the presence of persons.mp3 decides whether
        	// the Personen tab is added.
        	List<String> files = Arrays.asList(getResources().getAssets().list(""));
        	
        	if(files.contains("persons.mp3")) {
                // Advanced inside the if, so without persons.mp3 the counter stays at 0 and the
                // next tab still gets a matching index; if listing throws, nothing is added and
                // the counter is unchanged.
                tabCounter++;	// 1
                tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
                ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.personen);
                ((TextView)tabIconText.findViewById(R.id.title)).setText("Personen");
                
                getTabHost().addTab(getTabHost().newTabSpec("Personen").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), BegriffeActivitiyGroup.class).putExtra("type", "person")));
                
                getTabWidget().getChildAt(tabCounter).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				if(getTabHost().getCurrentTab() == 1) {
        					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
        				} else {
        					getTabHost().setCurrentTab(1);
        				}
        			}
        		});
            	
            }
        } catch (IOException e) {
        }
                                
        // Worked example: with persons.mp3 the counter went 0 to 1 and now becomes 2, so Favoriten
        // is tab 2; without it, 0 becomes 1, so Favoriten is tab 1.
        tabCounter++;

        tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
        ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.star);
        ((TextView)tabIconText.findViewById(R.id.title)).setText("Favoriten");
        
        getTabHost().addTab(getTabHost().newTabSpec("Favoriten").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), FavoriteActivitiyGroup.class)));
        
        // Copied into a final local because the anonymous listener can only capture an unchanging
        // value, while tabCounter keeps moving.
        final int favoritenIndex = tabCounter;
        getTabWidget().getChildAt(tabCounter).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(getTabHost().getCurrentTab() == favoritenIndex) {
					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
				} else {
					getTabHost().setCurrentTab(favoritenIndex);
				}
			}
		});
        
        tabCounter++;
                                
        
    	try {
        	List<String> files = Arrays.asList(getResources().getAssets().list(""));
        	
        	// The condition is the opposite of the Personen check above, so Lernkarten is added
        	// only when persons.mp3 is not listed.
        	if(files.contains("persons.mp3") == false) {
                tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
                ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.shoebox);
                ((TextView)tabIconText.findViewById(R.id.title)).setText("Lernkarten");
                
                getTabHost().addTab(getTabHost().newTabSpec("Lernkarten").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), FlashCardsActivityGroup.class)));
            	
                // Here the index is taken before the increment, whereas Begriffe and Personen
                // raise the counter before adding; both keep the index equal to the new tab's
                // position.
                final int lernkartenIndex = tabCounter;
                tabCounter++;
            	
            	getTabWidget().getChildAt(lernkartenIndex).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				if(getTabHost().getCurrentTab() == lernkartenIndex) {
        					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
        				} else {
        					getTabHost().setCurrentTab(lernkartenIndex);
        				}
        			}
        		});
        	}
        } catch (IOException e) {
        }
                                
        
        // Tests and Statistik are added together, only when the sku_tests string resource is
        // non-empty.
        if(getResources().getString(R.string.sku_tests).length() != 0) {
        	tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
            ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.test);
            ((TextView)tabIconText.findViewById(R.id.title)).setText("Tests");
            
            getTabHost().addTab(getTabHost().newTabSpec("Tests").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), TestsActivitiyGroup.class)));
        	
            final int testsIndex = tabCounter;
            tabCounter++;
            
            getTabWidget().getChildAt(testsIndex).setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				if(getTabHost().getCurrentTab() == testsIndex) {
    					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
    				} else {
    					getTabHost().setCurrentTab(testsIndex);
    				}
    			}
    		});
            
            
            tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
            ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.statistics);
            ((TextView)tabIconText.findViewById(R.id.title)).setText("Statistik");
            
            getTabHost().addTab(getTabHost().newTabSpec("Statistik").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), StatisticActivitiyGroup.class)));
        	
            final int statistikIndex = tabCounter;
            tabCounter++;
            
            getTabWidget().getChildAt(statistikIndex).setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				if(getTabHost().getCurrentTab() == statistikIndex) {
    					((TabGroupActivitiy)getCurrentActivity()).gotoFirst();
    				} else {
    					getTabHost().setCurrentTab(statistikIndex);
    				}
    			}
    		});
        }
        
        // Worked example of the final order: with persons.mp3 and a non-empty sku_tests the tabs
        // are Begriffe 0, Personen 1, Favoriten 2, Tests 3, Statistik 4, Hilfe 5, Info 6; without
        // persons.mp3 and with an empty sku_tests they are Begriffe 0, Favoriten 1, Lernkarten 2,
        // Hilfe 3, Info 4.
        tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
        ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.helpicon);
        ((TextView)tabIconText.findViewById(R.id.title)).setText(getResources().getString(R.string.Hilfe));
        
        getTabHost().addTab(getTabHost().newTabSpec("Hilfe").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), Help.class)));
        
        final int hilfeIndex = tabCounter;
        tabCounter++;
        
        getTabWidget().getChildAt(hilfeIndex).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hilfe hosts a Help activity rather than a group, so a repeated tap scrolls its
				// list back to the first row instead of calling gotoFirst.
				if(getTabHost().getCurrentTab() == hilfeIndex) {
					((Help)getCurrentActivity()).listView.setSelection(0);
				} else {
					getTabHost().setCurrentTab(hilfeIndex);
				}
			}
		});
        
        
        
        tabIconText = LayoutInflater.from(this).inflate(R.layout.tab_icon_text, getTabWidget(), false);
        ((ImageView)tabIconText.findViewById(R.id.icon)).setImageResource(R.drawable.blackinfo);
        ((TextView)tabIconText.findViewById(R.id.title)).setText("Info");
        
        getTabHost().addTab(getTabHost().newTabSpec("Info").setIndicator(tabIconText).setContent(new Intent(getApplicationContext(), Info.class)));
        
        final int infoIndex = tabCounter;
        tabCounter++;
        
        getTabWidget().getChildAt(infoIndex).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Info has no first screen to return to, so tapping it while selected does
				// nothing.
				if(getTabHost().getCurrentTab() != infoIndex) {
					getTabHost().setCurrentTab(infoIndex);
				}
			}
		});
        
                
        // Every tab switch recolors the whole bar so only the selected indicator carries the
        // foreground color.
        getTabHost().setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(getTabHost());
			}
		});
        
        // Runs after all tabs exist so the loop covers every indicator, whatever subset was added.
        for (int i = 0; i < getTabWidget().getChildCount(); i++) {
        	getTabWidget().getChildAt(i).setMinimumWidth(TAB_WIDTH);
        }
        
        getTabHost().setCurrentTab(0);
        
        // Walks the view tree from the root so touches outside a text field hide the keyboard;
        // only views present at this point get the listener.
        setupUI(getTabHost().getRootView());
        
        // Called explicitly because selecting tab 0 while it is already current does not notify
        // the change listener, so the initial colors would otherwise stay unset.
        setTabColor(getTabHost());
        
		getTabHost().getTabWidget().setStripEnabled(true);
		
		getTabHost().getTabWidget().setRightStripDrawable(R.drawable.tab_strip);
		getTabHost().getTabWidget().setLeftStripDrawable(R.drawable.tab_strip);
        
    }  
    
    /**
     * Resets every indicator to the background color, then paints only the current one with the
     * foreground color; this order makes the previously selected tab lose its highlight. It
     * expects at least one tab, since getCurrentTab is used directly as a child index.
     */
    public static void setTabColor(android.widget.TabHost tabhost) {
        for(int i=0; i<tabhost.getTabWidget().getChildCount(); i++)
        {
            tabhost.getTabWidget().getChildAt(i).setBackgroundColor(tabhost.getResources().getColor(R.color.background_color));//unselected
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(tabhost.getResources().getColor(R.color.foreground_color));    
    }

    /**
     * Recursive and depth first: each view that is not an EditText gets a touch listener, then
     * each ViewGroup repeats this for all of its children.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                	hideSoftKeyboard(activity);
                	// Returning false leaves the touch unconsumed, so the view still handles its
                	// own clicks and scrolls after the keyboard is hidden.
                	return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the keyboard through the focused view's window token; when nothing has focus, or the
     * focused view has no token, it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
