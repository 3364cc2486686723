/*
 * Binds one SharedPreferences editor to one key, so a boolean can be stored and committed
 * synchronously in one call.
 */
package au.edu.uq.uqnav.util;

import android.content.SharedPreferences;

public class BooleanPreferenceWriter {
	private final SharedPreferences.Editor editor;
	private final String key;

	public BooleanPreferenceWriter(SharedPreferences.Editor editor, String key) {
		this.editor = editor;
		this.key = key;
	}

	public void save(boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
}
