/*
 * Makes one lazily built ListView the whole content of an AppCompat activity.
 */
package au.edu.uq.uqnav.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An activity with an action bar whose content is a single list.
 */
public class ActionBarListActivity extends AppCompatActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the list and installs it as content at creation, before any adapter is set.
		getListView();
	}

	/**
	 * Later calls return the same list, and only the first call sets the content view.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = new ListView(this);
			listView.setId(android.R.id.list);
			setContentView(listView);
		}
		return listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}
}
