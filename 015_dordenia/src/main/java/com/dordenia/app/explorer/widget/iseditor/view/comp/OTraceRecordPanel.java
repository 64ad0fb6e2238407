/*
 * Builds a read-only table of an info snippet's travel records, all in the constructor. Column
 * titles come from the snippet's template. Rows are the records sorted by archived time and added
 * so the latest comes first, with status and update flags turned into localized labels. After the
 * rows are in, each column gets a minimum width: the wider of its title and its first-row text,
 * plus spacing on both sides.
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
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OTraceRecordPanel extends OTablePane{

	private Travelrecordtpl travelrecordtpl;
	/**
	 * Minimum width per column index. Filled once in init and then applied to the column model.
	 */
	private Map<Integer, Integer> mapColumnW;
	private UIAdapterUtil adapter;
	
	public OTraceRecordPanel(InfoSnippet info){
		
		init(info);
	}
	
	private void init(InfoSnippet info) {
		
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		this.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// With auto-resize off, columns keep the minimum widths set below. The horizontal scroll
		// bar appears when their sum exceeds the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);
		
		// Each title is looked up by a fixed key. A key the template lacks yields null, and
		// getTitle then throws.
		travelrecordtpl = info.getIstemplate().getTravelrecordtpl();
		String[] columns = new String[9];
		columns[0] = ((RecordtplVal)travelrecordtpl.get("articlecode")).getTitle();
		columns[1] = ((RecordtplVal)travelrecordtpl.get("personname")).getTitle();
		columns[2] = ((RecordtplVal)travelrecordtpl.get("emailbox")).getTitle();
		columns[3] = ((RecordtplVal)travelrecordtpl.get("archivedchannel")).getTitle();
		columns[4] = ((RecordtplVal)travelrecordtpl.get("archivedstatus")).getTitle();
		columns[5] = ((RecordtplVal)travelrecordtpl.get("updatemark")).getTitle();
		columns[6] = ((RecordtplVal)travelrecordtpl.get("archivedtime")).getTitle();
		columns[7] = ((RecordtplVal)travelrecordtpl.get("deliverytime")).getTitle();
		columns[8] = ((RecordtplVal)travelrecordtpl.get("deliverychannel")).getTitle();
		
		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setReorderingAllowed(false);
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		// All columns share one header renderer instance and one cell renderer instance.
		for(int i=0; i<table.getTableHeader().getColumnModel().getColumnCount(); i++){
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
		
		OTableModel model = (OTableModel)table.getModel();
		// Sorting works on the list the snippet returns, so the snippet's own list is reordered
		// too.
		List<TravelRecord> travelrecords = info.getTravelrecords();
		// Sorts ascending by archived time, and the loop below adds rows from the end, so the
		// latest archived record is the first row. Records with a null archived time sort first,
		// so they become the last rows.
		Collections.sort(travelrecords, new ComparatorTableData());
		for(int i=travelrecords.size()-1; i>=0; i--){
			TravelRecord travelRecord = travelrecords.get(i);
			model.addRow(new Object[]{travelRecord.getArticlecode(), 
										travelRecord.getPersonname(),
										travelRecord.getEmailbox(),
										travelRecord.getArchivedchannel(), 
										travelRecord.getArchivedstatus().getName().equals("created")?
										adapter.getLocalString("ISEditor_TraceRecord_Label_Create"):adapter.getLocalString("ISEditor_TraceRecord_Label_Receive"), 
										travelRecord.isUpdatemark()?adapter.getLocalString("ISEditor_TraceRecord_Label_Updated"):adapter.getLocalString("ISEditor_TraceRecord_Label_NoUpdate"),
										(travelRecord.getArchivedtime()==null)?travelRecord.getArchivedtime():OISEditorTool.format(travelRecord.getArchivedtime()),
										(travelRecord.getDeliverytime()==null)?travelRecord.getDeliverytime():OISEditorTool.format(travelRecord.getDeliverytime()),
										travelRecord.getDeliverychannel()});
		}
		
		int space=UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		//初始化
		if(mapColumnW==null){
			mapColumnW=new HashMap<Integer, Integer>();
		}
		
		//计算列的宽度
		if(travelrecords!=null&&!travelrecords.isEmpty()){
			for (int i=0;i<model.getColumnCount();i++) {	
						
				// Only row 0, the latest archived record, is measured, so longer text in later
				// rows does not widen a column.
				Object text=model.getValueAt(0, i);
				int columnW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), columns[i]);
				if(text!=null && !text.toString().isEmpty()){
					
					int textW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), text.toString());
					if(columnW>textW){
						// Example: title 60 px and text 90 px with SPACING 5 give 90 + 10 = 100 as
						// the minimum width.
						textW=columnW;
					}
					textW=textW+space*2;
					
					mapColumnW.put(i, textW);
					
				}else{
					columnW=columnW+space*2;
					mapColumnW.put(i, columnW);
				}
			}
			
		}else{
			// With no records, widths come from the titles alone. getCellRenderer(0, i) still
			// works because it reads the column's renderer, not a row.
			for (int i=0;i<model.getColumnCount();i++) {
				
				int columnW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), columns[i]);
				columnW=columnW+space*2;
				
				mapColumnW.put(i, columnW);
			}
			
		}
		// The map was created above, so this check always passes here.
		if(mapColumnW!=null){
			for(int i=0; i<table.getTableHeader().getColumnModel().getColumnCount(); i++){
				table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(mapColumnW.get(i));
			}
		}
	}
	
	/**
	 * Orders records by archived time, oldest first. A null time sorts before every non-null time.
	 */
	class ComparatorTableData implements Comparator{

		public int compare(Object argL, Object argR) {
			TravelRecord rowDataL = (TravelRecord) argL;
			TravelRecord rowDataR = (TravelRecord) argR;
			Date labeltime1 = rowDataL.getArchivedtime();
			Date labeltime2 = rowDataR.getArchivedtime();
			if(labeltime1 !=null && labeltime2 !=null)
				return labeltime1.compareTo(labeltime2);
			if(labeltime1 ==null && labeltime2 ==null)
				return 0;
			// One null time: the null side is smaller, so it sorts before any dated record.
			return (labeltime1 ==null) ? -1 : 1;
		}
		
	}

}
