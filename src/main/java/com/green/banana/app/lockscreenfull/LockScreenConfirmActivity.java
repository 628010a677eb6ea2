/*
 * Listens to the pattern view of main_edit and, on each finished drawing, compares it with
 * expectedPattern. On a match it calls onPatternMatched; otherwise it turns the path and the text
 * red with an error. The three protected methods are where subclasses such as
 * LockOldPasswordActivity change the prompt, the pattern to match and what a match does. Only
 * onPatternDetected acts, and the other listener calls are ignored.
 */
package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.LockPatternView.DisplayMode;
import com.green.banana.app.lockscreenfull.LockPatternView.OnPatternListener;
import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;

import java.util.List;

/**
 * The new pattern drawn again. The same cells in the same order as the pattern waiting under
 * confirmKey save it as the lock pattern under fileKey, show SavingConfigActivity and close this
 * screen; anything else shows the error and waits for another try.
 */
public class LockScreenConfirmActivity extends Activity implements OnPatternListener {

	private LockPatternView patternView;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_edit);
		patternView = (LockPatternView) findViewById(R.id.patternedit);
		resultText = (TextView) findViewById(R.id.resultedit);
		patternView.setOnPatternListener(this);
		resultText.setText(promptText());
	}

	protected int promptText() {
		return R.string.confirm_pattern;
	}

	/**
	 * The pattern that the drawing must repeat, or null when there is none.
	 */
	protected List<PatternCell> expectedPattern() {
		// Reads the staged pattern as JSON from the confirmKey file. A missing entry gives null,
		// which never equals a drawn list, so the drawing is rejected.
		SavedPattern sp = PatternStore.get(getApplicationContext(), PreferenceKeys.confirmKey)
				.get(PreferenceKeys.confirmValue, SavedPattern.class);
		return sp == null ? null : sp.pattern;
	}

	protected void onPatternMatched(List<PatternCell> pattern) {
		SavedPattern sp = new SavedPattern();
		sp.pattern = pattern;
		PatternStore ps = PatternStore.get(getApplicationContext(), PreferenceKeys.fileKey);
		// put only stages the value, so the commit is what puts the pattern on disk.
		ps.put(PreferenceKeys.valueKey, sp);
		ps.commit();
		startActivity(new Intent(this, SavingConfigActivity.class));
		finish();
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		// List.equals compares element by element through PatternCell.equals. pattern is non-empty
		// here, because the view reports only non-empty lists.
		if (pattern.equals(expectedPattern())) {
			onPatternMatched(pattern);
		} else {
			patternView.setDisplayMode(DisplayMode.RED);
			resultText.setTextColor(Color.RED);
			resultText.setText(R.string.error_password);
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
	}
}
