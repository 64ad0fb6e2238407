/*
 * Mouse listener for the favourites area of a path selector. Hovering highlights the item under
 * the cursor, and leaving the area clears that highlight and the selector's arrows. Clicking an
 * item whose path resolves to a node in the current time period sets that path on the selector,
 * reloads its nodes, hides the collection popup and notifies the selector's listeners. Clicks on
 * items with no matching node, or off any item, are ignored.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorCollectPane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class OPathSelectorCollectPaneManager extends MouseAdapter {
    // 菜单
    private OPathSelector selector;
    // 菜单中的搜藏区域
    private OPathSelectorCollectPane collectPane;

    public OPathSelectorCollectPaneManager(OPathSelector selector,
                                           OPathSelectorCollectPane collectPane) {
        this.selector = selector;
        this.collectPane = collectPane;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // getObj returns null when the click is not on an item.
        OInnerObject obj = this.collectPane.getObj(e);
        if (obj != null) {
            String path = obj.getPath();
            if(nodeIsNull(path)){
                return;
            }else{
                this.updateSelectedObjects(obj);
                this.selector.getCollectionPop().setVisible(false);
                this.selector.repaint();
                this.selector.notifyListeners();
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.selector.updateClickArrow(-1);
        this.selector.updateMoveArrow(-1);
        this.selector.repaint();

        // Passing null clears the hover highlight.
        this.collectPane.updateObjects(null);
        this.collectPane.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        OInnerObject obj = this.collectPane.getObj(e);
        if (obj != null) {
            this.collectPane.updateObjects(obj);
            this.collectPane.repaint();
        }
    }

    private void updateSelectedObjects(OInnerObject obj) {
        String path = obj.getPath();
        // The path is set first, then nodes are loaded for it, then the shown path and the repaint
        // are updated.
        this.selector.setPath(path);
        this.selector.loadNodes(path);
        this.selector.setShowPah();
        this.selector.repaint();
    }

    public boolean nodeIsNull(String path){
        // The node id comes from the path and is looked up in the current time period; the method
        // returns true only when no node is found.
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode node = OISEditorProcessor.getPercNode(tpid, PercNodeHelper.getNodeidByPath(path), false, false);
        if(node==null){
            return true;
        }else{
            return false;
        }
    }
}
