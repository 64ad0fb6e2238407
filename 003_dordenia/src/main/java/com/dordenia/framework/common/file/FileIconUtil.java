/*
 * Returns file and folder icons as BufferedImage at four sizes, drawing on FileIconExtract for
 * sized thumbnails and icons and on FileIconExtract2 for small and large system icons and
 * defaults. Small and middle lookups first check the shared static iconCache, keyed by size prefix
 * and lowercase extension. They then extract from the real file, or, when the path does not exist,
 * from a throwaway temp file with the same extension, and finally fall back to a cached default
 * icon. Big and max lookups skip the cache: they try a thumbnail, then an icon, then the temp-file
 * route. iconCache is a WeakHashMap, so an entry can disappear once its concatenated key string is
 * no longer referenced, and every lookup must tolerate a miss.
 */
package com.dordenia.framework.common.file;

import com.dordenia.framework.common.file.icon.FileIconExtract;
import com.dordenia.framework.common.file.icon2.FileIconExtract2;
import com.dordenia.framework.common.file.icon2.IconSize;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FileIconUtil {

    private static Logger logger = OriLog.getLogger(FileIconUtil.class);
    public static final int ICON_SMALL_SIZE = 16;
    public static final int ICON_MIDDLE_SIZE = 48;
    public static final int ICON_BIG_SIZE = 96;
    public static final int ICON_MAX_SIZE = 256;

    public static final String DEFAULT_FOLDER = "default_folder";
    public static final String DEFAULT_FILE = "default_file";

    /**
     * Each of these serves both as the cache-key prefix and as the type passed to
     * FileIconExtract2.getDefaultIcon; middle icons use LARGE.
     */
    public static final String LARGE = "large";
    public static final String SMALL = "small";

    // 特殊的扩展名不去缓存
    public static final List<String> unCacheList = new ArrayList<String>();

    static {
        // Entries are compared with the lowercased extension, so EXE and Lnk are also kept out of
        // the cache.
        unCacheList.add("exe");
        unCacheList.add("lnk");
    }

    // 缓存文件图标
    public static WeakHashMap<String, BufferedImage> iconCache = new WeakHashMap<String, BufferedImage>();

    /**
     * A null path returns null rather than a default icon; any other path is handed to the File
     * overload.
     */
    public static BufferedImage getSmallIcon(String filePath, boolean isDir) {
        BufferedImage smallIcon = null;
        if (filePath != null) {
            File file = new File(filePath);
            smallIcon = getSmallIcon(file, isDir);
        }
        return smallIcon;
    }

    public static BufferedImage getSmallIcon(File file, boolean isDir) {
        BufferedImage smallIcon = null;
        if (file == null) {
            return null;
        }
        String ext = getFileExtension(file.getName());
        boolean canCache = false;
        String key = null;
        // There is no cache key without a real extension. Directories neither read nor store an
        // entry; canCache stays false for them.
        if (ext != null && !ext.trim().equals("") && !ext.equals("nohaveext")) {
            //不是目录，才去判断是否该文件类型是否需要缓存
            if (!isDir) {
                canCache = isCacheEnable(ext);
            }
            // For example, Report.PDF gives the key small-pdf, while getMiddleIcon would use
            // large-pdf.
            key = SMALL + "-" + ext.toLowerCase();
            if (!isDir) {
                smallIcon = iconCache.get(key);
            }
            if (smallIcon != null) {
                return smallIcon;
            }
        }
        // An existing path is asked for its own icon. If that yields nothing, a thumbnail is tried
        // at the width of the default icon for this size.
        if (file.exists()) {
            smallIcon = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.SMALL);
            if (smallIcon != null && key != null && canCache) {
                iconCache.put(key, smallIcon);
            }
            if (smallIcon == null) {
                BufferedImage defaultImage = getDefaultIcon(SMALL, isDir);
                smallIcon = FileIconUtil.getThumbnail(defaultImage.getWidth(), file);
            }
        } else {
            // A missing path has nothing to read, so a file with a real extension gets the icon of
            // a temporary file of that type. Missing directories and extensionless names fall
            // through to the default icon.
            if (!isDir && key != null) {
                smallIcon = getSmallIconByExt(ext);
                if (canCache && smallIcon != null) {
                    iconCache.put(key, smallIcon);
                }
            }
        }
        // Every non-null file reaches this point, so the File overload returns a default icon
        // rather than null unless FileIconExtract2 itself supplies none.
        if (smallIcon == null) {
            smallIcon = getDefaultIcon(SMALL, isDir);
        }
        return smallIcon;
    }

    public static BufferedImage getSmallIconByExt(String ext) {
        BufferedImage ret = null;
        File file = null;
        // The empty temp file exists only so the system can report the icon for its suffix. If
        // that suffix is refused, a .tmp file is tried, and if both attempts fail the method
        // returns null.
        if (ext != null && !ext.trim().equals("")) {
            try {
                file = File.createTempFile("icon", "." + ext);
            } catch (IOException ex) {
                try {
                    file = File.createTempFile("icon", ".tmp");
                } catch (IOException ex1) {
                }
            }
        } else {
            // With no extension, a new empty directory named icon plus the current milliseconds is
            // created in the temp dir, so the folder icon is returned. The directory is deleted
            // after extraction, as a temp file is.
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists()) {
            ret = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.SMALL);
            file.delete();
        }
        return ret;
    }

    public static BufferedImage getMiddleIcon(String filePath, boolean isDir) {
        BufferedImage middleIcon = null;
        if (filePath != null) {
            File file = new File(filePath);
            middleIcon = getMiddleIcon(file, isDir);
        }
        return middleIcon;
    }

    public static BufferedImage getMiddleIcon(File file, boolean isDir) {
        BufferedImage middleIcon = null;
        if (file == null) {
            return null;
        }
        String ext = getFileExtension(file.getName());
        boolean canCache = false;
        String key = null;
        // Unlike getSmallIcon, this method reads the cache for directories too, so a folder whose
        // name has an extension gets the cached file icon for that extension. Directory lookups
        // are still never stored.
        if (ext != null && !ext.trim().equals("") && !ext.equals("nohaveext")) {
            //不是目录，才去判断是否该文件类型是否需要缓存
            if (!isDir) {
                canCache = isCacheEnable(ext);
            }
            key = LARGE + "-" + ext.toLowerCase();
            middleIcon = iconCache.get(key);
            if (middleIcon != null) {
                return middleIcon;
            }
        }
        if (file.exists()) {
            middleIcon = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.LARGE);
            if (middleIcon != null && key != null && canCache) {
                iconCache.put(key, middleIcon);
            }
            if (middleIcon == null) {
                BufferedImage defaultImage = getDefaultIcon(LARGE, isDir);
                middleIcon = FileIconUtil.getThumbnail(defaultImage.getWidth(), file);
            }
        } else {
            if (!isDir && key != null) {
                middleIcon = getMiddleIconByExt(ext);
                if (canCache && middleIcon != null) {
                    iconCache.put(key, middleIcon);
                }
            }
        }
        if (middleIcon == null) {
            middleIcon = getDefaultIcon(LARGE, isDir);
        }
        return middleIcon;
    }

    /**
     * This follows the same temp-file route as getSmallIconByExt but asks for the LARGE system
     * icon.
     */
    public static BufferedImage getMiddleIconByExt(String ext) {
        BufferedImage ret = null;
        File file = null;
        if (ext != null && !ext.trim().equals("")) {
            try {
                file = File.createTempFile("icon", "." + ext);
            } catch (IOException ex) {
                try {
                    file = File.createTempFile("icon", ".tmp");
                } catch (IOException ex1) {
                }
            }
        } else {
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists()) {
            ret = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.LARGE);
            file.delete();
        }
        return ret;
    }

    public static BufferedImage getBigIcon(String filePath, boolean isDir) {
        BufferedImage bigIcon = null;
        if (filePath != null) {
            File file = new File(filePath);
            bigIcon = getBigIcon(file, isDir);
        }
        return bigIcon;
    }

    public static BufferedImage getBigIcon(File file, boolean isDir) {
        BufferedImage bigIcon = null;
        if (file != null) {
            if (file.exists()) {
                // The size is scaled by getZoomIconSize. A thumbnail is tried first, then the
                // plain icon at the same size.
                int size = getZoomIconSize(ICON_BIG_SIZE);
                bigIcon = FileIconUtil.getThumbnail(size, file);
                if (bigIcon == null) {
                    bigIcon = FileIconUtil.getIcon(size, file);
                }
            }
            if (bigIcon == null) {
                if (isDir) {
                    bigIcon = getBigIconByExt(null);
                } else {
                    // Nothing is cached and no default is used here. A name without a dot yields
                    // nohaveext, which passes the non-empty check in getBigIconByExt and becomes
                    // the temp suffix .nohaveext, and the result may still be null.
                    String ext = getFileExtension(file.getPath());
                    bigIcon = getBigIconByExt(ext);
                }
            }
        }
        return bigIcon;
    }

    public static BufferedImage getBigIconByExt(String ext) {
        BufferedImage ret = null;
        File file = null;
        if (ext != null && !ext.trim().equals("")) {
            try {
                file = File.createTempFile("icon", "." + ext);
            } catch (IOException ex) {
                try {
                    file = File.createTempFile("icon", ".tmp");
                } catch (IOException ex1) {
                }
            }
        } else {
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists()) {
            // Temp files are sized with the same zoomed value that getBigIcon uses for existing
            // files.
            int size = getZoomIconSize(ICON_BIG_SIZE);
            ret = getIcon(size, file);
            file.delete();
        }
        return ret;
    }

    public static BufferedImage getMaxIcon(String filePath, boolean isDir) {
        BufferedImage maxIcon = null;
        if (filePath != null) {
            File file = new File(filePath);
            maxIcon = getMaxIcon(file, isDir);
        }
        return maxIcon;
    }

    public static BufferedImage getMaxIcon(File file, boolean isDir) {
        BufferedImage maxIcon = null;
        if (file != null) {
            if (file.exists()) {
                // Max icons use the fixed 256 size; getZoomIconSize is not applied.
                int size = ICON_MAX_SIZE;
                maxIcon = FileIconUtil.getThumbnail(size, file);
                if (maxIcon == null) {
                    maxIcon = FileIconUtil.getIcon(size, file);
                }
            }
            if (maxIcon == null) {
                if (isDir) {
                    maxIcon = getMaxIconByExt(null);
                } else {
                    String ext = getFileExtension(file.getPath());
                    maxIcon = getMaxIconByExt(ext);
                }
            }
        }
        return maxIcon;
    }

    public static BufferedImage getMaxIconByExt(String ext) {
        BufferedImage ret = null;
        File file = null;
        if (ext != null && !ext.trim().equals("")) {
            try {
                file = File.createTempFile("icon", "." + ext);
            } catch (IOException ex) {
                try {
                    file = File.createTempFile("icon", ".tmp");
                } catch (IOException ex1) {
                }
            }
        } else {
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists()) {
            int size = ICON_MAX_SIZE;
            ret = getIcon(size, file);
            file.delete();
        }
        return ret;
    }

    public static int getZoomIconSize(int iconSize) {
        double ratio = 1d;
        Etype.Level level = DordeniaUtil.calcLevel();
        float scale = DordeniaUtil.getScale();
        // Only the BIG and SMALL levels apply the scale, and any other level keeps a ratio of 1.
        // For example, BIG with scale 1.5 turns 96 into 1.34 × 1.5 × 96 = 192.96, which intValue
        // truncates to 192.
        if (level == Etype.Level.BIG) {
            ratio = 1.34 * scale;
        } else if (level == Etype.Level.SMALL) {
            ratio = 1 * scale;
        }
        return new Double(ratio * iconSize).intValue();
    }

    /**
     * 获取指定文件的图标
     *
     * @param size 图标尺寸
     * @param file 要获取图标的文件
     * @return 图标对应的BufferedImage对象
     */
    private static BufferedImage getIcon(int size, File file) {
        return FileIconExtract.getIconForFile(size, size, file);
    }

    private static BufferedImage getThumbnail(int size, File file) {
        return FileIconExtract.getThumbnailForFile(size, size, file);
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // Returns the text after the last dot of the last segment, splitting on
        // File.separator. report.tar.gz gives gz, a name without a dot gives the sentinel
        // nohaveext, and a trailing dot gives an empty string, which callers treat as no
        // extension.
        String level[] = path.split(Pattern.quote(File.separator));
        // A path made only of separators splits into an empty array and lands here.
        if(level == null || level.length == 0){
            return "nohaveext";
        }
        int index = level[level.length - 1].lastIndexOf(".");
        if (index == -1) {
            return "nohaveext";
        } else {
            return level[level.length - 1].substring(index + 1);
        }
    }

    private static BufferedImage getDefaultIcon(String type, boolean isDir) {
        BufferedImage defaultImage = null;
        String key = null;
        if (isDir) {
            key = DEFAULT_FOLDER + "-" + type;
        } else {
            key = DEFAULT_FILE + "-" + type;
        }
        // Defaults share iconCache under keys such as default_folder-small or default_file-large.
        // A null from FileIconExtract2 is stored as null, so the next call fetches it again.
        defaultImage = iconCache.get(key);
        if (defaultImage == null) {
            defaultImage = FileIconExtract2.getDefaultIcon(type, isDir);
            iconCache.put(key, defaultImage);
        }
        return defaultImage;
    }

    private static boolean isCacheEnable(String ext) {
        if (ext != null) {
            // A null extension, or a listed extension in any letter case, disables caching; every
            // other extension may be cached.
            return !(FileIconUtil.unCacheList.contains(ext.toLowerCase()));
        }
        return false;
    }
}
