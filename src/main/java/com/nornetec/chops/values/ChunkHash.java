/*
 * Wraps a hash digest of exactly ChopsConstants.HASH_BYTES bytes, built from hex text, a Guava
 * HashCode, a finished MessageDigest, or zero bytes. Every constructor ends with ensureHashLength,
 * so no instance holds another length. Equality and hashing compare the byte contents.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.hash.HashCode;
import com.google.common.io.BaseEncoding;
import com.nornetec.chops.constants.ChopsConstants;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A fixed-length (32 byte) hash value. Serialized and printed as lowercase hex
 * via {@link BaseEncoding}. {@link #ChunkHash(String)} is the inverse of
 * <code>toString()</code>.
 */
public final class ChunkHash {
    private static final BaseEncoding   HEX_ENCODING = BaseEncoding.base16().lowerCase();

    private final byte[]                hash;

    @JsonCreator
    public ChunkHash(String hashHex) {
        // Accept uppercase hex input as well
        hash = HEX_ENCODING.decode(hashHex.toLowerCase());
        // Decoding already throws IllegalArgumentException on odd length or non-hex characters;
        // this check then rejects well-formed hex of the wrong length.
        ensureHashLength();
    }

    public ChunkHash() {
        // Zero-filled bytes, which isValid reports as false.
        hash = new byte[ChopsConstants.HASH_BYTES];
        ensureHashLength();
    }

    public ChunkHash(HashCode hash) {
        this.hash = hash.asBytes();
        ensureHashLength();
    }
    
    public ChunkHash(MessageDigest sha256) {
        // digest() completes and resets the MessageDigest, leaving the caller's instance ready for
        // new input.
        this.hash = sha256.digest();
        ensureHashLength();
    }

    private void ensureHashLength() {
        if (hash.length != ChopsConstants.HASH_BYTES) {
            throw new IllegalArgumentException("Wrong type of function used in MessageDigest");
        }
    }
    
    /** Access hash bytes */
    public byte[] getBytes() {
        // Returns a copy so callers cannot alter the stored hash.
        return Arrays.copyOf(hash, hash.length);
    }

    @JsonValue
    @Override
    public String toString() {
        return HEX_ENCODING.encode(hash);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(hash);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ChunkHash)) {
            return false;
        }
        ChunkHash other = (ChunkHash) obj;
        if (!Arrays.equals(hash, other.hash)) {
            return false;
        }
        return true;
    }
    
    /** Check that hash actually has content. */
    public boolean isValid() {
        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != 0) {
                return true;
            }
        }
        return false;
    }

}
