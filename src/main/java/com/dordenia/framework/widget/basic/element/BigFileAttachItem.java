/*
 * Represents an attachment known only by its title, type and size, with no file behind it. The
 * constructor gets an icon by creating an empty temporary file named after the title, asking
 * FileIconUtil for its medium icon, and deleting the file. If that fails it falls back to a
 * default image. The item also holds images for the save and open buttons. procMouseEvent, given
 * the save and open areas set through their setters, records which button a left click hit, and
 * isSaveClick or isOpenClick then reports it.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.UUID;

import javax.swing.SwingUtilities;

public class BigFileAttachItem extends FileAttachItem {
	
	String filtype;
	Object userobj;
	Boolean linked;
	Image img_save;//保存按钮图片
	Image img_open;//打开按钮图片
	
	private java.awt.Rectangle saveArea;
	private java.awt.Rectangle openArea;
	
	private boolean saveClick;
	private boolean openClick;
	
	public BigFileAttachItem(String title, String filtype,long size,Object userObj){
		this.title = title;
		this.filtype =filtype;
		this.size = size;
		// A new item always starts unlinked, whichever constructor is used.
		this.linked = false;
		this.userobj = userObj;
		// The random UUID prefix keeps items with the same title from sharing one temporary file.
		// The title stays at the end so its extension decides which icon is returned. deleteOnExit
		// covers the case where the later delete is not reached.
		File file = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "framework/" + UUID.randomUUID().toString()+this.title);
		file.deleteOnExit();
		try{
			File tmpdir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "framework");
			if(!tmpdir.exists()){
				tmpdir.mkdirs();
			}
			file.createNewFile();
			this.icon = FileIconUtil.getMiddleIcon(file);
			file.delete();
		}catch (Throwable ex) {
			OriLog.getLogger(BigFileAttachItem.class).error("get file icon meet exception" + ex);
			file.delete();
		} finally{
			// This runs after both success and failure, so icon is always non-null afterwards
			// unless the default image itself is missing.
			if(this.icon == null){
				this.icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
			}
		}
		img_save = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/save.png");
		img_open = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/open.png");
		saveClick = false;
		openClick = false;
	}
	
	/**
	 * Same as the main constructor but with a null user object.
	 */
	public BigFileAttachItem(String title, String filtype,long size){
		this(title, filtype,size,null);
	}
	
	public Boolean getLinked() {
		return linked;
	}

	public void setLinked(Boolean linked) {
		this.linked = linked;
	}
	
	public Object getUserobj() {
		return userobj;
	}

	public void setUserobj(Object userobj) {
		this.userobj = userobj;
	}

	public Rectangle getOpenArea() {
		return openArea;
	}

	public void setOpenArea(Rectangle openArea) {
		this.openArea = openArea;
	}

	public Rectangle getSaveArea() {
		return saveArea;
	}

	public void setSaveArea(Rectangle saveArea) {
		this.saveArea = saveArea;
	}
	
	public BigFileAttachItem procMouseEvent(MouseEvent e, Point pt){
		Point point = (Point)pt.clone();
		
		// A point outside the item returns null and leaves both click flags as they were.
		if(this.getArea().contains(point)){
			// If the save and open areas overlap, open wins: a left click in both sets saveClick
			// here, then the next check clears it. A right click inside the item clears both flags
			// but still returns this.
			if(this.saveArea != null && saveArea.contains(point) && SwingUtilities.isLeftMouseButton(e)){
				this.saveClick = true;
				this.openClick = false;
			}else{
				this.saveClick = false;
			}
			
			if(this.openArea != null && openArea.contains(point) && SwingUtilities.isLeftMouseButton(e)){
				this.openClick = true;
				this.saveClick = false;
			}else{
				this.openClick = false;
			}
			
			
			return this;
		}
		
		return null;
	}

	public boolean isOpenClick()
	{
		return openClick;
	}

	public boolean isSaveClick()
	{
		return saveClick;
	}

	public Image getImg_open()
	{
		return img_open;
	}

	public Image getImg_save()
	{
		return img_save;
	}

}
