package com.nornetec.arielle.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Null-tolerant string helpers.
 */
public final class StringUtils {

    public static boolean isNotEmpty(String input) {
        return input != null && input.length() > 0;
    }

    /**
     * Accepts any CharSequence, so builders can be checked without toString.
     */
    public static boolean isEmptyOrNull(CharSequence input) {
        return input == null || input.length() == 0;
    }

    /**
     * Returns the size of the collection as a string, or "null" if there is no collection.
     */
    public static <T> String countOrNull(Collection<T> input) {
        if (input == null) {
            return "null";
        }
        return String.valueOf(input.size());
    }

    /**
     * Returns input.toString(), or "null" if input is null.
     */
    public static String nullOrToString(Object input) {
        if (input == null) {
            return "null";
        }
        return input.toString();
    }

    /**
     * Joins the pieces with the separator, for example join(",", ["a","b","c"], 1) gives "b,c".
     */
    public static String join(String separator, String[] pieces) {
        return join(separator, pieces, 0);
    }

    public static String join(String separator, String[] pieces, int skip) {
        return join(separator, Arrays.asList(pieces), skip);
    }

    public static String join(String separator, String[] pieces, int skip, int count) {
        return join(separator, Arrays.asList(pieces), skip, count);
    }

    public static String join(String separator, List<String> pieces) {
        return join(separator, pieces, 0);
    }

    public static String join(String separator, List<String> pieces, int skip) {
        return join(separator, pieces, skip, pieces.size() - skip);
    }

    /**
     * Empty when skip is at or past the end. If skip+count exceeds the size, get throws
     * IndexOutOfBoundsException; count 0 or less still outputs the piece at skip.
     */
    public static String join(String separator, List<String> pieces, int skip, int count) {
        StringBuilder builder = new StringBuilder();
        if (pieces.size() > skip) {
            builder.append(pieces.get(skip));
            for (int i = skip + 1; i < skip + count; i++) {
                builder.append(separator);
                builder.append(pieces.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * Changes a possibly multiline string to a single line.
     * <p>
     * Replaces tabs, newlines, carriage return line feed, new page, back space
     * with two characters backslash and the corresponding letter (tab is
     * replaced with \t for example).
     * </p>
     * 
     * @param str string to single line.
     * @return a single line string representing the original string.
     */
    public static String singleLine(String str) {
        if (str == null) {
            return "";
        }

        // replaceAll takes a regex and a replacement where a backslash is an escape, so "\\\\t" in
        // source produces the two characters \ and t. Note that \b in a regex is a word boundary,
        // not backspace.
        str = str.replaceAll("\t", "\\\\t");
        str = str.replaceAll("\n", "\\\\n");
        str = str.replaceAll("\r", "\\\\r");
        str = str.replaceAll("\f", "\\\\f");
        str = str.replaceAll("\b", "\\\\b");

        return str;
    }


    /**
     * Capitalizes the first letter of every sentence.
     */
    public static String capitalizeSentences(String string) {
        // Returns null and empty input as given.
        if ((string == null) || (string.isEmpty())) {
            return string;
        }
        boolean capitalize = true;
        StringBuilder sb = new StringBuilder(string);
        // Iterate through each character of the string
        for (int pos = 0; pos < sb.length(); pos++) {
            // Only '.' ends a sentence; '!' and '?' do not.
            if (sb.charAt(pos) == '.') {
                // Found a period. So capitalize next non-whitespace character.
                capitalize = true;
            } else if (capitalize && (!Character.isWhitespace(sb.charAt(pos)))) {
                // Uppercase the character
                sb.setCharAt(pos, Character.toUpperCase(sb.charAt(pos)));
                // Already uppercased. So no longer need to do it
                capitalize = false;
            }
        }
        return sb.toString();
    }
}
