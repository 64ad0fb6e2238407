/*
 * Variant of the tabbed pane painting that first runs the parent painting, then fills the
 * background again when the pane is opaque. It then paints a decorative band along the bottom edge
 * in the tab list's selected-item colour. The band height follows the tab list model's bottom
 * space, and the pane model is fetched on first paint and kept.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Keeps its own references to the component and model, separate from the private ones in
 * OTabbedPaneUI.
 */
public class OTabbedPaneExplorerUI extends OTabbedPaneUI {
    /** 组件 */
    private OTabbedPane comp;
    /** 模型 */
    private OTabbedPaneModel model;

    /**
     * 创建UI
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OTabbedPaneExplorerUI(c);
    }

    /**
     * 构造方法
     *
     * @param c
     */
    public OTabbedPaneExplorerUI(JComponent c) {
        super(c);
        comp = (OTabbedPane) c;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.plaf.basic.BasicPanelUI#update(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // The parent runs first, so everything below is drawn over its output.
        super.update(g, c);
        if (comp == null) {
            return;
        }
        // Fetched once on the first paint and reused afterwards.
        if (model == null) {
            model = comp.getModel();
        }

        Graphics2D g2d = (Graphics2D) g;

        if (comp.isOpaque()) {
            g2d.setColor(model.getColorBgNoSelect());
            g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        }

        // 绘制标签下方的装饰
        g2d.setColor(comp.getTablist().getModel().getItemSelectedBackColor());
        // The band runs along the bottom edge; with height 40 and bottom space 4 it starts at y 36
        // and is 3 pixels high. A bottom space of 1 or less gives a band with no height.
        g2d.fillRect(0, comp.getHeight() - comp.getTablist().getModel().getBottomSpace(), comp.getWidth(), comp.getTablist().getModel().getBottomSpace() - 1);
        // 设置线条及边线颜色
        g2d.setStroke(new BasicStroke(0.1F));
        g2d.setColor(comp.getTablist().getModel().getBorderColor());

    }

}
