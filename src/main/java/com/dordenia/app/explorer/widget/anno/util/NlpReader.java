package com.dordenia.app.explorer.widget.anno.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the dictionary file.
 */
public class NlpReader {

    /** Exactly n bytes (fails at the end of the file). */
    public static byte[] readBytes(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
