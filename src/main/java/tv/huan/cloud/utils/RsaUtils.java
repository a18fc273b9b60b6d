/*
 * Applies RSA with PKCS#1 v1.5 padding to data longer than one block. Encryption cuts the input
 * into pieces that fit one padded block, decryption cuts it into whole ciphertext blocks, and each
 * piece goes through its own doFinal before the outputs are joined. Both keys are set through
 * initKey and held statically for all callers.
 */
package tv.huan.cloud.utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：公钥（Base64 的 X.509）分段加密，私钥（Base64 的 PKCS#8）分段解密
 */
public final class RsaUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 填充占用的字节数
     */
    private static final int PADDING_SIZE = 11;

    private static PublicKey publicKey;
    private static PrivateKey privateKey;

    public static void initKey(String publicKeyBase64, String privateKeyBase64) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // The keys arrive as Base64 with no line breaks. A decoding or parsing failure is only
            // logged, which leaves the earlier keys in place, or null if none were ever set.
            publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64.getBytes())));
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKeyBase64.getBytes())));
        } catch (Exception e) {
            LogUtils.e("initKey : error - " + e.getLocalizedMessage());
        }
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        // A 2048-bit key has a 256-byte block, so plaintext goes in 245-byte pieces. For example,
        // 500 bytes become three blocks, or 768 bytes of ciphertext.
        return doFinal(Cipher.ENCRYPT_MODE, publicKey, data, blockSize(publicKey) - PADDING_SIZE);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        // Ciphertext is read in whole blocks, 256 bytes for a 2048-bit key. If the length is not a
        // multiple of the block size, the last doFinal gets a short block and throws.
        return doFinal(Cipher.DECRYPT_MODE, privateKey, data, blockSize(privateKey));
    }

    private static int blockSize(Key key) {
        // Rounds the modulus length up from bits to bytes: 2048 bits gives (2048 + 7) / 8 = 256.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int segment) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty array makes no pieces and returns an empty result.
        for (int offset = 0; offset < data.length; offset += segment) {
            out.write(cipher.doFinal(data, offset, Math.min(segment, data.length - offset)));
        }
        return out.toByteArray();
    }

    private RsaUtils() {
    }
}
