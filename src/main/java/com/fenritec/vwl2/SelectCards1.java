/*
 * Activity that lists chapters for flash-card selection and runs inside a TabGroupActivitiy
 * parent. onCreate builds the content array: in multi-volume mode three null header slots, then a
 * volume title before each run of chapters from the same volume; in single-volume mode three
 * header slots, the chapters and a final delete-button entry. MyAdapter maps positions to four row
 * layouts and fills their texts, with the first three rows drawn from fixed texts instead of data.
 * Clicking a row starts SelectCards2 inside the parent's group, passing a chapter and volume, a
 * favorite flag or no extra at all.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectCards1 extends Activity {
    private static final String TAG = "SelectCards1";
    public MyAdapter adapter;
    public Chapter[] content;
    private GlossarApp app;
    private ListView listView;
    private Activity activity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cards1);
        app = (GlossarApp) getApplication();
        activity = this;

        //adding all chapters
        Chapter[] chapters = app.dbHelper.getChapters(true, false);
        //IF MULTIVOLUMES
        if (app.prefs.getBoolean("IsMutliVolume", false)) {
            ArrayList<Chapter> tempContent = new ArrayList<>();
            tempContent.add(null);//0 not used for multivolume
            tempContent.add(null);//"learn only certain chapters"
            tempContent.add(null);//0 not used for multivolume
            // Index 3 is always a volume-1 title, so volume starts at 1 and a new title is added
            // whenever a chapter's volume differs from the previous one: chapters in volumes 1, 1,
            // 2 give title 1, chapter, chapter, title 2, chapter. No delete entry is appended in
            // this mode.
            tempContent.add(new Chapter(1, true));//volume 1
            int volume = 1;//we start with v1 so...
            for (Chapter chapter : chapters) {
                //we add the next volume title
                if (volume != chapter.volume) {
                    volume = chapter.volume;
                    tempContent.add(new Chapter(volume, true));//next volume
                }
                //and then add the chapter
                tempContent.add(chapter);
            }
            content = tempContent.toArray(new Chapter[0]);
        }
        //IF SINGLE VOLUME
        else {
            //IF there is only 1 chapter, dont set the normal chapter option
            if (chapters.length == 1) {
                // With a single chapter the array holds only the three header slots and the delete
                // entry; the chapter itself is not copied in.
                content = new Chapter[chapters.length + 3];
            } else {
                // Three header slots, the chapters from index 3 on, then the delete entry in the
                // last slot; e.g. 5 chapters give length 9 with the delete entry at 8.
                content = new Chapter[chapters.length + 4];
                //copy the chapters behind the header rows
                System.arraycopy(chapters, 0, content, 3, chapters.length);
            }
            // A plain Chapter with isDeleteButton set marks the last row, which getItemViewType
            // maps to view type 3.
            Chapter deleteButton = new Chapter();
            deleteButton.isDeleteButton = true;
            content[content.length - 1] = deleteButton;
        }

        //Setting Adapter
        adapter = new MyAdapter(this, R.layout.chapter_row, content);
        listView = (ListView) findViewById(R.id.ChapterListView);
        listView.setAdapter(adapter);
        // Position 0 falls through both branches and starts SelectCards2 without extras, so that
        // screen reads chapter and volume as 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static final String TAG = "OnItemClickListener";

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                //not clickable
                if (position == 1) {
                    return;
                }
                //open new Intent
                intent = new Intent(view.getContext(), SelectCards2.class);
                //if "Show questions from Chapter"
                if (position > 2) {
                    // Positions above 2 index the content array directly, so clicks on volume
                    // titles must be filtered out before their chapter and volume are read.
                    Chapter chapter = adapter.getChapterAtPosition(position);
                    //return if clicked on a volume title
                    if (chapter.isVolumeTitle) {
                        return;
                    }
                    intent.putExtra("chapter", chapter.chapter).putExtra("volume", chapter.volume);
                } else if (position == 2) {
                    intent.putExtra("select_is_favorite", true);
                }
                //now nextActivity filter for the certain chapter/"favorite"
                Window window = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("show_city2", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                View view2 = window.getDecorView();
                ((TabGroupActivitiy) getParent()).group.replaceView(view2);
            }
        });
    }

    /**
     * Keeps its own reference to the content array so getView can index it by position, including
     * the null header slots it never reads.
     */
    private class MyAdapter extends ArrayAdapter<Chapter> {
        Context context;
        Chapter[] data = null;

        public MyAdapter(Context context, int layoutResourceId, Chapter[] data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.data = data;
        }

        public Chapter getChapterAtPosition(int i) {
            return data[i];
        }

        @Override
        public int getViewTypeCount() {
            // Four view types (0 all-chapters header, 1 subtitle, 2 chapter row, 3 delete) let the
            // ListView recycle a row only into another row with the same layout.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            int typeView;
            // Positions 0 and 1 get their own types, and position 2 and every later position
            // default to the chapter row.
            switch (position) {
                case 0:
                    typeView = 0;
                    break;
                case 1:
                    typeView = 1;
                    break;
                case 2:
                    typeView = 2;
                    break;
                default:
                    typeView = 2;
                    break;
            }
            //volume titles and the delete button override the type
            if (position > 2) {
                Chapter chapter = data[position];
                if (chapter.isVolumeTitle) {
                    return 1;
                }
                if (chapter.isDeleteButton) {
                    return 3;
                }
            }
            return typeView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int resourceID;

            // The layout is chosen only when inflating; a recycled convertView already has the
            // matching layout because the list recycles by view type.
            if (convertView == null) {
                int typeView = getItemViewType(position);
                switch (typeView) {
                    case 0:
                        resourceID = R.layout.chapter_row_all_chapters;
                        break;
                    case 1:
                        resourceID = R.layout.chapter_row_subtitle;
                        break;
                    case 3:
                        resourceID = R.layout.chapter_delete;
                        break;
                    default:
                        resourceID = R.layout.chapter_row;
                        break;
                }
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(resourceID, parent, false);
            }
            //title
            if (position > 0) {
                //if its "learn only certain chapter"
                if (position == 1) {
                    TextView title = ((TextView) convertView.findViewById(R.id.subTitle));
                        title.setText(getResources().getString(R.string.learn_only_certain_chapter));
                }
                //if its Favorite
                else if(position == 2){
                    // The favorites row reuses the chapter layout and clears chapterTitle, so a
                    // recycled chapter row shows no leftover title.
                    TextView title = ((TextView) convertView.findViewById(R.id.chapter));
                    title.setText("Favoriten");
                    ((TextView)convertView.findViewById(R.id.chapterTitle)).setText("");
                } else {
                    Chapter chapter = data[position];
                    //IS VolumeTitleObject
                    if (chapter.isVolumeTitle) {
                        TextView title = ((TextView) convertView.findViewById(R.id.subTitle));
                        title.setText(chapter.title);

                    } else if (chapter.isDeleteButton) {
                        TextView title = ((TextView) convertView.findViewById(R.id.text));
                        title.setText("Alle Karten zurücksetzen");
                        // The listener is attached again each time this row is bound; OK calls
                        // resetFlashCards with null instead of a chapter and shows a toast, while
                        // Abbrechen only closes the dialog.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is built on the parent activity as its context, not
                                // on this embedded activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
                                builder.setMessage("Alle Lernkarten zurücksetzen");
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                app.dbHelper.resetFlashCards(null);
                                                Toast.makeText(getApplicationContext(),
                                                        "Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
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
                        //Set both chapter and shortChapters
                        TextView title = ((TextView) convertView.findViewById(R.id.chapter));
                        //IF IsMultiVolumes
                        if (app.prefs.getBoolean("IsMutliVolume", false)) {
                            title.setText("Kapitel " + chapter.chapter);
                        } else {
                            title.setText("Kapitel " + chapter.shortTitle);
                        }
                        //Set ChapterTitle
                        title = ((TextView) convertView.findViewById(R.id.chapterTitle));
                        title.setText(chapter.title);
                    }
                }
            }
            return convertView;
        }
    }
}
