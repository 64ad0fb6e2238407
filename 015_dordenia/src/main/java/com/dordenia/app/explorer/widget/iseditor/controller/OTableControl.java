/*
 * Keeps the selection in a file-picking window's list pane in step with that window's OK button,
 * file-name text field and selected-ID list. Mouse events arrive through isListViewClicked, key
 * releases through keyReleased, and pane changes through isListPaneChanged. The selection handlers
 * call updateSelectedInfoSinippetIDs, which rebuilds the window's ID list and the joined title
 * string held in name. The handlers then copy name into the text field, except when the window is
 * in return-node mode.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileType;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

public class OTableControl implements IsListViewListener, IsListPaneModelListener,

KeyListener

{

	/**
	 * Taken from the window once, in the constructor.
	 */
	private OIsListPane tablePane;

	private OPipsSelectFilesWindow window;

	/**
	 * The last joined title string, shared between updateSelectedInfoSinippetIDs and the handlers
	 * that copy it into the text field.
	 */
	private String name;

	public OTableControl(OPipsSelectFilesWindow window) {
		this.window = window;
		this.tablePane = window.getTablePane();

	}

	/**
	 * Clears and refills the window's ID list from the current selection, and joins the localtitle
	 * values with " , " only between items, so titles A, B and C give "A , B , C". An empty
	 * selection leaves the list empty and name with no titles.
	 */
	public void updateSelectedInfoSinippetIDs(OIsListPane table) {
		List<com.dordenia.app.explorer.data.entity.IsView> lists = table.getSelectedIsViews();
		window.getInforIDs().clear();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < lists.size(); i++) {
			window.getInforIDs().add(lists.get(i).getId());
			builder.append((Object) lists.get(i).get("localtitle"));
			if (i < lists.size() - 1) {
				builder.append(" , ");
			}
		}

		name = builder.toString();
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		List<IsView> items = tablePane.getSelectedIsViews();
		// With nothing selected, the update clears the IDs and the shown name, and OK is disabled
		// only when the ID list ended up empty outside return-node mode.
		if (items == null || items.isEmpty()) {
			updateSelectedInfoSinippetIDs(tablePane);
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText(name);
			}
			if (window.getInforIDs().isEmpty() && !window.isReturnIsNode()) {
				window.getBtnOK().setEnabled(false);
			}
			return;
		}
		window.getPath();
		// Only the first selected item's dformat decides whether the selection is accepted.
		String type = (String) items.get(0).get("dformat");
		FileType fileType = new FileType(type);
		if (event.getEventID() == 0) {
			if (!window.isReturnIsNode()) {

				// A per-node format disables OK without updating, so the ID list and name keep
				// their previous values.
				if ((fileType != null && fileType.getFileType() != null && fileType.isPerNode())) {
					window.getBtnOK().setEnabled(false);
				} else {
					window.getBtnOK().setEnabled(true);
					updateSelectedInfoSinippetIDs(tablePane);
				}
			} else {
				// In return-node mode, acceptance depends on whether the window reports a leaf,
				// not on the file format.
				if (window.isLeaf()) {
					window.getBtnOK().setEnabled(true);
					updateSelectedInfoSinippetIDs(tablePane);
				} else {
					window.getBtnOK().setEnabled(false);
				}
			}
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText(name);
			}
		} else if (event.getEventID() == 3) {
			// For event ID 3, OK is enabled in both modes, because the empty-selection case has
			// already returned.
			if (window.isReturnIsNode()) {
				window.getBtnOK().setEnabled(true);
			} else {
				if (items.size() > 0) {
					window.getBtnOK().setEnabled(true);
				} else {
					window.getBtnOK().setEnabled(false);
				}
			}
			window.setPipsName(null);
			if ((fileType != null && fileType.getFileType() != null && fileType.isPerNode())) {

			}

		}
	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent event) {
		// Only event ID 3 swaps the view-switch icon: view type 0 gives the list icon, 12 the big
		// icon and 11 the small icon. Other types leave the button as it is.
		if (event.getEventID() == 3) {
			int type = tablePane.getCurrentViewType();
			Image icon = null;
			if (type == 0) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			} else if (type == 12) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			} else if (type == 11) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			}
			if (icon != null) {
				window.getViewSw().setButtonIcon(icon);
				window.getViewSw().repaint();
			}
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Repeats the event-ID-0 branch of isListViewClicked. Unlike that handler, an empty
		// selection returns at once and changes nothing.
		List<IsView> items = tablePane.getSelectedIsViews();
		if (items == null || items.isEmpty()) {
			return;
		}
		window.getPath();
		String type = (String) items.get(0).get("dformat");
		FileType fileType = new FileType(type);
		if (!window.isReturnIsNode()) {

			if ((fileType != null && fileType.getFileType() != null && fileType.isPerNode())) {
				window.getBtnOK().setEnabled(false);
			} else {
				window.getBtnOK().setEnabled(true);
				updateSelectedInfoSinippetIDs(tablePane);
			}
		} else {
			if (window.isLeaf()) {
				window.getBtnOK().setEnabled(true);
				updateSelectedInfoSinippetIDs(tablePane);
			} else {
				window.getBtnOK().setEnabled(false);
			}
		}
		if (!window.isReturnIsNode()) {
			window.getFileTextField().setText(name);
		}
	}
}
