/*
 * Provides a keyword search over information snippets and shows the hits in a list pane. The
 * search button or the Enter key copies the field text into keyword and calls doSearch. doSearch
 * runs changeTableData on a SwingWorker thread: the query runs there, and the list pane is rebuilt
 * later on the event thread. A result event with ID 3 opens the selected items in OriExplorer
 * through OAppManager. An explorer event of type 2 removes one item by id and updates the count
 * tip. waitingComp holds the clicked component so that showISViewer or call() can clear its wait
 * cursor.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 *    Search panel
 */
public class OISSearchPanel extends JPanel implements ActionListener,IsListViewListener,KeyListener,ExplorerListener,Callable{

	private OTextField textfield;
	private OButtonEx btnSearch;
	private OIsListPane resultpanel;
	private JLabel labelTip;
	/**
	 * Last text read from the field by the button or the Enter key; doSearch reads this field, so
	 * it must be set just before each call.
	 */
	private String keyword;
	private int space;
	private int compH;
	/**
	 * Cell width given to the icon view for view type 11 on every search; it is fixed once in the
	 * constructor as the connect width minus ten spacings.
	 */
	private int iconW=0;
	private UIAdapterUtil adapter;
	/**
	 * Component that received the last event-3 click; its cursor is set to wait there and reset to
	 * null by showISViewer or call().
	 */
	private JComponent waitingComp;
	public OISSearchPanel() {
		// With a null layout, children get no size until the setBounds override below places them.
		setLayout(null);
		setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

		iconW = LayoutUtil.getConnectWidth()-space*10;
		textfield = new OTextField();
		textfield.setCaption(adapter.getLocalString("ISEditor_Search_Caption"));
		textfield.addKeyListener(this);

		btnSearch = new OButtonEx(adapter.getLocalString("ISEditor_Search_Button"),OButtonExModel.ButtonLevel.PAGE,OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSearch.setActionCommand("SEARCH");
		btnSearch.addActionListener(this);
		
		labelTip = new JLabel();
		labelTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		labelTip.setForeground(adapter.getGlobalColor("WHITE"));
		labelTip.setHorizontalAlignment(SwingConstants.LEFT);

		resultpanel = new OIsListPane();
		//设置显示方式
		resultpanel.getModel().setCurrentViewType(11);

		//设置表头
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(0x55, 0x55, 0x55));
		headerRender.setSpace(adapter.getGlobalBaseSize("SPACING")*3/2);
		headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING")*2);
		headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
		resultpanel.getModel().setTableHeaderCellRenderer(headerRender);
		
		resultpanel.setVisible(true);
		resultpanel.setOpaque(false);
		resultpanel.setShowFunctionIcon(false);
		resultpanel.addIsListViewListener(this);
		
		// Subscribes this panel so explorerStateChanged receives item-removal events from the
		// processor.
		OISEditorProcessor.addExplorerListener(this);
		this.add(textfield);
		this.add(btnSearch);
		this.add(labelTip);
		this.add(resultpanel);
	}
	/**
	 * Places children by hand; for example, with space 5, compH 30, button default 80x30 and width
	 * 400, contentW is 380, the button sits at x 310 y 10, the field at x 10 with width 295, the
	 * tip at y 45, and the results at y 80 with height height-90.
	 */
	public void setBounds(int x, int y, int width, int height) {  //这个width,height是算上空格的
		super.setBounds(x,y,width,height);
		int contentW = width-space*4; //内容宽度，不算上空格
		btnSearch.setBounds(width-space*2-btnSearch.getDefaultSize().width,space*2+(compH-btnSearch.getDefaultSize().height)/2,btnSearch.getDefaultSize().width,btnSearch.getDefaultSize().height);
		textfield.setBounds(space*2,space*2,contentW-btnSearch.getDefaultSize().width-space,compH);
		labelTip.setBounds(space*2,textfield.getBounds().y+textfield.getBounds().height+space,contentW,btnSearch.getDefaultSize().height );
		// Reads btnSearch.getBounds(), so the button must be placed before this line or the result
		// pane would use stale bounds.
		resultpanel.setBounds(space*2,btnSearch.getBounds().y+btnSearch.getBounds().height*2+space*2,contentW,height-btnSearch.getDefaultSize().height*2-space*6);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// SEARCH is the only action command registered, set on btnSearch in the constructor.
		if(command.equals("SEARCH")){
			keyword = textfield.getText();
			doSearch();
		}
		
	}
	
	/**
	 * Called from the SwingWorker thread, so the query blocks only that thread; every Swing change
	 * is posted through invokeLater.
	 */
	private void changeTableData(String keyword) {
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		//查询,获取结果
		List<String> keywords = new ArrayList<String>();
		
		// 按空格拆分关键字,遇到含特殊字符的关键字即停止
		String terms = keyword;
		// Splits on single spaces, so doubled spaces give empty terms, which the trim check skips;
		// a term flagged by checkSpecialChars ends the loop, so "alpha beta gamma" with beta
		// flagged yields only [alpha].
		String[] strs = terms.split(" ");
		for(String str : strs){
			if(OISEditorTool.checkSpecialChars(str)){
				break;
			}else{
				if(!str.trim().isEmpty())
					keywords.add(str);
			}
		}
		// Matches the keywords against the three comma-listed fields within the current time
		// period; the query still runs if no term survived the split.
		final List<IsView> listView = OISEditorProcessor.searchInfoByKeywords(keywords,"localtitle,UnstructData,annotation",tpid,null);

		// listView is final so this event-thread runnable can read the worker's result.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		//提示搜索结果
		if(listView==null || listView.isEmpty()){
			labelTip.setText(adapter.getLocalString("ISEditor_Search_Tip_NoResult"));
		}else{
			String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
			labelTip.setText(String.format(pattern, listView.size()));
		}
		// The pane is closed and then fully reconfigured on each search: columns, renderers, view
		// type, grouping and sort are all set before openListPane, and the rows are added only
		// after it opens.
		resultpanel.closeListPane();
		resultpanel.setShowFunctionIcon(false);
		
		IsListPaneModel model = resultpanel.getModel();
		List<Map<String,String>> list =new ArrayList<Map<String,String>>();
		Map<String,String> colMap = new HashMap<String,String>();
		
		colMap.put("name", "localtitle");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
		list.add(colMap);
		colMap = new HashMap<String,String>();
		colMap.put("name", "createdtime");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Createdtime"));
		list.add(colMap);
		colMap = new HashMap<String,String>();
		colMap.put("name", "updatedtime");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
		list.add(colMap);
		colMap = new HashMap<String,String>();
		colMap.put("name", "dsize");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
		list.add(colMap);
		colMap = new HashMap<String,String>();
		colMap.put("name", "dformat");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
		list.add(colMap);
		model.setColumnList(list);

		IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
		detailCellRender.setDoubleRowAlph(0);
		detailCellRender.setSingleRowAlph(0.1f);
		// Renderers are keyed by view type: 0 gets the detail renderer with alternating row alpha
		// 0 and 0.1, and 10 to 12 get the icon renderers.
		model.getCellRendererMap().put(0,detailCellRender);
		model.getCellRendererMap().put(12,new IsBigIconSimpleRenderer());
		model.getCellRendererMap().put(11,new IsMiddleSimpleRenderer());
		model.getCellRendererMap().put(10,new IsIconTablelCellRenderer());
		//设置显示方式
		model.setCurrentViewType(11);
		
		//resize中等图标的宽度
		List<IListView> viewList=resultpanel.getViewList();
		// Only the first IconView found gets the type-11 width; the loop stops there.
		for(int i=0;i<viewList.size();i++){
			IListView view = viewList.get(i);
			if(view instanceof IconView){
				((IconView)view).getViewModel().getIconCellWidthMap().put(11, iconW);
				break;
			}
		}
		
		//分组方式
		model.setViewGroupType(102);

		//排序方式
		model.setSortType(301);
		
		//打开列表
		resultpanel.openListPane();
		
		resultpanel.addIsList(listView);
		
		resultpanel.revalidate();
		resultpanel.setVisible(true);
		}});
		
	}
	
	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		// Only event ID 3 is handled; other list events are ignored.
		if(ilve.getEventID()==3){
			
			List<IsView> items = resultpanel.getSelectedIsViews();
			waitingComp = (JComponent)ilve.getSource();
			waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try{
				showISViewer(items);
			}catch (Exception ex){
				// A failure to open is logged, not thrown, so the click handler always returns
				// normally.
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 在OriExplorer中打开选中的信息片段
	 * @param items
	 * @throws Exception 
	 */
	public void showISViewer(List<IsView> items) throws Exception{
		// A null or empty selection does nothing, and the cursor stays as it is.
		if(items!=null && items.size()>0){
			IsView item = items.get(0);
			HashMap<String,String> tpids = getInfoTpidAppend(items);
			List<String> ids = getInfoSnippetIDAppend(items);

			HashMap<String,Object> msg = new HashMap<String,Object>();
			// percpath comes from the first selected item only, while ids and tpids cover every
			// selected item.
			msg.put("percpath", (String)item.get("inhertitle"));
			msg.put("actiontype", "open");
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("ids", ids);
			data.put("tpids", tpids);
			msg.put("data", data);
			
			// OriExplorer is launched first, so the perceptAction call that follows goes to a
			// running application.
			OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg},true);
			if(waitingComp!=null)
				waitingComp.setCursor(null);
		}
	}

	/**
	 * Adds each item id as it is, so a merged id stays comma-joined here, unlike the keys in the
	 * tpid map.
	 */
	private List<String> getInfoSnippetIDAppend(List<IsView> items) {
		List<String> idlist = new ArrayList<String>();
		for(IsView item : items){
			idlist.add(item.getId());
		}
		return idlist;
	}
	/**
	 * Maps every id part to its item's time period; for example, id "a,,b" with timeperiod t1
	 * gives {a=t1, b=t1}, and if two items share an id the later item's period wins.
	 */
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String,String> map = new HashMap<String,String>();
		for(IsView item : items){
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			if(id.contains(",")){//当info被合并之后，id由多个id以逗号连接而成
				String[] strs = id.split(",");
				for(String str : strs){
					if(str == null || str.equals(""))
						continue;
					map.put(str, tpid);
				}
			}else
				map.put(id, tpid);
		}
		return map;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {

	}
	@Override
	public void keyPressed(KeyEvent e) {
	}
	@Override
	public void keyReleased(KeyEvent e) {
		
		// Enter is handled on key release and runs the same path as the button.
		if(e.getKeyCode()==KeyEvent.VK_ENTER){
			keyword = textfield.getText();
			doSearch();
		}
	}

	/**
	 * search with a non-empty keyword, otherwise return 
	 */
	private void doSearch(){
		// A null or blank keyword returns early, so the previous results and tip stay on screen.
		if(keyword == null || keyword.trim().isEmpty())
			return;
		// The trimmed text is taken as a final snapshot, so a later edit of keyword cannot change
		// the running search.
		final String kw = keyword.trim();
		resultpanel.showWaitingMsg(adapter.getLocalString("ISEditor_Search_Tip_Searching"));
		SwingWorker worker = new SwingWorker() {
			@Override protected Object doInBackground() throws Exception {
				changeTableData(kw);
				return true;
			}
			// get() rethrows any exception from doInBackground, which is logged here; showLayer
			// still runs after a failure.
			@Override protected void done() {
				try {
					get();
				} catch (Exception ex) {
					OriLog.getLogger(OISSearchPanel.class).error(OriLog.logStack(ex));
				}
				resultpanel.showLayer();
			}
		};
		worker.execute();
	}
	public void explorerStateChanged(ExplorerEvent ee) {
		// Event types 0 and 1 are ignored; type 2 with a non-null isid removes that item on the
		// event thread.
		switch(ee.getEventType()){
		case 0:
			break;
		case 1:
			break;
		case 2:
			HashMap<String,Object> map = ee.getParams();
			String isid = null;
			if(map.get("isid")!=null)
				isid = (String)map.get("isid");
			final String sid = isid;
			if(sid!=null){
				SwingUtilities.invokeLater((new Runnable() {
					public void run() {
						resultpanel.deleteIsView(sid);
						String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
						// The count is read back from the model after the delete, so the tip
						// matches the rows that remain.
						int count = resultpanel.getModel().getDataList().size();
						labelTip.setText(String.format(pattern, count));
					}
				}));
			}
			break;
		}
		
	}
	@Override
	public Object call() {
		if(waitingComp!=null)
			waitingComp.setCursor(null);
		return true;
	}

}
