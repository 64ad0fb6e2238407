/*
 * Gives the user a keyword search over info snippets. Results are listed in an OIsListPane, with
 * snippets that belong to a serial or version group gathered under that group. Enter, the search
 * button or clearing the field all lead to doSearch. doSearch runs changeTableData on a
 * SwingWorker, and changeTableData hands the table rebuild back to the event thread, where
 * searchCount lets only the newest search show its results. Clicks open items through OAppManager
 * or show a "more" popup whose action is passed on as a property change. Explorer events delete,
 * regroup or renumber rows so the list stays in step with edits made elsewhere.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Its call() only clears the wait cursor on waitingComp and returns true.
 */
public class OISSearchPanel extends JPanel implements ActionListener,
		IsListViewListener, KeyListener, InputClearListener, ExplorerListener,
		Callable {

	/**
	 * Action command of the search button, handled in actionPerformed.
	 */
	public static final String CMD_SEARCH = "SEARCH";
	/**
	 * Action command of the popup menu item, and also the property name fired to property
	 * listeners, with the clicked cell's data as the new value.
	 */
	public static final String CMD_ADD_INFO_RELEATION = "add_info_releation";
	/**
	 * 查询关键字
	 */
	private OTextField textfield;

	/**
	 * 查询按钮
	 */
	private OButtonEx btnSearch;

	/**
	 * 查询结果
	 */
	private OIsListPane resultpanel;

	/**
	 * Sits under the text field and shows the searching, no-result or result-count text.
	 */
	private JLabel labelTip;

	/**
	 * 查询输入框的key
	 */
	private String keyword;

	/**
	 * UI比例系数
	 */
	private int space;
	/**
	 * Height of the text field row, which setBounds also uses to centre the button vertically.
	 */
	private int compH;
	/**
	 * Width given to each icon cell of view type 11, and the basis for placing the more button
	 * inside a cell. For example, a connect width of 300 with space 4 gives 300 - 40 = 260.
	 */
	private int iconW = 0;

	private UIAdapterUtil adapter;

	// 打开信息时显示等待光标的组件
	private JComponent waitingComp;
	/**
	 * Stays null until the first search result is shown on the event thread. isInMoreBtn, isGroup
	 * and showMorePopupMenu all read it, so they only work once a search has filled the table.
	 */
	private IconView iconViewMiddle;
	/**
	 * Its size is fixed here, but its position is rewritten for each hit test, so it holds
	 * whatever cell was tested last.
	 */
	private Rectangle rectMoreBtn;
	/**
	 * Built on first use and dropped by setInfo, so the enabled state of its item follows the
	 * current info.
	 */
	private OPopupMenu popupMenuMore;
	/**
	 * Cell data of the last non-group cell whose more button was clicked; it is sent on when the
	 * menu item fires.
	 */
	private BasicViewData data;

	/**
	 * When null, the add-content menu item is built disabled.
	 */
	private InfoSnippet info;

	// Counts the searches started on the event thread; only the latest one shows its results.
	private int searchCount;

	public OISSearchPanel(InfoSnippet info) {
		super();
		this.info = info;
		// With a null layout, the children are placed only by the setBounds override below.
		this.setLayout(null);
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

		// Ten spacings narrower than the connect width.
		iconW = LayoutUtil.getConnectWidth() - space * 10;

		// 输入框
		textfield = new OTextField();
		textfield.setCaption(adapter.getLocalString("ISEditor_Search_Caption"));
		textfield.addKeyListener(this);
		// Enter in the field and clearing the field both lead to doSearch, like the button.
		textfield.addInputClearListener(this);

		// 按钮
		btnSearch = new OButtonEx(adapter.getLocalString("ISEditor_Search_Button"),
			OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSearch.setActionCommand(CMD_SEARCH);
		btnSearch.addActionListener(this);

		labelTip = new JLabel();
		labelTip.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		labelTip.setForeground(adapter.getGlobalColor("WHITE"));
		labelTip.setHorizontalAlignment(JLabel.LEFT);

		// 显示结果Table
		resultpanel = new OIsListPane();
		// The same view type code is registered with the cell renderer and the icon width map in
		// changeTableData.
		resultpanel.getModel().setCurrentViewType(11);
		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(adapter.getGlobalColor("QUERY_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
		resultpanel.getModel().setTableHeaderCellRenderer(headerRender);

		// detail中更多功能按钮
		Image imageMoreBtn = adapter.getLocalImage("/isEditor/content/func_more.png");
		rectMoreBtn = new Rectangle();
		// Only the size is set here: the image size plus one spacing on each axis.
		rectMoreBtn.width = imageMoreBtn.getWidth(null) + space;
		rectMoreBtn.height = imageMoreBtn.getHeight(null) + space;

		resultpanel.setVisible(true);
		resultpanel.setOpaque(false);
		resultpanel.setShowFunctionIcon(false);
		resultpanel.addIsListViewListener(this);

		// Registers with OISEditorProcessor so that explorer events reach explorerStateChanged.
		OISEditorProcessor.addExplorerListener(this);

		add(textfield);
		add(btnSearch);
		add(labelTip);
		add(resultpanel);
	}

	/**
	 * detail中更多功能<br>
	 * 
	 * @param p
	 */
	private void showMorePopupMenu(Point p) {
		// The popup is built once and reused until setInfo clears it.
		if (popupMenuMore == null) {
			popupMenuMore = new OPopupMenu();

			// 添加内容
			OMenuItem menuItem = new OMenuItem(adapter.getLocalString("Pips_Menu_AddContent"));
			menuItem.setActionCommand(CMD_ADD_INFO_RELEATION);
			menuItem.addActionListener(this);
			menuItem.setIcon(new ImageIcon(adapter.getLocalImage("/isEditor/addreleation.png")));
			((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
					.getLocalImage("/isEditor/addreleation.png")));
			((OMenuItemModel) menuItem.getModel()).setBgHoverColor(adapter
					.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			((OMenuItemModel) menuItem.getModel()).setBgSelectedColor(adapter
					.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			((OMenuItemModel) menuItem.getModel()).setBgPressedColor(adapter
					.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			((OMenuItemModel) menuItem.getModel()).setTxtPressedColor(adapter.getGlobalColor("BLACK"));
			// The enabled state is fixed when the menu is built, which is why setInfo throws the
			// menu away.
			if (info == null) {
				menuItem.setEnabled(false);
			}
			popupMenuMore.add(menuItem);

			// The width is fixed at 25 spacings, and the height comes from the menu's preferred
			// size.
			popupMenuMore.setPopupSize(space * 25, popupMenuMore.getPreferredSize().height);
		}
		// List和詳細では座標の取り方が違う
		Point scroll = iconViewMiddle.getScrollPane().getViewport().getViewPosition();
		popupMenuMore.show(iconViewMiddle, p.x, p.y - scroll.y);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// A margin of two spacings on each side. With width 400 and space 4, contentW is 384.
		int contentW = width - space * 4;

		// The button is right-aligned and centred inside the compH row. With a default size of
		// 80x24 and compH 30, it lands at x 312, y 8 + 3 = 11.
		btnSearch.setBounds(width - space * 2 - btnSearch.getDefaultSize().width, space * 2
				+ (compH - btnSearch.getDefaultSize().height) / 2, btnSearch.getDefaultSize().width,
				btnSearch.getDefaultSize().height);
		// The text field fills what the button leaves, minus a one-spacing gap: 384 - 80 - 4 =
		// 300.
		textfield.setBounds(space * 2, space * 2, contentW - btnSearch.getDefaultSize().width - space, compH);
		labelTip.setBounds(space * 2, textfield.getBounds().y + textfield.getBounds().height + space, contentW,
				btnSearch.getDefaultSize().height);
		// The list starts two button heights plus two spacings below the button's top. With height
		// 600, that is y 11 + 48 + 8 = 67 and height 600 - 48 - 24 = 528.
		resultpanel.setBounds(space * 2, btnSearch.getBounds().y + btnSearch.getBounds().height * 2 + space * 2,
				contentW, height - btnSearch.getDefaultSize().height * 2 - space * 6);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(CMD_SEARCH)) {
			// The text is read on the event thread, before the worker starts.
			keyword = textfield.getText();
			doSearch();
		} else if (command.equals(CMD_ADD_INFO_RELEATION)) {
			// Because the old value is null, the event always reaches listeners, even when data is
			// null.
			firePropertyChange(CMD_ADD_INFO_RELEATION, null, data);
		}
	}

	/**
	 * 根据关键字查询出匹配的信息片并显示到table当中
	 */
	private void changeTableData(String keyword, final int count) {
		// Runs on the SwingWorker's thread, so the queries and the grouping happen off the event
		// thread. Every UI change waits for the invokeLater below.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		// Only the keyword and the current time period narrow this query.
		final List<IsView> listView = OISEditorProcessor.searchInfoSnippets(keyword, "", "", "", 0, 0, tpid);
		// 添加所属的信息组
		searchGroupAppend(listView, keyword, tpid);
		// 以组名作为信片名称
		for (IsView isView : listView) {
			// Runs after searchGroupAppend, so only items left at the top level get a suffix;
			// group entries are skipped inside the method.
			requireGroupToTitle(isView);
		}
		// By the time this runs, a newer search may have raised searchCount, and then this result
		// is thrown away.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		if (count != searchCount) {
			return;
		}
		if (listView == null || listView.isEmpty()) {
			labelTip.setText(adapter.getLocalString("ISEditor_Search_Tip_NoResult"));
		} else {
			String pattern = adapter.getLocalString("ISEditor_Search_Tip_ShowResult");
			labelTip.setText(String.format(pattern, listView.size()));
		}
		// The pane is closed while its model is reconfigured and opened again before the rows are
		// added.
		resultpanel.closeListPane();
		resultpanel.setShowFunctionIcon(false);
		IsListPaneModel model = resultpanel.getModel();
		// 多列表头的处理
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
		model.setColumnList(list);

		IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
		// The renderer gets the keyword split at runs of whitespace, so "park  2007" gives
		// ["park", "2007"].
		middleSimpleRenderer.setKeys(Utils.changeStringToList(keyword, "\\s+"));
		((Map) model.getCellRendererMap()).put(11, middleSimpleRenderer);

		model.setCurrentViewType(11);

		// Takes the first IconView in the pane's views.
		List<IListView> viewList = resultpanel.getViewList();
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			if (!(view instanceof IconView)) {
				continue;
			}
			// The mouse-motion listener is attached only on the first search, so repeated searches
			// do not stack listeners on the table.
			if (iconViewMiddle == null) {
				iconViewMiddle = (IconView) view;
				iconViewMiddle.getTable().addMouseMotionListener(new MouseMotionAdapter() {
					@Override
					public void mouseMoved(MouseEvent e) {
						// The hand cursor shows only over the more button of a non-group cell,
						// matching the clicks that isListViewClicked accepts.
						if (isInMoreBtn(e.getPoint()) && !isGroup(e.getPoint())) {
							iconViewMiddle.getTable().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							iconViewMiddle.getTable().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
				});
			}
			iconViewMiddle = (IconView) view;
			iconViewMiddle.getViewModel().getIconCellWidthMap().put(11, iconW);
			break;
		}
		// A first position based on the table row height; isInMoreBtn recomputes it from each
		// cell's own height.
		rectMoreBtn.x = iconW - space - rectMoreBtn.width;
		rectMoreBtn.y = iconViewMiddle.getTable().getRowHeight() - space - rectMoreBtn.height;
		iconViewMiddle.getTable().getViewModel().setShowMoreBtn(true);
		model.setViewGroupType(102);
		model.setSortType(301);
		resultpanel.openListPane();
		resultpanel.addIsList(listView);
		resultpanel.revalidate();
		resultpanel.setVisible(true);
		}});

	}

	/**
	 * 查询信息组，并显示到组名下<br>
	 * 
	 * @param resultList
	 * @param keyStr
	 * @param tpid
	 */
	@SuppressWarnings("unchecked")
	private void searchGroupAppend(List<IsView> resultList, String keyStr, String tpid) {
		// Page 1 with a page size of 100000, so all group children come back in one call.
		int npage = 1;
		int nPerpgae = 100000;
		// 1、匹配信息
		List<IsView> groupInfo = new ArrayList<IsView>();
		// Step 1 takes every result that has a serial or version group id out of resultList and
		// puts it in groupInfo, leaving only ungrouped results in resultList.
		for (Iterator<IsView> it = resultList.iterator(); it.hasNext();) {
			IsView isView = it.next();
			String groupId = getGroupId(isView);
			if (groupId == null || groupId.isEmpty()) {
				continue;
			}
			groupInfo.add(isView);
			it.remove();
		}
		// 2、通过组名找对应的组
		List<IsView> groupViews = OISEditorProcessor.lookGroupByName(keyStr);
		// With groups found and a non-empty keyword, the groups' members are fetched by query. For
		// ids g1 and g2 the condition is "deleteflag=0 and (serialgroupid in('g1','g2') or
		// versiongroupid in('g1','g2'))". Since groupViews is not empty, ids always has a trailing
		// comma to delete.
		if (!groupViews.isEmpty() && !keyStr.isEmpty()) {
			StringBuilder ids = new StringBuilder();
			for (IsView isView : groupViews) {
				ids.append("'").append(isView.getId()).append("',");
			}
			ids.deleteCharAt(ids.length() - 1);
			StringBuilder conditionBuilder = new StringBuilder("deleteflag=0 and (serialgroupid in(");
			conditionBuilder.append(ids).append(") or versiongroupid in(");
			conditionBuilder.append(ids).append("))");
			// 3、查询这些组的子信息
			List<IsView> groupChildren = OISEditorProcessor.lookISLists(conditionBuilder.toString(), tpid, npage,
					nPerpgae);
			// 4、把信息加入到信息组里面
			for (IsView groupView : groupViews) {
				for (IsView child : groupChildren) {
					// Children are matched through getGroupId, which prefers the serial group id.
					if (getGroupId(child).equals(groupView.getId())) {
						groupView.getIsViews().add(child);
					}
				}
			}
		}
		// With an empty keyword, grouped results are attached to their groups instead of queried,
		// and only the groups are added back. Grouped results whose group was not returned are not
		// added.
		if (!groupViews.isEmpty() && keyStr.isEmpty()) {
			for (IsView groupView : groupViews) {
				List<IsView> subList = groupView.getIsViews();
				for (Iterator<IsView> it = groupInfo.iterator(); it.hasNext();) {
					IsView isView = it.next();
					String groupId = getGroupId(isView);
					if (groupId.equals(groupView.getId())) {
						subList.add(isView);
						it.remove();
					}
				}
			}
			resultList.addAll(groupViews);
		} else {
			resultList.addAll(groupInfo);
			resultList.addAll(groupViews);
		}
	}

	/**
	 * 在信息的名称后加上组内序号或版本号，如Park2007_1<br>
	 * 
	 * @param isView
	 */
	private void requireGroupToTitle(IsView isView) {
		if (isView.isGroup()) {
			return;
		}
		int infoType = (Integer) isView.get("infotype");
		// Titles of other info types are left as they are.
		if (infoType == InfoType.GROUP_SERIAL.getCode()) {
			isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("serialno"));
		} else if (infoType == InfoType.GROUP_VERSION.getCode()) {
			isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("version"));
		}
	}

	private String getGroupId(IsView isView) {
		// The serial group id wins; the version group id is used only when it is null or empty.
		// The result may be null.
		String groupId = null;
		groupId = (String) isView.get("serialgroupid");
		if (groupId == null || groupId.isEmpty()) {
			groupId = (String) isView.get("versiongroupid");
		}
		return groupId;
	}

	private boolean isInMoreBtn(Point p) {
		// The model's cell heights are indexed by the table's linear index of (row, column).
		int row = iconViewMiddle.getTable().rowAtPoint(p);
		int column = iconViewMiddle.getTable().columnAtPoint(p);
		int curCellHeight = iconViewMiddle.getTable().getViewModel().getCellHeightList()
				.get(iconViewMiddle.getTable().getLinearIndex(row, column));
		// Places the button at the bottom-right of the cell, two spacings in from the cell width
		// iconW and from the cell height less the row margin. With iconW 260, space 4 and a button
		// 20 wide, x is 232 within the cell.
		rectMoreBtn.x = iconW - 2 * space - rectMoreBtn.width;
		rectMoreBtn.y = curCellHeight - iconViewMiddle.getTable().getRowMargin() - 2 * space - rectMoreBtn.height;

		Rectangle rectCell = iconViewMiddle.getTable().getCellRect(row, column, false);
		// Shifts the cell-relative position to table coordinates, so that it can be compared with
		// p.
		rectMoreBtn.x += rectCell.x;
		rectMoreBtn.y += rectCell.y;
		return rectMoreBtn.contains(p);
	}

	private boolean isGroup(Point p) {
		int row = iconViewMiddle.getTable().rowAtPoint(p);
		int column = iconViewMiddle.getTable().columnAtPoint(p);
		// The cell value is expected to be a BasicViewData wrapping an IsView.
		BasicViewData viewData = (BasicViewData) iconViewMiddle.getTable().getValueAt(row, column);
		IsView isView = (IsView) viewData.getBusinessData();
		return isView.isGroup();
	}

	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		// The branch for event id 3 opens the selection, and the branch for event id 0 handles the
		// more button.
		if (ilve.getEventID() == 3) {
			List<IsView> items = resultpanel.getSelectedIsViews();
			// isViewer打开时，等待光标显示在这个组件上
			waitingComp = (JComponent) ilve.getSource();
			try {
				if (!items.isEmpty()) {
					// 如果是组
					IsView isView = items.get(0);
					// Only the first selected item decides between the two cases. A group opens
					// its members, or the group itself when it has none.
					if (isView.isGroup()) {
						// 如果组有成员
						if (!isView.getIsViews().isEmpty()) {
							showISViewer(isView.getIsViews());
						} else {
							showEmptyGroupViewer(isView);
						}
					} else {
						// 一个成员或多个成员中的一个
						showISViewer(items);
					}
				}
			} catch (Exception ex) {
				// Failures are only logged.
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		} else if (ilve.getEventID() == 0) {
			IsView isView = (IsView) ilve.getViewData().getBusinessData();
			// Group cells have no more button, matching the cursor logic in changeTableData.
			if (isView.isGroup()) {
				return;
			}
			if (isInMoreBtn(ilve.getPoint())) {
				data = ilve.getViewData();
				showMorePopupMenu(ilve.getPoint());
				return;
			}
		}
	}

	/**
	 * 打开多个信息中的其中一个<br>
	 * 
	 * @param items
	 * @throws Exception
	 *             抛出异常 throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public void showISViewer(List<IsView> items) throws Exception {
		// An empty list returns before waitingComp is touched.
		if (items == null || items.size() <= 0) {
			return;
		}

		// 显示鼠标等待形状
		waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		IsView item = items.get(0);
		HashMap<String, String> tpids = getInfoTpidAppend(items);
		List<String> ids = getInfoSnippetIDAppend(items);

		// 增加信息的全路径
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// The path shown in the viewer comes from the first item only.
		msg.put("percpath", (String) item.get("inhertitle"));

		// 指定打开的信息
		msg.put("actiontype", "open");
		HashMap<String, Object> data = new HashMap<String, Object>();
		// ids keeps each item's id as stored, while tpids splits comma-joined ids.
		data.put("ids", ids);
		data.put("tpids", tpids);
		msg.put("data", data);

		// perceptAction在OriExplorer中处理
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);

		// The cursor is reset only when execAction returns normally.
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
	}

	/**
	 * 打开空信息组的
	 * 
	 * @param groupView
	 * @throws Exception
	 *             抛出异常 throws Exception
	 */
	public void showEmptyGroupViewer(IsView groupView) throws Exception {

		// 显示鼠标等待形状
		waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// The path comes from the group's node. The group object itself is passed instead of ids,
		// and the action type is the OISEditorType.OPEN constant rather than the "open" string.
		msg.put("percpath", PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("1",
				(String) groupView.get("nodeid"), false, false).getFullPathList()));
		msg.put("actiontype", OISEditorFactory.OISEditorType.OPEN);
		msg.put("group", groupView);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);

		// 恢复鼠标形状
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
	}

	private List<String> getInfoSnippetIDAppend(List<IsView> items) {
		List<String> idlist = new ArrayList<String>();
		for (IsView item : items) {
			idlist.add(item.getId());
		}
		return idlist;
	}

	private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (IsView item : items) {
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			// A comma-joined id is split, and each non-empty part maps to the item's time period,
			// so "a,,b" with period t gives {a=t, b=t}.
			if (id.contains(",")) {
				String[] strs = id.split(",");
				for (String str : strs) {
					if (str == null || str.equals("")) {
						continue;
					}
					map.put(str, tpid);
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
		// Searches on key release, so holding Enter does not queue repeated searches from
		// key-pressed events.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			keyword = textfield.getText();
			doSearch();
		}

	}

	private void doSearch() {
		// A blank or null keyword becomes empty, which makes searchGroupAppend attach results to
		// their groups instead of querying members.
		if (keyword == null || keyword.trim().isEmpty()) {
			keyword = "";
		}
		final String kw = keyword.trim();
		// Incremented on the event thread; changeTableData and done() compare against it to ignore
		// older searches.
		final int count = ++searchCount;
		resultpanel.showWaitingMsg(adapter.getLocalString("ISEditor_Search_Tip_Searching"));
		SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				changeTableData(kw, count);
				return true;
			}

			@Override
			protected void done() {
				// Focus goes back to the field whether or not the search succeeded.
				textfield.requestFocus(true);
				try {
					get();
				} catch (Exception ex) {
					OriLog.getLogger(OISSearchPanel.class).error(OriLog.logStack(ex));
				}
				// Only the latest search calls showLayer.
				if (count == searchCount) {
					resultpanel.showLayer();
				}
			}

		};
		worker.execute();
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		// Event types 2 and 21 carry an "isid" that is removed from the list. Without one, nothing
		// happens.
		if (ee.getEventType() == 2 || ee.getEventType() == 21) {
			final HashMap<String, Object> map = ee.getParams();
			String isid = null;
			if (map.get("isid") != null) {
				isid = (String) map.get("isid");
			}
			final String sid = isid;
			if (sid != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							if (!isView.getId().equals(sid)) {
								continue;
							}
							// Removes the top-level entry with that id, if one exists.
							resultpanel.deleteIsView(sid);
							break;
						}
						dataList = resultpanel.getModel().getDataList();
						// 从第一个包含该信息的组中移除
						groups: for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							if (!isView.isGroup()) {
								continue;
							}
							isView.getIsViews();
							for (Iterator<IsView> it = isView.getIsViews().iterator(); it.hasNext();) {
								IsView infoView = it.next();
								if (!infoView.getId().equals(sid)) {
									continue;
								}
								it.remove();
								resultpanel.updateIsView(isView);
								break groups;
							}
						}
						// The count covers top-level entries, where a group counts as one.
						int count = resultpanel.getModel().getDataList().size();
						labelTip.setText(String.format(adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));
					}
				});
			}

		} else if (ee.getEventType() == 13 || ee.getEventType() == 16) {
			final HashMap<String, Object> map = ee.getParams();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Event types 13 and 16 bring an updated group. A clone is used so the event's
					// object is not changed by adding members.
					IsView groupView = ((IsView) map.get("group")).getClone();
					if (groupView != null) {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView old = dataList.get(i);
							if (!old.getId().equals(groupView.getId())) {
								continue;
							}
							// The clone takes over the members already shown under the old entry,
							// then gets their order from its infoIds.
							groupView.getIsViews().addAll(old.getIsViews());
							updateGroupSortnums(groupView);
							resultpanel.updateIsView(groupView);
							break;
						}
						// Members listed at the top level are renumbered too, whether or not the
						// group itself was shown.
						updateGroupInfoSortnum(groupView, dataList);
					}
					int count = resultpanel.getModel().getDataList().size();
					labelTip.setText(String.format(adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));
				}
			});
		} else if (ee.getEventType() == 14 || ee.getEventType() == 17) {
			final HashMap<String, Object> map = ee.getParams();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Event types 14 and 17 replace the group's row with the members it held.
					IsView groupView = ((IsView) map.get("group")).getClone();
					if (groupView != null) {
						List<IsView> dataList = resultpanel.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							if (!isView.getId().equals(groupView.getId())) {
								continue;
							}
							// 用组的成员替换该组
							resultpanel.deleteIsView(isView.getId());
							resultpanel.addIsList(isView.getIsViews());
							break;
						}
					}
					int count = resultpanel.getModel().getDataList().size();
					labelTip.setText(String.format(adapter.getLocalString("ISEditor_Search_Tip_ShowResult"), count));
				}
			});
		}
	}

	private void updateGroupSortnums(IsView groupView) {
		// infoIds gives the members' order. Position i becomes number i + 1, so with infoIds [x,
		// y], y gets sortnum 2.
		List<String> infoIds = (List<String>) groupView.get("infoIds");
		if (infoIds == null || infoIds.isEmpty()) {
			return;
		}
		if (groupView.getIsViews() == null || groupView.getIsViews().isEmpty()) {
			return;
		}
		for (int i = 0; i < infoIds.size(); i++) {
			String infoId = infoIds.get(i);
			for (IsView isView : groupView.getIsViews()) {
				if (!isView.getId().equals(infoId)) {
					continue;
				}
				if (groupView.isSerialGroup()) {
					// serialno is set only for serial groups, but sortnum is set for every group.
					isView.getViewfields().put("serialno", i + 1);
				}
				isView.getViewfields().put("sortnum", i + 1);
				break;
			}
		}
	}

	/**
	 * 刷新组中单独一篇信片显示的同时，也要更新组名修改前后的名前称<br>
	 */
	private void updateGroupInfoSortnum(IsView groupView, List<IsView> dataList) {
		// Like updateGroupSortnums, but for members shown as their own rows, each of which is
		// refreshed in the pane.
		List<String> infoIds = (List<String>) groupView.get("infoIds");
		if (infoIds == null || infoIds.isEmpty()) {
			return;
		}
		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		for (int i = 0; i < infoIds.size(); i++) {
			String infoId = infoIds.get(i);
			for (IsView isView : dataList) {
				if (!isView.getId().equals(infoId)) {
					continue;
				}
				if (groupView.isSerialGroup()) {
					isView.getViewfields().put("serialno", i + 1);
				}
				isView.getViewfields().put("sortnum", i + 1);
				if (groupView.isSerialGroup()) {
					String oldTitle = isView.get("localtitle").toString();
					// For serial groups, the number after the last underscore in the title is
					// replaced, so "Park2007_3" at index 0 becomes "Park2007_1".
					isView.getViewfields().put("localtitle", oldTitle.substring(0, oldTitle.lastIndexOf("_") + 1) + (i + 1));
				}
				resultpanel.updateIsView(isView);
				break;
			}
		}
	}

	@Override
	public Object call() {
		// Returns true whether or not there was a cursor to reset.
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
		return true;
	}

	@Override
	public void inputCleared(InputClearEvent ice) {
		// Clearing the input re-runs the search with what remains in the field.
		keyword = textfield.getText();
		doSearch();
	}

	public void setInfo(InfoSnippet info) {
		this.info = info;
		// The next popup is rebuilt, so the add-content item's enabled state follows the new info.
		popupMenuMore = null;
	}
}
