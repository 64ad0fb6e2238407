/*
 * Shows a list of time-flow items in one list pane and fills in each row's message count from
 * communication rooms. The constructor builds the pane model, the header renderer and the cell
 * renderers once. doQuery hands the given nodes to a SwingWorker whose done method does the
 * refresh. It closes the pane and resets its renderers and five columns. It then finds each
 * shareable node's main card, matches it against room subject ids, and reopens the pane with the
 * nodes.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.timeflow.client.comp.search.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.search.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.search.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class FuturePane extends BasePanel {

	/**
	 * Created once in initComponents and reused by every doQuery, which closes and reopens it
	 * rather than replacing it.
	 */
	private OTimeFlowISListPane tablePane;

	private UIAdapterUtil uIAdapterUtil;
	
	protected static Logger log = OriLog.getLogger(FuturePane.class);

	public FuturePane() {
		init();
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.setLayout(new BorderLayout());
		setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		initComponents();
	}

	public void initComponents() {
		TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
		// The view type 12 is set again in doQuery, and 10 to 12 are also the renderer map keys
		// below, so these values must stay in step.
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(100);

		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(uIAdapterUtil.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		// Integer arithmetic: with a SPACING of 5, the space is 5 * 3 / 2 = 7 and the text space
		// is 10.
		headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
		panemodel.setTableHeaderCellRenderer(headerRender);

		IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
		detailCellRender.setDoubleRowAlph(0.0f);
		detailCellRender.setSingleRowAlph(0.1f);
		// Key 0 gets the detail renderer, and keys 10 to 12 each get a fresh TimeFlowISRender
		// built with 6, the same value passed to the pane constructor below.
		panemodel.getCellRendererMap().put(0, detailCellRender);
		panemodel.getCellRendererMap().put(12, new TimeFlowISRender(6));
		panemodel.getCellRendererMap().put(11, new TimeFlowISRender(6));
		panemodel.getCellRendererMap().put(10, new TimeFlowISRender(6));

		panemodel.setViewGroupType(100);
		this.tablePane = new OTimeFlowISListPane(panemodel, 6);
		this.tablePane.setOpaque(false);
		this.tablePane.setShowFunctionIcon(false);
		this.add(this.tablePane, BorderLayout.CENTER);
	}

	public OTimeFlowISListPane getListViewPane() {
		return tablePane;
	}

	/**
	 * The nodes are shown in the order given, and their message counts are written onto them in
	 * place.
	 */
	public void doQuery(final List<TimeFlowISNode> nodes) {
		log.info("searchCond:" + uIAdapterUtil.getLocalString("TimeFlow_Future_Title"));
		// doInBackground does no work, so every lookup and UI update happens in done, which
		// SwingWorker runs on the event dispatch thread.
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				return true;
			}

			protected void done() {
				// The sort key is read before closeListPane and written back afterwards so the
				// current sort survives the refresh.
				String sortkey = tablePane.getModel().getSortKey();
				tablePane.closeListPane();
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				TimeFlowISListPaneModel panemodel = tablePane.getModel();
				// The renderers are installed on the model again, as in initComponents, so each
				// query starts from the same renderer set.
				IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
				detailCellRender.setDoubleRowAlph(0.0f);
				detailCellRender.setSingleRowAlph(0.1f);
				panemodel.getCellRendererMap().put(0, detailCellRender);
				panemodel.getCellRendererMap().put(12, new TimeFlowISRender(6));
				panemodel.getCellRendererMap().put(11, new TimeFlowISRender(6));
				panemodel.getCellRendererMap().put(10, new TimeFlowISRender(6));
				panemodel.setViewGroupType(100);

				// Each column is a map with the field name under name and its localized header
				// under sname, and the order of the list is the column order.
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
				
				// Maps a node id to the id of its main card, and is filled only for shareable
				// nodes whose query returned a row.
				Map<String, String> infoIdToMaincard = new HashMap<String, String>();
				for(TimeFlowISNode node:nodes){
					if (!TimeFlowISListUtil.shareEnable(node)) {
						continue;
					}	
					// An id that is already resolved is not queried again, so duplicate nodes
					// share one lookup, but an id whose query returned nothing is queried again.
					String mainCardId = infoIdToMaincard.get(node.getId());
					if(mainCardId == null || mainCardId.isEmpty()){
						// Single quotes in the id are doubled so the id stays inside the quoted
						// literal, and only the first returned row is taken as the main card.
						List<TimeFlowIS> isList = TimeFlowServiceUtils.getTimeFlowISByCondition("isid ='" + String.valueOf(node.getId()).replace("'", "''")+"' and ismaincard = 1");
						if(isList != null && !isList.isEmpty()){
							infoIdToMaincard.put(node.getId(), isList.get(0).getId());
						}
					}
				}
				
				// When there are no rooms, message counts are left as they were rather than reset
				// to 0.
				List<CommuRoom> rooms =  CommuService.getInstance().getAllCommuRooms();
				if(rooms != null && !rooms.isEmpty()){
					for(TimeFlowISNode node:nodes){
						// Reset first, so that nodes skipped below for not being shareable or for
						// having no main card show 0.
						node.setMessageCount(0);
						if (!TimeFlowISListUtil.shareEnable(node)) {
							continue;
						}	
						String tfid = infoIdToMaincard.get(node.getId());
						// no main card was found for this node
						if (tfid == null) {
							continue;
						}
						for(CommuRoom room:rooms){
							// The second underscore-separated part of the subject id must be a
							// prefix of the main card id, so subject x_AB_y matches main card
							// ABC7. When several rooms match, the last one in the list sets the
							// count.
							String[] idArr = room.getSubjectId().split("_");
							if (idArr.length < 2) { continue; }
							String mainCardId = idArr[1];
							if(tfid.startsWith(mainCardId)){
								node.setMessageCount(room.getMsgCount());
							}
						}
					
					}
				}
		
				// The pane is reopened only after the model and counts are ready, and then the
				// nodes are added and the view is laid out and repainted.
				tablePane.openListPane();
				tablePane.addIsList(nodes);
				tablePane.revalidate();
				tablePane.repaint();
			}
		};
		worker.execute();
	}

}
