/*
 * Shows an info snippet's usage records in a table. Records are sorted newest first and turned
 * into row arrays by fetchUseRecords, then kept in dataList and added to the model. No widths are
 * set at construction. Each resize of the panel calls calColumnWidth, which measures the titles
 * and the first row and spreads any leftover panel width evenly over the columns. dataList must be
 * filled before the first resize, because calColumnWidth reads it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AssignType;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OUsageRecordPanel extends OTablePane implements ComponentListener{

	private String[] columns;
	/**
	 * Row arrays in display order. calColumnWidth keeps this list to test whether any rows exist.
	 */
	private List<Object[]> dataList;
	private Map<Integer, Integer> mapColumnW;
	private UIAdapterUtil adapter;
	
	public OUsageRecordPanel(InfoSnippet info){
		
		init(info);
		// Registered after init, so a resize event always finds dataList and the model filled.
		addComponentListener(this);
	}
	
	private void init(InfoSnippet info){
		
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		columns = new String[7];
		columns[0] = adapter.getLocalString("ISEditor_UsageRecord_Column_Syscall");
		columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_Personname");
		columns[2] = adapter.getLocalString("ISEditor_UsageRecord_Column_Event");
		columns[3] = adapter.getLocalString("ISEditor_UsageRecord_Column_Process");
		columns[4] = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization");
		columns[5] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
		columns[6] = adapter.getLocalString("ISEditor_UsageRecord_Column_UseFormat");
		
		table.setModel(new OTableModel(columns, 0));
		table.getTableHeader().setReorderingAllowed(false);
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		for(int i=0; i<table.getTableHeader().getColumnModel().getColumnCount(); i++){
			
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
		
		OTableModel model = (OTableModel)table.getModel();
		List<UseRecord> userecords = info.getUserecords();
		// Sorts in place, newest label time first, with undated records at the end.
		Collections.sort(userecords, new ComparatorTableData());
		dataList = new ArrayList<Object[]>();
		fetchUseRecords(userecords);
		for(int i=0; i<dataList.size(); i++){
			
			model.addRow(dataList.get(i));
		}
	}
	
	private void fetchUseRecords(List<UseRecord> userecords){
		
		// This is the column count (seven), used as the length of each row array.
		int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
		AssignType syscall = null;
		Integer format = null;
		for(int i=0; i<userecords.size(); i++){
			
			Object[] rowData = new Object[rowCount];
			
			syscall = userecords.get(i).getSyscall();
			// SYSTEM shows the Autocall label and USER shows the Usercall label. Any other
			// non-null value leaves the cell null, and a null value gives an empty string.
			if(syscall != null){
				if(syscall.equals(AssignType.SYSTEM)){
					rowData[0] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_Autocall");
				}else if(syscall.equals(AssignType.USER)){
					rowData[0] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_Usercall");
				}
			}else{
				rowData[0] = "";
			}
			rowData[1] = userecords.get(i).getDestpersonname();
			rowData[2] = userecords.get(i).getApplyevent();
			rowData[3] = userecords.get(i).getApplyproc();
			rowData[4] = userecords.get(i).getDestorganization();
			rowData[5] = OISEditorTool.format(userecords.get(i).getLabeltime());
			format = userecords.get(i).getUseFormat();
			if(format != null){
				// 0 shows the Dordenia-format label and 1 the normal-format label. Other values
				// leave the cell null, and null gives an empty string.
				if(format == 0){
					rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
				}else if(format == 1){
					rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
				}
			}else{
				rowData[6] = "";
			}
			dataList.add(rowData);
		}
	}

	/**
	 * Widths are recomputed on every resize, so the extra share follows the current panel width.
	 */
	public void componentResized(ComponentEvent e) {

		calColumnWidth();
	}

	public void componentMoved(ComponentEvent e) {
		
	}

	public void componentShown(ComponentEvent e) {
		
	}

	public void componentHidden(ComponentEvent e) {
		
	}
	
	private void calColumnWidth(){
		
		OTableModel model = (OTableModel)table.getModel();
		
		int space=UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		//初始化
		if(mapColumnW==null){
			mapColumnW=new HashMap<Integer, Integer>();
		}
		
		// usedWidth sums every column's natural width, which is its title or first-row text plus
		// spacing on both sides.
		int usedWidth=0;
		int offsetW = 0;
		//计算列的宽度
		if(!dataList.isEmpty()){
			for (int i=0;i<model.getColumnCount();i++) {	
						
				// Only the first row, the newest record, is measured.
				Object text=model.getValueAt(0, i);
				int columnW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), columns[i]);
				if(text!=null && !text.toString().isEmpty()){
					
					int textW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), text.toString());
					if(columnW>textW){
						textW=columnW;
					}
					textW=textW+space*2;
					
					usedWidth += textW;
					mapColumnW.put(i, textW);
					
				}else{
					columnW=columnW+space*2;
					usedWidth += columnW;
					mapColumnW.put(i, columnW);
				}
			}
			
		}else{
			for (int i=0;i<model.getColumnCount();i++) {
				
				int columnW=UIAdapterUtil.getInstance().getStringW(((JComponent)table.getCellRenderer(0, i)).getFont(), columns[i]);
				columnW=columnW+space*2;
				usedWidth+=columnW;
				
				mapColumnW.put(i, columnW);
			}
			
		}
		
		if(usedWidth < getWidth()){
			// Example: panel width 700 with usedWidth 560 and seven columns gives (700 - 560) / 7
			// = 20 extra per column. Integer division drops any remainder.
			offsetW = (getWidth() - usedWidth) / columns.length;
		}
		
		if(mapColumnW!=null){
			for(int i=0; i<table.getTableHeader().getColumnModel().getColumnCount(); i++){
				Integer w = mapColumnW.get(i);
				// When the panel is narrower than usedWidth, offsetW stays 0 and columns keep
				// their natural width, so the scroll bar takes over.
				if(offsetW > 0)
					w += offsetW;
				table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
			}
		}
	}
	
	/**
	 * Orders records by label time, newest first. Records without a time come last.
	 */
	class ComparatorTableData implements Comparator{

		public int compare(Object argL, Object argR) {
			UseRecord rowDataL = (UseRecord) argL;
			UseRecord rowDataR = (UseRecord) argR;
			Date labeltime1 = rowDataL.getLabeltime();
			Date labeltime2 = rowDataR.getLabeltime();
			if(labeltime1 !=null && labeltime2 !=null)
				return labeltime2.compareTo(labeltime1);
			if(labeltime1 == null && labeltime2 == null)
				return 0;
			// With only one time null, the null record sorts after the dated one.
			return labeltime1 == null ? 1 : -1;
		}
		
	}
}
