package com.dordenia.platform.object;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.dordenia.data.util.SystemInfo;
import com.dordenia.platform.json.ObjectId;

/**
 * Binary data on its way into the database: kept in the cache folder (the system parameter DordeniaTmpDir) under a
 * new name "&lt;object id&gt;.&lt;application&gt;", the name standing for the data in the records.
 */
public class BinaryObject {

    /** Copies the file into the cache; returns the new name (UTF-8 bytes). */
    public static byte[] saveBinaryDataToCache(String filename, String application) {
        try {
            return saveBinaryDataToCache(Files.readAllBytes(new File(filename).toPath()), application);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the data into the cache; returns the new name (UTF-8 bytes). */
    public static byte[] saveBinaryDataToCache(byte[] data, String application) {
        String name = new ObjectId().toStringMongod() + "." + application;
        File dir = new File(SystemInfo.getInstance().getSystemParamter("DordeniaTmpDir"));
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return name.getBytes(StandardCharsets.UTF_8);
    }
}
