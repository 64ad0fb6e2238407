/*
 * Encodes bytes, or text as UTF-8 or a named charset, into Base64 using the alphabet Shared.chars
 * and the pad Shared.pad, and decodes it back by collecting 6-bit values into bytes.
 */
package com.dordenia.sysplat.common.tool.base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 with the alphabet and pad of Shared. Texts are taken as UTF-8 unless a charset is given.
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Every group of up to three bytes becomes four characters, e.g. 4 bytes give (4+2)/3*4 =
        // 8.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = Math.min(3, data.length - i);
            // Packs the group into 24 bits and counts missing bytes as zero; one byte fills only
            // the top eight bits.
            int b = (data[i] & 0xff) << 16 | (n > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (n > 2 ? data[i + 2] & 0xff : 0);
            sb.append(Shared.chars.charAt(b >> 18 & 63)).append(Shared.chars.charAt(b >> 12 & 63));
            // A one-byte group ends with two pads and a two-byte group with one.
            sb.append(n > 1 ? Shared.chars.charAt(b >> 6 & 63) : Shared.pad);
            sb.append(n > 2 ? Shared.chars.charAt(b & 63) : Shared.pad);
        }
        return sb.toString();
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String text, String charset) {
        try {
            return text == null ? null : encode(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The bytes of the Base64 text; characters outside the alphabet (line breaks, pad) are passed over. */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
        int bits = 0;
        int count = 0;
        for (byte c : data) {
            // Decoding stops at the first pad, so anything after it is dropped.
            int v = Shared.chars.indexOf((char) (c & 0xff));
            if (c == Shared.pad) {
                break;
            }
            if (v < 0) {
                continue;
            }
            bits = bits << 6 | v;
            count += 6;
            // A byte is written once eight bits are gathered; the 2 or 4 bits left at the end are
            // discarded.
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count & 0xff);
            }
        }
        return out.toByteArray();
    }

    /** The UTF-8 text the Base64 text holds. */
    public static String decode(String text) {
        // ISO-8859-1 turns each character below 256 into the one byte of the same value, so
        // decode(byte[]) sees the characters unchanged.
        return text == null ? null : new String(decode(text.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
    }
}
