/*
 * Panel that lists the model's nodes as fixed-height rows, sizes itself to fit them, maps mouse
 * positions to rows and marks the row under the mouse. Call updateSize after the node list
 * changes, so the panel height matches the rows that getObj indexes with the same item height.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorPaneModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathSelectorPaneUI;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OPathSelectorPane extends JPanel {
    private static final String uiClassID = "OPathSelectorPaneUI";
    private OPathSelectorPaneModel model;

    public OPathSelectorPane() {
        init();
    }

    private void init() {
        model = new OPathSelectorPaneModel();

        setOpaque(false);
    }

    public void setUI(final OPathSelectorPaneUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPathSelectorPaneUI getUI() {
        return (OPathSelectorPaneUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OPathSelectorPaneModel getModel() {
        return model;
    }

    public void setModel(OPathSelectorPaneModel model) {
        this.model = model;
    }

    /**
     * 计算大小.
     */
    public void updateSize() {
        int width = model.getItemWidth();
        int itemHeight = model.getItemHeight();
        int size = model.getNodes().size();
        // The item height times the node count, so 24 times 5 nodes gives 120. The width comes
        // straight from the model.
        int height = itemHeight * size;
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

    public OInnerObject getObj(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(null, e.getPoint(), null);
        int height = model.getItemHeight();
        // The row is y divided by the item height, which must be non-zero. Past the last node,
        // null is returned.
        int i = p.y / height;
        OInnerObject obj = null;
        if (i < model.getNodes().size())
            obj = model.getNodes().get(i);
        return obj;
    }

    public void updateObjects(OInnerObject obj) {
        List<OInnerObject> lists = model.getNodes();
        for (OInnerObject ob : lists) {
            // Expects a non-null obj, because equals is called on it for each node. Matching rows
            // are marked and the rest are cleared.
            if (obj.equals(ob))
                ob.setRollover(true);
            else
                ob.setRollover(false);
        }
    }
}
