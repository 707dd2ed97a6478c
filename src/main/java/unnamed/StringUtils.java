/*
 * cutAt keeps the prefix before a delimiter; for example, "a,b" with ',' gives "a".
 */
package unnamed;

public final class StringUtils {
    /** The part before the first delimiter, or the whole string when there is none. */
    public static String cutAt(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }
}
