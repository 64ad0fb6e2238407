/*
 * Static helpers for file listings. They format modification times and sizes, check whether a
 * file's extension is a supported kind, pass type and snapshot lookups to FileHelper, save and
 * load string lists one line each in a per-type ".dat" file in the temp directory, and get a file
 * icon by briefly creating an empty temporary file with the given name.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.common.file.FileIconUtil;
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
import java.util.regex.Pattern;

/**
 * 工具类
 *
 */
public class ImExportTool {

    public static String getFileModifyTime(long time) {
        Date date = new Date(time);
        // Uses minute precision in the default time zone; a new formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String datetime = df.format(date);
        date = null;
        return datetime;
    }

    public static String getFileModifyTime(String time) {
        // Keeps the first 19 characters and throws StringIndexOutOfBoundsException for shorter
        // strings.
        return time.substring(0, 19);
    }

    public static String FormatFileSize(long fileS) {
        // The "#" pattern rounds to a whole number half-even; for example, 1536 bytes is 1.5K and
        // prints "2K", and 2560 bytes is 2.5K and also prints "2K".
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

    public static String DefaultFormatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#");
        // Always in kilobytes, so 500 bytes prints "0K".
        return df.format((double) fileS / 1024) + "K";
    }

    /**
     * 是否是平台能够处理的文件类型
     *
     * @param file
     * @return
     */
    public static boolean isValidatedFileType(File file) {
        // The lower-cased extension is tested as one whole entry of each listed text.
        String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();
        if (listsExtension("(*.doc, *.docx)", exName)) {
            return true;
        } else if (listsExtension("(*.ppt, *.pptx)", exName)) {
            return true;
        } else if (listsExtension("(*.xls, *.xlsx, *.xlsm)", exName)) {
            return true;
        } else if (listsExtension("(*.pdf)", exName)) {
            return true;
        } else if (listsExtension("(*.htm, *.html, *.txt)", exName)) {
            return true;
        } else if (listsExtension("(*.mp3, *.wma ,*.wmv)", exName)) {
            return true;
        } else if (listsExtension("(*.avi, *.mpg, *.mp4)", exName)) {
            return true;
        } else if (listsExtension("(*.jpg, *.jpeg, *.png, *.gif, *.bmp)", exName)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean listsExtension(String pattern, String exName) {
        // The extension must follow "*." and be followed by a space, comma or ")". So "doc"
        // matches in "(*.doc, *.docx)" while "do" does not, and an empty extension is rejected.
        // Pattern.quote treats regex characters in the extension literally.
        return !exName.isEmpty()
                && pattern.matches(".*\\*\\." + Pattern.quote(exName) + "[ ,)].*");
    }

    public static boolean isValidatedFileType(File file, String type) {
        // A null type list falls back to the built-in groups.
        if (type == null) {
            return isValidatedFileType(file);
        }
        String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();
        // This is a plain substring test: type "docx" also accepts "doc", and an empty extension
        // passes for any type.
        if (type.contains(exName)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFileType(String filePath) {
        String exName = OFileTool.getExtensionName(filePath).toLowerCase();
        return FileHelper.getFileTypeByName(exName);
    }

    /**
     * 根据文件类型创建文件图标
     *
     * @param fileType
     * @return
     */
    public static BufferedImage createFileTypeSnapshot(String fileType) {
        return FileHelper.createFileTypeSnapshot(fileType);
    }

    /**
     * 将记录写入文件
     *
     * @param record
     * @param type
     */
    public static void writeRecordsToFile(List<String> record, String type) {
        // The file is named after type inside the temp directory and is overwritten rather than
        // appended to.
        File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, false));
        } catch (IOException ex) {
            Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If the file cannot be opened, the error is logged and the method returns without
        // writing.
        if (writer == null) {
            return;
        }
        for (int i = 0; i < record.size(); i++) {
            try {
                // A line that fails to write is logged, and the loop goes on to the next one.
                writer.write(record.get(i));
                writer.newLine();
            } catch (IOException ex) {
                Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Reads the file written by writeRecordsToFile. A missing file gives an empty list, and a read
     * error returns the lines read so far.
     */
    public static List<String> readRecordsToFile(String type) {
        List<String> records = new ArrayList<String>();
        File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
        if (!file.exists()) {
            return records;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String record = "";
            // readLine returns null at end of file, which ends the loop without adding it.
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
        return records;
    }

    /**
     * 获取本地文件图标
     *
     * @param filename
     * @return
     */
    public static Image getLocalFileImage(String filename) {
        Image icon = null;
        String tempPath = Utils.TEMP_DIR;
        // The random UUID makes the name unique while keeping the given filename, and so its
        // extension, at the end.
        File file = new File(tempPath + UUID.randomUUID().toString() + filename);
        // deleteOnExit is a backstop for the case where the explicit delete below fails.
        file.deleteOnExit();
        try {
            file.createNewFile();
            icon = FileIconUtil.getMiddleIcon(file);

            if (icon == null) {
                // A file the icon utility cannot resolve gets the default file image.
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
            }
            file.delete();
        } catch (Throwable ex) {
            OriLog.getLogger(ImExportTool.class).error(ex);

            file.delete();
        }
        return icon;
    }
}
