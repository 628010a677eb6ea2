/*
 * Shows a portrait-only screen for half a second, then closes itself from a one-shot timer task.
 * If the first finish call throws, the task waits another 500 ms and tries once more.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SavingConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_upload_file_activity);

		final Timer timer = new Timer();
		TimerTask timeTask = new TimerTask() {
			@Override
			public void run() {
				// Cancelling first ends the timer after this single run.
				timer.cancel();
				try {
					finish();
				} catch (Exception e) {
					try {
						Thread.sleep(500);
						finish();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					e.printStackTrace();
				}
			}
		};
		timer.schedule(timeTask, 500);

	}
}
