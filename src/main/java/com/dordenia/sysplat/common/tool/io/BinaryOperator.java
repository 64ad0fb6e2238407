/*
 * Writes and reads gzip-compressed binary files, leaving the record format to subclasses:
 * binaryOut passes serialize a gzip stream over the file, and each binaryIn unwraps gzip and gives
 * deserialize a buffered DataInputStream.
 */
package com.dordenia.sysplat.common.tool.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class BinaryOperator {

    protected abstract void serialize(OutputStream dos) throws IOException;

    protected abstract void deserialize(DataInputStream dis) throws IOException, ClassNotFoundException;

    protected void binaryOut(String sFile) throws IOException {
        DataOutputStream dout = new DataOutputStream(new FileOutputStream(sFile));
        try {
            GZIPOutputStream out = new GZIPOutputStream(dout);
            serialize(out);
            // finish() writes the gzip trailer; without a completed trailer, GZIPInputStream fails
            // with an EOF error when the file is read back.
            out.finish();
            out.close();
        } finally {
            // Runs even when serialize throws, so the file handle is released on failure.
            dout.close();
        }
    }

    protected void binaryIn(String sFile) throws IOException, ClassNotFoundException {

        FileInputStream fis = new FileInputStream(sFile);
        try {
            GZIPInputStream gis = new GZIPInputStream(fis);
            DataInputStream in = new DataInputStream(new BufferedInputStream(gis));
            deserialize(in);
            in.close();
        } finally {
            fis.close();
        }

    }
    
    

    protected void binaryIn(InputStream stream) throws IOException, ClassNotFoundException {

        GZIPInputStream gis = new GZIPInputStream(stream);
        DataInputStream in = new DataInputStream(new BufferedInputStream(gis));
        deserialize(in);
        // Closing the wrapper also closes the stream passed in by the caller.
        in.close();

    }

}
