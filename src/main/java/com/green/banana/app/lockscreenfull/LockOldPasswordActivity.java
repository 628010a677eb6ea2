/*
 * Reuses the confirm screen's layout and matching, with its own prompt, with the pattern from
 * MainPreferenceActivity.loadSavedPattern as the one to repeat, and with a match handler that
 * writes nothing.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Intent;

import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;

import java.util.List;

/**
 * Asks for the saved lock pattern before it may be changed: the right one opens
 * LockScreenEditActivity and closes this screen.
 */
public class LockOldPasswordActivity extends LockScreenConfirmActivity {

	@Override
	protected int promptText() {
		return R.string.old_pattern;
	}

	@Override
	protected List<PatternCell> expectedPattern() {
		return MainPreferenceActivity.loadSavedPattern(getApplicationContext());
	}

	@Override
	protected void onPatternMatched(List<PatternCell> pattern) {
		startActivity(new Intent(this, LockScreenEditActivity.class));
		finish();
	}
}
