/*
 * Reuses the new-passcode pad and replaces only the prompt and what OK does, so a single entry is
 * checked against the stored "password" instead of being entered twice.
 */
package com.green.banana.app.lockscreenfull.passcode;

import android.content.Intent;
import android.os.Bundle;

import com.green.banana.app.lockscreenfull.R;

/**
 * Asks for the stored passcode before it may be changed: the right one opens ActivityPassCodeNew
 * and closes this screen; a wrong one shows the error for another try.
 */
public class ActivityPassCodeChange extends ActivityPassCodeNew {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because it sets prompt and prefs.
		super.onCreate(savedInstanceState);
		prompt.setText(R.string.passcode_current);
	}

	@Override
	protected void onEntered(String code) {
		// With no stored password the default null never equals the entry, so the check fails.
		if (code.equals(prefs.getString("password", null))) {
			startActivity(new Intent(this, ActivityPassCodeNew.class));
			finish();
		} else {
			prompt.setText(R.string.error_password);
		}
	}
}
