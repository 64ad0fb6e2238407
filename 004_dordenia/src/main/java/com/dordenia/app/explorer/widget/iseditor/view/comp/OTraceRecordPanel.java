/*
 * Fills a table with one row per travel record of the given InfoSnippet, with the template's field
 * titles as the nine column headers. Records are sorted by archive time and added newest first.
 * The status and update flag become localized labels, and the two times become formatted strings,
 * or stay null when absent. Column minimum widths are then computed once, from the header text and
 * the first row's text, each padded by twice the global spacing. Widths are set only in the
 * constructor, so rows added later do not change them.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.istpl.RecordtplVal;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * 流转记录列表.
 * 
 * @deprecated
 */
@Deprecated
public class OTraceRecordPanel extends OTablePane {
	/**
	 * Template read from the snippet; each header title is looked up in it by key.
	 */
	private Travelrecordtpl travelrecordtpl;
	/**
	 * Minimum width per column index, filled in init and read back when the column minimums are
	 * set.
	 */
	private Map<Integer, Integer> mapColumnW;
	private UIAdapterUtil adapter;

	public OTraceRecordPanel(InfoSnippet info) {
		init(info);
	}

	private void init(InfoSnippet info) {
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		// With auto-resize off, columns keep their computed widths, and the horizontal scroll bar
		// appears when their total passes the viewport width.
		getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);

		travelrecordtpl = info.getIstemplate().getTravelrecordtpl();
		// Each key must map to a RecordtplVal in the template, or the cast or the getTitle call
		// fails; this order sets the column order that every added row must follow.
		String[] columns = new String[] { 
				((RecordtplVal) travelrecordtpl.get("articlecode")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("personname")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("emailbox")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("archivedchannel")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("archivedstatus")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("updatemark")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("archivedtime")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("deliverytime")).getTitle(),
				((RecordtplVal) travelrecordtpl.get("deliverychannel")).getTitle() };
		// The model starts with zero rows; rows are added after sorting.
		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setReorderingAllowed(false);

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		// One header renderer and one cell renderer are shared by all nine columns.
		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}

		OTableModel model = (OTableModel) table.getModel();

		List<TravelRecord> travelrecords = info.getTravelrecords();
		// Sorts ascending by archive time, so the reverse loop below adds the newest first. A
		// record without a time sorts before every record that has one.
		Collections.sort(travelrecords, new ComparatorTableData());

		// 按归档时间从新到旧添加行
		for (int i = travelrecords.size() - 1; i >= 0; i--) {
			TravelRecord travelRecord = travelrecords.get(i);
			// Values follow the header order. The status shows the create label only when its name
			// is exactly "created"; any other name shows the receive label. A null time is kept as
			// null rather than formatted, so that cell shows nothing.
			model.addRow(new Object[] { travelRecord.getArticlecode(),
					travelRecord.getPersonname(),
					travelRecord.getEmailbox(),
					travelRecord.getArchivedchannel(),
					travelRecord.getArchivedstatus().getName().equals("created")?adapter.getLocalString("ISEditor_TraceRecord_Label_Create"):adapter.getLocalString("ISEditor_TraceRecord_Label_Receive"),
					travelRecord.isUpdatemark()?adapter.getLocalString("ISEditor_TraceRecord_Label_Updated"):adapter.getLocalString("ISEditor_TraceRecord_Label_NoUpdate"), 
					travelRecord.getArchivedtime()==null?travelRecord.getArchivedtime():OISEditorTool.format(travelRecord.getArchivedtime()),
					travelRecord.getDeliverytime()==null?travelRecord.getDeliverytime():OISEditorTool.format(travelRecord.getDeliverytime()), travelRecord.getDeliverychannel() });
		}

		// Padding added once on each side of every measured width.
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		if (mapColumnW == null) {
			mapColumnW = new HashMap<Integer, Integer>();
		}
		if (travelrecords!=null&&!travelrecords.isEmpty()) {
			for (int i = 0; i < model.getColumnCount(); i++) {
				// Only row 0, the newest record, is measured against the header. Example: header
				// 40 px, first-row text 70 px, spacing 5 gives a minimum of 70 + 5 * 2 = 80.
				Object text = model.getValueAt(0, i);
				// Text is measured in the cell renderer's font, which is why the renderer is cast
				// to JComponent.
				int columnW =UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
				if (text != null && !text.toString().isEmpty()) {
					int textW =UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), text.toString());
					if (columnW > textW) {
						textW = columnW;
					}
					textW = textW +space*2;
					mapColumnW.put(i, textW);
				} else {
					// A null or empty first-row cell falls back to the header width plus padding.
					columnW=columnW +space*2;
					mapColumnW.put(i, columnW);
				}
			}
		} else {
			// With no records, the header text alone sets each width.
			for (int i = 0; i < model.getColumnCount(); i++) {
				int columnW =UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
				columnW = columnW +space*2;
				mapColumnW.put(i, columnW);
			}
		}

		if (mapColumnW != null) {
			for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
				// Every index from 0 to the column count has a map entry from the loops above.
				table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(mapColumnW.get(i));
			}
		}
	}
	
	/**
	 * Orders records by archive time, ascending. A null time sorts before any non-null time.
	 */
	class ComparatorTableData implements Comparator{

		@Override
		public int compare(Object argL, Object argR) {
			TravelRecord rowDataL = (TravelRecord)argL;
			TravelRecord rowDataR = (TravelRecord)argR;
			Date labeltime1 = rowDataL.getArchivedtime();
			Date labeltime2 = rowDataR.getArchivedtime();
			// Collections.sort is stable, so records with equal times keep their list order.
			if(labeltime1!=null && labeltime2!=null){
				return labeltime1.compareTo(labeltime2);
			}
			if(labeltime1==null && labeltime2==null){
				return 0;
			}
			// Exactly one time is null here, and the null side counts as the smaller.
			return labeltime1==null ? -1 : 1;
		}
		
	}

}
