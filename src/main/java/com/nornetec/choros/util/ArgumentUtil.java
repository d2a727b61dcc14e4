package com.nornetec.choros.util;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArgumentUtil {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationData.class);;
    private static final int INSIDE_STRING = 0;
    private static final int INSIDE_QUOTATION = 1;
    private static final int BETWEEN_STRINGS = 2;

    /**
     * Simple helper to find the value of an argument given as the switch followed by the value.
     *
     * @return Value as int, defValue if the switch is not present
     */
    public static int getIntValue(
            String argument,
            ImmutableList<String> argumentList,
            int defValue) {
        // take the first argument starting with the switch
        Optional<String> first = argumentList.stream().filter(a -> a.startsWith(argument)).findFirst();
        // When the switch is absent, the default is formatted back onto the switch so the parsing
        // path below is the same either way.
        String s = first.orElse(String.format("%s%d", argument, defValue));
        // The value is whatever follows the switch in the same token, so "-n4" gives 4; a switch
        // given as a separate token with no value fails to parse.
        String value = s.substring(argument.length());
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            // Any non-numeric suffix becomes an IllegalArgumentException, not a
            // NumberFormatException.
            throw new IllegalArgumentException("unable to comprehend " + s + " as a gpu count");
        }
    }

    /**
     * Simple helper to find the value of an argument given as the switch followed by the value.
     *
     * @return Value as long, defValue if the switch is not present
     */
    public static long getLongValue(
            String argument,
            ImmutableList<String> argumentList,
            long defValue) {
        // take the first argument starting with the switch
        Optional<String> first = argumentList.stream().filter(a -> a.startsWith(argument)).findFirst();
        // Same lookup as getIntValue, but parsed as long; the first token starting with the switch
        // wins, so a longer switch sharing the prefix can be picked up instead.
        String s = first.orElse(String.format("%s%d", argument, defValue));
        String value = s.substring(argument.length());
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("unable to comprehend " + s + " as a gpu count");
        }
    }

    /**
     * Returns an array which contains the decoded form of the encoded arguments, or null if decoding fails.
     */
    public static String[] getCommandLineStringPair(CommandLine line) throws ParseException {
        try {
            // The encoded parameters are Base64 of UTF-16 text; a missing option or bad Base64
            // lands in the catch and yields null.
            String decoded = new String(Base64.getDecoder().decode(line.getOptionValue("encodedParameters")),
                    Charsets.UTF_16);
            return decodedStringParser(decoded.trim());
        } catch (Exception e) {
            logger.error("getCommandLineStringPair(CommandLine line) - " + "Exception=" + e.toString());
            return null;
        }
    }

    /**
     * Returns an array which contains the decoded form of the encoded arguments, or null if decoding fails.
     */
    public static String[] getCommandLineStringPair(String line) throws ParseException {
        try {
            // The MIME decoder ignores line breaks and other non-Base64 characters, unlike the
            // plain decoder used for the CommandLine form.
            String decoded = new String(Base64.getMimeDecoder().decode(line), Charsets.UTF_16);
            return decodedStringParser(decoded.trim());
        } catch (Exception e) {
            logger.error("getCommandLineStringPair(String line) - " + "line=" + line + " Exception=" + e.toString());
            return null;
        }
    }

    /**
     * Returns the next parser state; quote characters are kept in the output, not stripped.
     */
    private static int handleCharacter(final char c, StringBuilder currentString) {
        // append the character; a quote signals a quotation boundary
        switch (c) {
            case '"':
                currentString.append(c);
                return INSIDE_QUOTATION;
            default:
                currentString.append(c);
                return INSIDE_STRING;
        }
    }

    /**
     * Splits on whitespace outside double quotes, so "a \"b c\" d" gives a, "b c" (quotes kept)
     * and d; empty input gives an empty array.
     */
    public static String[] decodedStringParser(String decodedString) {
        //parse decoded string to a list of elements
        int state = BETWEEN_STRINGS;
        List<String> list = new ArrayList<>();
        char[] chars = decodedString.toCharArray();
        StringBuilder currentString = new StringBuilder();
        // The extra iteration feeds a space at the end so the last element is flushed into the
        // list.
        for (int i = 0; i < chars.length + 1; i++) {
            char c;
            if (i < chars.length) {
                c = chars[i];
            } else {
                // trailing whitespace terminates the last element
                c = ' ';
            }
            switch (state) {
                case INSIDE_STRING: {
                    if (Character.isWhitespace(c)) {
                        list.add(currentString.toString());
                        currentString = new StringBuilder();
                        state = BETWEEN_STRINGS;
                    } else {
                        state = handleCharacter(c, currentString);
                    }
                    break;
                }
                case INSIDE_QUOTATION: {
                    // A quote inside a quotation returns INSIDE_QUOTATION, which is flipped to
                    // INSIDE_STRING to close it; any other character is flipped back to stay
                    // inside.
                    state = handleCharacter(c, currentString);
                    if (state == INSIDE_QUOTATION) {
                        state = INSIDE_STRING;
                    } else if (state == INSIDE_STRING) {
                        state = INSIDE_QUOTATION;
                    }
                    break;
                }
                case BETWEEN_STRINGS:
                    if (Character.isWhitespace(c)) {
                        //stay in between strings
                    } else {
                        state = handleCharacter(c, currentString);
                    }
                    break;
                default:
                    throw new RuntimeException("broken parser, pls fix code.");
            }

        }
        String[] decodedArray = new String[list.size()];
        decodedArray = list.toArray(decodedArray);
        return decodedArray;
    }
}
