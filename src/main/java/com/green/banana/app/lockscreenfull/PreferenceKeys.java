/*
 * Shared string keys: UnlockPatternActivity reads the saved pattern from store fileKey under entry
 * valueKey. The fields are not final, so an assignment anywhere changes them for every reader.
 */
package com.green.banana.app.lockscreenfull;

public final class PreferenceKeys {
	public static String fileKey = "PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY";
	public static String valueKey = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE";
	public static String fileSuffix = ".LockScreenActivity";
	public static String confirmKey = "PREFERENCE_LIST_SHARE_CLOUD_FILE__CONFIRM_KEY";	
	public static String confirmValue = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE_CONFIRM";
}
