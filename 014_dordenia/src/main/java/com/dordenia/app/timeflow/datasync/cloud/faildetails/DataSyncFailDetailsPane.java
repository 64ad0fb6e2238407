/*
 * Builds a panel that lists time-flow items whose data sync failed, grouped by the fail reason
 * code the model records for each item id. init reads the received and sent item maps once, turns
 * each item into a list node, and puts it in a per-node group, a version group or an unknown
 * group. Each non-empty group gets a reason label, an optional button that asks the app manager to
 * open a settings page, and a three-column list pane, all stacked in one scroll pane below a tip
 * label. List panes forward wheel events to that scroll pane, and opening an item shows it in a
 * read-only editor; createFrame wraps such a pane in a fixed-size frame.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListPaneModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * 数据同步失败的失败详情查看面板
 * 
 */
public class DataSyncFailDetailsPane extends BasePanel implements MouseWheelListener {

	
	/**
	 * Source of every color, font, size and localized string used here; set in the constructor
	 * before init runs.
	 */
	private UIAdapterUtil adapter;
	
	/**
	 * Created at the end of init; mouseWheelMoved forwards events to it, so wheel events that
	 * arrive before init finishes have no target.
	 */
	private JScrollPane scrollPane;
	
	private JLabel failTip;
	
	/**
	 * Base spacing unit from the global sizes; all gaps and spacer heights below are multiples of
	 * it.
	 */
	private int space;
	
	/**
	 * Supplies the item caches and reason maps, and is read again when an item is opened.
	 */
	private DataSyncFailDetailsModel model;
	
	public DataSyncFailDetailsPane(DataSyncFailDetailsModel model) {
		this.model = model;
		this.adapter = UIAdapterUtil.getInstance();
		this.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		space = adapter.getGlobalBaseSize("SPACING");
		// With space 5 the row spec becomes "10[]10[]": a 10-pixel gap above the tip row and
		// another between the tip and the scroll pane, while the single column fills the width.
		this.setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[]"));
		init();
	}

	private void init(){
		failTip = new JLabel(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Tip"));
		failTip.setFont(adapter.getGlobalFont("BODY_FONT"));
		
		// Reason 1 items, keyed by the id of the parent node of each item's first path; a HashMap,
		// so the on-screen order of these groups is not fixed.
		Map<String, List<TimeFlowISNode>> disableCache = new HashMap<String, List<TimeFlowISNode>>(); 
		List<TimeFlowISNode> unversionCache = new ArrayList<TimeFlowISNode>(); 
		List<TimeFlowISNode> unknownCache = new ArrayList<TimeFlowISNode>(); 
		
		//1、分类
		for(Entry<String, TimeFlowInfo> entry : model.getRecieveDataCache().entrySet()){
			TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());
			if(model.getRecieveDataFailReason().get(entry.getKey()) == 1){
				// Splits the full path list on "}" and keeps only the first path, so an item with
				// several paths is filed under one node.
				String path = PercNodeHelper.parseNodePathList(entry.getValue().getInfoSnippet().getFullpathList(), "}").get(0);
				String nodeId = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(path));
				List<TimeFlowISNode> nodeCache =  disableCache.get(nodeId);
				if(nodeCache == null){
					nodeCache = new ArrayList<TimeFlowISNode>();
					disableCache.put(nodeId, nodeCache);
				} 
				nodeCache.add(tfNode);
			} else if(model.getRecieveDataFailReason().get(entry.getKey()) == 3){
				unversionCache.add(tfNode);
			} else if(model.getRecieveDataFailReason().get(entry.getKey()) == 2){
				unknownCache.add(tfNode);
			}
		}
		// Sent items only go to the version or unknown groups; a sent item with any other code,
		// including 1, is not shown.
		for(Entry<String, TimeFlowInfo> entry : model.getSendDataCache().entrySet()){
			TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());
			if(model.getSendDataFailReason().get(entry.getKey()) == 3){
				unversionCache.add(tfNode);
			} else if(model.getSendDataFailReason().get(entry.getKey()) == 2){
				unknownCache.add(tfNode);
			}
		}
		
		// Holds every group stacked in one full-width column with no gap between rows.
		JPanel cardsPane = new JPanel();
		cardsPane.setOpaque(false);
		cardsPane.setAutoscrolls(true);
		cardsPane.setLayout(new MigLayout("insets 0", "[100%]", "[]0[]"));
		
		int lineH = adapter.getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
		// Next free MigLayout row; each group takes three rows: spacer, cause line, list.
		int row = 0;
		//2、添加组件 已停用节点
		Font causeFont = adapter.getGlobalFont("SMALL_FONT");
		// Cause label width is sixteen small-font line heights, for example 12 × 16 = 192 pixels.
		int causeW = adapter.getStringH(causeFont)*16;
		for(Entry<String, List<TimeFlowISNode>> entry : disableCache.entrySet()){
			//空行，空出高度
			cardsPane.add(new JLabel(), "cell 0 "+row+", h "+(2 * space)+"!, span");
			row++;
			//失败原因说明
			JLabel failCause = new JLabel(this.getFailReasion(entry.getKey(), 1));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 "+row+", w "+causeW+", gapleft "+(4 * space));
			
			//去设置页面
			OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			goSetting.setText(adapter.getLocalString("TimeFlow_Sync_Fail_DISENABLED_GoSetting"));
			OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
			// Writes the private btnFont field so the button text uses the small font; if the
			// field is missing or not writable, the exception is ignored and the default font
			// stays.
			try {
				Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
				declaredField.setAccessible(true); 
				declaredField.set(cmodel, causeFont);
				
			} catch (Exception ex) {
			}
			// Minimum width is the text width plus two line heights, and minimum height is one
			// line height plus space. Both are read from the font now in the model, so this must
			// follow the reflection step.
			goSetting.setMinimumSize(new Dimension(adapter.getStringW(goSetting.getBtnFont(), goSetting.getText()) + adapter.getStringH(goSetting.getBtnFont())*2, adapter.getStringH(goSetting.getBtnFont()) + space));
			// Final copy of the key, so the anonymous listener can use it.
			final String nodeId = entry.getKey();
			goSetting.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					HashMap<String, Object> msg = new HashMap<String, Object>();
					msg.put("itemid", "OriExplorer.PipsSettingPage");
					// Takes the first parent id that starts with "1" as the page to refresh; if
					// none matches, the message carries only the item id.
					Percnode percNode = OISEditorProcessor.getPercNode("1", nodeId, false, true);
					for (String pId : percNode.getParentIdList()) {
						if (pId.startsWith("1")) {
							HashMap<String, Object> refreshData = new HashMap<String, Object>();
							refreshData.put("contentType", 5);
							refreshData.put("parentId", pId);
							msg.put("refreshPage", refreshData);
							break;
						}
					}
					// Sends the message to the OriSetting app's selectLeftMenuItem action.
					OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
				}
			});
			cardsPane.add(goSetting, "cell 0 "+row+", span");
			
			
			OTimeFlowISListPane listPane = createListPane();
			// Sorted in place before adding, so the list shows items in comparator order.
			this.sortList(entry.getValue());
			listPane.addIsList(entry.getValue());
			// Row count is the ceiling of size / 3, matching the three columns set in
			// createListPane: 7 items give 2 rows plus a remainder, so 3 rows and a minimum height
			// of 3 × lineH; 6 items give exactly 2.
			int residue1 = entry.getValue().size() % 3;
			int value1 = entry.getValue().size() / 3;
			int m2pRow = (residue1 > 0 ? value1 + 1 : value1);
			listPane.setMinimumSize(new Dimension(200, m2pRow*lineH));
			cardsPane.add(listPane, "growx, span");
			// Together with the earlier row++ this moves row past the cause line and the list.
			row += 2;
		}
		//3、添加组件 版本不支持
		if(!unversionCache.isEmpty()){
			//空行，空出高度
			cardsPane.add(new JLabel(), "cell 0 "+row+", h "+(2 * space)+"!, span");
			row++;
			
			// The node id may be null here because getFailReasion only reads it for code 1.
			JLabel failCause = new JLabel(this.getFailReasion(null, 3));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 "+row+", w "+causeW+", gapleft "+(4 * space));
			
			//去更新页面
			OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			goSetting.setText(adapter.getLocalString("TimeFlow_Sync_Fail_UNVERSION_GoSetting"));
			OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
			try {
				Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
				declaredField.setAccessible(true); 
				declaredField.set(cmodel, causeFont);
				
			} catch (Exception ex) {
			}
			goSetting.setMinimumSize(new Dimension(adapter.getStringW(goSetting.getBtnFont(), goSetting.getText()) + adapter.getStringH(goSetting.getBtnFont())*2, adapter.getStringH(goSetting.getBtnFont()) + space));
			goSetting.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					HashMap<String, Object> msg = new HashMap<String, Object>();
					// Opens the version update page, with no refresh data.
					msg.put("itemid", "OriSetting.VersionUpdatePage");
					OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
				}
			});
			cardsPane.add(goSetting, "cell 0 "+row+", span");
			
			OTimeFlowISListPane listPane = createListPane();
			this.sortList(unversionCache);
			listPane.addIsList(unversionCache);
			int residue1 = unversionCache.size() % 3;
			int value1 = unversionCache.size() / 3;
			int m2pRow = (residue1 > 0 ? value1 + 1 : value1);
			listPane.setMinimumSize(new Dimension(200, m2pRow*lineH));
			cardsPane.add(listPane, "growx, span");
			
			row += 2;
		}
		//4、添加组件 未知
		if(!unknownCache.isEmpty()){
			//空行，空出高度
			cardsPane.add(new JLabel(), "cell 0 "+row+", h "+(2 * space)+"!, span");
			row++;
			JLabel failCause = new JLabel(this.getFailReasion(null, 2));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 "+row+", w "+causeW+", gapleft "+(4 * space));
			
			//空行，空出高度
			cardsPane.add(new JLabel(), "cell 0 "+row+", h "+(causeW/16)+"!, span");
			
			OTimeFlowISListPane listPane = createListPane();
			this.sortList(unknownCache);
			listPane.addIsList(unknownCache);
			int residue1 = unknownCache.size() % 3;
			int value1 = unknownCache.size() / 3;
			int m2pRow = (residue1 > 0 ? value1 + 1 : value1);
			listPane.setMinimumSize(new Dimension(200, m2pRow*lineH));
			cardsPane.add(listPane, "growx, span");
			
			row += 2;
		}
		
		// Added before the scroll pane, so the tip takes the first layout row.
		add(failTip, "gapleft "+(2 * space)+", gapright "+(2 * space)+",span");
		
		
		
		scrollPane = new JScrollPane(cardsPane);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// No horizontal scrolling; list panes are stretched to the width by growx.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Replaces the default vertical bar with one drawn in the system blue color.
		OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, UIAdapterUtil.getInstance().getGlobalColor("SYSTEM_BLUE"));
		scrollPane.setVerticalScrollBar(scrollBar);
		add(scrollPane, "span, grow");
	}
	
	private OTimeFlowISListPane createListPane(){
		TimeFlowISListPaneModel m2pModel = this.createModel();
		// Three cells per row, which the row-count math in init relies on.
		OTimeFlowISListPane listPane = new OTimeFlowISListPane(m2pModel, 3);
		listPane.setShowFunctionIcon(false);
		listPane.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				//处理打开事件，以只读方式打开
				String cmd = e.getActionCommand();
				Object obj = e.getSource();
				// Only the "open" command with a node as source is handled; other commands are
				// ignored.
				if ("open".equalsIgnoreCase(cmd) && obj instanceof TimeFlowISNode) {
					TimeFlowISNode tfNode = (TimeFlowISNode) obj;
					// Looks up the node's id in the received cache first, then in the sent cache;
					// if neither has it, nothing opens.
					TimeFlowInfo info = model.getRecieveDataCache().get(tfNode.getTfId());
					if(info!=null){
						openReadOnlyEditor(info.getInfoSnippet());
						return;
					}
					info = model.getSendDataCache().get(tfNode.getTfId());
					if(info!=null){
						openReadOnlyEditor(info.getInfoSnippet());
						return;
					}
				}
			}
		});
		// Wheel events over a list reach mouseWheelMoved, so turning the wheel anywhere scrolls
		// the whole panel.
		listPane.addMouseWheelMovedListener(this);
		
		return listPane;
	}
	
	private void sortList(List<TimeFlowISNode> list){
		Collections.sort(list, new Comparator<TimeFlowISNode>() {

			@Override
			public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
				// Higher tfisType sorts first; within the same type, the earlier start date comes
				// first. For example, types 1, 2, 2 become 2, 2, 1.
				if (o1.getTfisType() == o2.getTfisType()) {
					return o1.getStartDate().compareTo(o2.getStartDate());
				} else if (o1.getTfisType() > o2.getTfisType()) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}
	
	/**
	 * Code 1 looks up the node by id and formats its name into the disabled-node message; code 3
	 * gives the version message; any other code gives the unknown message.
	 */
	private String getFailReasion(String nodeId, int errorType){
		if(errorType == 1){
			Percnode node = OISEditorProcessor.getPercNode("", nodeId, false, true);
			return String.format(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Node_Disabled"), node.getName());
		} else if(errorType == 3){
			return adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Version_Low");
		}else{
			return adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Unknown");
		}
	}
	
	/**
	 * A fresh model is built for each list pane, so panes share no model state.
	 */
	private TimeFlowISListPaneModel createModel(){
		TimeFlowISListPaneModel panemodel = new TimeFlowISListPaneModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowISListUtil.cellWidth);
		panemodel.setCellHeight(TimeFlowISListUtil.cellHeight);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(100);
		
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(0x55, 0x55, 0x55));
		headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
		panemodel.setTableHeaderCellRenderer(headerRender);
		
		IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
		detailCellRender.setDoubleRowAlph(0f);
		detailCellRender.setSingleRowAlph(0.1f);
		panemodel.getCellRendererMap().put(0, detailCellRender);
		
		// Keys 10, 11 and 12 each get their own renderer instance built with the same argument.
		panemodel.getCellRendererMap().put(12, new DataSyncFailDetailsRender(3));
		panemodel.getCellRendererMap().put(11, new DataSyncFailDetailsRender(3));
		panemodel.getCellRendererMap().put(10, new DataSyncFailDetailsRender(3));
		
		panemodel.setViewGroupType(100);
		// Each map pairs an internal column name with its localized header text; list order is the
		// column order.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> colMap = new HashMap<String, String>();
		colMap.put("name", "localtitle");
		colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Localtitle"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "createdtime");
		colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Createdtime"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "updatedtime");
		colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Updatedtime"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "dsize");
		colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Dsize"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "dformat");
		colMap.put("sname", adapter.getLocalString("TimeFLow_Search_TableHeader_Dformat"));
		list.add(colMap);
		panemodel.setColumnList(list);
				
		return panemodel;
	}
	
	/**
	 * Before the editor closes, its panel clears its temp file. lockFrame is given the frame that
	 * contains this pane.
	 */
	public void openReadOnlyEditor(InfoSnippet info) {
		final TimeFlowEditor editor = TimeFlowEditorFactory.newReadOnlyEditor(info, true);
		editor.setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
				editor.getPanel().clearTempFile();
			}

			@Override
			public void doAfterClose() {
			}
		});
		editor.lockFrame(FrameUtil.getParentFrame(this));
	}
	
	/**
	 * Builds a frame whose size comes from the local base sizes. A null pane leaves the frame
	 * without content, and both close hooks do nothing.
	 */
	public static TimeFlowListFrame createFrame(String title, BasePanel pane) {
		TimeFlowListFrame normalframe = new TimeFlowListFrame(title, "TimeFlowFrame", true, new boolean[] { false, false, true });
		normalframe.setIconifiable(false);
		normalframe.setMaximizable(false);
		normalframe.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("TF_DATASYNC_FAIL_DETAIL_WIDTH"), UIAdapterUtil.getInstance().getLocalBaseSize("TF_DATASYNC_FAIL_DETAIL_HEIGHT"));

		if (pane != null) {
			normalframe.setPane(pane);
		}

		normalframe.setFrameExecuter(new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {

			}

			@Override
			public void doAfterClose() {

			}

		});
		return normalframe;
	}

	/**
	 * 鼠标滚轮滚动
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Re-dispatches the same event to the outer scroll pane, which scrolls its viewport.
		scrollPane.dispatchEvent(e);
	}
}
