/*
 * Builds a panel that lists the enabled child nodes of one parent node as clickable items, lets
 * the user rename one through a validating dialog, and then saves the new display name. The
 * constructor calls init, which copies the children into selectConfig and userTempConfig;
 * initLifeDomains then filters and reorders the copies, and initData turns them into
 * LifeDomainItem widgets held in selectItems. Clicking an item name stores its id in changeNodeId
 * and opens the dialog. The dialog's OK button reaches actionPerformed, which starts reNameNode on
 * a worker thread; that thread updates the node, shortcuts, caches, path usage records and the
 * item's label. setFrame must be called before any item name is clicked, because the dialog reads
 * the frame's icon and class.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * 重命名界面
 *
 */
public class NodeRenamePanel extends SetNodePane implements ActionListener{

	/**
	 * 当前时段
	 */
	private TimePeriod timePeriod;
	
	/**
	 * 显示子节点
	 */
	private String parentNodeid;
	
	
    /**
     * 用来保存 下层可设置的节点
     */
    private List<Lifefield> selectConfig;
    
    /**
     * 持有用户临时设置列表
     */
    private List<Lifefield> userTempConfig;
    
	/**
	 * Set only through setSelectStateChanged, which also fires a property change event carrying
	 * the old and new values.
	 */
	private boolean selectStateChanged;
	
	
	
	/**
	 * Widgets built by initData, in the order left by the two sort passes. The layout places them
	 * in this order, and reNameNode searches it to relabel the renamed item.
	 */
	private List<LifeDomainItem> selectItems;

	/**
	 * Owner frame. The rename dialog takes its icon and class from it and locks it, and the
	 * waiting pane and warning alert are attached to it.
	 */
	private OBaseFrame frame;
	
	/**
	 * Replaced with a new glass pane on each rename, but only when frame is set. reNameNode hides
	 * it once the update finishes.
	 */
	private OWaitingGlassPane waittingPane;
	
	/**
	 * Created only when there are items to show. The layout reads its height only in that branch.
	 */
	private JLabel defaultTitle;
	
	/**
	 * Created only when selectConfig is empty. The layout positions it only in that case.
	 */
	private JLabel emptyLabel;
	
    /**
     * 布局区域的宽度
     */
    private int panelWidth;
    
    /**
     * 布局区域的高度
     */
    private int panelHeight;
    
	/**
	 * Shared source for the localized strings, fonts, colors, images and base sizes used across
	 * the panel and its layout.
	 */
	private UIAdapterUtil uIAdapterUtil;
	
	/**
	 * When true, top-level items get display type 1 and a children-count button, and
	 * actionPerformed passes 2 instead of 3 to checkCanSetNode.
	 */
	private boolean showInSettingApp;
	
    /**
     * 重命名输入框
     */
    private ONewLabelAlertDialog reNameDialog;
    
    /**
     * Id of the item whose name was clicked last. isSameName skips this node when checking for
     * duplicates, and reNameNode uses it as the node to rename.
     */
    private String changeNodeId;
    
	/**
	 * 一级不可修改节点
	 */
	private List<String> unmodifiableNodeList_levelOne;
	
	/**
	 * 二级不可修改节点
	 */
	private List<String> unmodifiableNodeList_levelTwo;
	
	protected static Logger log = OriLog.getLogger(NodeRenamePanel.class);
		
	/**
	 * The fields are assigned before init runs because init and the methods it calls read
	 * parentNodeid and showInSettingApp.
	 */
	public NodeRenamePanel(TimePeriod timePeriod, String parentNodeid, boolean showInSettingApp) {
		this.timePeriod = timePeriod;
		this.parentNodeid = parentNodeid;
		this.showInSettingApp = showInSettingApp;
		init();
	}	
	
	/**
	 * 初始化生活
	 */
	private void init(){
		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.selectConfig = new ArrayList<Lifefield>();
		this.userTempConfig = new ArrayList<Lifefield>();
		this.selectItems = new ArrayList<LifeDomainItem>();
		unmodifiableNodeList_levelOne = new ArrayList<String>();
		unmodifiableNodeList_levelTwo = new ArrayList<String>();
		// These hard-coded ids form the level-two unmodifiable list. The two ids added just below
		// form the level-one list.
		String[] infocatIdArr = {"1019","1045","1068","1095","1146","1163","1173","1202", "1228", "1261"};
		
		// 一级不可修改节点
		unmodifiableNodeList_levelOne.add("2002");
		unmodifiableNodeList_levelOne.add("2005");
		// 二级不可修改节点
		Collections.addAll(unmodifiableNodeList_levelTwo, infocatIdArr);
		
		// The parent is loaded under the system's current time period id.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false,true);
		List<Percnode> children = life.getChildren();
		Lifefield filed = null;
		for (Percnode percnode : children) {
			// Disabled children are skipped. Because of this, every Lifefield added here is
			// active, and the setActive call below always passes true.
			if(percnode.isIsDisabled()) {
				continue;
			}
			filed = new Lifefield();
			filed.setShowName(percnode.getDispName());
			filed.setActive(!percnode.isIsDisabled());
			filed.setNodeid(percnode.getId());
			
			// The path format depends on the root id: root "1" gets a life path and root "2" gets
			// an info-category path. Children under any other root keep no path.
			if(percnode.getRootId().equals("1")){
				filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
			}else if(percnode.getRootId().equals("2")){
				filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
			}
			
			selectConfig.add(filed);
		}
		
		// The user copies carry the name, active flag and id, but not the path.
		for (Lifefield lifefield : selectConfig) {
			Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
			user.setNodeid(lifefield.getNodeid());
			userTempConfig.add(user);
		}
		
		// With no enabled children, the panel shows only the empty label, and selectItems stays
		// empty.
		if(selectConfig.isEmpty()){
			emptyLabel = new JLabel(
					uIAdapterUtil.getLocalString("Pips_SetNode_NoRenameItem"));
			emptyLabel.setForeground(Color.black);
			emptyLabel.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			add(emptyLabel);
		}else{
			initLifeDomains();
		}
		
		setBackground(Color.WHITE);
		// The custom layout ignores constraints and positions the children itself, so it can be
		// set after they are added.
		setLayout(new SetNodePanelLayout());
	}
	
	/**
	 * 初始化生活域布局
	 */
	private void initLifeDomains(){
		// Clearing first means a repeated call does not stack duplicate items.
		if (selectItems != null) {
			selectItems.clear();
		}
		//查询this.parentNodeid节点是否可以设置
		String condition ="nodeid"+"=="+parentNodeid;
		// Looks up the parent's NodeConfig. Only the first match supplies the list of child ids
		// that may be set.
		List<NodeConfig> nodeConfigs = OISEditorProcessor.queryNodeConfigs(condition);
		List<String> enablenodelist = null;
		// If no config is found, enablenodelist stays null, and every copy is marked inactive in
		// the loop below.
		if(nodeConfigs!=null&&!nodeConfigs.isEmpty()){
			enablenodelist = nodeConfigs.get(0).getEnableChildrenIdList();
		}
		
		//复制激活的节点，并标记不可设置的子节点
		List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
		// Works on fresh copies, so changing active flags here leaves selectConfig untouched.
		for (Lifefield lifefield : selectConfig) {
			if(lifefield.isActive()){
				Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
				user.setNodeid(lifefield.getNodeid());
				user.setPath(lifefield.getPath());
				lifeFileds.add(user);
			}
		}
		// On each copy, active now means "listed in the parent's enabled children", not "not
		// disabled".
		for (Lifefield lifefield : lifeFileds) {
			if(enablenodelist!=null&&enablenodelist.contains(lifefield.getNodeid())){
				lifefield.setActive(true);
			}else{
				lifefield.setActive(false);
			}
		}
		
		// sortItems groups the copies by the flags set above. sortItemsByUnmodifiable then
		// overwrites every active flag and regroups them, keeping relative order within each
		// group. The final order is modifiable items first and unmodifiable items last.
		sortItems(lifeFileds);
		
		sortItemsByUnmodifiable(lifeFileds);
		
		initData(lifeFileds);
		
		// The title is added before the items, so it comes first among the children; the layout
		// places it above them.
		defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
		defaultTitle.setForeground(Color.black);
		defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		add(defaultTitle);
		for (LifeDomainItem item : selectItems) {
			//大小由布局调整
			item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
			add(item);
		}
	}


	/**
	 * 让不能设置的节点排到后面
	 * @param lifeFileds
	 */
	private void sortItems(List<Lifefield> lifeFileds){
		// Each copy is matched by showName to the first entry in selectConfig with the same name.
		// A copy lands in "unenable", which goes first, only when the copy and its original are
		// both active; every other copy lands in "enable", which goes after. Since every original
		// is active, nodes in the enabled-children list end up first. A copy with no matching name
		// also goes first.
		List<Lifefield> enable = new ArrayList<Lifefield>();
		List<Lifefield> unenable = new ArrayList<Lifefield>();
		for (Lifefield lf : lifeFileds) {
			boolean enab = false;
			for (Lifefield lifefield : selectConfig) {
				if(lf.getShowName().equals(lifefield.getShowName())){
					enab = lf.isActive()&&lifefield.isActive()?false:true;
					break;
				}
			}
			if(enab){
				enable.add(lf);
			}else{
				unenable.add(lf);
			}
		}
		lifeFileds.clear();
		lifeFileds.addAll(unenable);
		lifeFileds.addAll(enable);
	}
	
	private void sortItemsByUnmodifiable(List<Lifefield> lifeFileds){
		List<Lifefield> modifiable = new ArrayList<Lifefield>();
		List<Lifefield> unmodifiable = new ArrayList<Lifefield>();
		String nodeid = "";
		// A one-character parent id has its children checked against the level-one list. For
		// example, with parent "1", a child "2002" is made inactive and moved to the end.
		if(parentNodeid.length()==1){ //一级节点，对二级列表排序
			for(Lifefield lf : lifeFileds){
				nodeid = lf.getNodeid();
				if(unmodifiableNodeList_levelOne.contains(nodeid)){
					lf.setActive(false);
					unmodifiable.add(lf);
				}else{
					lf.setActive(true);
					modifiable.add(lf);
				}
			}
		}
		else{//二级节点，对三级列表排序
			// For deeper parents, the unmodifiable set is every child of each level-one node plus
			// the fixed level-two ids.
			String parentNodeId = "";
			Percnode node = null;
			List<Percnode> children = null;
			List<String> nodeIdList = new ArrayList<String>();
			for(int i=0; i<unmodifiableNodeList_levelOne.size(); i++){//获取不可修改的二级节点的子节点
				parentNodeId = unmodifiableNodeList_levelOne.get(i);
				// Loaded with an empty time period id. Level-one nodes that are missing or have no
				// children add nothing.
				node = OISEditorProcessor.getPercNode("", parentNodeId, false, false);
				if(node != null && node.getChildren() != null){
					children = node.getChildren();
					for(int j=0; j<children.size(); j++){
						nodeid = children.get(j).getId();
						nodeIdList.add(nodeid);		
					}
				}
			}
			
			for(Lifefield lf : lifeFileds){
				nodeid = lf.getNodeid();
				if(nodeIdList.contains(nodeid) || unmodifiableNodeList_levelTwo.contains(nodeid)){
					lf.setActive(false);
					unmodifiable.add(lf);
				}else{
					lf.setActive(true);
					modifiable.add(lf);
				}
			}
		}
		
		// Modifiable items go first and unmodifiable ones last. This active flag is what initData
		// uses to choose the name display type.
		lifeFileds.clear();
		lifeFileds.addAll(modifiable);
		lifeFileds.addAll(unmodifiable);

	}

	
	private void initData(List<Lifefield> lifeFileds){
		String iconPath = "explorer/content/galaxy/%s.png";
		String iconPathFolder = "explorer/content/setnode/%s.png";
		LifeDomainItem item = null;
		int showType = 2;
		ImageIcon[] icons = null;
		boolean showChildrenBtn = false;
		// Items below a deeper parent all share one set of three folder icons, ordered press,
		// normal, hover. Top-level items get their own icons in the loop below.
		if (this.parentNodeid.length() != 1) {
			showType = 2;
			icons = new ImageIcon[] {
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(
									iconPathFolder,
									"setnode_folder_press"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(
									iconPathFolder,
									"setnode_folder"))),
					new ImageIcon(uIAdapterUtil.getLocalImage(String.format(
									iconPathFolder,
									"setnode_folder_hover")))};
		}else{
			// A one-character parent outside the settings app keeps display type 2 and no children
			// button.
			if(showInSettingApp){
				showType = 1;
				showChildrenBtn = true;
			}
		}
		// 初始化控件信息
		Percnode node = null;
		BufferedImage imageClick = null;
		BufferedImage imageNormal = null;
		BufferedImage imageHover = null;
		// The base size is used as both width and height, so per-node icons are scaled to squares.
		int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
		for (Lifefield lf : lifeFileds) {
			boolean select = true;
			int showItemNameType = 1;
			if (this.parentNodeid.length() == 1) {
				// Parent ids starting with "1" load icons from the "basic" folder, others from
				// "infocat". In both cases the file name is the child id plus an optional "_click"
				// or "_hover" suffix.
				if (this.parentNodeid.startsWith("1")) {
					imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
				} else {
					imageClick = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
					imageNormal = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
					imageHover = (BufferedImage) uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
				}
				icons = new ImageIcon[] {
						new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
						new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
			}
			// Unmodifiable items get name display type 2. The anonymous item below still opens the
			// rename dialog when its name is clicked.
			if (!lf.isActive()) {
				showItemNameType = 2;
			}
			item =	new LifeDomainItem(lf, "", icons, select, false, false, showType, showChildrenBtn, false, showItemNameType){
				
				@Override
				public void selectChanged() {
					//不需要处理
				}
				
				// Records which node is being renamed before opening the dialog. Validation and
				// the rename thread both read changeNodeId.
				public void clickItemName(){
					 super.clickItemName();
					 changeNodeId = this.getUsrdef().getNodeid();
					 showReNameDialog();
				}
			};
			
			// The button text is the child's child count plus a localized suffix. Its action
			// command "NODEID_" plus the id identifies the node.
			if(showChildrenBtn && item.getChildrenBtn()!=null){
				node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
				if(node!=null){
					item.getChildrenBtn().setText(node.getChildren().size()+uIAdapterUtil.getLocalString("Pips_SetNode_UseableChildrenCount"));
				}else{
					item.getChildrenBtn().setText("");
				}
				item.getChildrenBtn().setActionCommand("NODEID_"+lf.getNodeid());
			}
			// The name display type was already fixed from lf.isActive() above. Only after that is
			// the item's usrdef set active.
			item.getUsrdef().setActive(true);
			selectItems.add(item);
		}
	}
	
	/**
	 * 显示输入框
	 */
	private void showReNameDialog() {
		// The dialog is built once and reused afterward. Later opens only reset its contents.
		if (null == reNameDialog) {
			reNameDialog = new ONewLabelAlertDialog(
					uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameTitle"),
					uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameTip"),
					uIAdapterUtil.getLocalString("Pips_NewLabel_CheckText_SameName"), "renameOK", "cancel") {
				@Override
				public boolean checkString(String input) {
					// Up to 6 characters are allowed under a one-character parent and 8 under
					// deeper parents. Pure ASCII letters and digits may use twice that.
					int maxCount = 6;
					if (NodeRenamePanel.this.parentNodeid.length() != 1) {
						maxCount = 8;
					}
					// Only letters, digits, underscore and the listed CJK range are accepted.
					if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", input)) {
						getCheckLabel().setText(
								NodeRenamePanel.this.uIAdapterUtil
										.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					} else if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]{1,"
							+ maxCount + "}+$", input)
							&& !Pattern.matches("^[a-zA-Z0-9]{1," + maxCount
									* 2 + "}+$", input)) {

						getCheckLabel()
								.setText(NodeRenamePanel.this.uIAdapterUtil
										.getLocalString("Pips_SetNode_RenameFrameErrorCount"));
						return false;

					} else if (NodeRenamePanel.this.isSameName(input)) {
						getCheckLabel().setText(
								NodeRenamePanel.this.uIAdapterUtil
										.getLocalString("Pips_NewLabel_CheckText_SameName"));
						return false;
					} else {
						return true;
					}
				}
			};
			// The tip text is set to the first count tip and then replaced by the second for
			// deeper parents, matching the 6 or 8 limit in checkString.
			reNameDialog.getOtherTipLabel().setVisible(true);
			reNameDialog.getOtherTipLabel().setFont(
					uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			reNameDialog.getOtherTipLabel().setForeground(
					uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
			
			reNameDialog.getOtherTipLabel().setText(
					uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameCountTip_1"));
			
			if (NodeRenamePanel.this.parentNodeid.length() != 1) {
				reNameDialog.getOtherTipLabel().setText(
						uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameCountTip_2"));
			}
			
			reNameDialog.setFrameIcon(frame.getFrameIcon());
			reNameDialog.setFrameClass(frame.getFrameClass());
			// The dialog's own OK handling is swapped for this panel, so the OK button reaches
			// actionPerformed with the "renameOK" command.
			reNameDialog.getBtnYes().removeActionListener(reNameDialog);
			reNameDialog.getBtnYes().addActionListener(this);
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		} else {
			reNameDialog.resetDialog();
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}
		log.info("showReNameDialog end");
	}
	/**
	 * Returns true when another node already uses newName as its display name or name. The node
	 * being renamed is excluded, so keeping its current name is allowed.
	 */
	private boolean isSameName(String newName) {
		String dispname = "";
		String name = "";
		// Under a one-character parent, the check covers every sibling's display name and name,
		// except changeNodeId.
		if(this.parentNodeid.length()==1){
			Percnode node = null;
			node = OISEditorProcessor.getPercNode("", this.parentNodeid, false,true);
			List<Percnode> children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				node = children.get(i);
				if (!node.getId().equals(this.changeNodeId)) {
					dispname = node.getDispName();
					name = node.getName();
					if (dispname.equals(newName) || name.equals(newName)) {
						return true;
					}
				}
			}
		}else{
			// Under a deeper parent, the check queries user.sensestru rows of height 3 with root
			// id 1 that are not deleted. Within checkString this runs only after the character
			// pattern passed, so newName contains only letters, digits, underscores and the CJK
			// range.
			JSONObject query = SQLStorageService.getInstance().query(
					"user.sensestru", "nodeid,dispname,nodename",
					"(dispname='" + newName + "'  or nodename='" + newName
							+ "') and height=3 and rootid=1 and deleteflag=0", "");
			if (query.optInt("returncode") == 1) {
				JSONArray result = query
						.optJSONArray("result");
				// Only the first result row is checked. A match on the node itself returns false,
				// and a match on any other non-empty id returns true.
				if (result == null || result.isNull(0)) {
				} else {
					JSONObject jsonobj = result.optJSONObject(0);
					String nodeid = jsonobj
							.optString("nodeid");
					if (nodeid.equals(this.changeNodeId)) {
						return false;
					} else if (null != nodeid && !nodeid.isEmpty()) {
						return true;
					}
				}
			}
			
		}
		return false;
	}
	
	/**
	 * 重命名节点
	 */
	public void reNameNode() {
		// The work runs on a separate thread named renameLabel. Any exception is only logged, and
		// then the waiting pane is not hidden.
		Thread thread = new Thread() {

			public void run() {
				try {
					NodeRenamePanel.this.reNameDialog
							.setCursor(Cursor
									.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The new name is trimmed here. checkString validated the untrimmed input.
					String newLabel = NodeRenamePanel.this.reNameDialog
							.getText().trim();
					String id = changeNodeId;
					Percnode node = OISEditorProcessor.getPercNode("", id,
							false, false);
					NodeRenamePanel.this.reNameDialog
							.setCursor(Cursor
									.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					// The dialog closes before the slow updates begin, and the waiting pane covers
					// the frame meanwhile.
					NodeRenamePanel.this.reNameDialog.close();

					showWaitingPane(	NodeRenamePanel.this.uIAdapterUtil
							.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));

					if (node != null) {
						node.setDispName(newLabel);
						// The node is stored first. Shortcuts, the sensestru cache and path usage
						// records are then brought in line with the new display name.
						OISEditorProcessor.updatePercNode(node);
						
						boolean ret = true;
						ret = changeShortcutName(node);
						// Clearing the shortcut list before the desktop refresh means shortcuts
						// will be reloaded with the new name.
						ExplorerShortcutSupport.shortcutlist.clear();
						ODesktopManager.getInstance().refresh();
						
						// 重新加载sensestrucMap
						OISEditorProcessor.updateSensestru("",
								new ArrayList<String>(), new ArrayList<String>());
						
						
						List<String> fullpath = node.getFullPathList();
						updatePathUsageRecord(fullpath, newLabel);
						
						// Only the first item whose node id equals the renamed id is relabeled.
						for (int i = 0; i < selectItems.size(); i++) {
							LifeDomainItem item = selectItems.get(i);
							if (item.getUsrdef().getNodeid().equals(id)) {
								item.getUsrdef().setShowName(newLabel);
								item.setDispName(newLabel);
								item.resetShowItemNameText();
								
								item.revalidate();
								item.repaint();
								break;
							}
						}
						
					}
					NodeRenamePanel.this.waittingPane.setVisible(false);
					log.info("reNameLabel end");
				} catch (Exception e) {
					log.info(OriLog.logStack(e));
				}
			}
		};
		thread.setName("renameLabel");
		thread.start();
	}
	
	/**
	 * 节点重命名后，更新路径使用频率表中名称
	 * @param fullpath
	 * @param newName
	 */
	private void updatePathUsageRecord(List<String> fullpath, String newName){
		// Both path forms are computed, because records may be stored under either the life path
		// or the info-category path.
		String lifepath = PercNodeHelper.getLifePath(fullpath);
		String infoClassPath = PercNodeHelper.getInfoCatPath(fullpath);

		// LIKE with a trailing % matches every record whose path starts with either prefix, so
		// records for descendants are included.
		String condition = " path like '"+infoClassPath+"%"+"' or path like '"+lifepath+"%'";
		log.info("queryPathUsageRecord,condition = "+condition);
		List<PathUsageRecord> records = OISEditorProcessor.queryPathUsageRecord(condition);
		log.info("records = "+records);
		
		String fullname = "";
		String temp = "";
		StringBuilder stringBuilder = new StringBuilder();
		if(records!=null&&!records.isEmpty()){
			for (PathUsageRecord pathUsageRecord : records) {
				
				// A record counts as info-category when its path starts with "2" and contains
				// infoClassPath. It is handled here and then skipped by continue. Any other record
				// falls through to the life-path check.
				if(pathUsageRecord.getPath().startsWith("2") && pathUsageRecord.getPath().contains(infoClassPath)){
					fullname = pathUsageRecord.getFullname();
					temp = "";
					stringBuilder.setLength(0);
					
					// Under a one-character parent other than "2", temp stays empty, and the
					// record is skipped at the empty check below.
					if(this.parentNodeid.length() == 1){
						if(this.parentNodeid.equals("2")){
							// For an infocat record under parent "2", the second "-"-separated
							// segment is replaced. For example, "A-B-C" becomes "A-" + newName +
							// "-C", and the node's own "A-B" becomes "A-" + newName.
							temp = fullname.substring(0, fullname.indexOf("-")+1);
							stringBuilder.append(temp).append(newName);
							int nextDash = fullname.indexOf("-", fullname.indexOf("-")+1);
							temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
							stringBuilder.append(temp);
							temp = stringBuilder.toString();
						}
					}else{
						// Under a deeper parent, the first two segments are kept, newName is
						// inserted as the third, and anything from the next "-" onward is kept.
						// For example, "A-B-C-D" becomes "A-B-" + newName + "-D", and "A-B-C"
						// becomes "A-B-" + newName.
						temp = fullname.substring(0, fullname.indexOf("-", fullname.indexOf("-")+1)+1);
						stringBuilder.append(temp).append(newName);
						int nextDash = fullname.indexOf("-", temp.length());
						temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
						stringBuilder.append(temp);
						temp = stringBuilder.toString();
					}						
					
					// An empty result means no rule applied, so the record is not written.
					if(temp==null || temp.isEmpty()){
						continue;
					}
					
					pathUsageRecord.setFullname(temp);
					log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
					String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
					log.info("retid = "+retid);
					// The cache is updated only when the store returns a non-empty id.
					if(retid!=null && !retid.equals("")){
						log.info("ExplorerCache.updateByChangePath");
						ExplorerCache.updateByChangePath(pathUsageRecord);
					}
					continue;
				}
				if(pathUsageRecord.getPath().contains(lifepath)){
					fullname = pathUsageRecord.getFullname();
					temp = "";
					stringBuilder.setLength(0);
					
					if(this.parentNodeid.length() == 1){
						if(this.parentNodeid.equals("1")){
							// For a life record under parent "1", the second segment is replaced.
							// For example, "A-B-C" becomes "A-" + newName + "-C", and the node's
							// own "A-B" becomes "A-" + newName.
							temp = fullname.substring(0, fullname.indexOf("-")+1);
							stringBuilder.append(temp).append(newName);
							int nextDash = fullname.indexOf("-", fullname.indexOf("-")+1);
							temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
							stringBuilder.append(temp);
							temp = stringBuilder.toString();
						}
					}else{
						// Under a deeper parent, the life name becomes the first two segments,
						// newName, then "-" followed by what PercNodeHelper.getSimpleName returns
						// for the old full name.
						temp = fullname.substring(0, fullname.indexOf("-", fullname.indexOf("-")+1)+1);
						stringBuilder.append(temp).append(newName);
						temp =PercNodeHelper.getSimpleName(fullname);
						stringBuilder.append("-").append(temp);
						temp = stringBuilder.toString();
					}
					
					
					if(temp==null || temp.isEmpty()){
						continue;
					}
					
					pathUsageRecord.setFullname(temp);
					log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
					String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
					log.info("retid = "+retid);
					if(retid!=null && !retid.equals("")){
						log.info("ExplorerCache.updateByChangePath");
						ExplorerCache.updateByChangePath(pathUsageRecord);
					}
				}
			}
		}
	}
	
	/**
	 * 名称修改后，要修改快捷方式
	 * 
	 * @param node
	 * @return
	 */
	private boolean changeShortcutName(Percnode node) {
		// Reads every shortcut (empty condition) and updates only the first one whose node id
		// matches. Returns that update's result, or true when node is null or nothing matches.
		boolean ret = true;
		List<ExplorerShortcut> shortcutlist = null;
		ExplorerShortcut explorerShortcut = null;
		String nodeid = "";
		if(node!=null){
			shortcutlist = OISEditorProcessor.queryExplorerShortcut("");
			if(shortcutlist!=null&&!shortcutlist.isEmpty()){
				for (int i = 0 ; i<shortcutlist.size(); i++) {
					explorerShortcut = shortcutlist.get(i);
					nodeid = explorerShortcut.getNodeId();
					if(node.getId().equals(nodeid)){
						explorerShortcut.setNodeName(node.getDispName());
						ret = OISEditorProcessor.updateExplorerShortcut(explorerShortcut);
						break;
					}
				}
			}
		}
		return ret;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		e.getSource();
		// Only the dialog's "renameOK" command is handled. checkCanSetNode receives 2 in the
		// settings app and 3 otherwise.
		if (command.equals("renameOK")) {
			int count = 3;
			if(showInSettingApp){
				count = 2;
			}
			boolean flag = checkCanSetNode(count);
			// When the check fails, a warning alert is locked over the frame, and the rename does
			// not start. The dialog stays open.
			if(!flag){
				OAlertFrame alert = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"),
						this.frame.getFrameClass(),
						uIAdapterUtil.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"),
						OConfirmFrame.ConfirmType.WARN);
				alert.open();
				alert.lockFrame(frame);
				return;
			}
			reNameNode();
			return;
		}
	}
	
	@Override
	public List<LifeDomainItem> getAllItems() {
		// Returns a new list, so callers can add or remove entries without changing selectItems,
		// though the items themselves are shared.
		List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
		allItems.addAll(selectItems);
		return allItems;
	}
	
	/**
	 * 
	 * SetNodePane的布局
	 * 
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

			// Reports 500 by 500 until layoutContainer has stored both a non-zero width and a
			// non-zero height. After that it reports the measured size.
			Dimension dim = new Dimension(500, 500);

			if (NodeRenamePanel.this.panelWidth != 0 && NodeRenamePanel.this.panelHeight != 0) {
				dim = new Dimension(NodeRenamePanel.this.panelWidth, NodeRenamePanel.this.panelHeight);
			}
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {

			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			// The parent's current width is stored, so preferredLayoutSize follows the real width
			// on the next pass.
			int width = parent.getWidth();
			NodeRenamePanel.this.panelWidth = width;
			int height = 0;

			int defaultAeraWidth = width;
			int defaultAeraHeight = 0;	
			int otherAeraWidth = width;
			int otherAeraHeight = 0;
			
			// space is three times the global SPACING size. The title takes the top 3 * space: a
			// space-tall margin above it and its own 2 * space height.
			int space = 3 * uIAdapterUtil.getGlobalBaseSize("SPACING");
			int maxItemWidth = 0;
			
			if(selectItems != null && !selectItems.isEmpty()){//初始化控件信息
				
				// Every item is widened to the widest item's width, or to the first children
				// button's text width plus space if that is larger. This gives a uniform grid.
				maxItemWidth = selectItems.get(0).getItemWidth();
				defaultTitle.setSize(width, 2 * space);
				defaultTitle.setLocation(2 * space, space);
				
				//找到最宽的控件，得到maxItemWidth
				for(LifeDomainItem item : selectItems){					
					if(item.getItemWidth() > maxItemWidth){
						maxItemWidth = item.getItemWidth();
					}
				}
				
				if(selectItems != null && !selectItems.isEmpty() && selectItems.get(0).getChildrenBtn() != null){ //如果有子节点统计信息
                    String text = selectItems.get(0).getChildrenBtn().getText();
                    FontMetrics fm = getFontMetrics(selectItems.get(0).getChildrenBtn().getFont());
                    if(fm.stringWidth(text) + space > maxItemWidth){
                        maxItemWidth = fm.stringWidth(text) + space;
                    }
                }
				for(LifeDomainItem item : selectItems){					
					item.setItemWidth(maxItemWidth);
				}
				
				if(selectItems.size() > 0){
					int count = selectItems.size();
					if(count * selectItems.get(0).getItemWidth() > (width - 2 * space)){//宽度不够，用多几行
						// rowEnds holds the last index in each row. Each row holds as many items
						// as fit in the available width. For example, with an available width of
						// 580 (width minus 2 * space), item width 100 and 11 items: rowCount =
						// ceil(1100/580) = 2, each row holds 5, rowEnds = {4, 9}, and since 9 <
						// 10, rowCount becomes 3.
						int rowCount = (int)Math.ceil(count * selectItems.get(0).getItemWidth()/(double)(width - 2 * space));
						
						int[] rowEnds = new int[rowCount];
						for(int row = 0; row < rowEnds.length; row++){
							if(row == 0){
								rowEnds[row] = (int)(Math.floor((width - 2 * space)/selectItems.get(0).getItemWidth())) - 1;//每行最后一项的下标
							}
							else{
								rowEnds[row] = (rowEnds[0] + 1) * (row + 1) - 1;//每行最后一项的下标
							}
							// On the last planned row, the end is clamped to the last item if it
							// reaches past it. Otherwise one extra row is counted for the leftover
							// item.
							if(row == rowEnds.length - 1){
								if(rowEnds[row] >= count - 1){
									rowEnds[row] = count -1;
								}
								else{
									rowCount++;
								}
								break;
							}
						}
						
						for(int row = 0; row < rowEnds.length; row++){
							int index = rowEnds[row];
							for(int j = 0; j < selectItems.size(); j++){
								LifeDomainItem lifeDomainItem = selectItems.get(j);

								if(row == 0){
									if(j >= 0 && j <= index){
										lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
										// x is the item's column times the item width, after a
										// space margin. y starts below the title area at 3 * space
										// and steps one item height per row.
										lifeDomainItem.setLocation(space + j * lifeDomainItem.getItemWidth(), space + 2 * space + row * lifeDomainItem.getItemHeight());
									}
								}
								else{
									if(j > rowEnds[row - 1] && j <=index){
										lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
										// The column is the index minus the items in earlier rows,
										// where each row holds rowEnds[0] + 1 items.
										lifeDomainItem.setLocation(space + (j - (rowEnds[0] + 1) * row) * lifeDomainItem.getItemWidth(), space + 2 * space + row * lifeDomainItem.getItemHeight());
									}
								}
							}
						}
						
						// When a row was added, the last item is placed alone at the left of that
						// new row. In the 11-item example, index 10 goes to row 2.
						if(rowEnds.length < rowCount){ //最后一项从新的一行最左位置画起
							LifeDomainItem lifeDomainItem = selectItems.get(selectItems.size() - 1);

							lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
							lifeDomainItem.setLocation(space, space + 2 * space + (rowCount - 1) * lifeDomainItem.getItemHeight());							
						}

					
						defaultAeraHeight = rowCount * selectItems.get(0).getItemHeight();
					}
					else{//一行放得下							
						for(int row = 0; row < selectItems.size(); row++){
							LifeDomainItem lifeDomainItem = selectItems.get(row);
							lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
							lifeDomainItem.setLocation(space + row * lifeDomainItem.getItemWidth(), space + 2 * space);
	
						}	
						defaultAeraHeight = selectItems.get(0).getItemHeight();
					}

				}	
							
				// The height is the title (2 * space), the item rows, and a 3 * space margin,
				// since otherAeraHeight stays 0. It is stored so preferredLayoutSize can report it
				// after revalidate.
				height =  defaultTitle.getHeight() + defaultAeraHeight + 2 * space + otherAeraHeight + space;
				
				NodeRenamePanel.this.setPanelHeight(height);
				NodeRenamePanel.this.revalidate();
				return;
			}
			
			// With no items, only the empty label is placed, and the panel height becomes 3 *
			// space.
			emptyLabel.setSize(width, 2 * space);
			emptyLabel.setLocation(2 * space, space);//紧跟位置
			NodeRenamePanel.this.setPanelHeight(3 * space);
			NodeRenamePanel.this.revalidate();
			
		}

	}
	
	/**
	 * 显示等待面板
	 */
	private void showWaitingPane(String text) {
		try {
			// A new glass pane is built over the frame each time. Nothing is shown when frame is
			// null, and any exception is ignored.
			if (frame != null) {
				waittingPane = new OWaitingGlassPane(this.frame);
				waittingPane.setText(text);
				waittingPane.setVisible(true);
			}
		} catch (Exception exception) {
		}
	}
	
	
	/**
	 * @return the userTempConfig
	 */
	public List<Lifefield> getUserTempConfig() {
		// Returns the live list, not a copy.
		return userTempConfig;
	}

	
	/**
	 * @return the selectConfig
	 */
	public List<Lifefield> getSelectConfig() {
		// Returns the live list that init filled, not a copy.
		return selectConfig;
	}

	

	/**
	 * @return the panelWidth
	 */
	public int getPanelWidth() {
		return panelWidth;
	}

	
	/**
	 * @param panelWidth the panelWidth to set
	 */
	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	
	/**
	 * @return the panelHeight
	 */
	public int getPanelHeight() {
		return panelHeight;
	}

	
	/**
	 * @param panelHeight the panelHeight to set
	 */
	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
	}

	/**
	 * @return the selectStateChanged
	 */
	public boolean isSelectStateChanged() {
		return selectStateChanged;
	}

	
	/**
	 * @param selectStateChanged the selectStateChanged to set
	 */
	public void setSelectStateChanged(boolean selectStateChanged) {
		boolean oldValue = this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		// Fires a selectStateChanged event carrying the previous and new values.
		firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
	}

	
	/**
	 * @return the frame
	 */
	public OBaseFrame getFrame() {
		return frame;
	}

	
	/**
	 * @param frame the frame to set
	 */
	public void setFrame(OBaseFrame frame) {
		this.frame = frame;
	}

}
