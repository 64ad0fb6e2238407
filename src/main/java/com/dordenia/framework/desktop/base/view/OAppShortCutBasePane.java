package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.base.model.OAppShortCutBasePaneModel;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 *desktop view display
 * 
 */
public class OAppShortCutBasePane extends DordeniaBasePanel {

    /* initialize serialVersion . */
    private static final long serialVersionUID = 4784597210340494475L;
    /* short cut model . */
    private OAppShortCutBasePaneModel model;
    /* short cut listener . */
    private OAppShortCutBasePaneController shortCutListener;

    /* pane width . */
    private int comWidth = 0;
    /* pane height . */
    private int comHeight = 0;

    /**
     * With no layout manager, children show only where addComponents places them with setBounds.
     */
    public OAppShortCutBasePane() {
        super();
        super.setOpaque(false);
        super.setLayout(null);
        model = new OAppShortCutBasePaneModel();
    }

    /**
     * add listener.
     */
    public void addShortCutListener(OAppShortCutBasePaneController contorller) {
        shortCutListener = contorller;
    }

    /**
     * 
     * @return get OAppShortCutBasePaneController
     */
    public OAppShortCutBasePaneController getShortCutListener() {
        return shortCutListener;
    }

    /**
     * @param appName set the application name
     */
    public void setAppName(String appName) {
        model.setAppName(appName);
    }

    /**
     * @return the accumulated height of the components.
     */
    public int getComHeight() {
        return comHeight;
    }

    /**
     * @return the accumulated width of the components.
     */
    public int getComWidth() {
        return comWidth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addComponents() {
        // Each value must be a Rectangle, or the cast below throws ClassCastException.
        Map<JComponent, Object> map = getCompMap();
        int beforWidth = 0;
        int beforHeight = 0;
        Set<JComponent> set = map.keySet();
        Iterator<JComponent> i = set.iterator();
        // Components are placed and sized in the key order of the map.
        while (i.hasNext()) {
            JComponent jc = i.next();
            Rectangle rectangle = (Rectangle) map.get(jc);
            jc.setBounds(rectangle);
            // The gap is measured from the previous right edge. For x=10, w=50 and
            // then x=70, w=40, the width is 60 and then 110.
            comWidth = comWidth + rectangle.width + (rectangle.x - beforWidth);
            // The running totals are kept across calls and never reset here.
            comHeight = comHeight + rectangle.height + (rectangle.y - beforHeight);
            beforWidth = rectangle.x + rectangle.width;
            beforHeight = rectangle.y + rectangle.height;

            add(jc);
        }
    }
}
