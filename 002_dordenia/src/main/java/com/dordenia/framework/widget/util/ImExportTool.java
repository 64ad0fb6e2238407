/*
 * Static helpers for file import and export screens: they turn modification times and byte counts
 * into short display strings, check a file's extension against a built-in or caller-given pattern
 * string, and map extensions to type names and snapshots through FileHelper. They also save and
 * load per-type lists of lines as ".dat" files under the temp directory, and fetch the system
 * shell's icon for a file name. The record writer and reader build the same path from TEMP_DIR, a
 * backslash, the type and ".dat", so a list written under one type string is read back only with
 * that same string. The class holds no fields, so no state is kept between calls.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.awt.shell.ShellFolder;

public class ImExportTool {

    /**
     * Formats epoch milliseconds in the default time zone to minute precision, for example 0 in
     * UTC gives "1970-01-01 00:00"; a new formatter is built on every call, so no formatter
     * instance is shared between threads.
     */
    public static String getFileModifyTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String datetime = df.format(date);
        date = null;
        return datetime;
    }

    /**
     * Keeps the first 19 characters, so a "yyyy-MM-dd HH:mm:ss.SSS" string loses its fraction; a
     * string shorter than 19 characters throws StringIndexOutOfBoundsException.
     */
    public static String getFileModifyTime(String time) {
        return time.substring(0, 19);
    }

    /**
     * 转换文件大小
     */
    public static String FormatFileSize(long fileS) {
        // Pattern "#" prints no decimals and rounds half-even, so 1536 bytes gives 1536/1024 = 1.5
        // and "2K", while 2560 gives 2.5 and also "2K"; the limits are 1024, 1024² and 1024³.
        DecimalFormat df = new DecimalFormat("#");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    // 默认KB
    public static String DefaultFormatFileSize(long fileS) {
        // Always divides by 1024 whatever the size, so 512 bytes gives 0.5, which half-even
        // rounding turns into "0K".
        DecimalFormat df = new DecimalFormat("#");
        String fileSizeString = df.format((double) fileS / 1024) + "K";
        return fileSizeString;
    }

    /**
     * Each test asks whether the lowercase extension occurs anywhere inside the pattern text, not
     * whether it equals a listed token, so "docx" matches and so does a fragment such as "ht".
     */
    public static boolean isValidatedFileType(File file) {
        String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();

        if("(*.doc, *.docx)".contains(exName)) { // -- 文档
            return true;
        }
        else if("(*.ppt, *.pptx)".contains(exName)) { // -- 演示文稿
            return true;
        }
        else if("(*.xls, *.xlsx)".contains(exName)) { // -- 表格
            return true;
        }
        else if("(*.pdf)".contains(exName)) { // -- PDF
            return true;
        }
        else if("(*.htm, *.html, *.txt)".contains(exName)) { // -- 网页
            return true;
        }
        else if("(*.mp3, *.wma ,*.wmv)".contains(exName)) { // -- 音频
            return true;
        }
        else if("(*.avi, *.mpg, *.mp4)".contains(exName)) { // -- 视频
            return true;
        }
        else if("(*.jpg, *.jpeg, *.png, *.gif, *.bmp)".contains(exName)) { // -- 图形
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A null type falls back to the built-in list; otherwise the same substring test runs against
     * the caller's string, for example "(*.txt)".
     */
    public static boolean isValidatedFileType(File file, String type) {
        if(type == null) {
            return isValidatedFileType(file);
        }
        String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();
        if(type != null && type.contains(exName)) {
            return true;
        }
        return false;
    }

    public static String getFileType(String filePath) {
        String fileType = null;
        String exName = OFileTool.getExtensionName(filePath).toLowerCase();
        String fileTypeByName = FileHelper.getFileTypeByName(exName);
        fileType = fileTypeByName;
        return fileType;
    }

    public static BufferedImage createFileTypeSnapshot(String fileType) {
        return FileHelper.createFileTypeSnapshot(fileType);

    }

    /**
     * 将最近使用记录保存到文件
     */
    public static void writeRecordsToFile(List<String> record, String type) {
        // Each type string selects its own file, so different record lists do not overwrite one
        // another.
        File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
        if (!file.exists()) {
            try {
                // If creation fails, the error is only logged and the writer below is still
                // attempted.
                file.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        BufferedWriter writer = null;
        try {
            // The append flag is false, so the file is truncated and each call replaces the whole
            // previous list.
            writer = new BufferedWriter(new FileWriter(file, false));
        } catch (IOException ex) {
            Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // Each entry is written as one line. A failed write is logged and the loop moves on, and
        // an entry that contains line breaks is read back as several records.
        for (int i = 0; i < record.size(); i++) {
            try {
                writer.write(record.get(i));
                writer.newLine();
            } catch (IOException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            // Closing flushes the buffer, so entries reach the disk only at this point.
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 读取最近使用记录
     */
    public static List<String> readRecordsToFile(String type) {
        List<String> records = new ArrayList<String>();
        File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
        // A missing file gives an empty list rather than null.
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String record = "";
                // Reads until readLine returns null; every line, empty ones included, becomes a
                // record.
                while (record != null) {
                    record = reader.readLine();
                    if (record != null) {
                        records.add(record);
                    }
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        // After a read error, the lines read so far are still returned.
        return records;
    }

    /**
     * 获取文件的默认图标
     */
    public static Image getLocalFileImage(String filename) {
        Image icon = null;
        String tempPath = Utils.TEMP_DIR;
        // The random UUID prefix makes the empty file's name unique, and the file still ends with
        // the given name so the shell sees its extension.
        File fil = new File(tempPath + UUID.randomUUID().toString() + filename);
        fil.deleteOnExit();
        try {
            fil.createNewFile();
            ShellFolder sf;
            // ShellFolder is an internal JDK class in sun.awt.shell; getIcon(true) asks for the
            // large icon.
            sf = ShellFolder.getShellFolder(fil);
            icon = sf.getIcon(true);
            if (icon == null) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
            }
            fil.delete();
        } catch (Throwable ex) {
            OriLog.getLogger(ImExportTool.class).error(ex);
            fil.delete();
        }
        return icon;
    }
}
