/*
 * Shows a white tip panel with an icon, a read-only word-wrapping text area and one or two
 * buttons, all placed by hand with no layout manager. The constructors fix the sizes, and paint
 * sets every location from the parent container's size, so the pane must already be inside a
 * parent when it is painted.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OfficeTipPane extends JPanel {
    private JLabel icon = new JLabel();
    private JTextArea content = new JTextArea();
    UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private OButtonEx bYes = new OButtonEx();
    private OButtonEx bNo = new OButtonEx();
    /**
     * True only for the two-button constructor; paint reads it to decide whether bNo is given a
     * position.
     */
    private boolean noState = false;

    public OfficeTipPane(Icon icon, String text, String btnName) {
        setBackground(Color.WHITE);
        setLayout(null);
        this.icon.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = adapter.getGlobalFont("SUBJECT_FONT");
        content.setLineWrap(true);
        content.setWrapStyleWord(true);
        content.setSize(adapter.getLocalBaseSize("TIP_TEXTAREA_WIDTH"), adapter.getLocalBaseSize("TIP_TEXTAREA_HEIGHT"));
        content.setEditable(false);
        content.setFont(font);
        this.icon.setIcon(icon);
        content.setText(text);
        this.icon.setSize(icon.getIconWidth(), icon.getIconHeight());
        this.bYes.setText(btnName);
        this.add(this.icon);
        this.add(this.content);
        this.add(bYes);
    }

    public OfficeTipPane(Icon icon, String text, String btn1Name, String btn2Name) {
        this.noState = true;
        this.setBackground(Color.WHITE);
        this.setLayout(null);
        this.icon.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = adapter.getGlobalFont("SUBJECT_FONT");
        content.setLineWrap(true);
        content.setWrapStyleWord(true);
        content.setFont(font);
        content.setEditable(false);
        content.setText(text);
        this.content.setSize(adapter.getLocalBaseSize("TIP_TEXTAREA_WIDTH"), adapter.getLocalBaseSize("TIP_TEXTAREA_HEIGHT"));
        this.icon.setIcon(icon);
        this.icon.setSize(icon.getIconWidth(), icon.getIconHeight());
        this.bYes.setText(btn1Name);
        this.bNo.setText(btn2Name);
        this.add(this.icon);
        this.add(this.content);
        this.add(bYes);
        this.add(bNo);
    }

    @Override
    public void paint(Graphics g) {
        Container comp = this.getParent();
        int width = comp.getWidth();
        int height = comp.getHeight();
        int space = 25;
        // Centres the icon, the gap and the text area as one block across the parent: for a parent
        // 800 wide, a 48-wide icon and a 300-wide text area, iconX = (800 - 48 - 300 - 25) / 2 =
        // 213.
        int iconX = (width - icon.getWidth() - content.getWidth() - space) / 2;
        // The text area starts a third of the way down the parent, and the icon sits 15 pixels
        // lower than that.
        this.icon.setLocation(iconX, height / 3 + 15);

        int contentX = iconX + this.icon.getWidth() + space;
        int contentY = height / 3;
        this.content.setLocation(contentX, contentY);
        if (!noState) {
            this.bYes.setLocation(contentX, contentY + content.getHeight() + space);
        } else {
            this.bYes.setLocation(contentX, contentY + content.getHeight() + space);
            // bNo starts one gap to the right of bYes, so it depends on bYes already having its
            // width.
            this.bNo.setLocation(contentX + this.bYes.getWidth() + space, contentY + content.getHeight() + space);
        }
        // Locations are set before super.paint so that the children are drawn at their new
        // positions in this same pass.
        super.paint(g);
    }

    public OButtonEx getbNo() {
        return bNo;
    }

    public OButtonEx getbYes() {
        return bYes;
    }

    public JTextArea getArea() {
        return this.content;
    }

    public void setArea(JTextArea area) {
        this.content = area;
    }

}
