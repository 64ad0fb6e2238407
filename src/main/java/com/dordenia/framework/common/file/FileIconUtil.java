/*
 * Supplies BufferedImage icons for files, folders or bare extensions at small, middle, large, big
 * and max sizes. getFileIcon builds a key from the size type and either the extension, the path or
 * the File class name, serves hits from the static iconCache, and otherwise extracts through
 * FileIconExtract2, falling back to a thumbnail and then to a cached default icon. The big and max
 * paths try a FileIconExtract thumbnail, then an icon, then an icon for the extension. The ByExt
 * variants create a temporary file or directory of the wanted type, ask for its icon and delete
 * it. Big sizes are scaled by the UI level and scale from UIAdapterUtil.
 */
package com.dordenia.framework.common.file;

import com.dordenia.framework.common.file.icon.FileIconExtract;
import com.dordenia.framework.common.file.icon2.FileIconExtract2;
import com.dordenia.framework.common.file.icon2.IconSize;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

/**
 * 获取文件图标.
 *
 *
 */
public class FileIconUtil
{

    private static Logger logger = OriLog.getLogger(FileIconUtil.class);

    public final static int ICON_SMALL_SIZE = 16;

    public final static int ICON_MIDDLE_SIZE = 48;

    public final static int ICON_BIG_SIZE = 96;

    public final static int ICON_MAX_SIZE = 256;

    public static final String DEFAULT_FOLDER = "default_folder";

    public static final String DEFAULT_FILE = "default_file";

    public final static String LARGE = "large";

    public final static String MIDDLE = "middle";

    public final static String SMALL = "small";

    /**
     * getFileIcon gives files with these extensions a cache key per path instead of a shared
     * per-extension key; entries must be lowercase because isCacheEnable lowercases before
     * comparing.
     */
    public static final List<String> unCacheList = new ArrayList<String>();

    static
    {
        unCacheList.add("exe");
        unCacheList.add("lnk");
    }

    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Applied only at the BIG UI level, on top of the UI scale.
     */
    private static final double ZOOM_RATIO = 1.34;

    /**
     * Static map shared across all calls, with keys such as "small-pdf", "middle-" plus an
     * absolute path, "large-java.io.File" and "default_folder-small".
     */
    public static HashMap<String, BufferedImage> iconCache = new HashMap<String, BufferedImage>();

    /**
     * Get File icon with information-type of files.
     *
     * @param file
     * @param sizeType
     * @return
     */
    public static BufferedImage getFileIcon(File file, String sizeType)
    {
        BufferedImage fileIcon = null;
        boolean isDir = file.isDirectory();
        String catcheKey = "";
        String filePath = file.getAbsolutePath();
        boolean canCache = true;
        String ext = null;
        // Drive roots like "C:\" and File subclasses are cached per path, while every other plain
        // java.io.File directory shares one key per size, e.g. "middle-java.io.File".
        if (isDir)
        {
            String className = file.getClass().getName();
            if ((filePath.length() == 3 && filePath.endsWith(":\\")) || !className.equals("java.io.File"))
            {
                catcheKey = sizeType + "-" + filePath;
            }
            else
            {
                catcheKey = sizeType + "-" + className;
            }
        }
        else
        {
            // A file named "Report.PDF" gets the key "small-pdf"; a name without a dot, or one
            // whose extension is in unCacheList, is cached under its full path.
            ext = getFileExtension(file.getName());
            if (ext == null || ext.trim().equals("") || ext.equals("nohaveext"))
            {
                catcheKey = sizeType + "-" + filePath;
            }
            else
            {
                canCache = isCacheEnable(ext);
                if (!canCache)
                {
                    catcheKey = sizeType + "-" + filePath;
                }
                else
                {
                    catcheKey = sizeType + "-" + ext.toLowerCase();
                }

            }
        }

        // On a hit the file is not touched at all, not even checked for existence.
        fileIcon = iconCache.get(catcheKey);
        if (fileIcon != null)
        {
            return fileIcon;
        }

        // Extraction is tried only for a file that exists; a missing file falls through to the
        // default icon.
        if (file.exists())
        {
            // MIDDLE and LARGE both extract the LARGE system icon; LARGE is then resized to the
            // zoomed 96 size, e.g. 96 at a normal level or 128 at level BIG with scale 1.0. An
            // unknown size type extracts nothing and ends at the default icon.
            if (sizeType.equals(SMALL))
            {
                fileIcon = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.SMALL);
            }
            else if (sizeType.equals(MIDDLE) || sizeType.equals(LARGE))
            {
                fileIcon = FileIconExtract2.extractIconFromFile(file.getPath(), IconSize.LARGE);
                if (sizeType.equals(LARGE))
                {
                    int bSize = getZoomIconSize(ICON_BIG_SIZE);
                    try
                    {
						fileIcon = Thumbnails.of(fileIcon).size(bSize, bSize).asBufferedImage();
                    }
                    catch (Exception ex)
                    {
                        // If resizing fails the unscaled large icon is kept and still cached under
                        // the large key.
                        logger.error(ex);
                    }
                }

            }
            // Only a successfully extracted icon is cached; the thumbnail fallback, sized to the
            // default icon's width, is recomputed on every call.
            if (fileIcon != null)
            {
                iconCache.put(catcheKey, fileIcon);
            }
            else
            {
                BufferedImage defaultImage = getDefaultIcon(sizeType, isDir);
                fileIcon = getThumbnail(defaultImage.getWidth(), file);
            }
        }
        if (fileIcon == null)
        {
            fileIcon = getDefaultIcon(sizeType, isDir);
        }

        return fileIcon;
    }

    public static BufferedImage getFileIconByExt(String ext, String sizeType)
    {
        BufferedImage fileIcon = null;
        File file = null;
        if (ext != null && !ext.trim().equals(""))
        {
            try
            {
                fileIcon = iconCache.get("java.io.File");
                if (fileIcon == null)
                {
                    // A real temporary file with the extension lets extraction work from its type;
                    // if the name is refused, ".tmp" is tried, and if that also fails the result
                    // stays null.
                    file = File.createTempFile("icon", "." + ext);
                    fileIcon = getFileIcon(file, sizeType);
                }
            }
            catch (Exception ex)
            {
                try
                {
                    file = File.createTempFile("icon", ".tmp");
                    fileIcon = getFileIcon(file, sizeType);
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            fileIcon = iconCache.get("java.io.File");
            if (fileIcon == null)
            {
                // With no extension, an empty temporary directory named with the current time
                // stands in, so the folder icon is returned.
                file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
                file.mkdirs();
                fileIcon = getFileIcon(file, sizeType);
            }
        }
        if (file != null && file.exists())
        {
            file.delete();
        }
        return fileIcon;
    }

    /**
     * Get small icon with information-type of files.
     *
     * @param filePath
     * @return
     */
    public static BufferedImage getSmallIcon(String filePath)
    {
        BufferedImage smallIcon = null;
        // A null path returns null without any lookup; the same holds for the middle, big and max
        // variants below.
        if (filePath != null)
        {
            File file = new File(filePath);
            smallIcon = getSmallIcon(file);
        }
        return smallIcon;
    }

    public static BufferedImage getSmallIcon(File file)
    {
        return getFileIcon(file, SMALL);
    }

    public static BufferedImage getSmallIconByExt(String ext)
    {
        return getFileIconByExt(ext, SMALL);
    }

    /**
     * Get middle icon with information-type of files.
     *
     * @param filePath
     * @return
     */
    public static BufferedImage getMiddleIcon(String filePath)
    {
        BufferedImage middleIcon = null;
        if (filePath != null)
        {
            File file = new File(filePath);
            middleIcon = getMiddleIcon(file);
        }
        return middleIcon;
    }

    public static BufferedImage getMiddleIcon(File file)
    {
        return getFileIcon(file, MIDDLE);
    }

    public static BufferedImage getMiddleIconByExt(String ext)
    {
        return getFileIconByExt(ext, MIDDLE);
    }

    /**
     * Get big icon(96*96, zoomed by the UI scale) with information-type of files.
     *
     * @param filePath
     * @param isDir
     * @return
     */
    public static BufferedImage getBigIcon(String filePath, boolean isDir)
    {
        BufferedImage bigIcon = null;
        if (filePath != null)
        {
            File file = new File(filePath);
            bigIcon = getBigIcon(file, isDir);
        }
        return bigIcon;
    }

    public static BufferedImage getBigIcon(File file, boolean isDir)
    {
        BufferedImage bigIcon = null;
        if (file != null)
        {
            // A thumbnail is preferred over the plain icon, both at the zoomed 96 size, and
            // neither is cached.
            if (file.exists())
            {
                int size = getZoomIconSize(ICON_BIG_SIZE);
                bigIcon = getThumbnail(size, file);
                if (bigIcon == null)
                {
                    bigIcon = getIcon(size, file);
                }
            }
            // The isDir flag comes from the caller, not from the file. A file without a dot gets
            // "nohaveext" from getFileExtension, so the fallback asks for a temporary
            // "icon…nohaveext" file.
            if (bigIcon == null)
            {
                if (isDir)
                {
                    bigIcon = getBigIconByExt(null);
                }
                else
                {
                    String ext = getFileExtension(file.getPath());
                    bigIcon = getBigIconByExt(ext);
                }
            }
        }
        return bigIcon;
    }

    public static BufferedImage getBigIconByExt(String ext)
    {
        BufferedImage ret = null;
        File file = null;
        // Unlike getFileIconByExt, this path uses FileIconExtract at the zoomed size and never
        // touches the cache; if both temporary files fail to be created the method returns null.
        if (ext != null && !ext.trim().equals(""))
        {
            try
            {
                file = File.createTempFile("icon", "." + ext);
            }
            catch (IOException ex)
            {
                try
                {
                    file = File.createTempFile("icon", ".tmp");
                }
                catch (IOException e)
                {
                }
            }
        }
        else
        {
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists())
        {
            int size = getZoomIconSize(ICON_BIG_SIZE);
            ret = getIcon(size, file);
            file.delete();
        }
        return ret;
    }

    /**
     * Get max icon(256*256) with information-type of files.
     *
     * @param filePath
     * @param isDir
     * @return
     */
    public static BufferedImage getMaxIcon(String filePath, boolean isDir)
    {
        BufferedImage maxIcon = null;
        if (filePath != null)
        {
            File file = new File(filePath);
            maxIcon = getMaxIcon(file, isDir);
        }
        return maxIcon;
    }

    public static BufferedImage getMaxIcon(File file, boolean isDir)
    {
        BufferedImage maxIcon = null;
        if (file != null)
        {
            if (file.exists())
            {
                // The max size is a fixed 256 pixels and is not scaled by the UI level.
                int size = ICON_MAX_SIZE;
                maxIcon = getThumbnail(size, file);
                if (maxIcon == null)
                {
                    maxIcon = getIcon(size, file);
                }
            }
            if (maxIcon == null)
            {
                if (isDir)
                {
                    maxIcon = getMaxIconByExt(null);
                }
                else
                {
                    String ext = getFileExtension(file.getPath());
                    maxIcon = getMaxIconByExt(ext);
                }
            }
        }
        return maxIcon;
    }

    /**
     * This mirrors getBigIconByExt, but with the fixed 256 size.
     */
    public static BufferedImage getMaxIconByExt(String ext)
    {
        BufferedImage ret = null;
        File file = null;
        if (ext != null && !ext.trim().equals(""))
        {
            try
            {
                file = File.createTempFile("icon", "." + ext);
            }
            catch (IOException ex)
            {
                try
                {
                    file = File.createTempFile("icon", ".tmp");
                }
                catch (IOException e)
                {
                }
            }
        }
        else
        {
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + "icon" + System.currentTimeMillis());
            file.mkdirs();
        }
        if (file != null && file.exists())
        {
            int size = ICON_MAX_SIZE;
            ret = getIcon(size, file);
            file.delete();
        }
        return ret;
    }

    public static int getZoomIconSize(int iconSize)
    {
        // Levels other than BIG and SMALL keep the size unchanged. At BIG with scale 1.5, 1.34 ×
        // 1.5 × 96 = 192.96, which truncates to 192; at SMALL with scale 1.25, 96 becomes 120.
        double ratio = 1.0;
        Etype.Level level = adapterUtil.getLevel();
        float scale = adapterUtil.getScale();

        if (level == Etype.Level.BIG)
        {
            ratio = ZOOM_RATIO * scale;
        }
        else if (level == Etype.Level.SMALL)
        {
            ratio = scale;
        }
        return new Double(ratio * iconSize).intValue();
    }

    private static BufferedImage getIcon(int size, File file)
    {
        return FileIconExtract.getIconForFile(size, size, file);
    }

    private static BufferedImage getThumbnail(int size, File file)
    {
        return FileIconExtract.getThumbnailForFile(size, size, file);
    }

    public static String getFileExtension(String path)
    {
        if (path == null)
        {
            return null;
        }
        // Only the last path segment is examined, so "C:\dir\a.b.txt" gives "txt" and ".bashrc"
        // gives "bashrc". A name ending in "." gives "". An empty path splits into one empty
        // segment and gives "nohaveext", and a path made only of separators splits into nothing
        // and also gives "nohaveext".
        String[] level = path.split(Pattern.quote(File.separator));
        if (level == null || level.length == 0)
        {
            return "nohaveext";
        }
        int index = level[level.length - 1].lastIndexOf(".");
        if (index == -1)
        {
            return "nohaveext";
        }
        return level[level.length - 1].substring(index + 1);
    }

    private static BufferedImage getDefaultIcon(String type, boolean isDir)
    {
        BufferedImage defaultImage = null;

        String key = null;
        if (isDir)
        {
            key = DEFAULT_FOLDER + "-" + type;
        }
        else
        {
            key = DEFAULT_FILE + "-" + type;
        }

        // Each default is fetched from FileIconExtract2 once per folder/file and size type; a null
        // result is stored too, so it is fetched again on the next call.
        defaultImage = iconCache.get(key);

        if (defaultImage == null)
        {
            defaultImage = FileIconExtract2.getDefaultIcon(type, isDir);
            iconCache.put(key, defaultImage);
        }

        return defaultImage;
    }

    private static boolean isCacheEnable(String ext)
    {
        // A null extension counts as not cacheable, and the match ignores case, so "EXE" is
        // excluded just like "exe".
        if (ext != null)
        {
            return !unCacheList.contains(ext.toLowerCase());
        }
        return false;
    }
}
