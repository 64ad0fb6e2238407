/*
 * Base two-column panel: a list container on the left and a detail container on the right, both
 * painted with the same vertical gradient, with a separator line on the list side's right edge.
 * The contacts app model is fetched at construction, but this pane listens to it only between
 * registerAppModelListener and unRegisterAppModelListener. appModelChanged does nothing here. The
 * pane tracks one selected FoldListItem and keeps its own list of ActionListeners for subclasses
 * to fire.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BaseContentPane extends JPanel implements ContactsAppModelListener {

	protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	protected int space = adapterUtil.getGlobalBaseSize("SPACING");

	protected int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

	protected int toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");;

	protected JPanel listContainer;

	protected JPanel detailContainer;

	protected FoldListItem selectedListItem;

	private List<ActionListener> listeners = new ArrayList<ActionListener>();

	private Color bgColorTop;

	private Color bgColorBottom;

	private Color separatorColor;

	protected SceneMode sceneMode;

	protected BlankDetailPane blankDetailPane;

	protected ContactsAppModel appModel;

	public BaseContentPane() {
		// Columns take 40% and 60% of the width with no gap, and the single row fills the height.
		this.setLayout(new MigLayout("insets 0", "[40%]0[60%]", "[grow]"));
		sceneMode = SceneMode.NORMAL;
		bgColorTop = adapterUtil.getLocalColor("CONTACTS_CONTENT_BG_TOP");
		bgColorBottom = adapterUtil.getLocalColor("CONTACTS_CONTENT_BG_BOTTOM");
		separatorColor = adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP");
		blankDetailPane = new BlankDetailPane();
		listContainer = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				OriPainter.fillGradientRoundRectangle(g, 0, 0, this.getWidth(), this.getHeight(), 0, 0, bgColorTop, bgColorBottom, true);
				g.setColor(separatorColor);
				// The separator is drawn at width - 1 so it falls on the last visible pixel
				// column.
				g.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());
			}
		};
		detailContainer = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				OriPainter.fillGradientRoundRectangle(g, 0, 0, this.getWidth(), this.getHeight(), 0, 0, bgColorTop, bgColorBottom, true);
			}
		};
		// The detail side is a single growing cell, so one detail pane fills it.
		detailContainer.setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));

		this.add(listContainer, "cell 0 0,grow");
		this.add(detailContainer, "cell 1 0,grow");
		// Only the reference is taken here; events arrive only after registerAppModelListener is
		// called.
		appModel = ContactsCacheManager.getAppModel();
	}

	public void registerAppModelListener() {
		appModel.addContactsAppModelListener(this);
	}

	public void unRegisterAppModelListener() {
		appModel.removeContactsAppModelListener(this);
	}

	public void appModelChanged(ContactsAppModelEvent event) {

	}

	/**
	 * The event source must be a FoldListItem, or the cast throws. On the first selection the
	 * source is simply stored, and the same item again returns early. A different item clears the
	 * previous item's selected flag and then replaces it. This method never sets the new item's
	 * selected state.
	 */
	protected void handleSingleSelectedListItem(ActionEvent e) {
		FoldListItem toBeSelectedListItem = (FoldListItem) e.getSource();
		if (selectedListItem == null) {
			selectedListItem = toBeSelectedListItem;
		} else if (selectedListItem == toBeSelectedListItem) {
			return;
		} else {
			selectedListItem.setSelected(false);
			selectedListItem = (FoldListItem) e.getSource();
		}
	}

	public void addActionListener(ActionListener actionListener) {
		listeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(actionListener);
	}

	/**
	 * Listeners run in the order they were added. Since the live ArrayList is iterated, a listener
	 * that adds or removes listeners during firing makes the iterator throw
	 * ConcurrentModificationException.
	 */
	protected void fireActionEvent(ActionEvent e) {
		Iterator<ActionListener> i = listeners.iterator();
		while (i.hasNext()) {
			i.next().actionPerformed(e);
		}
	}
}
