/*
 * Builds a shortcut-settings panel for one node, with an optional west header showing the node's
 * name and three scaled icons, and a SetNodeShortcutPanel for the same id in the center inside a
 * vertical-only scroll pane. The constructor stores the id and calls init once, so the scroll pane
 * and shortcut panel returned by the getters exist as soon as the object is built.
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

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class PipsSetNodeShortcutPane extends OPanel {

    private OPanel parentNodePanel;
    private SetNodeShortcutPanel setShortcutPanel;
    private JScrollPane scrollPane;
    private String parentNodeid;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PipsSetNodeShortcutPane(String parentNodeid) {
        this.parentNodeid = parentNodeid;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // As in the settings pane, the header is built only for ids whose length is not exactly
        // one; otherwise only the scroll pane is added.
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

            String iconPath = "explorer/content/galaxy/%s.png";
            ImageIcon[] icons = null;
            BufferedImage imageClick = null;
            BufferedImage imageNormal = null;
            BufferedImage imageHover = null;
            // Ids starting with "1" load from the basic icon folder and others from infocat, each
            // with click, normal and hover variants, e.g. "12" gives "basic/12_click", "basic/12"
            // and "basic/12_hover" inside the galaxy png path.
            if (parentNodeid.startsWith("1")) {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "basic/" + parentNodeid + "_hover"));
            } else {
                imageClick = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_click"));
                imageNormal = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid));
                imageHover = (BufferedImage) adapter.getLocalImage(String.format(iconPath, "infocat/" + parentNodeid + "_hover"));
            }

            // Each image is scaled to a square of this configured width before being wrapped as an
            // icon, in click, normal, hover order.
            int width = adapter.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
            icons = new ImageIcon[]{new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
                    new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};

            // Unlike the settings pane, the children button gets no label or locate action here,
            // and the node is used only for its display name, which stays empty when the node is
            // not found.
            LifeDomainItem item = new LifeDomainItem(usrdef, nodename, icons, true, false, false, 0, false);
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            parentNodePanel.add(item);
            add(parentNodePanel, BorderLayout.WEST);
        }

        // The shortcut panel gets the same id as the header, so both describe one node.
        setShortcutPanel = new SetNodeShortcutPanel(parentNodeid);
        setShortcutPanel.setVisible(true);

        scrollPane = new JScrollPane(setShortcutPanel);
        scrollPane.setVerticalScrollBar(new OScrollBar(Adjustable.VERTICAL));
        // Only vertical scrolling is offered, through the custom OScrollBar, and the default
        // border is removed on the next line.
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
