/*
 * Holds the state of the grid of menus for creating new items: the menus from OISEditorProcessor
 * sorted by sort number, one cell per menu in a full list, and the visible list the view draws.
 * The visible list keeps at most maxShowMenuNum cells unless showAll is set, and outside edit mode
 * ends with one more cell in a more or more_back form. setEdit and setShowAll rebuild the visible
 * list from the full list and notify change listeners, and save writes the visible order back as
 * sort numbers. Layout sizes, font, colors and drag state are read from UIAdapterUtil once at
 * construction.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InfoCreateModel {

	private UIAdapterUtil adapter;
	// 当前选中行
	private int selectRowIndex = -1;
	// 当前选中列
	private int selectColumnIndex = -1;
	// 最后一行的列索引
	private int lastRowColumnIndex = 5;

	private int space;
	private int leftSpace;
	private int topSpace;
	private List<GlobalNewInfoMenu> allNewMenus;
	/**
	 * Visible cells in display order: the leading cells of the full list, then the more cell when
	 * not editing.
	 */
	private List<InfoCreateCellData> tableDataList;
	/**
	 * One cell per menu in sort order. Rebuilds reuse these same objects, so flags set on them,
	 * such as select, carry over.
	 */
	private List<InfoCreateCellData> tableDataListAll;
	private int maxShowMenuNum = 8;
	private boolean showAll = false;
	private boolean edit = false;
	private Font fontTip;
	private int row;
	private int column;
	private boolean draging = false;
	private Point locationDragPanel;
	private Dimension dimensionCell;
	private int panelToolH;
	/**
	 * Created once and reused on each rebuild; addMoreMenu only changes its id, title and image.
	 */
	private InfoCreateCellData moreCell;
	private Comparator comparatorMenu;
	private Comparator comparatorCell;
	private Image itemBgImage;
	private int roundCorner;
	Color itemPressBkColor;
	Color itemColor;
	private List<ChangeListener> modelChangeListeners;

	public InfoCreateModel() {
		adapter = UIAdapterUtil.getInstance();
		modelChangeListeners = new ArrayList<ChangeListener>();
		space = adapter.getGlobalBaseSize("SPACING");
		// Margins scale from the base spacing, so spacing 4 gives left 20 and top 8.
		leftSpace = space * 5;
		topSpace = space * 2;
		fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		itemPressBkColor = adapter.getGlobalColor("BLACK");
		itemColor = adapter.getGlobalColor("BLACK");
		roundCorner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		panelToolH = adapter.getLocalBaseSize("TOOLIMPORT_TOOL_HEIGHT");
		locationDragPanel = new Point(0, 0);
		itemBgImage = adapter.getLocalImage("/explorer/toolimport/menus/bg.png");
		dimensionCell = new Dimension(adapter.getLocalBaseSize("TOOLIMPORT_MENU_WIDTH"),
				adapter.getLocalBaseSize("TOOLIMPORT_MENU_HEIGHT"));
		allNewMenus = OISEditorProcessor.getAllNewMenus();
		// With no menus the constructor stops here, leaving both comparators and both cell lists
		// null.
		if (allNewMenus == null || allNewMenus.isEmpty()) {
			return;
		}
		comparatorMenu = createMenuComparator();
		comparatorCell = createCellComparator();
		// Sorting in place fixes the order in which addTableData creates cells.
		Collections.sort(allNewMenus, comparatorMenu);
		tableDataList = new ArrayList<InfoCreateCellData>();
		tableDataListAll = new ArrayList<InfoCreateCellData>();
		addTableData();
	}

	private Comparator createMenuComparator() {
		Comparator c = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				GlobalNewInfoMenu m1 = (GlobalNewInfoMenu) o1;
				GlobalNewInfoMenu m2 = (GlobalNewInfoMenu) o2;
				// Ascending by sort number: a menu with 2 comes before one with 5 because 2 - 5 is
				// negative.
				return m1.getSortno() - m2.getSortno();
			}

		};
		return c;
	}

	private Comparator createCellComparator() {
		Comparator c = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				InfoCreateCellData m1 = (InfoCreateCellData) o1;
				InfoCreateCellData m2 = (InfoCreateCellData) o2;
				// Reads the sort number through the wrapped menu, so it needs cells with menu
				// data. It is applied only to tableDataListAll, which never holds the more cell.
				return m1.getMenuData().getSortno() - m2.getMenuData().getSortno();
			}

		};
		return c;
	}

	public void addChangeListener(ChangeListener l) {
		modelChangeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		modelChangeListeners.remove(l);
	}

	public void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners are called in the order they were added, on the caller's thread, all with one
		// shared event.
		for (int i = 0; i < modelChangeListeners.size(); i++) {
			modelChangeListeners.get(i).stateChanged(e);
		}
	}

	/** 添加初始化数据 */
	private void addTableData() {
		tableDataList.clear();
		tableDataListAll.clear();
		int size = allNewMenus.size();
		InfoCreateCellData cellData = null;
		for (int i = 0; i < size; i++) {
			cellData = new InfoCreateCellData(allNewMenus.get(i));
			tableDataListAll.add(cellData);
			// With 10 menus, a limit of 8 and showAll false, the full list gets 10 cells and the
			// visible list the first 8, plus the more cell for 9.
			if (showAll || i < maxShowMenuNum) {
				tableDataList.add(cellData);
			}
		}
		if (!edit) {
			addMoreMenu();
		}
	}

	/** 根据全部数据重置菜单数据 */
	private void resetTableData() {
		tableDataList.clear();
		int size = tableDataListAll.size();
		InfoCreateCellData cellData = null;
		for (int i = 0; i < size; i++) {
			cellData = tableDataListAll.get(i);
			// The cut-off counts positions in the full list, so the visible list holds the first
			// maxShowMenuNum cells of tableDataListAll in its current order.
			if (!showAll && i >= maxShowMenuNum) {
				break;
			}
			if (cellData == null) {
				continue;
			}
			tableDataList.add(cellData);
		}
		if (!edit) {
			addMoreMenu();
		}
		// Fired only after the list is complete, so listeners never see it half built.
		fireStateChanged();
	}

	/** 添加更多 */
	private void addMoreMenu() {
		if (moreCell == null) {
			moreCell = new InfoCreateCellData();
		}
		// When all cells are shown the cell takes the more_back id, title and image, otherwise the
		// more ones.
		if (showAll) {
			moreCell.setId("more_back");
			moreCell.setTitle(adapter.getLocalString("ToolImport_Menu_MoreBack"));
			moreCell.setImage(UIAdapterUtil.getInstance().getLocalImage("/explorer/toolimport/menus/more_back.png"));
		} else {
			moreCell.setId("more");
			moreCell.setTitle(adapter.getLocalString("ToolImport_Menu_More"));
			moreCell.setImage(UIAdapterUtil.getInstance().getLocalImage("/explorer/toolimport/menus/more.png"));
		}
		tableDataList.add(moreCell);
	}

	/** 移除更多 */
	public void removeMoreMenu() {
		// Looks only at the last visible cell and drops it only when its id is more, so the
		// more_back form stays. The visible list must not be empty.
		InfoCreateCellData data = tableDataList.get(tableDataList.size() - 1);
		if (data.getId().equals("more")) {
			tableDataList.remove(tableDataList.size() - 1);
		}
	}

	/** 点击更多显示 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		// Always rebuilds and fires, even when the value is unchanged.
		resetTableData();
	}

	public void save() {
		List<Integer> ret = new ArrayList<Integer>();
		int size = tableDataList.size();
		InfoCreateCellData data = null;
		// Sort numbers come from visible positions counted from 1, so cells at positions 0, 1, 2
		// get 1, 2, 3. A cell without menu data, such as the more cell, is skipped but still uses
		// up its position.
		for (int i = 0; i < size; i++) {
			data = tableDataList.get(i);
			if (data == null || data.getMenuData() == null) {
				continue;
			}
			// 重新设置menu排序号
			data.getMenuData().setSortno(i + 1);// 从1开始
			ret.add(Integer.valueOf(data.getMenuData().getId()));
		}
		// 保存新顺序
		boolean setMenusSort = OISEditorProcessor.setMenusSort(ret);
		// The full list is re-sorted only when the processor reports success; the new sort numbers
		// stay on the menu objects either way.
		if (setMenusSort) {
			Collections.sort(tableDataListAll, comparatorCell);
		}
	}

	public List<GlobalNewInfoMenu> getAllNewMenus() {
		return allNewMenus;
	}

	public void setAllNewMenus(List<GlobalNewInfoMenu> allNewMenus) {
		this.allNewMenus = allNewMenus;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		// Assigned before setShowAll runs, because the rebuild reads edit to decide whether to add
		// the more cell. Entering selects 0, 0, flags the first cell of the full list and shows
		// all cells with no more cell. Leaving resets both indices to -1 and collapses to the
		// limited list, with the more cell added back.
		this.edit = edit;
		// 如果是编辑状态（显示全部）则选中第一个菜单项
		if (this.edit) {
			selectRowIndex = 0;
			selectColumnIndex = 0;
			tableDataListAll.get(0).setSelect(true);
			setShowAll(true);
		} else {
			selectRowIndex = -1;
			selectColumnIndex = -1;
			setShowAll(false);
		}
	}

	public int getLastRowColumnIndex() {
		return lastRowColumnIndex;
	}

	public void setLastRowColumnIndex(int lastRowColumnIndex) {
		this.lastRowColumnIndex = lastRowColumnIndex;
	}

	public int getSelectColumnIndex() {
		return selectColumnIndex;
	}

	public void setSelectColumnIndex(int selectColumnIndex) {
		this.selectColumnIndex = selectColumnIndex;
	}

	public int getSelectRowIndex() {
		return selectRowIndex;
	}

	public void setSelectRowIndex(int selectRowIndex) {
		this.selectRowIndex = selectRowIndex;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public List<InfoCreateCellData> getTableDataList() {
		return tableDataList;
	}

	public void setTableDataList(List<InfoCreateCellData> tableDataList) {
		this.tableDataList = tableDataList;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public Font getFontTip() {
		return fontTip;
	}

	public void setFontTip(Font fontTip) {
		this.fontTip = fontTip;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isDraging() {
		return draging;
	}

	public void setDraging(boolean draging) {
		this.draging = draging;
	}

	public int getMaxShowMenuNum() {
		return maxShowMenuNum;
	}

	public void setMaxShowMenuNum(int maxShowMenuNum) {
		this.maxShowMenuNum = maxShowMenuNum;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public Color getItemColor() {
		return itemColor;
	}

	public void setItemColor(Color itemColor) {
		this.itemColor = itemColor;
	}

	public Color getItemPressBkColor() {
		return itemPressBkColor;
	}

	public void setItemPressBkColor(Color itemPressBkColor) {
		this.itemPressBkColor = itemPressBkColor;
	}

	public Point getLocationDragPanel() {
		return locationDragPanel;
	}

	public void setLocationDragPanel(Point locationDragPanel) {
		this.locationDragPanel = locationDragPanel;
	}

	public Dimension getDimensionCell() {
		return dimensionCell;
	}

	public void setDimensionCell(Dimension dimensionCell) {
		this.dimensionCell = dimensionCell;
	}

	public int getPanelToolH() {
		return panelToolH;
	}

	public void setPanelToolH(int panelToolH) {
		this.panelToolH = panelToolH;
	}

	public int getRoundCorner() {
		return roundCorner;
	}

	public void setRoundCorner(int roundCorner) {
		this.roundCorner = roundCorner;
	}

	public Image getItemBgImage() {
		return itemBgImage;
	}

	public void setItemBgImage(Image itemBgImage) {
		this.itemBgImage = itemBgImage;
	}

}
