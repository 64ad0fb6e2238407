/*
 * An abstract panel base that stacks a content pane under a loading indicator inside a
 * JLayeredPane and leaves placing the real components to subclasses. Its constructor reads spacing
 * and component height from UIAdapterUtil, builds the layers, then calls initComps, where
 * subclasses add components with addComp. The outer panel and the content pane each use an
 * OCustomLayout, which stretches all three layers to the parent's size and then calls layoutComps
 * with that parent, so layoutComps runs for both containers.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class OCustomLayoutPanel extends JPanel {

    private JLayeredPane layeredPane;

    private JPanel contentPane;

    private OWaiting waitingPane;

    protected UIAdapterUtil uiAdapter;

    protected int space;
    protected int compH;

    public OCustomLayoutPanel() {
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");

        setOpaque(false);
        setLayout(new OCustomLayout());

        layeredPane = new JLayeredPane();
        add(layeredPane);

        contentPane = new JPanel();
        contentPane.setLayout(new OCustomLayout());
        contentPane.setOpaque(false);
        // The content pane sits on the default layer and the waiting pane on the popup layer above
        // it, so the indicator covers the content while it is visible.
        layeredPane.add(contentPane, JLayeredPane.DEFAULT_LAYER);

        waitingPane = new OWaiting(uiAdapter.getGlobalString("Widget_Wait_Loading"));
        layeredPane.add(waitingPane, JLayeredPane.POPUP_LAYER);
        // The indicator starts hidden; subclasses show it with showWaiting(true).
        showWaiting(false);

        // Runs inside the superclass constructor, so a subclass's field initializers and
        // constructor body have not yet run when initComps is called.
        initComps();
    }

    protected abstract void initComps();
    protected void addComp(JComponent comp) {
        contentPane.add(comp);
    }
    protected void showWaiting(boolean show) {
        waitingPane.setVisible(show);
    }
    public JLayeredPane getLayeredPane() {
        return layeredPane;
    }
    public JPanel getContentPane() {
        return contentPane;
    }
    public OWaiting getWaitingPane() {
        return waitingPane;
    }

    protected abstract void layoutComps(Container parent);

    class OCustomLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The preferred size is a fixed 800 by 600 whatever the children are, and the minimum
            // size is the same.
            return new Dimension(800, 600);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            layeredPane.setBounds(0, 0, width, height);
            contentPane.setBounds(0, 0, width, height);
            waitingPane.setBounds(0, 0, width, height);
            layoutComps(parent);
        }
    }
}
