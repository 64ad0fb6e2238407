/*
 * Shows time flow nodes in a single-choice table with five localized columns. The constructor
 * builds the list pane and its model once. Each doQuery reuses that pane: it resets the model's
 * renderers and columns and loads the given nodes. The rebuild happens in the SwingWorker's
 * done(), which Swing runs on the event dispatch thread after an empty background step, so the
 * table is only changed on that thread. The sort key held by the model before the rebuild is
 * carried over to the new contents.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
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
	private OTimeFlowISListPane tablePane;

	private UIAdapterUtil uIAdapterUtil;

	protected static Logger log = OriLog.getLogger(FuturePane.class);

	public FuturePane() {
		super();
		init();
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setLayout(new BorderLayout());
		setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		initComponents();
	}

	public void initComponents() {
		TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(100);
		// Header spacing comes from the global SPACING size. With SPACING 4, the space is 4 * 3 /
		// 2 = 6 and the text space is 8. Integer division drops the half for odd values, so
		// SPACING 5 gives a space of 7.
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(uIAdapterUtil
				.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3
				/ 2);
		headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));

		panemodel.setTableHeaderCellRenderer(headerRender);

		// Key 0 gets a detail renderer whose alternating rows use alpha 0 and 0.1. Keys 10 to 12
		// get list renderers built with argument 2, the same argument passed to the pane below.
		IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
		detailCellRender.setDoubleRowAlph(0);
		detailCellRender.setSingleRowAlph(0.1f);
		panemodel.getCellRendererMap().put(0,
				detailCellRender);

		panemodel.getCellRendererMap().put(12,
				new TimeFlowISRender(2));
		panemodel.getCellRendererMap().put(11,
				new TimeFlowISRender(2));
		panemodel.getCellRendererMap().put(10,
				new TimeFlowISRender(2));

		panemodel.setViewGroupType(100);

		tablePane = new OTimeFlowISListPane(panemodel,
				2);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
		add(tablePane, BorderLayout.CENTER);
	}

	public OTimeFlowISListPane getListViewPane() {
		return tablePane;
	}

	/**
	 * The nodes list is captured and handed to the pane only when done() runs, not at call time.
	 */
	public void doQuery(final List<TimeFlowISNode> nodes) {
		log.info("searchCond:" + uIAdapterUtil.getLocalString("TimeFlow_Future_Title"));

		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				// No work is done in the background. The worker only defers the rebuild in done()
				// to the event dispatch thread.
				return true;
			}

			@Override
			protected void done() {
				// Read before closeListPane so the sort key survives the rebuild and can be
				// restored on the model below.
				String sortkey = tablePane.getModel().getSortKey();

				tablePane.closeListPane();
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				TimeFlowISListPaneModel panemodel = tablePane.getModel();

				// Putting the same keys again replaces any earlier renderers for keys 0, 10, 11
				// and 12 with fresh instances.
				IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
				detailCellRender.setDoubleRowAlph(0);
				detailCellRender.setSingleRowAlph(0.1f);
				panemodel.getCellRendererMap().put(0,
						detailCellRender);

				panemodel.getCellRendererMap().put(12,
						new TimeFlowISRender(2));
				panemodel.getCellRendererMap().put(11,
						new TimeFlowISRender(2));
				panemodel.getCellRendererMap().put(10,
						new TimeFlowISRender(2));
				panemodel.setViewGroupType(100);

				// Each column is a map holding name, a column key, and sname, the localized header
				// text. List order is column order: title, created, updated, size, format.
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

				// The pane is reopened only after the model is fully set up, and then filled.
				// Revalidate and repaint let the new rows lay out and appear.
				tablePane.openListPane();
				tablePane.addIsList(nodes);
				tablePane.revalidate();
				tablePane.repaint();
			}
		};
		worker.execute();
	}

}
