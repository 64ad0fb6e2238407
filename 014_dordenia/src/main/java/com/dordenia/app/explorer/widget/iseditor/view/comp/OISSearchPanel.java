/*
 * Implements a search panel: a text field, a button, a tip label and a result list pane, all
 * placed by hand. The button, the Enter key and clearing the field all store the field's text in
 * keyword and call doSearch. doSearch runs changeTableData on a SwingWorker thread, which queries
 * info snippets, merges serial and version groups into the results and fixes titles. It then posts
 * the pane's column, renderer and data setup to the event thread. The panel also registers as an
 * explorer listener so deletions and group changes elsewhere are applied to the shown results, and
 * a list event with ID 3 sends the selection to the OriExplorer application.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.GroupIsViewTranser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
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
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Acts as its own action, key, input-clear, list-view and explorer listener, and as a Callable
 * whose call() restores the cursor of waitingComp.
 */
@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class OISSearchPanel extends JPanel implements ActionListener, IsListViewListener, KeyListener,
		InputClearListener, ExplorerListener, Callable {
	private OTextField textfield;
	private OButtonEx btnSearch;
	private OIsListPane resultpanel;
	private JLabel labelTip;
	// Set from the text field before every search and read by the background worker; doSearch
	// turns a null or blank value into an empty string, which searches for everything.
	private String keyword;
	private int space;
	private int compH;
	// Cell width used by the middle-icon view (mode 11), taken from the connect width minus ten
	// spacings; for example, a width of 400 with spacing 4 gives 360.
	private int iconW = 0;

	private UIAdapterUtil adapter;
	// 正在执行鼠标反馈的组件
	private JComponent waitingComp;

	// Uses absolute layout, so every child gets its size only from the overridden setBounds, and a
	// panel never sized by its parent shows nothing.
	public OISSearchPanel() {
		super();
		// 设置布局为绝对布局
		this.setLayout(null);
		// 设置背景透明
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		iconW = LayoutUtil.getConnectWidth() - space * 10;
		textfield = new OTextField();
		textfield.setCaption(adapter.getLocalString("ISEditor_Search_Caption"));
		textfield.addKeyListener(this);
		textfield.addInputClearListener(this);
		btnSearch = new OButtonEx(adapter.getLocalString("ISEditor_Search_Button"),
				OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSearch.setActionCommand("SEARCH");
		btnSearch.addActionListener(this);
		labelTip = new JLabel();
		labelTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		labelTip.setForeground(adapter.getGlobalColor("WHITE"));
		labelTip.setHorizontalAlignment(JLabel.LEFT);
		resultpanel = new OIsListPane();
		resultpanel.getModel().setCurrentViewType(11); // 使用中等大小图标显示列表
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer(); // 表头样式
		headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND")); // 设置表头背景色
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		// Integer arithmetic, so a SPACING of 5 gives a header space of 7 (5*3/2) and a text space
		// of 10.
		headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(adapter.getGlobalColor("WHITE")); // 设置表头文本色
		resultpanel.getModel().setTableHeaderCellRenderer(headerRender);
		resultpanel.setVisible(true);
		resultpanel.setOpaque(false);
		resultpanel.setShowFunctionIcon(false);
		resultpanel.addIsListViewListener(this);
		// 加入编辑器事件监听器
		OISEditorProcessor.addExplorerListener(this);

		add(textfield);
		add(btnSearch);
		add(labelTip);
		add(resultpanel);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Lays out one row with the field on the left and the button on the right, the tip label
		// under it and the result pane filling the rest. With width 400, space 5, compH 30 and a
		// 80x30 button: contentW is 380, the button sits at x 310, y 10, the field is 295 wide,
		// the label is at y 45 and the pane at y 80 with height h-90.
		super.setBounds(x, y, width, height);
		int contentW = width - space * 4;
		btnSearch.setBounds(width - space * 2 - btnSearch.getDefaultSize().width, space * 2
				+ (compH - btnSearch.getDefaultSize().height) / 2, btnSearch.getDefaultSize().width,
				btnSearch.getDefaultSize().height);
		textfield.setBounds(space * 2, space * 2, contentW - btnSearch.getDefaultSize().width - space, compH);
		labelTip.setBounds(space * 2, textfield.getBounds().y + textfield.getBounds().height + space, contentW,
				btnSearch.getDefaultSize().height);
		resultpanel.setBounds(space * 2, btnSearch.getBounds().y + btnSearch.getBounds().height * 2 + space * 2,
				contentW, height - btnSearch.getDefaultSize().height * 2 - space * 6);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// SEARCH is the only action command set in this class, on the button.
		if (command.equals("SEARCH")) {
			keyword = textfield.getText();
			doSearch();
		}
	}

	// Runs on the worker thread: the search and the group merging happen here in order, and only
	// the UI changes are posted to the event thread through invokeLater.
	private void changeTableData(final String keyword) {
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		// Only the keyword and the current time period vary; the other filters are passed as empty
		// strings and zeros.
		final List<IsView> listView = OISEditorProcessor.searchInfoSnippets(keyword, "", "", "", 0, 0, tpid);
		// Changes listView in place, removing grouped items and adding group entries, before the
		// titles are adjusted.
		searchGroupAppend(listView, keyword, tpid);
		for (IsView isView : listView) {
			// Only top-level entries get their titles suffixed; children already inside group
			// entries are not passed through requireGroupToTitle.
			requireGroupToTitle(isView);
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (listView != null && listView.isEmpty() == false) {
					String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
					// The count is the number of top-level entries, so each group counts as one
					// result however many children it holds.
					labelTip.setText(String.format(pattern, listView.size()));
				} else {
					labelTip.setText(adapter.getLocalString("ISEditor_Search_Tip_NoResult"));
				}
				// The pane is closed while its columns, renderers and view type are replaced, and
				// reopened before the data is added, so the new list is rendered with the new
				// setup.
				resultpanel.closeListPane();
				resultpanel.setShowFunctionIcon(false);
				IsListPaneModel model = resultpanel.getModel();
				// Each column map pairs a data field key ("name") with its localized header
				// ("sname") for the detail table mode.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> colMap = new HashMap<String, String>();
				colMap.put("name", "localtitle");
				colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "createdtime");
				colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Createdtime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "updatedtime");
				colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dsize");
				colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
				list.add(colMap);
				colMap = new HashMap<String, String>();
				colMap.put("name", "dformat");
				colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
				list.add(colMap);
				// --> 表格模式下的字段设置
				model.setColumnList(list);
				IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
				detailCellRender.setDoubleRowAlph(0.0f);
				detailCellRender.setSingleRowAlph(0.1f);
				// 详细表格模式下的cellrender
				model.getCellRendererMap().put(0, detailCellRender);
				// 大图标模式下的cellrender
				((Map) model.getCellRendererMap()).put(12, new IsBigIconSimpleRenderer());
				IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
				// 按空白拆分关键字，用于高亮显示
				List<String> keysList = Utils.changeStringToList(keyword, "\\s+");
				// The middle-icon renderer receives the split keywords so it can highlight them;
				// with an empty keyword the key list comes from splitting an empty string.
				middleSimpleRenderer.setKeys(keysList);
				// 中图标模式下的cellrender
				((Map) model.getCellRendererMap()).put(11, middleSimpleRenderer);
				// 小图标模式下的cellrender
				((Map) model.getCellRendererMap()).put(10, new IsIconTablelCellRenderer());
				// --> 最后需要设置当前模式，列表栏目，图标栏目，详细表格栏目的初始化内容
				model.setCurrentViewType(11); // 使用中等大小图标显示列表
				List<IListView> viewList = resultpanel.getViewList();
				// Only the first IconView found gets the width for mode 11, then the loop stops.
				for (int i = 0; i < viewList.size(); i++) {
					IListView view = viewList.get(i);
					if (view instanceof IconView) { // 图标段大小
						((IconView) view).getViewModel().getIconCellWidthMap()
								.put(11, iconW);
						break;
					}
				}
				// 设置分组类型
				model.setViewGroupType(102);
				// 设置排序方式
				model.setSortType(301);
				resultpanel.openListPane();
				// Data is added after openListPane, once the renderers and view type chosen above
				// are in place.
				resultpanel.addIsList(listView);
				resultpanel.revalidate();
				resultpanel.setVisible(true);
			}
		});

	}

	// Works in three stages. First it moves every result that has a serial or version group ID out
	// of resultList into groupInfo. Then it builds a group entry for each serial and version group
	// matching the keyword. Finally it either nests the moved items under their groups (empty
	// keyword) or puts them back flat before the groups.
	private void searchGroupAppend(List<IsView> resultList, String keyStr, String tpid) {
		int npage = 1;
		// Page size for fetching group children; a group with 25000 children is read as 10000,
		// 10000, then 5000, and the short page ends the loop.
		int nPerpgae = 10000;
		List<IsView> groupViews = new ArrayList<IsView>();
		List<IsView> groupInfo = new ArrayList<IsView>();
		for (Iterator<IsView> it = resultList.iterator(); it.hasNext();) {
			IsView isView = it.next();
			String groupId = getGroupId(isView);
			if ((groupId != null) && !groupId.isEmpty()) {
				groupInfo.add(isView);
				// Removing through the iterator is required here; calling resultList.remove inside
				// this loop would throw ConcurrentModificationException.
				it.remove();
			}
		}
		List<SerialGroup> lookserialgroups = OISEditorProcessor.lookSerialGroup(keyStr);
		if (lookserialgroups != null) {
			for (SerialGroup serialGroup : lookserialgroups) {
				IsView groupView = GroupIsViewTranser.transformSerialGroup(serialGroup);
				groupViews.add(groupView);
				// With an empty keyword no children are fetched here; the groups are filled later
				// from the items taken out of resultList.
				if (keyStr.isEmpty())
					continue;
				List<IsView> children = groupView.getIsViews();
				// append group info
				for (npage = 1;; npage++) {
					// Filter text built from the group ID in quotes; an exactly full page leads to
					// one more request, which comes back empty and stops the loop.
					List<IsView> more = OISEditorProcessor.lookISLists("serialgroupid='"
							+ serialGroup.getId() + "'", tpid, npage, nPerpgae);
					children.addAll(more);
					if (more.isEmpty()) {
						break;
					}
					if ((more.size() < nPerpgae)) {
						break;
					}
				}
			}
		}

		List<VersionGroup> lookversiongrops = OISEditorProcessor.lookVersionGroup(keyStr);
		if (lookversiongrops != null) {
			for (VersionGroup versionGroup : lookversiongrops) {
				IsView groupView = GroupIsViewTranser.transformVersionGroup(versionGroup);
				groupViews.add(groupView);
				if (keyStr.isEmpty())
					continue;
				List<IsView> children = groupView.getIsViews();
				// append group info
				for (npage = 1;; npage++) {
					List<IsView> more = OISEditorProcessor.lookISLists("versiongroupid='"
							+ versionGroup.getId() + "'", tpid, npage, nPerpgae);
					children.addAll(more);
					if (more.isEmpty()) {
						break;
					}
					if ((more.size() < nPerpgae)) {
						break;
					}
				}
			}
		}

		// With an empty keyword, each moved item is added to the children of the group whose ID
		// matches its group ID, and only the group entries go back into resultList. Items whose
		// group matched no returned group stay in groupInfo and are not added.
		if ((!groupViews.isEmpty()) && keyStr.isEmpty()) {
			for (IsView groupView : groupViews) {
				List<IsView> subList = groupView.getIsViews();
				String groupId;
				for (Iterator<IsView> it = groupInfo.iterator(); it.hasNext();) {
					IsView isView = it.next();
					groupId = getGroupId(isView);
					// getGroupId cannot return null here, because only items with a non-empty
					// group ID were put in groupInfo.
					if (!groupId.equals(groupView.getId()))
						continue;
					subList.add(isView);
					it.remove();
				}
			}
			resultList.addAll(groupViews);
		} else {
			// With a keyword, the grouped items come back as flat results, followed by the group
			// entries whose children were fetched by paging above.
			resultList.addAll(groupInfo);
			resultList.addAll(groupViews);
		}

	}

	// Appends "_" plus the serial number or version to the title of a plain item of either group
	// info type; for example, "Report" with serialno 3 becomes "Report_3". The title is changed in
	// place, so a second call would add a second suffix.
	private void requireGroupToTitle(IsView isView) {

		if (!isView.isGroup()) {
			int infoType = (Integer) isView.get("infotype");
			// 对于序列/版本信息，在标题后添加序号或版本号
			if (infoType == InfoType.GROUP_SERIAL.getCode()) {
				isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("serialno"));

			} else if (infoType == InfoType.GROUP_VERSION.getCode()) {
				isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("version"));
			}
		}
	}

	// Prefers the serial group ID and falls back to the version group ID only when the serial one
	// is null or empty; the result can still be null or empty.
	private String getGroupId(IsView isView) {
		String groupId = null;
		groupId = (String) isView.get("serialgroupid");
		if (groupId == null || groupId.isEmpty()) {
			groupId = (String) isView.get("versiongroupid");
		}
		return groupId;
	}

	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		// 打开所选资讯
		if (ilve.getEventID() == 3) {
			// Only the first selected item decides the branch: a group opens its children (or the
			// empty group), while a plain item opens every selected item.
			List<IsView> items = resultpanel.getSelectedIsViews();
			// items中包含的是isview数据源

			waitingComp = (JComponent) ilve.getSource();
			try {
				if (!items.isEmpty()) {
					IsView isView = items.get(0);
					if (isView.isGroup()) {// 分组非空时打开分组下的所有资讯，否则打开空分组
						if (!isView.getIsViews().isEmpty()) {
							showISViewer(isView.getIsViews());
						} else {
							showEmptyGroupViewer(isView);
						}
					} else {
						showISViewer(items);
					}

				}
			} catch (Exception ex) {
				// Failures while opening are logged and not passed on, so the list keeps working.
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}

	}

	// Needs waitingComp to be set beforehand, as isListViewClicked does. The message carries the
	// first item's inhertitle as percpath plus all IDs and their time periods; the explorer app is
	// started first, then perceptAction is run with the message.
	public void showISViewer(List<IsView> items) throws Exception {
		if (items != null && items.size() > 0) {
			// 鼠标反馈
			waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// 生产msg
			IsView item = items.get(0);
			HashMap<String, String> tpids = getInfoTpidAppend(items);
			List<String> ids = getInfoSnippetIDAppend(items);
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("percpath", (String) item.get("inhertitle"));
			msg.put("actiontype", "open");
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("ids", ids);
			data.put("tpids", tpids);
			msg.put("data", data);
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg },
					true);
			if (waitingComp != null) {
				waitingComp.setCursor(null);
			}

		}
	}

	// Builds the percpath from the perc node of the group's nodeid and passes the group entry
	// itself, since there are no child IDs to send.
	public void showEmptyGroupViewer(IsView groupView) throws Exception {
		// 鼠标反馈
		waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// 生产消息
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("1",
				(String) groupView.get("nodeid"), false, false).getFullPathList()));
		msg.put("actiontype", OISEditorFactory.OISEditorType.OPEN);
		msg.put("group", groupView);
		OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
	}

	// IDs are copied as they are, so a comma-joined group ID stays a single entry here, unlike in
	// getInfoTpidAppend.
	private List<String> getInfoSnippetIDAppend(List<IsView> items) {
		List<String> idlist = new ArrayList<String>();
		for (IsView item : items) {
			String id = item.getId();
			idlist.add(id);
		}
		return idlist;

	}

	// Maps each ID to its item's time period, splitting comma-joined IDs into parts; for example,
	// ID "a,,b" with period "t1" gives a→t1 and b→t1, skipping the empty part. When an ID repeats,
	// the later item's period wins.
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (IsView item : items) {
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			// 处理分组
			if (id.contains(",")) {
				String[] strs = id.split(",");
				for (String str : strs) {
					if (str != null && !str.equals("")) {
						map.put(str, tpid);
					}
				}
			} else {
				map.put(id, tpid);
			}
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
		// Enter on key release runs the same path as the search button.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			keyword = textfield.getText();
			doSearch();
		}
	}

	private void doSearch() {
		if (keyword == null || keyword.trim().isEmpty()) {
			keyword = ""; // 这里查询为空，则显示所有的资讯~
		}
		// Shown on the event thread before the worker starts, so the waiting message appears right
		// away.
		resultpanel.showWaitingMsg(adapter.getLocalString("ISEditor_Search_Tip_Searching"));
		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				// The keyword field is read again here on the worker thread and trimmed before
				// searching.
				changeTableData(keyword.trim());
				return true;
			}

			@Override
			protected void done() {
				// get() rethrows any exception from doInBackground, so search failures end up in
				// the log; focus and the pane layer are restored either way.
				try {
					get();
				} catch (Exception ex) {
					OriLog.getLogger(OISSearchPanel.this.getClass()).error(OriLog.logStack(ex));
				}
				textfield.requestFocus(true);
				resultpanel.showLayer();
			}

		};
		worker.execute();
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {

		// Each branch reads the event parameters on the calling thread and posts the list changes
		// to the event thread, because they touch the pane model.
		if (ee.getEventType() == 2) {
			// 资讯删除
			HashMap<String, Object> map = ee.getParams();
			String isid = null;
			if (map.get("isid") != null) {
				isid = (String) map.get("isid");
			}
			final String sid = isid;
			if (sid != null) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						// Removes the matching top-level entry, then scans again, because the
						// deletion changed the data list.
						for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							if (isView.getId().equals(sid)) {
								resultpanel.deleteIsView(sid);
								break;
							}
						}

						dataList = resultpanel.getModel().getDataList();
						// 查找分组，删除其中的资讯
						groupLoop: for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							if (isView.isGroup()) {
								for (Iterator<IsView> it = isView.getIsViews().iterator(); it
										.hasNext();) {
									IsView infoView = it.next();
									if (infoView.getId().equals(sid)) {
										it.remove();
										resultpanel.updateIsView(isView);
										break groupLoop;
									}
								}
							}
						}

						int count = resultpanel.getModel().getDataList().size();
						// Recomputed from the top-level list size, in the same way as the count
						// shown after a search.
						labelTip.setText(String.format(
								adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));

					}
				});

			}

		} else if (ee.getEventType() == 14 || ee.getEventType() == 17) {
			// 分组删除：移除分组并放回其中的资讯
			final HashMap<String, Object> map = ee.getParams();
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					IsView groupView = null;
					// Anything that is not a SerialGroup is cast to VersionGroup.
					if (map.get("group") instanceof SerialGroup) {
						groupView = GroupIsViewTranser.transformSerialGroup((SerialGroup) map
								.get("group"));
					} else {
						groupView = GroupIsViewTranser.transformVersionGroup((VersionGroup) map
								.get("group"));
					}
					if (groupView != null) {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							// The removed group's children are added back as top-level results, so
							// they stay listed.
							if (isView.getId().equals(groupView.getId())) {
								resultpanel.deleteIsView(isView.getId());
								resultpanel.addIsList(isView.getIsViews());
								break;
							}
						}
					}
					int count = resultpanel.getModel().getDataList().size();
					labelTip.setText(String.format(
							adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));

				}
			});

		} else if (ee.getEventType() == 13 || ee.getEventType() == 16) {
			// 分组变更：更新分组及其资讯的序号
			final HashMap<String, Object> map = ee.getParams();
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					IsView groupView = null;
					if (map.get("group") instanceof SerialGroup) {
						SerialGroup serialGroup = (SerialGroup) map.get("group");
						groupView = GroupIsViewTranser.transformSerialGroup(serialGroup);
					} else {
						VersionGroup versionGroup = (VersionGroup) map.get("group");
						groupView = GroupIsViewTranser.transformVersionGroup(versionGroup);
					}

					// The fresh group entry built from the event gets the old entry's children,
					// which are then renumbered from the group's infoIds before the entry is
					// replaced. Top-level items of that group are renumbered after that.
					if (groupView != null) {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView old = dataList.get(i);
							if (old.getId().equals(groupView.getId())) {
								groupView.getIsViews().addAll(old.getIsViews());
								updateGroupSortnums(groupView);
								resultpanel.updateIsView(groupView);
								break;
							}
						}

						updateGroupInfoSortnum(groupView, dataList);
					}

					int count = resultpanel.getModel().getDataList().size();
					labelTip.setText(String.format(
							adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));

				}
			});
		}
	}

	// Gives each child its 1-based position in infoIds as sortnum, and as serialno for a serial
	// group; with infoIds [x, y, z], child y gets 2. Children not listed in infoIds keep their
	// values.
	private void updateGroupSortnums(IsView groupView) {
		final List<String> infoIds = (List<String>) groupView.get("infoIds");
		if ((infoIds == null) || (infoIds.isEmpty())) {
			return;
		}
		if ((groupView.getIsViews() == null) || groupView.getIsViews().isEmpty()) {
			return;
		}
		for (int i = 0; i < infoIds.size(); i++) {
			final String infoId = infoIds.get(i);
			for (IsView isView : groupView.getIsViews()) {
				if (!isView.getId().equals(infoId))
					continue;
				if (groupView.isSerialGroup()) {
					isView.getViewfields().put("serialno", i + 1);
				}
				isView.getViewfields().put("sortnum", i + 1);
				break;
			}
		}
	}

	// Applies the same numbering to top-level items and, for serial groups, rewrites the title
	// suffix after the last "_". For example, "Report_3" at index 0 becomes "Report_1", while a
	// title with no "_" becomes just "1", since lastIndexOf returns -1.
	private void updateGroupInfoSortnum(IsView org, List<IsView> dataList) {

		final List<String> infoIds = (List<String>) org.get("infoIds");

		if ((infoIds == null) || infoIds.isEmpty()) {
			return;
		}
		if ((dataList == null) || dataList.isEmpty()) {
			return;
		}
		for (int i = 0; i < infoIds.size(); i++) {
			final String infoId = infoIds.get(i);
			for (IsView g : dataList) {
				if (!g.getId().equals(infoId)) {
					continue;
				}
				if (org.isSerialGroup()) {
					g.getViewfields().put("serialno", i + 1);
				}
				g.getViewfields().put("sortnum", i + 1);
				if (org.isSerialGroup()) {
					String oldTitle = g.get("localtitle").toString();
					g.getViewfields().put(
							"localtitle",
							oldTitle.substring(0, oldTitle.lastIndexOf("_") + 1) + (i + 1));
				}
				resultpanel.updateIsView(g);
				break;
			}
		}

	}

	// Lets other code reset the wait cursor after an open finishes; it always returns true.
	@Override
	public Object call() {
		// 恢复等待组件的鼠标样式
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
		return true;
	}

	@Override
	public void inputCleared(InputClearEvent ice) {
		// Clearing the field leaves its text empty, so this runs a search for all info.
		keyword = textfield.getText();
		doSearch();
	}
}
