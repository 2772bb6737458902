/*
 * Shows a list of web links read from a CSV asset, grouped under chapter headings, and opens a
 * link in the browser when its row is tapped. onCreate reads the file once, inserts a heading
 * whenever the chapter column changes, and records in chapterToPosition where each chapter's rows
 * begin. A local broadcast with the action "inAPP" carries a chapter name in an extra of the same
 * name, and the receiver uses the map to scroll there. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class LinkList extends Activity {
    private MyAdapter adapter;
    private HashMap<String, Integer> chapterToPosition = new HashMap<> ();
    public ListView listView;
    /**
     * Handles a broadcast that names a chapter; a name that is unknown or missing finds no entry,
     * and the map's contents are logged instead of scrolling.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ContentValues", "onReceive: HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");

            String chapter = intent.getStringExtra ("inAPP");
            Log.d ("ContentValues", "onReceive: "+chapter);
            Integer chapterToGo = chapterToPosition.get(chapter);
            // Scrolls so the stored position ends up 100 pixels below the top of the list rather
            // than flush with it.
            if (chapterToGo !=null)
                listView.smoothScrollToPositionFromTop(chapterToGo,100);
            else {
                Log.e("ContentValues", "No chapter " + chapter+" in chapterToGo "+chapterToGo);
                Log.e("ContentValues", "onReceive: "+ chapterToPosition.toString());

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_list);

        ArrayList<LinkListItem> text = new ArrayList<>();

        // On a read error the list stays partly or fully empty; the asset stream is closed either way.
        try (InputStream csvFileInputStream = this.getAssets().open("ar_data.csv")) {
            InputStreamReader csvFileReader = new InputStreamReader(csvFileInputStream);
            //Now create the csvReader object
            CSVReader csvReader = new CSVReader(csvFileReader, ';');
            csvReader.readNext(); //skip Header

            // read data
            String row[];
            String lastChapter= null;
            while ((row = csvReader.readNext()) != null) {
                // Rows with an empty first column, or with a column-2 value starting "inAPP", are
                // skipped; every kept row needs at least seven columns, because LinkListItem reads
                // index 6.
                if (row[0].length()<1 || row[2].startsWith("inAPP"))
                    continue;
                // A heading is inserted only when column 4 differs from the previous kept row, so
                // rows must be grouped by chapter; a chapter that comes back after another one
                // gets a second heading, and the later position overwrites its map entry.
                if (lastChapter == null || !lastChapter.equals(row[4])) {
                    Log.d("ContentValues", "MMMHHHHH");
                    lastChapter=row[4];
                    // The heading is a full item built from the same row, so it also carries that
                    // row's URL, and tapping the heading opens the chapter's first link.
                    LinkListItem chapterTitle = new LinkListItem(row);
                    chapterTitle.setTitle();
                    text.add(chapterTitle);
                    // text.size() after adding the heading is the index of the row after it. With
                    // the first heading at index 0, the stored value is 1, so scrolling lands on
                    // the chapter's first link.
                    chapterToPosition.put(chapterTitle.chapter, text.size());
                }
                LinkListItem item = new LinkListItem(row);
                text.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        adapter = new MyAdapter(this, R.layout.chapter_row, text);

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row, headings included, opens its url with ACTION_VIEW.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(((LinkListItem)parent.getItemAtPosition (position)).url));
                startActivity(intent);
            }
        });
        // Registration comes after listView is assigned, because the receiver scrolls it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("inAPP"));



    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the broadcast manager no
        // longer holds the receiver once the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * Only logs the chapter name; the scrolling is done by the broadcast receiver.
     */
    public void gotoChapter(String chapter) {
        Log.d("ContentValues", "gotoChapter: "+chapter);
    }


    /**
     * One list row built from a CSV row: column 2 is the link, column 4 the chapter and column 6
     * the comment. Only headings get a title, set through setTitle.
     */
    private class LinkListItem {
        public String url;
        public String chapter;
        public String title, comment;
        public int type;

        public LinkListItem(String[] row) {
            url = row[2];
            if (!url.toLowerCase().startsWith("http")) url = "http://"+url;
            chapter = row[4];
            comment = row[6];
        }

        /**
         * Sets and returns the heading text; for example, chapter "3" gives "Kapitel: 3".
         */
        public String setTitle() {
            title = "Kapitel: "+chapter;
            return (title);
        }
    }

    private class MyAdapter extends ArrayAdapter<LinkListItem> {
        private Context context;
        private ArrayList<LinkListItem> content;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<LinkListItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.content = objects;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Headings give 0; other rows give 1 when they have a comment and 2 otherwise.
            return content.get(position).title != null ? 0 : (content.get(position).comment != null ? 1 : 2);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                int resourceID = 0;
                switch (getItemViewType(position)) {
                    case 0:
                        resourceID = R.layout.chapter_row_subtitle_thin;
                        break;
                    case 1:
                        resourceID = R.layout.help_row_text;
                        break;
                    case 2:
                        // Type 2 rows use the button layout, but nothing is bound into them below.
                        resourceID = R.layout.help_row_button;
                        break;
                }
                rowView = inflater.inflate(resourceID, parent, false);
            }


            if (content.get(position).title != null) {
                ((TextView) rowView.findViewById(R.id.subTitle)).setText(content.get(position).title);

            } else {
                if (content.get(position).comment != null) {
                    ((TextView) rowView.findViewById(R.id.text)).setText(content.get(position).comment);
                }

            }
            return rowView;
        }
    }

}
