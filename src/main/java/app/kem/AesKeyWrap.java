/*
 * Encrypts a stream into a chunked AES-GCM file format, decrypts such a file back, and seals a
 * content key under a shared secret. encryptStream writes a 28-byte header: 4 magic bytes, a
 * random 16-byte file id and 8 zero bytes. It then writes chunks of up to 65536 plaintext bytes,
 * each as a big-endian length, a 12-byte nonce and ciphertext with tag; decryptFile walks the same
 * layout. Every chunk's AAD from buildAad binds the file id, the chunk index and a last-chunk
 * flag, so a chunk decrypts only at the position it was written. wrapKey and decryptSealed share a
 * layout of IV followed by ciphertext, and wrap, unwrap and decrypt only forward to these methods.
 */
package app.kem;

import io.StreamUtils;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesKeyWrap {
    /**
     * First four bytes of every file encryptStream writes; decryptFile rejects data whose first
     * four bytes differ.
     */
    public static final byte[] magic = {'A', 'T', 'L', 1};
    public static final SecureRandom random = new SecureRandom();

    /**
     * Builds a 25-byte AAD from the 16-byte file id, the chunk index as 8 big-endian bytes, and
     * one flag byte, 1 for the last chunk and 0 otherwise. For chunk index 1 of 3 this gives the
     * id, then 00 00 00 00 00 00 00 01, then 00.
     */
    public static byte[] buildAad(byte[] fileId, long chunkIndex, boolean last) {
        return ArraysKt.plus(ArraysKt.plus(fileId, java.nio.ByteBuffer.allocate(8).putLong(chunkIndex).array()), new byte[]{(byte) (last ? 1 : 0)});
    }

    // Reads a big-endian 32-bit int at the given offset
    public static int readInt(byte[] data, int offset) {
        // Each byte is masked with 255 so a negative byte does not sign-extend; bytes 00 01 00 1C
        // give 65564, the prefix of a full 65536-byte chunk.
        return (data[offset + 3] & 255) | (data[offset + 2] & 255) << 8 | (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16;
    }

    /**
     * Works in two passes over the whole file in memory: the first validates every chunk length
     * and sums the plaintext size, and the second decrypts each chunk into one array of that size.
     * cek must be 32 bytes.
     */
    public static byte[] decryptFile(byte[] cek, byte[] data) {
        try {
            Intrinsics.checkNotNullParameter(cek, "");
            if (cek.length != 32) {
                throw new IllegalArgumentException("CEK must be 256 bits".toString());
            } else if (data.length <= 12 + 16) {
                throw new IllegalArgumentException("Not an Braritia encrypted file".toString());
            } else {
                for (int i = 0; i < 4; i++) {
                    if (data[i] != magic[i]) {
                        throw new IllegalArgumentException("Not an Braritia encrypted file".toString());
                    }
                }
                // The file id is at bytes 4 to 19; the 8 bytes after it are skipped because the
                // header size already covers them.
                byte[] fileId = ArraysKt.copyOfRange(data, 4, 4 + 16);
                SecretKeySpec secretKeySpec = new SecretKeySpec(cek, "AES");
                Cipher instance = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL");
                byte[] nonce = new byte[12];
                int headerSize = 12 + 16;
                int plainSize = 0;
                int chunkCount = 0;
                // Each chunk: 4-byte length, 12-byte nonce, ciphertext with 16-byte tag
                for (int offset = headerSize; offset + 4 <= data.length; ) {
                    int length = readInt(data, offset);
                    // A length below 28 cannot hold the 12-byte nonce and 16-byte tag, and a
                    // length past the remaining bytes means the data was cut short.
                    if (length < 12 + 16 || length > data.length - offset - 4) {
                        throw new IllegalArgumentException("Invalid chunk length".toString());
                    }
                    // Each chunk yields its length minus 28 plaintext bytes, so 65564 gives 65536.
                    // Fewer than 4 trailing bytes end the loop without being counted.
                    plainSize += length - 28;
                    chunkCount++;
                    offset += length + 4;
                }
                byte[] plain = new byte[plainSize];
                int offset = headerSize;
                long chunkIndex = 0;
                int written = 0;
                // Because the first pass has already checked every length, this pass lands on the
                // same chunk boundaries and stops when no 4-byte prefix remains.
                while (true) {
                    int nonceStart = offset + 4;
                    if (nonceStart > data.length) {
                        return plain;
                    }
                    int chunkLength = readInt(data, offset);
                    int bodyStart = nonceStart + 12;
                    System.arraycopy(data, nonceStart, nonce, 0, 12);
                    int bodyLength = chunkLength - 12;
                    instance.init(2, secretKeySpec, new GCMParameterSpec(128, nonce));
                    // Only index chunkCount - 1 is flagged last, matching encryptStream. A file
                    // cut at a chunk boundary therefore ends on a chunk written as not-last, and
                    // its tag check fails.
                    instance.updateAAD(buildAad(fileId, chunkIndex, chunkIndex == ((long) (chunkCount - 1))));
                    // doFinal writes straight into plain at written and returns the number of
                    // plaintext bytes produced, which advances written.
                    written += instance.doFinal(data, bodyStart, bodyLength, plain, written);
                    offset = bodyStart + bodyLength;
                    chunkIndex++;
                }
            }
        } catch (Throwable t) {
            // Exceptions such as a failed tag check reach the caller as they were thrown, without
            // being wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Encrypts the whole stream into the chunked format and returns the random file id; cek must
     * be 32 bytes.
     */
    public static byte[] encryptStream(byte[] cek, InputStream inputStream, OutputStream outputStream) {
        try {
            if (cek.length == 32) {
                byte[] fileId = new byte[16];
                random.nextBytes(fileId);
                SecretKeySpec secretKeySpec = new SecretKeySpec(cek, "AES");
                outputStream.write(magic);
                outputStream.write(fileId);
                // These zero bytes complete the 28-byte header that decryptFile skips.
                outputStream.write(new byte[8]);
                Cipher instance = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL");
                byte[] readBuffer = new byte[65536];
                byte[] chunkBuffer = new byte[65536];
                int chunkLength = StreamUtils.readFully(inputStream, readBuffer, 65536);
                long chunkIndex = 0;
                while (true) {
                    // Read one chunk ahead so the last chunk can be marked
                    byte[] swap = chunkBuffer;
                    chunkBuffer = readBuffer;
                    readBuffer = swap;
                    int nextLength = StreamUtils.readFully(inputStream, readBuffer, readBuffer.length);
                    // A chunk is last only when the look-ahead read returns 0 bytes. An empty
                    // input still produces one chunk of length 28 holding just nonce and tag.
                    boolean last = true;
                    if (nextLength != 0) {
                        last = false;
                    }
                    byte[] nonce = new byte[12];
                    // Each chunk gets a fresh random nonce because the same key encrypts every
                    // chunk.
                    random.nextBytes(nonce);
                    instance.init(1, secretKeySpec, new GCMParameterSpec(128, nonce));
                    instance.updateAAD(buildAad(fileId, chunkIndex, last));
                    byte[] doFinal = instance.doFinal(chunkBuffer, 0, chunkLength);
                    // The prefix counts nonce, ciphertext and tag, so a 65536-byte chunk is
                    // written as 12 + 65536 + 16 = 65564.
                    int length = doFinal.length + 12;
                    outputStream.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
                    outputStream.write(nonce);
                    outputStream.write(doFinal);
                    chunkIndex++;
                    if (last) {
                        break;
                    }
                    chunkLength = nextLength;
                }
                outputStream.flush();
                return fileId;
            }
            throw new IllegalArgumentException("CEK must be 256 bits".toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes the first 12 bytes of sealed as the IV and the rest as ciphertext plus 128-bit tag,
     * which is the layout wrapKey produces.
     */
    public static byte[] decryptSealed(byte[] sealed, byte[] key) {
        try {
            byte[] iv = ArraysKt.copyOfRange(sealed, 0, 12);
            byte[] cipherText = ArraysKt.copyOfRange(sealed, 12, sealed.length);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL");
            instance.init(2, secretKeySpec, new GCMParameterSpec(128, iv));
            byte[] doFinal = instance.doFinal(cipherText);
            Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
            return doFinal;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Initialises without parameters so the cipher generates its own IV, then prepends that IV to
     * the ciphertext. For a 32-byte cek and a 12-byte IV the result is 12 + 32 + 16 = 60 bytes.
     */
    public static byte[] wrapKey(byte[] cek, byte[] sharedSecret) {
        try {
            Intrinsics.checkNotNullParameter(cek, "");
            Intrinsics.checkNotNullParameter(sharedSecret, "sharedSecret");
            SecretKeySpec secretKeySpec = new SecretKeySpec(sharedSecret, "AES");
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL");
            instance.init(1, secretKeySpec);
            byte[] iv = instance.getIV();
            Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
            byte[] doFinal = instance.doFinal(cek);
            Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
            return ArraysKt.plus(iv, doFinal);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** The names the readers and the recorder call: wrap = wrapKey, unwrap = decryptSealed, decrypt = decryptFile. */
    public static byte[] wrap(byte[] cek, byte[] sharedSecret) {
        return wrapKey(cek, sharedSecret);
    }

    public static byte[] unwrap(byte[] sealed, byte[] key) {
        return decryptSealed(sealed, key);
    }

    public static byte[] decrypt(byte[] cek, byte[] data) {
        return decryptFile(cek, data);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
