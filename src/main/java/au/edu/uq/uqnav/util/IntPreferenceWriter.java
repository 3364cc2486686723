/*
 * Binds one SharedPreferences editor to one key, so an int can be stored and committed
 * synchronously in one call.
 */
package au.edu.uq.uqnav.util;

import android.content.SharedPreferences;

public class IntPreferenceWriter {
	private final SharedPreferences.Editor editor;
	private final String key;

	public IntPreferenceWriter(SharedPreferences.Editor editor, String key) {
		this.editor = editor;
		this.key = key;
	}

	public void save(int value) {
		editor.putInt(key, value);
		editor.commit();
	}
}
