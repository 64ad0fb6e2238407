/*
 * Shows a contact person's related records as a row of tabs, one per second-level directory node,
 * above an icon list, or shows a "new file" label when there is nothing to show. loadData resolves
 * the person and collects the ids and source types of their related records, then lays out the
 * tabs and list. It then fetches the views on a pool thread and hands them back to the event
 * thread. There getIsViewListByGroup folds views that share a group id into one group view, and
 * makeInfoCatNodeData buckets the result by directory node and rebuilds the tabs. Handler fills
 * the list when a tab is selected, forwards the label's action to registered listeners and opens
 * clicked items.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.data.person.PersonSourceTypeEnum;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FileTabbedPane extends JPanel {

	private Logger logger = OriLog.getLogger(this.getClass());

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Global sizes read once at construction: the tab row's height and the base spacing unit that
	 * the gaps, tab spacing and cell width are multiples of.
	 */
	private int toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	private OTabbedList tabbedList;
	private OIsListPane tablePane;
	private int curViewType;
	private int curViewSortType;

	/**
	 * Person whose records are shown; the worker callback in loadData compares against it by
	 * identity to drop results for a person no longer shown.
	 */
	private ContactPerson curPerson;

	// infoid -> 人员来源类型
	private Map<String, PersonSourceTypeEnum> mapInfoSourceType;

	/**
	 * 分组后的视图列表，按更新时间倒序排列
	 */
	private List<IsView> isViewList;
	/**
	 * Directory node ids in the order each was first met in isViewList; this order becomes the tab
	 * order after the leading "all" tab.
	 */
	private List<String> infocatNodeidList;
	/**
	 * Directory node id to the views of that node, filled together with infocatNodeidList.
	 */
	private Map<String,List<IsView>> isViewsGroupByInfocat;
	
	private Handler handler = new Handler();

	private FunctionIconLabel functionIconLabel;

	private IsPersonMiddleRenderer middleSimpleRenderer;
	
	private List<ActionListener> listeners;
	
	/**
	 * Node id of the last selected tab, kept across reloads so makeInfoCatNodeData can reselect
	 * the same tab.
	 */
	private String selectedNodeId;

	public FileTabbedPane() {
		listeners = new ArrayList<>();
		init();
		infocatNodeidList = new ArrayList<>();
		isViewsGroupByInfocat = new HashMap<>();
	}

	private void init(){
		setOpaque(false);
		MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[top]0[grow]");
		// The callback is added before tablePane and middleSimpleRenderer exist, but it only runs
		// on a layout pass, by which time init has created both. Each pass sets the type-11 cell
		// width to half the panel width minus four spacing units; e.g. width 800 and space 5 give
		// 400 - 20 = 380.
		migLayout.addLayoutCallback(new LayoutCallback(){
			@Override			
			public BoundSize[] getSize(ComponentWrapper cw) {				
				int width = getWidth();				
				IconView iconViewMiddle = (IconView) tablePane.getViewList().get(0);
				iconViewMiddle.getViewModel().getIconCellWidthMap().put(11, width / 2 - 4 * space);

				// The renderer gets the icon view's model on the first pass and keeps it
				// afterwards.
				if (middleSimpleRenderer.getViewModel() == null) {
					middleSimpleRenderer.setViewModel(iconViewMiddle.getViewModel());
				}
				return super.getSize(cw);
			}
		});
		setLayout(migLayout);

		initTabbedList();
		initTable();
		initFunctionIconLabel();
		
		this.isViewList = new ArrayList<>();
	}

	private void initTabbedList() {
		this.tabbedList = new OTabbedList();
		tabbedList.setOpaque(false);
		tabbedList.setPreferredSize(new Dimension(100, toolbarHeight));
		OTabbedListModel tabModel = tabbedList.getModel();
		tabModel.setItemType(OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY);
		Color black = adapterUtil.getGlobalColor("BLACK");
		Color bgColor = adapterUtil.getGlobalColor("TRANSPARENT");
		tabModel.setBackGroundColor(bgColor);
		tabModel.setItemNoSelectedBackColor(bgColor);
		tabModel.setItemHoverBackColor(bgColor);
		tabModel.setItemHoverTxtColor(black);
		tabModel.setItemPressedBackColor(bgColor);
		tabModel.setItemSelectedBackColor(bgColor);
		tabModel.setItemSelectedTxtColor(black);
		tabModel.setTxtFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
		// Selected tabs use the normal font in bold; every background is transparent, so a
		// selected tab stands out only by its bold text and the black selected line.
		tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
		tabModel.setTxtColor(black);
		tabModel.setSelectedLineColor(black);
		tabModel.setBorderColor(bgColor);
		tabModel.setNoSelectBorderColor(bgColor);
		tabModel.setRoundSize(0);
		tabModel.setHeaderSpace(0);
		tabModel.setBottomSpace(0);
		tabModel.setItemSpace(5 * space);
		tabModel.setShowBgForMoveBtn(true);
		tabModel.setMoveBtnBackColor(adapterUtil.getLocalColor("CONTACTS_MAIN_NORMAL"));
		// Image order is left enabled, left disabled, right enabled, right disabled.
		tabModel.setMoveButtonImages(new Image[] {
				adapterUtil.getLocalImage("/contacts/detail/left_enabled.png"),
				adapterUtil.getLocalImage("/contacts/detail/left_disabled.png"),
				adapterUtil.getLocalImage("/contacts/detail/right_enabled.png"),
				adapterUtil.getLocalImage("/contacts/detail/right_disabled.png"), });
		tabbedList.addItemSelectionListener(handler);
	}

	private void initTable() {
		IsListPaneModel panemodel = new IsListPaneModel();
		// View type 11 is the key shared by the renderer map here and the cell width map in the
		// layout callback.
		curViewType = 11;
		panemodel.setCurrentViewType(curViewType);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(102);
		// 默认使用按照"最新修改时间"排序
		curViewSortType = IListView.SORT_DESCENDING;
		panemodel.setSortType(curViewSortType);
		panemodel.setSortKey(adapterUtil.getLocalString("Contacts_Sort_updatetime"));
		// The renderer receives its view model later, from the layout callback.
		middleSimpleRenderer = new IsPersonMiddleRenderer();
		panemodel.getCellRendererMap().put(11, middleSimpleRenderer);
		panemodel.setViewGroupType(102);

		this.tablePane = new OIsListPane(panemodel);
		tablePane.setVisible(true);
		tablePane.setOpaque(false);
		tablePane.setShowFunctionIcon(false);
		tablePane.openListPane();
		tablePane.revalidate();
		tablePane.addIsListViewListener(handler);
	}
	
	private void initFunctionIconLabel() {
		functionIconLabel = new FunctionIconLabel();
		functionIconLabel.setText(adapterUtil.getLocalString("Contacts_File_ToolBar_NewFile"));
		functionIconLabel.setIconImage((BufferedImage) adapterUtil.getLocalImage("contacts/widget/add_big.png"));
		functionIconLabel.setFunctionable(true);
		functionIconLabel.addActionListener(handler);
		// Listeners receive this command through Handler.actionPerformed and fireActionEvent.
		functionIconLabel.setCommand("createfile");
		functionIconLabel.setTip("");
	}

	public void loadData(Object data) {
		// The pane holds either the label or the tabs and list, so it is emptied before each load.
		// Data of any other type leaves curPerson as it was.
		this.removeAll();
		if (data == null) {
			showButton();
			return;
		}

		if (data instanceof ContactsContact) {
			ContactsContact contact = (ContactsContact) data;
			curPerson = ContactPersonUtil.getPersonForInfoByContactId(contact.getId());
		} else if (data instanceof ContactPerson) {
			curPerson = (ContactPerson) data;
		}

		if (curPerson == null) {
			showButton();
			return;
		}
		
		List<ContactRelationInfo> relInfoList = curPerson.getRelInfoList();
		// Sorts the person's own list in place, by the natural order of ContactRelationInfo.
		Collections.sort(relInfoList);

		// Collectors.toMap throws IllegalStateException if two relation entries share an infoid.
		mapInfoSourceType = relInfoList.stream()
				.collect(Collectors.toMap(relInfo -> relInfo.getInfoid(), relInfo -> relInfo.getSourceType()));

		final List<String> infoidList = new ArrayList<String>();
		infoidList.addAll(relInfoList.stream().map(relInfo -> relInfo.getInfoid()).collect(Collectors.toList()));
		
		if (infoidList == null || infoidList.isEmpty()) {
			showButton();
			return;
		}

		// The tabs and list are laid out before any data arrives; they are filled once the worker
		// thread has fetched it.
		showData();

		// Fetching runs off the event thread. Grouping and the tab rebuild run on it, and only for
		// the person still shown.
		final ContactPerson person = curPerson;
		FixedThreadPool.getInstance().execute(() -> {
			//将从来源获取视图放入组，确保从组视图获取视图
			List<IsView> views = OISEditorProcessor.getListViewsByInfoidList(infoidList, ""); // 查询所有的文件
			SwingUtilities.invokeLater(() -> {
				if (person != curPerson) {
					return;
				}
				// Both steps run here on the event thread, so getIsViewListByGroup's group lookups
				// also run on it.
				getIsViewListByGroup(views);
				makeInfoCatNodeData();
			});
		});
	}

	private void showData() {
		add(tabbedList, "cell 0 0,growx,h " + (0.8 * toolbarHeight) + "!");
		add(tablePane, "cell 0 1,grow,gaptop " + (4 * space));

		revalidate();
		repaint();
	}

	private void showButton() {
		add(functionIconLabel, "cell 0 1,grow");

		revalidate();
		repaint();
	}
	
	/**
	 * Views with no group id go straight into isViewList. For a grouped view, the first member met
	 * fetches its group view, adds itself to the group's child list and puts the group view into
	 * isViewList. Later members are only appended to that child list. E.g. A and B in group g1
	 * plus ungrouped C give [G1, C], with G1 holding A and B. The result is then sorted newest
	 * first by "updatedtime".
	 */
	public void getIsViewListByGroup(List<IsView> views){
		isViewList.clear();
		
		if(views == null) return;
		
		Map<String, List<IsView>> mapGroupView = new HashMap<>();
		for(IsView isView:views) {
			String groupId = getGroupId(isView);
			if(groupId==null || groupId.isEmpty()) {
				isViewList.add(isView);
				continue;
			}
			List<IsView> groupIsViews = mapGroupView.get(groupId);
			if(groupIsViews == null || groupIsViews.isEmpty()) {
				// If no group view is found, the view is listed on its own, as if ungrouped.
				List<IsView> groupViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
				if(groupViews == null || groupViews.isEmpty()) {
					isViewList.add(isView);
					continue;
				}
				IsView groupView = groupViews.get(0);
				groupIsViews = groupView.getIsViews();
				groupIsViews.add(isView);
				mapGroupView.put(groupId, groupIsViews);
				isViewList.add(groupView);
				// The group takes the source type of its first member, so makeInfoCatNodeData can
				// label it.
				mapInfoSourceType.put(groupId, mapInfoSourceType.get(isView.getId()));
			} else {
				groupIsViews.add(isView);
			}
		}
		
		Collections.sort(isViewList,
				(first, second) -> ((Date) second.get("updatedtime"))
						.compareTo((Date) first.get("updatedtime")));
		
	}
	
	/**
	 * A serial group id takes precedence; the version group id is used only when the serial one is
	 * null or empty.
	 */
	private String getGroupId(IsView isView) {
		String groupId = null;
		groupId = (String) isView.get("serialgroupid");
		if(groupId==null || groupId.isEmpty()) {
			groupId = (String) isView.get("versiongroupid");
		}
		return groupId;
	}
	
	// 显示选中infocat的数据
	private void showIsList(List<IsView> list) {
		// Each call replaces the list contents; re-sorting every view after adding keeps the
		// update-time order the pane was configured with.
		tablePane.deleteAllIsView();
		// The icon table counts its columns from the width its last resize event gave it. A load
		// that re-adds the list pane drops a resize event still queued, so the width is read here.
		((IconView) tablePane.getViewList().get(0)).getTable().refreshIconTable();
		tablePane.addIsList(list);
		
		for (IListView listView : tablePane.getViewList()) {
			listView.sortView(adapterUtil.getLocalString("Contacts_Sort_updatetime"), curViewSortType);
		}
	}
	
	// 根据infocat安全目录把数据分组
	public void makeInfoCatNodeData() {
		infocatNodeidList.clear();
		isViewsGroupByInfocat.clear();
		
		isViewList.forEach(isview -> {
			
			// 从infocat字段拿到安全目录
			Object infocatPathObject = isview.get("infocat");
			String infocatPath = infocatPathObject.toString();

			// 获取该安全目录的二级目录nodeid
			String infocatNodeid = PercNodeHelper.getSecondNodeid(infocatPath);
			
			// 获取该二级目录的视图
			List<IsView> infocatIsViewList = isViewsGroupByInfocat.get(infocatNodeid);
			
			// 根据人员来源类型设置显示文本
			isview.put("personSourceType", getPersonSourceShow(mapInfoSourceType.get(isview.getId())));
			
			if(infocatIsViewList == null){
				
				// 该二级目录的视图集合
				infocatIsViewList = new ArrayList<IsView>();
				
				infocatIsViewList.add(isview);
				
				// map放入key=nodeid   value=一堆属于这个nodeid的formviews
				isViewsGroupByInfocat.put(infocatNodeid, infocatIsViewList);  
			}
			
			else{
				infocatIsViewList.add(isview);
			}
			
			if(!infocatNodeidList.contains(infocatNodeid)){
				infocatNodeidList.add(infocatNodeid);
			}
		});
		
		// 更新tabbedList控件
		SwingUtilities.invokeLater(() -> {
			tabbedList.clear();
			
			// "all" is always tab 0, so the node at list position i is tab i + 1. If the
			// remembered node is in the list at position 1, the selected index is 2. If it is
			// absent or empty, "all" is selected.
			tabbedList.addTabItem(adapterUtil.getLocalString("Contacts_Filter_Title_Time_All"), "all");
			
			int selectedIndex = 0;
			int size = infocatNodeidList.size();
			for(int i = 0; i < size; i++){
				String nodeid = infocatNodeidList.get(i);
				if(!StringUtils.isEmpty(selectedNodeId) && nodeid.equals(selectedNodeId)) {
					selectedIndex = i + 1;
				}
				Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, false, false, true);// 获取该nodeid对应的节点
				tabbedList.addTabItem(percNode.getDispName(), nodeid);
			}
			
			tabbedList.setSelectedIndex(selectedIndex);
			// selectedNodeId is refreshed from the tab actually selected, so it falls back to
			// "all" when the old node is gone.
			selectedNodeId = tabbedList.getSelectedItem().getData().toString();
		});
	}
	
	/**
	 * Chooses a prefix label from the source type and appends the current person's name; e.g.
	 * SHARE_TO gives the receive-person label followed by the name. Any type other than SHARE_TO
	 * and SHARE_FROM gets the plain person label.
	 */
	public String getPersonSourceShow(PersonSourceTypeEnum personSourceType) {
		StringBuilder ret = new StringBuilder();
		if(personSourceType.equals(PersonSourceTypeEnum.SHARE_TO)) {
			ret.append(adapterUtil.getLocalString("Contacts_File_Label_ReceivePerson"));
		} else if(personSourceType.equals(PersonSourceTypeEnum.SHARE_FROM)) {
			ret.append(adapterUtil.getLocalString("Contacts_File_Label_SharePerson"));
		} else {
			ret.append(adapterUtil.getLocalString("Contacts_File_Label_Person"));
		}
		ret.append(curPerson.getName());
		return ret.toString();
	}
	
	public void addActionListener(ActionListener actionListener) {
		this.listeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		this.listeners.remove(actionListener);
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread.
	 */
	protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
        	l.actionPerformed(e);
		}
	}
	
	private boolean canAccessMoreData() {
		// The same function code is passed to lookVipRights when the prompt item is clicked.
		return VipUtil.isVip() || VipUtil.hasFuncAccess("005001004");
	}

	/**
	 * 事件处理器
	 */
	class Handler implements ActionListener, ItemSelectionListener, IsListViewListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			fireActionEvent(e);
		}

		@Override
		public void itemValueChanged(ItemSelectionEvent e) {
			// The tab data is either "all" or a node id added in makeInfoCatNodeData. Without
			// extra access, a list of more than three items is cut down by getListForVip.
			final String nodeid = e.getData().toString();
			// 展示选中的nodeid以及对应的数据（isViewList或list）
			if ("all".equals(nodeid)) {
				if(canAccessMoreData() || isViewList.size() <= 3) {
					showIsList(isViewList);
				} else {
					showIsList(getListForVip(isViewList));
				}
			} else {
				List<IsView> list = isViewsGroupByInfocat.get(nodeid);
				if(canAccessMoreData() || list.size() <= 3) {
					showIsList(list);
				} else {
					showIsList(getListForVip(list));
				}
			}
			selectedNodeId = nodeid;
		}
		
		/**
		 * Returns the first three items plus the last item turned into a prompt: its "id" is
		 * emptied and its "dformat" set to "vip". E.g. five views become items 1, 2, 3 and the
		 * prompt, four in all. The last view is changed itself, not a copy, so the change is also
		 * visible in the list it came from.
		 */
		private List<IsView> getListForVip(List<IsView> list) {
			ArrayList<IsView> showList = new ArrayList<>();
			showList.addAll(list.subList(0, 3));
			IsView vipIsView = list.get(list.size() -1);
			vipIsView.put("id", "");
			vipIsView.put("dformat", "vip");
			showList.add(vipIsView);
			return showList;
		}

		@Override
		public void isListViewClicked(IsListViewEvent event) {
			if (event.getEventID() == 0) { // 单击会员提示项时查看会员权益
				IsView clickOne = (IsView) event.getViewData().getBusinessData();
				final String dformat = (String) clickOne.get("dformat");
				if(dformat.equals("vip")) {
					VipUtil.lookVipRights("005001004");
				}
			} else if (event.getEventID() == 3) {
				List<IsView> openList = new ArrayList<>();
				IsView clickOne = (IsView) event.getViewData().getBusinessData();
				final String dformat = (String) clickOne.get("dformat");
				if(!dformat.equals("vip")) {
					if(clickOne.isGroup()) {
						openList.addAll(clickOne.getIsViews());
					}else {
						openList.add(clickOne);
					}
					// A group opens the editor on its first member; a single view opens on itself.
					// Items with "dformat" "vip" never open an editor.
					ONormalFrame frame = ToolImportUtil.createInfoEditor(openList.get(0).getId());
					if(frame != null) {
						frame.open();
					}
				}
			}
		}

	}
}
