/*
 * Robolectric tests of two settings entries: the background gallery, followed through to the
 * slider unlock screen that uses its choice, and the about screen. They reach the screens through
 * the Screens helpers. They check stored preferences, toasts, finishing state and view contents.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.gallery.GalleryBackground;
import com.green.banana.app.lockscreenfull.passcode.UnlockSliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAboutTest {

    @Test
    public void chosenAppPictureBecomesTheUnlockBackground() {
        SharedPreferences prefs = app().getSharedPreferences(MainPreferenceActivity.preferencesName, 0);
        // A non-empty device picture is stored first so the test can see the click clear it.
        prefs.edit().putString("deviceimagebackground", "AAAA").commit();
        clickPreference(settings(), "background");
        GalleryBackground gallery = open(GalleryBackground.class);
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // Expects three pictures in the asset folder; position 1 is the second name the listing
        // returns.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);

        assertEquals("background2.png", prefs.getString("imagebackground", null));
        assertEquals("", prefs.getString("deviceimagebackground", null));
        assertEquals(app().getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());

        // Opens the slider unlock screen and reads one pixel of its background, to check that the
        // chosen picture is the one drawn.
        Robolectric.buildActivity(UnlockSliderActivity.class).setup();
        ImageView background = (ImageView) overlayView(R.id.img_unlock);
        assertEquals(0xFF1B5E20, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void aboutShowsTheSlideRows() {
        clickPreference(settings(), "about");
        AboutActivity about = open(AboutActivity.class);
        assertTrue(about.findViewById(R.id.rl1).getParent() instanceof Slide);
        assertNotNull(about.findViewById(R.id.rl3));
        assertEquals(app().getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv)).getText().toString());
        // 1.0 is the versionName of the package under test.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv2)).getText().toString());
    }
}
