/*
 * Registers a LockScreenReceiver in onCreate and unregisters the same instance in onDestroy, so
 * the receiver lives exactly as long as the service object.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a LockScreenReceiver registered for ACTION_SCREEN_OFF, which a receiver in the manifest
 * doesn't get, for as long as it runs. Restarted sticky.
 */
public class LockScreenService extends Service {

    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed; the
        // intent is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
