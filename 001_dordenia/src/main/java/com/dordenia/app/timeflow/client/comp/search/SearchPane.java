/*
 * Builds the full-screen search results panel. The panel holds a result-count label, a return
 * button wired to the main panel, and a list pane, all placed by absolute bounds computed from the
 * screen size and configured base sizes. The constructor creates the components, then lays them
 * out, then attaches them, so the main panel must be passed in before layout registers it as the
 * button's listener. doQuery hides the list and loads a page through the data loader off the event
 * thread. Back on the event thread it rebuilds the list's renderers, columns and sort settings and
 * fills the list with the loader's data.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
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

public class SearchPane extends BasePanel{

	/**
	 * Search state shared with doQuery: the view type and sort type set here are copied back onto
	 * the list pane after each load.
	 */
	private SearchModel model;
	private OTimeFlowISListPane tablePane;
	private JLabel countlabel;
	private OButtonEx returnBtn;
	
	private JPanel panelResultBlock;
	private Rectangle panelResultBlockRect;
	
	private UIAdapterUtil uIAdapterUtil;
	/**
	 * Condition handed to the loader on each doQuery; it is null until setSearchCond is called.
	 */
	private String searchCond; 
	private SearchDataLoader dataLoader;
	private TimeFlowView mMainView;
	private TimeFlowViewPanel mMainPanel;
	
	
	protected static Logger log = OriLog.getLogger(SearchPane.class);
	public SearchPane(TimeFlowViewPanel mMainPanel){
		// Assigned before init so that calParameters can register it as the return button's action
		// listener.
		this.mMainPanel=mMainPanel;
		init();
	}
	
	/**
	 * Stores the view whose search field getAddition reads, so it must be set before getAddition
	 * runs.
	 */
	public void setmMainPanel(TimeFlowView mMainView) {
		this.mMainView = mMainView;
	}
	
	private void init(){
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setLayout(null);
		this.model = new SearchModel();
		initComponents();
		calParameters();
		addComponents();
	}
	
	public void setDataLoader(SearchDataLoader dataLoader){
		this.dataLoader=dataLoader;
	}
	
	public void initComponents(){
		//搜索结果区块
		panelResultBlock = new JPanel();
		panelResultBlock.setLayout(null);
		panelResultBlock.setBackground(uIAdapterUtil.getGlobalColor("BACK_BLUE"));
		panelResultBlock.setFocusable(false);
		
		//搜索数量记
		countlabel=new JLabel();
		countlabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		countlabel.setText("");
		countlabel.setHorizontalAlignment(SwingConstants.LEFT);
		countlabel.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		
		returnBtn=new OButtonEx(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Return"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		returnBtn.setFocusable(false);
		
		//列表显示
		TimeFlowISListPaneModel panemodel=new TimeFlowISListPaneModel();
		// View type and sort type go into both the pane model and the search model, because
		// doQuery later restores the pane from the search model when it rebuilds it.
		panemodel.setCurrentViewType(12);
		model.setViewType(12);
		panemodel.setMultiChoose(false);//默认不能进行多选
		panemodel.setViewGroupType(102);
		panemodel.setSortType(301);
		model.setSortType(301); 
		DetailTablelHeaderRenderer headerRender=new DetailTablelHeaderRenderer();
		headerRender.setBgColor(uIAdapterUtil.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85,85, 85));
		headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*3/2);
		headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
		headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
		
		panemodel.setTableHeaderCellRenderer(headerRender);
		
		IsDetailSimpleRenderer detailCellRender=new IsDetailSimpleRenderer();
		detailCellRender.setDoubleRowAlph(0.0f);
		detailCellRender.setSingleRowAlph(0.1f);
		// Renderers are keyed by view type, and doQuery puts these same entries again after
		// closing and reopening the pane.
		panemodel.getCellRendererMap().put(0, detailCellRender);
		panemodel.getCellRendererMap().put(12, new TimeFlowISSearchRender());
		panemodel.getCellRendererMap().put(11, new TimeFlowISSearchRender());
		panemodel.getCellRendererMap().put(10, new TimeFlowISSearchRender());
		panemodel.setViewGroupType(100);
		
		tablePane=new OTimeFlowISListPane(panemodel);
		tablePane.setVisible(true);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
	}
	
	public void calParameters(){
		//#展示区块背景
		int btnHeight=uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT")/2;
		// Block height is the screen height minus the taskbar and title bar heights.
		int dblkHeight=uIAdapterUtil.screenHeight-uIAdapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT")-uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT");
		panelResultBlockRect = uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA");
		int panelResultBlockRectWidth=uIAdapterUtil.screenWidth-panelResultBlockRect.x;
		panelResultBlockRect.width=panelResultBlockRectWidth;
		// The final bounds are the origin, the full screen width and dblkHeight, replacing the
		// configured position and width.
		panelResultBlockRect.setBounds(0, 0,uIAdapterUtil.screenWidth, dblkHeight);
		
		//#显示数量标签
		int textFieldWidth=uIAdapterUtil.screenWidth/2;
		// Worked example: with a minimum button height of 40, btnHeight is 20, so the label sits
		// at y 10 and is 40 tall, ending at y 50.
		Rectangle labelCountRect = new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"),btnHeight/2, textFieldWidth, 2*btnHeight);
		countlabel.setBounds(labelCountRect);
		panelResultBlock.add(countlabel);
		
		//#返回按钮
		int offsety=btnHeight/2;
		// The button's right edge lands half a button width from the screen edge: a width of 80
		// puts it at x = screenWidth - 120, ending at screenWidth - 40.
		int offsetx=uIAdapterUtil.screenWidth - returnBtn.getDefaultSize().width*3/2;
		int width=returnBtn.getDefaultSize().width;
		int height=returnBtn.getDefaultSize().height;
		Rectangle returnButtonRect =new Rectangle(offsetx,offsety,width,height);
		returnBtn.setBounds(returnButtonRect);
		panelResultBlock.add(returnBtn);
		returnBtn.setActionCommand("RETURN");
		// Presses reach the main panel, already set by the constructor, with RETURN as the action
		// command.
		returnBtn.addActionListener(mMainPanel);
	
		//#搜索展示区块
		int panelX=uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
		// The list starts at three btnHeights, just below the label that ends at 2.5 btnHeights (y
		// 60 when btnHeight is 20). It fills the rest of the block height and keeps the margin on
		// both sides.
		int panelY=3 * btnHeight;
		Rectangle panelRect=new Rectangle(panelX, panelY,panelResultBlockRect.width - 2*uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"), panelResultBlockRect.height-panelY);
		tablePane.setBounds(panelRect);
		panelResultBlock.add(tablePane);
		
	}
	
	public void addComponents(){
		// #展示区块
		panelResultBlock.setBounds(panelResultBlockRect);
		clearMapComponents();
		
		setLayout(null);
	    add(panelResultBlock);
	}
	
	public Rectangle getPanelResultBlockRect() {
		return panelResultBlockRect;
	}

	public SearchModel getModel() {
		return model;
	}

	public JLabel getCountlabel() {
		return countlabel;
	}

	public void setCountlabel(JLabel labelCount) {
		this.countlabel = labelCount;
	}

	 /**
	  * Copies the view's search field text into the model's keywords; setmMainPanel must have been
	  * called first.
	  */
	 public void getAddition(){
	    	String keywords=mMainView.getSearchField().getText();
	        model.setKeywords(keywords);
	    }
	 public void setSearchCond(String searchCond){
			this.searchCond=searchCond;
		}
	 
	 public SearchDataLoader getDataLoader() {
			return dataLoader;
		}
	 
	 public OTimeFlowISListPane getListViewPane() {
			return tablePane;
		}
     public void doQuery(){
    	log.info("searchCond:"+searchCond);
		// The list stays hidden during the load and is shown again only after a successful load in
		// done.
		tablePane.setVisible(false);
		SwingWorker<Object,Object> worker=new SwingWorker<Object,Object>(){
			@Override
			protected Object doInBackground() throws Exception {
				// An exception here is rethrown by get() in done(), which then leaves the table
				// hidden instead of showing whatever getData returns.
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
				// Sort type and key are read before closeListPane so that the current sort
				// survives the rebuild and is re-applied further down.
				model.setSortType(tablePane.getModel().getSortType());
				String sortkey=tablePane.getModel().getSortKey();
				tablePane.closeListPane();
				
				tablePane.setOpaque(false);
				tablePane.setShowFunctionIcon(false);
				TimeFlowISListPaneModel panemodel=tablePane.getModel();
				IsDetailSimpleRenderer detailCellRender=new IsDetailSimpleRenderer();
				detailCellRender.setDoubleRowAlph(0.0f);
				detailCellRender.setSingleRowAlph(0.1f);
				panemodel.getCellRendererMap().put(0, detailCellRender);
				panemodel.getCellRendererMap().put(12, new TimeFlowISSearchRender());
				panemodel.getCellRendererMap().put(11, new TimeFlowISSearchRender());
				panemodel.getCellRendererMap().put(10, new TimeFlowISSearchRender());
				panemodel.setViewGroupType(100);
				
				// Five columns in display order: name is the data field a column shows and sname
				// is its localized header text.
				List<Map<String /*key*/, String /*value*/>> list = new ArrayList<Map<String /*key*/, String /*value*/>>();
				Map<String /*key*/, String /*value*/> colMap = new HashMap<String /*key*/, String /*value*/>();

				colMap.put("name", "localtitle");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Localtitle"));
				list.add(colMap);
				colMap = new HashMap<String /*key*/, String /*value*/>();

				colMap.put("name", "createdtime");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Createdtime"));
				list.add(colMap);

				colMap = new HashMap<String /*key*/, String /*value*/>();
				colMap.put("name", "updatedtime");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Updatedtime"));
				list.add(colMap);
				
				colMap = new HashMap<String /*key*/, String /*value*/>();
				colMap.put("name", "dsize");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Dsize"));
				list.add(colMap);

				colMap = new HashMap<String /*key*/, String /*value*/>();
				colMap.put("name", "dformat");
				colMap.put("sname", uIAdapterUtil.getLocalString("TimeFLow_Search_TableHeader_Dformat"));
				list.add(colMap);

				panemodel.setColumnList(list);
				panemodel.setCurrentViewType(model.getViewType());
				panemodel.setMultiChoose(false);
				panemodel.setSortKey(sortkey);
				panemodel.setSortType(model.getSortType());
			    
				// The pane is reopened only after its model is fully configured, then filled with
				// the loader's data and made visible.
				tablePane.openListPane();
				tablePane.revalidate();
				tablePane.addIsList(dataLoader.getData());
				tablePane.setVisible(true);
			}
		};
		worker.execute();
	}
}
