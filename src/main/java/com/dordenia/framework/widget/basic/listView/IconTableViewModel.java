/*
 * Column model that also holds the icon view's display settings: group type, view type, cell width
 * per view type, table width, sort key and order, measured cell heights, renderers, and a
 * more-button flag. IconTable reads the group type, the view type and the renderer map, and writes
 * the table width and the cell heights.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableColumnModel;

/**
 * IconTableViewModel：图标列表view模型，包含视图类型、每个图标单元格的大小、列表自身大小等
 *
 */
public class IconTableViewModel extends DefaultTableColumnModel {
	
	/**
	 * 视图数据类型
	 */
	private int viewGroupType = IListView.GROUP_NONE;
	
	/**
	 * 视图类型
	 */
	private int viewType = IListView.ListView_icon_big;
	
	/**
	 * 不同视图类型下每个单元格的宽度
	 */
	private Map<Integer, Integer> iconCellWidthMap = new HashMap<Integer, Integer>();
	
	/**
	 * 表格自身宽度
	 */
	private int tableWidth;
	
	/**
	 * 排序字段
	 */
	private String sortKey;
	
	/**
	 * 排序类型
	 */
	private int sortType;
	
	/**
	 * 记录卡片每个单元格的高度
	 */
	private List<Integer> cellHeightList;
	
	//渲染器
	private Map<Integer,IconTablelCellRenderer> cellRendererMap;
	
	
	//是否显示更多按钮
	private boolean showMoreBtn;
	
	/**
	 * The small and bigp1 widths are fixed pixel counts, while the middle and big widths come from
	 * UIAdapterUtil's global base sizes. A single renderer instance serves all four view types.
	 * Sorting starts with an empty key in descending order.
	 */
	public IconTableViewModel() {
		iconCellWidthMap.put(IListView.ListView_icon_small, 200);
		iconCellWidthMap.put(IListView.ListView_icon_middle, UIAdapterUtil.getInstance()
				.getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH"));
		iconCellWidthMap.put(IListView.ListView_icon_big, UIAdapterUtil.getInstance()
				.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH"));
		iconCellWidthMap.put(IListView.ListView_icon_bigp1, 256);
		cellRendererMap = new HashMap<Integer, IconTablelCellRenderer>();
		IconTablelCellRenderer cellRenderer =  new IconTablelCellRenderer();
		cellRendererMap.put(IListView.ListView_icon_small, cellRenderer);
		cellRendererMap.put(IListView.ListView_icon_middle, cellRenderer);
		cellRendererMap.put(IListView.ListView_icon_big, cellRenderer);
		cellRendererMap.put(IListView.ListView_icon_bigp1,cellRenderer);
		sortKey = "";
		sortType = IListView.SORT_DESCENDING;
		cellHeightList = new ArrayList<Integer>();
		showMoreBtn = false;
	}

	public int getViewGroupType() {
		return viewGroupType;
	}
	
	public void setViewGroupType(int viewGroupType) {
		this.viewGroupType = viewGroupType;
	}
	
	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public Map<Integer, Integer> getIconCellWidthMap() {
		return iconCellWidthMap;
	}

	public void setIconCellWidthMap(Map<Integer, Integer> iconCellWidthMap) {
		this.iconCellWidthMap = iconCellWidthMap;
	}
	
	public int getTableWidth() {
		return tableWidth;
	}

	public void setTableWidth(int tableWidth) {
		this.tableWidth = tableWidth;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * IconTable.refreshRowHeight clears and refills this live list in row-major order. A list set
	 * through the setter is used directly.
	 */
	public List<Integer> getCellHeightList() {
		return cellHeightList;
	}

	public void setCellHeightList(List<Integer> cellHeightList) {
		this.cellHeightList = cellHeightList;
	}

	/**
	 * Keyed by view type constant. IconTable.getDefaultRenderer looks up the current view type
	 * here.
	 */
	public Map<Integer, IconTablelCellRenderer> getCellRendererMap() {
		return cellRendererMap;
	}

	public void setCellRendererMap(Map<Integer, IconTablelCellRenderer> cellRendererMap) {
		this.cellRendererMap = cellRendererMap;
	}

	public boolean isShowMoreBtn() {
		return showMoreBtn;
	}

	public void setShowMoreBtn(boolean showMoreBtn) {
		this.showMoreBtn = showMoreBtn;
	}

	
}
