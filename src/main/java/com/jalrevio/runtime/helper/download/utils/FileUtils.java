/*
 * Builds a cache file name from a URL: it hashes the URL's default-charset bytes with MD5 and
 * writes the digest in base 36. It then appends the text after the URL's last slash.
 */
package com.jalrevio.runtime.helper.download.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类
 *
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String HASH_ALGORITHM = "MD5";
    /**
     * 10 digits plus 26 letters, so the hash text uses 0-9 and a-z.
     */
    private static final int RADIX = 10 + 26;//用于压缩

    //md5加密
    private static byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            //拿到一个MD5转换器
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
            //输入的字符串进行转换
            messageDigest.update(data);
            //得到是一个128bit的byte
            hash = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.getMessage());
        }
        // Null when the MD5 algorithm cannot be obtained; the error is only logged.
        return hash;
    }

    /**
     * 生成文件名字 取url中的最后的文件名
     */
    public static String getMd5FileName(String url) {
        //对URL使用MD5生成散列，压缩为36进制的。
        byte[] data = getMD5(url.getBytes());
        // The digest is read as a signed number, so abs() keeps a leading '-' out of the name.
        BigInteger bi = new BigInteger(data);
        String shortUrl = bi.abs().toString(RADIX);
        //取URL的最后一个/后面的字符串
        return shortUrl + url.substring(url.lastIndexOf("/") + 1);
    }
}
