/*
 * Describes an attachment entry known by title, type and size rather than by a path, with save and
 * open sub-areas inside its area. The constructor gets the system icon by briefly creating a file
 * with the same name, and falls back to a bundled default image. A caller sets the sub-areas with
 * setSaveArea and setOpenArea and passes mouse events to procMouseEvent. It then reads isSaveClick
 * and isOpenClick to learn which action was hit.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.swing.SwingUtilities;

import sun.awt.shell.ShellFolder;

public class BigFileAttachItem extends FileAttachItem {
	/**
	 * Opaque object attached by the caller; the class only stores and returns it.
	 */
	Object userobj;
	String filtype;
	Boolean linked;
	Image img_save;
	Image img_open;
	private Rectangle saveArea; // 区域
	private Rectangle openArea; // 区域	
	private boolean saveClick; // 点击状态
	private boolean openClick; // 点击状态
	
	public BigFileAttachItem(String title,String filtype,long size,Object userobj) {
		super();
		this.title = title;
		this.filtype = filtype;
		this.size = size;
		this.linked = false;
		this.userobj = userobj;
		// a temporary file is created only to obtain the system icon for this file name
		String tempPath = System.getProperty("user.dir");
		// The random UUID prefix keeps two items with the same title from sharing one file, and
		// the created file still ends with the title, extension included.
		File fil = new File(tempPath + "/temp/" + UUID.randomUUID().toString() + this.title);
		fil.deleteOnExit();		
		try {
			fil.createNewFile();	
			ShellFolder sf = ShellFolder.getShellFolder(fil);
			this.icon = sf.getIcon(true);	
			if(null == this.icon){
				this.icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
			}
			fil.delete();
		} catch (IOException ex) {
			this.icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
			fil.delete();
		}
		img_save = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/save.png");
		img_open = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/open.png");
		saveClick = false;
		openClick = false;
	}
	public BigFileAttachItem(String title,String filtype,long size) {
		this(title,filtype,size,null);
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
	/**
	 * Returns this when pt lies in the item area, after updating the flags, and returns null
	 * otherwise, leaving the flags as they were. A flag is set only by a left button inside its
	 * sub-area. The open test runs second, so a point inside both areas ends with openClick true
	 * and saveClick false.
	 */
	public BigFileAttachItem procMouseEvent(MouseEvent e,Point pt){
		Point point = (Point) pt.clone();
		if(this.getArea().contains(point)){
			if(saveArea != null && saveArea.contains(point) && SwingUtilities.isLeftMouseButton(e)) {
				saveClick = true;
				openClick = false;
			}else{
				saveClick = false ;
			}
			
			if(openArea != null && openArea.contains(point)  && SwingUtilities.isLeftMouseButton(e)) {
				openClick = true;
				saveClick = false;
			} else {
				openClick = false ;
			}
			return this;
		}
		return null;
	}	
	public boolean isOpenClick() {
		return openClick;
	}
	
	public boolean isSaveClick() {
		return saveClick;
	}	
	
	public Image getImg_open() {
		return img_open;
	}

	public Image getImg_save() {
		return img_save;
	}

}
