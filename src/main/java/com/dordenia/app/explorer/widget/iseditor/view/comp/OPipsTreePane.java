/*
 * Wraps an OPipsTree in a scroll pane with a transparent margin strip on its left, and turns tree
 * selections into OPipsTreePaneEvent notifications. The panel registers itself as the tree's
 * selection listener. Each change that leaves a selection takes the selected node's PerPath and
 * passes it in one event to every registered listener in the order they were added. setPath swaps
 * in a freshly built model for a new PerPath and expands it fully, reusing the same tree object.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.model.OPipsTreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTreeScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class OPipsTreePane extends JPanel implements TreeSelectionListener{

    private OTreeScrollPane scrollPane;

    private static final int DIALOG_WIDTH = 500;
    private static final int DIALOG_HEIGHT = 500;
    
    private OPipsTree pipsTree;
    
    private UIAdapterUtil adapter;
    private List<OPipsTreePaneListener> listeners = new ArrayList<OPipsTreePaneListener>();
    
    public OPipsTreePane(PerPath path) {
        adapter = UIAdapterUtil.getInstance();
        // Half of DIALOG_WIDTH, so both the panel and the scroll pane ask for 250 by 500 pixels.
        this.setSize(new Dimension(DIALOG_WIDTH / 2, DIALOG_HEIGHT));
        this.setPreferredSize(new Dimension(DIALOG_WIDTH / 2, DIALOG_HEIGHT));
        this.setLayout(new BorderLayout());
        
        scrollPane = new OTreeScrollPane();
        scrollPane.setSize(new Dimension(DIALOG_WIDTH / 2, DIALOG_HEIGHT));
        scrollPane.setPreferredSize(new Dimension(DIALOG_WIDTH / 2,
                DIALOG_HEIGHT));
        scrollPane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        pipsTree = new OPipsTree(path);
        scrollPane.setViewportView(pipsTree);
        JPanel left = new JPanel();
        // Under BorderLayout only the width of this WEST strip counts, so X_MARGIN sets the left
        // gap while the height is stretched to the panel's.
        left.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("X_MARGIN"), adapter.getGlobalBaseSize("X_MARGIN")));
        left.setOpaque(false);
        this.add(left, BorderLayout.WEST);
        this.add(scrollPane,BorderLayout.CENTER);
        
        pipsTree.addTreeSelectionListener(this);
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Reads the tree's current selection rather than the event, and fires nothing when it is
        // null, as after the selection is cleared; the casts require each node to be a
        // DefaultMutableTreeNode holding a PerPath.
        TreePath path = this.getPipsTree().getSelectionPath();    
        if(path != null){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            PerPath perPath = (PerPath)node.getUserObject();
            this.fireSelectCompleted(perPath);
        }
    } 
    
    public List<OPipsTreePaneListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<OPipsTreePaneListener> listeners) {
        this.listeners = listeners;
    }

    public OTreeScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Only replaces the field; the scroll pane added to the layout in the constructor stays on
     * screen.
     */
    public void setScrollPane(OTreeScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    public void addListeners(OPipsTreePaneListener listener){
        listeners.add(listener);
    }
    
    public void fireSelectCompleted(PerPath path){
        // Listeners run synchronously on the calling thread and share one event; adding a listener
        // from inside treeChange makes the list iterator throw ConcurrentModificationException.
        Iterator<OPipsTreePaneListener> iter = listeners.iterator();
        OPipsTreePaneEvent e = new OPipsTreePaneEvent(this, path);
        while(iter.hasNext()){
            iter.next().treeChange(e);
        }
    }
    
    public void setPath(PerPath path){
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new PerPath(
                "root", "root", adapter.getGlobalString(
                        "Global_Topic_Pips")));
        OPipsTreeModel model = new OPipsTreeModel(root, path);
        // The new model drops earlier expansion state, while the tree's filters, manager and this
        // selection listener stay attached because the tree object is reused.
        this.getPipsTree().setModel(model);
        this.getPipsTree().expandAll(new TreePath(this.getPipsTree().getModel().getRoot()), true);
    }
    
    public OPipsTree getPipsTree(){
        return this.pipsTree;
    }
  
            
}
