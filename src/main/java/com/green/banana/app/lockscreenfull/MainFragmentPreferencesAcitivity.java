/*
 * Sets up the settings screen: a custom title bar whose image opens the new-app page, the
 * preference fragment as the whole content, then library start-up and a possible rating prompt.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;

public class MainFragmentPreferencesAcitivity extends Activity {

	Context context;
	boolean active = true;
	int requestCode = 543562;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.main_freg_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.bar_activity);

		ImageView imgDown = (ImageView) findViewById(R.id.img_bar_settings);

		context = this;
		imgDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSelfLib.openGooglePlayNewApp(context);
			}
		});
		Fragment mFragment = new MainPreferenceActivity();

		// Replacing android.R.id.content puts the fragment over the inflated layout instead of
		// into a view of it.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, mFragment).commit();

		// Any failure here is only logged, so the settings screen still opens.
		try {
			CoreService.initPackageName(this);
			AppSelfLib.showRateActivityNewStyleHighScore(context, 1, "feedback@mail.example",
					getString(R.string.app_name));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
