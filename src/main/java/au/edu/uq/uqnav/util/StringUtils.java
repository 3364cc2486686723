/*
 * Blank checks in which null and whitespace-only strings both count as empty.
 */
package au.edu.uq.uqnav.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean hasText(String text) {
		return !isEmpty(text);
	}
}
