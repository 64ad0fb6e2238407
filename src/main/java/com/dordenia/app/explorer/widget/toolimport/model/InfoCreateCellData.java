/*
 * Holds the display state of one menu cell: the menu it wraps, an id and title copied from it, an
 * icon found by id, and flags for selection and left or right drag hover. The no-argument form
 * builds an empty cell whose id, title and image are filled later through setters.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

public class InfoCreateCellData {

	private String id;
	private GlobalNewInfoMenu menuData;
	private String title;
	private Image image;
	private String nodeParent;
	private String nodeLeaf;

	// 当前单元格是否被选中
	private boolean select;
	// 当前左侧是否正拖拽悬停
	private boolean dragHoverL;
	// 当前右侧是否正拖拽悬停
	private boolean dragHoverR;

	public InfoCreateCellData() {

		this(null);
	}

	/**
	 * With a menu, id is its id as a string and that id is put into the icon path, so id 12 loads
	 * /explorer/toolimport/menus/12.png. With null, menu, id, title and image stay null and only
	 * the three flags are set to false.
	 */
	public InfoCreateCellData(GlobalNewInfoMenu menuData) {
		if (menuData != null) {
			this.menuData = menuData;
			id = menuData.getId() + "";
			title = menuData.getShowname();
			String imgid = "/explorer/toolimport/menus/%s.png";
			image = UIAdapterUtil.getInstance().getLocalImage(String.format(imgid, id));
		}
		select = false;
		dragHoverL = false;
		dragHoverR = false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getNodeLeaf() {
		return nodeLeaf;
	}

	public void setNodeLeaf(String nodeLeaf) {
		this.nodeLeaf = nodeLeaf;
	}

	public String getNodeParent() {
		return nodeParent;
	}

	public void setNodeParent(String nodeParent) {
		this.nodeParent = nodeParent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public GlobalNewInfoMenu getMenuData() {
		return menuData;
	}

	public void setMenuData(GlobalNewInfoMenu menuData) {
		this.menuData = menuData;
	}

	public boolean isDragHoverL() {
		return dragHoverL;
	}

	public void setDragHoverL(boolean dragHoverL) {
		this.dragHoverL = dragHoverL;
	}

	public boolean isDragHoverR() {
		return dragHoverR;
	}

	public void setDragHoverR(boolean dragHoverR) {
		this.dragHoverR = dragHoverR;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
