/*
 * Backs a Swing archive browser: it opens a ZIP or RAR file by path, caches which names sit
 * directly under each directory of the archive, and builds five-column table rows for one
 * directory at a time. A caller sets filepath and calls openFile or lookFile; loadFile checks the
 * header bytes through FileType, opens the archive with zip4j or junrar and records the charset
 * and encryption, then getZipData or getRarData fills the cache once and getContent turns one
 * cache entry into rows. extractFile passes to unzip or unrar, which can write into a timestamped
 * subfolder recorded in tmpDirs. Setters for level, selection and data notify the registered
 * OChangeListeners so the view can refresh its buttons and table.
 */
package com.dordenia.tool.zip.model;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.zip.event.OChangeEvent;
import com.dordenia.tool.zip.event.OChangeListener;
import com.dordenia.tool.zip.util.ZipHelper;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * 
 * 该类为model类保存相关信息
 */
public class ODecompressModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	// 保存帧需要的 resource bundle
	private ZipFile zipfile; // 保存zipfile的对象
	/**
	 * Charset chosen by loadFile for ZIP entry names, either UTF-8 or GBK; not used for RAR.
	 */
	private String encode; // 文件编码，用以解码路径
	private Archive rarfile; // 保存rarfile的对象用以获取目录列表
	private boolean isload = false; // 用户选择文件判断是否load成功
	private String filepath; // 用户所选择打开的文件的路径
	private String filetype; // 用户所选择打开的文件的类型
	private List<Object> zipfileHeaders; // 获取zip文件中所有的fileheader
	/**
	 * Keys are directory prefixes ending in "/", with "" for the root; values hold the direct
	 * child segments, and folders keep their trailing "/". Once filled, openFile reuses it instead
	 * of rebuilding it.
	 */
	private Map<String, Set<String>> map; // 缓存数据例如：a : [b,c,d/]
	// 例如 a/目录下有b,c,d/三个文件，则最终缓存数据为 a : [b,c,d/]
	private List<FileHeader> rarfileHeaders; // 获取rar文件中所有的fileheader
	/**
	 * loadFile only ever sets this to true; extractFile and unzip read it to decide whether a
	 * password is applied.
	 */
	private boolean isEncrypted; // 是否加密
	private String password; // 密码
	/**
	 * Directory shown by lookFile; "" is the root and matches the root key of the cache.
	 */
	private String innerfilepath = ""; // 压缩包内部路径，例如 a/ 或者a/b
	private static Logger logger = OriLog.getLogger(ODecompressModel.class);
	public static final String RAR = "RAR";
	public static final String ZIP = "ZIP";

	/**
	 * Each row holds name, uncompressed size, compressed size, type description and modification
	 * time, in the order of columnNames.
	 */
	Object[][] data = null; // 二维数组保存tablemodel的data信息
	private String[] columnNames = { adapter.getLocalString("Zip_Name"),
			adapter.getLocalString("Zip_CompressedBefore"),
			adapter.getLocalString("Zip_CompressedAfter"),
			adapter.getLocalString("Zip_Type"),
			adapter.getLocalString("Zip_UpdatedDate") };

	// 选择的文件路径的list
	private List<String> selectpath = new ArrayList<String>();
	// 选择的文件type的list
	private List<String> selecttype = new ArrayList<String>();

	// 按钮状态观察者模式
	private int level; // 判断是否需要显示前一步按钮和后退按钮
	/**
	 * True only while the selection is non-empty and every selected type is a registered
	 * extension; each change fires saveAsState.
	 */
	private boolean isSaveAs; // 所选文件类型是否都被支持，决定另存为按钮状态

	private List<OChangeListener> changelist; // 按钮状态观察者

	/**
	 * Grows with every extractFile call and is not cleared by this class.
	 */
	private List<File> decompressfiles; // 被解压的文件

	/**
	 * One entry per timestamped folder created by unzip or unrar while isClear is true.
	 */
	private List<String> tmpDirs; // 解压到临时目录的文件夹的路径
	private boolean isClear = true; // 是否解压到带时间戳的临时子目录

	/**
	 * The lists are created here so listeners can register and extraction results can collect
	 * before any archive is opened.
	 */
	public ODecompressModel() {
		this.changelist = new ArrayList<OChangeListener>();
		decompressfiles = new ArrayList<File>();
		tmpDirs = new ArrayList<String>();
	}

	/**
	 * 
	 * 
	 * 获取压缩包中某一层目录的内容列表， 对于文件夹，类型显示为文件夹，大小显示为空
	 * 
	 * @param leveldir
	 *            压缩包内部的目录路径
	 * 
	 * @return 表格显示数据
	 */

	public Object[][] getDataByPath(String leveldir) {

		// leveldir must be a key of the cache, such as "" or "a/".
		logger.info("Get the a level data for display! ");
		return getContent(leveldir);

	}

	/**
	 * 
	 * 将rar文件转格式化成显示类
	 * 
	 * @param fh
	 *            FileHeader类型
	 * 
	 * @param resultVal返回值集合
	 * 
	 * @param i循环值
	 * 
	 * @param tmp文件目录
	 * 
	 * @param df
	 *            日期格式化类
	 */
	private void getDataByFileHeader(FileHeader fh, Object[][] resultVal,
			int i, String tmp, SimpleDateFormat df) {
		// RAR names use backslashes; for example "a\\b.txt" is shown as "a/b.txt".
		if (tmp.contains("\\")) {
			tmp = tmp.replaceAll("\\\\", "/");
		}
		// A null header means the folder exists only because other entries are inside it, so it
		// has no size or time.
		if (fh != null) {
			resultVal[i][0] = tmp;
			if (!fh.isDirectory()) {
				resultVal[i][1] = dealSize(fh.getFullUnpackSize());
				resultVal[i][2] = dealSize(fh.getFullPackSize());
				String desc = null;
				// Headers flagged Unicode carry the wide name; the others fall back to the plain
				// name string.
				if (fh.isFileHeader() && fh.isUnicode()) {
					desc = fh.getFileNameW();
				} else {
					desc = fh.getFileNameString();
				}
				// The extension keeps its dot, so "b.txt" passes ".txt"; a name with no dot passes
				// "".
				int ext = desc.lastIndexOf(".");
				if (ext == -1)
					resultVal[i][3] = getDescriptionByType("file", "");
				else
					resultVal[i][3] = getDescriptionByType("file",
							desc.substring(ext));
			} else {
				resultVal[i][1] = "";
				resultVal[i][2] = "";
				resultVal[i][3] = getDescriptionByType("folder", "");
			}
			resultVal[i][4] = df.format(fh.getMTime());
		} else {// 压缩包中没有对应条目的目录，显示为空值
			resultVal[i][0] = tmp;
			resultVal[i][1] = "";
			resultVal[i][2] = "";
			resultVal[i][3] = getDescriptionByType("folder", "");
			resultVal[i][4] = "";
		}

	}

	/**
	 * 
	 * check file type and load file
	 * 
	 * @return
	 */
	private int loadFile() {
		if (zipfile != null && rarfile != null)
			return ZipHelper.SUCCESS;
		try {
			// FileType reads the first three bytes; null means the file could not be read or
			// matched neither signature.
			String type = FileType(filepath);
			if (type == null) {
				return ZipHelper.FAILURE_UNSUPPORT_TYPE;
			}
			if (type.equals(ZIP)) {
				filetype = ZIP;
			} else if (type.equals(RAR)) {
				filetype = RAR;
			} else {
				return ZipHelper.FAILURE_UNSUPPORT_TYPE;
			}
			// isFile rejects both directories and missing paths.
			File file = new File(filepath);
			if (!file.isFile()) {
				return ZipHelper.FAILURE_ERROR_PATH;
			}
			// Reading names as ISO8859-1 maps each byte to one char, so getBytes returns the raw
			// bytes. Valid UTF-8 decodes and re-encodes to the same byte count, while an invalid
			// sequence becomes a replacement char of three bytes. The first entry whose count
			// differs switches the charset to GBK and ends the scan.
			if (filetype.equals(ZIP)) {// 如果是zip,需要判断文件名编码：先按ISO8859-1读取，若按UTF-8解码后字节数不一致则采用GBK
				zipfile = new ZipFile(file);
				zipfile.setFileNameCharset("ISO8859-1");
				String name = null;
				List<net.lingala.zip4j.model.FileHeader> list = zipfile
						.getFileHeaders();
				for (net.lingala.zip4j.model.FileHeader f : list) {
					name = f.getFileName();
					byte[] b = name.getBytes("ISO8859-1");
					encode = "UTF-8";
					name = new String(b, encode);
					if (name.getBytes("UTF-8").length != b.length) {
						encode = "GBK";
						break;
					}
				}
				// A fresh ZipFile is opened with the chosen charset so that later name lookups use
				// it.
				zipfile = null;
				zipfile = new ZipFile(file);
				zipfile.setFileNameCharset(encode);
				if (zipfile.isEncrypted())
					isEncrypted = true;
				if (!zipfile.isValidZipFile()) {// 判断是否为zip文件，如改后缀名
					return ZipHelper.FAILURE_MAY_CORRUPTED;
				}
			} else if (filetype.equals(RAR)) {
				if (rarfile != null) {// 重新打开前关闭之前的rar文件
					rarfile.close();
				}
				rarfile = new Archive(file);
				// Whole-archive encryption is refused outright, while encryption of single files
				// only sets isEncrypted so extraction can ask for a password.
				if (rarfile.isEncrypted()) {
					logger.info("The RAR folder encrypted !");
					return ZipHelper.FAILURE_CANT_EXTRACT;
				}
				List<FileHeader> fhs = rarfile.getFileHeaders();
				for (FileHeader f : fhs) {
					if (!f.isDirectory() && f.isEncrypted()) {
						isEncrypted = true;// 该rar文件下的文件中有加密
						logger.info("The RAR file encrypted !");
						break;
					}
				}
			}
			logger.info("the compress file type: " + filetype);

		} catch (ZipException zip) {
			// Whatever the exception type, it is logged and reported as FAILURE_MAY_CORRUPTED.
			logger.error(zip);
			return ZipHelper.FAILURE_MAY_CORRUPTED;
		} catch (RarException rar) {
			logger.error(rar);
			return ZipHelper.FAILURE_MAY_CORRUPTED;
		} catch (IOException io) {
			logger.error(io);
			return ZipHelper.FAILURE_MAY_CORRUPTED;
		} catch (Exception ex) {
			logger.error(ex);
			return ZipHelper.FAILURE_MAY_CORRUPTED;
		}

		return ZipHelper.SUCCESS;
	}

	/**
	 * 根据文件头判断压缩文件类型
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件类型
	 */
	@SuppressWarnings("resource")
	public static String FileType(String path) {
		FileInputStream is = null;
		StringBuilder stringBuilder = null;
		try {
			is = new FileInputStream(path);
			byte[] src = new byte[3];
			// read may return fewer than three bytes; unread slots stay zero, so a two-byte file
			// yields a trailing "00" and matches no signature.
			is.read(src, 0, src.length);
			stringBuilder = new StringBuilder();
			if (src == null || src.length <= 0) {
				return null;
			}
			for (int i = 0; i < src.length; i++) {
				// Masking gives the unsigned value, and single digits get a leading zero, so byte
				// 0x03 becomes "03" and the string is six characters long.
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
		} catch (FileNotFoundException ex) {
			logger.log(Priority.ERROR, ex);
		} catch (IOException ex) {
			logger.log(Priority.ERROR, ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					logger.log(Priority.ERROR, ex);
				}
			}
		}
		// The builder stays null when the file could not be opened, because the exception occurs
		// before it is created.
		if (stringBuilder == null) {
			return null;
		}
		String type = stringBuilder.toString();
		// The six hex characters are compared with two fixed signatures; anything else returns
		// null.
		if (type.equals("504b03")) {
			return ZIP;
		} else if (type.equals("526172")) {
			return RAR;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 打开压缩文件，缓存压缩包所有数据，获取文件信息，并且填充data
	 * 
	 * @param leveldir
	 *            需要显示的压缩包内部目录
	 * 
	 * @return 文件打开成功返回1，否则返回错误码
	 */
	public int openFile(String leveldir) {

		// Any error code from loadFile is returned unchanged and the cache is left as it is.
		int retVal = loadFile();
		// 在判断文件打开成功的情况下，将需要显示的所有文件/文件夹初始化到data中去
		if (retVal != ZipHelper.SUCCESS) {
			return retVal;
		}
		if (map == null || map.isEmpty()) {
			if (filetype.equals(ZIP)) {
				map = getZipData();
			} else {
				map = getRarData();
			}
			logger.info("The cache data : " + map);

		}
		// data is set directly here, so no changePath event fires, unlike setData.
		data = getDataByPath(leveldir);

		return ZipHelper.SUCCESS;
	}

	private Object[][] getContent(String innerpath) {
		Object[][] resultVal = null;
		// innerpath must be a key of the cache, such as "" or "a/".
		Set<String> set = getContentsByCache(innerpath);

		resultVal = new Object[set.size()][5];
		Iterator<String> it = set.iterator();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int i = 0;
		if (filetype.equals(ZIP)) {
			while (it.hasNext()) {
				String entryPath = it.next();
				// Cached children are relative, so "a/" plus "b.txt" gives the entry name
				// "a/b.txt".
				entryPath = innerpath + entryPath;
				try {
					net.lingala.zip4j.model.FileHeader fh = zipfile
							.getFileHeader(entryPath);
					if (fh != null) {
						// The name column shows the full entry path from the header, not only the
						// child segment.
						resultVal[i][0] = fh.getFileName();
						if (!fh.isDirectory()) {
							resultVal[i][1] = dealSize(fh
									.getUncompressedSize());
							resultVal[i][2] = dealSize(fh.getCompressedSize());
							int tmp = fh.getFileName().lastIndexOf(".");
							if (tmp == -1)
								resultVal[i][3] = getDescriptionByType("file",
										"");
							else
								resultVal[i][3] = getDescriptionByType("file",
										fh.getFileName().substring(tmp));
						} else {
							resultVal[i][1] = "";
							resultVal[i][2] = "";
							resultVal[i][3] = getDescriptionByType("folder", "");
						}
						// zip4j stores DOS date-time values, which are converted to milliseconds
						// before formatting.
						resultVal[i][4] = df.format(new Date(
								net.lingala.zip4j.util.Zip4jUtil.dosToJavaTme(fh.getLastModFileTime())));
					} else {// 压缩包中没有对应条目的目录，显示为空值
						resultVal[i][0] = entryPath;
						resultVal[i][1] = "";
						resultVal[i][2] = "";
						resultVal[i][3] = getDescriptionByType("folder", "");
						resultVal[i][4] = "";
					}
				} catch (ZipException ex) {
					// On failure the row keeps its nulls but i still advances, so rows stay
					// aligned with the child set.
					logger.error(ex);
				}
				i++;
			}
		} else {
			// RAR headers store backslash separators, so "a/b.txt" is looked up as "a\\b.txt".
			List<String> tmplist = new ArrayList<String>();
			String tmp = null;
			while (it.hasNext()) {
				tmp = it.next();
				String rarPath = null;
				tmp = innerpath + tmp;
				rarPath = tmp.replaceAll("/", "\\\\");
				tmplist.add(rarPath);
			}
			// Each wanted name scans all headers in turn; the first match fills the row and moves
			// to the next name, and a name with no match becomes an implicit folder row.
			outer: for (String item : tmplist) {
				for (FileHeader fileheader : rarfile.getFileHeaders()) {
					String str = null;
					if (fileheader.isFileHeader() && fileheader.isUnicode()) {
						str = fileheader.getFileNameW();
					} else {
						str = fileheader.getFileNameString();
					}
					if (item.equals(str)) {
						getDataByFileHeader(fileheader, resultVal, i, item, df);
						i++;
						continue outer;
					}
				}
				getDataByFileHeader(null, resultVal, i, item, df);
				i++;
			}
		}
		return resultVal;
	}

	/**
	 * Swing's FileSystemView supplies the system description; a temporary file with the extension
	 * stands for files and the current directory stands for folders. On IOException the result is
	 * null.
	 */
	private String getDescriptionByType(String type, String ext) {
		File file = null;
		String retVal = null;
		try {
			if (type.equals("file")) {
				file = File.createTempFile("icon", ext);
			} else {
				file = new File(".");
			}
			FileSystemView view = FileSystemView.getFileSystemView();
			retVal = view.getSystemTypeDescription(file);
			file.delete();
		} catch (IOException e) {
			logger.error(e);
		}
		return retVal;
	}

	/**
	 * 
	 * 抽取压缩包中文件
	 * 
	 * @param filepath
	 *            被解压的文件路径
	 * 
	 * @param innerpath
	 *            文件在压缩包中的路径
	 * 
	 * @param destpath
	 *            解压后的文件的路径
	 * 
	 * @param password
	 *            压缩包的密码
	 * 
	 * @return 解压出的文件
	 */
	public List<File> extractFile(String filepath, List<String> innerpath,
			String destpath, String password) throws ZipException,
			RarException, IOException {
		// A null filepath falls back to the open archive; a null destpath means the archive's own
		// folder.
		List<File> resultVal = null;
		if (filepath == null) {// 未传入路径时使用当前打开的文件
			filepath = this.filepath;
			if (filepath == null)
				return null;
		}
		if (null == destpath) {// 未指定目标路径时解压到压缩文件所在目录
			destpath = new File(filepath).getParent();
		}
		// A stored password wins; the argument is used only when none has been stored yet.
		if (this.isIsEncrypted()) {
			if (getPassword() == null) {
				setPassword(password);
			}
		}
		// filetype must already be set by loadFile.
		if (filetype.equals(ZIP)) {
			resultVal = unzip(filepath, innerpath, destpath, this.password);
		} else {
			resultVal = unrar(filepath, innerpath, destpath, this.password);
		}
		decompressfiles.addAll(resultVal);
		return resultVal;
	}

	public void saveFile() {

	}

	public void updateFile() {

	}

	public void selectFile() {

	}

	public void findFile() {

	}

	public void entryptedFile() {

	}

	/**
	 * The cache, data and filetype are kept, so a later openFile reopens the archive but reuses
	 * the cached tree.
	 */
	public void closeFile() {

		if (rarfileHeaders != null)
			rarfileHeaders.clear();
		if (zipfileHeaders != null)
			zipfileHeaders.clear();
		if (rarfile != null) {
			try {
				rarfile.close();
			} catch (IOException ex) {
				logger.error(ex);
			}
		}
		zipfile = null;

	}

	/**
	 * openFile's status code is dropped; on failure data keeps whatever it held before.
	 */
	public Object[][] lookFile() throws Exception {
		openFile(innerfilepath);
		return data;
	}

	/**
	 * The limits are strict, so 1024 prints as "1024 B" and 1536 prints as "1.5 KB".
	 */
	private String dealSize(long size) {

		double kb = 1024;
		double mb = 1024 * kb;
		double gb = 1024 * mb;
		if (size > gb)
			return round(size / gb, 1) + " GB";
		else if (size > mb) {
			return round(size / mb, 1) + " MB";
		} else if (size > kb)
			return round(size / kb, 1) + " KB";
		else
			return size + " B";

	}

	/**
	 * Scales by 10^index, rounds, then scales back: 1.4648 with index 1 gives 14.648, then 15,
	 * then 1.5.
	 */
	private double round(double number, int index) {
		double result = 0;
		double temp = Math.pow(10, index);
		result = Math.round(number * temp) / temp;
		return result;
	}

	/**
	 * Returns the set held by the cache itself, not a copy, so callers must not modify it.
	 */
	private Set<String> getContentsByCache(String subpath) {
		return map.get(subpath);

	}

	/**
	 * 缓存压缩包中所有数据
	 * 
	 * @return 所有数据
	 */
	private Map<String, Set<String>> getZipData() {
		Map<String, Set<String>> tmpMap = new HashMap<String, Set<String>>();
		try {
			// 获取所有压缩文件列表
			List<net.lingala.zip4j.model.FileHeader> fileHeaders = zipfile
					.getFileHeaders();
			String name = null;
			String[] tmp = null;
			for (int i = 0; i < fileHeaders.size(); i++) {
				// 获取文件名
				name = fileHeaders.get(i).getFileName();
				// 在每个/后插入\，切割后各段保留结尾的/
				String tmpName = name.replaceAll("/", "/\\\\");
				// Example: "a/b/c.txt" becomes "a/\b/\c.txt" and splits into "a/", "b/", "c.txt";
				// a folder entry "a/" splits into just "a/" because split drops the trailing empty
				// part.
				tmp = tmpName.split("\\\\");
				// 判断是否为文件夹，为文件夹则查看map中是否含有改逻辑路径，没有加入到map中
				if (fileHeaders.get(i).isDirectory() && !tmpMap.containsKey(name))
					tmpMap.put(name, new HashSet<String>());

				// Segment j goes into the set keyed by the first j segments joined: "" gets "a/",
				// "a/" gets "b/", "a/b/" gets "c.txt".
				for (int j = 0; j < tmp.length; j++) {
					StringBuilder builder = new StringBuilder();
					for (int k = 0; k < j; k++) {
						builder.append(tmp[k]);

					}
					if (tmpMap.containsKey(builder.toString())) {
						Set set = tmpMap.get(builder.toString());
						set.add(tmp[j]);

					} else {
						Set set = new HashSet<String>();
						set.add(tmp[j]);
						tmpMap.put(builder.toString(), set);
					}
				}

			}
		} catch (ZipException ex) {
			// On failure the entries collected so far are returned.
			logger.error(ex);
		}
		return tmpMap;
	}

	/**
	 * 缓存压缩包中所有数据
	 * 
	 * @return 所有数据
	 */
	private Map<String, Set<String>> getRarData() {
		// 参考zip文件的读取
		Map<String, Set<String>> tmpMap = new HashMap<String, Set<String>>();
		List<FileHeader> fileHeaders = rarfile.getFileHeaders();
		String name = null;
		String[] tmp = null;
		FileHeader fh = null;
		for (int i = 0; i < fileHeaders.size(); i++) {
			fh = fileHeaders.get(i);
			if (fh.isFileHeader() && fh.isUnicode()) {
				name = fh.getFileNameW();
			} else {
				name = fh.getFileNameString();

			}
			// Names are converted to the ZIP layout: separators become "/" and folders get a
			// trailing "/", so a folder "a\\b" becomes the key "a/b/".
			name = name.replaceAll("\\\\", "/");
			if (fh.isDirectory()) {
				name = name + "/";
			}
			String tmpName = name.replaceAll("/", "/\\\\");

			tmp = tmpName.split("\\\\");

			if (fh.isDirectory() && !tmpMap.containsKey(name))
				tmpMap.put(name, new HashSet<String>());

			for (int j = 0; j < tmp.length; j++) {
				StringBuilder builder = new StringBuilder();
				for (int k = 0; k < j; k++) {
					builder.append(tmp[k]);

				}
				if (tmpMap.containsKey(builder.toString())) {
					Set set = tmpMap.get(builder.toString());
					set.add(tmp[j]);

				} else {
					Set set = new HashSet<String>();
					set.add(tmp[j]);
					tmpMap.put(builder.toString(), set);
				}
			}
		}
		return tmpMap;
	}

	public static boolean existZH(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;

	}

	/**
	 * 
	 * 解压zip类型压缩包中innerpath所列文件并返回这些文件的文件对象，若innerpath为null则解压整个压缩包
	 * 
	 * @param filepath
	 *            压缩包的路径
	 * @param innerpath
	 *            压缩包中内部文件
	 * @param dest
	 *            解压的文件在本地的存放路径
	 * @param password
	 *            压缩包的密码
	 * @return
	 * @throws ZipException
	 */
	public List<File> unzip(String filepath, List<String> innerpath,
			String dest, String password) throws ZipException {
		List<File> resultVal = new ArrayList<File>();
		// zipfile未加载时按路径打开
		if (zipfile == null) {
			zipfile = new ZipFile(new File(filepath));
		}
		File destDir;
		if (isClear) {
			// For example, dest "/tmp" becomes "/tmp/" followed by the current time in
			// milliseconds.
			dest = dest + File.separator + new Date().getTime();
			tmpDirs.add(dest);
		}
		destDir = new File(dest);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}

		// The password is applied only when loadFile found encryption.
		if (isEncrypted) {
			zipfile.setPassword(password);
		}
		if (innerpath == null) {
			zipfile.extractAll(dest);
			// zip4j 1.3.3 leaves the archive busy after extractAll, which refused every later
			// extraction of the open archive.
			zipfile.getProgressMonitor().endProgressMonitorSuccess();
			logger.info("decompress all success!");
			// The returned paths are built from the non-folder headers, not read back from disk.
			resultVal = getZipAllFiles(zipfile, dest);

		} else {
			// Each name must be a full entry path such as "a/b.txt"; the returned File joins dest
			// and that path.
			for (String filename : innerpath) {
				zipfile.extractFile(filename, dest);
				logger.info("decompress success : " + filename + " To " + dest);
				File file = new File(dest + File.separator + filename);
				resultVal.add(file);
			}
		}
		return resultVal;

	}

	public List<File> unrar(String filepath, List<String> innerpath,
			String destpath, String password) throws RarException, IOException {
		List<File> resultVal = new ArrayList<File>();
		if (isClear) {
			destpath = destpath + File.separator + new Date().getTime();
			tmpDirs.add(destpath);
		}
		File dstDiretory = new File(destpath);
		if (!dstDiretory.exists()) {

			dstDiretory.mkdirs();
		}
		Archive a = null;
		// A separate Archive is opened here and closed at the end; the rarfile field is not used.
		a = new Archive(new File(filepath));
		if (innerpath != null) {
			// Matching folder headers are extracted as folders and also added to the result,
			// unlike full extraction, which lists files only.
			for (FileHeader f : a.getFileHeaders()) {
				for (String s : innerpath) {
					s = s.replaceAll("/", "\\\\");
					String fileName = null;
					if (f.isFileHeader() && f.isUnicode()) {
						fileName = f.getFileNameW();
					} else {
						fileName = f.getFileNameString();
					}
					if (fileName.equals(s)) {

						extractRar(f, destpath, a);
						logger.info("decompress success :" + fileName
								+ " To " + destpath);
						File file = new File(destpath + File.separator
								+ fileName);
						resultVal.add(file);
					}
				}
			}
		} else {
			// Every header is extracted in archive order, and missing parent folders are created
			// along the way.
			for (FileHeader f : a.getFileHeaders()) {
				extractRar(f, destpath, a);
				if (!f.isDirectory()) {
					String fileName = null;
					if (f.isFileHeader() && f.isUnicode()) {
						fileName = f.getFileNameW();
					} else {
						fileName = f.getFileNameString();
					}
					logger.info("decompress success :" + fileName + " To "
							+ destpath);
					File file = new File(destpath + File.separator + fileName);
					resultVal.add(file);
				}
			}
		}
		a.close();
		return resultVal;
	}

	private List<File> getZipAllFiles(ZipFile zipfile, String tmpdir) {
		List<File> resultVal = new ArrayList<File>();
		try {
			List<net.lingala.zip4j.model.FileHeader> headers = zipfile
					.getFileHeaders();
			for (net.lingala.zip4j.model.FileHeader fh : headers) {
				if (!fh.isDirectory()) {
					File tmpFile = new File(tmpdir + File.separator + fh.getFileName());
					resultVal.add(tmpFile);
				}

			}
		} catch (ZipException ex) {
			logger.error(ex);
		}
		return resultVal;
	}

	private void extractRar(FileHeader f, String destpath, Archive a) {
		String fileName = f.getFileNameW().trim();
		if (f.isFileHeader() && f.isUnicode()) {
			fileName = f.getFileNameW();
		} else {
			fileName = f.getFileNameString();
		}
		File out = new File(destpath + File.separator + fileName);
		try {
			// An entry such as "../x" that resolves outside destpath is logged and skipped.
			if (!isInsideDir(new File(destpath), out)) {
				logger.error("decompress skipped, entry outside destination: "
						+ fileName);
				return;
			}
			if (f.isDirectory()) {
				out.mkdirs();
				return;
			}

			// Parent folders are created first, and the empty file is then filled by the stream.
			if (!out.exists()) {
				if (!out.getParentFile().exists()) {
					out.getParentFile().mkdirs();
				}
				out.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(out);
			try {
				f.isEncrypted();
				a.extractFile(f, os);
				logger.info("decompress success! file: " + fileName);
			} finally {
				os.close();
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps "/tmp/out2" from counting as inside "/tmp/out"; canonical
		// paths resolve ".." and symbolic links first.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Each fire method builds one event with this model as source and calls listeners in
	 * registration order.
	 */
	public void fireButtonState() {
		OChangeEvent event = new OChangeEvent(this);
		Iterator<OChangeListener> iter = changelist.iterator();
		while (iter.hasNext()) {
			OChangeListener cl = iter.next();
			cl.buttonState(event);
		}
	}
	
	/**
	 * Tells listeners the table content has changed.
	 */
	public void fireChangePath() {
		OChangeEvent event = new OChangeEvent(this);
		Iterator<OChangeListener> iter = changelist.iterator();
		while (iter.hasNext()) {
			OChangeListener cl = iter.next();
			cl.changePath(event);
		}
	}
	
	
	/**
	 * Tells listeners to read isSaveAs again.
	 */
	public void fireSaveAsState(){
		OChangeEvent event = new OChangeEvent(this);
		Iterator<OChangeListener> iter = changelist.iterator();
		while (iter.hasNext()) {
			OChangeListener cl = iter.next();
			cl.saveAsState(event);
		}
	}
	


	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public boolean isIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<FileHeader> getRarfileHeaders() {
		return rarfileHeaders;
	}

	public void setRarfileHeaders(List<FileHeader> rarfileHeaders) {
		this.rarfileHeaders = rarfileHeaders;
	}

	public List<Object> getZipfileHeaders() {
		return zipfileHeaders;
	}

	public String getInnerfilepath() {
		return innerfilepath;
	}

	public void setInnerfilepath(String innerfilepath) {
		this.innerfilepath = innerfilepath;
	}

	public Object[][] getData() {
		return data;
	}

	public void setData(Object[][] data) {
		this.data = data;
		// Unlike openFile, this path notifies listeners of the new rows.
		fireChangePath();
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public List<String> getSelectpath() {
		return selectpath;
	}

	public void setSelectpath(List<String> selectpath) {
		// Support is checked against selecttype, not against the paths, so setSelecttype must come
		// first. For example, types "TXT" and "xyz" with only "txt" registered give false. Events
		// fire only when the state actually changes.
		this.selectpath = selectpath;
		if (!this.selectpath.isEmpty()) {
			boolean unsupporttype = false;
			List<String> type = ToolManager.getToolManager()
					.getAllExtensions();
			for (String s : this.selecttype) {
				if (!type.contains(s.toLowerCase())) {
					unsupporttype = true;
					break;
				}
			}
			if (unsupporttype) {
				if (this.isSaveAs) {
					this.isSaveAs = false;
					fireSaveAsState();
				}
				return;
			}
			if (!this.isSaveAs) {
				this.isSaveAs = true;
				fireSaveAsState();
			}
		} else {// 若list中没有元素，则取消另存为状态
			if (this.isSaveAs) {
				this.isSaveAs = false;
				fireSaveAsState();
			}
		}
	}

	public List<String> getSelecttype() {
		return selecttype;
	}

	public void setSelecttype(List<String> selecttype) {
		this.selecttype = selecttype;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		// Fires on every call, even when the level is unchanged.
		fireButtonState();
	}

	public boolean isIsClear() {
		return isClear;
	}

	public void setIsClear(boolean isClear) {
		this.isClear = isClear;
	}

	/**
	 * Returns the list held by the model, so callers can walk it to remove the folders.
	 */
	public List<String> getTmpDirs() {
		return tmpDirs;
	}

	public void setZipfileHeaders(List<Object> zipfileHeaders) {
		this.zipfileHeaders = zipfileHeaders;
	}

	public void addOChangeListener(OChangeListener cl) {
		// The same listener can be added twice and is then notified twice; remove drops one
		// occurrence.
		changelist.add(cl);
	}

	public void removeOChangeListener(OChangeListener cl) {
		changelist.remove(cl);
	}

	public List<File> getDecompressfiles() {
		return decompressfiles;
	}

	public void setDecompressfiles(List<File> decompressfiles) {
		this.decompressfiles = decompressfiles;
	}

	public boolean isSaveAs() {
		return isSaveAs;
	}
	
	

}
