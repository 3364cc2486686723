package au.edu.uq.uqnav.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class ResultHeaders {

	/**
	 * The tappable header row above a result list, e.g. "3 results found - show all on map".
	 */
	public static TextView createResultCountHeader(int count, Context context) {
		TextView header = new TextView(context);
		// The count is used as given, so 1 reads as "1 results found".
		header.setText(count + " results found - show all on map");
		// A size given without a unit is in scaled pixels.
		header.setTextSize(14);
		header.setTextColor(Color.parseColor("#51247a"));
		header.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		header.setBackgroundColor(Color.parseColor("#e8e0f0"));
		// Padding is in raw pixels, not dp.
		header.setPadding(8, 10, 0, 10);
		// The header is made clickable but gets no listener here; the caller attaches the click
		// action.
		header.setClickable(true);
		return header;
	}
}
