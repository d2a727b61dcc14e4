package com.nornetec.arielle.util;

import com.google.common.base.Splitter;

import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordUtils {

    /**
     * Split points are zero-width: before every whitespace char, and between whitespace and a
     * following letter or digit, so each piece keeps its leading whitespace.
     */
    private static final String WORD_SEPARATOR_REGEX = "(?=[\\p{Space}])|((?<=\\p{Space})(?=\\p{Alnum}))";

    /**
     * Compiled once and shared; Pattern is immutable and safe for concurrent use.
     */
    private static final Pattern WORD_SEPARATOR_PATTERN = Pattern.compile(WORD_SEPARATOR_REGEX);

    /**
     * Zero-width split before each uppercase letter, so "CamelCase" becomes "Camel" and "Case".
     */
    private static final String CAMEL_CASE_SEPARATOR_REGEX = "(?=\\p{javaUpperCase})";

    private static final Pattern CAMEL_CASE_SEPARATOR_PATTERN = Pattern.compile(CAMEL_CASE_SEPARATOR_REGEX);

    private static final Splitter CAMEL_CASE_SPLITTER = Splitter.on(CAMEL_CASE_SEPARATOR_PATTERN);

    /**
     * Makes a capital letter from a single character string.
     * </p> If the string is empty nothing is done.
     * </p> If the string is longer than one character this returns the string with the first character capital. Does
     * not affect the rest of the string.
     */
    public static String capitalize(String input) {
        // Empty input is returned as is; substring(0, 1) would throw on it. Null input throws
        // NullPointerException here.
        if (input.length() == 0) {
            return input;
        }
        String head = input.substring(0, 1);
        String tail = input.substring(1);
        // Locale.ROOT keeps the result independent of the default locale.
        return head.toUpperCase(Locale.ROOT) + tail;
    }

    /**
     * Capitalize the first character of each word in given input string.
     * <p>
     * Examples:
     * <p>
     * <pre>
     * capitalizeWords("Some word") -> "Some Word"
     * capitalizeWords("sOme wORd   ") -> "SOme WORd   "
     * </pre>
     *
     * @param input
     *            to capitalize.
     * @return new string with the first character of every word capitalized
     */
    public static String capitalizeWords(String input) {
        StringBuilder builder = new StringBuilder();
        Matcher matcher = WORD_SEPARATOR_PATTERN.matcher(input);

        // Input up to the first separator forms the first word, even when it is empty.
        int prevPos = 0;
        while (matcher.find()) {
            MatchResult match = matcher.toMatchResult();
            int newPos = match.start();
            // Whitespace runs split into one-char pieces; capitalize leaves those unchanged, so
            // spacing survives exactly.
            String word = input.substring(prevPos, newPos);
            builder.append(capitalize(word));
            prevPos = newPos;
        }
        // The text after the last separator is never emitted inside the loop and is appended here.
        String word = input.substring(prevPos, input.length());
        builder.append(capitalize(word));

        return builder.toString();
    }

    /**
     * Takes a CamelCase string and returns it humanized like this: "Camel Case String"
     */
    public static String camelCaseToWords(String camelCaseName) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String word : CAMEL_CASE_SPLITTER.split(camelCaseName)) {
            if (index > 0) {
                builder.append(" ");
            }
            // Trimming drops whitespace that was already in the input before an uppercase letter,
            // so no double spaces appear.
            builder.append(word.trim());
            index++;
        }
        return builder.toString();
    }

}
