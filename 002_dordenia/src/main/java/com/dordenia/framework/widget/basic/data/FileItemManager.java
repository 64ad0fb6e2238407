/*
 * Lists, locates and copies file items from two sources: the local file system, through
 * java.io.File and Swing's FileSystemView, and a portable device, reached through a single
 * PhoneFileSystemView. Each listing or lookup builds FileItem objects, setting source, path and
 * isFile before FileItemUtil derives icons and descriptions from them. Navigation pairs
 * listFileItems, which goes down a level, with getParent, which goes up one. findItemByPath turns
 * a typed path back into an item. Device paths are slash-separated strings, and the number of
 * segments decides how a parent is found.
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
 * 数据源操作管理类，数据来自于文件系统、手机及后期系统其它管理对象
 */
public class FileItemManager {
	/**
	 * One device view per manager; every device listing, copy, thumbnail and parent lookup in this
	 * class goes through it.
	 */
	private  PhoneFileSystemView phoneFileSystemView =  new PhoneFileSystemView();
	protected static Logger logger = OriLog.getLogger(FileItemManager.class);
	/**
	 * 从数据源拷贝文件到指定位置，文件可能来自于系统文件系统、手机或后期其它数据源
	 * @param items：指定数据源拷贝文件,file来源数据源一致，list<file> or iterator
	 * @param direct：  指定拷贝文件到系统文件系统中的指定位置
	 * @throws Exception 
	 *
	 */
	public List<String> copyFilesFromDevice( List<FileItem> items, String direct  ) throws Exception{
		
		if(items == null || items.isEmpty())
			return null;
		// Without a target, output goes to a new folder under the JVM temp directory, named by the
		// current epoch milliseconds.
		if(direct == null )
			direct = System.getProperty("java.io.tmpdir") +File.separator + new Date().getTime();
		File file = new File(direct);
		if(!file.exists()){
			file.mkdirs();
		}
		List<String> retVal = new ArrayList<String>();
		// The result keeps input order but may be shorter. Local items pass their existing path
		// through without being copied, and device copies that fail the size check are dropped
		// silently.
		for(FileItem it : items){
			if(it.getSource().equals(DataSource.System)){
				retVal.add(it.getFile().getPath());
				continue;
			}
				String path = phoneFileSystemView.copyFile(it.getId(), direct, it.getPath());
				File  f = new File(path);
				// Sizes are compared in whole KiB by integer division. For a 2050-byte item (2), a
				// 3000-byte copy also gives 2 and is kept, while a 2047-byte copy gives 1 and is
				// dropped.
				if(f.exists() &&  (f.length() / 1024) == (it.getSize().longValue() / 1024)){
					retVal.add(path);
				}
		}
		return retVal;
	}
	
	/**
	 * 从数据源拷贝文件缩略图到指定位置，文件可能来自于系统文件系统、手机或后期其它数据源
	 * @param items：指定数据源拷贝文件,file来源数据源一致，list<file> or iterator
	 * @param direct：  指定拷贝文件到系统文件系统中的指定位置
	 * @throws Exception 
	 *
	 */
	public List<String> getThrumbNailFromDevice(List<FileItem> items, String direct) throws Exception{
		if(items == null || items.isEmpty())
			return null;
		if(direct == null )
			direct = System.getProperty("java.io.tmpdir") +File.separator + new Date().getTime();
		File file = new File(direct);
		if(!file.exists()){
			file.mkdirs();
		}
		// Keyed by path, so when two items share a path only the later id is kept. Every item is
		// sent to the device view, whatever its source.
		Map<String, String> ids = new HashMap<String, String>();
		for(FileItem it : items){
			ids.put(it.getPath(), it.getId());
		}
		List<String> path = phoneFileSystemView.getThrumbNail(ids, direct);
		return path;
	}
	
	/**
	 * 将数据源数据拷贝到手机（尚未实现，始终返回false）
	 * @param files：指定需拷贝文件
	 * @param item:指定拷贝到的手机位置
	 *
	 */
	public boolean copyFilesToDevice(List<File> files, FileItem item){
		if(item == null || item.isIsFile()){
			
		}else{
			String path = item.getPath();
			String[] level = path.split("/");
			if(level.length < 2 ){
				return false;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 查询一个路径下所有节点
	 * 根据数据源类型调用相应的API获取子节点信息
	 * 
	 * @param item：为文件节点或目录
	 */
	public List<FileItem> listFileItems( FileItem item ) throws Exception{
		List<FileItem> listItem = new ArrayList<FileItem>();
		if(item.getSource().equals(DataSource.System)){
			// For this special shell root, the local children come first, and the device's top
			// level, listed with a null path, is appended after them.
			if(item.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))){//遍历我的电脑根目录
			listItem = getSystemFile(item);
			if(PhoneFileSystemView.checkPortableDevice()){
				// A device that reports itself present but fails to list is only logged, so the
				// local entries are still returned.
				try{
					FileItem it = new FileItem();
					it.setSource(DataSource.Phone);
					it.setPath(null);
					listItem.addAll(getPhoneFile(phoneFileSystemView, it));
				}catch(Exception e){
					logger.error("special : PhoneFileSystemView.checkPortableDevice is true, but portable device is closed !");
				}
			}
			return listItem;
			}else{
				return 	getSystemFile(item);
			}
		}else if(item.getSource().equals(DataSource.Phone)){
			return getPhoneFile(phoneFileSystemView, item);
		}else{
			// Sources other than System and Phone give null rather than an empty list.
			logger.info("listFileItems return null");
			return null;
		}
	}

	/**
	 * 获取系统文件
	 * 
	 */
	private List<FileItem> getSystemFile(  FileItem item  ) {
		List<FileItem> listItems = new ArrayList<FileItem>();
		// listFiles yields null for a non-directory or on an I/O failure, which leaves the list
		// empty.
		File[] files = item.getFile().listFiles();
		if(files != null){
			for ( File f : files ) {
				if(!f.isHidden()){
					if(f.getPath().equals("ShellFolder"))
						continue;
					FileItem it = new FileItem();
					it.setSource(DataSource.System);
					it.setExtension(FileItemUtil.getFileExtension(f.getPath()));
					it.setFile(f);
					// Icons are read after setFile, so FileItemUtil can query the real file
					// instead of building a temporary one.
					it.setIcons(FileItemUtil.getFileAllIcon(it));
					listItems.add(it);
				}
			}
		}
		
		return listItems;
	}
	
	private List<FileItem> getPhoneFile(PhoneFileSystemView phoneFileSystemView, FileItem item) throws Exception{
		List<FileItem> listItems = new ArrayList<FileItem>();
		String path = item.getPath();
		Collection<PhoneFile> phoneFiles = null;
		// Items without a unique id are resolved by path alone; otherwise both the id and the path
		// are passed to the device view.
		if(item.getUniqueId() == null || item.getUniqueId().equals(""))
			phoneFiles  = phoneFileSystemView.findDataByPath(path);
		else
			phoneFiles = phoneFileSystemView.findDataById(item.getUniqueId(), path);
		
		// A null collection from the device is returned as null, not as an empty list;
		// findItemByPath checks for this.
		if(phoneFiles == null)
			return null;
		for(PhoneFile file : phoneFiles){
			FileItem it = new FileItem();
			it.setId(file.getId());
			it.setUniqueId(file.getUniqueId());
			it.setName(file.getName());
			it.setPath(file.getPath());
			it.setIsFile(!file.isFolder());
			if(file.isFolder()){
				// Folders get an empty extension, which makes FileItemUtil describe them through
				// the current directory "." rather than through a temporary file.
				it.setExtension("");
				it.setDescription(FileItemUtil.getFileDescription(it.getExtension()));
			}
			else{
				it.setExtension(FileItemUtil.getFileExtension(file.getPath()));
				it.setDescription(FileItemUtil.getFileDescription(it.getExtension()));
			}
			it.setFile(null);
			it.setSource(DataSource.Phone);
			// This must follow setPath, setIsFile and setFile(null). With no file, the icon lookup
			// builds a temporary file from the path's extension only when isFile is true.
			it.setIcons(FileItemUtil.getFileAllIcon(it));
			it.setSize(file.getSize());
			// The device time passes through transformDate, which shifts the year and keeps every
			// other calendar field.
			it.setModifyTime(this.transformDate(file.getModifyTime()));
			listItems.add(it);
		}
		
		return listItems;
	}
	/**
	 * 将手机返回的修改时间的年份减去1900
	 * @param modifyTime
	 * @return 转换后的时间，参数为null时返回null
	 */
	private Date transformDate(Date modifyTime){
		if(modifyTime == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(modifyTime);
		int year = cal.get(Calendar.YEAR);
		year -= 1900;
		cal.set(Calendar.YEAR, year);
		return cal.getTime();
	}
	
	/**
	 * 获取文件父节点
	 * 
	 */
	public FileItem getParent(FileItem item) throws Exception {
		if(item == null)
			return null;
		if(item.source.equals(DataSource.Phone)){
			String path = item.getPath();
			if(path == null || path.equals(""))
				return null;
			// The segment count picks the branch. "Phone" (one segment) climbs out to a local
			// item. "Phone/Storage" (two) gives a synthetic folder "Phone" with no ids. Anything
			// deeper asks the device for the parent.
			String[] level = path.split("/");
			if(  level.length == 1  ){
				// The parent of a top-level device entry is the first child of the first file
				// system root.
				File file = FileSystemView.getFileSystemView().getRoots()[0].listFiles()[0];
				FileItem it = new FileItem();
				it.setId( null );
				it.setUniqueId( null);
				it.setName( file.getName());
				it.setPath(file.getPath()); 
				it.setSource(DataSource.System);
				it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(file.getPath())));
				it.setExtension( FileItemUtil.getFileExtension(file.getPath()));
				it.setFile( file);
				it.setIcons(FileItemUtil.getFileAllIcon(it));
				it.setIsFile(file.isFile());
				it.setSize(new BigInteger( new Long(file.length()).toString())); 
				it.setModifyTime(new Date(file.lastModified()));
				return it;
			}else  if(level.length == 2){
				FileItem it = new FileItem();
				it.setId( null );
				it.setUniqueId( null);
				it.setName( level[0]);
				it.setPath(level[0]); 
				it.setSource(DataSource.Phone);
				it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(level[0])));
				it.setExtension( FileItemUtil.getFileExtension(it.getPath()));
				it.setFile( null);
				it.setIcons(FileItemUtil.getFileAllIcon(it));
				it.setIsFile(false);
				it.setSize( null); 
				it.setModifyTime( null);
				return it;
			}else{
				// The device resolves the parent from the unique id and the path; size and modify
				// time are copied as it returns them.
				PhoneFile file = phoneFileSystemView.getParent(item.getUniqueId(), item.getPath());
				FileItem it = new FileItem();
				it.setId( file.getId() );
				it.setUniqueId( file.getUniqueId());
				it.setName( file.getName());
				it.setPath(file.getPath()); 
				it.setSource(DataSource.Phone);
				it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(file.getPath())));
				it.setExtension( FileItemUtil.getFileExtension(file.getPath()));
				it.setFile( null);
				it.setIcons(FileItemUtil.getFileAllIcon(it));
				it.setIsFile(!file.isFolder());
				it.setSize(file.getSize()); 
				it.setModifyTime( file.getModifyTime());
				return it;
			}
		}else if(item.source.equals(DataSource.System)){
			File file = item.getFile();
			// A missing file, or the first root itself, is replaced by that root before
			// FileSystemView is asked for its parent.
			if(file == null || file.getPath().equals(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath()))
				file = new File(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath());
			File parent  = FileSystemView.getFileSystemView().getParentDirectory(file);
			FileItem it = new FileItem();
			it.setId( null );
			it.setUniqueId( null);
			it.setName( parent.getName());
			it.setPath(parent.getPath()); 
			it.setSource(DataSource.System);
			it.setDescription(FileItemUtil.getFileDescription(FileItemUtil.getFileExtension(parent.getPath())));
			it.setExtension( FileItemUtil.getFileExtension(parent.getPath()));
			it.setFile( parent);
			it.setIcons(FileItemUtil.getFileAllIcon(it));
			it.setIsFile(parent.isFile());
			it.setSize(new BigInteger( new Long(parent.length()).toString())); 
			it.setModifyTime(new Date(parent.lastModified()));
			return it;
		}
		
		return null;
	}
	
	public FileItem findItemByPath(String path){
		if(path == null || path.trim().equals(""))
			return null;
		File file = new File(path);
		// A path that exists locally always wins and becomes a System item, even when a device is
		// connected.
		if(file.exists()){
			FileItem item = new FileItem(file.getName(), null, file, file.getAbsolutePath(), file.isFile(), 
					DataSource.System, null, null);
			return item;
		}else{
			if(PhoneFileSystemView.checkPortableDevice()){
				//俩种格式计算机/ 和默认
				path = path.trim().replace("\\", "/");
				if(path.startsWith("计算机/")){
					path = path.substring("计算机/".length());
				}
				String[] ps = path.split("/");
				if(ps.length == 0)
					return null;
				// Any empty segment, from a leading or doubled slash, rejects the path.
				// String.split already drops trailing empty segments, so a trailing slash is
				// accepted.
				for(String s : ps){
					if(s == null || s.equals(""))
						return null;
				}
				FileItem item = new FileItem();
				item.setSource(DataSource.Phone);
				// The parent folder is listed and then searched. "Phone/Storage/a.jpg" lists
				// "Phone/Storage", while a single segment lists "/".
				if(ps.length == 1){
					item.setPath("/");
				}else{
					String tmp = path.substring(0, path.lastIndexOf("/"));
					item.setPath(tmp);
				}
				try {
					List<FileItem> items = getPhoneFile(phoneFileSystemView, item);
					if(items == null || items.isEmpty())
						return null;
					for(FileItem it : items){
						if(it.getPath()== null){
							continue;
						}
						else{
							// Each listed path is trimmed and compared to the normalized input,
							// ignoring case.
							if(it.getPath().trim().equalsIgnoreCase(path)){
								return it;
							}
						}
					}
					return null;
				} catch (Exception e) {
					// Device errors are logged and reported as not found.
					logger.error("phone data access error！");
					return null;
				}
			}else{
				return null;
			}
		}
		
	}
}
