/*
 * Serves both as the JTable column model and as a holder of view settings. These settings are the
 * group type and view type, cell widths and renderers keyed by view type, the table width, sort
 * settings and a list of measured cell heights. IconTable reads the group and view types to choose
 * data lists and renderers, writes the width on each resize and refills the height list.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableColumnModel;

public class IconTableViewModel extends DefaultTableColumnModel {

    private int viewGroupType; // 组类型

    private int viewType; // 视图类型

    private Map<Integer,Integer> iconCellWidthMap ; 	// viewMode-cellWidth映射关系

    private int tableWidth;    // 表格宽度

    private String sortKey;    // 根据sortKey排序

    private int sortType;
    
	private List<Integer> cellHeightList; // 保存单元格的高度

	/**
	 * Keyed by view type, the same keys used by IconTable.getDefaultRenderer.
	 */
	private Map<Integer,IconTablelCellRenderer> cellRendererMap;
    
    public IconTableViewModel(){
    	// Starts at group type 100 and view type 12; view type 12 is one of the two types whose
    	// row heights IconTable measures.
    	viewGroupType = 100;
    	viewType = 12;
    	iconCellWidthMap = new HashMap<Integer, Integer>();
        // View types 10 and 13 get fixed widths of 200 and 256, while 11 and 12 take theirs from
        // UIAdapterUtil.
        iconCellWidthMap.put(10, 200);
        iconCellWidthMap.put(11, UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH"));
        iconCellWidthMap.put(12, UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH"));
        iconCellWidthMap.put(13, 256);
    	cellRendererMap = new HashMap<Integer, IconTablelCellRenderer>();
    	// One renderer instance is shared by all four view types, so any state it holds is shared
    	// too.
    	IconTablelCellRenderer cellRenderer = new IconTablelCellRenderer();
    	cellRendererMap.put(10, cellRenderer);
    	cellRendererMap.put(11,cellRenderer);
    	cellRendererMap.put(12, cellRenderer);
    	cellRendererMap.put(13,cellRenderer);
    	// The sort key starts empty and the sort type at 301; this class only stores them.
    	sortKey = "";
        sortType = 301;
        cellHeightList = new ArrayList<Integer>();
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
     * Returns the list itself, which IconTable clears and appends to directly.
     */
    public List<Integer> getCellHeightList() {
        return cellHeightList;
    }

    public void setCellHeightList(List<Integer> cellHeightList) {
        this.cellHeightList = cellHeightList;
    }

    public Map<Integer, IconTablelCellRenderer> getCellRendererMap() {
        return cellRendererMap;
    }

    public void setCellRendererMap(Map<Integer, IconTablelCellRenderer> cellRendererMap) {
        this.cellRendererMap = cellRendererMap;
    }
    
}
