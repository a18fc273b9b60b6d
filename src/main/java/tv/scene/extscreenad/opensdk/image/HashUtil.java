/*
 * Computes MD5 digests and turns bytes into lower-case hex; md5 hashes a string's UTF-8 bytes,
 * while digest and hex also serve the package's file hashing.
 */
package tv.scene.extscreenad.opensdk.image;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * The md5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 prints "ff" and 10 is
            // padded to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
