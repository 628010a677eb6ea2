/*
 * Robolectric tests of the slider and zip unlock screens, opened by a screen-off broadcast for
 * lock types "3" and "6". The slider test checks the overlay's date line and clock, then drags the
 * SeekBar. A partial drag snaps back to 0 and keeps the lock, while a full drag finishes the
 * activity and clears the relock flag. The zip test drags down the zip image, checks which frame
 * drawable shows, and checks that only a drag near the bottom opens it.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.passcode.UnlockSliderActivity;
import com.green.banana.app.lockscreenfull.passcode.ZipanimtionActivity;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SliderZipTest {

    /**
     * Stores the type, enables the lock, fires ACTION_SCREEN_OFF at the receiver and builds the
     * activity it started, failing if the class is not the expected one.
     */
    private static <T extends Activity> T screenOffOpens(String type, Class<T> expected) {
        storeLockType(type);
        enableLock(true);
        new LockScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        return open(expected);
    }

    @Test
    public void sliderShowsDateAndClockAndUnlocksOnlyAtTheEnd() {
        UnlockSliderActivity slider = screenOffOpens("3", UnlockSliderActivity.class);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The overlay's date line starts with the current year.
        assertTrue(((TextView) overlayView(R.id.datetime)).getText().toString().startsWith(year));
        assertNotNull(((DigitalClock) overlayView(R.id.digitalClock)).getTypeface());
        SeekBar handle = (SeekBar) overlayView(R.id.slidetounlock);

        // A release at 60% of the width sends the handle back to 0; the screen stays and the
        // relock flag stays set.
        drag(handle, 0f, 0.5f, 0.6f, 0.5f);
        assertEquals(0, handle.getProgress());
        assertFalse(slider.isFinishing());
        assertTrue(LockStateHelper.shouldRelock(app()));

        // Dragging to the right edge unlocks: the activity finishes and the relock flag is
        // cleared.
        drag(handle, 0f, 0.5f, 1f, 0.5f);
        assertTrue(slider.isFinishing());
        assertFalse(LockStateHelper.shouldRelock(app()));
    }

    @Test
    public void zipStepsThroughItsFramesAndOpensAtTheBottom() {
        ZipanimtionActivity zip = screenOffOpens("6", ZipanimtionActivity.class);
        View picture = zip.findViewById(R.id.zipImageView);
        // The zip image starts on the zip0 frame.
        assertEquals(R.drawable.zip0, shadowOf(picture.getBackground()).getCreatedFromResId());

        // A drag from 5% to 55% of the height leaves frame zip5 showing without opening.
        drag(picture, 0.5f, 0.05f, 0.5f, 0.55f);
        assertEquals(R.drawable.zip5, shadowOf(picture.getBackground()).getCreatedFromResId());
        assertFalse(zip.isFinishing());

        // A drag to 95% of the height opens the screen.
        drag(picture, 0.5f, 0.05f, 0.5f, 0.95f);
        assertTrue(zip.isFinishing());
    }
}
