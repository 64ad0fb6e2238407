/*
 * Builds the extended-settings pane for one parent node. An optional header on the west shows the
 * node's name and three icon states. A scroll pane in the center holds one settings panel, chosen
 * by ContentPanelType. All children are built once, from the constructor through init, using the
 * id, type and flag stored just before. After that the class only exposes the children.
 * setLockFrame passes a frame on to the rename panel, and only when that panel was the one built.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.comp.NodeOriNamePanel;
import com.dordenia.app.explorer.percept.comp.NodeRenamePanel;
import com.dordenia.app.explorer.percept.comp.NodeUsablePanel;
import com.dordenia.app.explorer.percept.comp.SetNodePane;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 延伸设置主滚动条面板
 */
public class PipsSetNodePane extends OPanel {

    /**
     * Each constant selects one concrete panel in init: NODE_ORINAME builds NodeOriNamePanel,
     * NODE_RENAME builds NodeRenamePanel, and NODE_USEABLE builds NodeUsablePanel.
     */
    public static enum ContentPanelType {
        NODE_ORINAME, NODE_RENAME, NODE_USEABLE
    }

    //私有孩子
    private OPanel parentNodePanel;
    /**
     * Only the field that matches panelType is assigned. The other two stay null, so their getters
     * return null.
     */
    private NodeUsablePanel nodeUsablePanel;
    private NodeOriNamePanel nodeOriNamePanel;
    private NodeRenamePanel nodeRenamePanel;
    /**
     * Points at whichever of the three typed panels was built, so callers can use it without
     * checking the type.
     */
    private SetNodePane curSetNodePane;
    private JScrollPane scrollPane;

    //私有属性
    private String parentNodeid;
    private ContentPanelType panelType;
    private boolean showInSettingApp;
    /**
     * Kept here for every panel type, but forwarded only to nodeRenamePanel.
     */
    private OBaseFrame lockFrame;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PipsSetNodePane(String parentNodeid, ContentPanelType panelType, boolean showInSettingApp) {
        this.parentNodeid = parentNodeid;
        this.panelType = panelType;
        this.showInSettingApp = showInSettingApp;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(false);
        // The header is built only when the id is not a single character and the pane is shown in
        // the setting app. For example, "1" never gets a header, while "12" with showInSettingApp
        // true does. parentNodeid must be non-null, because length() is called on it.
        if (!(parentNodeid.length() == 1) && showInSettingApp) {
            parentNodePanel = new OPanel();
            parentNodePanel.setVisible(true);
            parentNodePanel.setOpaque(false);
            parentNodePanel.setBackground(Color.WHITE);

            Lifefield usrdef = new Lifefield();
            String nodename = "";
            // If the node lookup returns null, nodename stays "" and the header item shows no
            // name.
            Percnode node = OISEditorProcessor.getPercNode("", parentNodeid, false, true);
            if (node != null) {
                nodename = node.getDispName();
            }

            // The %s is filled with a folder, the id and an optional suffix. For example, id "105"
            // with "_click" gives "explorer/content/galaxy/basic/105_click.png".
            String iconPath = "explorer/content/galaxy/%s.png";

            ImageIcon[] icons = null;
            BufferedImage imageClick = null, imageNormal = null, imageHover = null;

            // Ids that start with "1" load their icons from the basic folder. All other ids load
            // from infocat.
            if (parentNodeid.startsWith("1")) {//隶属于基础节点的
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_hover"));
            } else {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_hover"));
            }
            // The same width is used for both sides, so every icon is scaled to a square.
            int width = adapter.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
            // The array order is click, normal, hover, and LifeDomainItem receives the icons in
            // that order.
            icons = new ImageIcon[]{
                    new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width)),
            };

            LifeDomainItem item = new LifeDomainItem(usrdef, nodename, icons, true, false, false, 0, false);
            // The preferred size is taken from the item's own reported dimensions, so the west
            // region is sized to fit it.
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            parentNodePanel.add(item);
            add(parentNodePanel, BorderLayout.WEST);
        }
        if (panelType.equals(ContentPanelType.NODE_USEABLE)) {
            nodeUsablePanel = new NodeUsablePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, showInSettingApp);
            curSetNodePane = nodeUsablePanel;
        } else if (panelType.equals(ContentPanelType.NODE_RENAME)) {
            nodeRenamePanel = new NodeRenamePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, showInSettingApp);
            curSetNodePane = nodeRenamePanel;
        } else if (panelType.equals(ContentPanelType.NODE_ORINAME)) {
            nodeOriNamePanel = new NodeOriNamePanel(OISEditorProcessor.getActiveTimeperiod(), parentNodeid, showInSettingApp);
            curSetNodePane = nodeOriNamePanel;
        }
        // curSetNodePane is set by one of the three branches above; panelType decides which.
        curSetNodePane.setVisible(true);
        scrollPane = new JScrollPane(curSetNodePane);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        // Only vertical scrolling is offered. The panel's content is expected to fit the width.
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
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
     * Because init has already run in the constructor, a rename panel exists by the time this is
     * called. The frame reaches it on every call.
     */
    public void setLockFrame(OBaseFrame lockFrame) {
        this.lockFrame = lockFrame;
        if (nodeRenamePanel != null) {
            nodeRenamePanel.setFrame(lockFrame);
        }
    }
}
