/*
 * Serialises objects with one shared Gson into a named private SharedPreferences file, and reads
 * them back by key and class. Each instance holds a single Editor made at construction, so several
 * puts collect there and one commit writes them together.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in the SharedPreferences file of the given name. put only stages a value
 * until commit; remove persists at once.
 */
public final class PatternStore {

	private static final Gson GSON = new Gson();

	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	private PatternStore(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	public static PatternStore get(Context context, String name) {
		return new PatternStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public void put(String key, Object value) {
		editor.putString(key, GSON.toJson(value));
	}

	/**
	 * Returns null when nothing is stored under key.
	 */
	public <T> T get(String key, Class<T> type) {
		String json = prefs.getString(key, null);
		// Reads the file, not the editor, so a value that was put but not committed is not
		// returned.
		return json == null ? null : GSON.fromJson(json, type);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void commit() {
		editor.commit();
	}
}
