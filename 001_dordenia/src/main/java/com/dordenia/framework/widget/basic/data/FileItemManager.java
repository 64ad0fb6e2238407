/*
 * Lists, resolves and copies FileItem entries that come either from the local file system or from
 * a portable device reached through PhoneFileSystemView. listFileItems dispatches on the item's
 * DataSource: system entries are built from File listings in getSystemFile, and phone entries from
 * PhoneFile records in getPhoneFile. getParent and findItemByPath move between the two sources by
 * splitting phone paths on "/". The copy and thumbnail methods bring device data into a local
 * directory, which defaults to a timestamp-named folder under the JVM temp directory.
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
 * 文件项管理类：区域系统文件和手机文件混合的情况。
 * 
 * 
 */
public class FileItemManager {

	/**
	 * One view instance is shared by every device call in this manager.
	 */
	private PhoneFileSystemView phoneFileSystemView = new PhoneFileSystemView();

	protected static Logger logger = OriLog.getLogger(FileItemManager.class);

	/**
	 * 将指定的文件从手机文件系统复制到本机文件系统的指定路径下。
	 */

	public List<String> copyFilesFromDevice(List<FileItem> items, String direct)
			throws Exception {
		// Empty or null input yields null, not an empty list.
		if (items == null || items.isEmpty()) {
			return null;
		}

		// A null target means a new folder under the temp directory, named by the current time in
		// milliseconds.
		if (direct == null) {
			direct = System.getProperty("java.io.tmpdir") + File.separator
					+ new Date().getTime();
		}

		File file = new File(direct);
		if (!file.exists()) {
			file.mkdirs();
		}

		List<String> retVal = new ArrayList<String>();

		for (FileItem it : items) {
			// System items are returned by their own path; nothing is copied for them.
			if (it.getSource().equals(DataSource.System)) {
				retVal.add(it.getFile().getPath());
			} else {
				String path = phoneFileSystemView.copyFile(
						it.getId(), direct, it.getPath());
				// A copy is kept only if it exists and its size matches the item's size in whole
				// KiB, using integer division by 1024: 2048 and 3000 bytes both give 2 and pass,
				// while 2047 and 2050 give 1 and 2 and the path is dropped. Dropped files are not
				// reported in any other way.
				File f = new File(path);

				// 符合标准
				if (f.exists() && f.length() / 1024 == it.getSize().longValue() / 1024) {
					retVal.add(path);
				}
			}
		}

		return retVal;
	}

	/**
	 * 从手机中得到指定文件的缩略图，
	 * 复制到direct指定的目录下，如果目录为null则复制到系统临时目录下（System.getProperty("java.io.tmpdir")）。
	 * 
	 * @return 如果没有指定文件返回null，否则返回缩略图在本机的所在路径。
	 */
	public List<String> getThrumbNailFromDevice(List<FileItem> items,
			String direct) throws Exception {
		if (items == null || items.isEmpty()) {
			return null;
		}

		if (direct == null) {
			direct = System.getProperty("java.io.tmpdir") + File.separator
					+ new Date().getTime();
		}

		File file = new File(direct);
		if (!file.exists()) {
			file.mkdirs();
		}

		// The map is keyed by path, so when two items share a path only the last item's id is
		// sent.
		Map<String, String> ids = new HashMap<String, String>();
		for (FileItem it : items) {
			ids.put(it.getPath(), it.getId());
		}

		List<String> path = phoneFileSystemView.getThrumbNail(ids, direct);
		return path;
	}

	/**
	 * 复制到手机
	 */
	public boolean copyFilesToDevice(List<File> files, FileItem item) {
		if (item == null || item.isIsFile()) {
			return false;
		}
		String[] level = item.getPath().split("/");
		if (level.length < 2) {
			return false;
		}

		return false;
	}

	/**
	 * 列出指定项下的所有文件和文件夹
	 */
	public List<FileItem> listFileItems(FileItem item) throws Exception {
		List<FileItem> listItem = new ArrayList<FileItem>();
		if (item.getSource().equals(DataSource.System)) {
			// Only for this one fixed path does the listing also get the device's top level (a
			// Phone item with a null path), and only when a portable device is detected.
			if (item.getFile().equals(new File(
					"::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
				listItem = getSystemFile(item);
				if (PhoneFileSystemView.checkPortableDevice()) {
					FileItem it = new FileItem();
					it.setSource(DataSource.Phone);
					it.setPath(null);
					listItem.addAll(getPhoneFile(phoneFileSystemView, it));
				}
				return listItem;
			}
			return getSystemFile(item);
		} else if (item.getSource().equals(DataSource.Phone)) {
			return getPhoneFile(phoneFileSystemView, item);
		} else {
			// A source that is neither System nor Phone gives null.
			logger.info("listFileItems return null");
			return null;
		}
	}

	private List<FileItem> getSystemFile(FileItem item) {
		List<FileItem> listItems = new ArrayList<FileItem>();
		// listFiles returns null for a non-directory or on an I/O error; both give an empty list
		// here. Hidden files are skipped.
		File[] files = item.getFile().listFiles();
		if (files == null) {
			return listItems;
		}
		for (File f : files) {
			if (!f.isHidden()) {
				FileItem it = new FileItem();
				it.setSource(DataSource.System);
				it.setExtension(FileItemUtil.getFileExtension(f.getPath()));
				it.setFile(f);
				it.setIcons(FileItemUtil.getFileAllIcon(it));
				listItems.add(it);
			}
		}

		return listItems;
	}

	private List<FileItem> getPhoneFile(PhoneFileSystemView phoneFileSystemView,
			FileItem item) throws Exception {
		List<FileItem> listItems = new ArrayList<FileItem>();
		String path = item.getPath();

		Collection<PhoneFile> phoneFiles = null;
		// A non-empty uniqueId selects the id-based device lookup, with the path passed along;
		// otherwise the lookup is by path alone.
		if (item.getUniqueId() != null && !item.getUniqueId().equals("")) {
			phoneFiles = phoneFileSystemView.findDataById(
					item.getUniqueId(), path);
		} else {
			phoneFiles = phoneFileSystemView.findDataByPath(path);
		}
		// Unlike getSystemFile, a failed lookup gives null rather than an empty list, and callers
		// receive that null.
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
			// Folders get an empty extension, so their description and icons come from the
			// empty-extension case.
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
			it.setSize(file.getSize());
			it.setModifyTime(transformDate(file.getModifyTime()));

			listItems.add(it);
		}

		return listItems;
	}

	/**
	 * Subtracts 1900 from the year field and keeps every other field, so a year value of 1900+N
	 * becomes N.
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

	/**
	 * Finds the parent entry, which for the top level of the device is a local system entry.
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

			// A path with one segment has the first child of the first FileSystemView root as its
			// parent. With two segments, for example "a/b", the parent "a" is built here without a
			// device call. Deeper paths ask the device.
			String[] level = path.split("/");
			if (level.length == 1) {// 到系统文件了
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
				it.setSize(new BigInteger(new Long(file.length()).toString()));
				it.setModifyTime(new Date(file.lastModified()));

				return it;
			} else if (level.length == 2) {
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
				it.setSize(null); // 目录暂时不记录大小
				it.setModifyTime(null);
				return it;
			} else {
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
				it.setSize(file.getSize());
				it.setModifyTime(transformDate(file.getModifyTime()));
				return it;
			}
		} else if (item.source.equals(DataSource.System)) {
			File file = item.getFile();

			// When there is no file, or the file is the first root itself, the lookup starts from
			// that root; a null parent ends the walk with null.
			if (file == null
					|| file.getPath().equals(
							FileSystemView.getFileSystemView().getRoots()[0]
									.getAbsolutePath())) {
				file = new File(FileSystemView.getFileSystemView().getRoots()[0]
						.getAbsolutePath());
			}

			File parent = FileSystemView.getFileSystemView().getParentDirectory(
					file);
			if (parent == null) {
				return null;
			}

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
			it.setSize(new BigInteger(new Long(parent.length()).toString()));
			it.setModifyTime(new Date(parent.lastModified()));

			return it;
		}

		return null;
	}

	/**
	 * Resolves a typed path: an existing local path gives a System item. Otherwise, with a device
	 * connected, the path is looked up in its parent's device listing.
	 */
	public FileItem findItemByPath(String path) {
		if (path == null || path.trim().equals("")) {
			return null;
		}

		File file = new File(path);
		if (file.exists()) {
			FileItem item = new FileItem(file.getName(), null, file,
					file.getAbsolutePath(), file.isFile(), DataSource.System,
					null, null);
			return item;
		} else {
			if (PhoneFileSystemView.checkPortableDevice()) {
				// Backslashes become "/" and the fixed root prefix is stripped, so "X\DCIM\a.jpg"
				// becomes "X/DCIM/a.jpg".
				path = path.trim().replace("\\", "/");
				if (path.startsWith("计算机/")) {
					path = path.substring("计算机/".length());
				}
				String[] ps = path.split("/");
				if (ps.length == 0) {
					return null;
				}

				// An empty segment, as from a leading "/" or "a//b", rejects the path; trailing
				// separators produce no segment and pass.
				for (String s : ps) {
					if (s == null || s.equals("")) {
						return null;
					}
				}

				FileItem item = new FileItem();
				item.setSource(DataSource.Phone);
				// A single segment is listed from "/"; otherwise the part before the last "/" is
				// listed, so "X/DCIM/a.jpg" lists "X/DCIM".
				if (ps.length == 1) {
					item.setPath("/");
				} else {
					String tmp = path.substring(0, path.lastIndexOf("/"));
					item.setPath(tmp);
				}
				try {
					List<FileItem> items = getPhoneFile(phoneFileSystemView,
							item);

					if (items == null || items.isEmpty()) {
						return null;
					}
					// Matching is on the trimmed path, ignoring case; the first match wins.
					for (FileItem it : items) {
						if (it.getPath() != null
								&& it.getPath().trim()
										.equalsIgnoreCase(path)) {
							return it;
						}
					}
				} catch (Exception ex) {
					// Device errors are logged and the method falls through to null.
					logger.error("phone data access error！");
				}
			}
		}
		return null;
	}
}
