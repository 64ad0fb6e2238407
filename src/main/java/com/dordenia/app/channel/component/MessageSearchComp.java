/*
 * Text search field that, while the user types, shows a popup under itself with one entry per
 * message search type. Each entry is a localized type name, a colon and the trimmed text. Every
 * edit rebuilds the popup, and entries are shortened when the popup would be wider than the field.
 * Menu items are kept in the same order as the search types, so an item's index picks its type. A
 * press on an item, Enter, or a search click reported by the field each resolve a type this way
 * and pass it, with the field text, to searchByType.
 */
package com.dordenia.app.channel.component;

import com.dordenia.app.channel.data.constant.ChannelConstants.SearchType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class MessageSearchComp extends OSearchField{

	public MessageSearchComp() {
		// Order matters: each type's index here is the index of its popup entry, and the first
		// type (title) is the fallback for a search click with nothing highlighted.
		searchTypes.add(SearchType.STYPE_TITLE);
		searchTypes.add(SearchType.STYPE_RECEIVER);
		searchTypes.add(SearchType.STYPE_SENDER);
		searchTypes.add(SearchType.STYPE_BODY);
		searchTypes.add(SearchType.STYPE_ATTACH_NAME);
		requireFunction();
	}

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	
	private OPopupMenu popupMenu = new OPopupMenu();
	
	private List<OMenuItem> menuItems = new ArrayList<OMenuItem>();
	
	private List<String> values = new ArrayList<String>();
	
	/**
	 * Controls whether the popup is shown; when false, a text insertion only sets it back to true,
	 * so display is skipped for that one insertion.
	 */
	private boolean needShow = true;
	
	private List<SearchType> searchTypes = new ArrayList<SearchType>();
	
	private void requireFunction() {
		getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				if(needShow ) {
					showPopMenu();
				}
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				if(needShow ) {
					showPopMenu();
				}else {
					needShow = true;
				}
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				showPopMenu();
			}
		});
		
		addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER) {
					for(int i=0;i<menuItems.size();i++) {
						OMenuItem oMenuItem = menuItems.get(i);
						// An item counts as chosen when its model is armed, pressed or rolled
						// over; the loop index doubles as the searchTypes index.
						if(oMenuItem.getModel().isArmed()||oMenuItem.getModel().isPressed()||oMenuItem.getModel().isRollover()) {
							searchByType(searchTypes.get(i), getText());
							popupMenu.setVisible(false);
							return;
						}
					}
				}
			}
			
			public void keyTyped(KeyEvent e) {
				int keyChar = e.getKeyChar();
				// Typed spaces are consumed, so they never reach the text.
				if(keyChar==KeyEvent.VK_SPACE) {
					e.consume();
				}
			}
		});
		
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				// When focus moves to another text component while the popup is open, the popup is
				// hidden and focus is requested again for that component.
				if(e.getOppositeComponent() instanceof JTextComponent && popupMenu.isVisible()) {
					popupMenu.setVisible(false);
					e.getOppositeComponent().requestFocus();
				}
			}
		});
		
		addOTextFieldListener(new SearchFieldMouseListener() {
			
			@Override
			public void mouseClickSearch(SearchFieldMouseEvent sfme) {
				for(int i=0;i<menuItems.size();i++) {
					OMenuItem oMenuItem = menuItems.get(i);
					if(oMenuItem.getModel().isArmed()||oMenuItem.getModel().isPressed()||oMenuItem.getModel().isRollover()) {
						searchByType(searchTypes.get(i), getText());
						popupMenu.setVisible(false);
						return;
					}
				}
				// With no highlighted entry, the search falls back to the first type.
				searchByType(searchTypes.get(0), getText());
				popupMenu.setVisible(false);
			}
		});
	}

	private void showPopMenu() {
		// A width below 1 leaves nothing to size or place the popup against.
		if(getWidth()<1 || !needShow) {
			return;
		}
		refreshAutoList();
		// Empty trimmed text gives no entries, so the popup, already hidden by refreshAutoList,
		// stays hidden.
		if(values.isEmpty()) {
			return;
		}
		if(popupMenu.getPreferredSize().getWidth()>getWidth()) {
			cutItemString();
		}
		popupMenu.show(this, 0, getHeight());
		// Focus is taken back so typing continues in the field after the popup opens.
		requestFocus();

	}
	
	
	private void cutItemString() {
		popupMenu = new OPopupMenu();
		menuItems.clear();
		// Text room is the field width minus eight spacings; e.g. width 300 with spacing 5 gives
		// 260 px.
		int maxWidth = getWidth() - (space*2)*4;
		for(String string:values) {
			OMenuItem oMenuItem = createMenuItem(string);
			if(adapterUtil.getStringW(oMenuItem.getFont(),oMenuItem.getText())>maxWidth) {
				// First the last character becomes an ellipsis, then the character before the
				// ellipsis is removed repeatedly until the text fits or only three characters
				// remain.
				string = string.replaceFirst(".{1}$", "...");
				while (string.length()>3 && adapterUtil.getStringW(oMenuItem.getFont(),string)>maxWidth) {
					string = string.replaceFirst(".{1}\\.\\.\\.", "...");
				}
			}
			// A new item is built from the shortened text; the item measured above is dropped.
			oMenuItem = createMenuItem(string);
			menuItems.add(oMenuItem);
			popupMenu.add(oMenuItem);
		}	
	}

	private void refreshAutoList() {
		values.clear();
		String part = getText().trim();
		if(!part.isEmpty()) {
			for(SearchType searchType:searchTypes) {
				values.add(getSearchTypeName(searchType) + "："+part);
			}
		}
		// The old popup is hidden and replaced on every edit, so items from earlier text never
		// remain in menuItems.
		popupMenu.setVisible(false);
		popupMenu = new OPopupMenu();
		menuItems.clear();
		if(values.isEmpty()) {
			return;
		}	
		for(String string:values) {
			OMenuItem createMenuItem = createMenuItem(string);
			menuItems.add(createMenuItem);
			popupMenu.add(createMenuItem);
		}	
	}

	private OMenuItem createMenuItem(String txt) {
		OMenuItem oMenuItem = new OMenuItem(txt);
		
		// Keeps the default width but cuts the height by twice the spacing; e.g. 30 px tall with
		// spacing 5 becomes 20.
		oMenuItem.setPreferredSize(new Dimension(oMenuItem.getPreferredSize().width, oMenuItem.getPreferredSize().height-space*2));
		
		oMenuItem.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				for(int i=0;i<menuItems.size();i++) {
					OMenuItem oMenuItem = menuItems.get(i);
					// Finds the pressed item's position to pick its search type.
					if(oMenuItem.equals(e.getSource())) {
						searchByType(searchTypes.get(i), getText());
						popupMenu.setVisible(false);
						break;
					}
				}
			}
		});
		
		return oMenuItem;
	}
	
	private String getSearchTypeName(SearchType searchType) {
		// A null or unlisted type gives an empty label, so its entry shows only the colon and
		// text.
		if(searchType==null) {
			return "";
		}
		
		switch (searchType) {
		case STYPE_TITLE:
			return adapterUtil.getLocalString("Channel_Search_Subject");
		case STYPE_RECEIVER:
			return adapterUtil.getLocalString("Channel_Search_ToAddr");
		case STYPE_SENDER:
			return adapterUtil.getLocalString("Channel_Search_FromAddr");
		case STYPE_BODY:
			return adapterUtil.getLocalString("Channel_Search_Body");
		case STYPE_ATTACH_NAME:
			return adapterUtil.getLocalString("Channel_Search_AttFileName");
		default:
			break;
		}
		return "";
	}

	
	public void searchByType(SearchType searchType, String key) {
		
	}
	
}
