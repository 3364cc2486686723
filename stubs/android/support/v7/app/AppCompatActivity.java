// Stand-in for the support library's AppCompatActivity (not served by any registry here):
// a plain framework Activity whose action bar comes from the theme.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	/** The support action bar. */
	public ActionBar getSupportActionBar() {
		// Never null here; AppCompatActivity gives null without an action bar.
		return new ActionBar(getActionBar());
	}
}
