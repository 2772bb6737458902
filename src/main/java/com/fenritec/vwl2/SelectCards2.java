/*
 * Activity that lists card groups for the chapter, volume or favorites chosen in SelectCards1,
 * read from the intent extras. doAdapter finds the matching Chapter, fetches its card groups from
 * the database helper and places them from index 3 in an array four entries longer, sizing
 * textList and successList to match. MyAdapter draws header rows, one row per group, a blank row
 * and a reset row, and fills textList and successList by position while binding. A click stores
 * the selection text and filters in shared preferences and sends the group back to its first
 * screen; the reset row clears cards and rebuilds the list.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectCards2 extends Activity {
    private static final String TAG = SelectCards2.class.getSimpleName();
    public MyAdapter adapter;
    public CardGroups[] content;
    private GlossarApp app;
    private Chapter chapterObject;
    private ListView listView;
    private int chapter;
    private int volume;
    private Activity activity;
    private String[] textList;//for passing the textlist to nextIntent
    private int[] successList;//for learning system
    private Boolean isFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cards2);
        app = (GlossarApp) getApplication();
        activity = this;

        chapter = getIntent().getIntExtra("chapter", 0);//if 0= all chapters
        volume = getIntent().getIntExtra("volume", 0);//0 = every one
        isFavorite = getIntent().getBooleanExtra("select_is_favorite", false);

        // doAdapter must run before the adapter is created, because it fills content, textList and
        // successList.
        doAdapter();

        adapter = new MyAdapter(this, R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.ChapterListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static final String TAG = "OnItemClickListener";

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows 0 and 2 are subtitles and the row before the reset row is blank; none is
                // selectable.
                if (position == 0 || position == 2 || position == content.length - 2) {
                    return;
                }
                String text;
                int onlyChapter = 0;int onlyVolume = 0;
                Boolean learningsystem = false;

                // Chapter 0 means all chapters and leaves both filters at 0; otherwise
                // chapterObject from doAdapter supplies the text and filters, e.g. volume 2
                // chapter 3 in multi-volume mode gives "Band 2 Kapitel 3".
                if (chapter == 0) {
                    text = "Alle Kapitel";
                } else {
                    if (app.prefs.getBoolean("IsMutliVolume", false)) {
                        text = "Band " + chapterObject.volume + " Kapitel " + chapterObject.chapter;
                    } else {
                        text = "Kapitel " + chapterObject.shortTitle;
                    }
                    onlyChapter = chapterObject.chapter;
                    onlyVolume = chapterObject.volume;
                }
                // Favorites replace the text but keep the chapter and volume filters set above.
                if(isFavorite) {
                    text = "Favoriten";
                }

                // Only row 1 turns on the learning system; every other row selects cards by known
                // count.
                if (position == 1) {
                    learningsystem = true;
                }

                // textList and successList hold what getView stored when it bound this row; e.g.
                // the "Alle Karten" row at 3 stores -1 as onlyKnownTimes.
                app.prefs.edit().putString("selectCardsText", "").commit();
                app.prefs.edit().putString("selectCardsText", text + " (" + textList[position] + ")")
                        .putInt("onlyChapter", onlyChapter).putInt("onlyVolume", onlyVolume)
                        .putInt("onlyKnownTimes", successList[position]).putBoolean("onlyFavorites", isFavorite)
                        .putBoolean("learningSystem", learningsystem)
                        .commit();
                ((TabGroupActivitiy) getParent()).group.gotoFirst();
            }
        });
    }

    /**
     * The loop keeps the last Chapter matching both chapter and volume; when chapter is 0 the
     * all-chapter query below is used and chapterObject is not read.
     */
    private void doAdapter() {
        //Get Chapter Object
        for (Chapter chap : app.dbHelper.getChapters()) {
            if (chap.chapter == chapter && chap.volume == volume) {
                this.chapterObject = chap;
            }
        }

        CardGroups[] cardGroups;
        if (chapter == 0) {
            cardGroups = app.dbHelper.getCardGroups(0, 0, isFavorite);
        } else {
            cardGroups = app.dbHelper.getCardGroups(chapterObject.chapter, chapterObject.volume, isFavorite);
        }

        // Indices 0 to 2 stay null for the header rows and the groups start at 3; e.g. 5 groups
        // give length 9 with groups at 3 to 7, getView shows data[k + 1] on rows 4 to 6, leaves
        // row 7 blank and draws the reset row at 8.
        content = new CardGroups[cardGroups.length + 4];
        System.arraycopy(cardGroups, 0, content, 3, cardGroups.length);
        // Both lists have one slot per row, so getView and the click handler index them by the
        // same position.
        textList = new String[content.length];
        successList = new int[content.length];
        Log.d(TAG, "doAdapter: " + content.length);

    }

    /**
     * After a reset, the data reference is swapped for the rebuilt content, and since getCount
     * reads data, the row count follows that swap.
     */
    private class MyAdapter extends ArrayAdapter<CardGroups> {
        Context context;
        CardGroups[] data = null;

        public MyAdapter(Context context, int layoutResourceId, CardGroups[] data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount: " + data.length);
            return data.length;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows 0 and 2 are subtitles (type 0), row 1 is the learning-system row (type 1), the
            // last row is the reset row (type 3), and every other row is a selection row (type 2).
            int typeView;
            switch (position) {
                case 0:
                    typeView = 0;
                    break;
                case 1:
                    typeView = 1;
                    break;
                case 2:
                    typeView = 0;
                    break;
                default:
                    typeView = 2;
                    break;
            }
            //the last row is the delete button
            if (position == data.length - 1) {
                return 3;
            }
            return typeView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView: " + position);
            int resourceID;

            // The layout is chosen only on inflation, since a recycled view already matches its
            // view type.
            if (convertView == null) {
                int typeView = getItemViewType(position);
                switch (typeView) {
                    case 0:
                        resourceID = R.layout.chapter_row_subtitle;
                        break;
                    case 1:
                        resourceID = R.layout.chapter_row;
                        break;
                    case 3:
                        resourceID = R.layout.chapter_delete;
                        break;
                    default:
                        resourceID = R.layout.chapter_selection;
                        break;
                }
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(resourceID, parent, false);
            }
            // Every bound row starts at -1, which the click handler stores as onlyKnownTimes
            // unless a group row overwrites it below.
            successList[position] = -1;//standard
            switch (position) {
                case 0:
                    //Header: chapter name or favorites
                    String text;
                    // The header uses shortTitle even in multi-volume mode, while the click
                    // handler builds its text from volume and chapter number there.
                    if (chapter == 0) {
                        text = "Alle Kapitel";
                    } else {
                        text = "Kapitel " + chapterObject.shortTitle;
                    }
                    if (isFavorite) {
                        text = "Favoriten";
                    }
                    textList[position] = text;
                    TextView title = ((TextView) convertView.findViewById(R.id.subTitle));
                    title.setText(text);
                    break;
                case 1:
                    // The due count is the allCardsCount of data[3], the first card group, so this
                    // row expects at least one group.
                    textList[position] = "Nach Lernsystem Lernen";
                    title = ((TextView) convertView.findViewById(R.id.chapter));
                    title.setText("Nach Lernsystem Lernen");
                    title = ((TextView) convertView.findViewById(R.id.chapterTitle));
                    title.setText("Karten jetzt zu repetieren: " + data[3].allCardsCount);
                    break;
                case 2:
                    // Row 2 sets no textList entry, matching its being skipped by the click
                    // handler.
                    title = ((TextView) convertView.findViewById(R.id.subTitle));
                    title.setText("Karten selber auswählen");
                    break;

                case 3:
                    textList[position] = "Alle Karten";
                    title = ((TextView) convertView.findViewById(R.id.title));
                    title.setText("Alle Karten");
                    title = ((TextView) convertView.findViewById(R.id.count));
                    // "Alle Karten" shows the count of data[4] and sets no success, so its
                    // onlyKnownTimes stays -1.
                    title.setText(data[4].count + "");
                    break;
                //card groups, empty rows and the delete button
                default:
                    // Group rows read one index ahead, data[position + 1]: e.g. row 4 shows
                    // data[5], with success 0 as "Noch nie gewusst" and success 2 as "2-mal
                    // gewusst", and stores that success for the click handler.
                    if (position < data.length - 2) {
                        //for learning System we need the exakt index
                        int i = position + 1;
                        if (data[i].success == 0) {
                            textList[position] = "Noch nie gewusst";
                        } else {
                            textList[position] = data[i].success + "-mal gewusst";
                        }
                        successList[position] = data[i].success;
                        title = ((TextView) convertView.findViewById(R.id.title));
                        title.setText(textList[position]);
                        title = ((TextView) convertView.findViewById(R.id.count));
                        title.setText(data[i].count + "");
                    } else if (position == data.length - 1) {
                        title = ((TextView) convertView.findViewById(R.id.text));
                        title.setText("Karten zurücksetzen");
                        // OK resets the cards for chapterObject, rebuilds content through
                        // doAdapter, points this adapter at the new array and notifies the list so
                        // every count is redrawn.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
                                builder.setMessage("Lernkarten zurücksetzen");
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                app.dbHelper.resetFlashCards(chapterObject);
                                                Toast.makeText(getApplicationContext(),
                                                        "Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
                                                doAdapter();
                                                MyAdapter.this.data = SelectCards2.this.content;
                                                SelectCards2.this.adapter.notifyDataSetChanged();
                                            }
                                        });
                                builder.setNegativeButton("Abbrechen",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.show();
                            }
                        });
                    } else {
                        // The row before the reset row has its title and count cleared, so a
                        // recycled selection row shows no old values.
                        title = ((TextView) convertView.findViewById(R.id.title));
                        title.setText("");
                        title = ((TextView) convertView.findViewById(R.id.count));
                        title.setText("");

                    }
                    break;
            }

            return convertView;
        }

    }
}
