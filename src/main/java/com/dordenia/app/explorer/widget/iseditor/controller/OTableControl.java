/*
 * Keeps a file-selection window's OK button, its shared list of selected IDs and its file name
 * text field in step with the selection in the window's list pane. Clicks, key releases, table
 * selection changes and pane model changes arrive as listener calls. Each reads the pane's
 * selected IsViews and the window's flags: return-node mode, single-selection mode,
 * keep-selection-order mode and leaf state. updateSelectedInfoSinippetIDs rebuilds the ID list in
 * the window and the joined title string in name, which the handlers then copy into the text
 * field. isListPaneChanged updates the view switch icon and reattaches this object to the current
 * view's table selection.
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
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OTableControl implements IsListViewListener, IsListPaneModelListener,KeyListener,ListSelectionListener{
	
	private OIsListPane tablePane;
	private OPipsSelectFilesWindow window;
	/**
	 * Titles joined with " , " by the last updateSelectedInfoSinippetIDs call; null until that
	 * method first runs.
	 */
	private String name;
	
	public OTableControl(OPipsSelectFilesWindow window) {
		this.window=window;
		this.tablePane=window.getTablePane();
	}
	
	/**
	 * A group adds the IDs of all its members but maps its own localtitle to the first member
	 * only. For example, group "A" with members x, y, z plus item w titled "B" gives IDs [x, y, z,
	 * w] and titles {x: A, w: B}.
	 */
	public void updateSelectedInfoSinippetIDs(OIsListPane table) {
		List<IsView> lists = table.getSelectedIsViews();
		List<String> curIds = new ArrayList<String>();
		Map<String,Object> nameCache = new HashMap<String, Object>();
		
		for (IsView isView : lists) {
			if (isView.isGroup()) {
				for (int i = 0; i < isView.getIsViews().size(); i++) {
					IsView groupInfo = isView.getIsViews().get(i);
					curIds.add(groupInfo.getId());
					if (i == 0) {
						nameCache.put(groupInfo.getId(), isView.get("localtitle"));
					}
				}
			} else {
				curIds.add(isView.getId());
				nameCache.put(isView.getId(), isView.get("localtitle"));
			}
		}

		StringBuilder builder = new StringBuilder();
		// Keep-order mode drops IDs no longer selected and appends new ones at the end, so earlier
		// picks keep their positions. Otherwise the list is replaced in current selection order.
		if (window.isKeepSelectedSort()) {
			Iterator<String> it = window.getInforIDs().iterator();
			while (it.hasNext()) {
				String infoId = it.next();
				if (!curIds.contains(infoId)) {
					it.remove();
				}
			}
			
			for(String curId : curIds){
				if(!window.getInforIDs().contains(curId)){
					window.getInforIDs().add(curId);
				}
			}
		} else {
			window.getInforIDs().clear();
			window.getInforIDs().addAll(curIds);
		}

		// IDs with no cached title add neither a title nor a separator. A separator can still
		// trail when the last IDs lack titles: [w, x, y, z] builds "B , A , ", and the check below
		// trims that to "B , A".
		for (int i = 0; i < window.getInforIDs().size(); i++) {
			Object title = nameCache.get(window.getInforIDs().get(i));
			if (title != null) {
				builder.append(title.toString());
				if (i < window.getInforIDs().size() - 1) {
					builder.append(" , ");
				}
			}
		}
		if (builder.toString().endsWith(" , ")) {
			int size = builder.length();
			builder.delete(size - 3, size);
		}
		name = builder.toString();
	}

	
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		List<IsView> items = tablePane.getSelectedIsViews();
		// With nothing selected, the rebuild empties the ID list and blanks the text field. OK is
		// turned off only outside return-node mode.
		if(items==null||items.isEmpty()){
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
		// The format check looks only at the first selected item, even when several are selected.
		String type = (String)(items.get(0).get("dformat"));
		FileType fileType = new FileType(type);
		
		// Events 0 and 2 run the full check and rebuild the IDs and name. Event 3 only sets OK and
		// clears the pips name, leaving the ID list and text field as they were.
		if (event.getEventID() == 0 || event.getEventID() == 2) {
			if (!window.isReturnIsNode()) {
				// A per-node format keeps OK disabled and skips the rebuild, so the text field
				// shows the previous name.
				if(fileType!=null&&fileType.getFileType()!=null&&fileType.isPerNode()){
					window.getBtnOK().setEnabled(false);
				}else{
					// Single-selection mode enables OK only for exactly one non-group item. Any
					// other selection disables OK and leaves the ID list unchanged.
					if(window.isOnlySelectOneInfo()){
						if (items.size() == 1&&!items.get(0).isGroup()) {
							window.getBtnOK().setEnabled(true);
							updateSelectedInfoSinippetIDs(tablePane);
						} else {
							window.getBtnOK().setEnabled(false);
						}
					}else{
						window.getBtnOK().setEnabled(true);
						updateSelectedInfoSinippetIDs(tablePane);
					}
				}
			} else {
				// In return-node mode OK follows the window's leaf state; the text field is not
				// written.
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

			if (window.isReturnIsNode()) {
				window.getBtnOK().setEnabled(true);
			} else {
				if (items.size() > 0) {
					if(window.isOnlySelectOneInfo()){
						if (items.size() == 1&&!items.get(0).isGroup()) {
							window.getBtnOK().setEnabled(true);
						} else {
							window.getBtnOK().setEnabled(false);
						}
					}else{
						window.getBtnOK().setEnabled(true);
					}
				} else {
					window.getBtnOK().setEnabled(false);
				}
			}
			// Runs for every event 3, whichever branch set OK.
			window.setPipsName(null);

			if (fileType != null && fileType.getFileType() != null && fileType.isPerNode()) {
				
			}
		}
	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent event) {
		// Only model event 3 refreshes the icon and the listener; other model events are ignored.
		if (event.getEventID() == 3) {
			int type = tablePane.getCurrentViewType();
			Image icon = null;
			// 0 = list, 12 = large icons, 11 = small icons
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

			IListView currentView = window.getTablePane().getCurrentView();
			// Removing before adding keeps this listener registered at most once on the table.
			// Without the removal, each repeated event 3 on the same view would add another
			// registration, and valueChanged would fire several times.
			if(currentView instanceof TableView){
				((TableView)currentView).getTable().getSelectionModel().removeListSelectionListener(this);
				((TableView)currentView).getTable().getSelectionModel().addListSelectionListener(this);
			} else if(currentView instanceof IconView){
				((IconView)currentView).getTable().getSelectionModel().removeListSelectionListener(this);
				((IconView)currentView).getTable().getSelectionModel().addListSelectionListener(this);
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
		
		// Same checks as a click with event id 0 or 2.
		List<IsView> items = tablePane.getSelectedIsViews();
		if(items==null||items.isEmpty()){
			return;
		}
		
		window.getPath();
		String type = (String)(items.get(0).get("dformat"));
		FileType fileType = new FileType(type);
		
		if (!window.isReturnIsNode()) {
			if(fileType!=null&&fileType.getFileType()!=null&&fileType.isPerNode()){
				window.getBtnOK().setEnabled(false);
			}else{
				if(window.isOnlySelectOneInfo()){
					if (items.size() == 1&&!items.get(0).isGroup()) {
						window.getBtnOK().setEnabled(true);
						updateSelectedInfoSinippetIDs(tablePane);
					} else {
						window.getBtnOK().setEnabled(false);
					}
				}else{
					window.getBtnOK().setEnabled(true);
					updateSelectedInfoSinippetIDs(tablePane);
				}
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

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only keep-order mode tracks selection here. Items are appended while the selection is
		// still adjusting, in the order they become selected. Each appended ID is the item's own,
		// which for a group is the group's ID, and the next rebuild drops any ID not in its own
		// list.
		if(!window.isKeepSelectedSort()){
			return;
		}
		if(e.getValueIsAdjusting()){
			List<IsView> lists = tablePane.getSelectedIsViews();
			for (IsView isView : lists) {
				if(!window.getInforIDs().contains(isView.getId())){
					window.getInforIDs().add(isView.getId());
				}
			}
		}
	}
}
