/*
 * isBlank: true for null, empty or whitespace-only text.
 */
package unnamed;

public final class StringUtils {
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
