/*
 * A Gallery that ignores flings and amplifies drags. After each scroll it stores the selected
 * position in AppSession and, if an activity is attached, refreshes that activity's label, index
 * and arrows.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CampusGallery extends Gallery {

	private CampusActivity activity;

	public CampusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusActivity getActivity() {
		return activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returning true without calling super means a fling never moves the gallery.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// A 10-pixel drag scrolls 16 pixels.
		super.onScroll(e1, e2, (float) (distanceX * 1.6), (float) (distanceY * 1.6));

		AppSession.getInstance().setCurrentIndex(this.getSelectedItemPosition());

		CampusActivity activity = getActivity();
		if (activity != null) {
			activity.updateCampusLabel();
			// The reload must come before updateArrowVisibility, which reads the activity's
			// currentIndex.
			activity.reloadCurrentIndex();
			activity.updateArrowVisibility();
		}

		return true;
	}

	public void setActivity(CampusActivity activity) {
		this.activity = activity;
	}
}
