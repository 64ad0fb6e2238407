/*
 * A text field that suggests full email addresses while the user types. Each document change
 * rebuilds the candidates from the local part plus a fixed domain list and the domains of EMAIL
 * channel definitions, keeps only those extending the typed text, and shows them in a popup under
 * the field. Picking an item by mouse press or Enter fills the field through setRelText, whose
 * needShow flag stops that fill from reopening the popup.
 */
package com.dordenia.app.channel.component;

import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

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

public class AddrAutoComp extends OTextField {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private OPopupMenu popupMenu = new OPopupMenu();
	private List<OMenuItem> menuItems = new ArrayList<>();
	private List<String> values = new ArrayList<>();
	private boolean needShow = true;

	public AddrAutoComp() {
		requireFunction();
	}
	public void setRelText(String text){
		// For non-empty text needShow is false, so the insertUpdate fired by setText skips the
		// popup and resets the flag. With empty text setText only removes, so the flag stays true.
		needShow = text == null || text.isEmpty();
		this.setText(text);
	}

	private void requireFunction() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (needShow) {
					showPopMenu();
				} else {
					needShow = true;
				}
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (needShow) {
					showPopMenu();
				}
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				// Attribute changes also rebuild the popup; showPopMenu still checks needShow.
				showPopMenu();
			}
		});
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Index i also indexes values, because menuItems and values are built in the
					// same order, so the full address is chosen even when the label was shortened.
					for (int i = 0; i < menuItems.size(); i++) {
						OMenuItem oMenuItem = menuItems.get(i);
						if (oMenuItem.getModel().isArmed() || oMenuItem.getModel().isPressed()
								|| oMenuItem.getModel().isRollover()) {
							setRelText(values.get(i));
							popupMenu.setVisible(false);
							break;
						}
					}
				}
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				// When focus moves to another text component, the open popup is hidden and focus
				// is asked for again on that component.
				if (e.getOppositeComponent() instanceof JTextComponent) {
					if (popupMenu.isVisible()) {
						popupMenu.setVisible(false);
						e.getOppositeComponent().requestFocus();
					}
				}
			}
		});
	}
	private void showPopMenu() {
		// A width below 1 means the field is not laid out yet, so there is nothing to place the
		// popup under.
		if (getWidth() < 1 || !needShow)
			return;
		refreshAutoList();
		if (values.isEmpty())
			return;
		if (popupMenu.getPreferredSize().getWidth() > this.getWidth())
			cutItemString();
		popupMenu.show(this, 0, this.getHeight());
		// Focus is taken back so typing continues in the field while the popup is open.
		requestFocus();
	}

	private OMenuItem createMenuItem(String text) {
		OMenuItem oMenuItem = new OMenuItem(text);
		oMenuItem.setPreferredSize(new Dimension(oMenuItem.getPreferredSize().width,
				oMenuItem.getPreferredSize().height - space * 2));
		oMenuItem.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				for (int i = 0; i < menuItems.size(); i++) {
					OMenuItem oMenuItem = menuItems.get(i);
					if (oMenuItem.equals(e.getSource())) {
						setRelText(values.get(i));
						popupMenu.setVisible(false);
						break;
					}
				}
			}
		});
		return oMenuItem;
	}

	private void cutItemString() {
		popupMenu = new OPopupMenu();
		menuItems.clear();
		// Labels must fit within the field width less 8*space.
		int maxWidth = this.getWidth() - space * 8;
		for (String value : values) {
			// This first item serves only to get the font for measuring.
			OMenuItem oMenuItem = createMenuItem(value);
			if (adapterUtil.getStringW(oMenuItem.getFont(), oMenuItem.getText()) > maxWidth) {
				value = value.replaceFirst(".{1}@", "...@");
				while (adapterUtil.getStringW(oMenuItem.getFont(), value) > maxWidth) {
					String cut = value.replaceFirst(".{1}\\.\\.\\.", "...");
					if (cut.equals(value))
						break;
					value = cut;
				}
			}
			oMenuItem = createMenuItem(value);
			menuItems.add(oMenuItem);
			popupMenu.add(oMenuItem);
		}
	}

	private void refreshAutoList() {
		values.clear();
		String txt = getText().trim();

		// Only the local part before the first "@" is used, so "bob@q" builds candidates from
		// "bob".
		if (txt.contains("@"))
			txt = txt.substring(0, txt.indexOf("@"));

		if (!txt.isEmpty()) {
			values.add(txt + "@company.example");
			values.add(txt + "@163.com");
			values.add(txt + "@qq.com");
			values.add(txt + "@126.com");
			values.add(txt + "@hotmail.com");
			values.add(txt + "@sohu.com");
			values.add(txt + "@sina.com");
			values.add(txt + "@sina.cn");
			values.add(txt + "@yahoo.com");
			values.add(txt + "@139.com.cn");
			values.add(txt + "@189.cn");
			for (ChannelDef channelDef : ChannelProcessor.getChannelDefs()) {
				// A channel domain already in the list is not added twice.
				if (channelDef.getType().equals(ChannelType.EMAIL) && !values.contains(txt + "@" + channelDef.getDomain())) {
					values.add(txt + "@" + channelDef.getDomain());
				}
			}
			// Only the addresses that go on from what is typed are offered, so a finished address
			// leaves no popup over the fields below.
			String typed = getText().trim();
			values.removeIf(value -> !value.startsWith(typed) || value.equals(typed));
		}
		
		// The old popup is hidden and replaced each time; with no candidates it stays empty and
		// hidden.
		popupMenu.setVisible(false);
		popupMenu = new OPopupMenu();
		menuItems.clear();
		if (values.isEmpty())
			return;
		for (String value : values) {
			OMenuItem createMenuItem = createMenuItem(value);
			menuItems.add(createMenuItem);
			popupMenu.add(createMenuItem);
		}
	}
}
