/*
 * Turns clicks in a file-selection window's toolbar, view switcher and search field into window
 * and list-pane actions. The constructor caches the window's table pane and path selector, and
 * every later call goes through that window. actionPerformed first matches OToolBarButton sources
 * by action command for back, forward, up, and close. Any other source is matched by the event's
 * own command: either the view switch cycle or the drop-down arrow that opens the view-type popup.
 * searchFieldEventPerformed reads the window's query keys and passes them back to the window's
 * search.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JComponent;

public class OTaskButtonsControl implements ActionListener, SearchFieldListener {
	private OPipsSelectFilesWindow window;
	private OIsListPane tablePane;
	private OPathSelector selector;
	private ImExProcessor processor;
	
	public OTaskButtonsControl(OPipsSelectFilesWindow window){
		this.window=window;
		this.tablePane=window.getTablePane();
		this.selector=window.getPathSelector();
		processor=ImExProcessor.getInstance();
	}
	
	public void actionPerformed(ActionEvent e){
		// Runs on every action, whatever its source, before any dispatch below.
		window.getPerPath();
		// Sources are tested by type first, so an OToolBarButton never reaches the VIEW_SWITCH or
		// arrow branches even if it carries one of those commands.
		if(e.getSource() instanceof OToolBarButton){
			OToolBarButton btn=(OToolBarButton) e.getSource();
			if(btn.getActionCommand().equals("back")){
				window.doBack();
			}else if(btn.getActionCommand().equals("forward")){
				window.doForward();
			}else if(btn.getActionCommand().equals("higher")){
				// Going up a level only happens while the window's higher button is enabled, so a
				// stray event cannot leave the top level.
				if(window.getTbnHigher().isEnabled()){
					window.backFromGroup();
				}
			}else if(btn.getActionCommand().equals("go")){
				
			}else if(btn.getActionCommand().equals("give up")){
				try {
					// Closing can be vetoed; a veto is logged and the window stays open.
					window.setClosed(true);
				} catch (PropertyVetoException e1) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(e1));
				}
			}
		} else if (e.getActionCommand().equals("VIEW_SWITCH")) {
			// A view type other than 12, 11 or 0 leaves the model unchanged and icon null, so the
			// button is not repainted. For example, 11 becomes 0 and shows the list icon.
			int viewType = tablePane.getCurrentViewType();
			Image icon = null;
			// cycles large icons (12) -> small icons (11) -> list (0) -> large icons
			if (viewType== 12) {
				tablePane.getModel().setCurrentViewType(11);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			} else if (viewType == 11) {
				tablePane.getModel().setCurrentViewType(0);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			} else if (viewType == 0) {
				tablePane.getModel().setCurrentViewType(12);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");

			}

			if (icon != null) {
				window.getViewSw().setButtonIcon(icon);
				window.getViewSw().repaint();
			}
		} else if (e.getActionCommand().equals("arrow")) {
			JComponent component = (JComponent) e.getSource();
			// The popup's origin is the button's bottom-left corner, so the menu opens just below
			// it.
			Point p = new Point(0, component.getHeight());
			ODropDownButton button = (ODropDownButton) component;
			if (button.getActionCommand().equals("VIEW_SWITCH")) {
				tablePane.getViewTypePopupMenu().show(button, p.x, p.y);
			}
		}
	}

	@Override
	public void searchFieldEventPerformed(SearchFieldEvent event) {
		// Searches on event type 3, or on a type 4 event whose data is a KeyEvent for Enter; any
		// other key under type 4 does nothing.
		if (event.getEventType() == 3
				|| (event.getEventType() == 4 && ((KeyEvent) event.getData()).getKeyCode() == KeyEvent.VK_ENTER)) {
			List<String> keys = window.getQueryCondition();
			window.search(keys);
		}
	}
}
