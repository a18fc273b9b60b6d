/*
 * Hands out one shared encoder and one shared decoder that call android.util.Base64 with NO_WRAP.
 * Callers use the java.util.Base64 call shape, and RsaUtils decodes its keys through it.
 */
package tv.huan.cloud.utils;

/**
 * 标准 Base64（不换行），与 java.util.Base64 的用法一致，低版本 Android 也可用
 */
public final class Base64 {

    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static final class Encoder {
        public byte[] encode(byte[] src) {
            // NO_WRAP leaves out line breaks, so any input encodes to one unbroken line.
            return android.util.Base64.encode(src, android.util.Base64.NO_WRAP);
        }
    }

    public static final class Decoder {
        public byte[] decode(byte[] src) {
            return android.util.Base64.decode(src, android.util.Base64.NO_WRAP);
        }
    }

    private Base64() {
    }
}
