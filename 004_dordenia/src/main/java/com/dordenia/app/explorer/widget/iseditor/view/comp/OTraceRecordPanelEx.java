/*
 * Shows travel records in a two-column table: a fixed-width person column and a detail column that
 * takes the remaining width. Every row puts the same TravelRecord object into both cells, so
 * OTraceRecordCellRender must pick from the record what each column displays. Records are sorted
 * by archive time and added in reverse, newest first. Widths come from a configured size rather
 * than from measuring text, and users cannot resize or reorder the headers.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OTraceRecordCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * 流转记录列表.
 */
public class OTraceRecordPanelEx extends OTablePane {
	public OTraceRecordPanelEx(InfoSnippet info) {
		init(info);
	}

	/** 流转记录模板. */
	private Travelrecordtpl travelrecordtpl;
	private UIAdapterUtil adapter;
	
	private void init(InfoSnippet info) {
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// AUTO_RESIZE_ALL_COLUMNS stretches the columns to fit the viewport. Column 0 is pinned
		// below, so only the detail column takes up width changes.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);

		// Stored in the field, but the headers here come from localized strings, not from the
		// template.
		travelrecordtpl = info.getIstemplate().getTravelrecordtpl();
		String[] columns = new String[] { adapter.getLocalString("ISEditor_TraceRecord_ColumnName_PersonName"), adapter.getLocalString("ISEditor_TraceRecord_ColumnName_RecordDetail") };

		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		// Both header colors and the text alignment value 0 go on the one renderer that both
		// headers share.
		headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
		headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
		headerRenderer.setTextAlign(0);
		OTraceRecordCellRender cellRender = new OTraceRecordCellRender();
		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRender);
		}
		
		// Setting the preferred, minimum and maximum width to the same configured value fixes
		// column 0 at that size.
		int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_USERNAME_WIDTH");
		table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
		table.getColumnModel().getColumn(0).setMinWidth(dateW);
		table.getColumnModel().getColumn(0).setMaxWidth(dateW);
		
		OTableModel model = (OTableModel) table.getModel();

		List<TravelRecord> travelrecords = info.getTravelrecords();
		// The ascending sort plus the reverse loop puts the newest archive time at the top.
		// Records without a time sort before all dated ones, so they end up at the bottom.
		Collections.sort(travelrecords, new ComparatorTableData());

		// 按归档时间从新到旧添加行
		for (int i = travelrecords.size() - 1; i >= 0; i--) {
			TravelRecord travelRecord = travelrecords.get(i);
			// The same record object goes into both cells; the model holds no derived text.
			model.addRow(new Object[] { travelRecord, travelRecord });
		}

	}
	
	/**
	 * Orders records by archive time, ascending, with null times first. The result matches the
	 * comparator in OTraceRecordPanel, written with nested checks.
	 */
	class ComparatorTableData implements Comparator{

		@Override
		public int compare(Object argL, Object argR) {
			TravelRecord rowDataL = (TravelRecord)argL;
			TravelRecord rowDataR = (TravelRecord)argR;
			Date labeltime1 = rowDataL.getArchivedtime();
			Date labeltime2 = rowDataR.getArchivedtime();
			if(labeltime1!=null && labeltime2!=null){
				return labeltime1.compareTo(labeltime2);
			}
			// Reached only when at least one time is null: both null is a tie, and a null left
			// side alone sorts first.
			if(labeltime1==null){
				return labeltime2==null ? 0 : -1;
			}
			// The left side has a time and the right does not, so the left sorts after.
			return 1;
		}
		
	}

}
