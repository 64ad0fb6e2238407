/*
 * Shows a tip label above a multi-select table of deleted records, with a check column, the title
 * and the original path, for picking entries to restore. The constructor adds the label, then
 * initTable configures an IsListPaneModel with header and row renderers, column definitions and a
 * table view, and wraps it in an OIsListPane placed in the centre. Callers fill rows through
 * setData and read them back as IsView lists from that pane.
 */
package com.dordenia.app.recyclebin.view;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordHeaderRenderer;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordRenderer;
import com.dordenia.app.recyclebin.view.plat.IsDeleteRecordTableView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * 类名称：SimpleTablePanel<br>
 * 内容摘要：开展还原时选择条目的表格面板
 */
public class SimpleTablePanel extends JPanel {
	private JLabel labelTip; // 提示信息
	private OIsListPane tablePane;
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	public SimpleTablePanel() {
		setLayout(new BorderLayout());
		setOpaque(false);

		labelTip = new JLabel("  " + uIAdapterUtil.getLocalString("Tip_Restore_Select_RestorePath"), JLabel.LEFT);
		// Fixed preferred width of 500; the height follows the global component height.
		labelTip.setPreferredSize(new Dimension(500, uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT")));
		labelTip.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		labelTip.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));

		add(labelTip, BorderLayout.NORTH);

		initTable();
	}

	private void initTable() {
		// 创建表格列表面板模型
		IsListPaneModel panemodel = new IsListPaneModel();
		// The cell renderer and table view below are stored under key 0, the same number passed
		// here.
		panemodel.setCurrentViewType(0);
		panemodel.setMultiChoose(true);
		panemodel.setViewGroupType(100);
		panemodel.setSortType(IListView.SORT_DESCENDING);//排序方式为降序

		// 创建表格各种信息渲染类
		IsDeleteRecordHeaderRenderer headerHead = new IsDeleteRecordHeaderRenderer();
		headerHead.setBgColor(uIAdapterUtil.getLocalColor("TABLE_HEADER_COLOR"));
		headerHead.setPaintSingleLine(true);
		headerHead.setFirstLineColor(new Color(85, 85, 85));
		// Integer arithmetic: a SPACING of 5 gives 5 * 3 / 2 = 7, and a SPACING of 4 gives 6.
		headerHead.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
		headerHead.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		headerHead.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
		panemodel.setTableHeaderCellRenderer(headerHead);

		Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
		IsDeleteRecordRenderer detailCellRender = new IsDeleteRecordRenderer();
		detailCellRender.setSelectBackground(hoverBg);
		detailCellRender.setHoverBackground(hoverBg);
		detailCellRender.setDoubleRowColor(hoverBg);
		detailCellRender.setDoubleRowAlph(0.1f);
		detailCellRender.setSingleRowAlph(0.1f);
		panemodel.getCellRendererMap().put(0, detailCellRender);

		// 创建列表信息
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> colMap = new HashMap<String, String>();

		colMap.put("name", "checck");
		colMap.put("sname", "");
		list.add(colMap);

		colMap = new HashMap<String, String>();
		colMap.put("name", "localtitle");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_Title"));
		list.add(colMap);

		colMap = new HashMap<String, String>();
		colMap.put("name", "fullpathname");
		colMap.put("sname", uIAdapterUtil.getLocalString("Column_OriPath"));
		list.add(colMap);

		panemodel.setColumnList(list);

		IsDeleteRecordTableView iView = new IsDeleteRecordTableView(list,true);
		panemodel.getIsViewMap().put(0, iView);

		tablePane = new OIsListPane(panemodel);
		tablePane.setVisible(true);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);//是否展示所有功能图标

		add(tablePane, BorderLayout.CENTER);

	}

	public OIsListPane getTablePane() {
		return tablePane;
	}

	/**
	 * The cast throws ClassCastException unless the listener is an IsListViewListener.
	 */
	public void addListener(EventListener l) {
		tablePane.addIsListViewListener((IsListViewListener) l);
	}

	/**
	 * A null list becomes an empty one, so the call then only clears the table. Otherwise all
	 * existing rows are removed before the new ones are added, so each call replaces the content.
	 */
	public void setData(List<IsView> list) {
		if (list == null)
			list = new ArrayList<IsView>();
		tablePane.deleteAllIsView();
		tablePane.addIsList(list);
	}

	public List<IsView> getSelectIsViews() {
		return tablePane.getSelectedIsViews();
	}

	public List<IsView> getAllIsViews() {
		return tablePane.getModel().getDataList();
	}

}
