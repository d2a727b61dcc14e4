package com.nornetec.choros.util;

import com.nornetec.arielle.model.FileInfoItem;
import com.nornetec.arielle.model.impl.FileInfoItemImpl;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to get FileInfo element for XML and for calculating system
 * info file checksums
 */
public class CheckSumUtil {

  private final static Logger logger = LoggerFactory.getLogger(CheckSumUtil.class);
  /**
   * Size limit is 32 buffers of 1 MiB, so MAX_CHECKSUM_SIZE is 33554432 bytes (32 MiB).
   */
  private final static int BUFFER_SIZE = 1024 * 1024;
  private final static int HEADBUFFER_COUNT = 16;
  private final static int TAILBUFFER_COUNT = 16;
  private final static int MAX_BUFFER_COUNT = HEADBUFFER_COUNT + TAILBUFFER_COUNT;
  private final static int MAX_CHECKSUM_SIZE = MAX_BUFFER_COUNT * BUFFER_SIZE;

  /**
   * Key for the HMAC-SHA256 methods below; despite the name it is not a date.
   */
  private static final byte[] START_DATE = "HMAC_SHA256_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

  /**
   * Appended after the guid to form the HMAC-SHA512 key in getSystemInfoChecksum.
   */
  private static final byte[] END_DATE = "CHECKSUM_SECRET_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

  private static final Charset CHECKSUM_INPUT_CHARSET = Charset.forName("ASCII");
  private static final String CHECKSUM_END_TAG = "</Checksum>";
  /**
   * Written over the stored checksum before hashing, so a file hashes the same before and after
   * its checksum is filled in. Its length sets CHECKSUM_LENGTH (88).
   */
  private static final byte CHECKSUM_PLACEHOLDER[] = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678"
      .getBytes(CHECKSUM_INPUT_CHARSET);
  private static final byte CHECKSUM_END_TAG_BYTES[] = CHECKSUM_END_TAG.getBytes(CHECKSUM_INPUT_CHARSET);
  private static final int CHECKSUM_LENGTH = CHECKSUM_PLACEHOLDER.length;

  /**
   * Create a fileinfo.xml compatible element for digest
   *
   * @param xmlFile file to calculate hash for
   * @return fileInfo object or null
   */
  public static FileInfoItem getFileInfoElement(File xmlFile) {
    // Returns null rather than an item without a checksum when hashing fails.
    FileInfoItemImpl item = new FileInfoItemImpl();
    item.setName(xmlFile.getName());
    byte[] rawHash = calculateHashForFile(xmlFile);
    if (rawHash != null) {
      String base64Hash = BaseEncoding.base64().encode(rawHash);
      item.setChecksum(base64Hash);
    } else {
      return null;
    }
    return item;
  }

  /**
   * Calculate hash for file
   *
   * @param file to calculate
   * @return hash calculated or null
   */
  public static byte[] calculateHashForFile(File file) {

    MessageDigest digestInstance = null;
    byte[] digest = null;
    try {
      digestInstance = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException nsae) {
      logger.error("Could not get sha-256 implementation", nsae);
      return digest;
    }
    // The size check runs after the stream is opened, so a missing file fails first; both failures
    // are logged and give null.
    try (InputStream is = new FileInputStream(file)) {
      if (file.length() > MAX_CHECKSUM_SIZE) {
        throw new RuntimeException(
            String.format("Hash computation not implemented for files of size larger than %d", MAX_CHECKSUM_SIZE));
      }
      // The whole file is read into memory, which is why the size is capped above.
      digest = digestInstance.digest(ByteStreams.toByteArray(is));
    } catch (Exception e) {
      logger.error("Checksum computation failed", e);
    }
    return digest;
  }

  /**
   * Calculate HMAC of two concatenated byte arrays
   *
   * @param first     first half of array to calculate
   * @param second    second half of array to calculate
   * @return Base64 encoded checksum over key START_DATE
   */
  public static String calculateHashForByteArrays(byte[] first, byte[] second) {

    String hash = null;
    // Key setup is repeated on every call; a missing algorithm or bad key yields null, as does a
    // null argument.
    SecretKey secretKey = new SecretKeySpec(START_DATE, "HmacSHA256");
    Mac hmac = null;
    try {
      hmac = Mac.getInstance("HmacSHA256");
      hmac.init(secretKey);
    } catch (NoSuchAlgorithmException nsae) {
      logger.error("Did not find HmacSHA256 implementation", nsae);
    } catch (InvalidKeyException ike) {
      logger.error("Invalid secret key");
      hmac = null;
    }
    if (hmac != null && first != null && second != null) {
      // The HMAC covers first followed by second with no separator, so ("ab","c") and ("a","bc")
      // hash the same.
      byte[] sumBytes = new byte[first.length + second.length];
      System.arraycopy(first, 0, sumBytes, 0, first.length);
      System.arraycopy(second, 0, sumBytes, first.length, second.length);
      hash = BaseEncoding.base64().encode(hmac.doFinal(sumBytes));
    }
    return hash;
  }

  /**
   * Calculate HMAC
   *
   * @param bytesToHash    byte array to hash
   * @return Base64 encoded checksum over key START_DATE
   */
  public static String calculateHashForByteArray(byte[] bytesToHash) {

    String hash = null;
    SecretKey secretKey = new SecretKeySpec(START_DATE, "HmacSHA256");
    Mac hmac = null;
    try {
      hmac = Mac.getInstance("HmacSHA256");
      hmac.init(secretKey);
    } catch (NoSuchAlgorithmException nsae) {
      logger.error("Did not find HmacSHA256 implementation", nsae);
    } catch (InvalidKeyException ike) {
      logger.error("Invalid secret key");
      hmac = null;
    }
    if (hmac != null && bytesToHash != null) {
      hash = BaseEncoding.base64().encode(hmac.doFinal(bytesToHash));
    }
    return hash;
  }

  /**
   * Get calculated checksum as Base64 representation, or an empty string
   * if the checksum tag cannot be found from last 200 bytes
   *
   * @param fileData    File contents to calculate checksum for
   * @param guid        key for checksum calculation
   * @return checksum    checksum for array, or empty string
   */
  public static String getSystemInfoChecksum(final byte[] fileData, final byte[] guid) {

    byte[] tmpChecksum = new byte[0];
    // Works on a copy because the checksum region is overwritten with the placeholder; the
    // caller's array is left unchanged.
    byte[] tmpFileData = Arrays.copyOf(fileData, fileData.length);
    int checksumEnd = findChecksumEnd(tmpFileData);
    // A tag found at index 0 is treated as not found, like -1. The tag must sit at least
    // CHECKSUM_LENGTH bytes in, or fillWithPattern writes at a negative index and throws.
    if (checksumEnd > 0) {
      int checksumBegin = checksumEnd - CHECKSUM_LENGTH;
      fillWithPattern(tmpFileData, checksumBegin);
      // Key is guid followed by END_DATE. A null result from getChecksumBytes would make the
      // encode below fail.
      tmpChecksum = getChecksumBytes(guid, END_DATE, tmpFileData);
      for (int i = 0; i < tmpChecksum.length; i++) {
      }
    }
    // Empty array encodes to an empty string when no end tag is found.
    return BaseEncoding.base64().encode(tmpChecksum);
  }

  /**
   * Fill given  data to given index with checksum template data
   *
   * @param fileData    File contents for checksum
   * @param index       Index to write the data
   */
  private static void fillWithPattern(byte[] fileData, int index) {
    // The caller must ensure index + CHECKSUM_LENGTH fits inside fileData.
    for (int i = 0; i < CHECKSUM_LENGTH; i++) {
      fileData[index + i] = CHECKSUM_PLACEHOLDER[i];
    }
  }

  /**
   * Find CHECKSUM_END_TAG_BYTES from the end of byte array
   *
   *
   * @param fileData    Contents of the file to check
   * @return index where the end tag starts, or -1 if not found
   */
  private static int findChecksumEnd(byte[] fileData) {
    // Scan backwards through the last 200 bytes of the data
    for (int begin = fileData.length - 1 - CHECKSUM_END_TAG_BYTES.length; begin >= Math.max(0, fileData.length - 200); begin--) {

      // Start index skips the final byte, so a tag ending exactly at the last byte is not matched;
      // the scan covers at most the last 200 bytes.
      boolean match = true;
      for (int j = 0; j < CHECKSUM_END_TAG_BYTES.length; j++) {
        if (!(fileData[begin + j] == CHECKSUM_END_TAG_BYTES[j])) {
          match = false;
          break;
        }
      }

      if (match) {
        return begin;
      }
    }
    return -1;
  }


  /**
   * @param  guid first part of the HMAC key
   * @param  checksumSecret second part of the HMAC key
   * @param  data contents to get checksum for
   * @return HMAC-SHA512 checksum or null
   */
  private static byte[] getChecksumBytes(byte[] guid, byte[] checksumSecret, byte[] data) {
    try {
      // guid and checksumSecret are concatenated into one HMAC-SHA512 key; any failure is logged
      // and gives null.
      byte[] firstPart = Bytes.concat(guid, checksumSecret);
      final SecretKey macKey = new SecretKeySpec(firstPart, "HmacSHA512");
      final Mac mac = Mac.getInstance("HmacSHA512");
      mac.init(macKey);
      return mac.doFinal(data);

    } catch (Exception e) {
      logger.error("Exception while verifying system info checksum hashes", e);
      return null;
    }
  }
}
