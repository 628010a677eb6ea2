/*
 * Static helpers shared by the test classes drive the app under Robolectric as a user would. A
 * test builds the settings screen, clicks a preference by key, and then calls open(). open() takes
 * the intent the app started from the shadow application's queue, checks its class and builds that
 * activity. Unlock screens put their views into window-manager windows, which overlayView() and
 * systemWindows() search. draw() and drag() turn cell numbers or size fractions into touch event
 * sequences. Most helpers end with idle(), so work posted to the main looper runs before the test
 * asserts.
 */
package com.green.banana.app.lockscreenfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Test helpers: the app's screens driven as a user would, through their own views.
 */
final class Screens {

    private Screens() {
    }

    static Context app() {
        // The Robolectric application for the running test; every helper reads preferences and
        // system services through it.
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as dialogs and handler messages posted by
        // a click, so their effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Each call takes the oldest started activity intent off the shadow's queue, so repeated
        // calls move forward. It returns null when nothing is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static void enableLock(boolean enabled) {
        // Writes service_enabled to the default preferences directly, without the settings UI.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("service_enabled", enabled).commit();
    }

    /**
     * Opens the activity that the app started last, after checking that it is the expected one.
     */
    static <T extends Activity> T open(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built with the intent the app sent, so it sees the same extras. A
        // different class name fails the test before anything is built.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void storeLockType(String type) {
        // Writes the lock type under the file name and key the app's MainPreferenceActivity
        // constants give.
        app().getSharedPreferences(MainPreferenceActivity.preferencesName, 0).edit()
                .putString(MainPreferenceActivity.lockTypeKey, type).commit();
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager keeps the root views added to it, which include the unlock
        // screens' overlay windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The view of that id in the windows that the unlock screens add to the window manager.
     */
    static View overlayView(int id) {
        // Windows are searched in the order they were added, and the first view with the id wins.
        // A missing view throws an AssertionError, so the test fails with a message rather than a
        // NullPointerException.
        for (View root : windows()) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no overlay view " + id);
    }

    /**
     * How many windows of system types, the unlock screens' own, the window manager holds.
     */
    static int systemWindows() {
        int count = 0;
        for (View root : windows()) {
            // The cast relies on each added root carrying WindowManager.LayoutParams. Types at or
            // above FIRST_SYSTEM_WINDOW are the system window types.
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                count++;
            }
        }
        return count;
    }

    static MainFragmentPreferencesAcitivity settings() {
        MainFragmentPreferencesAcitivity activity =
                Robolectric.buildActivity(MainFragmentPreferencesAcitivity.class).setup().get();
        // idle() lets the settings fragment finish building its list. Clearing the queues
        // afterwards drops anything started during creation, so nextStarted() and nextService()
        // report only what the test causes.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return activity;
    }

    static ListView preferenceList(Activity settings) {
        return (ListView) settings.findViewById(android.R.id.list);
    }

    static int preferencePosition(Activity settings, String key) {
        ListAdapter adapter = preferenceList(settings).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The adapter can hold items that are not Preference objects, so only Preferences are
            // compared by key. The first match wins, and -1 means the preference is not in the
            // list; tests use this to check that a preference is hidden.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    static void clickPreference(Activity settings, String key) {
        int position = preferencePosition(settings, key);
        if (position < 0) {
            fail("no preference " + key);
        }
        // The click goes through the list with a null view and the position as the id. idle() then
        // runs whatever the click posts.
        preferenceList(settings).performItemClick(null, position, position);
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has metaState 0 and the same down time and event time; it is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws the cells, numbered 0 to 8 row by row, on the pattern view by touch.
     */
    static void draw(LockPatternView view, int... cells) {
        // A view that has not been laid out has width 0, which would put every cell at 0; giving
        // it 300 x 300 gives each cell 100 pixels.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        float cellWidth = view.getWidth() / 3f, cellHeight = view.getHeight() / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // A cell's centre: cell 5 is column 2, row 1, so in a 300 x 300 view x = 2.5 x 100 =
            // 250 and y = 1.5 x 100 = 150.
            x = (cells[i] % 3 + 0.5f) * cellWidth;
            y = (cells[i] / 3 + 0.5f) * cellHeight;
            // The first cell sends ACTION_DOWN and the rest ACTION_MOVE. The ACTION_UP at the last
            // point ends the gesture, so x and y are kept outside the loop.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Drags across the view from one point to another, in fractions of its size.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        if (view.getWidth() == 0) {
            // The fallback bounds are 300 x 600 when the view has not been laid out.
            view.layout(0, 0, 300, 600);
        }
        int width = view.getWidth(), height = view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, fromX * width, fromY * height);
        // There are ten evenly spaced MOVE steps between the two points. For a drag from 0 to 0.6
        // of a 300-pixel width, step 5 lands at 0.3 x 300 = 90.
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, (fromX + (toX - fromX) * step / 10) * width,
                    (fromY + (toY - fromY) * step / 10) * height);
        }
        touch(view, MotionEvent.ACTION_UP, toX * width, toY * height);
        idle();
    }
}
