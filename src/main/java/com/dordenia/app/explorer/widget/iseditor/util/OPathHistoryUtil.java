/*
 * Saves a list of strings to a per-type file in the temp directory, one entry per line, and reads
 * them back as a list in the same order. Both methods build the identical path from the type, so a
 * list written under a type is what a later read of that type returns. I/O errors are logged and
 * never thrown to the caller.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径历史记录工具
 */

public class OPathHistoryUtil {

    /**
     * 记录数据写入文件
     * @param record
     * @param type 记录类型
     */
    public static void writeRecordsToFile(List<String> record,String type){
        // For type "recent" the path is TEMP_DIR followed by a backslash and "recent.dat";
        // readRecordsToFile builds the same path.
        File file=new File(Utils.TEMP_DIR+"\\"+type+".dat");
        if(!file.exists()){
            try {
                // A failure here is only logged; the FileWriter below still tries to open the
                // file.
                file.createNewFile();
            } catch (IOException ex) {
                OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
            }
        }
        BufferedWriter writer = null;
        try {
            // Append is false, so the file is truncated and afterwards holds only this list.
            writer=new BufferedWriter(new FileWriter(file,false));
        } catch (IOException ex) {
            OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
            // Without a writer nothing can be written, so the method stops here.
            return;
        }
        // An empty list leaves an empty file; a failed entry is logged and the loop moves on.
        for (int i = 0; i < record.size(); i++) {
            try {
                writer.write(record.get(i));
                writer.newLine();
            } catch (IOException ex) {
                OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
            }
        }
        try {
            // Closing flushes the buffered lines to disk.
            writer.close();
        } catch (IOException ex) {
            OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * 记录数据读取
     * @param type 记录类型
     * @return
     */
    public static List<String> readRecordsToFile(String type) {
        List<String> records = new ArrayList<String>();
        File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
        String record = "";
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // record starts as "" so the loop runs at least once; readLine returns null at end
                // of file.
                while (record != null) {
                    record = reader.readLine();
                    if (record != null) {
                        records.add(record);
                    }
                }
            } catch (FileNotFoundException ex) {
                OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
            } catch (IOException ex) {
                OriLog.getLogger(OPathHistoryUtil.class).error(OriLog.logStack(ex));
            }
        }
        // The list is empty if the file does not exist, and holds any lines read before an error.
        return records;
    }
}
