/*
 * Builds and shows a scrollable help page in a single ListView. onCreate assembles an ordered list
 * of HelpItem entries: section titles, paragraphs and three action buttons. Some sections are
 * included only when a string resource is non-empty, or only when the audio asset is absent.
 * MyAdapter then draws each entry with one of three row layouts, chosen by which HelpItem field is
 * set, and wires the buttons to a store intent and two mail intents. The list is built once in
 * onCreate and nothing in this class changes it afterwards.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Help extends Activity {
    private final static String TAG = BegriffeActivity.class.getSimpleName();
    private GlossarApp app;

    private MyAdapter adapter;
    public ListView listView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        app = (GlossarApp) this.getApplication();

        ArrayList<HelpItem> text = new ArrayList<>();

        // The AR section is added only when the helpAR string resource is non-empty, so a build
        // that leaves it blank gets neither its heading nor its paragraph.
        if (getResources().getString(R.string.helpAR).length()>0) {
            text.add(new HelpItem().setTitle("AR"));
            text.add(new HelpItem().setText(getResources().getString(R.string.helpAR)));
        }

        // Each section is a title item followed by one or more text items, and the adapter shows
        // the list in exactly this order, so the order of the add calls here is the on-screen
        // order.
        text.add(new HelpItem().setTitle("Begriffe"));
        text.add(new HelpItem().setText(this.getResources().getString(R.string.help1)));

        // audio variant of the app is detected by its audio asset
        Boolean audio = false;
        // list("") lists the top level of the assets folder; if it throws IOException, the empty
        // catch leaves audio false and the page shows the flashcard sections as in the non-audio
        // build.
        try {
            if (Arrays.asList(this.getResources().getAssets().list("")).contains("persons.mp3")) audio=true;
        } catch(IOException e) {
        }
        // Only without the audio asset are the flashcard section and, further down, the tip about
        // learning from favourites added.
        if (!audio) {
            text.add(new HelpItem().setTitle("Lernkarten"));
            text.add(new HelpItem().setText("Die Definitionen der Glossarbegriffe können mit Lernkarten gelernt und repetiert werden. Entweder wählen Sie selbst aus, welche Karten Sie lernen möchten, oder Sie repetieren nach dem «Lernsystem». Dieses ist so programmiert, dass Begriffe die Sie nicht wussten nach kürzerer Zeit wieder abgefragt werden. Begriffe, die Sie wussten, bleiben für einige Zeit gesperrt."));
        }

        // The Tests and Statistics sections depend on a non-empty sku_tests string; an empty one
        // drops all four of their items.
        if (getResources().getString(R.string.sku_tests).length()!=0) {
            text.add(new HelpItem().setTitle("Tests"));
            text.add(new HelpItem().setText(getResources().getString(R.string.helpTests)));
            text.add(new HelpItem().setTitle("Statistik"));
            text.add(new HelpItem().setText(getResources().getString(R.string.helpStatistik)));
        }

        // Each tip is its own text item under one shared title, so each becomes its own row.
        text.add(new HelpItem().setTitle("Tipps"));

        text.add(new HelpItem().setText("Mit einem Klick auf das aktive Tab gelangen Sie jederzeit wieder an den Seitenanfang."));
        text.add(new HelpItem().setText("Drücken Sie bei einer Definition den Stern oben rechts, so fügen Sie diesen Begriff den Favoriten hinzu."));
        if (!audio)
            text.add(new HelpItem().setText("Sie können nicht nur nach Kapiteln lernen, sondern auch nach Ihrer selbst erstellten Liste «Favoriten»."));
        text.add(new HelpItem().setText("Einen Begriff aus den Favoriten löschen Sie, indem Sie erneut auf den Stern oben rechts klicken."));
        text.add(new HelpItem().setText("Wenn Sie Querverweisen gefolgt sind, müssen Sie nicht oben links einzeln zurückklicken, sondern gelangen auf die Startseite der Begriffsliste, wenn Sie einmal auf den Tab «Begriffe» klicken."));
        text.add(new HelpItem().setText("Das Plus-Zeichen oben links ermöglicht es Ihnen, die Begriffsliste mit eigenen Einträgen zu ergänzen"));

        text.add(new HelpItem().setTitle("Feedback"));

        // The second argument is the button kind read in getView: 0 opens the store listing, 1 the
        // recommendation mail and 2 the feedback mail.
        text.add(new HelpItem().setButton("App bewerten", 0));
        text.add(new HelpItem().setButton("App weiterempfehlen", 1));
        text.add(new HelpItem().setButton("Feedback", 2));

        // The layout passed here is only ArrayAdapter's default; getView inflates its own layout
        // for each row type and never uses this one.
        adapter = new MyAdapter(this, R.layout.chapter_row, text);

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);

    }

    /**
     * One row of the help list. In onCreate each instance gets exactly one of title, text or
     * buttonText, and the adapter tests title first, then text, and treats anything else as a
     * button. The setters return this, so an item can be created and filled in one expression.
     * type matters only for buttons and defaults to 0.
     */
    private class HelpItem {
        public String title;
        public String text;
        public String buttonText;
        public int type;

        public HelpItem setButton(String buttonText, int type) {
            this.buttonText = buttonText;
            this.type = type;
            return this;
        }

        public HelpItem setText(String text) {
            this.text = text;
            return this;
        }

        public HelpItem setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    private class MyAdapter extends ArrayAdapter<HelpItem> {
        private Context context;
        private ArrayList<HelpItem> content;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<HelpItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.content = objects;
        }

        /**
         * Three view types give the ListView separate recycling pools, so a convertView handed to
         * getView always comes from a row of the same type and fits the layout chosen below.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: an item built with setTitle("Tipps") gives 0, one built with setText(...)
            // gives 1, and one built with setButton(...) has both fields null and gives 2.
            return content.get(position).title != null ? 0 : (content.get(position).text != null ? 1 : 2);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A new row is inflated only when no recycled view is given, and the layout is picked
            // by view type so the ids looked up below exist in it.
            if (rowView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                int resourceID = 0;
                switch (getItemViewType(position)) {
                    case 0:
                        resourceID = R.layout.chapter_row_subtitle;
                        break;
                    case 1:
                        resourceID = R.layout.help_row_text;
                        break;
                    case 2:
                        resourceID = R.layout.help_row_button;
                        break;
                }
                rowView = inflater.inflate(resourceID, parent, false);
            }


            // Binding repeats the same title, text, button test as getItemViewType, so a recycled
            // row is always filled through the ids of its own layout.
            if (content.get(position).title != null) {
                ((TextView) rowView.findViewById(R.id.subTitle)).setText(content.get(position).title);

            } else {
                if (content.get(position).text != null) {
                    ((TextView) rowView.findViewById(R.id.text)).setText(content.get(position).text);
                } else {
                    Button button = (Button) rowView.findViewById(R.id.button);
                    button.setText(content.get(position).buttonText);

                    // The listener is set on every bind and replaces whatever a recycled button
                    // carried, so a reused row never keeps another button's action.
                    switch (content.get(position).type) {
                        case 0:
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // A market: URI carrying this package's name asks the
                                    // installed store app to open the listing for this app.
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 1:
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // SENDTO with a bare mailto: URI lets only mail apps answer.
                                    // No recipient is set, so the user enters one, while the
                                    // subject and the HTML-converted body come from string
                                    // resources.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.infoRecommendationSubject));
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.infoRecommendationBody)));
                                    startActivity(emailIntent);
                                }
                            });
                            break;
                        // default falls through into case 2, so any unknown button type also opens
                        // the feedback mail.
                        default:
                        case 2:
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                    // Unlike the recommendation mail, this one is addressed to a
                                    // fixed recipient and carries only a subject.
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@publisher.example"});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpFeedbackSubject));
                                    startActivity(emailIntent);
                                }
                            });
                            break;
                    }
                }

            }
            return rowView;
        }
    }
}
