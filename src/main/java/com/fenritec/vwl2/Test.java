/*
 * Shows one test question for a chapter and volume, either as a fill-in-the-blank cloze page in
 * local HTML WebViews or as a single or multiple choice list driven by the inner adapter. onCreate
 * fetches the next question from app.dbHelper and builds the matching UI. The "weiter" button
 * works in two steps: the first press runs doCheck, which grades, sets isChecked and saves the
 * question; the second calls gotoNextQuestion, which updates stars and swaps the next screen into
 * the parent tab group. Cloze answers come back from the page as navigation URLs whose query
 * strings fill givenAnswers and givenAnswerStrings, which doCheck compares against answerStrings.
 */
package com.fenritec.vwl2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test extends Activity {

	/**
	 * Holds the choice rows; it is removed from its parent entirely when the question is a cloze.
	 */
	private ListView listView;
	private GlossarApp app;
	private int volume;
	private int chapter;
	private Question question;
	/**
	 * Blank width sent to the cloze page as "length", and used by doCheck to fill unanswered
	 * blanks with that many underscores.
	 */
	private int fieldLenght;
	/**
	 * One entry per {x} placeholder, in order of appearance in the question text, each holding
	 * that blank's accepted solutions joined by "___".
	 */
	private ArrayList<String> answerStrings;
	private ArrayList<String> givenAnswerStrings; //die vom Benutzer gewählten Antwortmöglichkeiten
	/**
	 * Per-blank correctness as reported by the input page, indexed like answerStrings; an empty
	 * list makes doCheck grade the cloze as wrong.
	 */
	private ArrayList<Boolean> givenAnswers;
	/**
	 * False until doCheck runs; it decides what the button does next and how the adapter renders
	 * header, explanation and answer rows.
	 */
	private Boolean isChecked;
	public MyAdapter adapter;
	/**
	 * The WebView that page loads and resize callbacks target: clozeView2 while answering,
	 * clozeView1 once the button switches to checking.
	 */
	private WebView clozeView;
	private WebView clozeView1;
	private WebView clozeView2;
	private ScrollView clozeScrollView;

	private ViewAnimator viewAnimator;
	private ImageButton bigImage;
	
	private static final String TAG = TestsOverview.class.getSimpleName();

	private View viewToLoad;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates with the parent activity as context; the code later casts getParent() to
		// TabGroupActivitiy, so this activity must run inside that host.
		viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.activity_test, null);
		setContentView(viewToLoad);
		
		clozeView1 = (WebView) viewToLoad.findViewById(R.id.clozeWebview);
		clozeView2 = (WebView) viewToLoad.findViewById(R.id.clozeWebview2);
		// The input page must load into clozeView2, because only its WebViewClient parses the
		// answer query strings.
		clozeView = clozeView2;
		clozeScrollView = ((ScrollView) viewToLoad.findViewById(R.id.clozeScrollView));
		// The scroll container holding clozeView1 stays hidden until the result page is shown
		// there.
		clozeScrollView.setVisibility(View.GONE);
		
		listView = (ListView) viewToLoad.findViewById(R.id.TestListView);
		listView.setVisibility(View.GONE);
		isChecked = false;
		app = (GlossarApp) getApplication();
		
		//Image dialog
		viewAnimator = (ViewAnimator) viewToLoad.findViewById(R.id.InfoViewAnimator);
		// The animator flips between the question content and the enlarged image: showNext opens
		// the image, and tapping the image calls showPrevious to go back.
		viewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
		viewAnimator.setInAnimation(app, R.animator.grow_from_middle);
		bigImage = (ImageButton) viewToLoad.findViewById(R.id.bigImage);
		bigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewAnimator.showPrevious();
			}
		});
		//end of image dialog
		
		chapter = getIntent().getIntExtra("chapter", 0);
		volume = getIntent().getIntExtra("volume", 0);
		
		// The header counts from one, so with 3 solved questions out of 20 it reads "Frage 4 von
		// 20".
		question = app.dbHelper.getNextQuestion(chapter, volume);

		((TextView) findViewById(R.id.header)).setText("Frage " + (question.solvedQuestionsInChapter + 1)  + " von " + question.allQuestionsInChapter);

		//weiter oder fertig
		Button buttonWeiter = (Button) viewToLoad.findViewById(R.id.weiter);
		// Before checking, the target view switches to clozeView1 and clozeView2 is hidden; this
		// must happen before doCheck because doCheck loads the result page into clozeView.
		buttonWeiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isChecked){
					gotoNextQuestion();
					
				}else{
					clozeView = clozeView1;
					clozeScrollView.setVisibility(View.VISIBLE);
					clozeView2.setVisibility(View.GONE);
					doCheck();
				}
			}
		});

		if(question.type.startsWith("Cloze")){
			
			// Cloze questions use only the WebViews, so the list is taken out of the layout.
			ViewGroup parent = (ViewGroup) listView.getParent();
			parent.removeView(listView);
			
			TextView title = (TextView) viewToLoad.findViewById(R.id.title);
			title.setVisibility(View.VISIBLE);
			title.setText(Html.fromHtml(question.title));
			
			// Routes the page's JavaScript console output to logcat with its line number and
			// source.
			clozeView1.setWebChromeClient(new WebChromeClient() {
				  public boolean onConsoleMessage(ConsoleMessage cm) {
				    Log.d("MyApplication", cm.message() + " -- From line "
				                         + cm.lineNumber() + " of "
				                         + cm.sourceId() );
				    return true;
				  }
				});
			clozeView1.getSettings().setJavaScriptEnabled(true);
			
			
			clozeView2.setWebChromeClient(new WebChromeClient() {
				  public boolean onConsoleMessage(ConsoleMessage cm) {
				    Log.d("MyApplication", cm.message() + " -- From line "
				                         + cm.lineNumber() + " of "
				                         + cm.sourceId() );
				    return true;
				  }
				});
			clozeView2.getSettings().setJavaScriptEnabled(true);
			
			// The page signals events by navigating to URLs containing keywords, and returning
			// true keeps the page from actually navigating. "OffsetHeight" and "Finished" resize
			// this view 300 ms later, to wrap content or fill the parent; "ZoomImage" opens the
			// big image.
			clozeView1.setWebViewClient(new WebViewClient() {
				@Override
			    public void onPageFinished(WebView view, String url) {
							Log.d(TAG, "onPageFinished");
			        super.onPageFinished(view, url);
			    }

				 @Override
				 public boolean shouldOverrideUrlLoading(WebView view, String url)  {
					 Log.d(TAG, "-shouldOverrideUrlLoading---> " + url);
					 if(url.contains("OffsetHeight")){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ViewGroup.LayoutParams params = clozeView1.getLayoutParams();
									params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									clozeView1.setLayoutParams(params);
								}
							},300);
					 }
					 else if(url.contains("Finished")){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ViewGroup.LayoutParams params = clozeView1.getLayoutParams();
									params.height = ViewGroup.LayoutParams.MATCH_PARENT;
									clozeView1.setLayoutParams(params);							
								}
							},300);
					 	}
					 else if(url.contains("ZoomImage")){
						 viewAnimator.showNext();
					 }
					 
	                    return true; //True if the host application wants to leave the current WebView and handle the url itself, otherwise return false.
				 }
			});
			
			// Works like clozeView1's client but resizes whichever view clozeView points to, and
			// any other URL containing "?" is read as an answer report.
			clozeView2.setWebViewClient(new WebViewClient() {
				@Override
			    public void onPageFinished(WebView view, String url) {
							Log.d(TAG, "onPageFinished");
			        super.onPageFinished(view, url);
			    }

				 @Override
				 public boolean shouldOverrideUrlLoading(WebView view, String url)  {
					 Log.d(TAG, "-shouldOverrideUrlLoading---> " + url);
					 if(url.contains("OffsetHeight")){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ViewGroup.LayoutParams params = clozeView.getLayoutParams();
									params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									clozeView.setLayoutParams(params);
								}
							},300);
					 }
					 else if(url.contains("Finished")){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ViewGroup.LayoutParams params = clozeView.getLayoutParams();
									params.height = ViewGroup.LayoutParams.MATCH_PARENT;
									clozeView.setLayoutParams(params);							
								}
							},300);
					 }
					 else if(url.contains("ZoomImage")){
						 viewAnimator.showNext();
					 }else if(url.contains("?")){
						 // the query part carries the given answers as index=value pairs
						 Pattern pattern = Pattern.compile("\\?.*$");
						 Matcher matcher = pattern.matcher(url);
		                    matcher.find();
		                    Log.d(TAG,"=====>> " + matcher.group());
		                    String[] listOfValues = matcher.group().substring(1).split("&");
		                    
		                    for(String keyValue: listOfValues){
		                    	Log.d(TAG,"==  ===>> " + keyValue);
		                    	if(!keyValue.equalsIgnoreCase("")){
		                    		// Strips one trailing "___" separator, so "2=a___b___" becomes
		                    		// "2=a___b".
		                    		if(keyValue.endsWith("___")){
		                    			keyValue = keyValue.substring(0, keyValue.length() - 3);
		                           		
		                    		}
		                    		Log.d(TAG,"==  ===>> " + keyValue);
		                    		String[] keyValuePair = keyValue.split("=");
		                    		
		                    		// split drops trailing empty strings, so "1=" yields only
		                    		// ["1"]; padding it to ["1", ""] records an empty answer for
		                    		// blank 1.
		                    		if (keyValuePair.length == 1) {
		                    			keyValuePair = new String[] {keyValuePair[0] , ""};
									}
		                    		
		                    		Log.d(TAG,"=====>> keyValue: " + Arrays.toString(keyValuePair));
		                    		
		                    		// Appends one slot when the index is past the end, so blank
		                    		// indexes are expected to arrive consecutively from 0 for the
		                    		// set below to stay in range.
		                    		if (givenAnswers.size() - 1 < Integer.parseInt(keyValuePair[0])) {
		                    			givenAnswers.add(null);
		                    		}
		                        	Log.d(TAG,"TESTTEST : " + answerStrings.get(Integer.parseInt(keyValuePair[0])) + " - " + URLDecoder.decode(keyValuePair[1]));

		                    		// A blank starts as wrong and turns true if its URL-decoded
		                    		// value exactly matches any of its "___"-separated solutions;
		                    		// this comparison is case-sensitive.
		                    		givenAnswers.set(Integer.parseInt(keyValuePair[0]), false);
		                    		
		                    		String[] trueAnswers = answerStrings.get(Integer.parseInt(keyValuePair[0])).split("___");
		                    		
		                    		for(String trueAnswer: trueAnswers){
			                    		Log.d(TAG,"TESTTEST : " + trueAnswer + " - " + URLDecoder.decode(keyValuePair[1]));
			                    		if (trueAnswer.equals(URLDecoder.decode(keyValuePair[1]))) {
			                    			givenAnswers.set(Integer.parseInt(keyValuePair[0]), true);
										}
		                    		}
		                    		
			                    	if (givenAnswerStrings.size() - 1 < Integer.parseInt(keyValuePair[0])) {
			                    		givenAnswerStrings.add(null);
			                    	}
			                    	// Keeps the decoded text the user entered, which doCheck
			                    	// redisplays and grades again, this time ignoring case.
			                    	givenAnswerStrings.set(Integer.parseInt(keyValuePair[0]), URLDecoder.decode(keyValuePair[1]));
		                    	}
		                    }
		                    
		                    Log.d(TAG,"=====>> givenAnswers: " +  Arrays.toString(givenAnswers.toArray()));
		                    Log.d(TAG,"=====>> givenAnswerStrings: " +  Arrays.toString(givenAnswerStrings.toArray()));
					 }
	                    return true; //True if the host application wants to leave the current WebView and handle the url itself, otherwise return false.
				 }
			});
			
			// Turns the background color into six hex digits with no '#': the mask drops the alpha
			// byte, so 0xFFF0F0F0 formats as "#F0F0F0" and becomes "F0F0F0".
			String color = String.format("#%06X", (0xFFFFFF & getResources().getInteger(R.color.background_color))).substring(1);
			
			Log.d(TAG,"question: " + question.question);
			
			  //feld liniengröße finden
   			fieldLenght = 0;
   		   			
   			// Matches placeholders of exactly one word character in braces, such as "{a}"; each
   			// key found adds a template slot and an empty solution slot at the same index.
   			Pattern pattern = Pattern.compile("\\{\\w\\}");
   			//escaped regex for curly brace {} is \{\}
   			Matcher matcher = pattern.matcher(question.question);
   			// the template holds the placeholder keys; answerStrings gets filled with the solutions
   			answerStrings = new ArrayList<String>();
   			ArrayList<String> answerStringsTemplate = new ArrayList<String>();
   			
   			givenAnswerStrings = new ArrayList<String>();
   			
   			givenAnswers = new ArrayList<Boolean>();
   			
   			while (matcher.find()) 
   			{
   				String foundToken = matcher.group().substring(1, 2);
   			 answerStringsTemplate.add(foundToken);
   			 answerStrings.add("");
   			}

   			
   			Log.d(TAG,"answerStrings: " + Arrays.toString(answerStringsTemplate.toArray()));

  			 
   			String questionString = question.question;
   			
   			ArrayList<String> distraktor = new ArrayList<String>();
   			
   			for	(Answer answer: question.answers)
   			{
   				// Answer texts use their first character as the placeholder key and start their
   				// value at the third character, so the value of "a:Haus" is "Haus"; every value
   				// starts as a distractor candidate.
   				distraktor.add(answer.answer.substring(2));
   			}
   				
   			for (Answer answer: question.answers)
   			{
   				Log.d(TAG,"answer------: " + answer.answer);
   			}
   			
   			for (Answer answer: question.answers)
   			{
   				Log.d(TAG,"answer: " + answer.answer);
   				String key = answer.answer.substring(0, 1);
   				String value = answer.answer.substring(2);
   				 // Replaces every occurrence of this answer's placeholder with the prefixed answer
   				 // text, wrapped in "bORDERbORDER" markers that the HTML page reads.
   				 questionString = questionString.replace("{" + key + "}", "bORDERbORDER" + question.getAnswerTextWithPrefix(key) + "bORDERbORDER");
   				Log.d(TAG,"questionString: " + questionString);
   				
   				if (value.length() > fieldLenght) 
   				{
   					fieldLenght = value.length();
   				}
   				
   				Log.d(TAG,"Question: " + question.testID + " " );
   				
   				// Every blank whose key matches gets this value appended, so two answers keyed "a"
   				// with values "Haus" and "Heim" give "Haus___Heim"; every distractor equal to the
   				// value is removed, leaving only texts that solve no blank.
   				for (int j = 0; j <answerStringsTemplate.size(); j++)
   				{ 
   					Log.d(TAG,"answerStringsTemplate[j]: " + answerStringsTemplate.get(j));
   					
   					if (answerStringsTemplate.get(j) != null && answerStringsTemplate.get(j).equals(key)) 
   					{
   						if (!answerStrings.get(j).equals(""))
   						{
   							answerStrings.set(j, answerStrings.get(j) + "___");
   						}
   						answerStrings.set(j, answerStrings.get(j) + value);
   						
   						for (Iterator<String> iter = distraktor.iterator(); iter.hasNext();) {
   						    String s = iter.next();
   						    if (s.equals(value))
   						    {
   						    	iter.remove();
   						    }
   						}
   					}
   				}
   			}
   			
   			Log.d(TAG,"answerStrings: " + Arrays.toString(answerStrings.toArray()));
   			
   			Log.d(TAG,"distraktor: " + distraktor);

   			// The whole question is wrapped in single "bORDER" markers, as doCheck also does for
   			// the texts it builds.
   			questionString = "bORDER" + questionString + "bORDER";
            Log.d(TAG,"questionString: " + questionString);
   		   String url;
           try {
   			// UTF-8 is always supported by Java, so the catch branch, which would put "null" into
   			// the URL, does not run in practice.
   			url = URLEncoder.encode(questionString, "utf-8");
   		} catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
              url = null;
   		}
            
        String distraktors = "";
			try {
				// Distractors are sent as one parameter joined by "___", the same separator used
				// for multiple solutions.
				distraktors = URLEncoder.encode(TextUtils.join("___", distraktor), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            
   		String image1 = "";
   		if (question.image1 != null)
   		{
   			try {
   				// image1 holds "path|caption". Dots in the path become "%2E" before encoding, so
   				// the '%' is encoded again: "img/a.png" is sent as "..%2Fimg%2Fa%252Epng".
   				image1 = URLEncoder.encode("../" + question.image1.split("\\|")[0].replace(".", "%2E"), "utf-8");
   				String[] imageParts = question.image1.split("\\|");
				// The caption view is filled only when a part follows the '|'; otherwise it is
				// hidden.
				if (imageParts.length > 1) {
					TextView tV = (TextView) findViewById(R.id.imageInfo);
					tV.setText(imageParts[1]);
				} else {
					TextView tV = (TextView) findViewById(R.id.imageInfo);
					tV.setVisibility(View.GONE);
				}
				try {
					bigImage.setImageDrawable(getAssetImage(this, imageParts[0]));
				} catch (IOException e) {
					e.printStackTrace();
				}
   			} catch (UnsupportedEncodingException e1) {
   				e1.printStackTrace();
   			}
   		}
   		
   		// Both the page and the underscore filler in doCheck use this width of 10.
   		fieldLenght = 10;
            // The page file name comes from question.getdndClient(), and the question, blank
            // width, color, distractors and image are passed as query parameters.
            String newURL = String.format("file:///android_asset/" + question.getdndClient() + ".html?question=%s&length=%d&color=%s&distraktor=%s&image1=%s",url,fieldLenght,color,distraktors,image1);
                 
			if (question.type.startsWith("Cloze2")) {
				newURL = newURL +"&type=cloze2";
				Log.d(TAG, "Cloze2222222222222");
			}
			if(question.type.contains("Reusable")){
				newURL = newURL +"&reusable=t";
				Log.d(TAG, "Reusable");
			}   	
			Log.d(TAG, "url: " + newURL);
			Log.d(TAG, "Cloze2222222222222!!!!!!!! " + question.type);
   			// At this point clozeView is still clozeView2, so the page loads into the view that
   			// parses answers.
   			clozeView.loadUrl(newURL);
   			
   			Log.d(TAG, "ddddddddd222222222222");
		}
		else{
			// Choice questions become list rows stored as maps: "t" holds the text, and "viewType"
			// is 0 for the title, 1 for the question, 4 for the choice header, 2 for an answer
			// (with its "answerIndex") and 6 for the explanation.
			listView.setVisibility(View.VISIBLE);
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

			//Titel
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("t", question.title);
			item.put("viewType", "0");
			data.add(item);
			
			if(question.type.startsWith("Cloze")){
				item = new HashMap<String, String>();
				item.put("t", question.title);
				item.put("viewType", "1");
				data.add(item);
			}
			else{
				//Frage
				item = new HashMap<String, String>();
				item.put("t", question.question);
				item.put("viewType", "1");
				data.add(item);
				//Header für Auswahl
				
				item = new HashMap<String, String>();
				item.put("viewType", "4");
				data.add(item);
				
				for (int i = 0; i < question.answers.length; i++) {
					item = new HashMap<String, String>();
					item.put("t", question.answers[i].answer);
					item.put("viewType", "2");
					item.put("answerIndex", String.valueOf(i));
					data.add(item);
				}

				//Erklärung
				if (question.explanation.length() > 0) {
					item = new HashMap<String, String>();
					item.put("t", question.explanation);
					item.put("viewType", "6");
					data.add(item);
				}
			}
			Log.d(TAG,"data" + data);
			adapter = new MyAdapter(this, R.layout.chapter_row, data);
			listView.setAdapter(adapter);
			listView.setScrollContainer(false);
		}
	}

	/**
	 * Empty on purpose, so the back key does nothing while a question is shown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Works out stars from the share of correctly solved questions in the chapter, stores a
	 * changed star count, then picks the next screen. Thresholds are checked in rising order so
	 * the highest wins: 12 of 20 (0.6) gives 1 star, 16 of 20 (0.8) gives 2, and 19 of 20 (0.95)
	 * gives 3.
	 */
	protected void gotoNextQuestion() {
		//Correctly answred Questions in this chapter
		int correctlySolvedQuestions = app.dbHelper.countMarkedForStars(
				chapter, volume);
		//hep stars stored so far for this chapter
		int reachedHepStars = app.dbHelper.getChapter(chapter, volume).hepStarsTests;
		int allQuestionsInChapter = app.dbHelper.countQuestions(chapter, volume);
		
		String reason = "";
		int starsReachedNow = 0;
		// Float division: with zero questions 0/0 gives NaN, every threshold test is false and the
		// star count stays 0.
		float progress = (float) correctlySolvedQuestions / allQuestionsInChapter; 

		if (progress >= 0.5) {
			reason = "Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
			starsReachedNow = 1;
		} 
		if (progress >= 0.75)
		{
			starsReachedNow = 2;
			reason = "Sie haben mehr als 75% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
		}
		if (progress >= 0.95) {
			starsReachedNow = 3;
			reason = "Sie haben mehr als 95% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
		}
		
		//Update hep stars
		if(starsReachedNow != reachedHepStars){
			app.dbHelper.setHepStarsQuestions(chapter, volume, starsReachedNow);
		}
		else{
			reason = "";
		}

		// The last question always leads to the final TestSubtotal. Each branch starts its
		// activity under the id "tests" in the parent group's LocalActivityManager with CLEAR_TOP
		// and swaps its decor view in, replacing this screen.
		if(question.solvedQuestionsInChapter + 1== question.allQuestionsInChapter) {
			//die letzte Frage
			Intent intent = new Intent(listView.getContext(), TestSubtotal.class).putExtra("chapter", question.chapter).putExtra("volume", question.volume);
			intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reason);
			intent.putExtra("INTENT_IS_ENDRESULT", true);
			View view1 = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			((TabGroupActivitiy) getParent()).group.replaceView(view1);
		}else if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars")) {
				//keine Zwischenstände zeigen
				Intent intent = new Intent(listView.getContext(), Test.class).putExtra("chapter", question.chapter).putExtra("volume", question.volume);
				View view1 = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view1);
		}else if((question.solvedQuestionsInChapter + 1) % 10 == 0 || reason.length() > 1) {
			//beschreibt: zeige nur jede 10te zwischenwertung an, aber wenn ein Stern hinzukam, zeige immer!
			Intent intent = new Intent(listView.getContext(), TestSubtotal.class).putExtra("chapter", question.chapter).putExtra("volume", question.volume);
			intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reason);
			View view1 = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			((TabGroupActivitiy) getParent()).group.replaceView(view1);
		}else{
			//normaler Modus, keine Zwischenwertung
			Intent intent = new Intent(listView.getContext(), Test.class).putExtra("chapter", question.chapter).putExtra("volume", question.volume);
			View view1 = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			((TabGroupActivitiy) getParent()).group.replaceView(view1);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void doCheck() {
		isChecked = true;
		
		Log.d(TAG,"doCheck");
		
		if(question.type.startsWith("Cloze")){
			// Starts as correct and becomes wrong if the page reported no answers or any part of
			// any blank matches no solution.
			question.answeredcorrectly = true;
			if (givenAnswers.size() == 0) {
				question.answeredcorrectly = false;
			}
			
			
			Log.d(TAG,"=====>> answerStrings XXX: " + Arrays.toString(answerStrings.toArray()));
			Log.d(TAG,"=====>> givenAnswerStrings XXX: " + Arrays.toString(givenAnswerStrings.toArray()));
			String givenAnswersString = "";
			for (int j = 0; j < givenAnswerStrings.size(); j ++) {
				// Each given value is split into parts; a part is marked "1" when it equals any
				// solution of that blank, ignoring case. Blank marks are joined by "___" and
				// blanks are separated by ",": given "haus" against "Haus___Heim" gives "1,", and
				// two blanks with one wrong give "1,0,".
				String[] givenParts = givenAnswerStrings.get(j).split("___");
		        String[] solutions =  answerStrings.get(j).split("___");
		        ArrayList<String> marks = new ArrayList<String>();


		          for (int i = 0; i < givenParts.length; i++)
		          {
		        	marks.add("0");
		          	Log.d(TAG,"=====>> rr XXX: " + Arrays.toString(marks.toArray()));

		            
		            for (String solution : solutions) {
			          	  if (solution.equalsIgnoreCase(givenParts[i]))
		            	  {
		            	    marks.set(i, "1");
		            	  }
					}
		            if (marks.get(i).equalsIgnoreCase("0"))
		            {
		              question.answeredcorrectly = false;
		            }
		          }
		          givenAnswersString += TextUtils.join("___", marks) + ",";
			}
			
			Log.d(TAG,"=====>> givenAnswersString XXX: " + givenAnswersString);

			// Lazily matches the text up to and including each placeholder, with DOTALL so that
			// text may span lines; dropping the last three characters removes the "{x}" itself.
			// For "Das {a} ist {b}." the first match is "Das {a}", and the leftover "." is
			// appended after the loop.
			Pattern pattern = Pattern.compile(".*?\\{\\w\\}", Pattern.DOTALL);
			//escaped regex for curly brace {} is \{\}
			Matcher matcher = pattern.matcher(question.question);
			String givenQuestion = "";
			String newExplanation = "";
			int tailstart = 0;
			Log.d(TAG,"question: " + question.question);
			int i = 0;
			while (matcher.find()) 
			{
				Log.d(TAG,"bla bla :" + matcher.group() + " i: " + i);
				
				// Blanks the page never reported get an empty slot, then show as fieldLenght
				// underscores: ten NUL characters each match "." and become "__________". These
				// slots are added after the marks above were built, so they do not change the
				// check string.
				if (givenAnswerStrings.size() - 1 < i) {
					givenAnswerStrings.add("");
				}
				if (givenAnswerStrings.get(i).length() == 0) 
				{ 
					givenAnswerStrings.set(i, new String(new char[fieldLenght]).replaceAll(".", "_"));
				}
				
				givenQuestion += matcher.group().substring(0, matcher.group().length() - 3) + "bORDERbORDER" + givenAnswerStrings.get(i) + "bORDERbORDER";//without " {a}" => "" 
				// The solution text mirrors the user's text but shows each blank's accepted
				// solutions joined by "___".
				newExplanation += matcher.group().substring(0, matcher.group().length() - 3)  + "bORDERbORDER" + answerStrings.get(i) + "bORDERbORDER";
				
				Log.d(TAG,"bla bla blub  :" + givenQuestion);
				
				// tailstart adds up the match lengths; since consecutive matches cover the text
				// without gaps, it ends where the last placeholder ends.
				tailstart += matcher.group().length();
				
				Log.d(TAG,"tailstart: " + tailstart +" question.lenght: " + question.question.length());
				
				i = i + 1;
			}
			
			  if (tailstart < question.question.length())
		      {
				  givenQuestion += question.question.substring(tailstart); 
				  newExplanation += question.question.substring(tailstart);
		      }
			 
			  givenQuestion = "bORDER" + givenQuestion + "bORDER";  
			  newExplanation = "bORDER" + newExplanation + "bORDER";
			    
			  Log.d(TAG,"bla bla blub >  :" + givenQuestion);
			  Log.d(TAG,"newExplanation >  :" + newExplanation);
			  
           // The result page comes from question.getdndChecker() and gets the marks, the encoded
           // user text and the background color.
           String newURL = String.format("file:///android_asset/" + question.getdndChecker() + ".html?check=%s&question=%s&color=%s", givenAnswersString, URLEncoder.encode(givenQuestion),String.format("#%06X", (0xFFFFFF & getResources().getInteger(R.color.background_color))).substring(1));
			  	
		   Log.d(TAG,"url:::::::: " + newURL);

			clozeView.loadUrl(newURL);

			//Erklärung für diese Frage
			WebView webV = (WebView) viewToLoad.findViewById(R.id.explanationWebview);
			webV.getSettings().setJavaScriptEnabled(true);
			webV.setWebViewClient(new WebViewClient() {
				 
				@Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			    }

				 @Override
				 public boolean shouldOverrideUrlLoading(WebView view, String url)  {
					 Log.d(TAG, "-----> " + url);
					 if(url.contains("OffsetHeight")){
						 new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									WebView webV = (WebView) viewToLoad.findViewById(R.id.explanationWebview);
									ViewGroup.LayoutParams params = webV.getLayoutParams();
									params.height = ViewGroup.LayoutParams.MATCH_PARENT;
									webV.setLayoutParams(params);
									findViewById(R.id.explanationWebviewContainer).setVisibility(View.VISIBLE);
								}
							},300);
					 }
	                    return true; //True if the host application wants to leave the current WebView and handle the url itself, otherwise return false.
				 }
			});
		
	
			// The solution page gets an empty check parameter and the foreground color instead of
			// the background color.
			String newExplanationURL = String.format("file:///android_asset/" + question.getdndChecker() + ".html?check=&question=%s&color=%s", URLEncoder.encode(newExplanation),String.format("#%06X", (0xFFFFFF & getResources().getInteger(R.color.foreground_color))).substring(1));			  	
			Log.d(TAG, "Cloze2222222222222!!!!!!!! " + newExplanationURL + question.type);
			if (question.type.startsWith("Cloze2")) {
				newExplanationURL = newExplanationURL +"&type=cloze2";
				Log.d(TAG, "Cloze2222222222222");
			}
			webV.loadUrl(newExplanationURL);				
			
		}else{
			// Rebinding makes getItemViewType give header and explanation rows their real types
			// and makes answer rows draw their evaluation.
			adapter.notifyDataSetChanged();
		}
		
		Log.d(TAG,"doCheck3");
		// Called for both question kinds once grading is done, so for a cloze the
		// answeredcorrectly value set above is what it holds.
		question.save();
	}

	/**
	 * Binds the rows of a choice question. The buttons array has one slot per row position and is
	 * filled as answer rows are bound, so single choice can reset the other visible buttons.
	 */
	private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
		Context context;
		ArrayList<HashMap<String, String>> data = null;
		ImageButton[] buttons;

		public MyAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
			super(context, layoutResourceId, data);
			this.context = context;
			this.data = data;
			buttons = new ImageButton[this.data.size()];
		}
		
		@Override
		public int getViewTypeCount() { //rows
			// Must exceed the largest type that getItemViewType can return, which is 6; types 0,
			// 1, 2, 4, 5 and 6 are used.
			return 7;
		}
		
		@Override
		public int getItemViewType(int position) { //cell
			// Before checking, header (4) and explanation (6) rows of choice questions are given
			// type 5, the empty layout, so they appear only after the check; the ListView recycles
			// rows per type, so the layout matches after the switch.
			if (!question.type.startsWith("Cloze") && (Integer.parseInt(data.get(position).get("viewType")) == 4 || Integer.parseInt(data.get(position).get("viewType")) == 6) && !isChecked) {
				return 5;
			} else {
				return Integer.parseInt(data.get(position).get("viewType"));
			}
		}
		


		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			Log.d(TAG, "cell " + position + " - " + data.get(position).toString());
			//definiere, welches view geladen werden soll
			int layoutFile = 0;
			switch (getItemViewType(position)) {
			case 0:
				layoutFile = R.layout.test_title; break;
			case 1:
				if (question.type.startsWith("Cloze")) {
					layoutFile = R.layout.test_cloze_view;
				} else {
					layoutFile = R.layout.test_question;
				}
				break;
			case 2:
				layoutFile = R.layout.test_answer; break;
			case 4:
				layoutFile = R.layout.test_header; break;
			case 6:
				layoutFile = R.layout.test_explanation; break;
			case 5:
				layoutFile = R.layout.test_empty; break;
			default:
				layoutFile = R.layout.test_title; break;
			}
			
			//lade das View aus der definierten layoutFile
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutFile, parent, false);
			}
			
			if (!question.type.startsWith("Cloze")) {
				Spanned loc = null;
				// Rows without "t", such as the choice header, get null text.
				if (data.get(position).get("t") != null) {
					loc = Html.fromHtml(data.get(position).get("t"));
				}
				
				Log.d(TAG,"TTTTTTT------ " + data.get(position).get("t"));
				
				
				TextView listText = (TextView) row.findViewById(R.id.text);
				listText.setText(loc);

				// The question row shows the asset image with its caption and opens the big image
				// on tap; with no image, or if the asset can't be read, the image button collapses
				// to height 0.
				if (layoutFile == R.layout.test_question) {
					final ImageButton bottomImage = (ImageButton) row.findViewById(R.id.bottomImage);
					
					try {
						Log.d(TAG,"lbub llll" + String.valueOf(question));
						Log.d(TAG,"lbub llll" + question.image1);
						if(question.image1 != null) {
							String[] imageParts = question.image1.split("\\|");
							if(imageParts.length > 1){
								Log.d(TAG,"image---1111---" +  Arrays.toString(imageParts));
								TextView tV = (TextView) findViewById(R.id.imageInfo);
								tV.setText(imageParts[1]);
							} else {
								Log.d(TAG,"image--222----" +  Arrays.toString(imageParts));
								TextView tV = (TextView) findViewById(R.id.imageInfo);
								tV.setVisibility(View.GONE);
							}
							// This stream is closed once the drawable has been built; the big
							// image is decoded again through getAssetImage.
							InputStream ims = getAssets().open(imageParts[0]);
							Drawable d = Drawable.createFromStream(ims, null);
							ims.close();
							bottomImage.setImageDrawable(d);
							Drawable dBigImage = getAssetImage(getContext(), imageParts[0]);
							bigImage.setImageDrawable(dBigImage);
							
							bottomImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									viewAnimator.showNext();
								}
							});
						}else{
							ViewGroup.LayoutParams params = bottomImage.getLayoutParams();
							params.height = 0;
							bottomImage.setLayoutParams(params);
						}
					} catch (IOException e) {
						ViewGroup.LayoutParams params = bottomImage.getLayoutParams();
						params.height = 0;
						bottomImage.setLayoutParams(params);
					}
				} else if (layoutFile == R.layout.test_answer) {
					Log.d(TAG,"2 ++++++++++++++++++++++ ");
					
					final ImageButton button = (ImageButton) row.findViewById(R.id.button);
					// Records the button under its list position; answer rows start after the
					// title, question and header rows, so the lower slots stay null and are
					// skipped when resetting.
					buttons[position] = button;
					final ImageButton checkButton = (ImageButton) row.findViewById(R.id.checkButton);
					final Answer answer = question.answers[Integer.parseInt(data.get(position).get("answerIndex"))];

					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks change nothing after checking. For single choice, every other
							// bound button is set off and its answer cleared first, found through
							// that row's answerIndex; tapping a chosen answer again deselects it.
							if (!isChecked) {
								if(!question.type.equalsIgnoreCase("multiple")) {
									for (int i = 0; i < buttons.length; i++) {
										if (buttons[i] != null && position != i) {
											buttons[i].setImageResource(R.drawable.buttonoff);
											question.answers[Integer.parseInt(data.get(i).get("answerIndex"))].givenAnswer = false;
										}
									}
								}
								
								if (answer.givenAnswer) {
									//false
									if (question.type.equalsIgnoreCase("multiple")) {
										button.setImageResource(R.drawable.tickoff);
									} else {
										button.setImageResource(R.drawable.buttonoff);
									}
									answer.givenAnswer = false;
							 	} else {
							 		//true
							 		if (question.type.equalsIgnoreCase("multiple")) {
							 			button.setImageResource(R.drawable.tickon);
									} else {
										button.setImageResource(R.drawable.buttonon);
									}
							 		answer.givenAnswer = true;
							 	}
							}
						}
					});
					
					// After checking, checkButton shows whether the answer is right, and button
					// shows the user's choice colored: chosen and right is green, right but missed
					// is a red tick-off for multiple choice or empty for single choice, and chosen
					// but wrong is red.
					if(isChecked) {
						Log.d(TAG,"++++++++++++++++++++++ " + answer.istrue);
						if (answer.istrue) {
							if (question.type.equalsIgnoreCase("multiple")) {
								checkButton.setImageResource(R.drawable.tickongreen);
							} else {
								checkButton.setImageResource(R.drawable.buttonongreen);
							}
							
							if (answer.givenAnswer) {
								if (question.type.equalsIgnoreCase("multiple")) {
									button.setImageResource(R.drawable.tickongreen);
								} else {
									button.setImageResource(R.drawable.buttonongreen);
								}
							 } else {
								 if (question.type.equalsIgnoreCase("multiple")) {
									button.setImageResource(R.drawable.tickoffred);
								 } else {
									 button.setImageResource(R.drawable.buttonempty);
								 }
							 }
						} else {
							if (question.type.equalsIgnoreCase("multiple")) {
								checkButton.setImageResource(R.drawable.tickoffgreen);
							} else {
								checkButton.setImageResource(R.drawable.buttonempty);
							}
							
							if (answer.givenAnswer) {
								if (question.type.equalsIgnoreCase("multiple")) {
									button.setImageResource(R.drawable.tickonred);
								} else {
									button.setImageResource(R.drawable.buttononred);
								}
							 } else {
								 if (question.type.equalsIgnoreCase("multiple")) {
									button.setImageResource(R.drawable.tickoffgreen);
								 } else {
									 button.setImageResource(R.drawable.buttonempty);
								 }
							 }
						}
					} else {
						// A rebound or reused row shows this answer's own choice.
						if (!question.type.equalsIgnoreCase("multiple")) {
							button.setImageResource(answer.givenAnswer ? R.drawable.buttonon : R.drawable.buttonoff);
						} else {
							button.setImageResource(answer.givenAnswer ? R.drawable.tickon : R.drawable.tickoff);
						}
						checkButton.setImageResource(android.R.color.transparent);
					}
				}
			}

			return row;
		}
	}
	
	/**
	 * Decodes an asset into a BitmapDrawable built with the context's resources, so it is scaled
	 * for the display density. An IOException from opening the asset reaches the caller, and the
	 * buffered stream is closed once decoding is done.
	 */
	public static Drawable getAssetImage(Context context, String filename) throws IOException {
		AssetManager assets = context.getResources().getAssets();
		InputStream buffer = new BufferedInputStream(assets.open(filename));
		Bitmap bitmap = BitmapFactory.decodeStream(buffer);
		buffer.close();
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
