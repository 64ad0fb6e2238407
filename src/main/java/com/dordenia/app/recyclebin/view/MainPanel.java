/*
 * Shows the recycle bin's deleted records in a multi-select OIsListPane table and keeps open
 * viewer frames in step with the data. initTable builds the pane model, its header and cell
 * renderers and an ordered column list, and the same list drives both the model and
 * IsDeleteRecordTableView. setData replaces every row and closes any viewer registered in
 * RecycleBinTool whose record is no longer listed. The selection helpers read through the pane and
 * write through the table view.
 */
package com.dordenia.app.recyclebin.view;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordHeaderRenderer;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordRenderer;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordTableView;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import com.dordenia.framework.widget.basic.listView.IListView;

public class MainPanel extends JPanel {
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	private OIsListPane tablePane;
	private IsDeleteRecordTableView tableView;

	public MainPanel() {
		setLayout(new BorderLayout());
		setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		initTable();
	}

	private void initTable() {
		IsListPaneModel panemodel = new IsListPaneModel();
		panemodel.setCurrentViewType(0);
		panemodel.setMultiChoose(true);
		panemodel.setViewGroupType(100);
		// Rows are listed in descending order by default.
		panemodel.setSortType(IListView.SORT_DESCENDING);

		IsDeleteRecordHeaderRenderer headerRender = new IsDeleteRecordHeaderRenderer();
		headerRender.setBgColor(uIAdapterUtil.getLocalColor("TABLE_HEADER_COLOR"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));

		panemodel.setTableHeaderCellRenderer(headerRender);

		Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");

		IsDeleteRecordRenderer detailCellRender = new IsDeleteRecordRenderer();
		detailCellRender.setSelectBackground(hoverBg);
		detailCellRender.setHoverBackground(hoverBg);
		detailCellRender.setDoubleRowColor(hoverBg);
		detailCellRender.setDoubleRowAlph(0.10f);
		detailCellRender.setSingleRowAlph(0.10f);

		// Registered under key 0, the same value passed to setCurrentViewType; the table view
		// below uses that key too.
		panemodel.getCellRendererMap().put(0, detailCellRender);

		// Each map gives a column's field name and its header text; list order is column order,
		// and the first column, "checck", has an empty header.
		List<Map<String, String>> list = new ArrayList<>();
		Map<String, String> colMap = new HashMap<>();
		colMap.put("name", "checck");
		colMap.put("sname", "");
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "localtitle");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_Title"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "fullpathname");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_OriPath"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "deletetime");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_DeleteTime"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "holddays");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_HoldDays"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "updatetime");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_UpdatedTime"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "dsize");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_Size"));
		list.add(colMap);

		colMap = new HashMap<>();
		colMap.put("name", "dformat");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_Format"));
		list.add(colMap);

		panemodel.setColumnList(list);

		// Gets the same column list as the model, so both see the same columns in the same order.
		tableView = new IsDeleteRecordTableView(list);

		panemodel.getIsViewMap().put(0, tableView);

		tablePane = new OIsListPane(panemodel);
		tablePane.setVisible(true);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
		
		add(tablePane, BorderLayout.CENTER);
	}

	public OIsListPane getTablePane() {
		return tablePane;
	}

	/**
	 * The listener must be an IsListViewListener; any other type throws ClassCastException.
	 */
	public void addListener(EventListener l) {
		tablePane.addIsListViewListener((IsListViewListener) l);
	}

	/**
	 * Scans the list in order, comparing each record's id with equals; an empty list returns false
	 * at once.
	 */
	private boolean frameExist(String id, List<IsView> list) {
		int size = list.size();
		if (size == 0)
			return false;

		for (int i = 0; i < size; i++) {
			if (list.get(i).getId().equals(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A null list counts as empty, which clears the table and closes every registered viewer.
	 */
	public void setData(List<IsView> list) {
		if (list == null) {
			list = new ArrayList<IsView>();
		}

		tablePane.deleteAllIsView();
		// Clears the header's select-all mark before the new rows go in.
		tableView.setHeaderSelectAll(false);
		tablePane.addIsList(list);

		// 删除当前界面中已彻底删除文件
		if (!RecycleBinTool.getAllOpenFrame().isEmpty()) {
			HashMap<String, OBaseFrame> allOpenFrame = RecycleBinTool.getAllOpenFrame();
			Set<String> keySet = allOpenFrame.keySet();
			// Each registered frame whose id is not among the new rows is closed, and each check
			// scans the whole list.
			for (String id : keySet) {
				if (!frameExist(id, list)) {
					allOpenFrame.get(id).close();
				}
			}
		}

	}

	public List<IsView> getSelectIsViews() {
		return tablePane.getSelectedIsViews();
	}

	public List<IsView> getAllIsViews() {
		return tablePane.getModel().getDataList();
	}

	/**
	 * A null or empty list clears the selection, and setSelectedItems still gets an empty id list;
	 * otherwise the ids of the given records are selected.
	 */
	public void setSelectItems(List<IsView> list) {
		if (list == null || list.isEmpty()) {
			tableView.getTable().clearSelection();
		}

		List<String> dataIds = new ArrayList<String>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				dataIds.add(list.get(i).getId());
			}
		}

		tableView.setSelectedItems(dataIds);
	}
}
