/*
 * Shows marked time-flow items in a list pane and keeps a cache of ids added through anchor
 * actions, so those items stay listed even when a later query does not supply them.
 * actionPerformed adds ids to the cache. doQuery merges the cached items into the given nodes and
 * sorts them newest first. A SwingWorker's done method then resets the columns, computes message
 * counts from communication rooms and reopens the pane. close empties the cache.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.search.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.search.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.search.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import com.dordenia.framework.widget.basic.listView.IListView;

public class MarkedPane extends BasePanel implements ActionListener {

	private OTimeFlowISListPane tablePane;

	private UIAdapterUtil uIAdapterUtil;
	
	protected static Logger log = OriLog.getLogger(MarkedPane.class);
	/**
	 * Ids of items added by anchor actions, held without duplicates; each doQuery rebuilds it and
	 * close clears it.
	 */
	private List<String> infoIdCache = new ArrayList<String>();

	public MarkedPane() {
		init();
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		initComponents();

	}

	public void initComponents() {
		this.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		this.setLayout(new BorderLayout());

		TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(102);
		// doQuery later writes back the sort type it reads from the pane's model, so this
		// descending setting carries over into refreshes.
		panemodel.setSortType(IListView.SORT_DESCENDING);
		panemodel.getCellRendererMap().put(12, new TimeFlowISRender(5));
		panemodel.getCellRendererMap().put(11, new TimeFlowISRender(5));
		panemodel.getCellRendererMap().put(10, new TimeFlowISRender(5));
		
		panemodel.setViewGroupType(100);
		// The 5 passed here matches the value given to each TimeFlowISRender above and in doQuery.
		tablePane = new OTimeFlowISListPane(panemodel, 5);
		// Registers this panel so that anchor actions from the list reach actionPerformed.
		tablePane.addActionListener(this);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
		this.add(tablePane, BorderLayout.CENTER);

	}

	public OTimeFlowISListPane getListViewPane() {
		return tablePane;
	}

	/**
	 * Changes the caller's list: cached items that are not in it are appended, and the whole list
	 * is re-sorted.
	 */
	public void doQuery(List<TimeFlowISNode> nodes ) {
		log.info("searchCond:" + uIAdapterUtil.getLocalString("TimeFlow_Mark_Title"));
		
		List<String> tempCache = new ArrayList<String>();
		List<TimeFlowISNode> tempNodes = new ArrayList<TimeFlowISNode>();
		// An id that appears in nodes is kept. An id missing from nodes is kept only if it still
		// returns rows.
		for(String infoId:infoIdCache){
			boolean found = false;
			for(TimeFlowISNode nd:nodes){
				if(nd.getId().equals(infoId)){
					found = true;
					tempCache.add(infoId);
					break;
				}
			}
			// An id that is neither in nodes nor returns rows is dropped from the cache, so an
			// item that no longer exists stops being listed.
			if(!found){
				// Quotes in the id are doubled so the id stays inside the quoted literal, and
				// every returned row becomes a node.
				List<TimeFlowIS> templist = TimeFlowServiceUtils.getTimeFlowISByCondition("isid = '" + String.valueOf(infoId).replace("'", "''")+"'");
				if(templist != null && !templist.isEmpty()){
					tempCache.add(infoId);
					List<TimeFlowISNode> tfNodes = TimeFlowUtils.convertTimeFlowISToNode(templist);
					tempNodes.addAll(tfNodes);
				}
			}
		}
		
		// The rebuilt cache keeps the old order of the ids that survive.
		infoIdCache = tempCache;
		nodes.addAll(tempNodes);
		// Sorts by newest start date first: o2 is compared to o1, so a node that starts later
		// sorts ahead.
		Collections.sort(nodes, new Comparator<TimeFlowISNode>(){
			@Override
			public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
				return o2.getStartDate().compareTo(o1.getStartDate());
			}
			
		}); 
		
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {			
				return true;
			}

			protected void done() {
				// The sort key survives closeListPane because it is read first and restored below.
				String sortkey = tablePane.getModel().getSortKey();
				tablePane.closeListPane();
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				TimeFlowISListPaneModel panemodel = tablePane.getModel();
				panemodel.getCellRendererMap().put(12, new TimeFlowISRender(5));
				panemodel.getCellRendererMap().put(11, new TimeFlowISRender(5));
				panemodel.getCellRendererMap().put(10, new TimeFlowISRender(5));
				panemodel.setViewGroupType(100);

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> colMap = new HashMap<String, String>();
				colMap.put("name", "localtitle");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Localtitle"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "createdtime");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Createdtime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "updatedtime");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Updatedtime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dsize");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Dsize"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dformat");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Dformat"));
				list.add(colMap);
				panemodel.setColumnList(list);

				panemodel.setCurrentViewType(12);
				panemodel.setMultiChoose(false);
				panemodel.setSortKey(sortkey);
				panemodel.setSortType(tablePane.getModel().getSortType());
				
				// Maps each id to its node with the earliest start date, so of two nodes with one
				// id starting at t=5 and t=2, the t=2 node is kept. Every node is entered, so the
				// lookup in the room loop always finds an entry.
				Map<String, TimeFlowISNode> infoIdToMaincard = new HashMap<String, TimeFlowISNode>();
				for(TimeFlowISNode node:nodes){										
					TimeFlowISNode oldNode = infoIdToMaincard.get(node.getId());				
					if(oldNode == null || oldNode.getStartDate().after(node.getStartDate())){						
						infoIdToMaincard.put(node.getId(), node);						
					}					
				}
				
				List<CommuRoom> rooms =  CommuService.getInstance().getAllCommuRooms();
				if(rooms != null && !rooms.isEmpty()){
					// Every node is matched here, with no shareable check, using the tfId of the
					// earliest node that shares its id.
					for(TimeFlowISNode node:nodes){
						node.setMessageCount(0);
						String tfid = infoIdToMaincard.get(node.getId()).getTfId();
						for(CommuRoom room:rooms){
							// The second underscore-separated part of the subject id must be a
							// prefix of tfid, and subjects with no underscore are skipped. When
							// several rooms match, the last match's count is kept.
							String[] idArr = room.getSubjectId().split("_");
							if (idArr.length < 2) { continue; }
							String mainCardId = idArr[1];
							if(tfid.startsWith(mainCardId)){
								node.setMessageCount(room.getMsgCount());
							}
						}
					
					}
				}
				tablePane.openListPane();
				tablePane.addIsList(nodes);
				// Sets this panel back to the default cursor once the list is filled.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				tablePane.revalidate();
				tablePane.repaint();
				
			}
		};
		worker.execute();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the anchor command is handled, matched ignoring case. The id is cached only when
		// the source is a node whose id is not yet present, while doAnchor runs for any anchor
		// event.
		if ("anchor".equalsIgnoreCase(e.getActionCommand())) {
			Object obj = e.getSource();
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				if (!infoIdCache.contains(tfNode.getId())) {
					infoIdCache.add(tfNode.getId());	
				}		
			}			
			doAnchor();
		}
	}
	public void doAnchor(){		
	}
	public void close(){
		// With the cache cleared, the next doQuery shows only the nodes it is given.
		if (infoIdCache != null) {
			infoIdCache.clear();	
		}		
	}

}
