/*
 * Paints a tabbed pane's panel by running the standard panel update and then, for an opaque pane,
 * filling the whole area with the model's unselected background colour. The model is fetched from
 * the component on first paint and kept.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Serves as the base for the explorer variant, which runs this update first and then adds its own
 * painting.
 */
public class OTabbedPaneUI extends BasicPanelUI {
    /** 组件 */
    private OTabbedPane comp;
    /** 模型 */
    private OTabbedPaneModel model;

    /**
     * 创建UI
     *
     * @param comp
     * @return
     */
    public static ComponentUI createUI(JComponent comp) {
        return new OTabbedPaneUI(comp);
    }

    /**
     * 构造方法
     *
     * @param comp
     */
    public OTabbedPaneUI(JComponent comp) {
        super();
        this.comp = (OTabbedPane) comp;

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.plaf.basic.BasicPanelUI#update(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // The fill below comes after the standard update, so for an opaque pane the model colour
        // covers what that update drew.
        super.update(g, c);
        // comp is null only if the constructor was given null, in which case nothing beyond the
        // standard update is painted.
        if (comp == null) {
            return;
        }
        // The model is read once and cached, so a model replaced on the component later is not
        // picked up here.
        if (model == null) {
            model = comp.getModel();
        }

        if (comp.isOpaque()) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(model.getColorBgNoSelect());
            g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        }
    }

}
