package com.green.banana.app.lockscreenfull;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.LockPatternView.DisplayMode;
import com.green.banana.app.lockscreenfull.LockPatternView.OnPatternListener;
import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;
import com.green.banana.app.lockscreenfull.PatternStrengthEvaluator.PatternStrength;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

/**
 * Screen where the user draws a new unlock pattern. It shows the strength while drawing, saves the
 * pattern from the save button, then hands over to LockScreenConfirmActivity.
 */
public class LockScreenEditActivity extends Activity implements
		OnPatternListener {
	private LockPatternView patternView;
	private TextView resultText;
	private PatternStrengthEvaluator strengthEvaluator;
	private Button saveButton;
	public List<PatternCell> cells;
	private SharedPreferences prefs;

	public final Observable<Drawable> wallpaperDrawable = new Observable<Drawable>(Drawable.class);

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);

		Log.d("CHAY VAO", "LockScreenEditActivity");

		wallpaperDrawable.set(WallpaperManager.getInstance(this)
				.getFastDrawable());
		Binder.setAndBindContentView(this, R.layout.main_edit, this);

		setTitle(R.string.change_password);

		patternView = (LockPatternView) findViewById(R.id.patternedit);
		resultText = (TextView) findViewById(R.id.resultedit);
		saveButton = (Button) findViewById(R.id.btn_save);
		strengthEvaluator = new PatternStrengthEvaluator();
		patternView.setOnPatternListener(this);
		// This is the only assignment of cells. The save handler stores this same list object, not
		// the lists passed to the pattern callbacks.
		cells = patternView.getCells();
		// Called once by hand so the screen starts with empty strength text and red mode before
		// any drawing.
		onPatternCleared();

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pattern is committed to the confirmKey store before the confirm screen starts and
				// this one finishes.
				if (cells != null) {
					SavedPattern sp = new SavedPattern();
					sp.pattern = cells;

					PatternStore ps = PatternStore.get(
							getApplicationContext(), PreferenceKeys.confirmKey);
					ps.put(PreferenceKeys.confirmValue, sp);
					ps.commit();
					startActivity(new Intent(LockScreenEditActivity.this,
							LockScreenConfirmActivity.class));
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always goes to the settings screen and finishes this one, whatever opened it.
		startActivity(new Intent(LockScreenEditActivity.this,
				MainFragmentPreferencesAcitivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// prefs is first set here, so onPrepareOptionsMenu and both setters depend on onResume
		// having run. Both settings default to true, and re-applying them writes the same value
		// back.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setDisplayPattern(prefs.getBoolean("displayPattern", true));
		setTactileFeedback(prefs.getBoolean("tactileFeedback", true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuItem(menu.findItem(R.id.toggle_display),
				prefs.getBoolean("displayPattern", true));
		updateMenuItem(menu.findItem(R.id.toggle_tactile),
				prefs.getBoolean("tactileFeedback", true));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For a non-checkable item the current state is passed on unchanged.
		boolean checked = item.isChecked();
		if (item.isCheckable()) {
			// Update the checkbox and the preferences, if this is a checkable
			// menu item
			checked = !checked;
			updateMenuItem(item, checked);
		}

		switch (item.getItemId()) {
		case R.id.toggle_display:
			// Handle the display toggle menu item
			setDisplayPattern(checked);
			break;
		case R.id.toggle_tactile:
			// Handle the tactile feedback toggle menu item
			setTactileFeedback(checked);
			break;
		default:
			break;
		}

		return true;
	}

	private static void updateMenuItem(MenuItem item, boolean checked) {
		item.setChecked(checked);
		item.setIcon(checked ? android.R.drawable.button_onoff_indicator_on
				: android.R.drawable.button_onoff_indicator_off);
	}

	private void setTactileFeedback(boolean checked) {
		patternView.setTactileFeedbackEnabled(checked);

		// Store the tactile setting in the application preferences
		prefs.edit().putBoolean("tactileFeedback", checked).commit();
	}

	private void setDisplayPattern(boolean checked) {
		// "Display pattern" on means stealth mode off, so the flag is inverted.
		patternView.setInStealthMode(!checked);

		// Store the display settings in the application preferences
		prefs.edit().putBoolean("displayPattern", checked).commit();
	}

	@Override
	public void onPatternStart() {
		// The save button is hidden while drawing, so only a completed pattern can be saved.
		saveButton.setVisibility(View.GONE);
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		updateStrength(pattern);
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		updateStrength(pattern);
		saveButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPatternCleared() {
		resultText.setText("");
		// A cleared pattern uses the same red mode as a WEAK one.
		patternView.setDisplayMode(DisplayMode.RED);
	}

	/**
	 * Update the strength information for the specified pattern
	 * 
	 * @param pattern
	 *            a pattern
	 */
	private void updateStrength(List<PatternCell> pattern) {
		// Evaluate the pattern strength
		PatternStrength strength = PatternStrengthEvaluator.evaluate(pattern);
		// Set the text based on the strength
		resultText.setText(getStrengthTextResource(strength));
		// Set the display mode based on the strength
		patternView.setDisplayMode(getStrengthDisplayMode(strength));
	}

	/**
	 * Set the display mode of the pattern view based on the specified pattern
	 * strength
	 * 
	 * @param strength
	 *            a pattern strength
	 */
	private static DisplayMode getStrengthDisplayMode(PatternStrength strength) {
		// WEAK maps to red, AVERAGE to orange, GOOD to yellow and EXCELLENT to green. Any other
		// value returns null.
		DisplayMode mode = null;
		switch (strength) {
		case WEAK:
			mode = DisplayMode.RED;
			break;
		case AVERAGE:
			mode = DisplayMode.ORANGE;
			break;
		case GOOD:
			mode = DisplayMode.YELLOW;
			break;
		case EXCELLENT:
			mode = DisplayMode.GREEN;
			break;
		}
		return mode;
	}

	/**
	 * Return the resource id of the text used to display the description of the
	 * specified pattern strength
	 * 
	 * @param strength
	 *            a pattern strength
	 * @return The resource id of the text.
	 */
	private static int getStrengthTextResource(PatternStrength strength) {
		// Stays 0 if the strength matches no case.
		int result = 0;
		switch (strength) {
		case WEAK:
			result = R.string.strength_weak;
			break;
		case AVERAGE:
			result = R.string.strength_average;
			break;
		case GOOD:
			result = R.string.strength_good;
			break;
		case EXCELLENT:
			result = R.string.strength_excellent;
			break;
		}

		return result;
	}

}
