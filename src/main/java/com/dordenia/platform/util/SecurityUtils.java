package com.dordenia.platform.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * 加密工具: static entry points over SecurityDES (DES with a key made from the given text).
 */
public class SecurityUtils {

    /** The value encrypted with the key as SecurityDES writes values (type and text); the value itself on failure. */
    public static Object encrypt(Object value, String key) {
        return new SecurityDES(key).encrypt(value);
    }

    /** The value SecurityDES.encrypt wrote into the data, back in its type; the data itself when it does not decrypt. */
    public static Object decrypt(byte[] data, String key) {
        return new SecurityDES(key).decrypt(data);
    }

    /** The text (UTF-8) encrypted with the key, written in Base64. */
    public static String encryptBase64(String text, String key) {
        if (text == null) {
            return null;
        }
        return new String(Base64.encodeBase64(new SecurityDES(key).encryptByte(text.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.ISO_8859_1);
    }

    /** The text encryptBase64 gave, decrypted with the key. */
    public static String decryptBase64(String text, String key) {
        if (text == null) {
            return null;
        }
        return new String(new SecurityDES(key).decryptByte(Base64.decodeBase64(text.getBytes(StandardCharsets.ISO_8859_1))),
                StandardCharsets.UTF_8);
    }
}
