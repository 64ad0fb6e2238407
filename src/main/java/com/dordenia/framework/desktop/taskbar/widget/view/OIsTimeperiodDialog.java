/*
 * Internal frame with a fixed-size, three-column table of time-period names, start times and end
 * times, plus an OK button whose label is passed in. The constructor builds the table and its
 * renderers, starts with an empty period list and disables OK. A click on a row stores the row's
 * first-column value in timePeriodName. btnOKClick checks DesktopUtils.checkCanChangeTimePeriod,
 * and actionClick is an empty hook that takes a period name.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableEffectCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OIsTimeperiodDialog extends ONormalFrame implements MouseListener{
	
		private static final int DIALOG_WIDTH = 680;
		private static final int DIALOG_HEIGHT = 480;
	    private OTablePane tablePane;
	    private OTable table;
		private List<JSONObject> list;
		private String timePeriodName;
		private UIAdapterUtil uIAdapterUtill;
	    
	    public OIsTimeperiodDialog(){
	    	this(DIALOG_WIDTH,DIALOG_HEIGHT,true, "激活");
	    }

	    @SuppressWarnings("serial")
		public OIsTimeperiodDialog(int width,int height,Boolean hasOperButton, String btnOKTitle) {
	        super("时间阶段", "OIsTimeperiodDialog", hasOperButton, new boolean[] {true,false,true});
	        setSize(width, height);
	        this.setMaximizable(false);
	        this.setIconifiable(false);
	        this.getBtnYes().setText(btnOKTitle);

	        uIAdapterUtill = UIAdapterUtil.getInstance();
	             
	       
	        tablePane = new OTablePane(); 
	        table = tablePane.getTable();
	        // The dialog listens to its own table, so row clicks reach mouseClicked below.
	        table.addMouseListener(this);
	     // setting columns
	        table.setModel(new OTableModel(new String[] {"时间阶段名称", "开始时间","结束时间"}, 0)); 
		    table.getColumnModel().setColumnMargin(0);
			// With reordering disabled, view column 0 stays the name column that mouseClicked
			// reads.
			table.getTableHeader().setReorderingAllowed(false);	
			OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
			OTableEffectCellRenderer cellRenderer = new OTableEffectCellRenderer();
			cellRenderer.setSelectedColor(uIAdapterUtill.getGlobalColor("DEEP_BLUE"));
			// One header renderer and one cell renderer instance are shared by every column, so
			// the selection colour set above applies to all of them.
			for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
	    	  	table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
	    	  	table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		    }
	        setWorkPane(tablePane);
	    
			OTableModel model = (OTableModel) table.getModel();
			 
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			list = new ArrayList();
			for(int i=0;i<list.size();i++){  //时间阶段 
				JSONObject tp = list.get(i);
			}
			for(int i=0;i<list.size();i++){
				
			}
				// OK starts disabled.
				getBtnYes().setEnabled(false);		
			getBtnYes().addActionListener(new ActionListener() { 
	    		public void actionPerformed(ActionEvent ae) {   				
	    			btnOKClick();
				}
			});	        
	    }
	    
	    public void mouseClicked(MouseEvent e)  
	    {  
		   // rowAtPoint gives -1 for a click below the last row; returning early keeps the
		   // previously chosen name.
		   int rowIndex = table.rowAtPoint(e.getPoint());  //点到的行
		   int colIndex = table.columnAtPoint(e.getPoint());  //点到的列	
		   if(rowIndex<0){
			   return;
		   }
		   timePeriodName = table.getValueAt(rowIndex, 0).toString(); //时间阶段名称
					
		   for(JSONObject tp: list){  //时间阶段 
		    }  
		  
	    }  
	
	    
	  
	    
	    /**
	     * Handler attached to the OK button in the constructor.
	     */
	    public void btnOKClick(){ 

	    	JSONObject tp = null;
	    	for(JSONObject timePeriod: list){  //时间阶段 
	   	    }  
           if(DesktopUtils.checkCanChangeTimePeriod()){
               Boolean info = false;
               if (info) {
            	   actionClick(timePeriodName);
               }
           }                  
	    }
	    
		/**
		 * Empty hook; a subclass can override it to act on the chosen period name.
		 */
		public void actionClick(String periodName) {	
			return ;
		}
	

		/**
		 * The remaining MouseListener methods are empty because only clicks are handled.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			
		}
		@Override
		public void mouseEntered(MouseEvent e) {
			
		}
		@Override
		public void mouseExited(MouseEvent e) {
			
		}  
}
