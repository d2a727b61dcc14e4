/*
 * Implements SecureHash with SHA-512, whose digest is 64 bytes. Each variant hashes the string's
 * US-ASCII bytes, then returns the digest raw, Base64-encoded, or cut to a prefix.
 */
package com.nornetec.cryptoutil;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public final class SecureHashSha512 implements SecureHash {

    private static final Pattern whiteSpacePattern = Pattern.compile("\\s+");

    /**
     * Checked failures from the digest lookup or the charset are rethrown unchecked.
     */
    @Override public byte[] hashToBytes(String str) {
        try {
            return hashStringToBytesInternal(str);
        } catch (Exception e) {
            throw new RuntimeException("hashStringToBytes failed", e);
        }
    }
    private byte[] hashStringToBytesInternal(String str) throws Exception, UnsupportedEncodingException {
        final MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
        // Characters outside US-ASCII are replaced by '?' before hashing, so such strings can
        // share a hash.
        final byte[] digest = sha512.digest(str.getBytes("US-ASCII"));
        return digest;
    }
    @Override public String hashToBase64(String str) {
        final byte[] hash;
        try {
            hash = hashToBytes(str);
        } catch (Exception e) {
            throw new RuntimeException("hashStringToBase64 failed", e);
        }
        String encoded = BaseEncoding.base64().encode(hash, 0, hash.length);
        encoded = whiteSpacePattern.matcher(encoded).replaceAll("");
        return encoded;
    }

    /**
     * Keeps the first bytes of the 64-byte digest; for example, bytes = 16 returns digest[0..15].
     */
    @Override public byte[] hashToBytes(String str, int bytes) {
        final byte[] digest = hashToBytes(str);
        assert digest.length >= bytes;
        final byte[] resultBuf = new byte[bytes];
        System.arraycopy(digest, 0, resultBuf, 0, bytes);
        return resultBuf;
    }
}
