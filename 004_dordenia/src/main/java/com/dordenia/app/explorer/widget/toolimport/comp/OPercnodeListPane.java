/*
 * A three-column picker over a tree of Percnode objects. The first column holds the list passed
 * in, choosing a node there fills the second column with its children, and choosing one there
 * fills the third. A path string such as "[1][1007][1139][1417]" splits on "[" into five pieces,
 * and pieces 2 to 4 give the ids to select in the three columns. Choices reach registered
 * PercnodeSelectListeners through firePercnodeSelected. The init and refresh flags keep the
 * selections made by code during construction and during refreshAllList out of valueChanged.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectEvent;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 生命树选择面板
 */
public class OPercnodeListPane extends JPanel implements ListSelectionListener {

	public enum PercnodeType{
		INHERTITLE, INFOCAT
	}
	
    private OPercnodeList listPercnodeFirst = null;
    private OPercnodeList listPercnodeSecond = null;
    private OPercnodeList listPercnodeThird = null;
    
    private List<Percnode> listPercnode = null;
    private Percnode percnodeSelected = null;
    /**
     * Divisor of the panel width in the layout; it stays 3, which gives three equal columns.
     */
    private int level = 3;

    private PercnodeType percnodeType;
    
    /**
     * Path applied by init, and by refreshAllList whenever the previous selection cannot be found
     * again in the new tree.
     */
    private String defaultPath = "[1][1007][1139][1417]";

    private List<PercnodeSelectListener> listeners = null;

    /**
     * Stays false while init() runs, so setDefaultPath fires no event and valueChanged ignores the
     * selections it causes.
     */
    private boolean init = false;
    /**
     * True only for the length of refreshAllList; volatile so that isRefresh callers on other
     * threads see the current value.
     */
    private volatile boolean refresh = false;//是否界面刷新导致set值

    public OPercnodeListPane(List<Percnode> percnodeFirst) {
       this(PercnodeType.INHERTITLE,percnodeFirst,"[1][1007][1139][1417]");
    }
    
    public OPercnodeListPane(PercnodeType percnodeType,List<Percnode> percnodeFirst,String defaultPath) {
        super();
        this.percnodeType = percnodeType;
        this.listPercnode = percnodeFirst;
        this.defaultPath = defaultPath;
        init = false;
        this.refresh = false;
        setOpaque(false);
        setLayout(new OPercnodeListPaneLayout());
        listeners = new ArrayList<PercnodeSelectListener>();
        level = 3;
        init();
    }

    private void init() {
    	listPercnodeFirst = new OPercnodeList(listPercnode);
    	listPercnodeFirst.addListSelectionListener(this);

    	listPercnodeSecond = new OPercnodeList();
    	listPercnodeSecond.addListSelectionListener(this);

    	listPercnodeThird = new OPercnodeList();
    	listPercnodeThird.addListSelectionListener(this);

    	// Runs before init is set to true, so building the default selection neither triggers
    	// valueChanged handling nor fires an event.
    	setDefaultPath(defaultPath);
    	add(listPercnodeFirst.getScrollPane());
    	add(listPercnodeSecond.getScrollPane());
    	add(listPercnodeThird.getScrollPane());

        init = true;
    }

    public void addPercnodeSelectListener(PercnodeSelectListener l) {
        listeners.add(l);
    }

    public void removePercnodeSelectListener(PercnodeSelectListener l) {
        listeners.remove(l);
    }

    /**
     * Walks the list backwards, so the listener added most recently is notified first.
     */
    public void firePercnodeSelected(PercnodeSelectEvent event){
        for (int i = listeners.size() - 1; i >= 0; --i) {
            listeners.get(i).percnodeSelected(event);
        }
    }

    public Percnode getPercnodeSelected() {
        return percnodeSelected;
    }

    /**
     * For "[1][1007][1139][1417]", split gives "", "1]", "1007]", "1139]", "1417]"; "1]" is never
     * used, and the ids 1007, 1139 and 1417 are looked up level by level. Null input, a count
     * other than five, or an unknown first or second id returns early and leaves any column
     * already updated as it is.
     */
    public void setDefaultPath(String path) {
    	if(path == null){
    		return;
    	}
    	String[] split = path.split("\\[");
    	if(split.length != 5){
    		return;
    	}

    	// substring drops the last character, which is expected to be the closing "]".
    	Percnode percnodeFirst = getPercnodeById(listPercnode, split[2].substring(0, split[2].length() - 1));
    	if(percnodeFirst == null){
    		return;
    	}
    	listPercnodeFirst.setSelectedValue(percnodeFirst, true);
    	listPercnodeSecond.setListPercnode(percnodeFirst.getChildren());
    	Percnode percnodeSecond = getPercnodeById(percnodeFirst.getChildren(), split[3].substring(0, split[3].length() - 1));
    	if(percnodeSecond == null){
    		return;
    	}
    	listPercnodeSecond.setSelectedValue(percnodeSecond, true);
    	listPercnodeThird.setListPercnode(percnodeSecond.getChildren());
    	Percnode percnodeThird = getPercnodeById(percnodeSecond.getChildren(), split[4].substring(0, split[4].length() - 1));
    	// When the third id is not among the children, percnodeThird is null and so
    	// percnodeSelected becomes null; the event still fires with it.
    	listPercnodeThird.setSelectedValue(percnodeThird, true);
    	percnodeSelected = percnodeThird;

        if (init) {
            firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
    }
    
    /**
     * Branches on the node's height. Height 2 refills the second column and clears the third.
     * Height 3 refills the third and reports its only child if it has exactly one, otherwise the
     * node itself. Height 4 becomes the selection. Any other height only clears percnodeSelected.
     */
    public void setSelectedPercnode(Percnode percnode) {
    	if(percnode == null){
    		return;
    	}
    	percnodeSelected = null;
    	if(percnode.getHeight() == 2){
    		listPercnodeSecond.setListPercnode(percnode.getChildren());
    		listPercnodeThird.setListPercnode(null);
    		firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
    	}else if(percnode.getHeight() ==3){
    		listPercnodeThird.setListPercnode(percnode.getChildren());
    		if(percnode.getChildren().size() == 1){
        		listPercnodeThird.setSelectedValue(percnode.getChildren().get(0), true);
        		firePercnodeSelected(new PercnodeSelectEvent(this,(Percnode)percnode.getChildren().get(0)));
    		}else{
    			firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
    		}
    	}else if(percnode.getHeight() == 4){
    		percnodeSelected = percnode;
    	    firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
    	}
    }
    
    /**
     * Deep-clones each node in order. If cloning throws, the error is logged and the clones made
     * up to that point are returned, so the list can come back shorter. Null input gives an empty
     * list.
     */
    private List<Percnode> getCloneList(List<Percnode> list) {
        List<Percnode> ret = new ArrayList<Percnode>();
        if (list == null)
            return ret;
        try {
            for (int i = 0; i < list.size(); i ++) {
                ret.add(list.get(i).deepClone());
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Rebuilds the first column from deep clones and then finds the previous selection again by
     * its id path in the cloned tree, because the old node objects are not part of it. Any failure
     * along that path falls back to the default path. refresh stays true throughout, so
     * valueChanged ignores the list events this causes, and the finally block clears it on every
     * exit.
     */
    public synchronized void refreshAllList(List<Percnode> listFirst) {
    	refresh = true;
    	try {
    	// A null or empty list keeps all three columns as they are.
    	if(listFirst == null || listFirst.isEmpty()){
    		refresh = false;
    		return;
    	}
    	listPercnode = getCloneList(listFirst);
    	if(listPercnode != null && !listPercnode.isEmpty()){
    		listPercnodeFirst.setListPercnode(listPercnode);
    	}
    	if(percnodeSelected == null){
    		setDefaultPath(defaultPath);
    	}else{
    		// Rebuilds the bracketed id path from the selected node's ancestors, in the same
    		// format that setDefaultPath parses.
    		String path = PercNodeHelper.getLifePath(percnodeSelected.getFullPathList());
    		String[] split = path.split("\\[");
    		if(split.length != 5){
    			setDefaultPath(defaultPath);
    			refresh = false;
    			return;
    		}

    		Percnode percnodeFirst = getPercnodeById(listPercnode, split[2].substring(0, split[2].length() - 1));
    		if(percnodeFirst == null){
    			setDefaultPath(defaultPath);
    			refresh = false;
    			return;
    		}
    		listPercnodeFirst.setSelectedValue(percnodeFirst, true);
    		listPercnodeSecond.setListPercnode(percnodeFirst.getChildren());
    		Percnode percnodeSecond = getPercnodeById(percnodeFirst.getChildren(), split[3].substring(0, split[3].length() - 1));
    		if(percnodeSecond == null){
    			setDefaultPath(defaultPath);
    			refresh = false;
    			return;
    		}
    		listPercnodeSecond.setSelectedValue(percnodeSecond, true);
    		listPercnodeThird.setListPercnode(percnodeSecond.getChildren());
    		Percnode percnodeThird = getPercnodeById(percnodeSecond.getChildren(), split[4].substring(0, split[4].length() - 1));
    		if(percnodeThird == null){
    			setDefaultPath(defaultPath);
    			refresh = false;
    			return;
    		}
    		listPercnodeThird.setSelectedValue(percnodeThird, true);
    		percnodeSelected = percnodeThird;

    		firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
    	}
    	} finally {
    	refresh = false;
    	}
    }

    /**
     * Linear search that returns the first node whose getId() equals id. It returns null for a
     * null or empty list or when nothing matches.
     */
    private Percnode getPercnodeById(List<Percnode> list, String id) {
        if(list == null || list.isEmpty()){
        	return null;
        }
        Percnode get = null;
        for (int i = 0; i < list.size(); i ++){
        	get = list.get(i);
        	if(list.get(i).getId().equals(id)){
        		return get;
        	}
        }
        return null;
    }

    /**
     * Lets listeners tell whether an event was caused by refreshAllList.
     */
    public boolean isRefresh() {
    	return refresh;
    }

    /**
     * Reacts to user selection in any column. Events are ignored before init completes, during a
     * refresh, or when the list has no selected value. A first-column choice refills the second
     * column, empties the third and reports the node. A third-column choice becomes
     * percnodeSelected.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!init) {
            return;
        }
        if(refresh){
        	return;
        }

        OPercnodeList list = (OPercnodeList) e.getSource();
        if(list.getSelectedValue() == null){
        	return;
        }
        Percnode percnode = (Percnode)list.getSelectedValue();
        if(list.equals(listPercnodeFirst)){
        	percnodeSelected = null;
        	listPercnodeSecond.setListPercnode(percnode.getChildren());
        	listPercnodeThird.setListPercnode(null);
    		firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
        }else if(list.equals(listPercnodeSecond)){
        	listPercnodeThird.setListPercnode(percnode.getChildren());
        	// With exactly one child, that child is selected in the third column straight away
        	// instead of the parent node being reported.
        	if(percnode.getChildren().size() == 1){
        		listPercnodeThird.setSelectedValue(percnode.getChildren().get(0), true);
        		// Skips the event when that only child is already the selected node.
        		if(percnodeSelected != percnode.getChildren().get(0)){
        			firePercnodeSelected(new PercnodeSelectEvent(this,(Percnode)percnode.getChildren().get(0)));
        		}
        	}else{
        		percnodeSelected = null;
        		firePercnodeSelected(new PercnodeSelectEvent(this,percnode));
        	}
        }else if(list.equals(listPercnodeThird)){
        	percnodeSelected = percnode;
        	firePercnodeSelected(new PercnodeSelectEvent(this,percnodeSelected));
        }
    }

    /**
     * Reports a fixed 450×450 size and places the three scroll panes side by side at full height.
     * For example, a width of 451 with level 3 gives columns 150 wide at x 0, 150 and 300, and the
     * remaining pixel is left empty.
     */
    class OPercnodeListPaneLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
        	return new Dimension(450, 450);
        }

        public Dimension minimumLayoutSize(Container parent) {
        	return new Dimension(450, 450);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int columnW = width / level;
            if (listPercnodeFirst != null){
            	listPercnodeFirst.getScrollPane().setBounds(0, 0, columnW, height);
            }
            if (listPercnodeSecond != null){
            	listPercnodeSecond.getScrollPane().setBounds(columnW, 0, columnW, height);
            }
            if (listPercnodeThird != null){
            	listPercnodeThird.getScrollPane().setBounds(columnW * 2, 0, columnW, height);
            }
        }
    }
}
