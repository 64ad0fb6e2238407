package com.dordenia.sysplat.common.filedb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The data of one record to be stored under its key in a RecordsFile: writeObject serializes objects into it.
 */
public class RecordWriter {
    private final String key;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ObjectOutputStream objOut;

    public RecordWriter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void writeObject(Object o) throws IOException {
        if (objOut == null) {
            objOut = new ObjectOutputStream(out);
        }
        objOut.writeObject(o);
        objOut.flush();
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
