package com.dordenia.sysplat.common.filedb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The data of one record read from a RecordsFile: readObject gives back the objects in the order they were written.
 */
public class RecordReader {
    private final String key;
    private final byte[] data;
    private ObjectInputStream objIn;

    RecordReader(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public Object readObject() throws IOException, ClassNotFoundException {
        if (objIn == null) {
            objIn = new ObjectInputStream(new ByteArrayInputStream(data));
        }
        return objIn.readObject();
    }
}
