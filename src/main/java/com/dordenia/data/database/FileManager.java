package com.dordenia.data.database;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;

import com.dordenia.data.util.SystemInfo;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.SecurityDES;
import com.dordenia.platform.util.log.OriLog;
import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

/**
 * The binary files of the 1.x data layer. A record names a file by "&lt;object id&gt;.&lt;application&gt;"; the file
 * itself is kept in the GridFS of the record's database, and passes through the cache folder (system parameter
 * DordeniaTmpDir), where BinaryObject puts new data, on its way in and out. With a data key the content is stored
 * encrypted, as the records' fields are. A file list maps each file name to the field path that names it.
 */
public class FileManager {

    private static final Logger log = OriLog.getLogger(FileManager.class);

    /** Both phases of updateBinaryFile: the new files are stored, then the old ones no record names any more go. */
    public static String updateBinaryFile(BasicDBObject newfilelist, BasicDBObject oldfilelist,
            BasicDBObject rollbacklists, String dbname, String datakey) {
        String ret = updateBinaryFile(newfilelist, oldfilelist, rollbacklists, dbname, datakey, 1);
        return ret != null ? ret : updateBinaryFile(newfilelist, oldfilelist, rollbacklists, dbname, datakey, 2);
    }

    /**
     * Mode 1: stores the files of the new list that the old one lacks, noting each in rollbacklists; on a failure
     * removes those again and answers the error. Mode 2: removes the files of the old list that the new one lacks.
     * Answers null when done.
     */
    public static String updateBinaryFile(BasicDBObject newfilelist, BasicDBObject oldfilelist,
            BasicDBObject rollbacklists, String dbname, String datakey, int mode) {
        if (mode == 1) {
            for (String name : newfilelist.keySet()) {
                if (oldfilelist.containsField(name)) {
                    continue;
                }
                String ret = writeBinaryFile(name, dbname, datakey);
                if (ret != null) {
                    for (String written : rollbacklists.keySet()) {
                        gridFS(dbname).remove(written);
                    }
                    return ret;
                }
                rollbacklists.put(name, newfilelist.get(name));
            }
        } else {
            for (String name : oldfilelist.keySet()) {
                if (!newfilelist.containsField(name)) {
                    gridFS(dbname).remove(name);
                }
            }
        }
        return null;
    }

    /** Stores the cache file of that name in the database; answers null when done, else the error. */
    public static String writeBinaryFile(String filename, String dbname, String datakey) {
        File file = new File(cacheDir(), filename);
        try {
            GridFS fs = gridFS(dbname);
            if (fs.findOne(filename) != null) {
                return null;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            if (datakey != null) {
                data = new SecurityDES(datakey).encryptByte(data);
            }
            GridFSInputFile in = fs.createFile(data);
            in.setFilename(filename);
            in.save();
            return null;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return "can not save " + filename + " to " + dbname + ": " + e.getMessage();
        }
    }

    /** Brings every file of the list into the cache. */
    public static void fetchBinaryFile(BasicDBObject filelist, String dbname, String datakey) {
        for (String name : filelist.keySet()) {
            fetchBinaryFile(name, dbname, datakey);
        }
    }

    /** The file of that name, brought into the cache; null where the database does not hold it. */
    public static StreamData fetchBinaryFile(String filename, String dbname, String datakey) {
        try {
            File file = new File(cacheDir(), filename);
            if (!file.isFile()) {
                GridFSDBFile stored = gridFS(dbname).findOne(filename);
                if (stored == null) {
                    return null;
                }
                byte[] data = Files.readAllBytes(writeTemp(stored, file).toPath());
                if (datakey != null) {
                    file.delete();
                    Files.write(file.toPath(), new SecurityDES(datakey).decryptByte(data));
                }
            }
            return new StreamData(file.getPath());
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            return null;
        }
    }

    /** Removes the file of that name from the database and the cache. */
    public static void deleteBinaryFile(String filename, String dbname, String recent) {
        gridFS(dbname).remove(filename);
        new File(cacheDir(), filename).delete();
    }

    private static File writeTemp(GridFSDBFile stored, File file) throws Exception {
        file.getParentFile().mkdirs();
        stored.writeTo(file);
        return file;
    }

    private static GridFS gridFS(String dbname) {
        return new GridFS(ConnPollManager.getInstance().getConnect().getDB(dbname));
    }

    private static File cacheDir() {
        return new File(SystemInfo.getInstance().getSystemParamter("DordeniaTmpDir"));
    }
}
