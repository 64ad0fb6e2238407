/*
 * Converts between ints and 4-byte arrays, and between byte arrays of up to 8 bytes and longs, in
 * either byte order.
 */
package com.dordenia.sysplat.common.tool.io;

public class ByteConventer {

    /**
     * With isHighFirst true, 0x01020304 gives {0x01, 0x02, 0x03, 0x04}; with false, the order is
     * reversed.
     */
    public static byte[] int2bytes(int input, boolean isHighFirst) {

        byte[] result = new byte[4];
        if (isHighFirst) {
            result[0] = (byte) ((input >> 24) & 0xFF);
            result[1] = (byte) ((input >> 16) & 0xFF);
            result[2] = (byte) ((input >> 8) & 0xFF);
            result[3] = (byte) (input & 0xFF);
        } else {
            result[3] = (byte) ((input >> 24) & 0xFF);
            result[2] = (byte) ((input >> 16) & 0xFF);
            result[1] = (byte) ((input >> 8) & 0xFF);
            result[0] = (byte) (input & 0xFF);
        }
        return result;
    }

    public static int bytes2int(byte[] input, boolean isHighFirst) {
        // Keeps only the low 32 bits of the long result.
        return (int) bytes2long(input, isHighFirst);
    }

    public static long bytes2long(byte[] input, boolean isHighFirst) {
        long result = 0;
        // A null input or one longer than 8 bytes returns 0; shorter arrays are allowed.
        if (input == null || input.length > 8) {
            return result;
        }
        if (isHighFirst) {
            // The last byte is the least significant: {0x01, 0x02} gives 1 << 8 plus 2, which is
            // 258.
            for (int i = input.length - 1, j = 0; i >= 0; i--, j++) {
                long value = input[i] & 0xFF;
                result += value << (j << 3);
            }
        } else {
            for (int i = 0, j = 0; i < input.length; i++, j++) {
                long value = input[i] & 0xFF;
                result += value << (j << 3);
            }
        }
        return result;
    }

}
