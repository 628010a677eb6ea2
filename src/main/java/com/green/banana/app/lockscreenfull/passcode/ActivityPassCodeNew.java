/*
 * Builds the entry from the unlock layout's digit buttons into a StringBuilder, shows one dot per
 * digit and passes the finished entry to onEntered when OK is pressed. onEntered runs a two-step
 * state held in firstEntry: the first entry is kept, and the second is compared with it.
 * Subclasses use prompt and prefs, and override onEntered to change what a finished entry does.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.MainPreferenceActivity;
import com.green.banana.app.lockscreenfull.R;
import com.green.banana.app.lockscreenfull.SavingConfigActivity;

/**
 * New passcode on the unlock screen's number pad: entered, accepted with OK, then entered again.
 * Equal entries are stored as "password" in the preferencesName file, SavingConfigActivity shows
 * and the screen closes; unequal ones show an error and the entry starts over. An empty entry is
 * not accepted, and at most maxPasscodeLength digits are taken, as the unlock screen takes.
 */
public class ActivityPassCodeNew extends Activity {

	private static final int maxPasscodeLength = 10;
	/**
	 * The index equals the digit, so digitKeys[3] is the button for 3; the loop below relies on
	 * this.
	 */
	private static final int[] digitKeys = { R.id.zero_btn, R.id.one_btn, R.id.two_btn,
			R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn,
			R.id.eight_btn, R.id.nine_btn };

	private final StringBuilder entry = new StringBuilder();
	private String firstEntry;
	private LinearLayout dotLayout;
	protected TextView prompt;
	protected SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_passcode_img);
		prefs = getSharedPreferences(MainPreferenceActivity.preferencesName, MODE_PRIVATE);
		prompt = (TextView) findViewById(R.id.datetime);
		prompt.setText(R.string.passcode_new);
		dotLayout = (LinearLayout) findViewById(R.id.imageview);
		for (int digit = 0; digit < digitKeys.length; digit++) {
			// A final copy of the index, which the listener appends.
			final int pressed = digit;
			findViewById(digitKeys[digit]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Presses beyond maxPasscodeLength are ignored, so after 10 digits an eleventh
					// changes nothing.
					if (entry.length() < maxPasscodeLength) {
						entry.append(pressed);
						showDots();
					}
				}
			});
		}
		View back = findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entry.length() > 0) {
					entry.deleteCharAt(entry.length() - 1);
					showDots();
				}
			}
		});
		back.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press clears the whole entry. Returning true consumes it, so the plain
				// click does not also delete a digit.
				entry.setLength(0);
				showDots();
				return true;
			}
		});
		View ok = findViewById(R.id.ok_btn);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entry.length() > 0) {
					String code = entry.toString();
					// The entry is cleared and the dots removed before onEntered, so the next
					// entry starts empty whatever onEntered does.
					entry.setLength(0);
					showDots();
					onEntered(code);
				}
			}
		});
	}

	protected void onEntered(String code) {
		// Example: 1234 then 1234 saves. 1234 then 1243 resets firstEntry, so the next OK starts a
		// new first entry.
		if (firstEntry == null) {
			firstEntry = code;
			prompt.setText(R.string.passcode_again);
		} else if (firstEntry.equals(code)) {
			prefs.edit().putString("password", code).commit();
			startActivity(new Intent(this, SavingConfigActivity.class));
			finish();
		} else {
			firstEntry = null;
			prompt.setText(R.string.passcode_mismatch);
		}
	}

	private void showDots() {
		// Rebuilds the dots from scratch, so their count always equals entry.length().
		dotLayout.removeAllViews();
		for (int i = 0; i < entry.length(); i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.feelpass);
			dotLayout.addView(dot);
		}
	}
}
