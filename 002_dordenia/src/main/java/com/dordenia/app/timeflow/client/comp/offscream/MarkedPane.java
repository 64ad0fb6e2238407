/*
 * Lists marked time flow nodes and keeps a cache of ids the user anchored, so those items stay in
 * the list across queries. The list pane reports actions to actionPerformed, which records
 * anchored node ids. doQuery merges the query result with the anchored items, looking up any the
 * result lacks. It then sorts the merged list and loads it on the event dispatch thread through a
 * SwingWorker's done(). close empties the cache, so a later doQuery shows only what its caller
 * passes.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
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

public class MarkedPane extends BasePanel implements ActionListener {
	private OTimeFlowISListPane tablePane;

	private UIAdapterUtil uIAdapterUtil;

	protected static Logger log = OriLog.getLogger(MarkedPane.class);
	
	// ids of anchored items, kept in the list even when a query no longer returns them
	private List<String> infoIdCache = new ArrayList<String>();
	
	public MarkedPane() {
		super();
		init();
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		initComponents();
	}

	public void initComponents() {
		setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		setLayout(new BorderLayout());
		
		TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(102);
		// Sort type 301 persists across queries, because each doQuery copies the model's current
		// sort type back onto it.
		panemodel.setSortType(301);
		panemodel.getCellRendererMap().put(12,
				new TimeFlowISRender(1));
		panemodel.getCellRendererMap().put(11,
				new TimeFlowISRender(1));
		panemodel.getCellRendererMap().put(10,
				new TimeFlowISRender(1));

		panemodel.setViewGroupType(100);

		tablePane = new OTimeFlowISListPane(panemodel,
				1);
		// Registers this panel for the list's action events, the only path by which new ids enter
		// infoIdCache.
		tablePane.addActionListener(this);
		
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
		add(tablePane, BorderLayout.CENTER);
	}

	public OTimeFlowISListPane getListViewPane() {
		return tablePane;
	}

	/**
	 * The caller's list is changed in place: looked-up nodes are appended to it and the whole list
	 * is sorted before display.
	 */
	public void doQuery(List<TimeFlowISNode> nodes) {
		log.info("searchCond:" + uIAdapterUtil.getLocalString("TimeFlow_Mark_Title"));

		// For example, with cache [a, b] and nodes holding only a, b is looked up. If the lookup
		// returns two items, both are appended and the cache stays [a, b]. If it returns nothing,
		// the cache becomes [a].
		List<String> tempCache = new ArrayList<String>();
		
		List<TimeFlowISNode> tempNodes = new ArrayList<TimeFlowISNode>();
		// An anchored id found in nodes needs no lookup and is carried into the new cache. An
		// id whose lookup returns null or empty is dropped.
		for(String infoId : infoIdCache){
			boolean flag = false;
			// Matching is by id equality, scanning all nodes for each cached id, so the cost is
			// cache size times node count.
			for(TimeFlowISNode nd : nodes){
				if(nd.getId().equals(infoId)){
					flag = true;
					tempCache.add(infoId);
					break;
				}
			}
			if(!flag){
				// The lookup runs on the calling thread before the worker starts, once per
				// anchored id missing from nodes. Every item it returns is converted and appended.
				List<TimeFlowIS> templist = TimeFlowBusiness.getInstance().getTimeFlowsByISID(infoId);
				if(templist != null && !templist.isEmpty()){
					tempCache.add(infoId);
					List<TimeFlowISNode> tfNodes = TimeFlowUtils.convertTimeFlowISToNode(templist);
					tempNodes.addAll(tfNodes);
				}
			}
		}
		
		// From now on, the cache holds only ids found in nodes or re-added by lookup.
		infoIdCache = tempCache;
		nodes.addAll(tempNodes);
		
		// newest start date first
		Collections.sort(nodes, new Comparator<TimeFlowISNode>() {

			@Override
			public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
				return o2.getStartDate().compareTo(o1.getStartDate());
			}

		});
		
		SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				return true;
			}

			@Override
			protected void done() {
				// The sort key is saved before closeListPane and restored on the reopened model.
				String sortkey = tablePane.getModel().getSortKey();

				tablePane.closeListPane();
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				TimeFlowISListPaneModel panemodel = tablePane.getModel();

				// Renderers for keys 10 to 12 are replaced with new instances built with argument
				// 1, the same argument the pane was created with. No key 0 renderer is set here.
				panemodel.getCellRendererMap().put(12,
						new TimeFlowISRender(1));
				panemodel.getCellRendererMap().put(11,
						new TimeFlowISRender(1));
				panemodel.getCellRendererMap().put(10,
						new TimeFlowISRender(1));
				panemodel.setViewGroupType(100);

				// Each map pairs a column key (name) with its localized header (sname). The order
				// gives title, created, updated, size and format columns.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> colMap = new HashMap<String, String>();
				colMap.put("name", "localtitle");
				colMap.put("sname",
						uIAdapterUtil.getLocalString(
								"TimeFLow_Search_TableHeader_Localtitle"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "createdtime");
				colMap.put("sname",
						uIAdapterUtil.getLocalString(
								"TimeFLow_Search_TableHeader_Createdtime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "updatedtime");
				colMap.put("sname",
						uIAdapterUtil.getLocalString(
								"TimeFLow_Search_TableHeader_Updatedtime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dsize");
				colMap.put("sname", uIAdapterUtil
						.getLocalString("TimeFLow_Search_TableHeader_Dsize"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dformat");
				colMap.put("sname", uIAdapterUtil
						.getLocalString("TimeFLow_Search_TableHeader_Dformat"));
				list.add(colMap);

				panemodel.setColumnList(list);
				panemodel.setCurrentViewType(12);
				panemodel.setMultiChoose(false);
				panemodel.setSortKey(sortkey);
				panemodel.setSortType(tablePane.getModel().getSortType());

				tablePane.openListPane();
				tablePane.addIsList(nodes);
				// Resets this panel's cursor to the default once the list is loaded.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				tablePane.revalidate();
				tablePane.repaint();
			}
		};
		worker.execute();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the anchor command, matched case-insensitively, with a TimeFlowISNode as its source
		// is handled. An id already cached is not added again, so this path adds no duplicates.
		if ("anchor".equalsIgnoreCase(e.getActionCommand())) {
			Object obj = e.getSource();
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				if(!infoIdCache.contains(tfNode.getId())){
					infoIdCache.add(tfNode.getId());
				}
			}
		}
	}

	public void close(){
		// Clearing keeps the same list object. After close, later queries add no anchored items
		// until new anchor actions arrive.
		if(infoIdCache != null){
			infoIdCache.clear();
		}
	}
}
