/*
 * Converts byte arrays to and from fixed-length text over a 29-symbol alphabet by treating the
 * bytes as one unsigned big-endian number written in base 29. Each instance pairs the raw bytes
 * with their encoded string. valueOf encodes the given bytes and valueOfEncoded decodes a string;
 * both go through BigInteger arithmetic and two length formulas based on log2(29). Equality and
 * hashing look only at the bytes.
 */
package com.nornetec.cryptoutil;

import java.math.BigInteger;
import java.util.Arrays;

public final class Base29EncodedData {

    public static final String alphabet = "2345679ACDEFHJKLMNPQRSTUVWXYZ";
    public static final int alphabetSize = alphabet.length();
    /**
     * This is log2(29), about 4.858; both length formulas divide or multiply by it.
     */
    private static final double bitsPerAlphabet = Math.log(alphabetSize) / Math.log(2);

    private final byte[] data;
    private final String encoded;

    private static final int byteBits = 8;
    private static final BigInteger bigIntegerAlphabetSize = BigInteger.valueOf(alphabetSize);

    public static Base29EncodedData valueOf(byte[] data) {
        String encoded = encode(data);
        return new Base29EncodedData(data, encoded);
    }
    /**
     * An expectedBytes of zero or less takes the largest byte count the string length allows, so
     * 27 characters give 17 bytes.
     */
    public static Base29EncodedData valueOfEncoded(String encoded, int expectedBytes) {
        byte[] decoded = decode(encoded, expectedBytes);
        return new Base29EncodedData(decoded, encoded);
    }

    /**
     * Output length depends only on data.length, so leading zero bytes still yield leading '2'
     * symbols and equal-length inputs give equal-length strings.
     */
    private static String encode(byte[] data) {
        BigInteger input = bytesToBigInteger(data);
        int encodedByteCount = computeEncodedByteCount(data.length);
        char[] resultChars = new char[encodedByteCount];

        // Fills from the last character backwards, taking the least significant base-29 digit on
        // each pass; once input reaches zero, the remaining leading slots get alphabet index 0.
        for (int i = encodedByteCount-1; i >= 0; i--) {
            BigInteger[] quotientAndRemainder = input.divideAndRemainder(bigIntegerAlphabetSize);
            input = quotientAndRemainder[0];
            resultChars[i] = alphabet.charAt(quotientAndRemainder[1].byteValue());
        }
        return new String(resultChars);
    }
    private static byte[] decode(String encoded, int expectedBytes) {
        int maxDecodedBytes = computeDecodedByteCount(encoded.length());
        final int decodedByteCount;
        // A positive expectedBytes must not exceed what the string length can carry, or decoding
        // fails before any digit is read.
        if (expectedBytes > 0) {
            if (maxDecodedBytes < expectedBytes) {
                throw new IllegalArgumentException("Message of given length can't produce expected number of bytes");
            }
            decodedByteCount = expectedBytes;
        } else {
            decodedByteCount = maxDecodedBytes;
        }
        BigInteger input = BigInteger.ZERO;
        BigInteger scale = BigInteger.ONE;
        // Reads right to left, so the last character has weight 1 and each step left multiplies
        // the weight by 29; any character not in the alphabet, including lowercase letters, is
        // rejected.
        for (int i = encoded.length()-1; i >= 0; i--) {
            int value = alphabet.indexOf(encoded.charAt(i));
            if (value == -1) {
                throw new IllegalArgumentException("Not in alphabet");
            }
            input=input.add(scale.multiply(BigInteger.valueOf(value)));
            scale = scale.multiply(bigIntegerAlphabetSize);
        }
        return bigIntegerToBytes(input, decodedByteCount);
    }
    /**
     * For 16 bytes, 128 / 4.858 = 26.35, which rounds up to 27 characters.
     */
    private static int computeEncodedByteCount(int byteCount) {
        double alphabets = byteCount * byteBits / bitsPerAlphabet;
        double roundedUp = Math.ceil(alphabets);
        return (int) roundedUp;
    }
    /**
     * Here byteCount is a character count, and rounding up can give one byte more than was
     * encoded: 27 characters give 16.4, so 17.
     */
    private static int computeDecodedByteCount(int byteCount) {
        double alphabets = byteCount * bitsPerAlphabet / byteBits;
        double roundedUp = Math.ceil(alphabets);
        return (int) roundedUp;
    }

    private Base29EncodedData(byte[] data, String encoded) {
        this.data = data;
        this.encoded = encoded;
    }
    public int getByteCount() {
        return data.length;
    }
    public int getEncodedByteCount() {
        return encoded.length();
    }
    /**
     * Returns a copy, so callers cannot change the held bytes.
     */
    public byte[] getData() {
        return data.clone();
    }
    public String getEncoded() {
        return encoded;
    }

    private static BigInteger bytesToBigInteger(byte[] data) {
        // leading zero byte ensures a positive value
        byte[] zeroPrefixed = new byte[data.length + 1];
        // Copying at offset 1 leaves byte 0 as zero, so a set top bit in data[0] is not read as a
        // sign; empty input becomes zero.
        System.arraycopy(data, 0, zeroPrefixed, 1, data.length);
        return new BigInteger(zeroPrefixed);
    }
    /**
     * Writes the value big-endian into exactly size bytes, left-padded with zeros, and throws if
     * it needs more. For value 200 and size 1, toByteArray gives {0, -56}, the sign byte is
     * dropped and {-56} is returned; for value 5 and size 2 the result is {0, 5}.
     */
    private static byte[] bigIntegerToBytes(final BigInteger input, final int size) {
        byte[] raw = input.toByteArray();
        byte[] zeroPrefixed = new byte[size];
        // drop the leading sign byte when the value fits without it
        if (raw.length-1 == size && raw[0] == 0) {
            System.arraycopy(raw, 1, zeroPrefixed, 0, size);
        }
        else if (raw.length > size) {
            throw new IllegalArgumentException("Parameter input wont fit in size bytes");
        } else {
            System.arraycopy(raw, 0, zeroPrefixed, size - raw.length, raw.length);
        }
        return zeroPrefixed;
    }

    /**
     * Only data is hashed, matching equals, which ignores the encoded string.
     */
    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(data);
        return result;
    }
    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Base29EncodedData other = (Base29EncodedData) obj;
        if (!Arrays.equals(data, other.data)) {
            return false;
        }
        return true;
    }
    @Override public String toString() {
        return "Base29EncodedData [data=" + Arrays.toString(data) + ", encoded="
                + encoded + "]";
    }
}
