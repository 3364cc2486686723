// Stand-in for the support preference library's PreferenceFragmentCompat: inflates a preference
// XML into rows the user can change; onCreatePreferences runs on creation.
package android.support.v7.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private final List<Preference> preferences = new ArrayList<Preference>();

	public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootKey is always null in this stub; the library passes the root key from the fragment's
		// arguments.
		onCreatePreferences(savedInstanceState, null);
	}

	public void addPreferencesFromResource(int xmlId) {
		Context context = getActivity();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || parser.getName().equals("PreferenceScreen")) continue;
				String key = parser.getAttributeValue(ANDROID, "key");
				CharSequence title = context.getText(parser.getAttributeResourceValue(ANDROID, "title", 0));
				// Every tag other than ListPreference becomes a plain switch row in this stub,
				// where the library inflates the named class.
				if (parser.getName().equals("ListPreference")) {
					preferences.add(new ListPreference(context, key, title,
							context.getResources().getTextArray(parser.getAttributeResourceValue(ANDROID, "entries", 0)),
							context.getResources().getTextArray(parser.getAttributeResourceValue(ANDROID, "entryValues", 0)),
							parser.getAttributeValue(ANDROID, "defaultValue")));
				} else {
					preferences.add(new Preference(context, key, title));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read preferences " + xmlId, e);
		} finally {
			parser.close();
		}
	}

	public Preference findPreference(CharSequence key) {
		for (Preference preference : preferences) {
			if (preference.key.equals(key.toString())) return preference;
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		for (Preference preference : preferences) {
			rows.addView(preference.createView());
		}
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(rows);
		return scroll;
	}
}
