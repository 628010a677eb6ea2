/*
 * Robolectric tests drive the numeric passcode screens through their own buttons, using the
 * Screens helpers to build whichever activity the app started last. The first test picks the
 * passcode type in the settings dialog and enters a code twice. It then checks that the code is
 * stored under "password" and that the lock service can be switched on. Another test checks that
 * the change button asks for the stored code first. The unlock test sends a screen-off broadcast
 * and works the overlay keypad. The last test covers the setup screen's rules for empty,
 * mismatched, overlong and erased input.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeChange;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeNew;
import com.green.banana.app.lockscreenfull.passcode.UnlockPassCodeIMGActivity;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * The index equals the digit, so DIGITS[d] is the button for d; enter() depends on this order.
     */
    private static final int[] DIGITS = { R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
            R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn };

    /**
     * This is the named preferences file that the app's own constants point to, opened in mode 0
     * (private).
     */
    private final SharedPreferences prefs =
            app().getSharedPreferences(MainPreferenceActivity.preferencesName, 0);

    /** Presses the digits, then OK, on a passcode setup screen. */
    private static void enter(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a character into its index; for example, '5' - '0' = 5 selects
            // R.id.five_btn. A non-digit character would index outside the array and throw.
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
        // OK is always pressed, so enter(screen, "") presses only OK; setupEntryRules uses this to
        // test an empty entry.
        screen.findViewById(R.id.ok_btn).performClick();
    }

    private static String prompt(Activity screen) {
        // The passcode screens show their prompt and error messages in the R.id.datetime TextView,
        // so the tests compare its text with string resources.
        return ((TextView) screen.findViewById(R.id.datetime)).getText().toString();
    }

    private static int dotResource(ViewGroup dots, int index) {
        // The Robolectric shadow reports which drawable resource the dot's background was made
        // from. This tells a filled dot (feelpass) from an empty one (open_dot).
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void newPasscodeEnteredTwiceIsStoredAndTheLockCanBeEnabled() {
        Activity settings = settings();
        clickPreference(settings, "typelock");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        ActivityPassCodeNew screen = open(ActivityPassCodeNew.class);
        enter(screen, "2580");
        // After the first entry only the prompt changes to passcode_again; the code is stored only
        // after the second matching entry.
        assertEquals(app().getString(R.string.passcode_again), prompt(screen));
        enter(screen, "2580");
        assertEquals("2580", prefs.getString("password", null));
        assertTrue(screen.isFinishing());
        assertEquals(SavingConfigActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With a passcode saved, switching the service_enabled preference on starts
        // LockScreenService.
        clickPreference(settings, "service_enabled");
        assertEquals(LockScreenService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void changeButtonAsksForTheStoredPasscodeFirst() {
        // The lock type and code are written straight to the preferences, without going through
        // setup.
        storeLockType("2");
        prefs.edit().putString("password", "4321").commit();
        clickPreference(settings(), "button");
        ActivityPassCodeChange change = open(ActivityPassCodeChange.class);
        enter(change, "1111");
        assertEquals(app().getString(R.string.error_password), prompt(change));
        // A wrong code shows error_password and leaves the screen open for another try.
        assertFalse(change.isFinishing());
        enter(change, "4321");
        assertTrue(change.isFinishing());
        // The right code finishes the screen and opens ActivityPassCodeNew to set the replacement
        // code.
        assertEquals(ActivityPassCodeNew.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenOffOpensThePasscodeUnlockWhichTheStoredPasscodeCloses() {
        storeLockType("2");
        // A two-digit code makes the unlock screen show exactly two dots, as the assertion below
        // checks.
        prefs.edit().putString("password", "12").commit();
        enableLock(true);
        // The receiver is called directly with ACTION_SCREEN_OFF; for type "2" it starts
        // UnlockPassCodeIMGActivity, which open() checks and builds.
        new LockScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        UnlockPassCodeIMGActivity unlock = open(UnlockPassCodeIMGActivity.class);
        // The unlock keypad sits in a window added to the window manager rather than in the
        // activity's content, so its views are found with overlayView().
        ViewGroup dots = (ViewGroup) overlayView(R.id.imageview);
        assertEquals(2, dots.getChildCount());

        overlayView(R.id.one_btn).performClick();
        assertEquals(R.drawable.feelpass, dotResource(dots, 0));
        assertEquals(R.drawable.open_dot, dotResource(dots, 1));
        overlayView(R.id.back_btn).performClick();
        assertEquals(R.drawable.open_dot, dotResource(dots, 0));
        overlayView(R.id.one_btn).performClick();
        View back = overlayView(R.id.back_btn);
        // Dot 0 is filled by the press above. A long press followed by a click on back leaves it
        // empty again.
        back.performLongClick();
        back.performClick();
        assertEquals(R.drawable.open_dot, dotResource(dots, 0));

        // "11" fills both dots but does not match "12". The entry is cleared, so the dot count
        // stays 2 and dot 0 is empty again. The device vibrates, the screen stays open and the
        // relock flag stays set.
        overlayView(R.id.one_btn).performClick();
        overlayView(R.id.one_btn).performClick();
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.open_dot, dotResource(dots, 0));
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(unlock.isFinishing());
        assertTrue(LockStateHelper.shouldRelock(app()));

        // "12" matches the stored code, so the activity finishes and shouldRelock turns false.
        overlayView(R.id.one_btn).performClick();
        overlayView(R.id.two_btn).performClick();
        assertTrue(unlock.isFinishing());
        assertFalse(LockStateHelper.shouldRelock(app()));
    }

    @Test
    public void setupEntryRules() {
        // The activity is built without a starting intent, because this test checks only the setup
        // screen's own rules.
        ActivityPassCodeNew screen = Robolectric.buildActivity(ActivityPassCodeNew.class).setup().get();
        ViewGroup dots = (ViewGroup) screen.findViewById(R.id.imageview);
        // Pressing OK with nothing entered leaves the prompt at passcode_new.
        enter(screen, "");
        assertEquals(app().getString(R.string.passcode_new), prompt(screen));

        enter(screen, "123");
        enter(screen, "124");
        // "123" then "124" do not match, so the screen shows passcode_mismatch and stores nothing.
        assertEquals(app().getString(R.string.passcode_mismatch), prompt(screen));
        assertNull(prefs.getString("password", null));
        // After a mismatch, "124" is taken as a new first entry, so the screen asks for it again.
        enter(screen, "124");
        assertEquals(app().getString(R.string.passcode_again), prompt(screen));

        for (int i = 0; i < 12; i++) {
            screen.findViewById(R.id.seven_btn).performClick();
        }
        // Twelve presses add only ten dots, so the setup screen caps an entry at ten digits.
        assertEquals(10, dots.getChildCount());
        screen.findViewById(R.id.back_btn).performClick();
        assertEquals(9, dots.getChildCount());
        screen.findViewById(R.id.back_btn).performLongClick();
        // Back removes one dot (10 to 9), and a long press removes them all (9 to 0).
        assertEquals(0, dots.getChildCount());
        // Erasing the half-typed entry does not lose the first entry "124", so entering it again
        // confirms it and stores it.
        enter(screen, "124");
        assertEquals("124", prefs.getString("password", null));
    }
}
