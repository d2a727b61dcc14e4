/*
 * Contract for hashing strings into raw bytes, Base64 text, or truncated bytes.
 */
package com.nornetec.cryptoutil;

public interface SecureHash {
    public byte[] hashToBytes(String str);
    public String hashToBase64(String str);
    public byte[] hashToBytes(String str, int bytes);

}
