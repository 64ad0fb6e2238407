/*
 * Base panel for a set node: subclasses handle node updates and show the sync indicator, while
 * this class keeps its own property-change listener list and builds a locate path for a node.
 * getLocatePath needs parentNodeid set first; its length and first character choose how the path
 * is built, and fireOpenExpAndLocate sends a path to the listeners.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SetNodePane extends OPanel {
	public abstract boolean handleNodeUpdate(ExplorerEvent evt);

	UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Must be set before getLocatePath runs; a one-character value is treated as top level, and a
	 * leading "1" selects the life path, anything else the info-category path.
	 */
	String parentNodeid;

	public abstract void showSyncSign(boolean isSync);

	/**
	 * Created in the constructor; listeners are called in the order they were added.
	 */
	private List<PropertyChangeListener> propertyChangeListeners;

	/**
	 * Returns a new empty list on each call unless a subclass overrides it.
	 */
	public List<LifeDomainItem> getAllItems() {
		return new ArrayList<LifeDomainItem>();

	}

	/**
	 * Zero gives the no-children text; any other count, e.g. 3, is formatted into the count
	 * template.
	 */
	public String getIconText(int iscount) {
		if (iscount == 0)
			return uIAdapterUtil.getLocalString("Pips_SetNode_ChildrenNoInfo");
		return String.format(uIAdapterUtil.getLocalString("Pips_SetNode_ChildrenInfoCount"), iscount);
	}

	public SetNodePane() {
		propertyChangeListeners = new ArrayList<PropertyChangeListener>();
	}

	public void firePropertyChange(PropertyChangeEvent evt) {
		if (propertyChangeListeners != null && !propertyChangeListeners.isEmpty()) {
			Iterator<PropertyChangeListener> listeners = propertyChangeListeners.iterator();
			while (listeners.hasNext()) {
				PropertyChangeListener listener = listeners.next();
				listener.propertyChange(evt);
			}
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeListeners != null)
			propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeListeners != null && !propertyChangeListeners.isEmpty())
			propertyChangeListeners.remove(listener);
	}
	/**
	 * At top level the node's own full path is used; below it, the path of the node's first child.
	 */
	public String getLocatePath(String nodeid) {
		if (parentNodeid.length() == 1) {
			Percnode parent = OISEditorProcessor.getPercNode("", nodeid, false, false, true);
			if (parent != null) {
				if (parentNodeid.startsWith("1")) {
					return PercNodeHelper.getLifePath(parent.getFullPathList());
				} else {
					return PercNodeHelper.getInfoCatPath(parent.getFullPathList());
				}
			}
		} else {
			Percnode parent = OISEditorProcessor.getPercNode("", nodeid, false, false, true);
			if (parent != null && !parent.getChildrenIdList().isEmpty()) {
				// below the top level the path is taken from the node's first child
				parent = OISEditorProcessor.getPercNode("", parent.getChildrenIdList().get(0), false, false, true);
				if (parent == null)
					return "";
				if (parentNodeid.startsWith("1")) {
					return PercNodeHelper.getLifePath(parent.getFullPathList());
				} else {
					return PercNodeHelper.getInfoCatPath(parent.getFullPathList());
				}
			}
		}
	
		// Returned when the node lookup finds nothing, or the node has no children below the top level.
		return "";
	}

	/**
	 * The old value is null and the path is the new value.
	 */
	public void fireOpenExpAndLocate(String path) {
		this.firePropertyChange(new PropertyChangeEvent(this, "openExpAndLocate", null, path));
	}

}
