package au.edu.uq.uqnav;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;

/** Test helper: what a screen shows a person, as text. */
final class Screens {

	/** The visible texts, pictures and list rows of an activity, one line each. */
	static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		describe(activity.getWindow().getDecorView(), out);
		out.append("options menu:");
		Menu menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) out.append(" [").append(menu.getItem(i).getTitle()).append(']');
		return out.append('\n').toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view instanceof Checkable ? (((Checkable) view).isChecked() ? "[on] " : "[off] ") : "")
					.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof Checkable) {
			out.append(((Checkable) view).isChecked() ? "[on]\n" : "[off]\n");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			CharSequence description = view.getContentDescription();
			out.append("[picture").append(description == null ? "" : ": " + description).append("]\n");
		}
		if (view instanceof AdapterView && !(view instanceof AbsListView && ((AbsListView) view).getChildCount() > 0)) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				describe(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The options menu as the activity prepares it. */
	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}
}
