package au.edu.uq.uqnav.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * The outline colour for a fill colour: the same hue, 40% darker.
	 */
	public static int getStrokeColor(String hex) {
		float[] hsv = new float[3];
		Color.colorToHSV(Color.parseColor(hex), hsv);
		// Scaling only the value keeps hue and saturation, so a value of 1.0 becomes 0.6.
		hsv[2] = hsv[2] * 0.6f;
		return Color.HSVToColor(hsv);
	}
}
