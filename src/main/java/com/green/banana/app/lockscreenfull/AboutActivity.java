/*
 * Inflates activity_about and writes the installed package's versionName into tv2, looked up
 * through the package manager by the app's own package name.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and version in the rows of the Slide view.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			((TextView) findViewById(R.id.tv2)).setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On this exception only the trace is printed, and tv2 keeps whatever text the layout
			// gives it.
			e.printStackTrace();
		}
	}
}
