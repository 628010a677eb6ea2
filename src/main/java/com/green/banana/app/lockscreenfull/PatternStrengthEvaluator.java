/*
 * Maps a pattern's cell count to one of four strength levels by testing the thresholds from the
 * highest down.
 */
package com.green.banana.app.lockscreenfull;

import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;

import java.util.List;

/**
 * Rates a pattern by its number of cells: up to 3 cells is WEAK, 4 or 5 AVERAGE, 6 or 7 GOOD and
 * 8 or 9 EXCELLENT.
 */
public class PatternStrengthEvaluator {

	public enum PatternStrength {
		WEAK, AVERAGE, GOOD, EXCELLENT
	}

	public static PatternStrength evaluate(List<PatternCell> pattern) {
		int size = pattern.size();
		// Example: 5 cells fails the tests for 8 and 6 and passes the test for 4, giving AVERAGE;
		// an empty list gives WEAK.
		if (size >= 8) {
			return PatternStrength.EXCELLENT;
		} else if (size >= 6) {
			return PatternStrength.GOOD;
		} else if (size >= 4) {
			return PatternStrength.AVERAGE;
		}
		return PatternStrength.WEAK;
	}
}
