/*
 * A white panel that shows an icon beside a wrapped, read-only message. It uses no layout manager,
 * so paint places both children against the parent's current size before drawing them.
 */
package com.dordenia.tool.image;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OImageTipPane extends JPanel {

    private JLabel icon;

    private JTextArea content;

    UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OImageTipPane(Icon img, String errorMsg) {

        this.icon = new JLabel();

        this.content = new JTextArea();

        this.setBackground(Color.WHITE);

        // With a null layout, children keep the sizes set below, and paint sets their locations.
        this.setLayout(null);

        this.icon.setHorizontalAlignment(SwingConstants.CENTER);

        Font font = adapter.getGlobalFont("SUBJECT_FONT");

        content.setLineWrap(true);

        content.setWrapStyleWord(true);

        content.setSize(adapter.getLocalBaseSize("TIP_TEXTAREA_WIDTH"),adapter.getLocalBaseSize("TIP_TEXTAREA_HEIGHT"));

        content.setEditable(false);

        content.setFont(font);

        this.icon.setIcon(img);

        content.setText(errorMsg);

        // The label is sized to the icon's own dimensions, so the centring maths in paint uses the
        // real image width.
        this.icon.setSize(img.getIconWidth(), img.getIconHeight());

        add(this.icon);

        add(content);

    }

    @Override
    public void paint(Graphics g) {
        Container comp = this.getParent();
        int w = comp.getWidth();
        int h = comp.getHeight();

        int distance = 25;
        // Centres icon, gap and text as one row: parent width 800, icon 48, text 300 gives
        // (800-48-300-25)/2 = 213, so text starts at 213+48+25 = 286.
        int iconX = (w - icon.getWidth() - content.getWidth() - distance) / 2;
        // The icon sits 15 pixels below the top of the text, which starts a third of the way down.
        icon.setLocation(iconX, (h / 3) + 15);
        int textX = iconX + icon.getWidth() + distance;
        int textY = h / 3;
        content.setLocation(textX, textY);

        // Locations are set before super.paint so the children are drawn at their new positions in
        // the same pass.
        super.paint(g);
    }

    public JTextArea getArea() {
        return content;
    }

    public void setArea(JTextArea ea) {
        this.content = ea;
    }
}
