/*
 * Builds a settings panel for one perception node, with an optional header on the west showing the
 * node's name and scaled icons, and one SetNodePane in the center chosen by the panel type given
 * to the constructor. The constructor stores the id and type and sets the enabled state before
 * calling init, so the type-specific panels read the current isEnabled() value. Only the panel
 * matching the type is created, and the other panel fields stay null, which is what the matching
 * getters then return. The frame passed to setLockFrame is forwarded only to the rename panel.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.comp.NodeIntroducePanel;
import com.dordenia.app.explorer.percept.comp.NodeOriNamePanel;
import com.dordenia.app.explorer.percept.comp.NodeRenamePanel;
import com.dordenia.app.explorer.percept.comp.NodeSyncPanel;
import com.dordenia.app.explorer.percept.comp.NodeUsablePanel;
import com.dordenia.app.explorer.percept.comp.SetNodePane;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class PipsSetNodePane extends OPanel {

    private OPanel parentNodePanel;
    private NodeIntroducePanel nodeIntroducePanel;
    private NodeUsablePanel nodeUsablePanel;
    private NodeOriNamePanel nodeOriNamePanel;
    private NodeRenamePanel nodeRenamePanel;
    private NodeSyncPanel nodeSyncPanel;
    /**
     * Holds whichever type-specific panel init created, and this is the pane placed in the center.
     */
    private SetNodePane curSetNodePane;
    /**
     * Stays null for type 1, because that panel is added without a scroll pane.
     */
    private JScrollPane scrollPane;
    private String parentNodeid;
    private int contentType;
    private OBaseFrame lockFrame;

    private static PipsSetNodePane singleton;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PipsSetNodePane(String parentNodeid, int panelType, boolean enabled) {
        this.parentNodeid = parentNodeid;
        contentType = panelType;
        // Must be set before init runs, since the usable, rename, original-name and sync panels
        // are built with the current isEnabled() value.
        this.setEnabled(enabled);
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // A header is built only when the id is not exactly one character long; for a
        // one-character id the WEST region stays empty and parentNodePanel stays null.
        if (parentNodeid.length() != 1) {
            parentNodePanel = new OPanel();
            parentNodePanel.setVisible(true);
            parentNodePanel.setOpaque(false);
            parentNodePanel.setBackground(Color.WHITE);
            Lifefield usrdef = new Lifefield();

            String nodename = "";
            Percnode node = OISEditorProcessor.getPercNode("", parentNodeid, false, true);
            if (node != null)
                nodename = node.getDispName();

            // Each path formats a folder and file stem into this pattern, e.g. id "12" starts with
            // "1" and gives "explorer/content/galaxy/basic/12_click.png", "basic/12.png" and
            // "basic/12_hover.png", while any other first character uses the infocat folder.
            String iconPath = "explorer/content/galaxy/%s.png";
            ImageIcon[] icons = null;
            BufferedImage imageClick = null;
            BufferedImage imageNormal = null;
            BufferedImage imageHover = null;
            if (parentNodeid.startsWith("1")) {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_hover"));
            } else {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_hover"));
            }

            // All three images are scaled to a square of this configured width and handed to the
            // item in click, normal, hover order.
            int width = adapter.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
            icons = new ImageIcon[]{new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};

            LifeDomainItem item = new LifeDomainItem(usrdef, nodename, icons, true, false, false, 0, true);
            // The children button is labelled and wired to locate the node only when the node was
            // found and is not disabled; otherwise it keeps its default state.
            if (node != null && !node.isIsDisabled()) {
                item.getChildrenBtn().setText(getIconText(node.getIscount()));
                // The locate path is worked out when the button is clicked, not when the panel is
                // built.
                item.getChildrenBtn().addActionListener(e -> ToolImportUtil.callExplorerLocate(getLocatePath(parentNodeid)));
            }
            item.setEnableIconLabel(false);
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            parentNodePanel.add(item);
            add(parentNodePanel, BorderLayout.WEST);
        }

        // Each of types 1 to 5 creates one panel and stores it in curSetNodePane, and the panels
        // for types 2 to 5 take the active time period, the node id and the enabled state.
        if (contentType == 1) {//入生记
            nodeIntroducePanel = new NodeIntroducePanel();
            nodeIntroducePanel.setRootid(parentNodeid);
            curSetNodePane = nodeIntroducePanel;
        } else if (contentType == 4) {//可用性
            nodeUsablePanel = new NodeUsablePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, isEnabled());
            curSetNodePane = nodeUsablePanel;
        } else if (contentType == 3) {//重命名
            nodeRenamePanel = new NodeRenamePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, isEnabled());
            curSetNodePane = nodeRenamePanel;
        } else if (contentType == 2) {//原名
            nodeOriNamePanel = new NodeOriNamePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, isEnabled());
            curSetNodePane = nodeOriNamePanel;
        } else if (contentType == 5) {//同步节点
            nodeSyncPanel = new NodeSyncPanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, isEnabled());
            curSetNodePane = nodeSyncPanel;
        }

        // Depends on one of the branches above having run, so the type must be one of 1 to 5.
        curSetNodePane.setVisible(true);

        //不是入生记 入生记启用自动高度添加面板
        if (contentType != 1) {
            scrollPane = new JScrollPane(curSetNodePane);
            scrollPane.setVerticalScrollBar(new OScrollBar(Adjustable.VERTICAL));
            // Only vertical scrolling is offered, through the custom OScrollBar.
            scrollPane.setHorizontalScrollBar(null);
            scrollPane.setBorder(null);

            add(scrollPane, BorderLayout.CENTER);
        } else {
            add(curSetNodePane, BorderLayout.CENTER);
        }
    }

    /**
     * Returns the localized no-info text for zero, and otherwise the count, a space and a
     * localized label, e.g. 3 gives "3 " followed by that label.
     */
    public String getIconText(int iscount) {
        if (iscount == 0)
            return adapter.getLocalString("Pips_SetNode_ChildrenNoInfo");
        return iscount + " " + adapter.getLocalString("Pips_SetNode_ChildrenInfoCount_Plain");
    }


    /**
     * Looks the node up again and turns its full path list into a path string, using the life-path
     * form for ids starting with "1" and the info-category form for others; returns an empty
     * string when the node is not found.
     */
    private String getLocatePath(String nodeid) {
        Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, false, false, true);

        if (percNode != null) {
            if (nodeid.startsWith("1")) {
                return PercNodeHelper.getLifePath(percNode.getFullPathList());
            } else {
                return PercNodeHelper.getInfoCatPath(percNode.getFullPathList());
            }
        }

        return "";
    }

    /**
     * Only valid when the pane was built with type 1, the only case that creates
     * nodeIntroducePanel; it updates both the stored id and the panel's root, but the header built
     * in init is not rebuilt.
     */
    public void changeIntroduceRooid(String rootid) {
        this.parentNodeid = rootid;
        nodeIntroducePanel.setRootid(rootid);
    }

    public NodeOriNamePanel getNodeOriNamePanel() {
        return nodeOriNamePanel;
    }

    public NodeRenamePanel getNodeRenamePanel() {
        return nodeRenamePanel;
    }

    public NodeUsablePanel getNodeUsablePanel() {
        return nodeUsablePanel;
    }

    public NodeSyncPanel getNodeSyncPanel() {
        return nodeSyncPanel;
    }

    public SetNodePane getCurSetNodePane() {
        return curSetNodePane;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public String getParentNodeid() {
        return parentNodeid;
    }

    public OBaseFrame getLockFrame() {
        return lockFrame;
    }

    /**
     * Stores the frame and forwards it to the rename panel only when one exists (type 3), so other
     * panel types do not receive it.
     */
    public void setLockFrame(OBaseFrame lockFrame) {
        this.lockFrame = lockFrame;
        if (nodeRenamePanel != null)
            nodeRenamePanel.setFrame(lockFrame);
    }
}
