/*
 * Models a version number of up to four numeric parts plus a flavor code that names a platform and
 * bitness, for example "2.1.3 s64". Strings are read through one regex whose groups feed
 * parsePosition in order, filling the numbers, the count of parts given and the flavor. That count
 * drives toString, so a parsed value prints back with the same number of parts, and Jackson uses
 * toString and the String constructor for JSON. Ordering looks only at the four numbers, while
 * equals and hashCode use the numbers and the flavor.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {

	/**
	 * Zero-based part index of the flavor token, after the four numeric parts; parsePosition sends
	 * index 4 to Flavor.parseCode.
	 */
	public static final int FLAVOR_POSITION = 4;
	public static final int VERSION_NUMBER_NUMERIC_PARTS = 4;
	public static final int VERSION_NUMBER_PARTS = 5;

	/**
	 * Largest six-digit value, the most the pattern lets one part hold, so max() compares at least
	 * equal to any version parsed from a string.
	 */
	public static final int MAX_NUMERIC_PART = 999999;

	/**
	 * Matches every character that is not both ASCII and a letter or digit; getPackageFileString
	 * collapses runs of these into '-'.
	 */
	private static final CharMatcher matchNonAsciiDigitsAndLetters = CharMatcher.ASCII.and(CharMatcher.JAVA_LETTER_OR_DIGIT).negate();

	/**
	 * All parts zero with one numeric component and the default flavor; the instance isValid()
	 * returns false for it.
	 */
	public static Version min() {
		return new Version();
	}

	public static Version max() {
		return new Version(MAX_NUMERIC_PART, MAX_NUMERIC_PART, MAX_NUMERIC_PART, MAX_NUMERIC_PART);
	}

	public enum Platform {
		WINDOWS_DESKTOP("win"),
		STEAM("steam"),
		WEGAME("wegame"),
		ANDROID("android"),
		IOS("ios"),
		OSX("osx"),
		LINUX("linux");

		/**
		 * Set on the first call from the os.name property and reused after that; detection only
		 * ever yields OSX, WINDOWS_DESKTOP or LINUX.
		 */
		private static Platform detectedPlatform;

		private String shortName;

		private Platform(String shortName) {
			this.shortName = shortName;
		}

		public static Platform currentPlatform() {
			if (detectedPlatform == null) {
				// Lower-cased with Locale.ROOT so the checks below don't depend on the default
				// locale; a missing property gives "generic" and ends as LINUX.
				final String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ROOT);
				// Mac is tested before "win" because "darwin" contains "win" and would otherwise
				// be classed as Windows.
				if ((OS.contains("mac")) || (OS.contains("darwin"))) {
					detectedPlatform = OSX;
				} else if (OS.contains("win")) {
					detectedPlatform = WINDOWS_DESKTOP;
				} else {
					detectedPlatform = LINUX;
				}
			}
			return detectedPlatform;
		}

		public String getShortName() {
			return shortName;
		}
	}

	public enum Bitness {
		UNKNOWN,
		BIT64,
		BIT32,
		ARM
	}

	/**
	 * Each code is the suffix written after the numbers; all codes differ and fit the
	 * six-character token the pattern allows, and the empty code of WINDOWS_DESKTOP means no
	 * suffix is printed.
	 */
	public enum Flavor {
		WINDOWS_DESKTOP("", Platform.WINDOWS_DESKTOP, Bitness.UNKNOWN),
		WINDOWS_DESKTOP_32BIT("32", Platform.WINDOWS_DESKTOP, Bitness.BIT32),
		WINDOWS_DESKTOP_64BIT("64", Platform.WINDOWS_DESKTOP, Bitness.BIT64),
		WINDOWS_DESKTOP_ARM("ARM", Platform.WINDOWS_DESKTOP, Bitness.ARM),
		STEAM_32BIT("s32", Platform.STEAM, Bitness.BIT32),
		STEAM_64BIT("s64", Platform.STEAM, Bitness.BIT64),
		STEAM("s", Platform.STEAM, Bitness.UNKNOWN),
		STEAM_ARM("sARM", Platform.STEAM, Bitness.ARM),
		WEGAME_EXPERIENCE_64BIT("we64", Platform.WEGAME, Bitness.BIT64),
		WEGAME_ADVANCE_64BIT("wa64", Platform.WEGAME, Bitness.BIT64),
		WEGAME_32BIT("w32", Platform.WEGAME, Bitness.BIT32),
		WEGAME("w", Platform.WEGAME, Bitness.UNKNOWN),
		WEGAME_ARM("wARM", Platform.WEGAME, Bitness.ARM),
		DMA_IOS_VOL1("ios1", Platform.IOS, Bitness.UNKNOWN),
		DMA_IOS_VOL2("ios2", Platform.IOS, Bitness.UNKNOWN),
		DMA_IOS_VOL3("ios3", Platform.IOS, Bitness.UNKNOWN),
		DMA_ANDROID_VOL1("a1", Platform.ANDROID, Bitness.UNKNOWN),
		DMA_ANDROID_VOL2("a2", Platform.ANDROID, Bitness.UNKNOWN);

		private final String code;
		private final Platform platform;
		private final Bitness  bitness;

		Flavor(String code, Platform platform, Bitness bitness) {
			this.code = code;
			this.platform = platform;
			this.bitness = bitness;
		}

		private String getCode() {
			return code;
		}

		/**
		 * Exact, case-sensitive match by linear scan, so "arm" fails where "ARM" succeeds; an
		 * unknown code throws IllegalArgumentException.
		 */
		public static Flavor parseCode(String match) {
			for (Flavor flavor : Flavor.values()) {
				if (flavor.getCode().equals(match)) {
					return flavor;
				}
			}
			throw new IllegalArgumentException("Uknown version flavor " + match);
		}

		public Platform getPlatform() {
			return platform;
		}

		public Bitness getBitness() {
			return bitness;
		}

		/**
		 * Declared after the constants because enum constants must come first in the body.
		 */
		public static final Flavor DEFAULT = WINDOWS_DESKTOP;
	}



	/**
	 * Ordinals index the numbers array (MAJOR 0 to MICRO 3), so reordering these changes which
	 * part each getter and setter reads.
	 */
	public enum NumberNames {
		MAJOR,
		MINOR,
		BUILD_NUMBER,
		MICRO
	}

	public static final String SEPARATOR = ".";
	/**
	 * Every group may be empty, so "" or blanks match and parse to 0 with one component. A seventh
	 * digit spills into the flavor group: "1234567" gives major 123456 and flavor "7", which
	 * parseCode rejects; "2.1 64" gives WINDOWS_DESKTOP_64BIT.
	 */
	public static final String ONLY_DIGITS_VERSION_NUMBER_REGEX =
	        "\\s*([0-9]{0,6})?"
	                + "(?:\\" + SEPARATOR + "([0-9]{0,6}))?" // optional minor
	                + "(?:\\" + SEPARATOR + "([0-9]{0,6}))?" // optional build number
	                + "(?:\\" + SEPARATOR + "([0-9]{0,6}))?" // optional micro
	                + "(?:\\s*([0-9a-zA-Z]{0,6}))?"
	                + "\\s*";
	public static final Pattern ONLY_DIGITS_VERSION_NUMBER_PATTERN = Pattern.compile(ONLY_DIGITS_VERSION_NUMBER_REGEX);

	/**
	 * Number of numeric parts given explicitly, from 1 to 4; parts beyond it are still stored as
	 * 0.
	 */
	private int numericComponents = 1;
	/**
	 * Boxed Integer so Joiner can join a slice from Arrays.copyOf directly; length stays 4.
	 */
	private final Integer[] numbers = new Integer[] {0,0,0,0};

	private Flavor flavor = Flavor.DEFAULT;

	/**
	 * Copies the numbers and the part count but takes the new flavor; getWithoutFlavor relies on
	 * it.
	 */
	public Version(Version other, Flavor flavor) {
		for (int i=0; i<numbers.length; i++) {
			numbers[i] = other.numbers[i];
		}
		this.numericComponents = other.numericComponents;
		this.flavor = flavor;
	}

	public Version() {
	}

	@JsonCreator
	public Version(String version) {
		parseVersion(this, version);
	}

	/**
	 * Takes one to four parts, and the part count equals the argument count, so new Version(2, 1)
	 * prints "2.1"; zero or five or more throw.
	 */
	public Version(int... numbers) {
		setNumbers(numbers);
	}

	public Version(int major, int minor, int build, int micro) {
		setNumbers(major, minor, build, micro);
	}

	public Version(int major, int minor, int build, int micro, Flavor flavor) {
		setNumbers(major, minor, build, micro);
		this.flavor = flavor;
	}

	private void setNumbers(int... newNumbers) {
		if (newNumbers.length == 0) {
			throw new IllegalArgumentException("Too few components");
		} else if (newNumbers.length > VERSION_NUMBER_NUMERIC_PARTS) {
			throw new IllegalArgumentException("Too many components");
		}
		numericComponents = newNumbers.length;
		for (int i=0; i< VERSION_NUMBER_NUMERIC_PARTS; i++) {
			if (i<newNumbers.length) {
				numbers[i] = newNumbers[i];
			} else {
				// Slots past the given parts are zeroed so reusing the instance leaves no old
				// values.
				numbers[i] = 0;
			}
		}
	}

	public int getMajor() {
		return numbers[NumberNames.MAJOR.ordinal()];
	}

	public int getMinor() {
		return numbers[NumberNames.MINOR.ordinal()];
	}

	public int getBuildNumber() {
		return numbers[NumberNames.BUILD_NUMBER.ordinal()];
	}

	public int getMicro() {
		return numbers[NumberNames.MICRO.ordinal()];
	}

	public boolean isValid() {
		for (int i=0; i< VERSION_NUMBER_NUMERIC_PARTS; i++) {
			if (numbers[i] > 0) {
				return true;
			}
		}
		return false;
	}

	public static Version parseVersion(String versionString) {
		Version version = new Version();
		parseVersion(version, versionString);
		return version;
	}

	/**
	 * Only tests that the string fits the pattern; unlike the instance method it ignores the
	 * numbers, and the flavor token is not looked up here.
	 */
	public static boolean isValid(String versionString) {
		Matcher m = ONLY_DIGITS_VERSION_NUMBER_PATTERN.matcher(versionString);
		return m.matches();
	}

	static void parseVersion(Version version, String versionString) {
		// The count, numbers and flavor are reset before matching, so reparsing an existing
		// instance gives the same result as a fresh parse. A null string changes nothing else.
		version.numericComponents = 1;
		Arrays.fill(version.numbers, 0);
		version.flavor = Flavor.DEFAULT;
		if (versionString != null) {
			Matcher m = ONLY_DIGITS_VERSION_NUMBER_PATTERN.matcher(versionString);
			// matches() requires the whole string to fit, not just a prefix.
			if (m.matches()) {
				parseRegexMatches(version, m);
			} else {
				throw new IllegalArgumentException("Version " + versionString + " does not match pattern");
			}
		}
	}

	private static void parseRegexMatches(Version version, Matcher m) {
		// Group i+1 maps to part i: groups 1 to 4 are numbers, group 5 the flavor.
		for (int i=0;i<VERSION_NUMBER_PARTS;++i) {
			String match = m.group(i+1); // Group 0 is the full expression
			parsePosition(version, i, match);
		}
	}

	/**
	 * Null or empty groups are skipped, and the count becomes one past the last non-empty numeric
	 * group: "1..5" gives [1,0,5,0] with three parts.
	 */
	private static void parsePosition(Version version, int position, String s) {
		if (s != null && s.length() > 0) {
			if (position < VERSION_NUMBER_NUMERIC_PARTS) {
				version.numericComponents = position+1;
				version.numbers[position] = parseInt(s);
			} else if (position == FLAVOR_POSITION) {
				version.flavor = Flavor.parseCode(s);
			} else {
				throw new IllegalArgumentException("Invalid position index");
			}
		}
	}

	/**
	 * Falls back to 0 instead of throwing.
	 */
	private static int parseInt(String string) {
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int compareTo(Version other) {
		if (other == null) {
			return 1;
		} else {
			ComparisonChain chain = ComparisonChain.start();
			for (int i=0; i<VERSION_NUMBER_NUMERIC_PARTS; i++) {
				chain = chain.compare(numbers[i], other.numbers[i]);
			}
			return chain.result();
		}
	}

	@Override
	@JsonValue
	public String toString() {
		// Prints only the counted parts, then a space and the code if it is non-empty: parsing
		// "2.1 s64" prints "2.1 s64".
		String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, numericComponents));
		if (flavor.getCode().length() > 0) {
			version += " " + flavor.getCode();
		}
		return version;
	}

	/**
	 * Uses the first min(4, components) parts whatever the stored count; asking for exactly 4 with
	 * micro 0 drops to three, so [1,2,3,0] gives "1.2.3" but [1,2,0,0] gives "1.2.0". A negative
	 * count throws from Arrays.copyOf.
	 */
	public String getVersionString(int components) {
		String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, Math.min(numbers.length, components)));
		if (components == numbers.length && numbers[numbers.length-1]==0) { // Special case for 4 digit versions.. if last digit is zero.. show only 3
			version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, Math.min(numbers.length, components-1)));
		}
		if (flavor.getCode().length() > 0) {
			version += " " + flavor.getCode();
		}
		return version;
	}

	public void setVersionString(String version) {
		parseVersion(this, version);
	}

	public String getVersionString() {
		return toString();
	}

	/**
	 * The count is never below 1, so setting the major part leaves it unchanged.
	 */
	public void setMajor(int major) {
		numbers[NumberNames.MAJOR.ordinal()] = major;
	}

	public void setMinor(int minor) {
		final int pos = NumberNames.MINOR.ordinal();
		numbers[pos] = minor;
		numericComponents = Math.max(pos+1, numericComponents);
	}

	public void setBuildNumber(int build) {
		final int pos = NumberNames.BUILD_NUMBER.ordinal();
		numbers[pos] = build;
		numericComponents = Math.max(pos+1, numericComponents);
	}

	public void setMicro(int micro) {
		final int pos = NumberNames.MICRO.ordinal();
		numbers[pos] = micro;
		numericComponents = Math.max(pos+1, numericComponents);
	}

	/**
	 * Trims trailing zero parts but keeps at least the major: [1,0,3,0] gives "1.0.3", all zero
	 * gives "0".
	 */
	public String getWithoutExtraZeroes() {
		int lastNonZero = getLastNonzeroPosition();
		String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, lastNonZero + 1));
		if (flavor.getCode().length() > 0) {
			version += " " + flavor.getCode();
		}
		return version;
	}

	public Version getWithoutFlavor() {
		return new Version(this, Flavor.DEFAULT);
	}

	/**
	 * Returns 0 both when all parts are zero and when only the major part is nonzero.
	 */
	public int getLastNonzeroPosition() {
		int lastNonZero = 0;
		for (int i=0; i<numbers.length;i++) {
			if (numbers[i] != 0) {
				lastNonZero = i;
			}
		}
		return lastNonZero;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((flavor == null) ? 0 : flavor.hashCode());
		result = prime * result + Arrays.hashCode(numbers);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Version other = (Version)obj;
		if (flavor != other.flavor) {
			return false;
		}
		if (!Arrays.equals(numbers, other.numbers)) {
			return false;
		}
		return true;
	}

	public boolean isGreaterThan(Version other) {
		// True for a null argument, since compareTo ranks null lower.
		return this.compareTo(other) > 0;
	}

	public boolean isGreaterThanOrEquals(Version other) {
		return this.compareTo(other) >= 0;
	}

	public Flavor getFlavor() {
		return flavor;
	}

	public Bitness getBitness() {
		return flavor.getBitness();
	}

	public Platform getPlatform() {
		return flavor.getPlatform();
	}

	public void setFlavor(Flavor flavor) {
		this.flavor = flavor;
	}

	public int getNumericComponentCount() {
		return numericComponents;
	}

	/**
	 * Package file name form: "v" in the front, runs of characters other than ASCII letters and
	 * digits replaced by a single '-'.
	 */
	public String getPackageFileString() {
		return "v" + matchNonAsciiDigitsAndLetters.collapseFrom(getVersionString(4), '-');
	}

	public static final Version version(String version) {
		return new Version(version);
	}
}
