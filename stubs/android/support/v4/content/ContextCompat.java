// Stand-in for the support library's ContextCompat: hands on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;

public class ContextCompat {
	public static ColorStateList getColorStateList(Context context, int id) {
		return context.getColorStateList(id);
	}
}
