/*
 * Converts between byte arrays and int or long values in either byte order; reading builds the
 * value from the most significant byte, writing takes the low byte first and places it by order.
 */
package com.dordenia.app.explorer.widget.anno.util;

/**
 * Numbers to bytes and back, for the dictionary file: bigEndian chooses the byte order (false:
 * the low byte first).
 */
public class NlpConverter {

    public static int bytes2int(byte[] b, boolean bigEndian) {
        return (int) bytes2long(b, bigEndian);
    }

    public static long bytes2long(byte[] b, boolean bigEndian) {
        long v = 0;
        for (int i = 0; i < b.length; i++) {
            // k picks the most significant byte first: for little-endian {0x01,0x02} the loop
            // takes b[1] then b[0], giving 0x0201.
            int k = bigEndian ? i : b.length - 1 - i;
            v = (v << 8) | (b[k] & 0xFF);
        }
        return v;
    }

    public static byte[] int2bytes(int v, boolean bigEndian) {
        return long2bytes(v, 4, bigEndian);
    }

    public static byte[] long2bytes(long v, boolean bigEndian) {
        return long2bytes(v, 8, bigEndian);
    }

    private static byte[] long2bytes(long v, int n, boolean bigEndian) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            byte x = (byte) (v >>> (8 * i));
            b[bigEndian ? n - 1 - i : i] = x;
        }
        return b;
    }
}
