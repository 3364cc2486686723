package au.edu.uq.uqnav;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's tests: each runs on a fresh application, and this tells what a screen shows a
 * person, as text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The process-wide singletons outlive a test's application; the next test starts anew. */
	@After
	public void resetSingletons() {
		// Each class keeps its singleton in a static field named instance; clearing it makes the
		// next getInstance build a new one.
		for (Class<?> type : new Class<?>[] { CampusDatabase.class, SettingsStore.class,
				FavouritesManager.class, GoogleAnalytics.class }) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		// The AppSession instance is final, so only its campus is reset.
		AppSession.getInstance().setCampusId(0);
		// These caches live on singletons that are never rebuilt, so their contents are cleared
		// instead.
		ReflectionHelpers.<Map<?, ?>>getField(PathCache.INSTANCE, "cache").clear();
		ReflectionHelpers.<Map<?, ?>>getField(GeometryLoader.INSTANCE, "cache").clear();
	}

	/** The analytics hits logged so far. */
	static String hits() {
		StringBuilder out = new StringBuilder();
		// Analytics hits are read back from the log under the tag "Analytics".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) out.append(item.msg).append('\n');
		return out.toString();
	}

	/** How many file descriptors and other guarded resources were opened and not closed so far. */
	static int unclosed() {
		// Errors accumulate across the test, so callers compare the count before and after an
		// action.
		return ShadowCloseGuard.getErrors().size();
	}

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
		// Invisible and gone views, along with everything inside them, are left out.
		if (view.getVisibility() != View.VISIBLE) return;
		// A TextView with empty text falls through, so an empty check box still prints its state.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view instanceof Checkable ? (((Checkable) view).isChecked() ? "[on] " : "[off] ") : "")
					.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof Checkable) {
			out.append(((Checkable) view).isChecked() ? "[on]\n" : "[off]\n");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			CharSequence description = view.getContentDescription();
			out.append("[picture").append(description == null ? "" : ": " + description).append("]\n");
		}
		// Until an AbsListView has laid out children, its rows come from the adapter. After that
		// the children are walked, so only the rows shown are printed.
		if (view instanceof AdapterView && !(view instanceof AbsListView && ((AbsListView) view).getChildCount() > 0)) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Passing no convertView makes the adapter build each row anew.
				describe(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The visible texts of a list row, joined by " | ". */
	static String rowText(View row) {
		StringBuilder out = new StringBuilder();
		describe(row, out);
		// Trimming first removes the trailing newline, so no "|" appears at the end.
		return out.toString().trim().replace("\n", " | ");
	}

	/** The rows of a list as the person sees them. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Every adapter position is included, header rows too, whether or not it is on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(rowText(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Taps a list row as the list's item click does. */
	static void tapRow(ListView list, int position) {
		// The view passed is newly built rather than the one on screen; the click listener
		// receives it along with the position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Long-presses a list row; the context menu opens as a dialog of its items. */
	static AlertDialog longPress(ListView list, int position) {
		// Idling before and after setSelection lets the list lay out, so the row at the given
		// position is a child.
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count from the first visible position, not from the start of the adapter.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position + " is shown", row.performLongClick());
		// Here the context menu appears as the latest AlertDialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses an item of a context menu dialog by its label. */
	static void choose(AlertDialog menu, String label) {
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (menu.getListView().getAdapter().getItem(i).toString().equals(label)) {
				shadowOf(menu).clickOnItem(i);
				// Idling runs any work that the chosen item posted to the main thread.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** The context menu's item labels. */
	static List<String> labels(AlertDialog menu) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) labels.add(menu.getListView().getAdapter().getItem(i).toString());
		return labels;
	}

	/** The options menu as the activity prepares it. */
	static Menu menu(Activity activity) {
		// A new menu is created and prepared on each call, the same way the activity builds its
		// options menu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}
}
