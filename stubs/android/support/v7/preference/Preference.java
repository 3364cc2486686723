// Stand-in for the support preference library (not served by any registry here): a settings row
// that shows a switch, asks its change listener and keeps the new value when the listener agrees.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class Preference {

	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}

	final Context context;
	final String key;
	final CharSequence title;
	final SharedPreferences preferences;
	private OnPreferenceChangeListener listener;

	Preference(Context context, String key, CharSequence title) {
		this.context = context;
		this.key = key;
		this.title = title;
		this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		this.listener = listener;
	}

	/** Asks the listener, and keeps the value only when it says true. */
	boolean change(Object newValue) {
		if (listener != null && !listener.onPreferenceChange(this, newValue)) return false;
		persist(newValue);
		return true;
	}

	void persist(Object value) {
		if (value instanceof Boolean) {
			preferences.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			preferences.edit().putString(key, String.valueOf(value)).commit();
		}
	}

	TextView titleView() {
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xff000000);
		return titleView;
	}

	/** The row on the settings screen: the title and a switch showing the stored state. */
	View createView() {
		LinearLayout row = new LinearLayout(context);
		row.setPadding(24, 24, 24, 24);
		TextView titleView = titleView();
		row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Every row shows a switch in this stub, unlike the library, where a plain Preference
		// shows none.
		final Switch toggle = new Switch(context);
		toggle.setChecked(preferences.getBoolean(key, false));
		toggle.setClickable(false);
		row.addView(toggle);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean next = !toggle.isChecked();
				if (change(next)) toggle.setChecked(next);
			}
		});
		return row;
	}
}
