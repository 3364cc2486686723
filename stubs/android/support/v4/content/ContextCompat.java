// Stand-in for the support library's ContextCompat: hands on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Process;

public class ContextCompat {
	public static ColorStateList getColorStateList(Context context, int id) {
		return context.getColorStateList(id);
	}

	/** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
