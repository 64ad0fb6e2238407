/*
 * Handles the select-files window's toolbar, view-switch and search-field actions. Toolbar buttons
 * are told apart by their action command: back and forward navigate, higher leaves a group, "go"
 * does nothing and "give up" closes the window. VIEW_SWITCH moves the table pane to the next view
 * type and updates the switch button's icon. "arrow" from the drop-down part of the switch opens
 * the view-type popup. A search click passes the window's query conditions to its search.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JComponent;

public class OTaskButtonsControl implements ActionListener, SearchFieldMouseListener {
	private OPipsSelectFilesWindow window;
	private OIsListPane tablePane;
	private OPathSelector selector;
	private ImExProcessor processor;

	public OTaskButtonsControl(OPipsSelectFilesWindow window) {
		this.window = window;
		this.tablePane = window.getTablePane();
		this.selector = window.getPathSelector();
		this.processor = ImExProcessor.getInstance();
	}

	public void actionPerformed(ActionEvent e) {
		window.getPerPath();
		if (e.getSource() instanceof OToolBarButton) {
			OToolBarButton btn = (OToolBarButton) e.getSource();
			if (btn.getActionCommand().equals("back")) {
				window.doBack();
			} else if (btn.getActionCommand().equals("forward")) {
				window.doForward();
			} else if (btn.getActionCommand().equals("higher")) {
				// Leaves the group only while the higher button is enabled.
				if (window.getTbnHigher().isEnabled()) {
					window.backFromGroup();
				}
			} else if (btn.getActionCommand().equals("go")) {
			} else if (btn.getActionCommand().equals("give up")) {

				// A vetoable-change listener may refuse the close. The veto is logged and the
				// window stays open.
				try {
					window.setClosed(true);
				} catch (PropertyVetoException e1) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(e1));
				}
			}
		} else if (e.getActionCommand().equals("VIEW_SWITCH")) {
			// A view type outside 12, 11 and 0 matches no branch, so both the view and the icon
			// stay unchanged.
			int viewType = tablePane.getCurrentViewType();
			Image icon = null;
			// cycle: big icons -> small icons -> list -> big icons
			if (viewType == 12) {
				tablePane.getModel().setCurrentViewType(11);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			} else if (viewType == 11) {
				tablePane.getModel().setCurrentViewType(0);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			} else if (viewType == 0) {
				tablePane.getModel().setCurrentViewType(12);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			}
			if (icon != null) {
				window.getViewSw().setButtonIcon(icon);
				window.getViewSw().repaint();
			}
		} else if (e.getActionCommand().equals("arrow")) {
			// The cast assumes "arrow" events come from an ODropDownButton; only the VIEW_SWITCH
			// drop-down opens a popup.
			JComponent component = (JComponent) e.getSource();
			// (0, height) puts the popup's top-left corner at the button's bottom-left corner, so
			// the popup opens just below it.
			Point p = new Point(0, component.getHeight());
			ODropDownButton dropButton = (ODropDownButton) component;
			if (dropButton.getActionCommand().equals("VIEW_SWITCH")) {
				tablePane.getViewTypePopupMenu().show(dropButton, p.x, p.y);
			}
		}
	}

	public void mouseClickSearch(SearchFieldMouseEvent sfme) {
		// The conditions are read from the window when the click happens, so the search uses
		// whatever the field holds at that moment.
		List<String> keys = window.getQueryCondition();
		window.search(keys);

	}
}
