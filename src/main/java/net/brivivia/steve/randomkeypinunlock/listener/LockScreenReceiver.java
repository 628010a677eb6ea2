/*
 * Shows the configured unlock screen when the screen turns off, and ten seconds after boot, but
 * only while the service_enabled preference is true. The first broadcast received also registers a
 * phone call listener, held in a static field, that stops LockScreenService while a call rings or
 * is answered and restarts it when the call ends. Because the listener is an inner class created
 * once, it keeps using the context and controller of the receiver instance that created it, even
 * though later broadcasts overwrite those fields on their own instances.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.LockHelpers.ScreenLockController;
import com.green.banana.app.lockscreenfull.MainPreferenceActivity;
import com.green.banana.app.lockscreenfull.UnlockPatternActivity;
import com.green.banana.app.lockscreenfull.passcode.UnlockPassCodeIMGActivity;
import com.green.banana.app.lockscreenfull.passcode.UnlockSliderActivity;
import com.green.banana.app.lockscreenfull.passcode.ZipanimtionActivity;

public class LockScreenReceiver extends BroadcastReceiver {

    public static String customIntentAction = "receiver.lockscreen.receiver.CUSTOM_INTENT";
    private SharedPreferences preferences;
    /**
     * Static so that only one call-state listener is registered per process, however many receiver
     * instances handle broadcasts.
     */
    private static PhoneCallListener phoneStateListener;
    private static int count = 0;
    Context context;
    ScreenLockController controller;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stored so the service start/stop helpers and the call listener can reach a context
        // outside onReceive.
        this.context = context;
        controller = new ScreenLockController(context);

         if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) {
            startUnlockActivity(context);

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
             System.out.print("LockScreenReceiver: ACTION_BOOT_COMPLETED");
            // This runs 10 s after boot. service_enabled is read when the delay ends, not when the
            // broadcast arrives, which is kept open until then.
            final PendingResult bootResult = goAsync();
            // Created inside onReceive, which Android calls on the main thread, so the delayed
            // runnable also runs on the main looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    Boolean serviceEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("service_enabled", false);
                    try{
                        System.out.print("LockScreenReceiver: service_enabled"+serviceEnabled);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    if (serviceEnabled) {
                        System.out.print("LockScreenReceiver: if (service_enabled)");
                        context.startService(new Intent(context, LockScreenService.class));
                        System.out.print("LockScreenReceiver: context.startService");
                        startUnlockActivity(context);
                        System.out.print("LockScreenReceiver: startUnlockScreen");
                    }
                    // Called whether or not the service is enabled, so the broadcast held open by
                    // goAsync is always released.
                    bootResult.finish();
                }
            }, 10000);


        }

        // Checked on every broadcast, including screen-off, but only the first one creates and
        // registers the listener.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * A non-static inner class, so its callbacks use the enclosing receiver's context and
     * controller fields.
     */
    final class PhoneCallListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Records whether the display was on when the phone started ringing, before
                    // the lock service is stopped.
                    controller.setScreenWasOn(isScreenOn(context));
                    stopLockService();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopLockService();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // When the call ends, the unlock screen is reopened only if the helper decides
                    // a relock is due; the service is restarted in either case.
                    if(LockStateHelper.shouldRelock(context))
                        startUnlockActivity(context);
                    startLockService();
                    break;
                default:
                    startLockService();
                    break;
            }
        }
    }

    public final void stopLockService() {
        Intent serviceIntent = new Intent(context, LockScreenService.class);
        context.stopService(serviceIntent);
    }

    public final void startLockService() {
        Intent serviceIntent = new Intent(context, LockScreenService.class);
        context.startService(serviceIntent);
    }

    /**
     * Maps the stored lock type to an activity: "3" slider, "6" zip animation, "1" (also the
     * default) and "7" pattern, and "2" passcode only when a non-empty password is saved. Any
     * other value, or type "2" without a password, leaves intent null and nothing is launched.
     */
    private void startUnlockActivity(Context context) {
        Intent intent = null;

        Boolean serviceEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("service_enabled", false);

        if (serviceEnabled) {
            System.out.print("LockScreenReceiver ->startUnlockScreen: if(service_enabled)");

            preferences = context.getSharedPreferences(MainPreferenceActivity.preferencesName, Context.MODE_PRIVATE);
            String lockType = preferences.getString(MainPreferenceActivity.lockTypeKey, "1");
            if (lockType.equals("3"))
                intent = new Intent(context, UnlockSliderActivity.class);
            else if (lockType.equals("6"))
                intent = new Intent(context, ZipanimtionActivity.class);
            else if (lockType.equals("7") || lockType.equals("1"))
                intent = new Intent(context, UnlockPatternActivity.class);
            else if (lockType.equals("2")) {
                String pinPass = preferences.getString("password", null);
                if (pinPass != null && !pinPass.equalsIgnoreCase("")) {
                    intent = new Intent(context, UnlockPassCodeIMGActivity.class);
                }
            }
            if (intent != null) {
                // NEW_TASK is needed because the activity is started from a receiver context
                // rather than an activity; CLEAR_TOP reuses an existing instance of the unlock
                // activity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }


    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        // While the settingsChanged flag is set, the screen is reported as off regardless of its
        // real state.
        if (MainPreferenceActivity.settingsChanged) {
            screenOn = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // The screen counts as on if any display is in a state other than STATE_OFF, so
                // dozing or other non-off states also count as on.
                for (Display display : dm.getDisplays()) {
                    if (display.getState() != Display.STATE_OFF) {
                        screenOn = true;
                    }
                }
            } else {
                // Before API 20 the per-display state is unavailable, so the older PowerManager
                // check is used.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                screenOn = pm.isScreenOn();
            }
        }
        return screenOn;
    }
}
