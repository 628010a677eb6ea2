/*
 * Stores two flags in the private lock_state preferences file and decides from them whether an
 * unlock screen must come back after a call. LockStateHelper.setLocked and
 * ScreenLockController.setScreenWasOn each write one flag with a synchronous commit. shouldRelock
 * reads both flags, and because they are on disk they outlive the process. Every call opens the
 * file by name through store, so the helpers share no state in memory.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lock state shared by the unlock screens and the receiver, kept in one SharedPreferences file.
 */
public final class LockHelpers {

	private static final String STORE = "lock_state";
	private static final String LOCKED = "locked";
	private static final String SCREEN_WAS_ON = "screen_was_on";

	private LockHelpers() {
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public static final class LockStateHelper {

		private LockStateHelper() {
		}

		/**
		 * True while an unlock screen is up and not yet unlocked.
		 */
		public static void setLocked(Context context, boolean locked) {
			store(context).edit().putBoolean(LOCKED, locked).commit();
		}

		/**
		 * Whether the unlock screen must come back when a call ends: when one was still locked,
		 * or when the screen was off as the call rang.
		 */
		public static boolean shouldRelock(Context context) {
			SharedPreferences prefs = store(context);
			// The defaults make a file that was never written give false, since locked defaults to
			// false and screen_was_on to true. Example: locked false and screen_was_on false gives
			// false || true, which is true.
			return prefs.getBoolean(LOCKED, false) || !prefs.getBoolean(SCREEN_WAS_ON, true);
		}

		/**
		 * Reads the stream to its end; the caller closes it.
		 */
		public static byte[] readBytes(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Loops until read returns -1 and copies only the count bytes that each read filled,
			// so an empty stream gives an empty array.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Records whether the screen was on when a call rang.
	 */
	public static final class ScreenLockController {

		private final Context context;

		public ScreenLockController(Context context) {
			this.context = context;
		}

		public void setScreenWasOn(boolean screenWasOn) {
			store(context).edit().putBoolean(SCREEN_WAS_ON, screenWasOn).commit();
		}
	}
}
