/*
 * Builds a settings panel that lists the renamed children of one perception node, meaning children
 * whose display name differs from their name, as LifeDomainItem components, and reports which of
 * them the user has chosen. Construction reads the node tree and the node's stored configuration
 * once. selectConfig holds the baseline and userTempConfig holds the user's working copy, both
 * built in the same order so they can be compared by index. Item changes flow into
 * selectStateChange, which copies item states into userTempConfig, updates the select-all box and
 * fires a selectStateChanged property change; getConfigMap then turns the active entries into a
 * node-id-to-name map. The inner layout manager wraps the items into rows and records the
 * resulting height as the panel's preferred size.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * 感知重命名
 */
public class NodeOriNamePanel extends SetNodePane implements
        ActionListener{

	// 当前定义的时间线
	private TimePeriod timePeriod;
	// 父节点ID (感知-内容节点)
	private String parentNodeid;

	// 当前已有的数据所有可显示的信息
	private List<Lifefield> selectConfig;
	// 用户当前选择的信息
	private List<Lifefield> userTempConfig;

	/**
	 * Result of the last selectStateChange check, written through setSelectStateChanged so
	 * listeners are notified.
	 */
	private boolean selectStateChanged;

	// 当前所有可显示的内容
	private List<LifeDomainItem> selectItems;
	private ONormalFrame frame;

	// 缺省时,显示的说明
	private JLabel defaultTitle;
	/**
	 * Created only when no entry qualifies; otherwise selectAll and defaultTitle are created
	 * instead, and the layout picks its branch by which case applies.
	 */
	private JLabel emptyLabel;
	private OCheckBox selectAll;

	/**
	 * Written by the layout on each pass; preferredLayoutSize uses these only once both are
	 * non-zero.
	 */
	private int panelWidth;
	private int panelHeight;
	
	private UIAdapterUtil uIAdapterUtil;
	// 是否在设置软件中显示
	private boolean showInSettingApp;

	/**
	 * All data is loaded in init during construction, so the three fields are assigned before it
	 * runs; parentNodeid must be non-null because its length selects the mode.
	 */
	public NodeOriNamePanel(TimePeriod timePeriod, String parentNodeid,
			boolean showInSettingApp) {
		this.timePeriod = timePeriod;
		this.parentNodeid = parentNodeid;
		this.showInSettingApp = showInSettingApp;
		init();
	}

	private void init() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		selectConfig = new ArrayList<>();
		userTempConfig = new ArrayList<>();
		selectItems = new ArrayList<>();

		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		// 获取感知-内容节点
		Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, true);

		List<Percnode> children = life.getChildren();
		List<Percnode> level2 = null;
		Percnode percnode = null;
		Percnode node_level2 = null;
		Lifefield filed = null;

		// For a one-character parent id shown in the settings app, a child is listed if it is
		// renamed itself or if any of its enabled children is renamed; the entry always describes
		// the child, and the break keeps it from being added once per renamed grandchild.
		if (showInSettingApp && parentNodeid.length() == 1) {
			for (Percnode node : children) {
				percnode = node;
				// 若 Node 为disabled,则不显示
				if (percnode.isIsDisabled()) {
					continue;
				}

				if (!percnode.getName().equals(percnode.getDispName())) {
					filed = new Lifefield();
					filed.setShowName(percnode.getDispName());
					// Disabled nodes were skipped above, so every entry starts active.
					filed.setActive(!percnode.isIsDisabled());
					filed.setNodeid(percnode.getId());
					filed.setPath(percnode.getName());
					selectConfig.add(filed);
				} else {
					level2 = percnode.getChildren();
					for (Percnode node2 : level2) {
						node_level2 = node2;
						if (node_level2.isIsDisabled()) {
							continue;
						}
						if (!node_level2.getName().equals(
								node_level2.getDispName())) {
							filed = new Lifefield();
							filed.setShowName(percnode.getDispName());
							filed.setActive(!percnode.isIsDisabled());
							filed.setNodeid(percnode.getId());
							filed.setPath(percnode.getName());
							selectConfig.add(filed);
							break;
						}
					}
				}
			}
		} else {
			// In every other case only enabled children that are renamed themselves are listed.
			for (Percnode node : children) {
				percnode = node;
				// 若 Node 为disabled,则不显示
				if (percnode.isIsDisabled() || percnode.getName().equals(percnode.getDispName())) {
					continue;
				}

				filed = new Lifefield();
				filed.setShowName(percnode.getDispName());
				filed.setActive(!percnode.isIsDisabled());
				filed.setNodeid(percnode.getId());
				filed.setPath(percnode.getName());
				selectConfig.add(filed);
			}
		}

		// userTempConfig gets separate entries in selectConfig's order, so editing one list leaves
		// the other alone and selectStateChange can pair them by index.
		for (Lifefield lifefield : selectConfig) {
			Lifefield user = new Lifefield(lifefield.getShowName(),
					lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			user.setPath(lifefield.getPath());
			userTempConfig.add(user);
		}

		// With nothing to list, only the empty-state label is added and selectAll, defaultTitle
		// and the items stay unset.
		if (selectConfig.isEmpty()) {
			emptyLabel = new JLabel(uIAdapterUtil
					.getLocalString("Pips_SetNode_NoOriNameItem"));
			emptyLabel.setForeground(Color.black);
			emptyLabel.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			add(emptyLabel);
		} else {
			selectAll = new OCheckBox();
			selectAll.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			selectAll.setText(uIAdapterUtil
					.getLocalString("Pips_SetNode_OriNameAll"));
			selectAll.setSelected(false);
			selectAll.setEnabled(true);
			// The panel itself handles this checkbox in actionPerformed.
			selectAll.addActionListener(this);
			add(selectAll);

			defaultTitle = new JLabel(uIAdapterUtil
					.getLocalString("Pips_SetNode_OriNameTitle"));
			defaultTitle.setForeground(Color.black);
			defaultTitle.setFont(uIAdapterUtil
					.getGlobalFont("DESCRIPTION_FONT"));
			add(defaultTitle);
			// 初始化生活域
			initLifeDomains();
		}
		setBackground(Color.WHITE);

		setLayout(new SetNodePanelLayout());
	}

	/**
	 * 初始化生活域
	 */
	private void initLifeDomains() {
		if (selectItems != null)
			selectItems.clear();

		// The stored configuration is looked up by parent id and only the first match's enabled
		// child id list is used; with no match every item starts inactive.
		String condition = "nodeid==" + parentNodeid;
		List<NodeConfig> nodeConfigs = OISEditorProcessor.queryNodeConfigs(condition);
		List<String> enablenodelist = null;
		
		if (nodeConfigs!=null && !nodeConfigs.isEmpty()) {
			enablenodelist = nodeConfigs.get(0).getEnableChildrenIdList();
		}

		// Works on copies of the active baseline entries, so the flags set below mark stored
		// enablement without touching selectConfig yet.
		List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
		Lifefield lifefield = null;
		for (Lifefield field : selectConfig) {
			lifefield = field;
			
			if (lifefield.isActive()) {
				Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
				
				user.setNodeid(lifefield.getNodeid());
				user.setPath(lifefield.getPath());
				lifeFileds.add(user);
			}
		}

		// An entry is active only when its node id is in the stored enabled list; for example,
		// with the list holding ids a and c, entries a, b and c become true, false and true.
		for (Lifefield field : lifeFileds) {
			lifefield = field;
			
			if (enablenodelist != null && enablenodelist.contains(lifefield.getNodeid())) {
				lifefield.setActive(true);
			} else {
				lifefield.setActive(false);
			}
		}

		// 对可用的item进行排序
		sortItems(lifeFileds);
		// This runs before the baseline flags are cleared below because sortItems reads them; once
		// they are cleared, selectStateChange counts any active user entry as a difference from
		// the baseline.
		initData(lifeFileds);

		// 设置selectConfig里面的都为false
		for (Lifefield field : selectConfig) {
			lifefield = field;
			
			lifefield.setActive(false);
		}
		// Each item first gets its own size as its preferred size; the layout later widens all
		// items to one common width.
		for (LifeDomainItem item : selectItems) {
			item.setPreferredSize(new Dimension(item.getItemWidth(), item
					.getItemHeight()));
			add(item);
		}
	}

	/**
	 * Reorders the list in place into two groups and keeps the original order within each. Entries
	 * that are active and whose same-named baseline entry is also active come first, and all
	 * others follow; for example, active flags true, false, true give the order first, third,
	 * second. An entry with no same-named baseline entry also goes in the first group.
	 */
	private void sortItems(List<Lifefield> lifeFileds) {
		List<Lifefield> enable = new ArrayList<Lifefield>();
		List<Lifefield> unenable = new ArrayList<Lifefield>();

		for (Lifefield lf : lifeFileds) {
			boolean enab = false;
			Lifefield lifefield = null;
			
			for (Lifefield field : selectConfig) {
				lifefield = field;
				
				if (lf.getShowName().equals(lifefield.getShowName())) {
					// 可用组件用disable排序
					enab = (!lf.isActive()) || (!lifefield.isActive());
					break;
				}
			}
			if (enab) {
				enable.add(lf);
			} else {
				unenable.add(lf);
			}
		}
		// Clearing and refilling the caller's list is how the new order reaches initLifeDomains.
		lifeFileds.clear();
		lifeFileds.addAll(unenable);
		lifeFileds.addAll(enable);

	}

	/**
	 * 初始化数据
	 */
	private void initData(List<Lifefield> lifeFileds) {
		// 判断是否显示切换按钮
		String iconPath = "explorer/content/galaxy/%s.png";
		String iconPathFolder = "explorer/content/setnode/%s.png";
		LifeDomainItem item = null;
		// showType and showChildrenBtn stay 0 and false unless the parent id is one character and
		// the panel is in the settings app; icons stays null unless it is set below.
		int showType = 0;
		ImageIcon[] icons = null;
		boolean showChildrenBtn = false;
		
		// 不显示切换按钮
		if (parentNodeid.length() != 1) {
			showType = 0;
			// Parent ids longer than one character share these three folder icons, in click,
			// normal, hover order, across all items.
			icons = new ImageIcon[3];
			icons[0] = new ImageIcon(uIAdapterUtil.getLocalImage(String
					.format(iconPathFolder, "setnode_folder_press")));
			icons[1] = new ImageIcon(uIAdapterUtil.getLocalImage(String
					.format(iconPathFolder, "setnode_folder")));
			icons[2] = new ImageIcon(uIAdapterUtil.getLocalImage(String
					.format(iconPathFolder, "setnode_folder_hover")));

		} else if (showInSettingApp) {
			showType = 1;
			showChildrenBtn = true;
		}

		Percnode node = null;
		BufferedImage imageClick = null;
		BufferedImage imageNormal = null;
		BufferedImage imageHover = null;
		int width = 0;
		boolean select = false;
		boolean showCheckBox = true;
		// Edge length used to scale each per-item image to a square.
		width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");

		int canChooseItem = 0;
		for (Lifefield lf : lifeFileds) {
			select = false;
			showCheckBox = true;

			// One-character parents get icons named after each entry's node id, in the same click,
			// normal, hover order, from the basic set for ids starting with 1 and the infocat set
			// otherwise.
			if (parentNodeid.length() == 1) {
				if (parentNodeid.startsWith("1")) { // 以1开头的用基础域图标，否则用信息类图标
					imageClick = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/"
									+ lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/"
									+ lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "basic/"
									+ lf.getNodeid() + "_hover"));
				} else {
					imageClick = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/"
									+ lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/"
									+ lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil
							.getLocalImage(String.format(iconPath, "infocat/"
									+ lf.getNodeid() + "_hover"));
				}

				icons = new ImageIcon[3];
				icons[0] = new ImageIcon(IsListPaneUtil.imageScale(imageClick,
						width, width));
				icons[1] = new ImageIcon(IsListPaneUtil.imageScale(imageNormal,
						width, width));
				icons[2] = new ImageIcon(IsListPaneUtil.imageScale(imageHover,
						width, width));

			}
			//当重命名和显示名为一个值时候，不显示
			if(lf.getPath().equals(lf.getShowName())){
				// canChooseItem counts only items that show a checkbox, and that count decides
				// whether selectAll is visible.
				showCheckBox = false;
			}else{
				canChooseItem++;
			}
			// The anonymous subclass routes each item's selectChanged back to selectStateChange,
			// and select is passed as false.
			item = new LifeDomainItem(lf, lf.getPath(), icons, select,
					showCheckBox, showCheckBox, showType, showChildrenBtn,
					true, 2) {
				@Override
				public void selectChanged() {
					NodeOriNamePanel.this.selectStateChange();
				}
			};
			// The button text gives the count of the node's direct children whose name differs
			// from their display name; the action command carries the id as NODEID_ followed by
			// the node id.
			if (showChildrenBtn && item.getChildrenBtn() != null) {
				node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
				Percnode child = null;
				int childCount = 0;
				if (node != null && node.getChildren().size() > 0) {
					for (int i = 0; i < node.getChildren().size(); i++) {
						child = node.getChildren().get(i);
						if (!child.getName().equals(child.getDispName())) {
							childCount++;
						}
					}
				}

				if (node != null) {
					item.getChildrenBtn().setText(
							childCount
									+ uIAdapterUtil
											.getLocalString("Pips_SetNode_ChangeChildrenCount"));
				} else {
					item.getChildrenBtn().setText("");
				}
				item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());

			}

			// Each item's usrdef entry starts inactive whatever its stored enablement.
			item.getUsrdef().setActive(false);

			selectItems.add(item);
		}
		// selectAll is null when the list was empty, so this step is skipped then.
		if (selectAll != null) {
			if (canChooseItem > 0) {
				selectAll.setVisible(true);
			} else {
				selectAll.setVisible(false);
			}
		}
	}

	@Override
	public List<LifeDomainItem> getAllItems() {
		// Returns a new list, so callers can change it without altering selectItems.
		List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
		allItems.addAll(selectItems);
		return allItems;
	}

	/**
	 * 更新状态值
	 */
	public void updateUserTempConfig() {
		// Copies each item's usrdef active flag onto every userTempConfig entry with the same show
		// name; entries with no matching item keep their flag. Callers run this before they read
		// userTempConfig.
		List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
		allDomainItems.addAll(selectItems);

		List<Lifefield> temp = new ArrayList<Lifefield>();
		Lifefield tempLifefield;
		for (LifeDomainItem item: allDomainItems) {
			temp.add(item.getUsrdef());
		}
		
		for (Lifefield field: temp) {
			tempLifefield = field;
			
			for (Lifefield filed: userTempConfig) {
				Lifefield userconfig = filed;
				
				if (tempLifefield.getShowName().equals(userconfig.getShowName())) {
					userconfig.setActive(tempLifefield.isActive());
				}
			}
		}

	}

	/**
	 * 检查选择是否不一样
	 */
	public boolean selectStateChange() {
		// Pairing by position relies on both lists having the same order and size; flag becomes
		// true at the first differing name or active flag and stays false for an empty list.
		boolean flag = false;
		updateUserTempConfig();

		if (userTempConfig != null && selectConfig != null) {
			for (int i = 0; i < selectConfig.size(); i++) {
				if (!(userTempConfig.get(i).getShowName()
						.equals(selectConfig.get(i).getShowName()))
						|| (userTempConfig.get(i).isActive() != selectConfig
								.get(i).isActive())) {
					flag = true;
					break;
				} else {
					flag = false;
				}
			}
		}

		// 判断是否应该选择全部
		int selectCount = 0;
		// selectAll is checked when the number of active user entries equals the number of items
		// whose isShowCombox is true; for example, 3 such items with 3 active entries check it,
		// while 2 active entries leave it unchecked.
		int enableCount = 0;
		Lifefield lifefield;
		
		for (LifeDomainItem item : selectItems) {
			if (item.isShowCombox()) {
				enableCount++;
			}
		}
		
		for (Lifefield filed: userTempConfig) {
			lifefield = filed;
			
			if (lifefield.isActive()) {
				selectCount++;
			}
		}

		if (selectCount == enableCount) {
			selectAll.setSelected(true);
		} else {
			selectAll.setSelected(false);
		}
		// Publishes the result through the property change before returning it.
		this.setSelectStateChanged(flag);
		return flag;
	}

	/**
	 * 保存属性配置
	 */
	public Map<String, String> getConfigMap() {
		// Only active entries are kept, keyed by node id with the node's name as the value; a
		// repeated node id keeps the last entry's name.
		updateUserTempConfig();
		Map<String, String> value = new HashMap<String, String>();
		for (Iterator<Lifefield> it = userTempConfig.iterator(); it.hasNext();) {
			Lifefield fild = (Lifefield) it.next();
			if (fild.isActive()) {
				value.put(fild.getNodeid(), fild.getPath());
			}
		}
		return value;
	}

	// getter setter
	public List<Lifefield> getUserTempConfig() {
		return userTempConfig;
	}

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

	public boolean isSelectStateChanged() {
		return selectStateChanged;
	}

	public void setSelectStateChanged(boolean selectStateChanged) {
		// Each call fires a selectStateChanged property change carrying the old and new values.
		boolean oldValue = this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged",
				oldValue, this.selectStateChanged));
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		// The checkbox is disabled while the items are updated and enabled again afterwards, so it
		// cannot be clicked again mid-update.
		selectAll.setEnabled(false);
		if (obj.equals(selectAll)) {
			if (selectAll.isSelected()) {
				selectAll(true);
			} else {
				selectAll(false);
			}
		}
		selectAll.setEnabled(true);
	}

	/**
	 * 全选或全不选
	 */
	private void selectAll(boolean flag) {
		// Acts only when a change is needed: selecting all runs when the active count differs from
		// the count of isShowCombox items, and clearing runs when at least one entry is active.
		// Only items that are enabled and pass isShowCombox are touched, through both their active
		// box and their own selected flag.
		int selectCount = 0;
		int enableCount = 0;
		Lifefield lifefield;
		
		for (LifeDomainItem item : selectItems) {
			if (item.isShowCombox()) {
				enableCount++;
			}
		}
		updateUserTempConfig();
		
		for (Lifefield filed: userTempConfig) {
			lifefield = filed;
			
			if (lifefield.isActive()) {
				selectCount++;
			}
		}

		if (flag) {
			if (selectCount != enableCount) {
				// 全选,则需要将数量不足的进行补全
				for (LifeDomainItem item : selectItems) {
					if (item.isEnable() && item.isShowCombox()) {
						item.getActive().setSelected(true);
						item.setSelected(true);
					}
				}
			}
		} else {
			if (selectCount != 0) {
				for (LifeDomainItem item : selectItems) {
					if (item.isEnable() && item.isShowCombox()) {
						item.getActive().setSelected(false);
						item.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Places children at fixed positions: the title on the left and selectAll on the right in a
	 * band 2*space high, then the items in rows below that band.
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
			// Falls back to 500 by 500 until a layout pass has recorded both dimensions.
			Dimension dim = new Dimension(500, 500);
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
			// The current width is stored so preferredLayoutSize keeps reporting it.
			panelWidth = width;
			int height = 0;

			int defaultAeraWidth = width;
			int defaultAeraHeight = 0;

			int otherAeraWidth = width;
			int otherAeraHeight = 0;



			// Base gap unit; for example, a SPACING of 3 makes space 9, and every offset below is
			// a multiple of it.
			int space = 3 * uIAdapterUtil.getGlobalBaseSize("SPACING");
			int maxItemWidth = 0;
			// 以第一个的item做为维度
			if (selectItems != null && !selectItems.isEmpty()) {
				maxItemWidth = selectItems.get(0).getItemWidth();
				// selectAll takes the first item's width at the right edge, and the title fills
				// the rest of the band starting at 2*space.
				selectAll.setSize(maxItemWidth, 2 * space);
				selectAll.setLocation(width - maxItemWidth, space);

				defaultTitle.setSize(width - maxItemWidth, 2 * space);
				defaultTitle.setLocation(2 * space, space);

				// The common width is the largest item width, or the first item's children button
				// text width plus space if that is larger, so every column has the same width.
				for (LifeDomainItem item : selectItems) {
					if (item.getItemWidth() > maxItemWidth) {
						maxItemWidth = item.getItemWidth();
					}
				}
				// 宽度 或 字体宽度 最大为准
				if (selectItems != null && !selectItems.isEmpty()
						&& selectItems.get(0).getChildrenBtn() != null) {
					String text = selectItems.get(0).getChildrenBtn().getText();
					FontMetrics fm = getFontMetrics(selectItems.get(0)
							.getChildrenBtn().getFont());

					if (fm.stringWidth(text) + space > maxItemWidth) {
						maxItemWidth = fm.stringWidth(text) + space;
					}
				}
				for (LifeDomainItem item : selectItems) {
					item.setItemWidth(maxItemWidth);
				}

				LifeDomainItem lifeDomainItem;

				if (selectItems.size() > 0) {
					// Items stay in one row when their total width fits within the panel width
					// minus 2*space; otherwise they wrap, with at least one item per row even when
					// a single item is wider than the usable width.
					int num = selectItems.size();

					// Items wrap into rows and indexs[i] holds the last item index of row i. For
					// example, with a usable width of 400, an item width of 120 and 7 items, n =
					// ceil(7/3) = 3 with each row holding 400/120 = 3 items, and indexs becomes 2,
					// 5, 8, with the last value capped to 6.
					if (num * selectItems.get(0).getItemWidth() > width - 2
							* space) {
						// 超过一行，需要进行布局
						int n = (int) Math.ceil((double) num
								/ Math.max(1, (width - 2 * space)
										/ selectItems.get(0).getItemWidth()));

						int[] indexs = new int[n];

						for (int i = 0; i < indexs.length; i++) {
							if (i == 0) {
								indexs[i] = Math.max(1, (width - 2 * space)
										/ selectItems.get(0).getItemWidth())
										- 1;
							} else {
								indexs[i] = (indexs[0] + 1) * (i + 1) - 1;
							}
							if (i == indexs.length - 1) {
								if (indexs[i] >= num - 1) {
									indexs[i] = num - 1;
									break;
								} else {
									n++;
								}
							}
						}

						// An item's x is space plus its column times the item width, and its y is
						// 3*space plus its row times the item height; for example, with space 9,
						// width 120, height 80 and three items per row, item 4 is column 1 of row
						// 1 at 129, 107.
						for (int i = 0; i < indexs.length; i++) {
							int index = indexs[i];
							for (int j = 0; j < selectItems.size(); j++) {
								lifeDomainItem = selectItems.get(j);
								if (i == 0) {
									if (j >= 0 && j <= index) {
										lifeDomainItem.setSize(lifeDomainItem
												.getItemWidth(), lifeDomainItem
												.getItemHeight());
										lifeDomainItem.setLocation(space + j
												* lifeDomainItem.getItemWidth(),
												space + 2 * space + i
														* lifeDomainItem
																.getItemHeight());
									}
								} else {
									if (j > indexs[i - 1] && j <= index) {
										lifeDomainItem.setSize(lifeDomainItem
												.getItemWidth(), lifeDomainItem
												.getItemHeight());
										lifeDomainItem
												.setLocation(
														space
																+ (j - (indexs[0] + 1)
																		* i)
																* lifeDomainItem
																		.getItemWidth(),
														space
																+ 2
																* space
																+ i
																* lifeDomainItem
																		.getItemHeight());
									}
								}
							}
						}

						// If the row count grew past the array length, the last item is placed
						// alone at the start of row n.
						if (indexs.length < n) {
							lifeDomainItem = selectItems.get(selectItems.size() - 1);
							lifeDomainItem.setSize(lifeDomainItem.getItemWidth(),
									lifeDomainItem.getItemHeight());
							lifeDomainItem.setLocation(space,
									space + 2 * space + (n - 1)
											* lifeDomainItem.getItemHeight());
						}

						defaultAeraHeight = n
								* selectItems.get(0).getItemHeight();
					} else {
						// 说明只有一行
						for (int i = 0; i < selectItems.size(); i++) {
							lifeDomainItem = selectItems.get(i);
							lifeDomainItem.setSize(lifeDomainItem.getItemWidth(),
									lifeDomainItem.getItemHeight());
							lifeDomainItem.setLocation(space + i
									* lifeDomainItem.getItemWidth(), space + 2
									* space);
						}
						defaultAeraHeight = selectItems.get(0).getItemHeight();
					}
				}

				// Panel height is the title band plus the item rows plus 3*space; for example, a
				// title 18 high, three rows of 80 and space 9 give 285. Storing the height and
				// revalidating lets the next preferredLayoutSize report it.
				height = defaultTitle.getHeight() + defaultAeraHeight + 2
						* space + otherAeraHeight + space;
				setPanelHeight(height);
				revalidate();

			} else {
				// In the empty case only the label is placed, and the panel is 3*space high.
				emptyLabel.setSize(width, 2 * space);
				emptyLabel.setLocation(2 * space, space);

				setPanelHeight(3 * space);
				revalidate();
			}

		}

	}

}
