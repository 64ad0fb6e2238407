/*
 * Builds FileItem views of both local files and a connected phone's files for a file tree, and
 * moves files between them. Local items come from java.io.File and Swing's FileSystemView. Phone
 * items come from queries on the one PhoneFileSystemView held by the instance. Both kinds are
 * filled in the same shape, with icons and type descriptions from FileItemUtil. listFileItems is
 * the hub: it lists a folder's children by source, and at one fixed shell folder it appends the
 * phone's entries when a portable device is found. getParent and findItemByPath move up the tree
 * or resolve a typed path across the two sources, and the copy methods pull phone files or
 * thumbnails into a local folder.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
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

public class FileItemManager {

    /**
     * One view per manager, shared by every phone listing, parent lookup and copy below.
     */
    private PhoneFileSystemView phoneFileSystemView;

    protected static Logger logger = OriLog.getLogger(FileItemManager.class);

    /**
     * 构造函数  
     */
    public FileItemManager() {
        phoneFileSystemView = new PhoneFileSystemView();
    }

    /**
     * init default listItem for the file tree
     */
    public void initCaches() {
        try {
            // Lists the children of the first system root, then those of that root's first child.
            // The lists are discarded, but building them fills FileItemUtil's description cache
            // through getSystemFile. Any failure, such as an empty roots or listFiles array, is
            // only logged.
            doInitCache(FileSystemView.getFileSystemView().getRoots()[0]);
            doInitCache(FileSystemView.getFileSystemView().getRoots()[0].listFiles()[0]);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * 根据文件初始化缓存文件
     * @param file
     */
    private void doInitCache(File file) {
        try {
            FileItem item = new FileItem();
            item.setFile(file);
            item.setName(FileSystemView.getFileSystemView().getSystemDisplayName(file));
            item.setExtension(FileItemUtil.getFileExtension(file.getPath()));
            item.setDescription(FileSystemView.getFileSystemView().getSystemTypeDescription(file));
            item.setIcons(FileItemUtil.getFileAllIcon(item));
            item.setIsFile(file.isFile());
            item.setModifyTime(new Date(file.lastModified()));
            item.setSize(BigInteger.valueOf(file.length()));
            item.setPath(file.getAbsolutePath());
            item.setSource(DataSource.System);
            // The returned list is dropped; what remains is the description cache filled while the
            // children were listed.
            listFileItems(item);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * copyFilesFromDevice 从手机获取文件到本地的 direct 下
     * @param fileItems
     * @param direct
     * @return List<String> 成功保存到本地的文件路径列表
     */
    public List<String> copyFilesFromDevice(List<FileItem> fileItems, String direct) throws Exception {
        // Null or empty input gives null, not an empty list.
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        }
        if (direct == null) {
            // With no target, files go to a new folder under the JVM temp directory, named by the
            // current time in milliseconds.
            direct = System.getProperty("java.io.tmpdir") + File.separator + (new Date()).getTime();
        }
        File file = new File(direct);
        if (!file.exists()) {
            file.mkdirs();
        }
        List<String> retVal = new ArrayList<String>();
        for (FileItem it : fileItems) {
            // Local items are not copied; their existing path is returned as is.
            if (it.getSource().equals(DataSource.System)) {
                retVal.add(it.getFile().getPath());
                continue;
            }
            // copyFile returns the local path it wrote, which the size check below then inspects.
            String path = phoneFileSystemView.copyFile(it.getId(), direct, it.getPath());
            File f = new File(path);
            // The size check is in whole kilobytes after integer division, so 1100 and 2047 bytes
            // both count as 1 and match; with no item size, existence alone is checked. A copy
            // whose size differs is left out of the result, not reported as an error.
            if (f.exists() && (it.getSize() == null || f.length() / 1024l == it.getSize().longValue() / 1024l)) {
                retVal.add(path);
            }
        }
        return retVal;
    }

    /**
     * 从手机获取该 fileItems 的缩略图到本地的 direct 下
     * @param fileItems
     * @param direct
     * @return List<String> 保存到本地的缩略图文件路径列表，fileItems 为空时为 null
     */
    public List<String> getThrumbNailFromDevice(List<FileItem> fileItems, String direct) throws Exception {
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        }
        if (direct == null) {
            direct = System.getProperty("java.io.tmpdir") + File.separator + (new Date()).getTime();
        }
        File file = new File(direct);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The map is keyed by phone path, so two items with the same path keep only the last id.
        // The whole map goes to the view in one call, which returns the written paths.
        Map<String, String> ids = new HashMap<String, String>();
        for (FileItem it : fileItems) {
            ids.put(it.getPath(), it.getId());
        }
        return phoneFileSystemView.getThrumbNail(ids, direct);
    }

    /**
     * copyFilesToDevice 从本地 fileItems 复制到手机的 target 目录下（尚未实现）
     * @param fileItems
     * @param target
     * @return boolean 目前总是 false
     */
    public boolean copyFilesToDevice(List<File> fileItems, FileItem target) {
        if (target == null) {
            return false;
        }
        if (target.isIsFile()) {
            return false;
        }
        String[] level = target.getPath().split("/");
        if (level.length < 2) {
            return false;
        }
        return false;
    }

    /**
     * 获取指定目录下的所有文件
     *
     * @param item
     * @throws java.lang.Exception
     */
    public List<FileItem> listFileItems(FileItem item) throws Exception {
        List<FileItem> listItem = new ArrayList<FileItem>();
        // A System item must carry a File, since getSystemFile lists item.getFile().
        if (item.getSource().equals(DataSource.System)) {
            listItem = getSystemFile(item);
            // Phone entries are added only when the listed folder equals this fixed shell File.
            if (item.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
                if (PhoneFileSystemView.checkPortableDevice()) {
                    try {
                        FileItem it = new FileItem();
                        // A Phone item with a null path and no unique id makes getPhoneFile call
                        // findDataByPath(null); its results are appended after the local children.
                        it.setSource(DataSource.Phone);
                        it.setPath(null);
                        listItem.addAll(getPhoneFile(phoneFileSystemView, it));
                        logger.info("listFileItems " + it.getName());
                    } catch (Exception e) {
                        logger.error("special : PhoneFileSystemView.checkPortableDevice is true, but portable device is closed !");
                    }
                }
            }
        } else if (item.getSource().equals(DataSource.Phone)) {
            // This may be null when the phone query itself returns null.
            listItem = getPhoneFile(phoneFileSystemView, item);
        } else {
            // Any other source leaves the list empty.
            logger.info("listFileItems return null");
        }
        return listItem;
    }

    /**
     * Builds a System FileItem for each child of item.getFile(), skipping hidden entries and any
     * whose path is exactly "ShellFolder". listFiles gives null for a non-directory or an I/O
     * error, which yields an empty list. Descriptions go through FileItemUtil.getFileDescription,
     * so its cache is filled as a side effect.
     */
    private List<FileItem> getSystemFile(FileItem item) {
        List<FileItem> listItems = new ArrayList();
        File[] files = item.getFile().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isHidden() || f.getPath().equals("ShellFolder")) {
                    continue;
                }
                String ext = FileItemUtil.getFileExtension(f.getPath());
                FileItem it = new FileItem();
                it.setPath(f.getPath());
                it.setSource(DataSource.System);
                it.setExtension(ext);
                it.setName(FileSystemView.getFileSystemView().getSystemDisplayName(f));
                it.setIsFile(f.isFile());
                it.setSize(BigInteger.valueOf(f.length()));
                it.setModifyTime(new Date(f.lastModified()));
                it.setFile(f);
                it.setDescription(FileItemUtil.getFileDescription(it.getFile()));
                Image[] imgs = FileItemUtil.getFileAllIcon(it);
                it.setIcons(imgs);
                listItems.add(it);
            }
        }
        return listItems;
    }

    /**
     * 获取 phone 下的文件
     * @param phoneFileSystemView
     * @param item
     * @return 文件列表，查询结果为 null 时返回 null
     */
    private List<FileItem> getPhoneFile(PhoneFileSystemView phoneFileSystemView, FileItem item) throws Exception {
        List<FileItem> listItems = new ArrayList<FileItem>();
        String path = item.getPath();
        Collection<PhoneFile> phoneFiles = null;
        // A non-empty unique id selects the id-based query, with the path passed along; otherwise
        // the path alone is used.
        if (item.getUniqueId() != null && !item.getUniqueId().equals("")) {
            phoneFiles = phoneFileSystemView.findDataById(item.getUniqueId(), path);
        } else {
            phoneFiles = phoneFileSystemView.findDataByPath(path);
        }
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

            // Folders get an empty extension, so getFileDescriptionByExt describes the local "."
            // directory and every phone folder gets the local folder description.
            if (file.isFolder()) {
                it.setExtension("");
                it.setDescription(FileItemUtil.getFileDescriptionByExt(it.getExtension()));

            } else {
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setDescription(FileItemUtil.getFileDescriptionByExt(it.getExtension()));

            }
            // There is no local File, so getFileAllIcon falls back to icons chosen by extension.
            it.setFile(null);
            it.setSource(DataSource.Phone);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            // Size stays null when the phone gives none; copyFilesFromDevice then checks only that
            // the copy exists.
            if (file.getSize() != null) {
                it.setSize(BigInteger.valueOf(file.getSize().longValue()));
            }
            it.setModifyTime(transformDate(file.getModifyTime()));
            listItems.add(it);
        }
        return listItems;
    }

    // 将手机返回的修改时间的年份减去 1900
    private Date transformDate(Date modifyTime) {
        if (modifyTime == null) {
            return null;
        }
        // Only the year field changes; month, day and time are kept, read and set through a
        // calendar in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(modifyTime);
        int year = cal.get(Calendar.YEAR);
        year = year - 1900;
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * Returns the parent as a new FileItem. It returns null for null input, an empty phone path, a
     * source other than Phone or System, or a System item with no parent.
     */
    public FileItem getParent(FileItem item) throws Exception {
        if (item == null) {
            return null;
        }
        if (item.source.equals(DataSource.Phone)) {

            String path = item.getPath();
            if (path == null || path.equals("")) {
                return null;
            }
            // Depth is the number of '/'-separated segments: "X" has one and "X/Y" has two.
            String[] level = path.split("/");
            // A top-level phone entry gets the first child of the first system root as its parent,
            // the same folder initCaches lists second.
            if (level.length == 1) {
                //get system roots [0]
                File file = FileSystemView.getFileSystemView().getRoots()[0].listFiles()[0];
                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(file.getName());
                it.setPath(file.getPath());
                it.setSource(DataSource.System);
                it.setDescription(FileItemUtil.getFileDescription(file));
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setFile(file);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(file.isFile());
                it.setSize(BigInteger.valueOf(file.length()));
                it.setModifyTime(new Date(file.lastModified()));
                return it;
            } else if (level.length == 2) {
                FileItem it = new FileItem();
                it.setId(null);
                it.setUniqueId(null);
                it.setName(level[0]);
                it.setPath(level[0]);
                it.setSource(DataSource.Phone);
                it.setDescription(FileItemUtil.getFileDescriptionByExt(FileItemUtil.getFileExtension(level[0])));
                it.setExtension(FileItemUtil.getFileExtension(it.getPath()));
                it.setFile(null);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(false);
                it.setSize(null);
                it.setModifyTime(null);
                return it;
            } else {
                // Deeper paths ask the phone for the parent by unique id and path.
                PhoneFile file = phoneFileSystemView.getParent(item.getUniqueId(), item.getPath());
                FileItem it = new FileItem();
                it.setId(file.getId());
                it.setUniqueId(file.getUniqueId());
                it.setName(file.getName());
                it.setPath(file.getPath());
                it.setSource(DataSource.Phone);
                it.setDescription(FileItemUtil.getFileDescriptionByExt(FileItemUtil.getFileExtension(file.getPath())));
                it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
                it.setFile(null);
                it.setIcons(FileItemUtil.getFileAllIcon(it));
                it.setIsFile(!file.isFolder());
                if (file.getSize() != null) {
                    it.setSize(BigInteger.valueOf(file.getSize().longValue()));
                }
                it.setModifyTime(transformDate(file.getModifyTime()));
                return it;
            }
        } else if (item.source.equals(DataSource.System)) {

            File file = item.getFile();
            // A missing File, or the first root itself, is replaced by that root, so the lookup
            // starts from the root.
            if (file == null ||
                    file.getPath().equals(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath())) {
                file = new File(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath());
            }
            File parent = FileSystemView.getFileSystemView().getParentDirectory(file);
            // When FileSystemView finds no parent, the top has been reached.
            if (parent == null) {
                return null;
            }
            FileItem it = new FileItem();
            it.setId(null);
            it.setUniqueId(null);
            it.setName(parent.getName());
            it.setPath(parent.getPath());
            it.setSource(DataSource.System);
            it.setDescription(FileItemUtil.getFileDescription(parent));
            it.setExtension(FileItemUtil.getFileExtension(parent.getPath()));
            it.setFile(parent);
            it.setIcons(FileItemUtil.getFileAllIcon(it));
            it.setIsFile(parent.isFile());
            it.setSize(BigInteger.valueOf(parent.length()));
            it.setModifyTime(new Date(parent.lastModified()));
            return it;
        }
        return null;
    }

    /*
     * 判断路径存在性,并返回 FileItem对象,
     */
    public FileItem findItemByPath(String path) {
        if (path == null || path.trim().equals("")) {
            return null;
        }
        //本地主机存在
        File file = new File(path);
        // A path that exists locally always wins over a phone path.
        if (file.exists()) {
            FileItem item = new FileItem();
            item.setName(file.getName());
            item.setFile(file);
            item.setPath(file.getPath());
            item.setIsFile(file.isFile());
            item.setSource(DataSource.System);
            item.setSize(BigInteger.valueOf(file.length()));
            item.setDescription(FileItemUtil.getFileDescription(file));
            item.setExtension(FileItemUtil.getFileExtension(file.getPath()));
            item.setIcons(FileItemUtil.getFileAllIcon(item));
            item.setModifyTime(new Date(file.lastModified()));
            return item;
        }
        //手机
        if (PhoneFileSystemView.checkPortableDevice()) {
            //format
            path = path.trim().replace("\\", "/");
            if (path.startsWith(FileUtils.getComputerDispName() + "/")) {
                path = path.substring((FileUtils.getComputerDispName() + "/").length());
            }
            String[] ps = path.split("/");
            if (ps.length == 0) {
                return null;
            }
            // Empty segments, from doubled or leading slashes, reject the path.
            for (String s : ps) {
                if (s == null || s.equals("")) {
                    return null;
                }
            }
            FileItem item = new FileItem();
            item.setSource(DataSource.Phone);
            // The parent folder is queried and its children scanned. For "X/Y/Z" the query path is
            // "X/Y"; for a single segment it is "/".
            if (ps.length == 1) {
                item.setPath("/");
            } else {
                String tmp = path.substring(0, path.lastIndexOf("/"));
                item.setPath(tmp);
            }
            try {
                List<FileItem> items = getPhoneFile(phoneFileSystemView, item);
                if (items == null || items.isEmpty()) {
                    return null;
                }
                for (FileItem it : items) {
                    // Child paths are trimmed and compared case-insensitively with the normalized
                    // path.
                    if (it.getPath() != null && it.getPath().trim().equalsIgnoreCase(path)) {
                        return it;
                    }
                }
            } catch (Exception ex) {
                // Exceptions from the phone are logged, and the method falls through to null.
                logger.error("phone data access error！");
            }
        }
        return null;
    }
}
