/*
 * Static helpers for local files: formatting timestamps and byte sizes for display, checking a
 * file's extension against fixed lists or a caller-given string, mapping extensions to types and
 * snapshot images through FileHelper, saving string lists as .dat files under the temp directory,
 * and fetching a file's system icon. writeRecordsToFile and readRecordsToFile build the same path
 * from the type name, so a list written under one type is read back under that type.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.Utils;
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

import sun.awt.shell.ShellFolder;

/**
 * Import,Export Tools for Local Files.
 * 
 */
public class ImExportTool {

    /**
     * 获取文件修改时间(yyyy-MM-dd HH:mm)
     * 
     * @param time
     * @return
     */
    public static String getFileModifyTime(long time) {
	// Treats time as milliseconds since the epoch and formats it in the default time zone.
	Date date = new Date(time);
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String datetime = df.format(date);
	date = null;
	return datetime;
    }

    public static String getFileModifyTime(String time) {
	// A string shorter than 19 characters throws StringIndexOutOfBoundsException.
	return time.substring(0, 19);
    }

    /**
     * 格式化文件大小(#号必须)
     * 
     * @param fileS 文件大小
     * @return fileSizeString
     */
    public static String FormatFileSize(long fileS)
    {
	// Pattern "#" prints no decimals, so each quotient is rounded half-even to a whole number:
	// 1500 bytes gives 1.46 and "1K", 1023 gives "1023B", 1048576 gives "1M".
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

    /**
     * Always reports kilobytes, rounded the same way: 512 bytes gives 0.5, which rounds half-even
     * to "0K".
     */
    public static String DefaultFormatFileSize(long fileS) {
	DecimalFormat df = new DecimalFormat("#");
	String fileSizeString = df.format((double) fileS / 1024) + "K";
	return fileSizeString;
    }

    /**
     * 合法的文件格式名称
     */
    public static boolean isValidatedFileType(File file) {
	String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();
	// Each test checks whether the extension is one whole entry of the listed pattern text.
	if (listsExtension("(*.doc, *.docx)", exName)) {
	    return true;
	} else if (listsExtension("(*.ppt, *.pptx)", exName)) {
	    return true;
	} else if (listsExtension("(*.xls, *.xlsx)", exName)) {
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
	}
	return false;
    }

    /**
     * Requires exName right after "*." and followed by a space, comma or ")", so "doc" matches
     * "(*.doc, *.docx)" but "do" does not; Pattern.quote keeps regex characters literal.
     */
    private static boolean listsExtension(String pattern, String exName) {
	return !exName.isEmpty()
		&& pattern.matches(".*\\*\\." + Pattern.quote(exName) + "[ ,)].*");
    }

    public static boolean isValidatedFileType(File file, String type) {
	if (type == null) {
	    return isValidatedFileType(file);
	}
	String exName = OFileTool.getExtensionName(file.getName()).toLowerCase();
	// A plain substring test, so "doc" passes for type "*.docx", and an empty extension passes any
	// type.
	if (type.contains(exName)) {
	    return true;
	}
	return false;
    }

    public static String getFileType(String filePath) {
	String exName = OFileTool.getExtensionName(filePath).toLowerCase();
	String fileTypeByName = FileHelper.getFileTypeByName(exName);
	return fileTypeByName;
    }

    public static BufferedImage createFileTypeSnapshot(String fileType) {
	return FileHelper.createFileTypeSnapshot(fileType);
    }

    public static void writeRecordsToFile(List<String> record, String type) {
	File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
	if (!file.exists()) {
	    try {
		file.createNewFile();
	    } catch (IOException ex) {
		Logger.getLogger(ImExportTool.class.getName())
			.log(Level.SEVERE, null, ex);
	    }
	}

	BufferedWriter writer = null;
	try {
	    // Append is false, so the file holds only this call's records, one per line, in list
	    // order.
	    writer = new BufferedWriter(new FileWriter(file, false));
	} catch (IOException ex) {
	    Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE,
		    null, ex);
	    return;
	}
	for (int i = 0; i < record.size(); i++) {
	    try {
		// A failed line is logged and the loop moves on to the next record.
		writer.write(record.get(i));
		writer.newLine();
	    } catch (IOException ex) {
		Logger.getLogger(ImExportTool.class.getName()).log(
			Level.SEVERE, null, ex);
	    }
	}

	try {
	    writer.close();
	} catch (IOException ex) {
	    Logger.getLogger(ImExportTool.class.getName()).log(Level.SEVERE,
		    null, ex);
	}
    }

    /**
     * Returns an empty list when the file is missing; on a read error the lines read so far are
     * still returned.
     */
    public static List<String> readRecordsToFile(String type) {
	List<String> records = new ArrayList<String>();

	File file = new File(Utils.TEMP_DIR + "\\" + type + ".dat");
	if (file.exists()) {

	    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
		String record = "";
		while (record != null) {
		    record = reader.readLine();
		    if (record != null) {
			records.add(record);
		    }
		}
	    } catch (FileNotFoundException ex) {
		Logger.getLogger(ImExportTool.class.getName()).log(
			Level.SEVERE, null, ex);
	    } catch (IOException ex) {
		Logger.getLogger(ImExportTool.class.getName()).log(
			Level.SEVERE, null, ex);
	    }
	}

	return records;

    }

    public static Image getLocalFileImage(String filename) {
	Image icon = null;

	String tempPath = Utils.TEMP_DIR;
	// The UUID prefix makes the name unique while keeping filename's extension, from which the
	// shell picks the icon.
	File fil = new File(tempPath + UUID.randomUUID().toString() + filename);
	fil.deleteOnExit();
	try {
	    fil.createNewFile();

	    ShellFolder sf = ShellFolder.getShellFolder(fil);
	    icon = sf.getIcon(true);

	    if (icon == null) {
		icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
	    }
	    fil.delete();
	} catch (IOException ex) {
	    fil.delete();
	}
	return icon;
    }
}
