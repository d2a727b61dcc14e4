/*
 * Turns loose version strings into fixed-width strings so that plain string comparison orders
 * them. normalizeVersionNumber lowercases the input and matches it against a pattern whose five
 * groups are up to four dot-separated parts and a flavor after whitespace. It then pads each group
 * to six characters. The comparison methods normalize both arguments with the lax pattern and
 * compare the results. The file-name pair maps the 34-character form to and from an underscore
 * form, and isVersionNumber applies the stricter pattern.
 */
package com.nornetec.arielle.util;

import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for normalizing version number strings for processing.
 *
 * A normalized version number has up to four dot separated parts, each padded
 * with zeros to six characters, followed by a space and a flavor part padded
 * with spaces to six characters. Normalized version numbers are 34 characters
 * long and can be compared as plain strings.
 */
public class VersionNumberUtil {

    private static final String NUMBER_PADDING = "0";
    private static final String FLAVOR_SEPARATOR = " ";
    private static final String FLAVOR_PADDING = " ";

    public static final String SEPARATOR = ".";

    /**
     * The five groups are four numeric parts plus the flavor.
     */
    public static final int VERSION_NUMBER_PARTS = 5;
    /**
     * Parts may hold any characters except dots and whitespace; the first part is one to six
     * characters, the others zero to six, and every group is optional.
     */
    public static final String LAX_VERSION_NUMBER_REGEX = "\\s*([^\\.\\s]{1,6})?(?:\\.([^\\.\\s]{0,6}))?(?:\\.([^\\.\\s]{0,6}))?(?:\\.([^\\.\\s]{0,6}))?(?:\\s+([^\\.\\s]{0,6}))?\\s*";
    public static final Pattern LAX_VERSION_NUMBER_PATTERN = Pattern.compile(LAX_VERSION_NUMBER_REGEX);

    /**
     * Applied only after lowercasing, so uppercase input still matches; the first part must start
     * with a digit.
     */
    public static final String STRICTER_VERSION_NUMBER_REGEX  = "\\s*([0-9][0-9a-z]{0,4})?(?:\\.([0-9a-z]{0,5}))?(?:\\.([0-9a-z]{0,5}))?(?:\\.([0-9a-z]{0,5}))?(?:\\s+([0-9a-z]{0,5}))?\\s*";
    public static final Pattern STRICTER_VERSION_NUMBER_PATTERN = Pattern.compile(STRICTER_VERSION_NUMBER_REGEX);

    private static final String STRICT_VERSION_NUMBER_REGEX = "\\s*([\\p{Alnum}]{0,5})?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\s+([\\p{Alnum}]{0,5}))?\\s*";
    public static final Pattern STRICT_VERSION_NUMBER_PATTERN = Pattern.compile(STRICT_VERSION_NUMBER_REGEX);

    public static final int NORMALIZED_ZERO_COUNT = 6;

    /**
     * The fourth part starts after three six-character parts and three dots: 3 times 7 is 21.
     */
    private static final int FOURTH_PART_START_INDEX = 21;

    public static final ImmutableList<String> SEPARATOR_PER_POSITION = ImmutableList.of("", SEPARATOR, SEPARATOR, SEPARATOR, FLAVOR_SEPARATOR);
    public static final ImmutableList<String> PADDING_CHAR_PER_POSITION = ImmutableList.of(NUMBER_PADDING, NUMBER_PADDING, NUMBER_PADDING, NUMBER_PADDING, FLAVOR_PADDING);

    public static final String ZERO = "000000.000000.000000.000000";

    public static final int NORMALIZED_NUMBER_LENGTH = ZERO.length() + 1 + NORMALIZED_ZERO_COUNT;

    public static final int NORMALIZED_NUMBER_LENGTH_NO_FLAVOR = ZERO.length();

    public static String normalizeVersionNumber(String input) {
        return normalizeVersionNumber(input, LAX_VERSION_NUMBER_PATTERN);
    }

    public static String normalizeVersionNumberToFileName(String input) {
        return normalizeVersionNumber(input, LAX_VERSION_NUMBER_PATTERN)
                    .replace(" ", "_")
                    .replace(SEPARATOR, "_");
    }

    /**
     * Expects the 34-character file-name form: underscores in the first 27 characters become dots,
     * later ones become spaces, and trim removes the trailing spaces left when the flavor is
     * empty. Any other length throws IllegalArgumentException.
     */
    public static String normalizedVersionNumberFromFileName(String input) {
        if (input.length() != NORMALIZED_NUMBER_LENGTH) {
            throw new IllegalArgumentException("Version " + input + " is wrong length. Expected " + NORMALIZED_NUMBER_LENGTH);
        }
        String replaced = input.substring(0, NORMALIZED_NUMBER_LENGTH_NO_FLAVOR).replace("_", SEPARATOR) +
                          input.substring(NORMALIZED_NUMBER_LENGTH_NO_FLAVOR, NORMALIZED_NUMBER_LENGTH).replace("_", FLAVOR_SEPARATOR);
        return replaced.trim();
    }

    private static String normalizeVersionNumber(String input, Pattern pattern) {
        if(input == null) {
            throw new IllegalArgumentException("Input does not look like version number: " + null);
        }
        input = input.toLowerCase(Locale.ROOT);
        Matcher m = pattern.matcher(input);

        // Example: "1.2.3" matches with groups 1, 2 and 3 and two null groups, and the loop builds
        // "000001.000002.000003.000000" followed by seven spaces (separator plus six padding).
        if (!m.matches()) {
            throw new IllegalArgumentException("Input does not look like version number: " + input);
        }
        StringBuilder normalized = new StringBuilder();
        for (int i = 0; i < VERSION_NUMBER_PARTS; i++) {
            normalized.append(SEPARATOR_PER_POSITION.get(i));
            padWith(normalized, m.group(i + 1), NORMALIZED_ZERO_COUNT, PADDING_CHAR_PER_POSITION.get(i));
        }
        return normalized.toString();
    }

    public static boolean isGreaterThan(String a, String b) {
        return normalizeVersionNumber(a).compareTo(normalizeVersionNumber(b)) > 0;
    }

    public static boolean fourthComponentIsGreaterThan(String a, String b) {
        return getFourthComponent(a).compareTo(getFourthComponent(b)) > 0;
    }

    public static boolean fourthComponentIsGreaterThanOrEqual(String a, String b) {
        return getFourthComponent(a).compareTo(getFourthComponent(b)) >= 0;
    }

    public static String getFourthComponent(String a) {
        return normalizeVersionNumber(a).substring(FOURTH_PART_START_INDEX, NORMALIZED_NUMBER_LENGTH_NO_FLAVOR);
    }

    public static boolean isGreaterThanOrEqual(String a, String b) {
        return normalizeVersionNumber(a).compareTo(normalizeVersionNumber(b)) >= 0;
    }

    public static boolean isEqual(String a, String b) {
        return normalizeVersionNumber(a).equals(normalizeVersionNumber(b));
    }

    /**
     * Padding goes before the field, so numeric parts become right-aligned: "10" gives "000010",
     * which sorts after "000009". A null field yields only padding, and a field of count or more
     * characters gets none.
     */
    static void padWith(StringBuilder builder, String field, int count, String pad) {
        int fieldLength = 0;
        if (field != null) {
            fieldLength = field.length();
        }
        for(int i = 0; i < count - fieldLength; i++) {
            builder.append(pad);
        }
        if (field != null) {
            builder.append(field);
        }
    }

    public static boolean isVersionNumber(String input) {
        if(input == null) {
            return false;
        }
        // The blank and "0" checks use the trimmed text, while normalization gets the original,
        // whose surrounding whitespace the pattern allows.
        String trimmed = input.trim();
        if(trimmed.length() == 0 || trimmed.equals("0")) {
            return false;
        }
        try {
            String normalized = VersionNumberUtil.normalizeVersionNumber(input, STRICTER_VERSION_NUMBER_PATTERN);
            // Example: "1.2" normalizes to "000001.000002.000000.000000" plus seven spaces, which
            // sorts after ZERO, so the result is true; "v1" fails the stricter pattern because the
            // first part must start with a digit, and the thrown exception yields false.
            return normalized.compareTo(ZERO) >= 0;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }


}
