/*
 * Holds the state shared by all activities: the DbHelper, the default SharedPreferences, the
 * in-app billing helper and the last queried inventory. onCreate builds these, then starts billing
 * setup asynchronously. When setup finishes, whether it succeeded or not, refreshInApp queries the
 * inventory for the single product id read from R.string.sku_tests and keeps the result. The
 * string constants are shared intent-extra and preference keys, and readConfig loads
 * glossar.properties from assets into props.
 */
package com.fenritec.vwl2;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenritec.vwl2.IaUtil.IabHelper;
import com.fenritec.vwl2.IaUtil.IabResult;
import com.fenritec.vwl2.IaUtil.Inventory;
import com.fenritec.vwl2.IaUtil.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GlossarApp extends Application 
{
	private static final String TAG = GlossarApp.class.getSimpleName();
	public static final String INTENT_CHAPTER = "chapter";
	public static final String INTENT_VOLUME = "volume";
	public static final String INTENT_IS_FAVORITE = "select_is_favorite";
	public static final String INTENT_IS_ENDRESULT = "INTENT_IS_ENDRESULT";
	public static final String INTENT_REASON_FOR_NEW_STAR = "INTENT_REASON_FOR_NEW_STAR";
	public static final String IS_FLASHCARDS = "IS_FLASHCARDS";

	// prefs values
	public static final String IS_FAVORITE = "isFavorite";
	public static final String PREFS_SELECT_CARDS_TEXT = "selectCardsText";
	public static final String SELECT_CARDS_STANDARD_TEXT = "Alle Kapitel (Lernsystem)";
	public static final String PREFS_SELECT_LEARNING_SYSTEM = "learningSystem";
	public static final String PREFS_SELECT_ONLY_CHAPTER = "onlyChapter";
	public static final String PREFS_SELECT_ONLY_VOLUME = "onlyVolume";
	public static final String PREFS_SELECT_ONLY_KNOW_TIMES = "onlyKnownTimes";
	public static final String PREFS_SELECT_ONLY_FAVORITES = "onlyFavorites";
	public static final String PREFS_SELECT_UPDATE = "update";
	public static final String PREFS_ISFAVORITEN = "PREFS_ISFAVORITEN";
	public static final String PREFS_ISALPHABETICAL = "isAlphabetical";
	public static final String PREFS_MULTIVOLUME = "IsMutliVolume";
	public static final String DB_IS_UPDATED_ACTION = "com.fenritec.GlossarApp.dbupdated";
	
	/**
	 * Package-private so that activities read it as app.dbHelper; it is closed in onTerminate.
	 */
	DbHelper dbHelper;
	public Properties props;
	SharedPreferences prefs;

	/**
	 * Null until an inventory query succeeds; a failed query leaves the previous value in place.
	 */
	public Inventory inventory;
	public IabHelper mHelper;
	public String SKU_TESTS;
	
	public void doUAStuff()
	{
	}

	@Override 
	public void onCreate() 
	{
		super.onCreate();
		// Read before billing setup starts, because refreshInApp queries exactly this id.
		SKU_TESTS =  getResources().getString(R.string.sku_tests)	;
		dbHelper = new DbHelper(getApplicationContext());
		
    // Set before any activity runs, since activities register preference listeners on this object
    // in their onCreate.
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DbHelper(getApplicationContext());
		
		
  		mHelper = new IabHelper(this, null);
        
  	  	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
  	  	{
	        	public void onIabSetupFinished(IabResult result) 
         	{
	            if (!result.isSuccess()) 
	            {
	               Log.d(TAG, "Problem setting up In-app Billing: " + result);
	            }
		            // refreshInApp runs even after a failed setup; an exception thrown while
		            // starting the query is caught and printed there.
		            Log.d(TAG, "Hooray, IAB is fully set up!" +  "   " +result);
		 
                     refreshInApp();
	        }
	   });
	}

	@Override
	public void onTerminate() 
	{
		super.onTerminate();
		dbHelper.close();
		if (mHelper != null)
			mHelper.dispose();
		// Cleared after dispose so that the null check above sees no helper.
		mHelper = null;
		
	}
	
	public void readConfig()
	{
		AssetManager am = getResources().getAssets();
		// try-with-resources closes the stream. If opening fails, props keeps its previous value;
		// if load fails midway, props holds whatever was read.
		try (InputStream is = am.open("glossar.properties"))
		{
			props = new Properties();
			props.load(is);
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "Failed to open glossar.properties file");
			e.printStackTrace();
		}
	}
	
	public void refreshInApp()
	{
		  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
		  {
		       public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
		       {
		      
		    	   		// On failure the old inventory is kept and nothing else runs.
		    	   		if (result.isFailure()) 
		    	   		{
		    	   			Log.d(TAG,"QueryInventoryFinishedListener: " + result);
		    	   			return;
		    	   		}
		    	   		else 
		    	   		{
		    	   			GlossarApp.this.inventory=inventory;
		    	   		 Log.d(TAG, "QueryInventoryFinishedListener: " + GlossarApp.this.inventory);
		    	   		 Log.d(TAG, "QueryInventoryFinishedListener hasPurchase: " + GlossarApp.this.inventory.hasPurchase(SKU_TESTS));
		    	   		 
		    	   		 Log.d(TAG, "QueryInventoryFinishedListener: " + GlossarApp.this.inventory.getSkuDetails(SKU_TESTS));
		    	   		 // getSkuDetails returns null when the product was not found, so the price
		    	   		 // is read only after this check.
		    	   		 if (GlossarApp.this.inventory.getSkuDetails(SKU_TESTS)!=null)
		    	   		 {
		    	   			 String price = GlossarApp.this.inventory.getSkuDetails(SKU_TESTS).getPrice();
		    	   			 Log.d(TAG, "QueryInventoryFinishedListener: " + price);
		    	   		 }
		    			        
		    	   		 if (GlossarApp.this.inventory.hasPurchase(SKU_TESTS))
		    	   		 {
		    	   			 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new 	IabHelper.OnConsumeFinishedListener()
		    	   			 {
		    	   					public void onConsumeFinished(Purchase purchase, IabResult result) 
		    	   					{	
		    	   								if (result.isSuccess()) 
		    	   								{
		    	   										Log.d(TAG, "consume Success");
		    	   								}
		    	   								 else 
		    	   								 {
		    	   									 Log.d(TAG, "consume error: " + result);
		    	   								 }
		      	 
		    	   					  }
		    	   					};
		    	   		} 
		
		        }
		       }
		   };
	
		   List<String> itemList = new ArrayList<String>();
		   itemList.add(SKU_TESTS);
		   try 
		   {
		       // true asks for product details as well as purchases, which the price lookup above
		       // needs; the list holds only SKU_TESTS.
		       mHelper.queryInventoryAsync(true,itemList, mGotInventoryListener);
		   } 
		   catch (Exception e) 
		   {
		      e.printStackTrace();
		   }
	   }

}
