/*
 * Builds a Swing settings panel that lists the child nodes of one parent node as selectable items.
 * The items are split into a group whose stored sync state is active and a group whose state is
 * not. init resolves the parent through OISEditorProcessor and builds selectConfig (the stored
 * state) and userTempConfig (an editable copy). initLifeDomains then creates the LifeDomainItem
 * components, titles and select-all boxes and installs SetNodePanelLayout. Item and select-all
 * clicks end in selectStateChange, which writes item state back into userTempConfig, compares it
 * with selectConfig and fires "selectStateChanged". getConfigMap turns that difference into enable
 * and disable lists, and node-update events cause a throttled rebuild.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.percept.apputil.ExplorerAppPropertyUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.Timer;

/**
 *  同步设置面板
 */
public class NodeSyncPanel extends SetNodePane implements ActionListener {

	private TimePeriod timePeriod;
	/** 配置中使用的key */
	private List<Lifefield> selectConfig;
	/** 用户设置中的key */
	private List<Lifefield> userTempConfig;
	/** 状态是否改变 */
	private boolean selectStateChanged;

	/**
	 * Items whose stored config entry is active go in selectItems and all others go in
	 * unSelectItems. Both lists are refilled by initData each time initLifeDomains runs.
	 */
	private List<LifeDomainItem> selectItems;
	private List<LifeDomainItem> unSelectItems;
	private ONormalFrame frame;

	/** 默认选择标签标题 */
	private JLabel defaultTitle;
	/** 默认选择标签全选 */
	private OCheckBox defaultSelectAll;
	/** 其他选择域标题 */
	private JLabel otherTitle;
	/** 其他选择标签全选 */
	private OCheckBox otherSelectAll;

	/** 容器宽度 */
	private int panelWidth;
	/** 容器高度 */
	private int panelHeight;

	/**
	 * The tip and button exist only when the parent node has height 1, and the layout checks the
	 * tip for null before placing either.
	 */
	private JLabel gotoUseableTip;
	private OButtonEx gotoUseableBtn;
	/**
	 * Root id of the parent node, passed to every item's showSyncSign.
	 */
	private String rootId;
	private Timer refreshTimer; // 节流刷新 延迟200ms
	
	/**
	 * 类构造.
	 */
	public NodeSyncPanel(TimePeriod timePeriod, String parentNodeid, boolean enabled) {
		// The enabled flag is set before init because initLifeDomains and initData read
		// isEnabled() to decide whether items are interactive and whether select-all boxes are
		// created.
		this.timePeriod=timePeriod;
		this.parentNodeid=parentNodeid;
		setEnabled(enabled);
		init();
	}

	/**
	 * A node of height 3 reports its own enableSync flag. A node of any other height counts as
	 * active when at least one direct child has sync enabled, so a node with no children gives
	 * false.
	 */
	private boolean getSyncActive(Percnode node){
		if(node.getHeight()==3){
			return node.isEnableSync();
		}
		
		for(Percnode child:node.getChildren()){
			if(child.isEnableSync()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same height rule as getSyncActive, but it checks membership of the node id, or of a direct
	 * child's id, in the default sync list.
	 */
	private boolean mustSync(Percnode node,List<String> defaultSyncNodeIds){
		if(node.getHeight()==3){
			return defaultSyncNodeIds.contains(node.getId());
		}
		
		for(Percnode child:node.getChildren()){
			if(defaultSyncNodeIds.contains(child.getId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs from the constructor and again from refresh after removeAll(). It recreates all four
	 * lists, so earlier selections survive only if the caller restores them.
	 */
	private void init(){
		selectConfig=new ArrayList<Lifefield>();
		userTempConfig=new ArrayList<Lifefield>();
		selectItems=new ArrayList<LifeDomainItem>();
		unSelectItems = new ArrayList<LifeDomainItem>();
		
		String tpid=DordeniaSystem.getInstance().getCurTimeperiodId();
		Percnode life=OISEditorProcessor.getPercNode(tpid, parentNodeid, false, false);
		rootId=life.getRootId();
		List<String> defaultSyncNodeIds=OISEditorProcessor.getDefaultSyncNodeIds();
		List<String> mustSyncNodes=new ArrayList<String>();
		
		List<Percnode> children = life.getChildren();
		Lifefield filed = null;
		for (Percnode percnode : children) {
			// Children that have no children of their own are skipped, so they get neither a
			// config entry nor an item.
			if(percnode.getChildren().isEmpty()){
				continue;
			}
			filed = new Lifefield();
			filed.setShowName(percnode.getDispName());
			filed.setActive(getSyncActive(percnode));
			filed.setNodeid(percnode.getId());
			filed.setEnableSync(percnode.isEnableSync());
			filed.setInfoCount(percnode.getIscount());
			// The path helper is chosen by root id. Any root id other than these two leaves the
			// path unset.
			if(percnode.getRootId().equals("1")){
				filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
			}else if(percnode.getRootId().equals("2")){
				filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
			}
			this.selectConfig.add(filed);
			if(mustSync(percnode, defaultSyncNodeIds)){
				mustSyncNodes.add(percnode.getId());
			}
		}
		
		// 先复制用户可用性配置
		for (Lifefield lifefield : selectConfig) {
			Lifefield user=new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			this.userTempConfig.add(user);
		}

		// The link row replaces the select-all boxes only when the parent node itself has height
		// 1.
		initLifeDomains((life.getHeight()==1),mustSyncNodes);
	}

	/**
	 * Works on copies of selectConfig so that changing the active flags below leaves the stored
	 * state untouched.
	 */
	private void initLifeDomains(boolean showLinkToUseable,List<String> mustSyncNodes) {
		if(selectItems!=null&&unSelectItems!=null){
			selectItems.clear();
			unSelectItems.clear();
		}
		
		List<Lifefield> lifeFileds=new ArrayList<Lifefield>();
		// 构建选择配置对应的用户可用性配置
		for (Lifefield lifefield : this.selectConfig) {
			Lifefield user=new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			user.setPath(lifefield.getPath());
			user.setEnableSync(lifefield.isEnableSync());
			user.setInfoCount(lifefield.getInfoCount());
			lifeFileds.add(user);
		}
		
		// Each copy's active flag is overwritten: it is true only for must-sync ids and false
		// otherwise. initData then makes an item editable unless both this flag and the stored
		// flag are true. For example, stored true with must-sync true gives a locked, selected
		// item, while stored true without must-sync gives an editable one.
		for (Lifefield lifefield : lifeFileds) {
			//必须同步的节点数据
			if(mustSyncNodes!=null&&mustSyncNodes.contains(lifefield.getNodeid())){
				lifefield.setActive(true);
				continue;
			}else{
				lifefield.setActive(false);
			}
		}
		this.initData(lifeFileds);
		// Only selectItems is reordered, with locked items first. unSelectItems keeps the order of
		// the config.
		this.sortItems();//排序 让不可操作的放在前面
		
		defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Sync_Setting_Node_Enables"));
		defaultTitle.setForeground(Color.black);
		defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		add(defaultTitle);
		
		otherTitle = new JLabel(uIAdapterUtil.getLocalString("Sync_Setting_Node_Disables"));
		otherTitle.setForeground(Color.black);
		otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		add(otherTitle);
		
		for (LifeDomainItem item : selectItems) {
			item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
			add(item);
		}
		
		for (LifeDomainItem item : unSelectItems) {
			item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
			add(item);
		}
		
		// When there is no link row and the panel is enabled, each group gets one select-all box,
		// and only if that group has at least one editable item. The break stops after creating
		// the first box.
		if(showLinkToUseable){
			gotoUseableTip=new JLabel(uIAdapterUtil.getLocalString("Sync_Setting_Node_GotoUseable_Tip"));
			gotoUseableTip.setForeground(Color.black);
			gotoUseableTip.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			gotoUseableBtn=new OButtonEx(uIAdapterUtil.getLocalString("Sync_Setting_Node_GotoUseable_Go"),OButtonExModel.ButtonLevel.PAGE,OButtonExModel.ButtonUsage.DARKBACKGROUND);
			gotoUseableBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The event's source is the anonymous listener rather than the panel, and both
					// the old and new values are null.
					NodeSyncPanel.this.firePropertyChange(new PropertyChangeEvent(this, "linkToUseable", null, null));
				}
			});
			
			add(gotoUseableTip);
			add(gotoUseableBtn);
		}else{
			if(isEnabled()){
				for (LifeDomainItem lifeDomainItem : selectItems) {
					if(lifeDomainItem.isEnable()){
						defaultSelectAll = new OCheckBox();
						defaultSelectAll.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
						defaultSelectAll.setText(uIAdapterUtil.getLocalString("Pips_SetNode_OriNameAll"));
						defaultSelectAll.setSelected(false);
						defaultSelectAll.setEnabled(true);
						defaultSelectAll.addActionListener(this);
						add(defaultSelectAll);
						break;
					}
				}
				
				for (LifeDomainItem lifeDomainItem : unSelectItems) {
					if(lifeDomainItem.isEnable()){
						otherSelectAll = new OCheckBox();
						otherSelectAll.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
						otherSelectAll.setText(uIAdapterUtil.getLocalString("Pips_SetNode_OriNameAll"));
						otherSelectAll.setSelected(false);
						otherSelectAll.setEnabled(true);
						otherSelectAll.addActionListener(this);
						add(otherSelectAll);
						break;
					}
				}
			}
		}

		// The layout is installed after all components are added. selectStateChange then sets the
		// select-all boxes and publishes the initial changed flag.
		this.setBackground(Color.WHITE);
		this.setLayout(new SetNodePanelLayout());
		this.selectStateChange();
	}
	
	/**
	 *  同步设置面板的布局：标题、全选框及按行排列的节点项。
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
			// A full layout runs first so that panelWidth and panelHeight reflect the current
			// width. While either is still zero, for example before the parent has a width,
			// 500x500 is returned instead.
			this.layoutContainer(parent);
			Dimension dim = new Dimension(500, 500);
			if (panelWidth != 0 && panelHeight != 0) {
				dim = new Dimension(panelWidth, panelHeight);
			}
			return dim;
		}
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return this.preferredLayoutSize(parent);
		}
		@Override
		public void layoutContainer(Container parent) {
			// Every item is widened to the widest item width so that columns line up. Titles are
			// inset by space*6 and items start at space*8. The gap is colMargin = (width -
			// 18*space - maxW*columns) / (columns - 1). With width 800, space 5, maxW 150 and 4
			// columns the gap is (800-90-600)/3 = 36, which puts items at x = 40, 226, 412 and
			// 598, and the last item ends at 748.
			final int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
			int width = parent.getWidth();
			panelWidth = width;
			int offsetY = 0;
			int offsetX = 0;
			int lineSize = 4;
			int maxItemWidth = 0;
			if(selectItems!=null&&!selectItems.isEmpty()){				
				maxItemWidth=selectItems.get(0).getItemWidth();
			}else if(unSelectItems!=null&&!unSelectItems.isEmpty()){
				maxItemWidth=unSelectItems.get(0).getItemWidth();
			}
			for (LifeDomainItem item : selectItems) {
				if(item.getItemWidth()>maxItemWidth){
					maxItemWidth=item.getItemWidth();
				}
			}
			for (LifeDomainItem item : unSelectItems) {
				if(item.getItemWidth()>maxItemWidth){
					maxItemWidth=item.getItemWidth();
				}
			}
			for (LifeDomainItem item : selectItems) {
				item.setItemWidth(maxItemWidth);
			}
			for (LifeDomainItem item : unSelectItems) {
				item.setItemWidth(maxItemWidth);
			}
			offsetX = space * 6 ;
			offsetY = space * 3;
			if (!selectItems.isEmpty()) {
				defaultTitle.setBounds(offsetX, offsetY, width - offsetX * 2, space * 6);
				// The select-all box is right-aligned to the title's right edge, on the same row
				// as the title.
				if(defaultSelectAll!=null){
					defaultSelectAll.setLocation(width - offsetX - defaultSelectAll.getDefaultDimension().width, offsetY);
					defaultSelectAll.setSize(defaultSelectAll.getDefaultDimension());
				}
				offsetY += defaultTitle.getHeight();
				
				int colIndex = 0;
				// Four columns are used when parentNodeid is a single character and three
				// otherwise. The same rule is applied again for the second group.
				lineSize = parentNodeid.length()==1 ? 4 : 3;
				int colMargin = (width - space * 18 - maxItemWidth * lineSize) / (lineSize - 1);
				offsetX = space * 8;
				for (LifeDomainItem item : selectItems) {
					item.setBounds(offsetX + colIndex * (maxItemWidth + colMargin), offsetY, item.getItemWidth(), item.getItemHeight());
					colIndex++;
					if (colIndex==lineSize) {
						colIndex = 0;
						offsetY +=item.getItemHeight();
					}
				}
				// A partly filled last row still has to move the cursor down by one item height.
				if (colIndex != 0) {
					offsetY += selectItems.get(0).getItemHeight();
				}
			}
			if (!unSelectItems.isEmpty()) {
				offsetX = space * 6 ;
				// A space*6 gap separates the groups. If the first group is empty, this gap
				// follows the top margin of space*3.
				offsetY += space * 6 ;
				otherTitle.setBounds(offsetX, offsetY, width - offsetX * 2, space * 6);
				if(otherSelectAll!=null){
					otherSelectAll.setLocation(width - offsetX - otherSelectAll.getDefaultDimension().width, offsetY);
					otherSelectAll.setSize(otherSelectAll.getDefaultDimension());
				}
				offsetY += otherTitle.getHeight();
				
				int colIndex = 0;
				lineSize = parentNodeid.length()==1 ? 4 : 3;
				int colMargin = (width - space * 18 - maxItemWidth * lineSize) / (lineSize - 1);
				offsetX = space * 8;
				for (LifeDomainItem item : unSelectItems) {
					item.setBounds(offsetX + colIndex * (maxItemWidth + colMargin), offsetY, item.getItemWidth(), item.getItemHeight());
					colIndex++;
					if (colIndex==lineSize) {
						colIndex = 0;
						offsetY +=item.getItemHeight();
					}
				}
				if (colIndex != 0) {
					offsetY += unSelectItems.get(0).getItemHeight()
							;
				}
			}
			if(gotoUseableTip!=null){
				offsetX = space * 6 ;
				offsetY += space * 6 ;
				gotoUseableTip.setBounds(offsetX, offsetY, gotoUseableTip.getPreferredSize().width, gotoUseableTip.getPreferredSize().height);
				// The button width is the text width plus one text height as padding, and its
				// height matches the tip label.
				gotoUseableBtn.setBounds(offsetX+gotoUseableTip.getWidth()+space*2, offsetY, uIAdapterUtil.getStringW(gotoUseableBtn.getBtnFont(), gotoUseableBtn.getText())+uIAdapterUtil.getStringH(gotoUseableBtn.getBtnFont()), gotoUseableTip.getHeight());
				offsetY += gotoUseableTip.getHeight()
						;
			}
			
			// The recorded height, including a space*3 bottom margin, is what preferredLayoutSize
			// returns next time.
			setPanelHeight(offsetY + space * 3);
		}

	}

	@Override
	public boolean handleNodeUpdate(ExplorerEvent ee) {
		if(ee.getEventType()==4){
			try {
				Percnode node=(Percnode)ee.getParams().get("node");
				if(node!=null&&(node.getHeight()<4)){
					for(String path:node.getFullPathList()){
						if(path.contains(this.parentNodeid)){
							willRefresh(path);
							return true;
						}
					}
				}
			} catch (Exception e) {
				OriLog.getLogger(NodeSyncPanel.class).error(OriLog.logStack(e));
			}
		}
		return false;
	}
	
	// 节流刷新节点,尽量不刷新.
	private String updatePaths="";
	/**
	 * Each call stops the pending timer and starts a new 200 ms one, so a burst of updates closer
	 * than 200 ms apart leads to one refresh covering every collected path. A Swing Timer repeats
	 * by default, so its listener stops it after the first firing.
	 */
	private synchronized void willRefresh(String nodePath){
		if(refreshTimer!=null){
			refreshTimer.stop();
		}
		this.updatePaths+=nodePath;
		refreshTimer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
				refreshTimer.stop();
			}
		});
		this.refreshTimer.start();
	}
	
	/**
	 * 重新构建面板，保留未更新节点的选中状态。
	 */
	private synchronized void refresh(){
		if(!updatePaths.isEmpty()){ //保留原来的选中的节点
			// Selections are saved by node id before removeAll() and init() replace every item.
			Map<String,Boolean> oldActives=new HashMap<>();
			for (LifeDomainItem item : selectItems) {
				oldActives.put(item.getUsrdef().getNodeid(), item.isSelected());
			}
			for (LifeDomainItem item : unSelectItems) {
				oldActives.put(item.getUsrdef().getNodeid(), item.isSelected());
			}
			//重新构建面板。
			removeAll();
			init();
			
			for (LifeDomainItem item : selectItems) {
				String itemNodeId=item.getUsrdef().getNodeid();
				// Only editable items whose id does not appear anywhere in updatePaths get their
				// old selection back. Items on updated paths keep the state init just computed.
				if(item.isEnable()&&!updatePaths.contains(itemNodeId)&&oldActives.containsKey(itemNodeId)){
					item.setSelected(oldActives.get(itemNodeId));
				}
			}
			
			for (LifeDomainItem item : unSelectItems) {
				String itemNodeId=item.getUsrdef().getNodeid();
				if(item.isEnable()&&!updatePaths.contains(itemNodeId)&&oldActives.containsKey(itemNodeId)){
					item.setSelected(oldActives.get(itemNodeId));
				}
			}
			
			updatePaths="";
			// The changed flag and the select-all boxes are recomputed because restored selections
			// can differ from the freshly built state.
			this.selectStateChange();
			this.revalidate();
			this.repaint();
		}
	}
	
	/**
	 * With a single-character parentNodeid, each item gets its own scaled icons from the basic/ or
	 * infocat/ folder, chosen by the first character, plus a children button (showType 1).
	 * Otherwise all items share the folder icons and show an info count and a sync sign (showType
	 * 0).
	 */
	private void initData(List<Lifefield> lifeFileds) {

		String iconPath ="explorer/content/galaxy/%s.png" ;
		String iconPathFolder = "explorer/content/setnode/%s.png";
		LifeDomainItem item = null;
		int showType=0;
		ImageIcon[] icons = null;
		boolean showChildrenBtn=false;
		if(this.parentNodeid.length()!=1){
			showType=0;
			icons = new ImageIcon[] {
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_hover"))) };
		}else{
			showType=1;
			showChildrenBtn=true;
		}
		
		Percnode node =null;
		BufferedImage imageClick = null;
		BufferedImage imageNormal = null;
		BufferedImage imageHover = null;
		final int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
		for (final Lifefield lf : lifeFileds) {
			boolean configActive=false;
			boolean select = false;
			boolean enable = false;
			//判断选择配置中的状态
			for (Lifefield lifefield : selectConfig) {
				if (lf.getNodeid().equals(lifefield.getNodeid())) {
					configActive=lifefield.isActive();
					// An item is editable unless both the must-sync copy and the stored config are
					// active.
					enable=lf.isActive()==false||lifefield.isActive()==false;
					break;
				}
			}
			// Editable items take their selection from userTempConfig, and if ids repeat the last
			// match wins. Locked items are always shown as selected.
			if(enable){
				// 可操作时取用户临时配置中的选择状态
				for (Lifefield userDef : userTempConfig) {
					if (userDef.getNodeid().equals(lf.getNodeid())) {
						select = userDef.isActive();
					}
				}
			}else{
				select=true;
			}
			// The copy's active flag now matches the selection the item displays.
			lf.setActive(select);
			
			if(this.parentNodeid.length()==1){
				if(parentNodeid.startsWith("1")){
					imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
				}else{
					imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
				}
				icons = new ImageIcon[] {
						new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width)) };
			}

			// The item is interactive only when it is editable and the panel is enabled. Any
			// change in selection recalculates the panel's state.
			item = new LifeDomainItem(lf,lf.getShowName(), icons, select, enable,enable&&isEnabled(), showType, showChildrenBtn) {
				@Override
				public void selectChanged() {
					this.checkInfo();
					NodeSyncPanel.this.selectStateChange();
				}
				@Override
				public void checkInfo() {

				}
				@Override
				public void clickIcon() {
					// An icon click passes this node's locate path to the inherited
					// fireOpenExpAndLocate.
					NodeSyncPanel.this.fireOpenExpAndLocate(NodeSyncPanel.this.getLocatePath(lf.getNodeid()));
				}
			};
			
			if(this.parentNodeid.length()!=1){
				item.getIconLabel().setText(getIconText(lf.getInfoCount()));
			}
			
			if(showChildrenBtn&&item.getChildrenBtn()!=null){
				// The node is looked up with an empty time period id. The label reads all-not,
				// all, or a formatted count; for example, 5 children with 2 sync-enabled shows the
				// count 2.
				node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
				if(node!=null){
					int childrenCount=node.getChildren().size();
					int syncChildCount=0;
					for (Percnode percnode : node.getChildren()) {
						if(percnode.isEnableSync()){
							syncChildCount++;
						}
					}
					if(syncChildCount==0){
						item.getChildrenBtn().setText(uIAdapterUtil.getLocalString("Sync_Setting_Node_ChildrenCount_AllNot"));
					}else if(syncChildCount==childrenCount){
						item.getChildrenBtn().setText(uIAdapterUtil.getLocalString("Sync_Setting_Node_ChildrenCount_All"));
					}else{
						item.getChildrenBtn().setText(String.format(uIAdapterUtil.getLocalString("Sync_Setting_Node_ChildrenCount"),syncChildCount));
					}
				}else{
					item.getChildrenBtn().setText("");
				}
				// Its action command carries the node id, and actionPerformed forwards it as an
				// "itemClick" event.
				item.getChildrenBtn().setActionCommand("NODEID_"+lf.getNodeid());
				item.getChildrenBtn().addActionListener(this);
			}
			/**是否展示同步标识*/
			if(this.parentNodeid.length()!=1){
				// The sync sign is applied only when CloudUserManageService reports a current
				// user.
				if (CloudUserManageService.getInstance().getCurrentUser() != null) {
					item.showSyncSign(rootId, ExplorerAppPropertyUtil.isShowSyncSign());
				}
				
			}
			// Items are grouped by the stored config flag, not by the selection they display.
			if (configActive) {
				selectItems.add(item);
			} else {
				unSelectItems.add(item);
			}
		}
	}
	
	@Override
	public List<LifeDomainItem> getAllItems(){
		List<LifeDomainItem> selectItems=new ArrayList<>();
		selectItems.addAll(this.selectItems);
		selectItems.addAll(this.unSelectItems);
		return selectItems;
	}
	
	
	/**
	 * A stable split: locked items keep their relative order ahead of editable ones.
	 */
	private void sortItems() {
		List<LifeDomainItem> enable = new ArrayList<LifeDomainItem>();
		List<LifeDomainItem> unenable = new ArrayList<LifeDomainItem>();
		for (LifeDomainItem lifeDomainItem : selectItems) {
			if(lifeDomainItem.isEnable()){
				enable.add(lifeDomainItem);
			}else{
				unenable.add(lifeDomainItem);
			}
		}
		selectItems.clear();
		selectItems.addAll(unenable);
		selectItems.addAll(enable);
	}

	/**
	 * Each item's usrdef active flag is copied into the userTempConfig entry with the same node
	 * id. Items with no matching entry are ignored.
	 */
	public void updateUserTempConfig() {
		List<LifeDomainItem> allDomainItems=new ArrayList<LifeDomainItem>();
		allDomainItems.addAll(selectItems);
		allDomainItems.addAll(unSelectItems);
		List<Lifefield> temp = new ArrayList<>();
		for (LifeDomainItem item : allDomainItems) {
			temp.add(item.getUsrdef());
		}
		for (Lifefield tempLifefield : temp) {
			for (Lifefield userconfig : this.userTempConfig) {
				if (tempLifefield.getNodeid().equals(userconfig.getNodeid())) {
					userconfig.setActive(tempLifefield.isActive());
				}
			}
		}
	}

	/**
	 * The flag becomes true as soon as any index differs in node id or active state between
	 * userTempConfig and selectConfig. Each select-all box is set to checked only when every
	 * editable item in its group is selected. The result is published through
	 * setSelectStateChanged on every call.
	 */
	public boolean selectStateChange() {

		boolean flag =false;
		this.updateUserTempConfig();
		if(this.userTempConfig!=null&&this.selectConfig!=null){
			for (int i=0;i< this.selectConfig.size();i++) {				
				if(this.userTempConfig.get(i).getNodeid().equals(this.selectConfig.get(i).getNodeid())
						&&this.userTempConfig.get(i).isActive()==this.selectConfig.get(i).isActive()){
				}else{
					flag=true;
					break;
				}
			}
		}
		
		if(defaultSelectAll!=null){
			boolean selectedAll=true;
			for (LifeDomainItem lifeDomainItem : selectItems) {
				if(lifeDomainItem.isEnable()){
					if(!lifeDomainItem.isSelected()){
						selectedAll=false;
						break;
					}
				}
			}
			defaultSelectAll.setSelected(selectedAll);
		}
		
		if(otherSelectAll!=null){
			boolean selectedAll=true;
			for (LifeDomainItem lifeDomainItem : unSelectItems) {
				if(lifeDomainItem.isEnable()){
					if(!lifeDomainItem.isSelected()){
						selectedAll=false;
						break;
					}
				}
			}
			otherSelectAll.setSelected(selectedAll);
		}
		
		setSelectStateChanged(flag);
		return flag;
	}

	/**
	 * setEnableList holds ids active for the user but not in storage, and setDisableList holds the
	 * reverse. For example, stored {A,B} and user {B,C} give enable [C] and disable [A].
	 */
	public Map<String, List<String>> getConfigMap() {
		this.updateUserTempConfig();
		List<String> setEnableList = new ArrayList<>();
		List<String> setDisablelist = new ArrayList<>();
		
		List<String> selectedNodeList=new ArrayList<>();
		List<String> userSelectNodeList=new ArrayList<>();

		// 所有的真实参数。
		for (Lifefield field : selectConfig) {
			if (field.isActive()) {				
				selectedNodeList.add(field.getNodeid());
				setDisablelist.add(field.getNodeid());
			}
		}
		// 所有的用户参数
		for (Lifefield field : userTempConfig) {
			if (field.isActive()) {				
				userSelectNodeList.add(field.getNodeid());
				setEnableList.add(field.getNodeid());
			}
		}
		
		setEnableList.removeAll(selectedNodeList);
		setDisablelist.removeAll(userSelectNodeList);
		
		Map<String,List<String>> value = new HashMap<String,List<String>>();
		value.put("setEnableList", setEnableList);
		value.put("setDisableList", setDisablelist);
		return value;
	}

	/**
	 * Returns the live list held by the panel rather than a copy.
	 */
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
		// The old value is captured before assignment so the event carries both the previous and
		// the new flag.
		boolean oldValue=this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source=e.getSource();
		if(source!=null&&defaultSelectAll!=null&&source.equals(defaultSelectAll)){
			boolean selected=this.defaultSelectAll.isSelected();
			for (LifeDomainItem lifeDomainItem : selectItems) {
				if(lifeDomainItem.isEnable()){
					lifeDomainItem.setSelectedNotFire(selected);
					lifeDomainItem.getActive().setSelected(selected);
				}
			}
			selectStateChange();
		}else if(source!=null&&otherSelectAll!=null&&source.equals(otherSelectAll)){
			boolean selected=this.otherSelectAll.isSelected();
			for (LifeDomainItem lifeDomainItem : unSelectItems) {
				if(lifeDomainItem.isEnable()){
					lifeDomainItem.setSelectedNotFire(selected);
					lifeDomainItem.getActive().setSelected(selected);
				}
			}
			selectStateChange();
		}else{
			firePropertyChange(new PropertyChangeEvent(this, "itemClick", null, e));
		}
	}

	@Override
	public void showSyncSign(boolean show) {
		for (LifeDomainItem lifeDomainItem : getAllItems()) {
			lifeDomainItem.showSyncSign(rootId, show);
		}
		revalidate();
		repaint();
	}
}
