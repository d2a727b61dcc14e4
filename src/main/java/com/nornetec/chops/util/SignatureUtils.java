/*
 * Loads RSA keys and creates or checks SHA256withRSA signatures, reading verification data in 64
 * KB blocks. A static initializer tries to put a SpongyCastle provider first among the JCA
 * providers and otherwise leaves the platform providers as they are. Keys are parsed from PKCS#8
 * (private) or X.509 (public) encoded bytes in a file or ByteSource. Missing files and parse
 * failures become RuntimeException. Verification reports most failures as false, while signing
 * throws unchecked on any error.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.progress.UpdateProgressModel;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils {
    static {
        // Reflection lets the class load without SpongyCastle on the classpath. Position 1 ranks
        // the provider ahead of every installed one for later Signature and KeyFactory lookups.
        // This block must not log, because the logger field below is initialised after it.
        try {
            Class<?> bouncyCastleProvider = Class.forName("org.spongycastle.jce.provider.BouncyCastleProvider");
            Provider provider = (Provider) bouncyCastleProvider.newInstance();
            Security.insertProviderAt(provider, 1); // select as the most prioritized provider
        } catch (ClassNotFoundException |  InstantiationException | IllegalAccessException e) {
            // provider not available, rely on the default bundled provider
        }
    }

    private static final Logger log = LoggerFactory.getLogger(SignatureUtils.class);

    /**
     * Shared by signing and verification, so both sides use the same algorithm name.
     */
    public static final String ALGORITHM = "SHA256withRSA";

    /**
     * Verification buffer size: 64 × 1024 = 65536 bytes.
     */
    private static final int READ_BLOCK_SIZE_KB = 64;

    public static PrivateKey getPrivateKeyFromFile(final String resource) {
        return getPrivateKeyFromFile(new File(resource));
    }

    /**
     * A missing file is logged and thrown as RuntimeException naming its absolute path, before any
     * read is attempted.
     */
    public static PrivateKey getPrivateKeyFromFile(final File resource) {
        if (!resource.exists()) {
            log.warn("private key file {} does not exist, unable to operate", resource.getAbsolutePath());
            throw new RuntimeException("Private key file missing " + resource.getAbsolutePath());
        }
        return getPrivateKey(Files.asByteSource(resource));
    }

    public static PrivateKey getPrivateKey(ByteSource privateKeySource) {
        try {
            // The whole source is read into memory and must hold binary PKCS#8 bytes; text such as
            // PEM is passed through undecoded.
            final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKeySource.read());
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(spec);
        } catch (Exception e) {
            log.warn("failed to create private key from " + privateKeySource, e);
            throw new RuntimeException(e);
        }
    }

    public static PublicKey getPublicKeyFromFile(final String resource) {
        return getPublicKeyFromFile(new File(resource));
    }

    public static PublicKey getPublicKeyFromFile(final File resource) {
        if (!resource.exists()) {
            log.warn("public key file {} does not exist, unable to operate", resource.getAbsolutePath());
            throw new RuntimeException("Public key file missing " + resource.getAbsolutePath());
        }
        return getPublicKey(Files.asByteSource(resource));
    }

    /**
     * Parses X.509 SubjectPublicKeyInfo bytes; any failure, including an I/O error, is logged and
     * rethrown unchecked.
     */
    public static PublicKey getPublicKey(ByteSource keyBytes) {
        try {
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes.read());
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(spec);
        } catch (Exception e) {
            log.warn("failed to create public key from stream", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs without progress reporting. Opening or closing either stream can throw
     * RuntimeException, while errors during the check itself give false.
     */
    public static boolean verify(final PublicKey key, final ByteSource dataStream, final ByteSource signatureStream) {
        try (InputStream data = dataStream.openStream();
             InputStream signature = signatureStream.openStream()) {
            // Both opened streams are closed on return.
            return verify(key, data, signature, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hashes the data stream block by block, then takes the signature stream and checks it. The
     * caller owns both streams, and neither is closed here.
     */
    public static boolean verify(
            final PublicKey key,
            final InputStream dataStream,
            final InputStream signatureStream, UpdateProgressModel progressModel) {
        try {
            log.debug("Verifying signature");
            final Signature signature = getAlgorithm();

            signature.initVerify(key);

            // These counters feed only the trace log: readTime covers waits in read, and
            // updateTime covers hashing plus the progress callback.
            int total = 0;
            long readTime = 0;
            long updateTime = 0;

            int read;
            long time = System.nanoTime();
            final byte[] array = new byte[READ_BLOCK_SIZE_KB * 1024];
            while ((read = dataStream.read(array)) != -1) {
                // The interrupt flag is checked once per block and left set. The exception thrown
                // here is caught below, so an interrupt ends the check with false.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Thread death");
                }
                readTime += System.nanoTime() - time;
                time = System.nanoTime();
                signature.update(array, 0, read);
                // When a progress model is given, it receives each block's byte count, e.g. 65536
                // for a full block.
                if (progressModel != null) { progressModel.onProcessedBytes(read); }
                updateTime += System.nanoTime() - time;
                time = System.nanoTime();
                total += read;
            }
            // log speeds in kilobytes per second
            final double readTimeSeconds = readTime / 1000000000.0;
            // Speed is bytes / 1024 / seconds, e.g. 1048576 bytes read in 0.5 s logs 2048 KB/s.
            final double updateTimeSeconds = updateTime / 1000000000.0;
            log.trace("Signature verification based on hash of {} bytes. Speed: read: {} update: {} KB/s", total, (int) (total / 1024.0 / readTimeSeconds), (int) (total / 1024.0 / updateTimeSeconds));

            // Every remaining byte of the signature stream is taken as the signature, and it is
            // read only after the data is consumed.
            final byte[] signatureData = ByteStreams.toByteArray(signatureStream);
            log.debug("Hash computed, signature read, checking");

            // Malformed signature bytes raise SignatureException, which the catch below turns into
            // false like a mismatch.
            return signature.verify(signatureData);
        } catch (InterruptedException | IOException | SignatureException | InvalidKeyException e) {
            // Interruption, read errors, bad signatures and unusable keys all return false; a
            // missing algorithm still propagates from getAlgorithm as RuntimeException.
            log.warn("Signature check failed", e);
            return false;
        }
    }

    /**
     * Returns a new Signature on each call, since one object holds the state of a single sign or
     * verify operation.
     */
    private static Signature getAlgorithm() {
        try {
            return Signature.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            try {
                return Signature.getInstance(ALGORITHM);
            } catch (NoSuchAlgorithmException e1) {
                throw new RuntimeException("no algorithm found for " + ALGORITHM, e1);
            }
        }
    }

    /**
     * Hashes the source through a ByteProcessor and then signs. Every failure, including a
     * SignatureException wrapped inside the processor, is logged and thrown as RuntimeException.
     */
    public static byte[] sign(final PrivateKey key, final ByteSource data) {
        try {
            final Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(key);
            // Returning true from processBytes keeps Guava reading to the end of the source.
            data.read(new ByteProcessor<Object>() {
                @Override
                public boolean processBytes(byte[] buf, int off, int len) throws IOException {
                    try {
                        signature.update(buf, off, len);
                        return true;
                    } catch (SignatureException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public Object getResult() { return null; }
            });
            // size() may read through the source again when its length is not known in advance;
            // the value is only logged.
            log.debug("signature based on hash of {} bytes", data.size());
            return signature.sign();
        } catch (Exception e) {
            log.warn("failed to create sign data stream", e);
            throw new RuntimeException(e);
        }
    }
}
