/*
 * Static helpers that parse license key text and read fields out of type codes.
 * parseGenericLicenseKey removes all whitespace, upper-cases the input and accepts two
 * dash-separated layouts: product code and type code followed by four 5-character Base29 groups,
 * optionally with an 8-digit date before those groups. It returns the groups joined into one
 * 20-character data string. A type code may end in digits, which give an activation count, and the
 * other methods check code formats and produce a Base64 hash of a key.
 */
package com.nornetec.arielle.license.util;

import com.nornetec.cryptoutil.SecureHash;
import com.nornetec.cryptoutil.SecureHashSha512;
import com.google.common.io.BaseEncoding;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseKeyUtility {

	private static final Pattern whiteSpacePattern = Pattern
			.compile("\\s+");
	private static final SecureHash secureHash = new SecureHashSha512();

	/**
	 * Letters followed by digits, matched against the whole string: PROS10 splits into PROS and
	 * 10, while PROS on its own or 10 on its own does not match.
	 */
	private static final String typeCodeParts = "^([A-Z]+)([0-9]+)$";
	private static final Pattern typeCodePartsPattern = Pattern
			.compile(typeCodeParts);

	/**
	 * One to seven upper-case letters or digits, used for both product and type codes.
	 */
	private static final String prefixPartRegex = "[A-Z0-9]{1,7}";
	private static final String datePartRegex = "[0-9]{8}";

	/**
	 * Five characters from the same Base29 alphabet the checksum uses; the two key patterns differ
	 * by the date group and so by their dash count, so at most one of them can match.
	 */
	private static final String dataPartRegex = "[2345679ACDEFHJKLMNPQRSTUVWXYZ]{5}";

	private static final Pattern licenseKeyPattern = Pattern
			.compile("^(" + prefixPartRegex + ")-" + "(" + prefixPartRegex
					+ ")-" + "(" + dataPartRegex + ")-" + "(" + dataPartRegex
					+ ")-" + "(" + dataPartRegex + ")-" + "(" + dataPartRegex
					+ ")$");

	private static final Pattern licenseKeyPatternDated = Pattern
			.compile("^(" + prefixPartRegex + ")-" + "(" + prefixPartRegex
					+ ")-" + "(" + datePartRegex + ")-" + "(" + dataPartRegex
					+ ")-" + "(" + dataPartRegex + ")-" + "(" + dataPartRegex
					+ ")-" + "(" + dataPartRegex + ")$");

	private static final Pattern prefixPartPattern = Pattern
			.compile("^" + prefixPartRegex + "$");

	public static String getSha512Base64Hash(final String key) {
		final byte[] hash = secureHash.hashToBytes(key);
		String encoded = BaseEncoding.base64().encode(hash);
		encoded = whiteSpacePattern.matcher(encoded).replaceAll("");
		return encoded;
	}

	/**
	 * Returns the code unchanged when it has no trailing number, such as PROS, and strips the
	 * number otherwise, so PROS10 gives PROS.
	 */
	public static String getTypeCodeWithoutNumber(final String typeCode) {
		final Matcher m = typeCodePartsPattern.matcher(typeCode);
		if (!m.matches()) {
			return typeCode;
		}
		return m.group(1);
	}

	public static int getOriginalActivationCountFromKey(final String key) {
		final ParsedLicenseKey parsed = parseGenericLicenseKey(key);
		return getOriginalActivationCountFromTypeCode(parsed.getTypeCode());
	}

	/**
	 * Returns 0 when there is no trailing number; digits beyond the int range make parseInt throw
	 * NumberFormatException.
	 */
	public static int getOriginalActivationCountFromTypeCode(
			final String typeCode) {
		final Matcher m = typeCodePartsPattern.matcher(typeCode);
		if (!m.matches()) {
			return 0;
		}
		final String numberString = m.group(2);
		return Integer.parseInt(numberString);
	}

	public static boolean checkProductCodeFormat(final String productCode) {
		final Matcher m = prefixPartPattern.matcher(productCode);
		return m.matches();
	}

	public static boolean checkTypeCodeFormat(final String productCode) {
		final Matcher m = prefixPartPattern.matcher(productCode);
		return m.matches();
	}

	public static ParsedLicenseKey parseGenericLicenseKey(String input) {
		// Whitespace anywhere is removed before matching, so a key typed with spaces or line
		// breaks still parses.
		input = whiteSpacePattern.matcher(input).replaceAll("");
		// Locale.ROOT keeps the upper-casing independent of the default locale.
		input = input.toUpperCase(Locale.ROOT);

		final Matcher matcher = licenseKeyPattern.matcher(input);
		final Matcher datedMatcher = licenseKeyPatternDated.matcher(input);

		final boolean basicMatches = matcher.matches();
		final boolean datedMatches = datedMatcher.matches();

		if (!matcher.matches() && !datedMatches) {
			throw new IllegalArgumentException(
					"Input does not look like license key:" + input);
		}
		final ParsedLicenseKey result = new ParsedLicenseKey();

		// Data is the four 5-character groups concatenated, always 20 characters; the end date is
		// set only in the dated branch.
		if (basicMatches) {
			assert matcher.groupCount() == 6;
			result.setData(matcher.group(3) + matcher.group(4)
					+ matcher.group(5) + matcher.group(6));
			result.setProductCode(matcher.group(1));
			result.setTypeCode(matcher.group(2));
		} else {
			assert datedMatcher.groupCount() == 7;
			result.setData(datedMatcher.group(4) + datedMatcher.group(5)
					+ datedMatcher.group(6) + datedMatcher.group(7));
			result.setProductCode(datedMatcher.group(1));
			result.setTypeCode(datedMatcher.group(2));
			result.setEndDate(datedMatcher.group(3));
		}
		return result;
	}
}
