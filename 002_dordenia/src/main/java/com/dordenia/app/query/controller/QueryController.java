/*
 * Connects a query pane's widgets to search, query history, view switching and the opening of
 * results. setQueryPane must be called first: it caches the pane's model and list pane, registers
 * this object and several inner listeners on the pane's components, and loads the stored query
 * records. search checks the model's keywords, shows a searching message and passes them to the
 * pane's doQuery; the data loader later reports through dataChange, which writes the result count.
 * Double-clicking results opens them in the OriExplorer application under a wait cursor that
 * showISViewer or call() clears. Explorer events either rerun the search or remove a deleted item
 * from the list.
 */
package com.dordenia.app.query.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.event.QueryDataLoaderEvent;
import com.dordenia.app.query.event.QueryDataLoaderListener;
import com.dordenia.app.query.model.QueryModel;
import com.dordenia.app.query.util.IsViewCreateTimeComparator;
import com.dordenia.app.query.util.IsViewSerialnoComparator;
import com.dordenia.app.query.view.QueryPane;
import com.dordenia.app.query.widget.OTypeSwitchButton;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class QueryController implements ActionListener, IsListViewListener,
		InputClearListener, IsListPaneModelListener,
		QueryDataLoaderListener, ExplorerListener,Callable{

	private QueryPane queryPane;

	private QueryModel model;
	
	private OIsListPane tablePane;
	
	/**
	 * Component that received the wait cursor on the last double-click; showISViewer and call()
	 * reset its cursor when it is set.
	 */
	private JComponent compWait;
	
	/**
	 * Orders items by creation time before their ids are sent to the explorer, unless the serial
	 * number ordering applies.
	 */
	private IsViewCreateTimeComparator comparator = new IsViewCreateTimeComparator();
	
	private IsViewSerialnoComparator serialnoComparator = new IsViewSerialnoComparator();
	
	/**
	 * Stays false until the first search; until then a type switch only updates the model's type
	 * and does not search.
	 */
	private boolean typeSearch;
	
	protected static Logger log = OriLog.getLogger(QueryController.class);

	@Override
	public void actionPerformed(ActionEvent event) {
		log.info("actionPerformed start");
		// The command selects the branch; the point just below the source's bottom-left corner is
		// where popup menus open.
		String command = event.getActionCommand();
		
		JComponent comp = (JComponent)event.getSource();
		Point point = new Point(0,comp.getHeight());
		
		log.info("command = "+command);
		
		if ("search".equals(command)) {
			// If the history menu is open, its highlighted record, when there is one, replaces the
			// query text and the menu closes before searching.
			if(queryPane.getHistoryMenu().isVisible()) {
				String lightText = queryPane.getHistoryMenu()
						.getSelectedRecord();
				if(lightText != null)
					queryPane.getQueryField().setText(lightText);
				queryPane.getHistoryMenu().setVisible(false);
			}
			search();
		} else if(comp instanceof OTypeSwitchButton) {
			log.info("eventsource is OTypeSwitchButton,type = "+command);
			model.setType(command);
			if(typeSearch)
				search();
		} else if(command.equals("SORT")) {
				tablePane.getSortPopupMenu().show(comp,point.x,point.y);
				
		} else if(command.equals("VIEW_SWITCH")) {
				int viewType = tablePane.getCurrentViewType();
				
				Image icon = null;
				
				// cycle view types: large icons (12) -> small icons (11) -> list (0) -> large icons
				if(viewType == 12) {
					tablePane.getModel().setCurrentViewType(11);
					icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
				} else if(viewType == 11) {
					tablePane.getModel().setCurrentViewType(0);
					icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
				} else if(viewType == 0) {
					tablePane.getModel().setCurrentViewType(12);
					icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
				} 
				
				// Only the three known view types produce an icon; for any other type nothing
				// changes, including the model's view type.
				if(icon != null) {
					model.setViewType(tablePane.getCurrentViewType());
					
					queryPane.getViewButton().setButtonIcon(icon);
					queryPane.getViewButton().repaint();
				}
			
		} else if(command.equals("arrow")) {
			ODropDownButton button = (ODropDownButton)comp;
			if(button.getActionCommand().equals("VIEW_SWITCH"))
				tablePane.getViewTypePopupMenu().show(comp,point.x,point.y);
			else
				tablePane.getSortPopupMenu().show(comp,point.x,point.y);

		}
	}
	
	@Override
	public void inputCleared(InputClearEvent event) {
	}
	
    public QueryPane getQueryPane() {
		return queryPane;
	}

	public void setQueryPane(QueryPane queryPane) {
		this.queryPane = queryPane;
		
		// The model is cached before any listener is registered, because the handlers read it.
		this.model = this.queryPane.getModel();
		
		queryPane.getBtnSearch().addActionListener(this);
		queryPane.getQueryField().addActionListener(this);
		queryPane.getQueryField().addInputClearListener(this);
		queryPane.getQueryField().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// The history menu opens under the field only when the field is empty and the menu
				// is not already showing; focus returns to the field so typing continues there.
				if(!queryPane.getQueryField().getText().isEmpty())
					return ;
				
				if(queryPane.getHistoryMenu().isVisible())
					return;
				
				queryPane.getHistoryMenu().show(queryPane.getQueryField(),0,queryPane.getQueryField().getHeight());
				queryPane.getQueryField().requestFocus();
			}
		});
		
		// Typing or attribute changes hide the history menu; deleting text until the field is
		// empty shows it again.
		queryPane.getQueryField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				if(queryPane.getHistoryMenu().isVisible() ) {
					queryPane.getHistoryMenu().setVisible(false);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				if(queryPane.getQueryField().getText().isEmpty()) {
					queryPane.getHistoryMenu().show(queryPane.getQueryField(),0,queryPane.getQueryField().getHeight());
					queryPane.getQueryField().requestFocus();
				}
				
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				if(queryPane.getHistoryMenu().isVisible()) {
					queryPane.getHistoryMenu().setVisible(false);
				}
			}
			
		});
		
		queryPane.getDataLoader().addDataLoaderListener(this);

		queryPane.getHistoryMenu().addHistoryMenuListener(new HistoryMenuListener() {
			@Override
			public void menuPerformed(HistoryMenuEvent hme) {
				// 0: record clicked, 1: delete one record, 2: delete all records
				if(hme.getId() == 0) {
					// The field text is set before search() is called, so the field shows the
					// chosen record.
					queryPane.getQueryField().setText(hme.getRecord());

					search();
				} else if(hme.getId() == 1) {
					queryPane.delOneRecord(hme.getRecord());
				} else if(hme.getId() == 2) {
					queryPane.delAllRecords();
				}
			}
		});
		
		tablePane = this.queryPane.getListViewPane();
		
		tablePane.addIsListViewListener(this);
		tablePane.addIsListPaneModelListener(this);
		
		queryPane.getTypeSwitchButton().getModel().addActionListener(this);
		
		queryPane.getViewButton().addAcionListener(this);
		queryPane.getSortButton().addAcionListener(this);
		
		// Stored query records load only after every listener is in place.
		queryPane.loadQueryRecords();
	}

    public void reload(List<String> keywords) {
    	log.info("exec reload,queryPane.doQuery,keywords = "+keywords);
    	
    	// Forwards the keywords to the pane, which runs the query and later answers through
    	// dataChange.
    	queryPane.doQuery(keywords);
		
	}

    public void showISViewer(List<IsView> items,MouseEvent event) throws Exception {
    	// A null or empty list does nothing. The first item is read before the list is sorted, so
    	// percpath comes from the first selected item, not the first in sorted order.
    	if(items != null && items.size() > 0) {
    		log.info("showISViewer start,items = "+items);
    		IsView item = items.get(0);
    		
    		// Time periods are collected before getInfoIDAppendOpen sorts the list in place, which
    		// also reorders the caller's list.
    		HashMap<String,String> tpids = getInfoTpidAppend(items);
    		List<String> ids = getInfoIDAppendOpen(items);
    		
    		// Message sent to the explorer: percpath, actiontype "open", and data holding the
    		// ordered id list and the id-to-time-period map.
    		HashMap<String,Object> msg = new HashMap<>();
    		
    		msg.put("percpath",(String)item.get("inhertitle"));
    		msg.put("actiontype","open");
    		
    		HashMap<String,Object> data = new HashMap<>();
    		
    		data.put("ids", ids);
    		data.put("tpids", tpids);
    		
    		msg.put("data", data);
    		
    		log.info("open ExplorerApp,execAction:perceptAction,msg = "+msg+",data = "+data);
    		
    		// The explorer application is started first, then its perceptAction is run with the
    		// message.
    		OAppManager.getInstance().execApplication("OriExplorer",new Object[]{Boolean.valueOf(false)});
    		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",new Object[]{msg},true);
    		
    		if(compWait != null)
    			compWait.setCursor(null);
    		log.info("showISViewer end");
    	}
    }

    public synchronized void search() {
    	log.info("search start");
    	// Set before the keyword check, so type switching enables searching even when this search
    	// stops early.
    	typeSearch = true;
    	
    	queryPane.getAddition();
    	
    	// Any keyword with special characters ends the search without changing the count label or
    	// querying.
    	for(String str:model.getKeywords()) {
    		boolean hasSpecialChars = QueryUtil.checkSpecialChars(str);
    		if(hasSpecialChars) {
    			log.info("Keywords contains SpecialChars,return");
    			return;
    		}
    	}
    	
    	queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("Query_Searching_Confirm"));
    	queryPane.getCountlabel().repaint();
    	
    	reload(model.getKeywords());
    }
    
    /**
     * Sorts the given list in place, by serial number when isSerialnoList is true and by creation
     * time otherwise, then returns the ids in that order.
     */
    private List<String> getInfoIDAppendOpen(List<IsView> items) {
    	List<String> idlist = new ArrayList<String>();
    	if(isSerialnoList(items)) {
    		Collections.sort(items,serialnoComparator);
    	} else {
        	Collections.sort(items,comparator);
    	}
    	
    	for(IsView item:items) {
    		String isid = item.getId();
    		idlist.add(isid);
    	}
    	
    	return idlist;
    }
    
    /**
     * The first item with either a non-"0" serialno and an empty or missing version (true) or a
     * non-empty version (false) decides the result; items with neither are skipped, and if no item
     * decides, the result is false. Example: [{serialno null, version null}, {serialno "5",
     * version ""}] gives true.
     */
    private boolean isSerialnoList(List<IsView> items) {
    	boolean canSerialno = false;
    	for(IsView view:items) {
    		Object serialnoValue = view.get("serialno");
    		Object versionValue = view.get("version");
    		
    		if(serialnoValue != null && !serialnoValue.toString().equals("0") && (versionValue == null || versionValue.toString().isEmpty())) {
    			canSerialno = true;
    			break;
    		} else if(versionValue != null && !versionValue.toString().isEmpty()) {
    			canSerialno = false;
    			break;
    		}
    	}
    	
    	return canSerialno;
    }
    
    /**
     * Maps each id to its item's timeperiod string; ids holding commas are split and empty pieces
     * dropped. Example: id "a,,b" with timeperiod 7 gives {a=7, b=7}. When an id appears more than
     * once, the later item's period wins.
     */
    private HashMap<String,String> getInfoTpidAppend(List<IsView> items) {
    	HashMap<String,String> map = new HashMap<>();
    	
    	for(IsView item:items) {
    		String id = item.getId();
    		String tpid = item.get("timeperiod").toString();
    		
    		if(id.contains(",")) {
    			String[] strs = id.split(",");
    			for(String str:strs) {
    				if(str == null || str.equals(""))
    					continue;
    				
    				map.put(str, tpid);
    			}
    		} else {
    			map.put(id, tpid);
    		}
    	}
    	
    	return map;

    }
    
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// 3: left double click on a cell
		if(event.getEventID() == 3) {
			log.info("isListViewClicked,eventtype = LEFT_DBLCLICK_CELL");
			List<IsView> items = tablePane.getSelectedIsViews();
			// The source is stored so the wait cursor can be cleared once the viewer has been
			// asked to open.
			compWait = (JComponent)event.getSource();

			compWait.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			try {
				log.info("exec showISViewer,items="+items);
				showISViewer(items,null);
			} catch(Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent event) {
		// 3: list view type changed
		if(event.getEventID() == 3) {
			log.info("isListPaneChanged,eventtype = LISTVIEW_CHANGE");
			// Keeps the view button icon and the model's view type in step when the view type
			// changes elsewhere, for example from the popup menu; unknown types are ignored.
			int type = tablePane.getCurrentViewType();
			Image icon = null;
			if(type == 0) 
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			else if(type == 12)
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			else if(type == 11)
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			
			if(icon != null) {
				model.setViewType(type);
				
				queryPane.getViewButton().setButtonIcon(icon);
				queryPane.getViewButton().repaint();
			}
		}
	}
	
	@Override
	public void dataChange(QueryDataLoaderEvent event) {
		// The label update is queued on the event dispatch thread whichever thread fires the
		// event; the count is the size of the loader's data, formatted into a localized pattern.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				log.info("dataChange");
				String pattern = UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm");
				
				int count = queryPane.getDataLoader().getData().size();
				
				log.info("count = "+count);
				
				queryPane.getCountlabel().setText(String.format(pattern, count));
				queryPane.getCountlabel().repaint();
			}
		});
	}
	
	@Override
	public void explorerStateChanged(ExplorerEvent event) {
		log.info("explorerStateChanged");
		// 0, 1, 11: snippet created, updated or restored; 2: snippet deleted
		if(event.getEventType() == 0 || event.getEventType() == 1 
				|| event.getEventType() == 11) {
			log.info("INFOSNIPPET_CREATE or INFOSNIPPET_UPDATE,do search");
			search();
		} else if(event.getEventType() == 2) {
			log.info("INFOSNIPPET_DELETE");

			HashMap<String,Object> map = event.getParams();
			// The isid is copied into a final variable so the Runnable below can use it; without
			// an isid nothing is removed.
			final String sid;
			String isid = null;
			
			if(map.get("isid")!=null) {
				isid = (String)map.get("isid");
			}
			
			sid = isid;
			
			log.info("map = "+map+",sid = "+sid);
			
			if(sid != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Removal and recounting run on the event dispatch thread; the new count
						// comes from the list model after the deletion.
						tablePane.deleteIsView(sid);
						tablePane.repaint();
						
						int count = tablePane.getModel().getDataList().size();
						
						log.info("count = "+count);
						
						String pattern = UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm");
						queryPane.getCountlabel().setText(String.format(pattern, count));
						queryPane.getCountlabel().repaint();
					}
				});
			}
		}
	}

	@Override
	public Object call() {
		if(compWait!=null)
			compWait.setCursor(null);
		return true;
	}
}
