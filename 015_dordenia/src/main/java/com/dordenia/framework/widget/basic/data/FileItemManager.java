/*
 * Manages the file entries a file browser shows, mixing local files (System source) with files on
 * a connected portable device (Phone source) as FileItem objects. Listing goes through
 * listFileItems, which builds System items from java.io.File children and Phone items from the
 * PhoneFile records of one shared PhoneFileSystemView. getParent and findItemByPath move up a tree
 * or resolve a typed path; for device paths they rely on "/"-separated segments. The copy and
 * thumbnail methods send Phone items to the device view and hand local items back unchanged.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * 文件对象管理类，统一管理本机文件与手机文件
 */
public class FileItemManager {

    /**
     * Single device view shared by every device call in this instance: listing, copying,
     * thumbnails and parent lookup.
     */
    private PhoneFileSystemView phoneFileSystemView = new PhoneFileSystemView();

    protected static Logger logger = OriLog.getLogger(FileItemManager.class);

    /**
     * 从设备拷贝文件，fileItems为要从设备拷贝的文件
     * copyPath为经过手机拷贝的文件到电脑上的保存地点。返回值为拷贝到本机文件的绝对路径
     *
     * @param fileItems
     * @param copyPath
     * @return
     * @throws Exception
     */
    public List<String> copyFilesFromDevice(List<FileItem> fileItems,
                                            String copyPath) throws Exception {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        }
        if (copyPath == null) {
            // Without a target folder, a new folder named after the current time in milliseconds
            // is made under the JVM temp directory, so each such call writes to its own folder.
            copyPath = System.getProperty("java.io.tmpdir") + File.separator + (new Date()).getTime();
        }
        File file = new File(copyPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        List<String> retVal = new ArrayList<String>();
        for (FileItem it : fileItems) {
            // Local items are already on disk, so their own path is returned and nothing is
            // copied.
            if (it.getSource().equals(DataSource.System)) {
                retVal.add(it.getFile().getPath());
                continue;
            }
            String path = phoneFileSystemView.copyFile(it.getId(), copyPath, it.getPath());
            File f = new File(path);
            // Sizes are compared in whole KiB by integer division, so small differences inside one
            // KiB pass: 1500 and 2047 bytes both give 1. A copy that is missing or fails the check
            // is left out of the result without an error, so the result can be shorter than the
            // input.
            if (f.exists() && f.length()/1024 == it.getSize().longValue()/1024) {
                retVal.add(path);
            }
        }
        return retVal;
    }

    /**
     * 获取手机上图片缩略图
     *
     * @param fileItems
     * @param getPath
     * @return
     * @throws Exception
     */
    public List<String> getThrumbNailFromDevice(List<FileItem> fileItems,
                                                String getPath) throws Exception {
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        }
        if (getPath == null) {
            getPath = System.getProperty("java.io.tmpdir") + File.separator + (new Date()).getTime();
        }
        File file = new File(getPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Keyed by path, so two items with the same path keep only the later id.
        Map<String, String> ids = new HashMap<String, String>();
        for (FileItem it : fileItems) {
            ids.put(it.getPath(), it.getId());

        }
        List<String> path = phoneFileSystemView.getThrumbNail(ids, getPath);
        return path;
    }


    public boolean copyFilesToDevice(List<File> local, FileItem parentItem) {
        if (parentItem == null || parentItem.isIsFile()) {
            return false;
        }
        String[] level = parentItem.getPath().split("/");
        if (level.length < 2) {
            return false;
        }
        return false;
    }

    /**
     * 根据parent列出文件结构
     *
     * @param parentItem
     * @return
     * @throws Exception
     */
    public List<FileItem> listFileItems(FileItem parentItem)
            throws Exception {
        List<FileItem> listItem = new ArrayList<FileItem>();
        // Callers must pass a non-null item, since its source is read at once.
        if (parentItem.getSource().equals(DataSource.System)) {//如果是系统文件

            // Only this fixed shell folder also gets the device's top-level entries appended when
            // a portable device is detected; other local folders list only their own children.
            if (parentItem.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {//我的电脑
                listItem = getSystemFile(parentItem);
                if (PhoneFileSystemView.checkPortableDevice()) {
                    // An item with a null path and no unique id makes getPhoneFile look up the
                    // device root by path.
                    FileItem it = new FileItem();
                    it.setSource(DataSource.Phone);
                    it.setPath(null);
                    listItem.addAll(getPhoneFile(phoneFileSystemView, it));
                }
                return listItem;
            }
            return getSystemFile(parentItem);
        } else if (parentItem.getSource().equals(DataSource.Phone)) {
            return getPhoneFile(phoneFileSystemView, parentItem);
        }
        // Reached only for a source that is neither System nor Phone.
        logger.info("listFileItems return null");
        return null;
    }


    private List<FileItem> getSystemFile(FileItem info) {
        List<FileItem> listItems = new ArrayList<FileItem>();
        // listFiles gives null for a non-directory or on an I/O error; both end as an empty list.
        File[] files = info.getFile().listFiles();
        if (files == null) {
            return listItems;
        }

        for (File f : files) {
            if (f.isHidden() || f.getPath().equals("ShellFolder")) {//跳过隐藏文件及ShellFolder
                continue;
            }
            FileItem it = new FileItem();
            it.setSource(DataSource.System);
            it.setExtension(FileItemUtil.getFileExtension(f.getPath()));
            it.setFile(f);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            listItems.add(it);
        }
        return listItems;
    }

    private List<FileItem> getPhoneFile(PhoneFileSystemView phoneFileSystemView,
                                        FileItem info) throws Exception {
        List<FileItem> listItems = new ArrayList<FileItem>();
        String path = info.getPath();
        Collection<PhoneFile> phoneFiles = null;
        // Null or empty unique id means lookup by path alone; otherwise the id and path are passed
        // together.
        if (info.getUniqueId() == null || info.getUniqueId().equals("")) {
            phoneFiles = phoneFileSystemView
                    .findDataByPath(path);
        } else {
            phoneFiles = phoneFileSystemView.findDataById(info.getUniqueId(), path);
        }
        if (phoneFiles == null) {
            // A null result from the device view is passed on as null, not as an empty list.
            return null;
        }
        for (PhoneFile file : phoneFiles) {
            FileItem it = new FileItem();
            it.setId(file.getId());
            it.setUniqueId(file.getUniqueId());
            it.setName(file.getName());
            it.setPath(file.getPath());
            it.setIsFile(!file.isFolder());
            if (file.isFolder()) {
                // Folders get an empty extension, so their description is the one FileItemUtil
                // gives for "".
                it.setExtension("");
                it.setDescription(FileItemUtil.getFileDescription(it.getExtension()));
            } else {
                it.setExtension(FileItemUtil.getFileExtension(
                        file.getPath()));
                it.setDescription(FileItemUtil.getFileDescription(it.getExtension()));
            }

            it.setFile(null);
            it.setSource(DataSource.Phone);
            // Icons are computed after source and extension are set, since
            // FileItemUtil.getFileAllIcon reads the item.
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            it.setSize(file.getSize());
            it.setModifyTime(transformDate(file.getModifyTime()));
            listItems.add(it);
        }
        return listItems;
    }

    /**
     * Only the year field changes; the other fields stay. For example a date with year 3925 comes
     * back with year 2025. Null stays null.
     */
    private Date transformDate(Date modifyTime) {
        if (modifyTime == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(modifyTime);
        int year = cal.get(Calendar.YEAR);
        year = year - 1900;
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    public FileItem getParent(FileItem fileItem) throws Exception {
        if (fileItem == null) {
            return null;
        }
        if (fileItem.source.equals(DataSource.Phone)) {
            String path = fileItem.getPath();
            if (path == null || path.equals("")) {
                return null;
            }
            String[] level = path.split("/");
            // For example "Phone/DCIM" splits into two parts, and "/x" also gives two, with an
            // empty first part.
            if (level.length == 1) {//如果这条路径只有一段，只能返回到根目录，如果存在多个则返回第一个根目录
                // A single segment is a device top-level entry, so its parent is the first child
                // of the first local root; this throws if that root lists no children.
                File file = FileSystemView.getFileSystemView().getRoots()[0].listFiles()[0];
                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(file.getName());
                it.setPath(file.getPath());
                it.setSource(DataSource.System);
                it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(file.getPath())));
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setFile(file);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(file.isFile());
                it.setSize(new BigInteger(new Long(file.length()).toString()));
                it.setModifyTime(new Date(file.lastModified()));
                return it;
            } else if (level.length == 2) {
                // Two segments: the parent is built from the first segment alone as a Phone folder
                // with no ids, size or time, without asking the device.
                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(level[0]);
                it.setPath(level[0]);
                it.setSource(DataSource.Phone);
                it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(level[0])));
                it.setExtension(FileItemUtil.getFileExtension(it.getPath()));
                it.setFile(null);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(false);
                it.setSize(null);
                it.setModifyTime(null);
                return it;
            } else {
                // Three or more segments: the device view resolves the parent from the item's
                // unique id and path.
                PhoneFile file = phoneFileSystemView.getParent(fileItem.getUniqueId(), fileItem.getPath());
                FileItem it = new FileItem();
                it.setId(file.getId());
                it.setUniqueId(file.getUniqueId());
                it.setName(file.getName());
                it.setPath(file.getPath());
                it.setSource(DataSource.Phone);
                it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(file.getPath())));
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setFile(null);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(!file.isFolder());
                it.setSize(file.getSize());
                it.setModifyTime(file.getModifyTime());
                return it;
            }

        } else if (fileItem.source.equals(DataSource.System)) {
            File file = fileItem.getFile();

            // A null file, or one already at the first root, is replaced by a File of that root's
            // absolute path so getParentDirectory gets a proper root object.
            if (file == null || file.getPath().equals(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath())) {
                file = new File(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath());
            }

            File parent = FileSystemView.getFileSystemView().getParentDirectory(file);
            // No parent directory means the top has been reached, and null is returned.
            if (parent == null) {
                return null;
            }

            FileItem it = new FileItem();
            it.setId(null);
            it.setUniqueId(null);
            it.setName(parent.getName());
            it.setPath(parent.getPath());
            it.setSource(DataSource.System);
            it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(parent.getPath())));
            it.setExtension(FileItemUtil.getFileExtension(parent.getPath()));
            it.setFile(parent);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            it.setIsFile(parent.isFile());
            it.setSize(new BigInteger(new Long(parent.length()).toString()));
            it.setModifyTime(new Date(parent.lastModified()));
            return it;
        }
        return null;
    }

    /**
     * 根据路径查找文件实例
     *
     * @param path
     * @return
     */
    public FileItem findItemByPath(String path) {
        if (path == null || path.trim().equals("")) {
            return null;
        }
        File file = new File(path);
        // An existing local path always wins; device lookup runs only when it does not exist.
        if (file.exists()) {
            FileItem item = new FileItem(file.getName(), null, file, file.getAbsolutePath(), file.isFile(),
                    DataSource.System, null, null);
            return item;
        }
        if (PhoneFileSystemView.checkPortableDevice()) {
            // Backslashes become "/" and the fixed prefix is removed so the path matches device
            // paths.
            path = path.trim().replace("\\", "/");
            if (path.startsWith("计算机/")) {
                path = path.substring("计算机/".length());
            }
            String[] ps = path.split("/");
            // Empty when the path is only slashes, for example "/".
            if (ps.length == 0) {
                return null;
            }
            for (String s : ps) {
                // Any empty segment, as in "a//b" or a leading "/", rejects the path.
                if (s == null || s.equals("")) {
                    return null;
                }
            }
            FileItem item = new FileItem();
            item.setSource(DataSource.Phone);
            // The parent folder is listed and its entries are searched: "Phone/DCIM/a.jpg" lists
            // "Phone/DCIM", and a one-part path lists "/".
            if (ps.length == 1) {
                item.setPath("/");//根目录
            } else {
                String tmp = path.substring(0, path.lastIndexOf("/"));
                item.setPath(tmp);//父目录
            }
            try {
                List<FileItem> items = this.getPhoneFile(phoneFileSystemView, item);
                if (items == null || items.isEmpty()) {
                    return null;
                }
                for (FileItem it : items) {
                    // The match ignores case and surrounding spaces on the listed path.
                    if (it.getPath() != null && it.getPath().trim().equalsIgnoreCase(path)) {
                        return it;
                    }
                }
            } catch (Exception ex) {
                // Device errors are logged and end as null, like a path that is not found.
                logger.error("phone data access error！");
            }
            return null;
        }
        return null;
    }

}
