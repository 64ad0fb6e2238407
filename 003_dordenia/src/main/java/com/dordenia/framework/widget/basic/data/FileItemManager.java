/*
 * Lists, resolves and copies file entries from two sources, the local file system and a connected
 * phone, and wraps each entry as a FileItem tagged with its DataSource. Local entries come from
 * java.io.File and the Swing FileSystemView. Phone entries come from the one PhoneFileSystemView
 * held by the manager and are turned into items by getPhoneFile. listFileItems, getParent and
 * findItemByPath branch on the item's source and can cross between the two sources: a phone
 * listing can appear inside a local folder listing, and a top-level phone entry's parent is a
 * local entry. Icons and type descriptions for built items come from FileItemUtil.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class FileItemManager {

    /**
     * One device view per manager, used by the phone-side calls in this class; the static
     * checkPortableDevice is called separately before optional phone access.
     */
    private PhoneFileSystemView phoneFileSystemView = new PhoneFileSystemView();

	protected static Logger logger = OriLog.getLogger(FileItemManager.class);

    /**
     * 根据文件obj copy文件库文件到本地
     *
     * @param items 需要copy的文件
     * @param direct 目标文件夹 null为系统默认临时
     *
     * @return List<String> 文件路径
     */
    public List<String> copyFilesFromDevice(List<FileItem> items, String direct) throws Exception {

        // Null or empty input yields null rather than an empty list, so callers must check for
        // null.
        if (items == null || items.isEmpty()) {
            return null;
        }

        // With no target, copies go to a new subfolder of the JVM temp directory named by the
        // current time in milliseconds, so separate calls normally land in separate folders.
        if (direct == null) {
            direct = System.getProperty("java.io.tmpdir")
                + File.separator + new Date().getTime();
        }

        File file = new File(direct);
        // The result of mkdirs is not checked; a folder that can't be created shows up only as
        // copies that fail the check below.
        if (!file.exists()) {
            file.mkdirs();
        }

        List<String> retVal = new ArrayList<String>();
        for (FileItem it : items) {
            // Local items are not copied: their own path is returned in place, so the result can
            // mix original local paths and fresh copies.
            if (it.getSource().equals(DataSource.System)) {
                retVal.add(it.getFile().getPath());
            } else {
                // The device view writes the item, found by id and path, into the target folder
                // and returns the path of the written file.
                String path = phoneFileSystemView.copyFile(it.getId(),
                    direct, it.getPath());

                // A copy is kept only if it exists and its size matches the item's size in whole
                // KiB; with no item size, existence alone is checked. For example, 2047 and 1500
                // bytes both give 1 and pass, while 2048 against
                // 2047 fails. Failed copies are dropped silently, so the result can be shorter
                // than items.
                File f = new File(path);
                if (f.exists() && (it.getSize() == null
                    || f.length() / 1024 == it.getSize() / 1024)) {
                    retVal.add(path);
                }
            }

        }

        return retVal;
    }

    public List<String> getThrumbNailFromDevice(List<FileItem> items, String direct)
        throws Exception {
        if (items == null || items.isEmpty()) {
            return null;
        }

        if (direct == null) {
            direct = System.getProperty("java.io.tmpdir") + File.separator
                + (new Date().getTime());
        }

        File file = new File(direct);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Keyed by item path, so two items with the same path keep only the last id and produce
        // one thumbnail request.
        Map<String, String> ids = new HashMap<String, String>();
        for (FileItem it : items) {
            ids.put(it.getPath(), it.getId());
        }

        // The device view writes thumbnails into the target folder; its returned list is passed on
        // unchanged.
        List<String> path = phoneFileSystemView.getThrumbNail(ids, direct);

        return path;
    }

    public boolean copyFilesToDevice(List<File> files, FileItem item) {
        if (item != null && !item.isIsFile()) {
            String[] level = item.getPath().split("/");
            if (level.length < 2) {
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 取得当前目录下的所有子目录及文件
     *
     * @param item 父目录
     * @return List<FileItem>
     */
    public List<FileItem> listFileItems(FileItem item) throws Exception {

        List<FileItem> listItem = new ArrayList<FileItem>();
        // Local folders are read directly from disk; the special shell path check below is what
        // adds phone entries to that one folder's listing.
        if (item.getSource().equals(DataSource.System)) {
            listItem = getSystemFile(item);
            // 处理我的电脑手机访问
            if (item.getFile().equals(
                new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))
                && PhoneFileSystemView.checkPortableDevice()) {
                try {
                    // A phone item with a null path asks the device for its top-level entries.
                    FileItem it = new FileItem();
                    it.setSource(DataSource.Phone);
                    it.setPath(null);

                    listItem.addAll(getPhoneFile(phoneFileSystemView, it));
                } catch (Exception e) {
                    // A device reported present but unreadable is only logged, and the local
                    // entries are still returned.
                    logger.error("special : PhoneFileSystemView.checkPortableDevice is true,"
                        + " but portable device is closed !");
                }
            }

            return listItem;

        } else if (item.getSource().equals(DataSource.Phone)) {
            // May return null when the device view returns null for the item.
            return getPhoneFile(phoneFileSystemView, item);
        } else {
            // Any other source falls through to return the empty list.
            logger.info("listFileItems return null");
        }

        return listItem;
    }

    /**
     * Builds one System item per visible child of the item's folder; if listFiles gives null, the
     * result is empty.
     */
    private List<FileItem> getSystemFile(FileItem item) {
        List<FileItem> listItems = new ArrayList<FileItem>();
        File[] files = item.getFile().listFiles();
        // 类型描述缓存， 文件夹不做缓存
        Map<String, String> cacheTypeDesc = new HashMap<String, String>();
        if (files != null) {
            for (File f : files) {
                // Hidden entries and an entry whose path is exactly ShellFolder are left out.
                if (f.isHidden() || f.getPath().equals("ShellFolder")) {
                    continue;
                }

                String ext = FileItemUtil.getFileExtension(f.getPath());
                FileItem it = new FileItem();
                it.setPath(f.getPath());
                it.setSource(DataSource.System);
                it.setExtension(ext);
                it.setName(FileSystemView.getFileSystemView()
                    .getSystemDisplayName(f));
                it.setIsFile(f.isFile());

                it.setSize(f.length());
                it.setModifyTime(new Date(f.lastModified()));
                it.setFile(f);

                // Files share one description per extension, compared in lower case: for a.TXT
                // then b.txt, only a.TXT triggers a system lookup. Folders get a fresh lookup each
                // time and are never cached.
                if (f.isFile() && cacheTypeDesc.containsKey(ext.toLowerCase())) {
                    it.setDescription(cacheTypeDesc.get(ext.toLowerCase()));
                } else {
                    String description = FileSystemView.getFileSystemView()
                        .getSystemTypeDescription(f);
                    it.setDescription(description);
                    if (f.isFile()) {
                        cacheTypeDesc.put(ext.toLowerCase(), description);
                    }
                }

                Image[] imgs = FileItemUtil.getFileAllIcon(it);
                it.setIcons(imgs);

                listItems.add(it);
            }
        }

        return listItems;
    }

    /**
     * Converts the device's listing for one phone item into Phone items with no local File
     * attached.
     */
    private List<FileItem> getPhoneFile(PhoneFileSystemView phoneFileSystemView,
        FileItem item) throws Exception {
        List<FileItem> listItems = new ArrayList<FileItem>();
        String path = item.getPath();

        Collection<PhoneFile> phoneFiles = null;
        // A non-empty unique id takes precedence for the lookup, with the path passed along with
        // it; otherwise the path alone is used.
        if ((item.getUniqueId() != null) && !item.getUniqueId().equals("")) {
            phoneFiles = phoneFileSystemView.findDataById(item.getUniqueId(),
                path);
        } else {
            phoneFiles = phoneFileSystemView.findDataByPath(path);
        }

        // Null from the device view is passed on as null, not as an empty list.
        if (phoneFiles == null) {
            return null;
        }

        for (PhoneFile file : phoneFiles) {
            FileItem it = new FileItem();
            it.setId(file.getId());
            it.setUniqueId(file.getUniqueId());
            it.setName(file.getName());
            it.setPath(file.getPath());
            it.setIsFile(!file.isFolder());
            // Folders get an empty extension, which getFileDescription maps to the description of
            // a directory.
            if (file.isFolder()) {
                it.setExtension("");
                it.setDescription(FileItemUtil.getFileDescription(it
                    .getExtension()));
            } else {
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setDescription(FileItemUtil.getFileDescription(it
                    .getExtension()));
            }
            it.setFile(null);
            it.setSource(DataSource.Phone);
            it.setIcons(FileItemUtil.getFileAllIcon(it));

            // Size stays unset when the device reports none.
            if (file.getSize() != null) {
                it.setSize(file.getSize().longValue());
            }

            it.setModifyTime(transformDate(file.getModifyTime()));

            listItems.add(it);
        }

        return listItems;
    }

    // 修改时间的年份减去 1900
    private Date transformDate(Date modifyTime) {
        // Null stays null; only the year field changes, while month, day and time of day are kept,
        // using the default-zone Calendar.
        if (modifyTime == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(modifyTime);
        int year = cal.get(Calendar.YEAR);
        year -= 1900;
        cal.set(Calendar.YEAR, year);

        return cal.getTime();
    }

    /**
     * Finds the parent of an item, which may cross sources; returns null for a null item or an
     * unknown source.
     */
    public FileItem getParent(FileItem item) throws Exception {
        if (item == null) {
            return null;
        }

        if (item.source.equals(DataSource.Phone)) {
            String path = item.getPath();
            // A null or empty phone path has no parent.
            if (path == null || path.equals("")) {
                return null;
            }

            String[] level = path.split("/");

            // A one-segment path such as Phone sits at the top of the device, so its parent is
            // taken as the first child of the first file system root and returned as a System
            // item.
            if (level.length == 1) {
                File file = FileSystemView.getFileSystemView().getRoots()[0]
                    .listFiles()[0];
                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(file.getName());
                it.setPath(file.getPath());
                it.setSource(DataSource.System);
                it.setDescription(FileItemUtil.getFileDescription(FileItemUtil
                    .getFileExtension(file.getPath())));
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setFile(file);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(file.isFile());
                it.setSize(file.length());
                it.setModifyTime(new Date(file.lastModified()));

                return it;
            }
            // A two-segment path such as Phone/Storage gets a parent built from the first segment
            // alone, without asking the device, so it has no id, size or time.
            if (level.length == 2) {

                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(level[0]);
                it.setPath(level[0]);
                it.setSource(DataSource.Phone);
                it.setDescription(FileItemUtil.getFileDescription(FileItemUtil
                    .getFileExtension(level[0])));
                it.setExtension(FileItemUtil.getFileExtension(it.getPath()));
                it.setFile(null);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(false);
                it.setSize(null);
                it.setModifyTime(null);

                return it;
            }

            // Deeper paths ask the device view, passing the unique id together with the path.
            PhoneFile file = phoneFileSystemView.getParent(item.getUniqueId(),
                item.getPath());
            FileItem it = new FileItem();
            it.setId(file.getId());
            it.setUniqueId(file.getUniqueId());
            it.setName(file.getName());
            it.setPath(file.getPath());
            it.setSource(DataSource.Phone);
            it.setDescription(FileItemUtil.getFileDescription(FileItemUtil
                .getFileExtension(file.getPath())));
            it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
            it.setFile(null);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            it.setIsFile(!file.isFolder());
            if (file.getSize() != null) {
                it.setSize(file.getSize().longValue());
            }
            it.setModifyTime(file.getModifyTime());

            return it;

        } else if (item.source.equals(DataSource.System)) {

            File file = item.getFile();
            // A missing file, or one already at the first root, is replaced by that root before
            // its parent is requested.
            if (file == null
                || file.getPath().equals(
                    FileSystemView.getFileSystemView().getRoots()[0]
                        .getAbsolutePath())) {
                file = new File(FileSystemView.getFileSystemView().getRoots()[0]
                    .getAbsolutePath());
            }
            File parent = FileSystemView.getFileSystemView()
                .getParentDirectory(file);
            FileItem it = new FileItem();
            it.setId(null);
            it.setUniqueId(null);
            it.setName(parent.getName());
            it.setPath(parent.getPath());
            it.setSource(DataSource.System);
            it.setDescription(FileItemUtil.getFileDescription(FileItemUtil
                .getFileExtension(parent.getPath())));
            it.setExtension(FileItemUtil.getFileExtension(parent.getPath()));
            it.setFile(parent);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            it.setIsFile(parent.isFile());
            it.setSize(parent.length());
            it.setModifyTime(new Date(parent.lastModified()));

            return it;

        }

        return null;
    }

    /**
     * 通过 path 查询 item
     */
    public FileItem findItemByPath(String path) {

        // Blank paths yield null.
        if (path == null || path.trim().equals("")) {
            return null;
        }

        File file = new File(path);

        // A path that exists locally always wins and becomes a System item without touching the
        // device.
        if (file.exists()) {
            FileItem item = new FileItem();
            item.setName(file.getName());
            item.setFile(file);
            item.setPath(file.getPath());
            item.setIsFile(file.isFile());
            item.setSource(DataSource.System);
            item.setSize(file.length());
            item.setDescription(FileItemUtil.getFileDescription(FileItemUtil
                .getFileExtension(file.getPath())));
            item.setExtension(FileItemUtil.getFileExtension(file.getPath()));
            item.setIcons(FileItemUtil.getFileAllIcon(item));
            item.setModifyTime(new Date(file.lastModified()));

            return item;
        }

        // 本地不存在时，在手机中查找
        if (PhoneFileSystemView.checkPortableDevice()) {
            // Backslashes become slashes and a leading computer display name segment is removed,
            // so "<computer>\Phone\DCIM" and "Phone/DCIM" resolve alike.
            path = path.trim().replace("\\", "/");
            if (path.startsWith(FileUtils.getComputerDispName() + "/")) {
                path = path.substring((FileUtils.getComputerDispName() + "/")
                    .length());
            }
            String[] ps = path.split("/");

            if(ps.length == 0) {
            	return null;
            }

            // Any empty segment, as from a leading slash or a doubled slash like a//b, makes the
            // lookup give null.
            for (String s : ps) {
            	if(s == null || s.equals("")) {
            		return null;
            	}
            }

            FileItem item = new FileItem();
            item.setSource(DataSource.Phone);
            // The parent folder is listed: Phone/DCIM/a.jpg lists Phone/DCIM, while a single
            // segment like Phone lists "/".
            if(ps.length == 1) {
            	item.setPath("/");
            } else {
            	String tmp = path.substring(0, path.lastIndexOf("/"));
            	item.setPath(tmp);
            }

            try {
                List<FileItem> items = getPhoneFile(phoneFileSystemView, item);
                if (items != null && !items.isEmpty()) {
                    // The first listed entry whose trimmed path equals the normalized path,
                    // ignoring case, is returned; no match gives null.
                    for (FileItem it : items) {
                        if (it.getPath() != null
                            && it.getPath().trim().equalsIgnoreCase(path)) {
                            return it;
                        }
                    }
                }
            } catch (Exception ex) {
            	// Device errors are logged and give null.
            	logger.error("phone data access error\uff01");
                return null;
            }
        }

        return null;
    }

}
