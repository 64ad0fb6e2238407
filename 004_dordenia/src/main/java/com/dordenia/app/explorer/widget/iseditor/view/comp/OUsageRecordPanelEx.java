/*
 * Shows usage records in a two-column table: a fixed-width time column and a detail column that
 * fills the rest. Records are sorted newest first by label time. Each row puts the same UseRecord
 * object into both cells, so OUsageRecordCellRender decides what each column shows. dataList holds
 * these rows, in the order they are added to the model.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OUsageRecordCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * 使用记录表.
 */
public class OUsageRecordPanelEx extends OTablePane {
	public OUsageRecordPanelEx(InfoSnippet info) {
		init(info);
	}

	private String[] columns;
	private List<Object[]> dataList;
	private UIAdapterUtil adapter;

	private void init(InfoSnippet info) {
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		// Column 0 is pinned below by equal minimum and maximum widths, so resizing only changes
		// the detail column.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);
		columns = new String[] { 
				adapter.getLocalString("ISEditor_UsageRecord_Column_Time"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_UseRecordDetail") };
		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
		headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
		// The alignment value 0 and the blue line colors apply to the one renderer that both
		// headers share.
		headerRenderer.setTextAlign(0);
		OUsageRecordCellRender cellRender = new OUsageRecordCellRender();
		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRender);
		}
		
		// Configured width for the time column. Using it as the preferred, minimum and maximum
		// width fixes the column at that size.
		int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_DATETIME_WIDTH"); 
		
		table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
		table.getColumnModel().getColumn(0).setMinWidth(dateW);
		table.getColumnModel().getColumn(0).setMaxWidth(dateW);
		
		OTableModel model = (OTableModel) table.getModel();

		List<UseRecord> userecords = info.getUserecords();
		// Newest label time first, added in that order. Records without a time are placed after
		// all others.
		Collections.sort(userecords, new ComparatorTableData());

		dataList = new ArrayList<Object[]>();
		// dataList must already exist here, since fetchUseRecords appends to it.
		fetchUseRecords(userecords);
		for (int i = 0; i < dataList.size(); i++) {
			model.addRow(dataList.get(i));
		}

	}

	/**
	 * Wraps each record in a row as wide as the header; both cells hold the same object.
	 */
	private void fetchUseRecords(List<UseRecord> userecords) {
		int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
		for (int i = 0; i < userecords.size(); i++) {
			Object[] rowData = new Object[rowCount];
			rowData[0] = userecords.get(i);
			rowData[1] = userecords.get(i);
			dataList.add(rowData);
		}
	}

	/**
	 * Newest label time first; records with a null time go after all dated ones.
	 */
	class ComparatorTableData implements Comparator {

		@Override
		public int compare(Object argL, Object argR) {
			UseRecord rowDataL = (UseRecord) argL;
			UseRecord rowDataR = (UseRecord) argR;
			Date labeltime1 = rowDataL.getLabeltime();
			Date labeltime2 = rowDataR.getLabeltime();
			if (labeltime1 != null && labeltime2 != null) {
				// The swapped operands make the order descending.
				return labeltime2.compareTo(labeltime1);
			}
			// Reached when at least one time is null. A null left side alone gives 1, a null right
			// side alone gives -1, and both null give 0. Example: left null, right dated gives 1 -
			// 0 = 1, so the left sorts after.
			return (labeltime1 == null ? 1 : 0) - (labeltime2 == null ? 1 : 0);
		}

	}

}
