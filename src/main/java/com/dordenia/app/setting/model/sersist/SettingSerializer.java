/*
 * Stores and loads the general settings page values (date style, time style, province, city) as
 * keyed records in one records file. A lazily created singleton holds a RecordsFile handle that
 * openDB replaces on each call. serialize and deserialize each open the file, do their work and
 * close it in a finally block, so callers need no separate open or close. Failures show up as
 * false from serialize or null from deserialize rather than as exceptions.
 */
package com.dordenia.app.setting.model.sersist;

import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.sysplat.common.filedb.RecordReader;
import com.dordenia.sysplat.common.filedb.RecordWriter;
import com.dordenia.sysplat.common.filedb.RecordsFile;
import com.dordenia.sysplat.common.filedb.RecordsFileException;

import java.io.File;
import java.io.IOException;
import java.io.OptionalDataException;

public class SettingSerializer {
    /**
     * This is a relative path, so it resolves against the process working directory.
     */
    private static final String FILE_DB_NAME = "config/dordenia.setting";
    /**
     * This is passed to RecordsFile only when the file is created; an existing file is opened as
     * it is.
     */
    private static final int RECORD_COUNT = 64;
    private RecordsFile fildb;

    private static SettingSerializer serializer = null;

    /**
     * Synchronized so two first callers cannot build two instances; every later call returns the
     * same object and so shares one fildb handle.
     */
    public static synchronized SettingSerializer getInstance() {
        if (serializer == null) {
            serializer = new SettingSerializer();
        }
        return serializer;
    }

    private SettingSerializer() {

    }

    public boolean serialize(Object object) {
        boolean ret = true;
        try {
            this.openDB();
            // Only a GeneralPageModel is written; any other object writes nothing yet still
            // returns true, after the file has been opened or created.
            if (object instanceof GeneralPageModel) {
                this.storeGeneralPageInfo((GeneralPageModel) object);
            }
        } catch (Exception e) {
            ret = false;
        } catch (Throwable e) {
        } finally {
            try {
                // Runs even when storing threw, so the handle is released; a failing close turns
                // the result into false.
                this.closeDB();
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 将数据写入数据库
     *
     * @throws IOException
     * @throws RecordsFileException
     */
    private boolean writeToDB(String key, Object data) throws RecordsFileException, IOException {
        // Updates when the key already exists and inserts otherwise, so writing the same key twice
        // replaces the value rather than adding a second record.
        if (this.fildb.recordExists(key)) {
            RecordWriter rw = new RecordWriter(key);
            rw.writeObject(data);
            this.fildb.updateRecord(rw);
        } else {
            RecordWriter rw = new RecordWriter(key);
            rw.writeObject(data);
            this.fildb.insertRecord(rw);
        }
        return true;
    }

    /**
     * 打开数据库
     *
     * @throws IOException
     * @throws RecordsFileException
     */
    public void openDB() throws IOException, RecordsFileException {
        File fil = new File(FILE_DB_NAME);
        // Opens an existing file for reading and writing, otherwise creates one, so the first
        // serialize or deserialize also creates the file.
        if (fil.exists()) {
            this.fildb = new RecordsFile(FILE_DB_NAME, "rw");
        } else {
            this.fildb = new RecordsFile(FILE_DB_NAME, RECORD_COUNT);
        }

    }

    /**
     * 关闭数据库
     *
     * @throws IOException
     * @throws RecordsFileException
     */
    public void closeDB() throws IOException, RecordsFileException {
        if (this.fildb != null) {
            this.fildb.close();
        }
    }

    /**
     * 读取参数
     *
     * @param namespace
     * @return
     */
    public Object deserialize(String namespace) {
        Object ret = null;
        try {
            this.openDB();

            // Only this namespace is recognised and any other returns null; a null namespace
            // throws here, and the catch turns that into null.
            if (namespace.equals("OriSetting.GeneralSettingPage")) {
                ret = this.readGeneralPageInfo();
            }
        } catch (Exception e) {
            ret = null;
        } catch (Throwable e) {
        } finally {
            try {
                this.closeDB();
            } catch (Exception e) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * 在数据库中存储通用设置页面的信息
     *
     * @return
     * @throws IOException
     * @throws RecordsFileException
     */
    private boolean storeGeneralPageInfo(GeneralPageModel model) throws IOException, RecordsFileException {
        boolean ret = true;
        String key = "general.dateStyle";
        // Date and time styles are stored as their codes and converted back in
        // readGeneralPageInfo; these key strings must match the ones read there, or saved values
        // stop loading.
        ret = this.writeToDB(key, model.getDateStyle().getCode());
        if (!ret) {
            return ret;
        }

        key = "general.timeStyle";
        ret = this.writeToDB(key, model.getTimeformat().getCode());
        if (!ret) {
            return ret;
        }
        key = "general.province";
        ret = this.writeToDB(key, model.getProvince());
        if (!ret) {
            return ret;
        }
        key = "general.city";
        ret = this.writeToDB(key, model.getCity());
        if (!ret) {
            return ret;
        }

        return ret;
    }

    /**
     * 读取通用设置页面信息
     *
     * @return
     * @throws RecordsFileException
     * @throws IOException
     * @throws OptionalDataException
     * @throws ClassNotFoundException
     */
    protected Object readGeneralPageInfo() throws RecordsFileException, IOException, OptionalDataException, ClassNotFoundException {
        GeneralPageModel model = new GeneralPageModel();
        String key = "general.dateStyle";
        // Each key is read only if it is present, so missing records keep the defaults of the new
        // model; for example, a file holding only general.city yields a model with just the city
        // set.
        if (this.fildb.recordExists(key)) {
            RecordReader rr = this.fildb.readRecord(key);
            // A stored value of another type throws ClassCastException, which deserialize turns
            // into null for the whole page.
            Integer flag = (Integer) rr.readObject();
            GeneralPageModel.DateStyle style = GeneralPageModel.DateStyle
                    .getDateStyleByCode(flag);
            model.setDateStyle(style);
        }
        key = "general.timeStyle";
        if (this.fildb.recordExists(key)) {
            RecordReader rr = this.fildb.readRecord(key);
            Integer flag = (Integer) rr.readObject();
            GeneralPageModel.TimeFormat style = GeneralPageModel.TimeFormat
                    .getTimeFormatByCode(flag);
            model.setTimeformat(style);
        }
        key = "general.province";
        if (this.fildb.recordExists(key)) {
            RecordReader rr = this.fildb.readRecord(key);
            String flag = (String) rr.readObject();
            model.setProvince(flag);
        }
        key = "general.city";
        if (this.fildb.recordExists(key)) {
            RecordReader rr = this.fildb.readRecord(key);
            String flag = (String) rr.readObject();
            model.setCity(flag);
        }

        return model;
    }

    /**
     * Returns whichever handle openDB last assigned.
     */
    public RecordsFile getFildb() {
        return fildb;
    }


}
