/*
 * Shows the direct children of one node as toggleable items, split into those already saved as
 * explorer shortcuts and the rest, and works out how the user's choices differ from the saved
 * state. init and refresh load the saved shortcuts and the child nodes into a baseline list
 * (selectConfig) and a separate working copy (userTempConfig). initLifeDomains then rebuilds the
 * item components from the working copy, and SetNodePanelLayout places them. Toggling an item
 * calls selectStateChange, which copies item states back into the working copy and fires a
 * "selectStateChanged" property change to this panel's own listeners. getConfigMap,
 * getSelectedShortcuts and checkCanSetShortcut each sync the working copy first and read the
 * result from it.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * 配置节点快捷方式Panel类
 *
 */
public class SetNodeShortcutPanel extends OPanel {

	/**
	 * Id of the node whose direct children are listed; its length and first character also pick
	 * the icon style in initData.
	 */
	private String parentNodeid;

	/**
	 * Baseline with one entry per child, active when the child is currently a saved shortcut; only
	 * init and refresh rebuild it, and it is never edited by toggling.
	 */
	private List<Lifefield> selectConfig;

	/**
	 * Working copy the user edits, built from selectConfig in the same order; updateUserTempConfig
	 * writes item states into it by node id.
	 */
	private List<Lifefield> userTempConfig;

	/**
	 * 表明选择状态是否改变
	 */
	private boolean selectStateChanged;

	/**
	 * Saved shortcuts in their stored order, used both for the active flags and by sortItems; init
	 * and refresh replace null with an empty list.
	 */
	private List<ExplorerShortcut> shortcutlist;

	/**
	 * 已选择的配置项列表
	 */
	private List<LifeDomainItem> selectItems;

	/**
	 * 未选择的配置项列表
	 */
	private List<LifeDomainItem> unSelectItems;

	private ONormalFrame frame;

	private JLabel defaultTitle;
	private JLabel selectTip;
	private JLabel otherTitle;

	/**
	 * Written by layoutContainer and read back by preferredLayoutSize; both stay 0 until the first
	 * layout, so the default size is used until then.
	 */
	private int panelWidth;
	private int panelHeight;

	private UIAdapterUtil uIAdapterUtil;

	/**
	 * This panel's own listener list; the overridden add/remove methods and
	 * firePropertyChange(PropertyChangeEvent) work on it instead of Swing's built-in support.
	 */
	private List<PropertyChangeListener> propertyChangeListeners;

	public SetNodeShortcutPanel(String parentNodeid) {
		super();
		this.parentNodeid = parentNodeid;
		// Created before init so the listener methods have a list to work with.
		this.propertyChangeListeners = new ArrayList<PropertyChangeListener>();
		init();
	}

	private void init() {

		uIAdapterUtil = UIAdapterUtil.getInstance();

		selectConfig = new ArrayList<Lifefield>();
		userTempConfig = new ArrayList<Lifefield>();
		selectItems = new ArrayList<LifeDomainItem>();
		unSelectItems = new ArrayList<LifeDomainItem>();

		// An empty query argument is passed; a null or empty result becomes an empty list so later
		// loops need no null checks.
		shortcutlist = OISEditorProcessor.queryExplorerShortcut("");

		if (shortcutlist == null || shortcutlist.isEmpty()) {
			shortcutlist = new ArrayList<ExplorerShortcut>();
		}

		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		// Reads the parent node for the current time period, and its children become the entries
		// of the baseline.
		Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, false);
		List<Percnode> children = life.getChildren();

		Lifefield filed = null;

		for (Percnode percnode : children) {
			filed = new Lifefield();
			filed.setShowName(percnode.getDispName());
			filed.setActive(nodeIsShortcut(percnode.getId(), shortcutlist));
			filed.setNodeid(percnode.getId());
			// Root "1" children get a life path and root "2" children an info category path; any
			// other root leaves the Lifefield path unset.
			if (percnode.getRootId().equals("1")) {
				filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
			} else if (percnode.getRootId().equals("2")) {
				filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
			}
			selectConfig.add(filed);
		}

		// Separate copies keep edits to the working copy from reaching the baseline; right after
		// init both lists hold equal values.
		for (Lifefield lifefield : selectConfig) {
			Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			user.setPath(lifefield.getPath());
			userTempConfig.add(user);
		}
		initLifeDomains();

	}

	public void refresh() {
		selectConfig = new ArrayList<Lifefield>();
		// Keeps the previous working copy so unsaved toggles survive a reload from the server.
		List<Lifefield> oldTempConfig = new ArrayList<Lifefield>();
		oldTempConfig.addAll(userTempConfig);
		userTempConfig = new ArrayList<Lifefield>();
		selectItems = new ArrayList<LifeDomainItem>();
		unSelectItems = new ArrayList<LifeDomainItem>();

		shortcutlist = OISEditorProcessor.queryExplorerShortcut("");

		if (shortcutlist == null || shortcutlist.isEmpty()) {
			shortcutlist = new ArrayList<ExplorerShortcut>();
		}

		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, false);
		List<Percnode> children = life.getChildren();

		Lifefield filed = null;

		for (Percnode percnode : children) {
			filed = new Lifefield();
			filed.setShowName(percnode.getDispName());
			filed.setActive(nodeIsShortcut(percnode.getId(), shortcutlist));
			filed.setNodeid(percnode.getId());
			if (percnode.getRootId().equals("1")) {
				filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
			} else if (percnode.getRootId().equals("2")) {
				filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
			}
			selectConfig.add(filed);
		}

		boolean flag = false;

		for (Lifefield lifefield : selectConfig) {
			Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			user.setPath(lifefield.getPath());
			// Matched by node id, the old active state wins over the new baseline; e.g. child A
			// now saved as a shortcut (true) but unticked by the user (false) ends up false and
			// sets flag. Children without an old entry keep the baseline state, and children that
			// no longer exist are dropped.
			for (Lifefield old : oldTempConfig) {
				if (old.getNodeid().equals(user.getNodeid())) {
					if (old.isActive() != user.isActive()) {
						user.setActive(old.isActive());
						flag = true;
					}
				}
			}

			userTempConfig.add(user);
		}

		// Fires the property change even when the value is unchanged.
		setSelectStateChanged(flag);

		initLifeDomains();
		revalidate();
		repaint();

	}

	/**
	 * 检查生活或资讯节点是否被配置为快捷方式了
	 * 
	 * @param nodeid 生活或资讯节点id
	 * @param shortcutlist 快捷方式列表
	 * @return boolean 快捷方式标识 true表示此节点被配置为快捷方式了，false表示没有
	 */
	public boolean nodeIsShortcut(String nodeid, List<ExplorerShortcut> shortcutlist) {
		// Scans the whole list without stopping early; a node counts as a shortcut when any
		// entry's node id equals it.
		boolean flag = false;
		if (shortcutlist != null && !shortcutlist.isEmpty()) {
			ExplorerShortcut explorerShortcut = null;

			for (int i = 0; i < shortcutlist.size(); i++) {
				explorerShortcut = shortcutlist.get(i);
				if (explorerShortcut.getNodeId().equals(nodeid)) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/**
	 * Rebuilds every child component from copies of the working copy, so toggling an item never
	 * changes selectConfig. Titles and items are added in layout order: default title, tip,
	 * selected items, other title, unselected items.
	 */
	private void initLifeDomains() {

		// Old components are removed first so a rebuild never shows items twice.
		this.removeAll();
		if (selectItems != null && unSelectItems != null) {
			selectItems.clear();
			unSelectItems.clear();
		}

		// Items get copies, so toggling an item changes only that copy until updateUserTempConfig
		// writes it back.
		List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
		for (Lifefield lifefield : userTempConfig) {
			Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			user.setPath(lifefield.getPath());
			lifeFileds.add(user);
		}

		initData(lifeFileds);

		sortItems();

		// Labels are recreated on every rebuild so the layout's fields always point at the
		// components actually added.
		this.defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_DefaultTitle"));
		this.defaultTitle.setForeground(Color.black);
		this.defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

		this.selectTip = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_UnSelectedTip"));
		this.selectTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("basic/dialog/information.png")));
		this.selectTip.setFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		// Stays hidden until layoutContainer finds no selected items.
		this.selectTip.setVisible(false);

		this.otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_OtherTitle"));
		this.otherTitle.setForeground(Color.black);
		this.otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

		this.add(defaultTitle);
		this.add(selectTip);

		for (LifeDomainItem item : selectItems) {
			item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
			this.add(item);
		}

		this.add(otherTitle);

		for (LifeDomainItem item : unSelectItems) {
			item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
			this.add(item);
		}

		this.setBackground(Color.WHITE);
		// A fresh layout instance is set on each rebuild; it reads the panel's fields, so it needs
		// no state of its own.
		this.setLayout(new SetNodePanelLayout());
	}

	/**
	 * 对列表重排序
	 */
	private void sortItems() {
		// Reorders selected items into the stored shortcut order.
		if (selectItems != null) {
			if (selectItems.size() > 1) {
				List<LifeDomainItem> temp = new ArrayList<LifeDomainItem>();
				ExplorerShortcut shortcut = null;
				String nodeid = "";
				LifeDomainItem lifeDomainItem = null;

				if (shortcutlist != null && !shortcutlist.isEmpty()) {
					for (int i = 0; i < shortcutlist.size(); i++) {
						shortcut = shortcutlist.get(i);
						nodeid = shortcut.getNodeId();

						for (int j = 0; j < selectItems.size(); j++) {
							lifeDomainItem = selectItems.get(j);
							if (lifeDomainItem.getUsrdef().getNodeid().equals(nodeid)) {
								temp.add(lifeDomainItem);
								break;
							}
						}
					}
					// Applied only when every selected item matched a saved shortcut; e.g.
					// shortcuts [C, A] with selected [A, C] gives [C, A], but selected [A, B, C]
					// gives temp [C, A], sizes 2 and 3 differ, and the child order is kept.
					if (temp.size() == selectItems.size()) {
						selectItems.clear();
						selectItems.addAll(temp);
					}
				}
			}
		}
	}

	private void initData(List<Lifefield> lifeFileds) {

		String iconPath = "explorer/content/galaxy/%s.png";
		String iconPathFolder = "explorer/content/setnode/%s.png";

		LifeDomainItem item = null;

		int showType = 0;

		ImageIcon[] icons = null;
		// A parent id whose length is not 1 uses showType 1, with one folder icon set shared by
		// all items; a single-character id gets a separate icon set for each node below.
		if (this.parentNodeid.length() != 1) { // 非顶级节点使用文件夹图标
			showType = 1;
			icons = new ImageIcon[] {
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_hover"))) };
		}

		boolean showChildrenBtn = false;

		Percnode node = null;
		BufferedImage imageClick = null, imageNormal = null, imageHover = null;

		int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
		for (Lifefield lf : lifeFileds) {
			boolean select = lf.isActive();
			boolean enable = true;
			if (showType == 0) {
				// Ids starting with "1" read icons from the basic directory and all others from
				// infocat, each named after the child's node id.
				if (parentNodeid.startsWith("1")) { // 生活
					imageClick = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
				} else { // 资讯
					imageClick = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
				}
				// The icon array order is click, normal, hover, each scaled to a width-by-width
				// square from the DIALOG_SETNODE_ICON_WIDTH size.
				icons = new ImageIcon[] { new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width)) };
			}

			// Anonymous subclass that forwards every toggle to selectStateChange, which keeps the
			// working copy and the change flag current.
			item = new LifeDomainItem(lf, lf.getShowName(), icons, select, enable, enable, showType, showChildrenBtn) {

				@Override
				public void selectChanged() {
					SetNodeShortcutPanel.this.selectStateChange();
				}

				@Override
				public void checkInfo() {
				}

			};

			// When the children button is shown, its text carries the child count and its action
			// command carries the node id after the NODEID_ prefix.
			if (showChildrenBtn && item.getChildrenBtn() != null) {
				node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
				if (node != null) {
					item.getChildrenBtn().setText(node.getChildren().size()
							+ uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_ChildrenCount"));
				} else {
					item.getChildrenBtn().setText("");
				}
				item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());
			}
			// The item's copy is forced to the same state it was built with, and that state
			// decides which list the item joins.
			item.getUsrdef().setActive(select);
			if (select) {
				selectItems.add(item);
			} else {
				unSelectItems.add(item);
			}
		}
	}

	/**
	 * 获取所有的LifeDomainItem
	 * 
	 * @return 已选择和未选择的配置项
	 */
	public List<LifeDomainItem> getAllItems() {
		// New list each call, selected items first, then unselected.
		List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
		allItems.addAll(selectItems);
		allItems.addAll(unSelectItems);

		return allItems;
	}

	/**
	 * 根据配置项的选择状态更新用户的临时配置
	 */
	public void updateUserTempConfig() {

		// The only path by which toggles on item copies reach userTempConfig; entries are matched
		// by node id, not by position.
		List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
		allDomainItems.addAll(selectItems);
		allDomainItems.addAll(unSelectItems);

		List<Lifefield> temp = new ArrayList<Lifefield>();
		for (LifeDomainItem item : allDomainItems) {
			temp.add(item.getUsrdef());
		}

		for (Lifefield tempLifefield : temp) {
			for (Lifefield userconfig : userTempConfig) {
				if (tempLifefield.getNodeid().equals(userconfig.getNodeid())) {
					userconfig.setActive(tempLifefield.isActive());
				}
			}
		}

	}

	/**
	 * Compares the working copy with the baseline position by position; a differing node id or
	 * active flag at any index means changed. E.g. baseline [A on, B off] and working [A on, B on]
	 * give true at index 1. Both lists come from the same children, so their sizes match.
	 */
	public boolean selectStateChange() {
		boolean flag = false;

		updateUserTempConfig();

		if (userTempConfig != null && selectConfig != null) {
			for (int i = 0; i < selectConfig.size(); i++) {
				if (!userTempConfig.get(i).getNodeid().equals(selectConfig.get(i).getNodeid())) {
					flag = true;
					break;
				} else if (userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
					flag = true;
					break;
				} else {
					flag = false;
				}
			}

		}

		setSelectStateChanged(flag);

		return flag;
	}

	/**
	 * Syncs first, then splits ids by baseline and working state.
	 */
	public Map<String, List<String>> getConfigMap() {
		updateUserTempConfig();

		List<String> selectedList = new ArrayList<String>();
		List<String> setEnableList = new ArrayList<String>();
		List<String> setDisablelist = new ArrayList<String>();
		List<String> selectedNodeList = new ArrayList<String>();
		List<String> userSelectNodeList = new ArrayList<String>();

		for (Iterator<Lifefield> it = selectConfig.iterator(); it.hasNext();) {
			Lifefield field = it.next();
			if (field.isActive()) {
				selectedNodeList.add(field.getNodeid());
				setDisablelist.add(field.getNodeid());
			}
		}

		for (Iterator<Lifefield> it = userTempConfig.iterator(); it.hasNext();) {
			Lifefield field = it.next();
			if (field.isActive()) {
				userSelectNodeList.add(field.getNodeid());
				setEnableList.add(field.getNodeid());
				selectedList.add(field.getNodeid());
			}
		}

		// setEnableList keeps newly ticked ids and setDisableList newly unticked ones; e.g.
		// baseline active {A, B} and working active {B, C} give selectedList [B, C], setEnableList
		// [C] and setDisableList [A].
		setEnableList.removeAll(selectedNodeList);
		setDisablelist.removeAll(userSelectNodeList);

		Map<String, List<String>> value = new HashMap<String, List<String>>();

		value.put("selectedList", selectedList);
		value.put("setEnableList", setEnableList);
		value.put("setDisableList", setDisablelist);

		return value;

	}

	public List<ExplorerShortcut> getSelectedShortcuts() {
		List<ExplorerShortcut> shortcuts = new ArrayList<ExplorerShortcut>();

		updateUserTempConfig();

		ExplorerShortcut shortCut = null;
		// Sort numbers start at 1 and follow the working copy's child order, not the stored
		// shortcut order.
		int i = 1;
		for (Iterator<Lifefield> it = userTempConfig.iterator(); it.hasNext();) {
			Lifefield field = it.next();
			if (field.isActive()) {
				shortCut = new ExplorerShortcut();
				shortCut.setNodeId(field.getNodeid());
				shortCut.setNodeName(field.getShowName());
				shortCut.setPath(field.getPath());
				shortCut.setSortNo(i);
				i++;
				shortcuts.add(shortCut);
			}
		}
		return shortcuts;
	}

	/**
	 * 判断用户是否能配置快捷方式 用户只能配置6个快捷方式
	 * 
	 * @return true：能配置，false：不能配置
	 */
	public boolean checkCanSetShortcut() {
		boolean flag = false;
		updateUserTempConfig();
		List<String> selectedList = new ArrayList<String>();
		for (Iterator<Lifefield> it = userTempConfig.iterator(); it.hasNext();) {
			Lifefield field = it.next();
			if (field.isActive()) {
				selectedList.add(field.getNodeid());
			}
			
		}

		// True when fewer than 7 entries are active; e.g. 6 active gives true and 7 gives false.
		if (selectedList != null && selectedList.size() < 7) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns the live list, not a copy, so changes by callers change the panel's state.
	 */
	public List<Lifefield> getUserTempConfig() {
		return userTempConfig;
	}

	/**
	 * Returns the live baseline list, not a copy.
	 */
	public List<Lifefield> getSelectConfig() {
		return selectConfig;
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
	}

	/**
	 * Delivers the event synchronously, on the caller's thread, to every registered listener
	 * whatever the property name.
	 */
	public void firePropertyChange(PropertyChangeEvent evt) {

		if (propertyChangeListeners != null && !propertyChangeListeners.isEmpty()) {
			Iterator<PropertyChangeListener> it = propertyChangeListeners.iterator();
			while (it.hasNext()) {
				PropertyChangeListener listener = it.next();
				listener.propertyChange(evt);
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Adding the same listener twice makes it receive each event twice.
		if (propertyChangeListeners != null) {
			propertyChangeListeners.add(listener);
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeListeners != null && !propertyChangeListeners.isEmpty()) {
			propertyChangeListeners.remove(listener);
		}
	}

	public boolean isSelectStateChanged() {
		return selectStateChanged;
	}

	public void setSelectStateChanged(boolean selectStateChanged) {
		boolean oldValue = this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		// Always fires, so listeners can see events whose old and new values are equal.
		firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));

	}

	/**
	 * Places the title, the tip or the selected items, the second title and then the unselected
	 * items top to bottom, each group in centered rows of equal-width cells.
	 */
	public class SetNodePanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			int pageContentWidth = SettingUtil.getPageContentWidth();
			Dimension dim = new Dimension(pageContentWidth, 500);
			// Both stored sizes must be nonzero to replace the default of page content width by
			// 500.
			if (panelWidth != 0 && panelHeight != 0) {
				dim = new Dimension(panelWidth, panelHeight);
			}

			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			// Stores the current width so preferredLayoutSize reports what was actually laid out.
			panelWidth = width;
			int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

			int maxItemWidth = 0;

			// Finds the widest item across both lists, then gives every item that width so the
			// grid columns line up.
			if (selectItems != null && !selectItems.isEmpty()) {
				maxItemWidth = selectItems.get(0).getItemWidth();
			} else if (! unSelectItems.isEmpty()) {
				maxItemWidth = unSelectItems.get(0).getItemWidth();
			}

			for (LifeDomainItem item : selectItems) {
				if (item.getItemWidth() > maxItemWidth) {
					maxItemWidth = item.getItemWidth();
				}
			}
			for (LifeDomainItem item : unSelectItems) {
				if (item.getItemWidth() > maxItemWidth) {
					maxItemWidth = item.getItemWidth();
				}
			}

			for (LifeDomainItem item : selectItems) {
				item.setItemWidth(maxItemWidth);
			}

			for (LifeDomainItem item : unSelectItems) {
				item.setItemWidth(maxItemWidth);
			}

			// Left margin for the titles, six spacing units.
			int offsetX = space * 6;
			int offsetY = 0;

			defaultTitle.setBounds(offsetX, offsetY, width - 2 * offsetX, space * 6);

			offsetY += defaultTitle.getHeight();

			if (!selectItems.isEmpty()) { // 列表非空

				int lineIndex = 0;
				// Columns fit the panel width and the row is centered; e.g. width 700 and item
				// width 150 give 4 columns and offsetX 350 - 300 = 50.
				int lineSize = width / maxItemWidth;

				offsetX = width / 2 - lineSize * maxItemWidth / 2;

				for (LifeDomainItem item : selectItems) {
					item.setBounds(offsetX + lineIndex * maxItemWidth, offsetY, item.getItemWidth(),
							item.getItemHeight());
					lineIndex++;
					// A full row moves down one item height and starts again at column 0.
					if (lineIndex == lineSize) {
						lineIndex = 0;
						offsetY += item.getItemHeight();
					}
				}

				// A partly filled last row still takes one item height.
				if (lineIndex != 0) { // 加上最后一行
					offsetY += selectItems.get(0).getItemHeight();
				}
			} else {
				// With no selected items the tip takes their place, below a gap of six spacing
				// units.
				offsetY += space*6;
				selectTip.setVisible(true);
				selectTip.setBounds(offsetX + space * 2, offsetY, width - offsetX * 2 + space * 4,
						selectTip.getIcon().getIconHeight());
				offsetY += selectTip.getHeight();
			}

			offsetX = space * 6;
			offsetY += space * 6;
			otherTitle.setBounds(offsetX, offsetY, width - 2 * offsetX, space * 6);

			// Advances by the default title's height, which is six spacing units, the same as the
			// other title's height.
			offsetY += defaultTitle.getHeight();

			int lineIndex = 0;
			// 没有任何配置项时宽度为0，避免除零
			int lineSize = maxItemWidth > 0 ? width / maxItemWidth : 0;

			// With no items lineSize is 0 and the loop below does not run, so this offset is
			// unused.
			offsetX = width / 2 - lineSize * maxItemWidth / 2;

			for (LifeDomainItem item : unSelectItems) {
				item.setBounds(offsetX + lineIndex * maxItemWidth, offsetY, item.getItemWidth(), item.getItemHeight());
				lineIndex++;
				if (lineIndex == lineSize) {
					lineIndex = 0;
					offsetY += item.getItemHeight();
				}
			}

			if (lineIndex != 0) { // 加上最后一行
				offsetY += unSelectItems.get(0).getItemHeight();
			}

			// Stores the used height so the next preferredLayoutSize call grows the panel to fit
			// all rows.
			setPanelHeight(offsetY + space * 3);

			// Asks Swing to lay out again so parent containers pick up the new preferred height.
			SetNodeShortcutPanel.this.revalidate();

		}

	}
}
