/*
 * Holds the image list behind ImageGroup and prepares files for it. add expands folders
 * recursively, keeps files with image extensions, and then either copies them into a lazily
 * created temp directory or renames them in place with a timestamp prefix, depending on mode. It
 * then builds thumbnails for the first displayMax elements and notifies ChangeListeners. A
 * separate PropertyChangeListener list receives height, loading and remove events. The view's
 * layout sets row, which feeds calculateHeight, and callers clear the dirty flag that add and
 * delete set.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.constants.ImageHelper;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * ImageGroup的数据模型
 */
public class ImageGroupModel {
	private static Logger logger = OriLog.getLogger(ImageGroupModel.class);
	
	/**
	 * 界面适配
	 */
	 UIAdapterUtil uiAdapter=UIAdapterUtil.getInstance();
	
	/**
	 * 缩略图纵向间距。
	 */
	private int vGap;
	
	/**
	 * 缩略图大小
	 */
	private int thumbnailSize;
	
	/**
	 * 全部图片列表
	 */
	private List<ImageGroupElement> elements;
	
	/**
	 * 缓存中的临时文件。
	 */
	private File template;
	
	/**
	 * 最大图片个数
	 */
	private int displayMax;
	
	/**
	 * 是否脏
	 */
	private boolean dirty;
	
	/**
	 *行数
	 */
	private int row;
	
	/**
	 * 监听者
	 */
	private List<ChangeListener> listeners;
	
	/**
	 * 改变事件
	 */
	private ChangeEvent event;
	
	/**
	 * 监听器
	 */
	private List<PropertyChangeListener> propertylisteners;
	
	/**
	 * loading
	 */
	private boolean loading;
	
	/**
	 *构造函数
	 */
	public ImageGroupModel(int displayMax){
		//初始化缩略图大小
		thumbnailSize = uiAdapter.getLocalBaseSize("IMAGEGROUP_IMAGE_SIZE");
		vGap=uiAdapter.getLocalBaseSize("IMAGEGROUP_IMAGE_GAP");
		elements = new ArrayList<ImageGroupElement>();
		listeners = new ArrayList<>();
		propertylisteners=new ArrayList<>();
		// One ChangeEvent instance is reused for every notification.
		event = new ChangeEvent(this);
		this.displayMax = displayMax;
		row=1;
	}
	
	/**
	 * 增加多个图片文件，也可增加整个文件夹。
	 * @param imageList 图片地址列表。注意： 这里的地址完整地址
	 * @param mode 区分是从文件取相片还是从数据库取相片
	 * 
	 */
	public void add(List<String> imageList, int mode){
		// Null or empty input returns without changing dirty or firing any event.
		if(imageList == null)
			return;
		if(imageList.isEmpty()){
			return;
		}
		List<File> addFiles = new ArrayList<File>();
		File imageFile;
		List<File> tmplist = null;
		for(String path : imageList){
			if(path==null){
				continue;
			}
			imageFile = new File(path);
			// Missing paths and non-image files are skipped without notice; the accepted files
			// keep the input order.
			if(!imageFile.exists()){
				continue;
			}else if(imageFile.isDirectory()){
				tmplist = fetchImage(imageFile);
				if(tmplist != null){
					addFiles.addAll(tmplist);
				}
			}else if(isImageFile(imageFile)){
				addFiles.add(imageFile);
			}
		}
		// An empty result, for example from an unknown mode, returns before dirty or any event is
		// touched.
		List<File> processedFiles = processData(addFiles, mode);
		if(processedFiles == null || processedFiles.isEmpty())
			return;
		for(File file : processedFiles){
			ImageGroupElement element = new ImageGroupElement(file);
			elements.add(element);
		}
		dirty = true;
		// Thumbnails are built before the event so listeners already find them on the new
		// elements.
		createThumbnailToElement();
		fireChangeEvent();
	}
	
	/**
	 * 删除指定的图片文件。
	 *
	 * @param file 待删除文件
	 */
	public void delete(File file){
		for(int i = 0; i < elements.size(); i++){
			if(elements.get(i).getFile().equals(file)){
				elements.remove(elements.get(i));
				// Steps back after a removal so the element shifted into slot i is checked as
				// well; every matching entry is removed.
				i--;
			}
		}
		// Set, and the event fired, even when no entry matched.
		dirty = true;
		createThumbnailToElement();
		fireChangeEvent();
	}
	
	/**
	 * 关闭一个image group
	 */
	public void close(){
		for(ImageGroupElement element : elements){
			// Deletes the element files themselves; in default mode these are the renamed files in
			// their own folders.
			element.getFile().delete();
		}
		if(template != null && template.exists()){
			template.delete();
		}
		elements.clear();
		// The lists are left null, so close must be the last call on this model.
		elements = null;
		listeners.clear();
		listeners = null;
		propertylisteners.clear();
		propertylisteners = null;
	}
	
	/**
	 * 清除该image group
	 */
	public void clear(){
		for(ImageGroupElement element : elements){
			element.getFile().delete();
		}
		if(template != null && template.exists()){
			template.delete();
		}
		// Fires no change event and leaves dirty unchanged.
		elements.clear();
	}
	
	/**
	 * 是否有新添加图片文件。
	 *
	 * @return true表示有新添加的文件；false表示没有添加新文件
	 */
	public boolean isDirty(){
		return dirty;
	}
	
	/**
	 * 取消脏标记。
	 */
	public void clearDirty(){
		dirty = false;
	}
	
	/**
	 * 取出在最大显示图片个数内的元素
	 *
	 * @return 子元素
	 */
	public List<ImageGroupElement> getSubElements(int scope){
		if(elements.size() > scope){
			// subList returns a view backed by elements, which is why ImageGroup copies it before
			// using it on the event thread.
			return elements.subList(0, scope);
		}
		return elements;
	}
	
	/**
	 * 取出全部的元素。
	 *
	 * @return
	 */
	public List<ImageGroupElement> getAllElements(){
		return elements;
	}
	
	/**
	 * 获取最大显示个数
	 *
	 * @return
	 */
	public int getDisplayMax(){
		return displayMax;
	}
	
	/**
	 * 获取缩略图大小
	 * @return
	 */
	public int getThumbnailSize(){
		return thumbnailSize;
	}
	
	/**
	 * 获取组合面版行数
	 *
	 * @return
	 */
	public int getRow(){
		return row;
	}
	
	/**
	 * 设置组合面版行数
	 *
	 * @param row
	 */
	public void setRow(int row){
		this.row = row;
		// Every call notifies listeners, so ImageGroup rebuilds even when the value is the same.
		fireChangeEvent();
	}
	
	/**
	 * 添加监听
	 * @param l
	 */
	public void addChangeListener(ChangeListener l){
		listeners.add(l);
	}
	
	/**
	 * 移除监听
	 * @param l
	 */
	public void removeChangeListener(ChangeListener l){
		listeners.remove(l);
	}
	
	/**
	 * 激发重新布局事件。
	 */
	private void fireChangeEvent(){
		for(ChangeListener l : listeners){
			l.stateChanged(event);
		}
	}
	
	/**
	 * 处理添加的数据
	 *
	 * @param mode 图片来源：20 从文件添加（复制到缓存目录），10 从数据库读取（按需重命名）
	 * @param images 图片文件列表
	 * @return 处理完成的结果
	 */
	private List<File> processData(List<File> images, int mode){
		List<File> tmpFiles = new ArrayList<File>();
		File dest; //目的文件名
		if(images == null || images.isEmpty() ){
			return tmpFiles;
		}
		// The millisecond time is raised by one per file, so names within one call differ; with
		// start T the files become T+1@name, T+2@name, and so on.
		long timestamp = new Date().getTime();
		String destName = "";
		if(mode == ImageHelper.ADD_COPY){
			for(File f : images){
				timestamp += 1;
				destName = timestamp + "@" + f.getName();
				// The cache directory is created on the first copy and reused while it exists; its
				// name also comes from the running timestamp.
				if(template == null || !template.exists()){
					template = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA+timestamp+File.separator);
					//创建缓存路径
					template.mkdirs();
				}
				dest = new File(template.getAbsolutePath()+File.separator+destName);
				copyFile(f , dest);
				// Only copies that exist afterwards are returned, so a failed copy adds no
				// element.
				if(dest.exists()){
					tmpFiles.add(dest);
				}
			}
		}else if(mode == ImageHelper.ADD_DEFAULT){
			for(File f : images){
				timestamp += 1;
				if(f.getName().matches("^[0-9]{13,}@.+$")){
					//符合要求则保留原名
					tmpFiles.add(f);
					continue;
				}
				destName = timestamp + "@" + f.getName();
				dest = new File(f.getParent()+File.separator+destName);
				// The file is moved within its own folder, so the original path no longer exists
				// afterwards.
				f.renameTo(dest);
				tmpFiles.add(dest);
			}
		}
		return tmpFiles;
	}
	
	/**
	 * 将source 文件的内容复制到 dest 文件中
	 *
	 * @param source
	 * @param dest
	 */
	private static void copyFile(File source, File dest){
		InputStream input = null;
		OutputStream output = null;
		boolean copied = false;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[2048];
			int bytesRead;
			// read returns -1 at end of stream. Errors are printed, not thrown, and dest is
			// removed after a failed copy so processData does not list it.
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
			copied = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (!copied) {
			dest.delete();
		}
	}
	
	/**
	 * 判断是否是图片。后缀为“jpeg，png，jpg，gif，bmp，heic”。
	 *
	 * @param image
	 * @return true 表示是图片文件；false表示不是图片文件。
	 */
	private boolean isImageFile(File image){
		String ext = OFileTool.getExtensionName(image.getName());
		// The extension is trimmed and lowercased first, so "PNG" and " jpg" match.
		if(ext==null || !(Arrays.asList("jpeg,png,jpg,gif,bmp,heic".split(",")).contains(ext.trim().toLowerCase()))){
			return false;
		}
		return true;
	}
	
	/**
	 * 遍历文件夹，找到所有的图片文件。
	 *
	 * @param folder 文件夹
	 */
	private List<File> fetchImage(File folder){
		// Stays null when the folder and its subfolders hold no image files; add checks for null.
		List<File> list = null;
		List<File> tmpList;
		File[] fs = folder.listFiles();
		// 文件夹无法读取时没有内容
		if(fs == null){
			return list;
		}
		for(File f : fs ){
			if(f.isDirectory()){
				tmpList = fetchImage(f);
				if(tmpList != null){
					if(list == null){
						list = new ArrayList<File>();
					}
					list.addAll(tmpList);
				}
			}else{
				if(isImageFile(f)){
					if(list == null){
						list = new ArrayList<File>();
					}
					list.add(f);
				}
			}
		}
		return list;
	}
	
	/**
	 * 为最大显示个数内尚无缩略图的元素创建缩略图
	 */
	private void createThumbnailToElement(){
		if(elements.isEmpty()){
			return;
		}
		try{
			// Only the first displayMax elements get thumbnails; later ones get theirs when a
			// delete moves them into range, since delete also calls this method.
			for(int i=0; i < elements.size() && i < displayMax; i++){
				ImageGroupElement element = elements.get(i);
				if(element.getThumbnail() == null){
						element.setThumbnail(createThumbnail(element.getFile(), thumbnailSize, thumbnailSize));
				}
			}
		}catch(Throwable ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 利用原始图片，创建指定大小的缩略图
	 *
	 * @param imageFile 原始图片
	 * @param width 宽度
	 * @param height 高度
	 * @return BufferedImage 缩略图
	 */
	private static BufferedImage createThumbnail(File imageFile, int width, int height) {
		//读取图片文件，使用传统的ImageIO类对于有些图片无法读取，例如BMP和CMYK的JPG。采取图标来显示
		BufferedImage bufferImage=FileIconUtil.getBigIcon(imageFile, false);
		if(bufferImage==null){
			bufferImage=(BufferedImage)UIAdapterUtil.getInstance().getGlobalImage("");
		}
		//拉伸图片，将图片拉伸到指定的大小，不保持原比例
		bufferImage=ImageUtils.zoomImage(bufferImage, width, height);
		return bufferImage;
	}
	
	/**
	 * 计算并返回imageGroup的高度
	 *
	 * @return height
	 */
	public int calculateHeight(){
		// Each row takes a thumbnail plus one gap, plus one extra gap; for example, row 2, size 80
		// and vGap 10 give 160 + 20 + 10 = 190.
		return row*getThumbnailSize()+row*vGap+vGap;
	}
	
	/**
	 * 获取imageGroup纵向间距
	 *
	 * @return gap
	 */
	public int getVGap(){
		return vGap;
	}
	
	/**
	 * 得到可添加的最大个数
	 *
	 * @return
	 */
	public int getAddibleNum(){
		int num = displayMax - elements.size();
		return num > 0 ? num : 0;
	}
	
	/**
	 * 设置loading状态
	 *
	 * @param flag
	 */
	public void setLoading(boolean flag){
		loading = flag;
		//触发属性变化事件
		fireLoadingPropertyChangeEvent();
	}
	
	/**
	 * 添加属性变化监听器，用于监听image group 高度的变化，以便进行adjust。当image maxNum增加或减少时，高度会发生变化。
	 *
	 * @param l
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertylisteners.add(l);
	}

	/**
	 * 移除属性变化监听器。
	 *
	 * @param l
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertylisteners.remove(l);
	}
	
	/**
	 * 触发属性变化事件，将控件高度信息广播给所有监听者。
	 */
	protected void fireHeightPropertyChangeEvent() {
		int height = calculateHeight();
		// Listeners are called directly with an old value of 0, so the event is delivered even
		// when the height has not changed.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "addimage_height", 0, height);
		for(PropertyChangeListener l : propertylisteners) {
			l.propertyChange(event);
		}
	}
	
	/**
	 * 触发loading属性变化事件，将控件状态广播给所有监听者。
	 */
	protected void fireLoadingPropertyChangeEvent(){
		PropertyChangeEvent event= new PropertyChangeEvent(this, "loading", false, loading);
		for(PropertyChangeListener l:propertylisteners){
			l.propertyChange(event);
		}
	}
	
	protected void fireRemovePropertyChangeEvent(){
		// Carries no file data and leaves elements untouched; listeners decide what clearing
		// means.
		PropertyChangeEvent event= new PropertyChangeEvent(this, "addimage_remove", false, true);
		for(PropertyChangeListener l:propertylisteners){
			l.propertyChange(event);
		}
	}
}
