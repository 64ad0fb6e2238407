/*
 * Lists usage records in a seven-column table, sorted newest first by label time, with each record
 * turned into a row of display values. The panel listens to its own component events and
 * recomputes column minimum widths on every resize. Each width is the larger of the header text
 * and the first row's text, plus padding, and any panel width left over is split evenly across the
 * columns. dataList keeps the built rows, and on each resize it is checked to see whether any row
 * exists. Auto-resize is off, so a horizontal scroll bar appears when the minimum widths exceed
 * the view.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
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
 * 使用记录表.
 * 
 * @deprecated
 */
@Deprecated
public class OUsageRecordPanel extends OTablePane implements ComponentListener {
	public OUsageRecordPanel(InfoSnippet info) {
		init(info);
		// Registered only after init has set columns, dataList and the model, all of which
		// calColumnWidth reads.
		this.addComponentListener(this);
	}

	/**
	 * Header texts, kept so they can be measured again on each resize.
	 */
	private String[] columns;
	/**
	 * Rows built by fetchUseRecords, in the same order as the model rows.
	 */
	private List<Object[]> dataList;
	/**
	 * Base width per column index, overwritten on every resize.
	 */
	private Map<Integer, Integer> mapColumnW;
	private UIAdapterUtil adapter;

	private void init(InfoSnippet info) {
		adapter = UIAdapterUtil.getInstance();
		table = this.getTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		columns = new String[] {
				adapter.getLocalString("ISEditor_UsageRecord_Column_Syscall"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_Personname"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_Event"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_Process"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_Organization"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_Time"),
				adapter.getLocalString("ISEditor_UsageRecord_Column_UseFormat") };
		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setReorderingAllowed(false);

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}

		OTableModel model = (OTableModel) table.getModel();
		List<UseRecord> userecords = info.getUserecords();
		// Sorted newest first by label time and added in that order. Records with a null time go
		// last.
		Collections.sort(userecords, new ComparatorTableData());
		// Must exist before fetchUseRecords runs, because that method appends to it.
		dataList = new ArrayList<Object[]>();
		fetchUseRecords(userecords);
		for (int i = 0; i < dataList.size(); i++) {
			model.addRow(dataList.get(i));
		}
	}

	/**
	 * Turns each sorted record into a row of display values in header order. The array length is
	 * the header's column count (held in rowCount), so every row matches the model's width.
	 */
	private void fetchUseRecords(List<UseRecord> userecords) {
		int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
		SysCallType syscall = null;
		Integer format = null;
		for (int i = 0; i < userecords.size(); i++) {
			Object[] rowData = new Object[rowCount];
			syscall = userecords.get(i).getSyscall();
			// A missing syscall shows as an empty string.
			if (syscall != null) {
				rowData[0] = syscall.getType();
			} else
				rowData[0] = "";
			rowData[1] = userecords.get(i).getDestpersonname();
			rowData[2] = userecords.get(i).getApplyevent();
			rowData[3] = userecords.get(i).getApplyproc();
			rowData[4] = userecords.get(i).getDestorganization();
			rowData[5] = OISEditorTool.format(userecords.get(i).getLabeltime());
			format = userecords.get(i).getUseFormat();
			// Format 0 and 1 map to two localized labels and a null format shows empty; any other
			// value leaves the cell null.
			if (format != null) {
				if (format == 0) {
					rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
				} else if (format == 1) {
					rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
				}
			} else
				rowData[6] = "";

			dataList.add(rowData);
		}
	}

	/**
	 * Newer label times come first; a null time counts as larger, so it sorts after every dated
	 * record.
	 */
	class ComparatorTableData implements Comparator {

		@Override
		public int compare(Object argL, Object argR) {
			UseRecord rowDataL = (UseRecord) argL;
			UseRecord rowDataR = (UseRecord) argR;
			Date labeltime1 = rowDataL.getLabeltime();
			Date labeltime2 = rowDataR.getLabeltime();
			if (labeltime1 != null && labeltime2 != null) {
				// The operands are swapped, which makes the order descending.
				return labeltime2.compareTo(labeltime1);
			}
			if (labeltime1 == null) {
				return labeltime2 == null ? 0 : 1;
			}
			return -1;
		}

	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Runs on every size change, so the spread-out widths follow the panel's current width.
		calColumnWidth();
	}

	/**
	 * Moving, showing and hiding the panel do not affect the widths.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Computes each column's base width, then spreads the unused panel width evenly. Example: a
	 * 700 px panel and seven columns needing 560 px give an offset of (700 - 560) / 7 = 20 per
	 * column. Integer division drops the remainder, so up to six pixels stay unused.
	 */
	private void calColumnWidth() {

		OTableModel model = (OTableModel) table.getModel();

		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		if (mapColumnW == null) {
			mapColumnW = new HashMap<Integer, Integer>();
		}
		int usedWidth = 0;
		int offsetW = 0;
		// Only the first row, the newest record, is measured beside the header.
		if (!dataList.isEmpty()) {
			for (int i = 0; i < model.getColumnCount(); i++) {
				Object text = model.getValueAt(0, i);
				int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
				if (text != null && !text.toString().isEmpty()) {
					int textW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), text.toString());
					if (columnW > textW) {
						textW = columnW;
					}
					textW = textW + space * 2;
					usedWidth = usedWidth + textW;
					mapColumnW.put(i, textW);
				} else {
					// A null or empty first-row cell falls back to the header width plus padding.
					columnW = columnW + space * 2;
					usedWidth = usedWidth + columnW;
					mapColumnW.put(i, columnW);
				}
			}
		} else {
			// With no rows, the header text alone sets each width.
			for (int i = 0; i < model.getColumnCount(); i++) {
				int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
				columnW = columnW + space * 2;
				usedWidth = usedWidth + columnW;
				mapColumnW.put(i, columnW);
			}
		}
		// 剩余宽度平均分配给各列
		if (usedWidth < this.getWidth()) {
			// When the columns already fill or exceed the panel, the offset stays 0 and the scroll
			// bar takes the overflow.
			offsetW = (this.getWidth() - usedWidth) / columns.length;
		}

		if (mapColumnW != null) {
			for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
				Integer w = (Integer) mapColumnW.get(i);
				if (offsetW > 0) {
					w = w + offsetW;
				}
				// setMinWidth also widens any column whose current width is below the new minimum.
				table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
			}
		}
	}

}
