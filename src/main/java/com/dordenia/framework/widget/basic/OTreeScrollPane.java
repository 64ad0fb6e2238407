/*
 * Sets up a transparent scroll pane with grey OScrollBar bars, a 5-pixel empty border on every
 * side, a vertical bar shown only when needed and no horizontal bar.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class OTreeScrollPane extends JScrollPane {

    private OScrollBar vBar = new OScrollBar(SwingConstants.VERTICAL, Color.GRAY);
    private OScrollBar hBar = new OScrollBar(SwingConstants.HORIZONTAL, Color.GRAY);

    public OTreeScrollPane() {
        vBar = new OScrollBar(SwingConstants.VERTICAL, Color.GRAY);
        hBar = new OScrollBar(SwingConstants.HORIZONTAL, Color.GRAY);
        int paddingLeft, paddingRight, paddingTop, paddingBottom;
        paddingLeft = paddingRight = paddingTop = paddingBottom = 5;
        // Content wider than the viewport cannot be scrolled sideways.
        this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.setVerticalScrollBar(vBar);
        this.setHorizontalScrollBar(hBar);
        this.setBorder(BorderFactory.createEmptyBorder(paddingTop, paddingLeft, paddingBottom, paddingRight));
        this.setOpaque(false);
        // The viewport must be non-opaque as well, or it paints its own background over what
        // should show through.
        this.getViewport().setOpaque(false);
    }
}
