/*
 * Static helpers that pick icons and system type descriptions for FileItem values. Icons come from
 * FileIconUtil, from a real file when one exists and otherwise from an extension. Descriptions
 * come from FileSystemView and are kept in a shared static map. Its keys let files with the same
 * extension, or plain directories, reuse one lookup. getFileDescriptionByExt reaches the same
 * cache through a temporary file with the wanted extension.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class FileItemUtil {

    private static Logger logger = OriLog.getLogger(FileItemUtil.class);

    public static FileNode systemDataConvertTo(File file) {
        return null;
    }

    public static FileNode phoneDataConvertTo() {
        return null;
    }


    public static Icon getFileSmallIcon(String ext) {
        BufferedImage image = FileIconUtil.getSmallIconByExt(ext);
        return new ImageIcon(image);
    }

    public static Icon getFileBigIcon(String ext) {
        BufferedImage image = FileIconUtil.getBigIconByExt(ext);
        return new ImageIcon(image);
    }

    /**
     * Always returns three images: slots 0 and 1 hold the same middle-size icon and slot 2 the
     * small one. Icons come from the file when it exists locally; otherwise they come from the
     * path's extension, with a null extension for folders.
     */
    public static Image[] getFileAllIcon(FileItem item) {
        File file = item.getFile();
        Image[] imgs = new Image[3];
        if (file != null && file.exists()) {
            BufferedImage mImg = FileIconUtil.getMiddleIcon(file);
            imgs[0] = mImg;
            imgs[1] = mImg;
            imgs[2] = FileIconUtil.getSmallIcon(file);
        } else {
            String ext = null;
            if (item.isIsFile()) {
                ext = FileIconUtil.getFileExtension(item.getPath());
            }
            BufferedImage mImg = FileIconUtil.getMiddleIconByExt(ext);
            imgs[0] = mImg;
            imgs[1] = mImg;
            imgs[2] = FileIconUtil.getSmallIconByExt(ext);
        }

        return imgs;
    }

    public static String getFileExtension(String path) {
        return FileIconUtil.getFileExtension(path);
    }

    /**
     * Shared by all callers, this maps a key built in getFileDescription to a description; the
     * shown code only adds entries.
     */
    public static HashMap<String, String> desCache = new HashMap();

    /**
     * A temporary file named with the extension lets the system describe that type, and it is
     * deleted afterwards. A null or empty extension describes the current directory instead. On
     * IOException the failure is logged and null is returned.
     */
    public static String getFileDescriptionByExt(String ext) {
        File file = null;
        String retVal = null;
        try {
            if(ext == null || ext.equals("")){
                file = new File(".");
            }else{
                file = File.createTempFile("icon", "." + ext);
            }
            retVal = getFileDescription(file);
        } catch (IOException e) {
            OriLog.getLogger(FileItemUtil.class).error("file description fetch failure！" + e);
        }
        if (file != null) {
            file.delete();
        }
        return retVal;
    }

    public static String getFileDescription(File file) {
        String fileDes = "";
        boolean isDir = file.isDirectory();
        String catcheKey = "";
        String filePath = file.getAbsolutePath();
        String ext = null;
        // A drive root, a three-character path ending in ":\", is keyed by its path. Every other
        // directory shares one key, the File class name, so all of them get the first directory
        // description found.
        if (isDir) {
            String className = file.getClass().getName();
            if (filePath.length() == 3 && filePath.endsWith(":\\")) {
                catcheKey = filePath;
            } else {
                catcheKey = className;
            }
        } else {
            //get extension :
            ext = FileItemUtil.getFileExtension(file.getName());
            // Files without a usable extension, including the "nohaveext" marker, are keyed by
            // full path. Others are keyed by lower-cased extension, so "A.TXT" and "b.txt" share
            // one entry.
            if (ext == null || ext.trim().equals("") || ext.equals("nohaveext")) {
                catcheKey = filePath;
            } else {
                catcheKey = ext.toLowerCase();
            }
        }
        // On a cache miss this is null, so an uncached file that does not exist yields null.
        fileDes = desCache.get(catcheKey);
        if (fileDes != null) {
            return fileDes;
        }
        if (file.exists()) {
            fileDes = FileSystemView.getFileSystemView().getSystemTypeDescription(file);
            // Null descriptions are not cached, so they are looked up again on the next call.
            if (fileDes != null) {
                desCache.put(catcheKey, fileDes);
            }
        }
        return fileDes;
    }
}
