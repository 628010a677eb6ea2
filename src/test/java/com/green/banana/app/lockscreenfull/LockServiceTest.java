/*
 * Robolectric tests of the lock service, its receiver and the unlock screens, using the static
 * Screens helpers. They cover ticking the lock setting, which unlock screen each stored type opens
 * on screen off, and the delayed start after boot. They also cover cleanup after destroyed
 * screens, the call handling that stops and restarts the lock, and the relock rule. Every test
 * starts from the static state reset in forgetEarlierTests.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.LockHelpers.ScreenLockController;
import com.green.banana.app.lockscreenfull.passcode.ActivityPassCodeNew;
import com.green.banana.app.lockscreenfull.passcode.UnlockPassCodeIMGActivity;
import com.green.banana.app.lockscreenfull.passcode.UnlockSliderActivity;
import com.green.banana.app.lockscreenfull.passcode.ZipanimtionActivity;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    /**
     * The preferencesName file in private mode (0), where the tests put the password.
     */
    private final SharedPreferences prefs =
            app().getSharedPreferences(MainPreferenceActivity.preferencesName, 0);

    @Before
    public void forgetEarlierTests() throws Exception {
        // The receiver keeps one call listener per process, and the unlock screens a static flag.
        Field listener = LockScreenReceiver.class.getDeclaredField("phoneStateListener");
        // Reflection clears the private static field, so no listener from an earlier test remains.
        listener.setAccessible(true);
        listener.set(null, null);
        MainPreferenceActivity.settingsChanged = false;
    }

    private static String screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Returns the class name of the next activity start recorded after the broadcast, or null
        // when screen off started none.
        Intent started = nextStarted();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static int iconOf(Activity settings, String key) {
        ListView list = preferenceList(settings);
        // Looks the preference up by its position in the settings list and returns the drawable
        // resource its icon was made from.
        Preference preference = (Preference) list.getAdapter().getItem(preferencePosition(settings, key));
        return shadowOf(preference.getIcon()).getCreatedFromResId();
    }

    @Test
    public void tickingTheLockStartsTheServiceAndUntickingShowsTheUnlockIcon() {
        storeLockType("6");
        Activity settings = settings();
        clickPreference(settings, "service_enabled");
        // With type 6 the first tick starts LockScreenService directly.
        assertEquals(LockScreenService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(R.drawable.lock, iconOf(settings, "service_enabled"));
        clickPreference(settings, "service_enabled");
        assertEquals(R.drawable.unlock, iconOf(settings, "service_enabled"));
    }

    @Test
    public void tickingWithoutPasscodeOrPatternOpensTheirSetup() {
        storeLockType("2");
        clickPreference(settings(), "service_enabled");
        // Type 2 with no stored password opens passcode setup and starts no service.
        assertEquals(ActivityPassCodeNew.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextService());

        enableLock(false);
        storeLockType("1");
        clickPreference(settings(), "service_enabled");
        // Type 1 without a saved pattern opens pattern setup instead, again without the service.
        assertEquals(LockScreenEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextService());
    }

    @Test
    public void runningServiceOpensTheUnlockScreenOfTheStoredTypeOnScreenOff() {
        // create registers the receiver, and startCommand runs onStartCommand with flags 0 and
        // start id 1.
        ServiceController<LockScreenService> service =
                Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        enableLock(true);
        storeLockType("3");
        assertEquals(UnlockSliderActivity.class.getName(), screenOff());
        storeLockType("6");
        assertEquals(ZipanimtionActivity.class.getName(), screenOff());
        storeLockType("7");
        assertEquals(UnlockPatternActivity.class.getName(), screenOff());
        storeLockType("2");
        // Type 2 opens nothing until a password exists; once "12" is stored it opens the passcode
        // screen.
        assertNull(screenOff());
        prefs.edit().putString("password", "12").commit();
        assertEquals(UnlockPassCodeIMGActivity.class.getName(), screenOff());

        enableLock(false);
        // With the lock disabled nothing opens. After the service is destroyed its receiver is
        // unregistered, so nothing opens even though the lock is enabled again.
        assertNull(screenOff());
        enableLock(true);
        service.destroy();
        assertNull(screenOff());
    }

    @Test
    public void bootStartsTheServiceAndTheUnlockScreenTenSecondsLaterWhileItsBroadcastWaits() {
        enableLock(true);
        storeLockType("3");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app().sendBroadcast(boot);
        // Nine seconds in, nothing has started and the boot broadcast's pending result is still
        // open.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(nextStarted());
        BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).get(0);
        Future<?> broadcast = ((ShadowBroadcastPendingResult) Shadow.extract(
                shadowOf(receiver).getOriginalPendingResult())).getFuture();
        assertFalse(broadcast.isDone());
        // Clears the services recorded so far, so the next assertion can only be met by a start in
        // the last second.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LockScreenService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(UnlockSliderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The broadcast finishes only once the delayed start has run.
        assertTrue(broadcast.isDone());
    }

    @Test
    public void destroyedUnlockScreensLeaveNoWindowAndNoCallListenerBehind() {
        prefs.edit().putString("password", "12").commit();
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        for (Class<? extends Activity> type : Arrays.asList(UnlockPatternActivity.class,
                UnlockPassCodeIMGActivity.class, UnlockSliderActivity.class, ZipanimtionActivity.class)) {
            // Each screen goes through its whole lifecycle before the call, so any reaction to the
            // ringing would come from something left behind.
            Activity screen = Robolectric.buildActivity(type).setup().pause().stop().destroy().get();
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
            idle();
            assertFalse(type.getName(), screen.isFinishing());
            assertEquals(type.getName(), 0, systemWindows());
            // The call is ended each round, so the next round's ringing is again a change of
            // state.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        }
    }

    @Test
    public void callStopsTheServiceAndItsEndBringsTheLockBack() {
        // The service is only created, not started; the receiver registered in onCreate is enough
        // for screen off.
        Robolectric.buildService(LockScreenService.class).create();
        enableLock(true);
        storeLockType("3");
        Intent unlock = new Intent(app(), UnlockSliderActivity.class);
        assertEquals(unlock.getComponent().getClassName(), screenOff());
        UnlockSliderActivity slider = Robolectric.buildActivity(UnlockSliderActivity.class, unlock).setup().get();

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        // Ringing stops the service and finishes the open slider.
        assertEquals(LockScreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(slider.isFinishing());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        // Back at idle, the slider starts again and the service is restarted.
        assertEquals(UnlockSliderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LockScreenService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void relockIsDueWhenStillLockedOrWhenTheCallCameWithTheScreenOff() {
        // A fresh preferences file gives false from the defaults.
        assertFalse(LockStateHelper.shouldRelock(app()));
        LockStateHelper.setLocked(app(), true);
        assertTrue(LockStateHelper.shouldRelock(app()));
        LockStateHelper.setLocked(app(), false);
        new ScreenLockController(app()).setScreenWasOn(false);
        assertTrue(LockStateHelper.shouldRelock(app()));
        new ScreenLockController(app()).setScreenWasOn(true);
        assertFalse(LockStateHelper.shouldRelock(app()));
    }
}
