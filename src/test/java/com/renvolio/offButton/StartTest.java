/*
 * Launches MainActivity once and checks its two tabs, the detected device and the stored codes. It
 * then selects each page, prints the page's visible views and draws the whole window into
 * target/page-N.png. Native graphics mode makes the drawing produce real pixels, and the target
 * directory must already exist for the file to open.
 */
package com.renvolio.offButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import models.Codes;

/**
 * The start: launches MainActivity as Android does, prints the tabs and each page's views and
 * saves each page as target/page-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsWithTwoTabsAndShowsBothPages() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = activity.getActionBar();
		assertEquals(2, bar.getTabCount());
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("tab " + i + ": " + bar.getTabAt(i).getText());
		}
		assertEquals("The Off Button", bar.getTabAt(0).getText());
		assertEquals("Saved Codes", bar.getTabAt(1).getText());
		// Under Robolectric's default build values, the detected device is android.
		assertEquals("android", MainActivity.device);
		assertEquals(new Codes().getCodes().size(), MainActivity.storedCodes.size());
		assertArrayEquals(new Codes().getCodes().get(0), MainActivity.storedCodes.get(0));
		// The total shown on the first page is the stored code count.
		assertEquals(String.valueOf(MainActivity.storedCodes.size()),
				((TextView) activity.findViewById(R.id.TextViewTotalCodes)).getText().toString());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int page = 0; page < 2; page++) {
			bar.getTabAt(page).select();
			// Idling lets the pager settle on the page before it is checked and drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The tab moves the page, and swiping the page moves the tab.
			assertEquals(page, pager.getCurrentItem());
			System.out.println("page " + page + " (" + bar.getSelectedTab().getText() + "):");
			// Page 0 prints the off button fragment and page 1 the saved codes fragment.
			print((page == 0 ? activity.offButtonFragment : activity.savedCodesFragment).getView());
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, so the whole window is drawn,
			// action bar included.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/page-" + page + ".png")) {
				// PNG is lossless, so the quality value of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The pager is on page 1 at this point; moving it back to 0 checks that the selected tab
		// follows.
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	private static void print(View view) {
		// Groups print only their children and are walked even when hidden, so a visible child of
		// a hidden group still prints.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			// A toggle's text shows its checked state, so its off text is printed instead, which
			// does not change with the state.
			String text = view instanceof ToggleButton ? ((ToggleButton) view).getTextOff().toString()
					: ((TextView) view).getText().toString();
			System.out.println("  " + name + " [" + view.getClass().getSimpleName() + "] \"" + text + "\"");
		} else if (view.getVisibility() == View.VISIBLE) {
			// getResourceEntryName throws for a view with no id, so each visible leaf that is not
			// a text view needs an id.
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " [" + view.getClass().getSimpleName() + "]");
		}
	}
}
