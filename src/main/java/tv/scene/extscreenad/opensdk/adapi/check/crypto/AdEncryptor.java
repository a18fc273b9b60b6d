package tv.scene.extscreenad.opensdk.adapi.check.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire encryption of the SDK's requests and answers: AES/CBC/PKCS5 with the SDK's key, the
 * cipher text in Base64 without line breaks.
 */
public class AdEncryptor {
    private static final byte[] KEY = hex("485e082839033494076983f3b83abc07");
    private static final byte[] IV = hex("bd7e2d36cba31012c49dc31da9dbcc99");

    /**
     * The text encrypted, or as it is when isEncrypt is false; null when it cannot be encrypted.
     */
    public static String encrypt(String data, boolean isEncrypt) {
        if (!isEncrypt) {
            return data;
        }
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The plain text, or null when the data is not the SDK's cipher text.
     */
    public static String decrypt(String data) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
