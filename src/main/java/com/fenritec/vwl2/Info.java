/*
 * Shows the information screen. Up to three book descriptions are rendered as HTML in WebViews,
 * each with a cover thumbnail and a link button. Below them are buttons for a website, a phone
 * number, mail, terms and privacy pages, and a field with the app and database version. Sections
 * two and three appear only when their info strings have text; otherwise their views are removed
 * from the layout. A ViewAnimator flips between the page and an enlarged cover: a thumbnail tap
 * loads the matching cover into imageButton2 and moves forward, and tapping the enlarged cover
 * moves back.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

public class Info extends Activity {

    /**
     * HTML template for all three WebViews: %1$s is a six-digit hex background colour placed after
     * "#" and %2$s is the description text. For example, "F0F0F0" yields bgcolor "#F0F0F0" before
     * the "#" characters are encoded.
     */
    private static final String BIBLI_FORMAT ="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><head></head><body bgcolor=\"#%1$s\"><div STYLE=\"font-family:'.Helvetica NeueUI'; font-size: 14px;color: #000000\">%2$s</div></body>";
    private GlossarApp app;
    private ViewAnimator viewAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        app = (GlossarApp) this.getApplication();
        viewAnimator = (ViewAnimator) findViewById(R.id.InfoViewAnimator);
        // The shrink and grow animators run whenever the animator switches between the page and
        // the enlarged cover.
        viewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
        viewAnimator.setInAnimation(app, R.animator.grow_from_middle);

        WebView webView = (WebView) findViewById(R.id.bibliLabel);
        // Overlay scrollbars are drawn over the content instead of taking width from it.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The colour resource string has the form #AARRGGBB; substring(3,9) drops "#" and the
        // alpha pair, e.g. "#FFF0F0F0" gives "F0F0F0". loadData reads its text as a URL, where a
        // bare "#" would end the page, so each "#" goes in as %23.
        webView.loadData(String.format(BIBLI_FORMAT,this.getResources().getString(R.color.background_color).substring(3,9),this.getResources().getText(R.string.info1)).replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");

        // With an empty infoBookUrl the first book's button is made INVISIBLE rather than removed,
        // so it still takes up its space in the layout, whereas books two and three remove their
        // views entirely.
        if (this.getString(R.string.infoBookUrl).length()>0) {
            Button button = (Button) findViewById(R.id.info_for_book);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(Info.this.getString(R.string.infoBookUrl)));
                    startActivity(intent);
                }
            });

        } else {
            Button button = (Button) findViewById(R.id.info_for_book);
            button.setVisibility(View.INVISIBLE);
        }
        ((ImageButton) findViewById(R.id.imageButton1)).setImageResource(this.getResources().getIdentifier("cover1", "drawable", this.getPackageName()));

        // The second book is shown only when info2 has text; its WebView, link button and
        // thumbnail follow the same pattern as the first book.
        if (this.getResources().getText(R.string.info2).length()>0) {
            WebView webView2 = (WebView) findViewById(R.id.bibliLabel2);
            webView2.loadData(String.format(BIBLI_FORMAT,this.getResources().getString(R.color.background_color).substring(3,9),this.getResources().getText(R.string.info2)).replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");

            Button button2 = (Button) findViewById(R.id.info_for_book2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(Info.this.getString(R.string.infoBookUrl2)));
                    startActivity(intent);
                }
            });
            ((ImageButton) findViewById(R.id.imageButton12)).setImageResource(this.getResources().getIdentifier("cover2", "drawable", this.getPackageName()));
            ((ImageButton) findViewById(R.id.imageButton12)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(Info.this.getResources().getIdentifier("cover2", "drawable", Info.this.getPackageName()));
                    // Covers are found by drawable name (cover1, cover2, cover3) through
                    // getIdentifier, which returns 0 when no drawable of that name exists. The
                    // enlarged view is given the tapped book's cover just before the animator
                    // moves forward.
                    viewAnimator.showNext();
                }
            });

        } else {
            // Without a second book, its whole row and its button are removed from their parents,
            // so no blank space is left behind.
            LinearLayout parentView = (LinearLayout) findViewById(R.id.horizontal2);
            ((ViewManager)parentView.getParent()).removeView(parentView);
            Button button2 = (Button) findViewById(R.id.info_for_book2);
            ((ViewManager)button2.getParent()).removeView(button2);

        }

        // The third book follows the same pattern as the second, keyed on info3.
        if (this.getResources().getString(R.string.info3).length()>0) {
            WebView webView3 = (WebView) findViewById(R.id.bibliLabel3);
            webView3.loadData(String.format(BIBLI_FORMAT,this.getResources().getString(R.color.background_color).substring(3,9),this.getResources().getText(R.string.info3)).replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");

            Button button3 = (Button) findViewById(R.id.info_for_book3);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(Info.this.getString(R.string.infoBookUrl3)));
                    startActivity(intent);
                }
            });
            ((ImageButton) findViewById(R.id.imageButton13)).setImageResource(this.getResources().getIdentifier("cover3", "drawable", this.getPackageName()));
            ((ImageButton) findViewById(R.id.imageButton13)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(Info.this.getResources().getIdentifier("cover3", "drawable", Info.this.getPackageName()));
                    viewAnimator.showNext();
                }
            });

        } else {
            // Without a third book, its row and button are removed in the same way.
            LinearLayout parentView = (LinearLayout) findViewById(R.id.horizontal3);
            ((ViewManager)parentView.getParent()).removeView(parentView);
            Button button3 = (Button) findViewById(R.id.info_for_book3);
            ((ViewManager)button3.getParent()).removeView(button3);

        }


        // The website, terms and privacy buttons each open a URL string resource with ACTION_VIEW
        // when tapped.
        Button button = (Button) findViewById(R.id.hep_web_site);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Info.this.getResources().getString(R.string.webstring)));
                startActivity(intent);
            }
        });
        button = (Button) findViewById(R.id.hep_phone);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the telstring number filled in; the user
                // still has to start the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(Info.this.getResources().getString(R.string.telstring)));
                startActivity(intent);
            }
        });
        button = (Button) findViewById(R.id.hep_mail);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND wrapped in a chooser lets the user pick any app that accepts the
                // "text/html" type, with the recipient and subject preset.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,	new String[] { "feedback@publisher.example" });
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.helpFeedbackSubject));
                startActivity(Intent.createChooser(intent, "Email:"));
            }
        });
        Button agb = (Button) findViewById(R.id.hep_agb);
        agb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Info.this.getResources().getString(R.string.info_hep_agb_url)));
                startActivity(intent);
            }
        });

        Button datenschutz = (Button) findViewById(R.id.hep_datenschutz);
        datenschutz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Info.this.getResources().getString(R.string.info_hep_datenschutz_url)));
                startActivity(intent);
            }
        });

        ((ImageButton) findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(Info.this.getResources().getIdentifier("cover1", "drawable", Info.this.getPackageName()));
                viewAnimator.showNext();
            }
        });
        ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageButton2 is the enlarged cover; tapping it returns the animator to its
                // previous child.
                viewAnimator.showPrevious();
            }
        });
        try {
            PackageManager pm = app.getPackageManager();
            // The version line joins the installed versionName with DbHelper.DB_VERSION; for
            // example, "2.3" and 4 give "version 2.3 - 4".
            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
            ((EditText)findViewById(R.id.version_number)).setText("version "+pi.versionName+" - "+DbHelper.DB_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and the field keeps whatever
            // text the layout gave it.
            e.printStackTrace();
        }

        ((EditText)findViewById(R.id.fenritec_credit))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code to send an email
                        String[] recipients = new String[]{"contact@developer.example"};

                        // A tap on the credit field opens a mail chooser addressed to the
                        // developer contact.
                        Intent email = new Intent(Intent.ACTION_SEND);

                        email.setType("message/rfc822");

                        email.setData(Uri.parse("mailto:"));
                        email.setType("text/plain");

                        email.putExtra(Intent.EXTRA_EMAIL, recipients);

                        //Creates and initiates the chooser menu
                        startActivity(Intent.createChooser(email,"Send mail..."));
                    }
                });



    }
}
