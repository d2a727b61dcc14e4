/*
 * Represents one license key and turns it into its dashed text form, whether it was just issued or
 * parsed back from text. The issuing valueOf stores product code, type code and a 14-character
 * encoded ID with an empty checksum, so getKeyString computes the checksum. The parsing valueOf
 * splits the 20 data characters from LicenseKeyUtility into that ID and a 6-character checksum,
 * which is kept as providedChecksum. The checksum is a 29-bit hash of a per-product secret plus
 * the key text without its checksum, written as six Base29 characters. isValid recomputes that
 * checksum and compares it with the provided one.
 */
package com.nornetec.arielle.license.model.genericalgorithm;

import com.nornetec.arielle.license.model.LicenseKey;
import com.nornetec.arielle.license.util.LicenseKeyUtility;
import com.nornetec.arielle.license.util.ParsedLicenseKey;
import com.nornetec.cryptoutil.Base29EncodedData;
import com.nornetec.cryptoutil.SecureHash;
import com.nornetec.cryptoutil.SecureHashSha512;

/**
 * This class represents a generic license key generation algorithm that is
 * common for all Base29 based generic licenses
 *
 */
public final class GenericAlgorithmLicenseKey implements LicenseKey {

	/**
	 * Base29 ID characters; getPartWithoutChecksum expects exactly 14 of them and splits them into
	 * groups of 5, 5 and 4.
	 */
	private final String encodedIdString;
	private final String productCode;
	private final String typeCode;
	/**
	 * Eight-digit date taken from a dated key, or null; when set it sits between the type code and
	 * the ID, both in the key text and in the hashed checksum input.
	 */
	private final String endingDate;

	/**
	 * Empty for a freshly issued key; that empty value is what makes getKeyString compute the
	 * checksum and isValid skip the comparison.
	 */
	private final String providedChecksum;

	/**
	 * Per-product secret put in front of the hashed text; every constructor rejects an empty one,
	 * and a null one fails on the length call.
	 */
	private final String checksumSecret;

	// Some constant that define how data part of generic license keys are
	// constructed
	public static final int idByteCount = 8;
	public static final int idCharacterCount = 14;
	public static final int checksumBytes = 4;
	/**
	 * 29 bits fit in six Base29 characters because 29^6 = 594,823,321 is larger than 2^29 =
	 * 536,870,912.
	 */
	public static final int checksumBits = 29;
	public static final int checksumCharacterCount = 6;

	/**
	 * One hasher shared by all instances, used only by computeChecksum.
	 */
	private static final SecureHash secureHash = new SecureHashSha512();

	/**
	 * Issues a new key; product and type code must each be 1 to 7 characters of A-Z or 0-9, but
	 * the ID length is not checked here, so an ID shorter than 14 characters only fails when the
	 * key text is built.
	 */
	public static GenericAlgorithmLicenseKey valueOf(final String productCode,
			final String typeCode, final String encodedIdString,
			final String checksumSecret) {

		// Check parameter formats
		if (!LicenseKeyUtility.checkProductCodeFormat(productCode)) {
			throw new IllegalArgumentException("Illegal productCode:"
					+ productCode);
		}

		if (!LicenseKeyUtility.checkTypeCodeFormat(typeCode)) {
			throw new IllegalArgumentException("Illegal productCode:"
					+ typeCode);
		}

		final GenericAlgorithmLicenseKey instance = new GenericAlgorithmLicenseKey(
				encodedIdString, productCode, typeCode, checksumSecret);
		return instance;
	}

	/**
	 * Parses key text; the parser throws IllegalArgumentException when neither key layout matches,
	 * and its data string is always four 5-character groups, so both substring splits below stay
	 * in range.
	 */
	public static GenericAlgorithmLicenseKey valueOf(final String input,
			final String checksumSecret) {

		final ParsedLicenseKey parsed = LicenseKeyUtility
				.parseGenericLicenseKey(input);

		// Only these exact type codes keep the parsed end date, so a code with a number suffix
		// such as PROS10 takes the undated path and its key text and checksum input are built
		// without the date.
		if (parsed.getTypeCode().equals("TSPY")
				|| parsed.getTypeCode().equals("PROS")
				|| parsed.getTypeCode().equals("TICFT")
				|| parsed.getTypeCode().equals("TPRO")
				|| parsed.getTypeCode().equals("WEBPROS")
				|| parsed.getTypeCode().equals("VDIPROS")
				|| parsed.getTypeCode().equals("MTPROS")) {
			final String encodedIdString = parsed.getData().substring(0, 14);
			assert encodedIdString.length() == idCharacterCount;

			// The last six data characters are the checksum, kept as given so isValid can compare
			// it with a recomputed one.
			final String encodedChecksum = parsed.getData().substring(14, 20);
			return new GenericAlgorithmLicenseKey(parsed.getProductCode(),
					parsed.getTypeCode(), parsed.getEndDate(), checksumSecret,
					encodedChecksum, encodedIdString);
		}

		final String encodedIdString = parsed.getData().substring(0, 14);
		assert encodedIdString.length() == idCharacterCount;

		final String encodedChecksum = parsed.getData().substring(14, 20);
		return new GenericAlgorithmLicenseKey(parsed.getProductCode(),
				parsed.getTypeCode(), checksumSecret, encodedChecksum,
				encodedIdString);
	}

	/*
	 * Used to create unchecksummed license keys
	 */
	private GenericAlgorithmLicenseKey(final String encodedIdString,
			final String productCode, final String typeCode,
			final String checksumSecret) {

		// The secret is required even though this key has no checksum yet, because getKeyString
		// hashes it on demand.
		if (checksumSecret.length() == 0) {
			throw new IllegalArgumentException(
					"checksumSecret per product secret data required");
		}

		this.encodedIdString = encodedIdString;
		this.productCode = productCode;
		this.typeCode = typeCode;
		this.providedChecksum = "";
		this.checksumSecret = checksumSecret;
		this.endingDate = null;
	}

	private GenericAlgorithmLicenseKey(final String productCode,
			final String typeCode, final String checksumSecret,
			final String encodedChecksum, final String encodedIdString) {

		if (checksumSecret.length() == 0) {
			throw new IllegalArgumentException(
					"checksumSecret per product secret data required");
		}

		this.encodedIdString = encodedIdString;
		this.productCode = productCode;
		this.typeCode = typeCode;
		this.providedChecksum = encodedChecksum;
		this.checksumSecret = checksumSecret;
		this.endingDate = null;
	}

	private GenericAlgorithmLicenseKey(final String productCode,
			final String typeCode, final String endingDate,
			final String checksumSecret, final String encodedChecksum,
			final String encodedIdString) {

		if (checksumSecret.length() == 0) {
			throw new IllegalArgumentException(
					"checksumSecret per product secret data required");
		}

		this.encodedIdString = encodedIdString;
		this.productCode = productCode;
		this.typeCode = typeCode;
		this.providedChecksum = encodedChecksum;
		this.checksumSecret = checksumSecret;
		this.endingDate = endingDate;
	}

	/**
	 * Rebuilds the text from the stored parts, so a parsed key comes back with whitespace removed
	 * and in upper case; any failure, such as an ID shorter than 14 characters, is wrapped in
	 * RuntimeException.
	 */
	@Override
	public String getKeyString() {
		try {
			final String checksum;
			if (providedChecksum.length() == 0) {
				checksum = computeChecksum();
			} else {
				checksum = providedChecksum;
			}
			return getPartWithoutChecksum() + getChecksumPart(checksum);
		} catch (final Exception e) {
			throw new RuntimeException(
					"Encypting or checksumming license key failed", e);
		}
	}

	@Override
	public String getTypeCode() {
		return typeCode;
	}

	@Override
	public String getProductCode() {
		return productCode;
	}

	@Override
	public boolean isValid() {
		// Keys created without a checksum are always valid, parsed ones are
		// checked against the computed checksum
		if (providedChecksum.length() == 0) {
			return true;
		}
		// The recomputation uses the stored secret and every stored part, including endingDate
		// when it is set, so a parsed key validates only if all of them match what was hashed when
		// the key was issued.
		try {
			return computeChecksum().equals(providedChecksum);
		} catch (final Exception e) {
			throw new RuntimeException("Failed to compute checksum", e);
		}
	}

	private String getChecksumPart(final String checksum) {
		// Example: with ID ACDEFHJKLMNPQR and checksum 234567 this yields 2-34567, and the full
		// key reads AB-PROS-ACDEF-HJKLM-NPQR2-34567, because the first checksum character
		// completes the 4-character last ID group.
		return checksum.substring(0, 1) + "-" + checksum.substring(1, 6);
	}

	/**
	 * Produces the key text without its checksum; this same string is both shown as the key prefix
	 * and hashed in computeChecksum, so the two cannot drift apart.
	 */
	private String getPartWithoutChecksum() throws Exception {
		assert encodedIdString.length() == idCharacterCount;
		String withoutChecksum = "";
		if (endingDate != null) {
			withoutChecksum = getProductCode() + "-" + getTypeCode() + "-"
					+ endingDate + "-" + encodedIdString.substring(0, 5) + "-"
					+ encodedIdString.substring(5, 10) + "-"
					+ encodedIdString.substring(10, 14);
		} else {
			withoutChecksum = getProductCode() + "-" + getTypeCode() + "-"
					+ encodedIdString.substring(0, 5) + "-"
					+ encodedIdString.substring(5, 10) + "-"
					+ encodedIdString.substring(10, 14);
		}
		return withoutChecksum;
	}

	private String computeChecksum() throws Exception {
		// Because the secret is hashed together with every visible part, changing the product,
		// type, date or ID changes the checksum.
		final String hashedData = checksumSecret + "-" + getPartWithoutChecksum();
		final byte[] hashedBytes = secureHash.hashToBytes(hashedData,
				checksumBytes);
		// Keep only the low 5 bits of the first byte so the checksum is 29
		// bits; its Base29 form then always starts with the zero digit, which
		// is dropped
		final int unevenBitCount = 5;
		if (unevenBitCount != 0) {
			// 0x1f keeps the low 5 bits of the first byte, and with the other three bytes that
			// gives 5 + 3 * 8 = 29 bits.
			hashedBytes[0] &= 0x1f;
		}
		final Base29EncodedData encoded = Base29EncodedData.valueOf(hashedBytes);
		String encodedString = encoded.getEncoded();
		if (unevenBitCount != 0) {
			assert encodedString.charAt(0) == "2345679ACDEFHJKLMNPQRSTUVWXYZ"
					.charAt(0);
			encodedString = encodedString.substring(1);
		}
		// Six characters match the 1 + 5 split done in getChecksumPart.
		assert encodedString.length() == checksumCharacterCount;
		return encodedString;
	}

	@Override
	public int hashCode() {
		// Combines the same five fields that equals compares, so equal keys share a hash code, and
		// the secret is part of a key's identity.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (checksumSecret == null ? 0 : checksumSecret.hashCode());
		result = prime * result
				+ (encodedIdString == null ? 0 : encodedIdString.hashCode());
		result = prime * result
				+ (productCode == null ? 0 : productCode.hashCode());
		result = prime * result
				+ (providedChecksum == null ? 0 : providedChecksum.hashCode());
		result = prime * result
				+ (typeCode == null ? 0 : typeCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GenericAlgorithmLicenseKey other = (GenericAlgorithmLicenseKey) obj;
		if (checksumSecret == null) {
			if (other.checksumSecret != null) {
				return false;
			}
		} else if (!checksumSecret.equals(other.checksumSecret)) {
			return false;
		}
		if (encodedIdString == null) {
			if (other.encodedIdString != null) {
				return false;
			}
		} else if (!encodedIdString.equals(other.encodedIdString)) {
			return false;
		}
		if (productCode == null) {
			if (other.productCode != null) {
				return false;
			}
		} else if (!productCode.equals(other.productCode)) {
			return false;
		}
		if (providedChecksum == null) {
			if (other.providedChecksum != null) {
				return false;
			}
		} else if (!providedChecksum.equals(other.providedChecksum)) {
			return false;
		}
		if (typeCode == null) {
			if (other.typeCode != null) {
				return false;
			}
		} else if (!typeCode.equals(other.typeCode)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The secret and the checksum are left out of this text.
		return "GenericAlgorithmLicenseKey [encodedIdString="
				+ encodedIdString + ", productCode=" + productCode
				+ ", typeCode=" + typeCode + "]";
	}

	@Override
	public String getSha512Base64Hash() {
		// Hashes the full key text, so for a freshly issued key this computes the checksum first.
		return LicenseKeyUtility.getSha512Base64Hash(getKeyString());
	}

	@Override
	public String getTypeCodeWithoutNumber() {
		return LicenseKeyUtility.getTypeCodeWithoutNumber(typeCode);
	}

	@Override
	public int getOriginalActivationCount() {
		// Example: type code PROS10 gives 10, while PROS gives 0.
		return LicenseKeyUtility
				.getOriginalActivationCountFromTypeCode(typeCode);
	}

	public String getEncodedIdString() {
		return encodedIdString;
	}

}
