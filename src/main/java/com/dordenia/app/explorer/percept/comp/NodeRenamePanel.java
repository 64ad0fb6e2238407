/*
 * Shows the enabled child nodes of one parent node as clickable items and lets the user rename
 * them. The constructor calls init, which reads the children into Lifefield lists. It then builds
 * and orders LifeDomainItem components that the inner SetNodePanelLayout places in centred rows.
 * Clicking an item name stores changeNodeId and opens a rename dialog whose checks call
 * isSameName; confirming runs reNameNode, which writes the new name on a pool thread, fires
 * "renamed" on the event thread and rewrites path usage records. handleNodeUpdate rebuilds the
 * whole panel through a 200 ms Swing timer, and frame must be set before any name is clicked.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONameEditDialog;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * A panel for the node set by parentNodeid, an inherited field; many branches test whether that id
 * is a single character, the top level, or deeper.
 */
public class NodeRenamePanel extends SetNodePane implements ActionListener{
    private TimePeriod timePeriod;
    
    /**
     * Children of the parent that are not disabled, in the order the node tree returns them. Each
     * entry carries name, id, info count and, for roots "1" and "2", a path. sortItems matches
     * against it by show name.
     */
    private List<Lifefield> selectConfig;
    /**
     * Copies of selectConfig holding only name, active flag and node id, built once per init and
     * exposed through getUserTempConfig.
     */
    private List<Lifefield> userTempConfig;
    private boolean selectStateChanged;
    /**
     * Item components in display order, filled by initData and read by the layout for sizing and
     * placement.
     */
    private List<LifeDomainItem> selectItems;
    
    /**
     * Owner frame for the waiting glass pane and the rename dialog; showReNameDialog reads its
     * icon and class, so setFrame must run before a name click.
     */
    private OBaseFrame frame;
    
    /**
     * Replaced by a new glass pane each time showWaitingPane runs with a frame, and hidden on the
     * event thread when the rename job ends.
     */
    private OWaitingGlassPane waittingPane;
    
    /**
     * Only one of these two labels is built per init: the title when there are items, the empty
     * label when there are none.
     */
    private JLabel defaultTitle;
    private JLabel emptyLabel;

    /**
     * Written by the layout on every pass; preferredLayoutSize returns them only when both are
     * non-zero.
     */
    private int panelWidth;
    private int panelHeight;

    /**
     * Created on the first rename and reused afterwards, so the anonymous checkString and
     * btnOkClick overrides live for the panel's lifetime.
     */
    private ONameEditDialog reNameDialog;
    
    /**
     * Id of the node being renamed, set by an item's clickItemName before the dialog opens.
     * isSameName reads it to skip the node itself, and the rename job reads it when it starts.
     */
    private String changeNodeId;
    
    /**
     * Fixed node ids that sortItemsByUnmodifiable moves to the end and marks inactive; the first
     * list is used for a top-level parent, both lists otherwise.
     */
    private List<String> unmodifiableNodeList_levelOne;
    private List<String> unmodifiableNodeList_levelTwo;
    
    protected static Logger log = OriLog.getLogger(NodeRenamePanel.class);
    
    /**
     * Null until the first node update arrives, then kept and restarted for later updates.
     */
    private javax.swing.Timer refreshTimer;

    public NodeRenamePanel(TimePeriod timePeriod,String parentNodeid,boolean enabled){
        this.timePeriod=timePeriod;
        this.parentNodeid=parentNodeid;
        // Enabled state is set before init because initData reads isEnabled to pick the item name
        // style.
        setEnabled(enabled);
        init();
    }
    
    /**
     * Builds every list afresh, so the timer-driven refresh can call this again after removeAll
     * without keeping old items.
     */
    private void init() {
        selectConfig = new ArrayList<Lifefield>();
        userTempConfig = new ArrayList<Lifefield>();
        selectItems = new ArrayList<LifeDomainItem>();
        unmodifiableNodeList_levelOne = new ArrayList<String>();
        unmodifiableNodeList_levelTwo = new ArrayList<String>();


        // Node ids treated as not renamable when the parent is not top level; they join the child
        // ids of the level-one nodes below.
        String[] levelTwo = new String[] { "1019", "1045", "1068", "1095", "1146", "1163", "1173", "1202", "1228","1261" };

        unmodifiableNodeList_levelOne.add("2002");
        unmodifiableNodeList_levelOne.add("2005");
        
        Collections.addAll(unmodifiableNodeList_levelTwo, levelTwo);
        
        // Children are read for the system's current time period, not the timePeriod passed to the
        // constructor.
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode life = OISEditorProcessor.getPercNode(tpid,
                parentNodeid, false, true);
        List<Percnode> children = life.getChildren();
        
        Lifefield filed = null;
        for (Percnode percnode : children) {
        	//仅显示启用状态的NODE
        	if(!percnode.isIsDisabled()) {
	            filed = new Lifefield();
	            filed.setShowName(percnode.getDispName());
	            filed.setActive(!percnode.isIsDisabled());
	            filed.setNodeid(percnode.getId());
	            filed.setInfoCount(percnode.getIscount());
	            // The path format depends on the child's root id; children under any other root
	            // keep no path.
	            if (percnode.getRootId().equals("1")) {
	                filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
	            }else if(percnode.getRootId().equals("2")) {
	                filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
	            }
	            selectConfig.add(filed);
        	}
        }
        
        //赋值给临时列表
        
        for (Lifefield lifefield : selectConfig) {
            Lifefield user = new Lifefield(lifefield.getShowName(),
                    lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            userTempConfig.add(user);
        }
        
        // With no children there is no title and no items, and the layout then places emptyLabel
        // instead.
        if (selectConfig.isEmpty()) {
            //为空时
            emptyLabel = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_NoRenameItem"));
            emptyLabel.setForeground(Color.black);
            emptyLabel.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            add(emptyLabel);
        }else {
            initLifeDomains();
        }
        
        setBackground(Color.WHITE);
        // The layout ignores add and remove callbacks and positions components from the fields, so
        // adding them before setting it is fine.
        setLayout(new SetNodePanelLayout());
    }



    /**
     * Builds the visible items: copies the active entries, marks each as enabled or not from the
     * parent's node config, orders them, then creates the title and one component per entry.
     */
    private void initLifeDomains() {
        if (selectItems!=null) {
            selectItems.clear();
        }
        // Only the first returned config row is used; with no row, enablenodelist stays null and
        // the loop below marks every entry inactive.
        String condition = "nodeid=" + "'" + parentNodeid + "'";
        List<NodeConfig> nodeConfigs = OISEditorProcessor
                .queryNodeConfigs(condition);
        List<String> enablenodelist = null;
        if(nodeConfigs!=null&&!nodeConfigs.isEmpty()){
            enablenodelist  = nodeConfigs.get(0).getEnableChildrenIdList();
        }
        List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
        // Entries in selectConfig are always active because init adds only non-disabled nodes, so
        // this copies all of them with their paths and counts.
        for (Lifefield lifefield : selectConfig) {
            if (lifefield.isActive()) {
            	Lifefield user = new Lifefield(lifefield.getShowName(),lifefield.isActive());
            	user.setNodeid(lifefield.getNodeid());
            	user.setPath(lifefield.getPath());
            	user.setInfoCount(lifefield.getInfoCount());
            	lifeFileds.add(user);
            }
        }
        //根据启用情况，设置启用状态
        for (Lifefield lifefield : lifeFileds) {
            if (enablenodelist!=null && enablenodelist.contains(lifefield.getNodeid())) {
                lifefield.setActive(true);
            }else{
                lifefield.setActive(false);
            }
        }
        
        // The second sort overwrites the active flags set above with the fixed-list result. It is
        // a stable split, so the order from sortItems holds within each group.
        sortItems(lifeFileds);
        sortItemsByUnmodifiable(lifeFileds);
        initData(lifeFileds);
        
        defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
        defaultTitle.setForeground(Color.black);
        defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        add(defaultTitle);
        for (LifeDomainItem item : selectItems) {
            item.setPreferredSize(new Dimension(item.getItemWidth(),item.getItemHeight()));
            add(item);
        }
    }

    /**
     * Splits the list stably into entries kept first and entries moved last, matching each entry
     * to selectConfig by show name; with duplicate names the first match is used.
     */
    private void sortItems(List<Lifefield> lifeFileds) {
        List<Lifefield> enable = new ArrayList<Lifefield>();
        List<Lifefield> unenable = new ArrayList<Lifefield>();
        
        for (Lifefield lf : lifeFileds) {
            boolean enab = false;
            for (Lifefield lifefield : selectConfig) {
                if (lf.getShowName().equals(lifefield.getShowName())) {
                    // The selectConfig side is always active, so this reduces to "lf is inactive".
                    // For example, A active, B inactive, C active gives A, C, B.
                    enab = !lf.isActive() || !lifefield.isActive();
                    break;
                }   
            }
            if (enab) {
                enable.add(lf);
            }else{
                unenable.add(lf);
            }   
        }
        lifeFileds.clear();
        lifeFileds.addAll(unenable);
        lifeFileds.addAll(enable);
    }
    
    
    //部分节点默认不可重命名
    private void sortItemsByUnmodifiable(List<Lifefield> lifeFileds) {
        List<Lifefield> modifiable = new ArrayList<Lifefield>();
        List<Lifefield> unmodifiable = new ArrayList<Lifefield>();
        
        String nodeid = "";
        if (parentNodeid.length()==1) {
	        for (Lifefield lf : lifeFileds) {
	        	nodeid = lf.getNodeid();
	        	if(unmodifiableNodeList_levelOne.contains(nodeid)) {
	        		lf.setActive(false);
	                unmodifiable.add(lf);
	        	}else {
	        		lf.setActive(true);
	                modifiable.add(lf);
	        	}
	        }
        }
        
        else {
        	
        	// For a deeper parent, the children of every level-one node, plus the level-two ids,
        	// make up the fixed set.
        	String parentNodeId = "";
        	Percnode node = null;
    		List<Percnode> children = null;
    		List<String> nodeIdList = new ArrayList<String>();
    		
    		for(int i = 0;i < unmodifiableNodeList_levelOne.size();i ++) {
    			parentNodeId = unmodifiableNodeList_levelOne.get(i);
    			// A level-one node that is missing or has no children adds nothing to the set.
    			node = OISEditorProcessor.getPercNode("",parentNodeId,false,false);
    			if(node != null && node.getChildren() != null) {
    				children = node.getChildren();
    				for(int j = 0;j < children.size();j ++) {
    					nodeid = children.get(j).getId();
    					nodeIdList.add(nodeid);
    				}
    			}
    			
    		}
        	
        	for (Lifefield lf : lifeFileds) {
        		nodeid = lf.getNodeid();
        		if(nodeIdList.contains(nodeid) || unmodifiableNodeList_levelTwo.contains(nodeid)) {
        			lf.setActive(false);
        			unmodifiable.add(lf);
        		}else {
        			lf.setActive(true);
        			modifiable.add(lf);
        		}
        	}
        }
        lifeFileds.clear();
        lifeFileds.addAll(modifiable);
        lifeFileds.addAll(unmodifiable);
    }
    
    /**
     * Creates one LifeDomainItem per entry. Top-level parents get per-node icons and a children
     * button (showType 1), while deeper parents share three folder icons (showType 2) and show the
     * info count on the icon label.
     */
    private void initData(List<Lifefield> lifeFileds) {
        //设置icon图片
        String iconPath = "explorer/content/galaxy/%s.png";
        String iconPathFolder = "explorer/content/setnode/%s.png";
        LifeDomainItem item = null;
        int showType = 2;
        ImageIcon[] icons = null;
        boolean showChildrenBtn = false;
        if(!(parentNodeid.length() == 1)){
            showType = 2;
            icons = new ImageIcon[] {
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_press"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder"))),
                    new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder, "setnode_folder_hover"))) };
        }else{
            showType = 1;
            showChildrenBtn  = true;
        }
        
		Percnode node = null;
		
		BufferedImage imageClick = null;
		BufferedImage imageNormal = null;
		BufferedImage imageHover = null;
		
		// One size is used for both width and height, so each per-node icon is scaled to a square.
		int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
		
        for (Lifefield lf : lifeFileds) {
        	
            boolean select = true;
            int showItemNameType = 1;
            
            if(parentNodeid.length() == 1) {
            	// Icons come from the basic folder when the one-character parent id starts with
            	// "1" and from infocat otherwise, named by node id with _click and _hover
            	// variants.
            	if(parentNodeid.startsWith("1")) {
	            	imageClick = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/"+lf.getNodeid() + "_click"));
		            imageNormal = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/"+lf.getNodeid()));
		            imageHover = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/"+lf.getNodeid() + "_hover"));
            	}else {
            		imageClick = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/"+lf.getNodeid() + "_click"));
		            imageNormal = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/"+lf.getNodeid()));
		            imageHover = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/"+lf.getNodeid() + "_hover"));
            	}
	            
	            icons = new ImageIcon[]{new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
	                                    new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
	                                    new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
            }
            // The second name style marks items that are fixed by sortItemsByUnmodifiable or that
            // belong to a disabled panel.
            if (!isEnabled() || !lf.isActive()) {
                showItemNameType = 2;
            }
            // clickItemName stores the node id before opening the dialog, since isSameName and the
            // rename job both read changeNodeId.
            item = new LifeDomainItem(lf,"",icons,select,false,false,showType,showChildrenBtn,false,showItemNameType){

                @Override
                public void selectChanged() {
                }

                @Override
                public void clickItemName() {
                    super.clickItemName();
                    //调用重命名的方法
                    NodeRenamePanel.this.changeNodeId = getUsrdef().getNodeid();
                    NodeRenamePanel.this.showReNameDialog(getUsrdef().getShowName());
                }

                @Override
                public void clickIcon() {
                    // The icon click asks the explorer to open at this node's locate path;
                    // selection changes are ignored because select is always true.
                    NodeRenamePanel.this.fireOpenExpAndLocate(NodeRenamePanel.this.getLocatePath(lf.getNodeid()));
                }
            };
            if(!(parentNodeid.length() == 1)){
                item.getIconLabel().setText(getIconText(lf.getInfoCount()));
            }
            // For top-level parents, the button shows the child count with a localized suffix. Its
            // "NODEID_<id>" command reaches listeners through actionPerformed.
            if (showChildrenBtn && item.getChildrenBtn()!=null) {
                node = OISEditorProcessor
                        .getPercNode("", lf.getNodeid(), false, false);
                if (node!=null) {
                    item.getChildrenBtn().
                    setText(node.getChildren().size() + uIAdapterUtil.getLocalString("Pips_SetNode_UseableChildrenCount"));
                }else{
                    item.getChildrenBtn().setText("");
                }
                item.getChildrenBtn().setActionCommand("NODEID_"+lf.getNodeid());
                item.getChildrenBtn().addActionListener(this);
            }
            
            // This runs after showItemNameType was chosen from lf.isActive(), so the dimmed name
            // style picked above stays in place.
            item.getUsrdef().setActive(true);
            selectItems.add(item);
            
        }
    }



    /**
     * Opens the rename dialog pre-filled with the current name; the dialog is built once and reset
     * on later calls.
     */
    private void showReNameDialog(String sName) {
        // 显示重命名窗口
        if (reNameDialog == null) {
            reNameDialog = new ONameEditDialog(
                    uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameTitle"),
                    uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameTip"),
                    uIAdapterUtil.getLocalString("Pips_NewLabel_CheckText_SameName")) {
                public boolean checkString(String str) {
                    // Limit is 6 characters under a top-level parent and 8 deeper down.
                    int maxCount = 6;
                    if (!(NodeRenamePanel.this.parentNodeid.length() == 1)) {
                        maxCount = 8;
                    }
                    // The name may use only letters, digits, underscore and the CJK range. It
                    // passes the length check if it has at most maxCount such characters, or at
                    // most twice that when it is only ASCII letters and digits. With maxCount 6,
                    // "abcdefghij" passes through the second pattern, while seven CJK characters
                    // fail with the count message.
                    if (Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str)) {
                        if (Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]{1,"+ maxCount +"}+$", str) 
                                || Pattern.matches("^[a-zA-Z0-9]{1,"+ maxCount*2 +"}+$", str)) {
                            if(NodeRenamePanel.this.isSameName(str)) {
                                this.getCheckLabel().setText(
                                        NodeRenamePanel.this.uIAdapterUtil.getLocalString("Pips_NewLabel_CheckText_SameName"));
                                return false;
                            }
                            return true;
                        } else {
                            this.getCheckLabel().setText(
                                    NodeRenamePanel.this.uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameErrorCount"));
                            return false;
                        }
                    } else {
                        this.getCheckLabel().setText(
                                NodeRenamePanel.this.uIAdapterUtil.getLocalString("Pips_NewLabel_CheckText_WrongName"));
                        return false;
                    }
                }
                
                // The base OK handling runs first, then the rename, which closes the dialog
                // itself.
                public void btnOkClick() {
                    super.btnOkClick();
                    NodeRenamePanel.this.reNameNode();
                }
            };
            reNameDialog.getOtherTipLabel().setVisible(true);
            reNameDialog.getOtherTipLabel().setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            reNameDialog.getOtherTipLabel().setForeground(uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
            reNameDialog.getOtherTipLabel().setText(uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameCountTip_1"));
            // The count tip shown matches the 6 or 8 limit used by checkString.
            if (!(parentNodeid.length() == 1)) {
                reNameDialog.getOtherTipLabel().setText(uIAdapterUtil.getLocalString("Pips_SetNode_RenameFrameCountTip_2"));
            }
            reNameDialog.setFrameIcon(frame.getFrameIcon());
            reNameDialog.setFrameClass(frame.getFrameClass());
            reNameDialog.open();
            // The dialog locks the owner frame after opening; a null frame fails at setFrameIcon
            // above.
            reNameDialog.lockFrame(frame);
        } else {
            reNameDialog.resetDialog();
            reNameDialog.open();
            reNameDialog.lockFrame(frame);
        }
        // Input is set after open or reset so the current name shows in the field.
        reNameDialog.setInput(sName);
        log.info("showReNameDialog end");
    }
    
    /**
     * Returns true when another node already uses the name. Top level compares display and
     * internal names of the parent's children, skipping changeNodeId. Deeper levels ask the user
     * database for an undeleted height-3 row under root "1" with that display or node name.
     */
    private boolean isSameName(String str) {
        String dispname = "";
        String name = "";
        if(parentNodeid.length() == 1) {
            Percnode node = null;
            node = OISEditorProcessor.
                    getPercNode("", parentNodeid, false, true);
            List<Percnode> children = node.getChildren();
            for(int i = 0; i < children.size(); i++) {
                node = children.get(i);
                if(!node.getId().equals(changeNodeId)) {
                	dispname = node.getDispName();
                    name = node.getName();
                    if(dispname.equals(str)  || name.equals(str)) {
                        return true;
                    }
                }                    
            }
            
        } else {
            final JSONObject query = SQLStorageFactory
                    .getService(DataBaseType.USER)
                    .query("pips.sensestru", "nodeid,dispname,nodename",
                            "(dispname='" + str + "'  or nodename='" + str 
                            + "') and height=3 and rootid='1'" + " and deleteflag=0", "");
            // A return code other than 1, or an empty result, counts as no clash.
            if (query.optInt("returncode") == 1) {
                final JSONArray result = query.optJSONArray("result");
                if (!(result == null || result.isNull(0))) {
                    // Only the first matching row is checked: the node being renamed or an empty
                    // id means no clash, and any other id means a clash.
                    final JSONObject jsonobj = result.optJSONObject(0);
                    String nodeid = jsonobj.optString("nodeid");
                    if (nodeid.equals(changeNodeId)) {
                        return false;
                    } else if(nodeid == null || nodeid.isEmpty()) {
                        return false;
                    } else {
                        return true;
                    }
                        
                }
            }
        }
        
        return false;
    }
    
    /**
     * Closes the dialog, shows the waiting pane and does the update on a pool thread, so the
     * database calls stay off the event thread.
     */
    public void reNameNode() {
        reNameDialog.setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
        reNameDialog.setCursor(Cursor
                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        reNameDialog.close();
        showWaitingPane(uIAdapterUtil
                .getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
        FixedThreadPool.getInstance().execute(new Runnable(){
            public void run(){
                try{
                    // The dialog is closed but still holds the typed text, which is trimmed before
                    // saving.
                    String newLabel = reNameDialog.getInput().trim();
                    String id = changeNodeId;
                    Percnode node = OISEditorProcessor
                            .getPercNode("", id, false, false);
                    if (node != null) {
                        // The cached node gets the new name, "renamed" is fired and path usage
                        // records are rewritten only when the database update reports success.
                        boolean updateNodeDispName = OISEditorProcessor
                                .updateNodeDispName(id, newLabel);
                        if(updateNodeDispName) {
                            node.setDispName(newLabel);
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    firePropertyChange(new PropertyChangeEvent(NodeRenamePanel.this,
                                            "renamed", null, null));
                                }
                            });
                            List<String> fullpath = node.getFullPathList();
                            // The rewrite of path usage records runs on the worker thread after
                            // the event is queued, so listeners may see "renamed" before the
                            // records change.
                            updatePathUsageRecord(fullpath,newLabel);
                        }
                    }
                }catch(Exception e){
                    log.error("reNameLabel failed.", e);
                }
                // Queued after the try block, so the waiting pane is hidden whether the rename
                // succeeded, failed or threw.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        waittingPane.setVisible(false);
                        log.info("reNameLabel end");
                    }
                });
            }
        });
        
    }
    
    
    /**
     * Finds usage records whose path starts with the node's info-category path or life path and
     * replaces the renamed segment of each record's fullname. A record is saved only when a new
     * name was built, and the cache is updated only when the save returns a non-empty id.
     */
    private void updatePathUsageRecord(List<String> fullpath,String newName) {
        String lifepath =  PercNodeHelper.getLifePath(fullpath);
        String infoClassPath =  PercNodeHelper.getInfoCatPath(fullpath);
        String condition = " path like '" +infoClassPath+ "%' "
                            + "or path like '"+lifepath+ "%'";
        
        log.info("queryPathUsageRecord,condition = "+condition);
        List<PathUsageRecord> records =  OISEditorProcessor.queryPathUsageRecord(condition);
        log.info("records = "+records);
        String fullname = "";
        String temp = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (records!=null && !records.isEmpty()) {
            for (PathUsageRecord pathUsageRecord : records) {
                // Records under "[2]" that contain the info path take this branch. A top-level
                // parent "1" builds nothing here, so those records stay unchanged.
                if (pathUsageRecord.getPath().startsWith("[2]") && pathUsageRecord.getPath().contains(infoClassPath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    //清空
                    stringBuilder.setLength(0); 
                    if (parentNodeid.length()==1) {
                        if (parentNodeid.equals("2")) {
                            // Top level "2": the text between the first '-' and the next '-' is
                            // replaced, e.g. "资料分类-Old-X" becomes "资料分类-New-X".
                            temp = fullname.substring(0, fullname.indexOf("-")+1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            int nextDash = fullname.indexOf("-", fullname.indexOf("-")+1);
                            temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    }else{
                        // Below the top level the segment after the second '-' is replaced, for
                        // example "A-B-Old-X" becomes "A-B-New-X", and "A-B-Old" becomes
                        // "A-B-New".
                        temp = fullname.substring(0, fullname.indexOf("-", fullname.indexOf("-")+1)+1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        int nextDash = fullname.indexOf("-", temp.length());
                        temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    if (temp!=null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = "+retid);
                        if (retid!=null && !retid.equals("")) {
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }else if (pathUsageRecord.getPath().contains(lifepath)) {
                    fullname = pathUsageRecord.getFullname();
                    temp = "";
                    //清空
                    stringBuilder.setLength(0); 
                    if (parentNodeid.length()==1) {
                        if (parentNodeid.equals("1")) {
                            temp = fullname.substring(0, fullname.indexOf("-")+1);
                            stringBuilder.append(temp);
                            stringBuilder.append(newName);
                            int nextDash = fullname.indexOf("-", fullname.indexOf("-")+1);
                            temp = nextDash < 0 ? "" : fullname.substring(nextDash, fullname.length());
                            stringBuilder.append(temp);
                            temp = stringBuilder.toString();
                        }
                    }else{
                        // Below the top level the part through the second '-' is kept, then the
                        // new name, a '-' and PercNodeHelper's simple name of the old fullname.
                        // "A-B-Old-Z" becomes "A-B-New-" followed by that simple name.
                        temp = fullname.substring(0, fullname.indexOf("-", fullname.indexOf("-")+1)+1);
                        stringBuilder.append(temp);
                        stringBuilder.append(newName);
                        temp = PercNodeHelper.getSimpleName(fullname);
                        stringBuilder.append("-");
                        stringBuilder.append(temp);
                        temp = stringBuilder.toString();
                    }
                    if (temp!=null && !temp.isEmpty()) {
                        pathUsageRecord.setFullname(temp);
                        log.info("updatePathUsageRecord,pathUsageRecord = " + pathUsageRecord);
                        String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
                        log.info("retid = "+retid);
                        if (retid!=null && !retid.equals("")) {
                            log.info("ExplorerCache.updateByChangePath");
                            ExplorerCache.updateByChangePath(pathUsageRecord);
                        }
                    }
                }
            }
        }
    }
    

    /**
     * Returns a new list, so callers can change it without reordering selectItems; the items
     * themselves are shared.
     */
    public List<LifeDomainItem> getAllItems() {
        List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
        allItems.addAll(selectItems);
        return allItems;
    }

    /**
     * Without a frame no pane is made, and any error is swallowed so the rename still runs.
     */
    private void showWaitingPane(String text) {
        try {
            if(frame != null) {
                waittingPane = new OWaitingGlassPane(frame);
                waittingPane.setText(text);
                waittingPane.setVisible(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live list, not a copy.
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
        boolean oldValue = this.selectStateChanged;
        this.selectStateChanged = selectStateChanged;
        firePropertyChange(new PropertyChangeEvent(this,
                "selectStateChanged", oldValue,
                this.selectStateChanged));
    }

    public OBaseFrame getFrame() {
        return frame;
    }

    public void setFrame(OBaseFrame frame) {
        this.frame = frame;
    }
    

    /**
     * Children-button clicks are forwarded as an "itemClick" event whose new value is the
     * ActionEvent, so listeners can read the "NODEID_<id>" command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        firePropertyChange(new PropertyChangeEvent(this,"itemClick", null,e));

    }
    
    @Override
    public void showSyncSign(boolean show) {
    }

    /**
     * Places the title, then items in equal-width rows centred across the panel, and records the
     * resulting height in panelHeight.
     */
    public class SetNodePanelLayout implements LayoutManager{
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            // Layout runs first so panelWidth and panelHeight are fresh. When the parent has no
            // width yet, panelWidth becomes 0 and the 500 by 500 default is returned.
            layoutContainer(parent);
            Dimension dim = new Dimension(500,500);
            if(panelWidth != 0 && panelHeight != 0) {
                dim = new Dimension(panelWidth,panelHeight);
            }
             return dim;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            panelWidth = width;
            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
            int maxItemWidth = 0;
            
            if(selectItems != null && !selectItems.isEmpty()) {
            
                for (LifeDomainItem item : selectItems) {
                    if(item.getItemWidth() > maxItemWidth) {
                        maxItemWidth = item.getItemWidth();
                    }
                }
                
                // Only the first item's children-button text is measured, plus one spacing unit,
                // as a lower bound on item width.
                if(selectItems.get(0).getChildrenBtn() != null) {
                    String text = selectItems.get(0).getChildrenBtn().getText();
                    FontMetrics fm = getFontMetrics(selectItems.get(0).getChildrenBtn().getFont());
                    if(fm.stringWidth(text) + space > maxItemWidth) {
                        maxItemWidth = fm.stringWidth(text) + space;
                    }
                }
            }
                
            // Every item takes the common width, so the grid columns line up.
            for (LifeDomainItem item : selectItems) {
                item.setItemWidth(maxItemWidth);
            }
            
            int offsetX = space * 6;
            int offsetY = space * 3;
            
            if(!selectItems.isEmpty()) {
            
                defaultTitle.setBounds(offsetX,offsetY,width - offsetX * 2,space * 6);
                offsetY += defaultTitle.getHeight();
                
                int lineIndex = 0;
                // Columns are as many as fit, and the row is centred. With width 700 and item
                // width 120 there are 5 columns starting at x 50, and the sixth item starts the
                // second row at x 50.
                int lineSize = width / maxItemWidth;
                
                offsetX = width / 2 - (lineSize * maxItemWidth) / 2;
                
                for (LifeDomainItem item : selectItems) {
                    item.setBounds(offsetX + lineIndex * maxItemWidth, offsetY, item.getItemWidth(), item.getItemHeight());
                    lineIndex++;
                    if(lineIndex == lineSize) {
                        lineIndex = 0;
                        offsetY += item.getItemHeight();
                    }
                }
                
                // A partly filled last row still adds one row height.
                if(lineIndex != 0) {
                    offsetY += selectItems.get(0).getItemHeight();
                }
            }else{
                emptyLabel.setBounds(offsetX,offsetY,width - offsetX * 2,space * 6);
                offsetY += emptyLabel.getHeight();
            }
            
            // The total height includes three spacing units of bottom margin and is read back by
            // preferredLayoutSize.
            setPanelHeight(offsetY + space * 3);
        }
    }

    @Override
    public boolean handleNodeUpdate(ExplorerEvent ee) {
        // Only type 4 events whose "node" parameter lists this panel's parent among its parent ids
        // trigger a rebuild; a bad parameter is logged and reported as not handled.
        if(ee.getEventType() == 4) {
            try{
                Percnode node = (Percnode)ee.getParams().get("node");
                if(node != null){
                    if(node.getParentIdList().contains(parentNodeid)){
                        willRefresh();
                        return true;
                    }
                }

            }catch(Exception e){
                OriLog.getLogger(NodeRenamePanel.class).error(OriLog.logStack(e));
            }
        }
        return false;
    }
    
    /**
     * Debounces rebuilds: the first call starts a 200 ms timer and later calls restart it, so a
     * burst of updates rebuilds the panel once, 200 ms after the last.
     */
    private synchronized void willRefresh(){
        if(refreshTimer == null){
            refreshTimer = new javax.swing.Timer(200, new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // The timer fires on the event thread, where the components are cleared and
                    // init builds everything again before revalidate and repaint.
                    removeAll();
                    init();
                    revalidate();
                    repaint();
                    refreshTimer.stop();
                }
            });
            refreshTimer.start();
        }else{
            refreshTimer.restart();
        }
    }
}
