/*
 * Keeps records from key to bytes in a LinkedHashMap and mirrors them to one file. Both
 * constructors fill the map: the first by saving an empty file, the second by parsing the file's
 * layout. insertRecord and updateRecord change the map and then call save, which writes every
 * record into a ".tmp" file beside it and moves that file over the original. readRecord wraps the
 * stored bytes in a RecordReader. close empties the map, and after it every other call except
 * recordExists throws; recordExists then returns false.
 */
package com.dordenia.sysplat.common.filedb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录文件: a small file of records, each a key and the data of a RecordWriter. The records are held in memory and
 * the file is written anew on every insert or update (through a temporary file, so a failed write leaves the old
 * file whole).
 * File layout: "DRF1", the record count, then per record the key (UTF) and the data (length, bytes).
 */
public class RecordsFile {
    private static final String MAGIC = "DRF1";

    private final File file;
    private final boolean writable;
    /**
     * Insertion order is kept, so save writes records in the order they were first inserted; an
     * update replaces a value without moving its key.
     */
    private final Map<String, byte[]> records;
    private boolean closed;

    /** Creates the file anew, empty, with room foreseen for initialSize records. */
    public RecordsFile(String dbPath, int initialSize) throws IOException, RecordsFileException {
        this.file = new File(dbPath);
        if (this.file.exists()) {
            throw new RecordsFileException("Database already exists: " + dbPath);
        }
        if (this.file.getParentFile() != null) {
            this.file.getParentFile().mkdirs();
        }
        this.writable = true;
        // The capacity is twice the expected count and at least 16. For example, initialSize 100
        // gives 200, so about 150 keys fit at load factor 0.75 before a rehash.
        this.records = new LinkedHashMap<String, byte[]>(Math.max(16, initialSize * 2));
        // Saving at once puts a valid file with a count of 0 on disk.
        save();
    }

    /** Opens the existing file: mode "r" to read only, "rw" to read and write. */
    public RecordsFile(String dbPath, String accessFlags) throws IOException, RecordsFileException {
        this.file = new File(dbPath);
        if (!this.file.isFile()) {
            throw new RecordsFileException("Database not found: " + dbPath);
        }
        // Any flag containing "w" allows writing; null or "r" leaves the file read-only, and check
        // then refuses changes.
        this.writable = accessFlags != null && accessFlags.contains("w");
        this.records = new LinkedHashMap<String, byte[]>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(this.file))) {
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            // The first four bytes must match the magic in ISO-8859-1, the same charset save
            // writes it with.
            if (!MAGIC.equals(new String(magic, "ISO-8859-1"))) {
                throw new RecordsFileException("Not a records file: " + dbPath);
            }
            int count = in.readInt();
            // Each record is read back in the form save wrote it: a writeUTF key, an int length,
            // then that many bytes. A file that ends too soon makes readFully throw EOFException.
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                this.records.put(key, data);
            }
        }
    }

    public synchronized boolean recordExists(String key) {
        return records.containsKey(key);
    }

    public synchronized void insertRecord(RecordWriter rw) throws RecordsFileException, IOException {
        check();
        if (records.containsKey(rw.getKey())) {
            throw new RecordsFileException("Key exists: " + rw.getKey());
        }
        // The writer's bytes are copied here, so later writeObject calls on it reach the file only
        // through updateRecord.
        records.put(rw.getKey(), rw.toByteArray());
        save();
    }

    public synchronized void updateRecord(RecordWriter rw) throws RecordsFileException, IOException {
        check();
        if (!records.containsKey(rw.getKey())) {
            throw new RecordsFileException("Key not found: " + rw.getKey());
        }
        records.put(rw.getKey(), rw.toByteArray());
        save();
    }

    public synchronized RecordReader readRecord(String key) throws RecordsFileException, IOException {
        if (closed) {
            throw new RecordsFileException("Database closed: " + file);
        }
        byte[] data = records.get(key);
        if (data == null) {
            throw new RecordsFileException("Key not found: " + key);
        }
        return new RecordReader(key, data);
    }

    public synchronized void close() throws IOException, RecordsFileException {
        // Nothing is written here, because each change was saved when it was made.
        closed = true;
        records.clear();
    }

    private void check() throws RecordsFileException {
        if (closed) {
            throw new RecordsFileException("Database closed: " + file);
        }
        if (!writable) {
            throw new RecordsFileException("Database opened read-only: " + file);
        }
    }

    private void save() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        // The whole map is rewritten on each change, so an insert costs more as the file grows.
        // writeUTF throws when an encoded key is longer than 65535 bytes.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.write(MAGIC.getBytes("ISO-8859-1"));
            out.writeInt(records.size());
            for (Map.Entry<String, byte[]> e : records.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        }
        // The old file is deleted before the rename because File.renameTo can fail on some
        // platforms when the target exists.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
