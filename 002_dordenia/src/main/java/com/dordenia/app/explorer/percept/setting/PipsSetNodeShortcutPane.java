/*
 * Builds the settings pane for shortcut nodes, following the same layout as the general
 * node-settings pane. A header on the west shows the parent node's name and three icon states. A
 * vertically scrolling SetNodeShortcutPanel fills the center. Everything is built once from the
 * constructor through init. After that the class only exposes the scroll pane, the id and the
 * shortcut panel.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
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
 * 快捷节点延伸设置主滚动条面板
 */
public class PipsSetNodeShortcutPane extends OPanel {

    private OPanel parentNodePanel;
    private SetNodeShortcutPanel setShortcutPanel;
    private JScrollPane scrollPane;

    //私有属性
    private String parentNodeid;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PipsSetNodeShortcutPane(String parentNodeid) {
        this.parentNodeid = parentNodeid;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(false);
        // Unlike the general pane, this has no setting-app flag. Only the id length matters: any
        // id longer or shorter than one character gets the header, and parentNodeid must be
        // non-null.
        if (!(parentNodeid.length() == 1)) {
            parentNodePanel = new OPanel();
            parentNodePanel.setVisible(true);
            parentNodePanel.setOpaque(false);
            parentNodePanel.setBackground(Color.WHITE);

            Lifefield usrdef = new Lifefield();
            String nodename = "";
            // If no node is found, the header shows an empty name.
            Percnode node = OISEditorProcessor.getPercNode("", parentNodeid, false, true);
            if (node != null) {
                nodename = node.getDispName();
            }

            String iconPath = "explorer/content/galaxy/%s.png";

            ImageIcon[] icons = null;
            BufferedImage imageClick = null, imageNormal = null, imageHover = null;

            // The folder is chosen by the id's first character. For example, "1" ids use basic/
            // and "3" ids use infocat/. The _click and _hover suffixes pick the state images.
            if (parentNodeid.startsWith("1")) {//隶属于基础节点的
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_hover"));
            } else {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_hover"));
            }
            // Both scale dimensions use this single size, which gives square icons.
            int width = adapter.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
            icons = new ImageIcon[]{
                    new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width)),
            };

            LifeDomainItem item = new LifeDomainItem(usrdef, nodename, icons, true, false, false, 0, false);
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            parentNodePanel.add(item);
            add(parentNodePanel, BorderLayout.WEST);
        }

        // The shortcut panel always gets true for its second argument, whether or not a header was
        // built.
        setShortcutPanel = new SetNodeShortcutPanel(parentNodeid, true);
        setShortcutPanel.setVisible(true);

        scrollPane = new JScrollPane(setShortcutPanel);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        // Horizontal scrolling is removed; only the vertical OScrollBar remains.
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public String getParentNodeid() {
        return parentNodeid;
    }

    public SetNodeShortcutPanel getSetShortcutPanel() {
        return setShortcutPanel;
    }
}
