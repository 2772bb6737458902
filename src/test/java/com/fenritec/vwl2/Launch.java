/*
 * Builds the launcher in a 1000 by 700 dp configuration with native graphics, so real pixels are
 * drawn. An optional tab tag from the system property selects a tab before the main looper runs.
 * The tab titles and the visible texts of the tab content are then printed, and the laid-out
 * window is saved as a PNG.
 */
package com.fenritec.vwl2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (GlossarApp from the manifest, then the launcher TabHost),
 * prints the tab titles and the texts of the current screen and saves target/screen.png.
 * Run: mvn -B test -Dtest=Launch [-Dtab=Statistik]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h700dp")
public class Launch {

	@Test
	public void start() throws Exception {
		TabHost host = Robolectric.buildActivity(TabHost.class).setup().visible().get();
		String tab = System.getProperty("tab");
		if (tab != null && !tab.isEmpty()) {
			host.getTabHost().setCurrentTabByTag(tab);
		}
		// Runs the posted work so the selected tab's screen is started and filled.
		shadowOf(Looper.getMainLooper()).idle();

		TabWidget tabs = host.getTabWidget();
		StringBuilder titles = new StringBuilder("Tabs:");
		// Each child of the tab widget is one tab indicator with a title view.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.append(' ').append(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText());
		}
		System.out.println(titles);
		System.out.println("Screen " + host.getTabHost().getCurrentTabTag() + ":");
		// Only visible views are printed, walked from the tab content.
		printTexts(host.getTabHost().getTabContentView());

		View root = host.getWindow().getDecorView();
		// Lays out the decor again at its current size, so the drawing matches the screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		// The bitmap has the window's size, one ARGB pixel per screen pixel.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the stream closes even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are text views too, so their labels are printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
