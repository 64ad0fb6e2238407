/*
 * Builds the search results screen: a blue block holding a result-count label, a return button and
 * a list pane, placed with absolute bounds derived from the screen size and global sizes. The
 * constructor calls init, which creates the components, computes their bounds and adds the block,
 * in that order. A query needs a loader and a condition set before doQuery is called. doQuery
 * loads on a SwingWorker thread, then rebuilds the list pane's renderers, columns and sort state
 * on the event thread before filling it with the loader's data.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.TimeFlowViewPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import com.dordenia.framework.widget.basic.listView.IListView;

public class SearchPane extends BasePanel {
	
	/**
	 * Keeps the view type and sort type across queries. doQuery copies the list pane's sort type
	 * into it and writes it back after the rebuild.
	 */
	private SearchModel model;

	private OTimeFlowISListPane tablePane;

	/** The list shows only the delete function. */
	private TimeFlowListConfig config = new TimeFlowListConfig(new TimeFlowListConfig.FunctionEnum[] {TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None,
			TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.Delete}, false, TimeFlowListConfig.ApplyEnum.Search, TimeFlowUtils.createComparator("start_desc"));

	private JLabel countlabel;

	private OButtonEx returnBtn;

	private JPanel panelResultBlock;

	/**
	 * calParameters fills this rectangle, and addComponents and getPanelResultBlockRect read it.
	 */
	private Rectangle panelResultBlockRect;
	
	private UIAdapterUtil uIAdapterUtil;
	
	/**
	 * doQuery passes this condition to loadPage. Only setSearchCond assigns it.
	 */
	private String searchCond;
	
	private SearchDataLoader dataLoader;
	
	private TimeFlowView mMainView; 
	
	private TimeFlowViewPanel mMainPanel;
	
	protected static Logger log = OriLog.getLogger(SearchPane.class);
	
	/** Constructor */
	public SearchPane(TimeFlowView mMainView,TimeFlowViewPanel mMainPanel) {
		// mMainPanel must be set before init, because calParameters registers it as the return
		// button's action listener.
		this.mMainPanel = mMainPanel;
		this.mMainView = mMainView;
		init();
	}
	
	/**
	 * Replaces only the view that getAddition reads the search text from. The panel given to the
	 * constructor stays in place.
	 */
	public void setmMainPanel(TimeFlowView mMainView) {
		this.mMainView = mMainView;
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setLayout(null);
		model = new SearchModel();
		// Order matters: calParameters adds the components built here to panelResultBlock, and
		// addComponents needs the rectangle calParameters computes.
		initComponents();
		calParameters();
		addComponents();
		
	}
	
	public void setDataLoader(SearchDataLoader loader){
		this.dataLoader = loader;
	}

	public void initComponents() {

		panelResultBlock = new JPanel();
		panelResultBlock.setLayout(null);
		panelResultBlock.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		panelResultBlock.setFocusable(false);

		countlabel = new JLabel();
		countlabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		countlabel.setText("");
		countlabel.setHorizontalAlignment(SwingConstants.LEFT);
		countlabel.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));

		returnBtn = new OButtonEx(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Return"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		returnBtn.setFocusable(false);
		
		/**right list*/
		TimeFlowListModel panemodel = new TimeFlowListModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		
		model.setViewType(12);
		panemodel.setMultiChoose(false);
		// This group type is overwritten with 100 further down, before the list pane is built.
		panemodel.setViewGroupType(102);
		panemodel.setSortType(IListView.SORT_DESCENDING);
		model.setSortType(IListView.SORT_DESCENDING);
		
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(uIAdapterUtil.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(0x55, 0x55, 0x55));
		headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
		panemodel.setTableHeaderCellRenderer(headerRender);
		
	    // Key 0 gets a detail renderer with row alphas of 0 and 0.1. Keys 10, 11 and 12 each get
	    // their own TimeFlowISRender sharing config, and doQuery fills the same entries again.
	    IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
	    detailCellRender.setDoubleRowAlph(0.0f);
	    detailCellRender.setSingleRowAlph(0.1f);
	    ((Map) panemodel.getCellRendererMap()).put(0, detailCellRender);
	    
	    ((Map) panemodel.getCellRendererMap()).put(12, new TimeFlowISRender(config));
	    ((Map) panemodel.getCellRendererMap()).put(11, new TimeFlowISRender(config));
	    ((Map) panemodel.getCellRendererMap()).put(10, new TimeFlowISRender(config));
	    
		panemodel.setViewGroupType(100);
		
		tablePane = new OTimeFlowISListPane(panemodel, config);
		tablePane.setVisible(true);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
	}

	public void calParameters() {
		
		// Half the minimum function-button height serves as the vertical unit: the label starts at
		// half of it and the list pane at three times it.
		int btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") / 2;

		// The block height is the screen height minus the taskbar, title bar and top work-pane
		// heights; for example 1080 - 40 - 30 - 100 = 910.
		int dblkHeight = uIAdapterUtil.screenHeight - uIAdapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT") - uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT") - uIAdapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
		panelResultBlockRect = uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA");
		int panelResultBlockRectWidth = uIAdapterUtil.screenWidth - panelResultBlockRect.x;
		panelResultBlockRect.width = panelResultBlockRectWidth;

		// setBounds replaces the whole rectangle, so the block ends up at the origin, as wide as
		// the screen and dblkHeight tall.
		panelResultBlockRect.setBounds(0, 0, uIAdapterUtil.screenWidth, dblkHeight);

		int textFieldWidth = uIAdapterUtil.screenWidth / 2;

		Rectangle labelCountRect = new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"), btnHeight / 2, textFieldWidth, btnHeight * 2);
		countlabel.setBounds(labelCountRect);
		panelResultBlock.add(countlabel);
		
		// return button
		int offsety = btnHeight / 2;
		// The button sits one and a half widths in from the right edge. With a 1920-pixel screen
		// and a 100-pixel button, x = 1920 - 150 = 1770, leaving a 50-pixel gap.
		int offsetx = uIAdapterUtil.screenWidth - returnBtn.getDefaultSize().width * 3 / 2;
		int width = returnBtn.getDefaultSize().width;
		int height = returnBtn.getDefaultSize().height;

		Rectangle returnButtonRect = new Rectangle(offsetx, offsety, width, height);
		returnBtn.setBounds(returnButtonRect);
		panelResultBlock.add(returnBtn);
		// mMainPanel receives this command when the return button is pressed.
		returnBtn.setActionCommand("RETURN");
		returnBtn.addActionListener(mMainPanel);
		// table listpane
		int panelX = uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
		int panelY = btnHeight*3;
		
		// The list pane is inset by the margin on both sides and fills the block below panelY.
		// With btnHeight 20 and a 910-pixel block, it starts at y 60 and is 850 pixels tall.
		Rectangle panelRect = new Rectangle(panelX, panelY, panelResultBlockRect.width-2*uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"),
				panelResultBlockRect.height-panelY);
		tablePane.setBounds(panelRect);
		panelResultBlock.add(tablePane);
	}

	public void addComponents() {
		// This needs calParameters to have run first, or panelResultBlockRect is still null.
		panelResultBlock.setBounds(panelResultBlockRect);
		clearMapComponents();
		setLayout(null);
		add(panelResultBlock);
	}

	public Rectangle getPanelResultBlockRect() {
		return panelResultBlockRect;
	}
	
	public SearchModel getModel(){
		return model;
	}

	public JLabel getCountlabel() {
		return countlabel;
	}
	
	public void setCountlabel(JLabel labelCount) {
		this.countlabel = labelCount;
	}
	
	/**
	 * Copies the toolbar search text into the model's keywords. doQuery uses searchCond, not these
	 * keywords.
	 */
	public void getAddition(){
		String keywords = mMainView.getMainToolBar().getSearchField().getText();
		model.setKeywords(keywords);
	}

	public void setSearchCond(String searchCond) {
		this.searchCond = searchCond;
	}
	
	public SearchDataLoader getDataLoader(){
		return dataLoader;
	}

	public OTimeFlowISListPane getListViewPane() {
		return this.tablePane;
	}

	/**
	 * Requires dataLoader and searchCond to be set. The list stays hidden while loading and is
	 * rebuilt on the event thread in done(). If loadPage throws, get() rethrows it in done(),
	 * which then leaves the list hidden.
	 */
	public void doQuery() {
		log.info("searchCond:"+searchCond);
		tablePane.setVisible(false);
		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				// Runs off the event thread, so the loader's dataChange listeners are called on
				// this worker thread.
				dataLoader.loadPage(searchCond);
				return true;
			}
			
			@Override
			protected void done() {
				try {
					get();
				} catch (Exception e) {
					log.error("search load failed, searchCond:"+searchCond, e);
					return;
				}
				// The current sort type and key are saved before closeListPane and applied again
				// after the rebuild, so the user's sort survives a new query.
				model.setSortType(tablePane.getModel().getSortType());
				String sortkey = tablePane.getModel().getSortKey();
				//恢复原样
				tablePane.closeListPane();
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				
				TimeFlowListModel panemodel = tablePane.getModel();
			    IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
			    detailCellRender.setDoubleRowAlph(0.0f);
			    detailCellRender.setSingleRowAlph(0.1f);
			    ((Map) panemodel.getCellRendererMap()).put(0, detailCellRender);
			    
			    ((Map) panemodel.getCellRendererMap()).put(12, new TimeFlowISRender(config));
			    ((Map) panemodel.getCellRendererMap()).put(11, new TimeFlowISRender(config));
			    ((Map) panemodel.getCellRendererMap()).put(10, new TimeFlowISRender(config));
			    
				panemodel.setViewGroupType(100);
				// Five columns are added in this order, each with name as the data field key and
				// sname as the localized header text.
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
				// The view type comes from the model, which is 12 as set in initComponents.
				panemodel.setCurrentViewType(model.getViewType());
				panemodel.setMultiChoose(false);
				panemodel.setSortKey(sortkey);
				panemodel.setSortType(model.getSortType());

				// The pane is reopened before rows are added. The loader's nodes are converted to
				// list items with the false flag.
				tablePane.openListPane();
				tablePane.revalidate();
				tablePane.repaint();
				tablePane.addIsList(TimeFlowListUtil.transferData(dataLoader.getData(), false));
				
				// The pane becomes visible again only on this success path.
				tablePane.setVisible(true);
			}
			
		};
		worker.execute();
	}
}
