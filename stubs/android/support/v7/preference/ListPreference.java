// Stand-in for the support preference library's ListPreference: a row showing the chosen entry,
// and a single-choice dialog to change it.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class ListPreference extends Preference {
	private final CharSequence[] entries;
	private final CharSequence[] entryValues;
	private String value;
	private TextView summaryView;

	ListPreference(Context context, String key, CharSequence title, CharSequence[] entries,
			CharSequence[] entryValues, String defaultValue) {
		super(context, key, title);
		this.entries = entries;
		this.entryValues = entryValues;
		this.value = preferences.getString(key, defaultValue);
	}

	/** Stores the value without asking the change listener. */
	public void setValue(String value) {
		this.value = value;
		persist(value);
		// A value not among entryValues counts as the first entry in this stub, where the
		// library's ListPreference finds index -1 and no entry.
		if (summaryView != null) summaryView.setText(entries[index()]);
	}

	private int index() {
		return Math.max(0, Arrays.asList(entryValues).indexOf(value));
	}

	@Override
	View createView() {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(24, 24, 24, 24);
		row.addView(titleView());
		summaryView = new TextView(context);
		summaryView.setText(entries[index()]);
		row.addView(summaryView);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle(title)
						.setSingleChoiceItems(entries, index(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String chosen = entryValues[which].toString();
								if (change(chosen)) setValue(chosen);
							}
						}).show();
			}
		});
		return row;
	}
}
