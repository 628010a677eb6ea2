/*
 * Robolectric tests of the settings screen. They check its layout: the title-bar image, the
 * service and change-button preferences, and an AdView as the fragment view's last child. They
 * check that lock type "3" hides the change button, and that the lock-type dialog stores the new
 * type, clears the saved passcode and pattern, and opens setup. They also cover the device-picture
 * chooser, whose result is stored Base64-encoded and shown by the slider unlock, and the links
 * that open the store. Picked pictures and activity results are supplied through Robolectric
 * shadows.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeNew;
import com.green.banana.app.lockscreenfull.passcode.UnlockSliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs =
            app().getSharedPreferences(MainPreferenceActivity.preferencesName, 0);

    @Test
    public void settingsOpenWithTitleBarListAndBanner() {
        Activity settings = settings();
        assertNotNull(settings.findViewById(R.id.img_bar_settings));
        assertTrue(preferencePosition(settings, "service_enabled") >= 0);
        assertTrue(preferencePosition(settings, "button") >= 0);
        ViewGroup fragmentView = (ViewGroup) settings.getFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        // The ad banner is the last child of the settings fragment's view.
        assertTrue(fragmentView.getChildAt(fragmentView.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void sliderTypeHidesTheChangeButton() {
        storeLockType("3");
        // With type "3" stored before the screen is built, the change button's preference is not
        // in the list at all.
        assertEquals(-1, preferencePosition(settings(), "button"));
    }

    @Test
    public void choosingAnotherTypeStoresItClearsTheLockAndOpensItsSetup() {
        // A passcode and a pattern are both seeded, so the test can see that switching the type
        // clears both.
        prefs.edit().putString("password", "1234").commit();
        PatternStore store = PatternStore.get(app(), PreferenceKeys.fileKey);
        SavedPattern saved = new SavedPattern();
        saved.pattern = Arrays.asList(new LockPatternView.PatternCell(0, 0));
        store.put(PreferenceKeys.valueKey, saved);
        store.commit();
        Activity settings = settings();

        clickPreference(settings, "typelock");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog offers three types; row 2 carries a left compound drawable.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        TextView row = (TextView) dialog.getListView().getAdapter().getView(2, null, dialog.getListView());
        assertNotNull(row.getCompoundDrawables()[0]);
        // Row 1 stores type "2", removes the seeded passcode and pattern, and opens
        // ActivityPassCodeNew.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();

        assertEquals("2", prefs.getString(MainPreferenceActivity.lockTypeKey, null));
        assertNull(prefs.getString("password", null));
        assertNull(MainPreferenceActivity.loadSavedPattern(app()));
        assertEquals(ActivityPassCodeNew.class.getName(), nextStarted().getComponent().getClassName());

        clickPreference(settings, "typelock");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("3", prefs.getString(MainPreferenceActivity.lockTypeKey, null));
        assertEquals(-1, preferencePosition(settings, "button"));
    }

    @Test
    public void devicePictureIsStoredAndShownByTheUnlockScreen() throws Exception {
        // A bundled background name is set first, so the test can see it reset to "" when a device
        // picture is chosen.
        prefs.edit().putString("imagebackground", "background1.png").commit();
        Activity settings = settings();
        clickPreference(settings, "devicebackground");
        // The device-background preference starts a chooser for a result.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://pictures/1");
        // The PNG bytes are registered under a content Uri, so opening that Uri through the
        // resolver returns them.
        shadowOf(settings.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(png.toByteArray()));
        // The chooser's result is delivered as RESULT_OK with the picture's Uri as data.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        idle();

        // The stored string decodes to exactly the picked file's bytes.
        assertArrayEquals(png.toByteArray(),
                Base64.decode(prefs.getString("deviceimagebackground", ""), Base64.DEFAULT));
        assertEquals("", prefs.getString("imagebackground", null));
        Robolectric.buildActivity(UnlockSliderActivity.class).setup();
        // The slider unlock, built with no intent, shows a BitmapDrawable in its overlay image.
        assertTrue(((ImageView) overlayView(R.id.img_unlock)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void titleIconAndNewAppOpenTheStore() {
        Activity settings = settings();
        settings.findViewById(R.id.img_bar_settings).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Both the title icon and the newapp preference open a market: URI with ACTION_VIEW.
        assertEquals("market", store.getData().getScheme());

        clickPreference(settings, "newapp");
        assertEquals("market", nextStarted().getData().getScheme());
    }
}
