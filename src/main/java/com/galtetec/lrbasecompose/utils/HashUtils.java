/*
 * Hex-encodes the MD5 digest of the string's UTF-8 bytes, and returns an empty string for null
 * input.
 */
package com.galtetec.lrbasecompose.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * 32 位小写 md5，出错时返回空字符串
     */
    public static String md5(String text) {
        if (text == null)
            return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff; the 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
