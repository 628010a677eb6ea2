/*
 * Robolectric tests of the pattern lock. They cover the editor that rates a drawn pattern and
 * holds it for confirmation, the confirm screen that saves it, and the old-pattern check behind
 * the change button. They also cover the unlock overlay opened on screen off, the strength rules
 * and the JSON-backed PatternStore. Patterns are drawn by touch through Screens.draw, with cells
 * numbered 0 to 8 row by row. savePattern uses the same numbering for PatternCell(row, column).
 * The editor leaves its pattern under confirmKey/confirmValue, and only a matching redraw on the
 * confirm screen makes it the saved pattern that loadSavedPattern returns.
 */
package com.green.banana.app.lockscreenfull;

import static com.green.banana.app.lockscreenfull.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.green.banana.app.lockscreenfull.LockHelpers.LockStateHelper;
import com.green.banana.app.lockscreenfull.LockPatternView.PatternCell;
import com.green.banana.app.lockscreenfull.PatternStrengthEvaluator.PatternStrength;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    private static LockPatternView patternOf(Activity activity) {
        return (LockPatternView) activity.findViewById(R.id.patternedit);
    }

    private static String resultOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.resultedit)).getText().toString();
    }

    private static void savePattern(int... cells) {
        List<PatternCell> pattern = new ArrayList<PatternCell>();
        for (int cell : cells) {
            // Division gives the row and remainder gives the column; for example, cell 5 becomes
            // PatternCell(1, 2) and cell 6 becomes PatternCell(2, 0).
            pattern.add(new PatternCell(cell / 3, cell % 3));
        }
        SavedPattern saved = new SavedPattern();
        saved.pattern = pattern;
        PatternStore store = PatternStore.get(app(), PreferenceKeys.fileKey);
        store.put(PreferenceKeys.valueKey, saved);
        // A put is not visible to a new get() until commit(), as
        // storeKeepsObjectsAsJsonAndRemovesThemAtOnce shows.
        store.commit();
    }

    /** Opens the editor the way the settings do when no pattern is saved. */
    private static LockScreenEditActivity editor() {
        // With no pattern saved, the change button leads straight to LockScreenEditActivity, which
        // open() checks.
        clickPreference(settings(), "button");
        return open(LockScreenEditActivity.class);
    }

    @Test
    public void editorShowsStrengthKeepsMenuTogglesAndSavesForConfirmation() {
        LockScreenEditActivity editor = editor();
        View save = editor.findViewById(R.id.btn_save);
        // Four cells (0, 1, 2, 5) rate as average under the strength table below, and a drawn
        // pattern makes the save button visible.
        draw(patternOf(editor), 0, 1, 2, 5);
        assertEquals(app().getString(R.string.strength_average), resultOf(editor));
        assertEquals(View.VISIBLE, save.getVisibility());

        Window window = editor.getWindow();
        // This runs the options-menu item with that id as if it were picked from the menu. Each
        // toggle flips a boolean in the default shared preferences.
        window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.toggle_display, 0);
        window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.toggle_tactile, 0);
        // The fallback passed to getBoolean is the opposite of the expected value, so the
        // assertion can only pass if the toggle actually wrote false; at 223 the reverse proves
        // the second toggle wrote true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("displayPattern", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("tactileFeedback", true));
        window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.toggle_display, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("displayPattern", false));

        save.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(LockScreenConfirmActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Saving in the editor leaves the pattern under the confirm keys only; loadSavedPattern
        // still returns null until confirmation.
        SavedPattern waiting = PatternStore.get(app(), PreferenceKeys.confirmKey)
                .get(PreferenceKeys.confirmValue, SavedPattern.class);
        assertEquals(4, waiting.pattern.size());
        assertNull(MainPreferenceActivity.loadSavedPattern(app()));
    }

    @Test
    public void editorBackReturnsToTheSettings() {
        LockScreenEditActivity editor = editor();
        // Back from the editor finishes it and starts MainFragmentPreferencesAcitivity.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(MainFragmentPreferencesAcitivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void confirmSavesTheRepeatedPatternAndTheLockCanBeEnabled() {
        LockScreenEditActivity editor = editor();
        draw(patternOf(editor), 0, 4, 8);
        editor.findViewById(R.id.btn_save).performClick();
        LockScreenConfirmActivity confirm = open(LockScreenConfirmActivity.class);

        // The same cells drawn in reverse are rejected, so order counts. The result text turns red
        // and nothing is saved.
        draw(patternOf(confirm), 8, 4, 0);
        assertEquals(app().getString(R.string.error_password), resultOf(confirm));
        assertEquals(Color.RED, ((TextView) confirm.findViewById(R.id.resultedit)).getCurrentTextColor());
        assertFalse(confirm.isFinishing());
        assertNull(MainPreferenceActivity.loadSavedPattern(app()));

        draw(patternOf(confirm), 0, 4, 8);
        assertTrue(confirm.isFinishing());
        assertEquals(SavingConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The diagonal 0, 4, 8 is saved as (0,0), (1,1), (2,2), in the order drawn.
        assertEquals(Arrays.asList(new PatternCell(0, 0), new PatternCell(1, 1), new PatternCell(2, 2)),
                MainPreferenceActivity.loadSavedPattern(app()));

        clickPreference(settings(), "service_enabled");
        assertEquals(LockScreenService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void changeButtonAsksForTheSavedPatternFirst() {
        savePattern(0, 1, 2);
        clickPreference(settings(), "button");
        LockOldPasswordActivity old = open(LockOldPasswordActivity.class);
        // Drawing 0, 1 is a prefix of the saved 0, 1, 2 and is rejected, so a partial pattern does
        // not pass.
        draw(patternOf(old), 0, 1);
        assertEquals(app().getString(R.string.error_password), resultOf(old));
        assertFalse(old.isFinishing());
        draw(patternOf(old), 0, 1, 2);
        assertTrue(old.isFinishing());
        // The full saved pattern finishes the check and opens the editor for a new pattern.
        assertEquals(LockScreenEditActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenOffOpensThePatternUnlockWhichOnlyTheSavedPatternCloses() {
        savePattern(2, 4, 6);
        // Lock type "1" makes the screen-off broadcast open UnlockPatternActivity.
        storeLockType("1");
        enableLock(true);
        new LockScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        UnlockPatternActivity unlock = open(UnlockPatternActivity.class);
        // The relock flag is set while the unlock screen is showing and is cleared only by the
        // right pattern below.
        assertTrue(LockStateHelper.shouldRelock(app()));
        LockPatternView pattern = (LockPatternView) overlayView(R.id.pattern);

        // The saved cells drawn in reverse show error_password in the overlay's result view and
        // keep the screen open.
        draw(pattern, 6, 4, 2);
        assertEquals(app().getString(R.string.error_password),
                ((TextView) overlayView(R.id.result)).getText().toString());
        assertFalse(unlock.isFinishing());

        draw(pattern, 2, 4, 6);
        assertTrue(unlock.isFinishing());
        assertFalse(LockStateHelper.shouldRelock(app()));
    }

    @Test
    public void viewTakesEachCellOnceIntoItsOneLiveList() {
        LockScreenEditActivity editor = editor();
        LockPatternView view = patternOf(editor);
        List<PatternCell> cells = view.getCells();
        // Cell 0 drawn again is ignored, so 0, 1, 0, 3 gives three cells. The list obtained before
        // drawing already holds them, so getCells() returns the live list.
        draw(view, 0, 1, 0, 3);
        assertEquals(Arrays.asList(new PatternCell(0, 0), new PatternCell(0, 1), new PatternCell(1, 0)), cells);
        // A new drawing empties and refills that same list object, which leaves one cell (2, 2);
        // one cell rates weak.
        draw(view, 8);
        assertSame(cells, view.getCells());
        assertEquals(Arrays.asList(new PatternCell(2, 2)), cells);
        assertEquals(app().getString(R.string.strength_weak), resultOf(editor));
    }

    @Test
    public void strengthGrowsWithTheNumberOfCells() {
        List<PatternCell> pattern = new ArrayList<PatternCell>();
        // Expected strength for 1 to 9 cells: 1–3 weak, 4–5 average, 6–7 good, 8–9 excellent.
        PatternStrength[] expected = { PatternStrength.WEAK, PatternStrength.WEAK, PatternStrength.WEAK,
                PatternStrength.AVERAGE, PatternStrength.AVERAGE, PatternStrength.GOOD, PatternStrength.GOOD,
                PatternStrength.EXCELLENT, PatternStrength.EXCELLENT };
        for (int cell = 0; cell < 9; cell++) {
            pattern.add(new PatternCell(cell / 3, cell % 3));
            // The pattern grows one cell at a time in row order, and each prefix is rated; for
            // example, after cells 0 to 3 the size is 4 and the rating is AVERAGE.
            assertEquals(expected[cell], PatternStrengthEvaluator.evaluate(pattern));
        }
    }

    @Test
    public void storeKeepsObjectsAsJsonAndRemovesThemAtOnce() {
        // The store file is named for the test only, so it does not overlap the app's pattern
        // keys.
        PatternStore store = PatternStore.get(app(), "test_store");
        assertNull(store.get("missing", SavedPattern.class));
        SavedPattern saved = new SavedPattern();
        saved.pattern = Arrays.asList(new PatternCell(1, 2), new PatternCell(0, 0));
        store.put("key", saved);
        // A fresh get() on the same file does not see the uncommitted put.
        assertNull(PatternStore.get(app(), "test_store").get("key", SavedPattern.class));
        store.commit();
        // After commit the pattern round-trips with its cells and their order intact.
        assertEquals(saved.pattern, PatternStore.get(app(), "test_store").get("key", SavedPattern.class).pattern);

        // remove() takes effect without a commit: a fresh store already returns null.
        store.remove("key");
        assertNull(PatternStore.get(app(), "test_store").get("key", SavedPattern.class));
    }
}
