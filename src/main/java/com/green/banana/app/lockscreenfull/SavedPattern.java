/*
 * Ordered cell list read back as the saved unlock pattern.
 */
package com.green.banana.app.lockscreenfull;

import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;

import java.util.List;

public class SavedPattern
{

	public List<PatternCell> pattern;

}
