/*
 * Shows one received message as a panel: a header row with the sender name, an optional add-sender
 * button and the receive time, then the contact card, then an optional note. showMessage fills
 * every part and revalidates, while refreshAddSender only toggles the button. A layout callback
 * caps the sender label's width so that a long name cannot push the button and the time out of the
 * row. As a Scrollable it always matches the viewport width and stretches to the viewport height
 * only when there is spare room.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ContactsNewMsgsPane extends JPanel implements Scrollable {

	private UIAdapterUtil adapterUtil;
	private int space;
	private JLabel fromLabel;
	private JLabel msgTime,from;
	private JButton saveSender;
	private ContactsMsgNoteArea noteArea;
	private ContactsMsgCardPane msgCardPane;
	private SimpleDateFormat msgDateFormat;
	private ContactsMsgController controller;

	public ContactsNewMsgsPane(ContactsMsgController controller) {
		this.controller = controller;
		adapterUtil=UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		setBackground(adapterUtil.getLocalColor("CONTACTS_MSG_BG"));
		msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_Msg_TimeFormat"));
		createComps();
	}

	private void createComps() {
		//from
		fromLabel=new JLabel(adapterUtil.getLocalString("Contacts_Msg_From"));
		fromLabel.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		
		from=new JLabel();
		from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		
		saveSender = new JButton(
				new ImageIcon(adapterUtil.getLocalImage("/contacts/msg/addsender.png"))) {

			// Paints only the icon, centered in the button's bounds, so no button background,
			// border or pressed look is drawn.
			@Override
			protected void paintComponent(Graphics g) {
				Icon icon = getIcon();
				icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2,
						(getHeight() - icon.getIconHeight()) / 2);
			}
		};
		saveSender.setOpaque(false);
		saveSender.setBorder(null);
		// Switches to a hand cursor while the button is armed or hovered, and back to the default
		// cursor otherwise.
		saveSender.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (ContactsNewMsgsPane.this.saveSender.getModel().isArmed()
						|| ContactsNewMsgsPane.this.saveSender.getModel().isRollover())
					ContactsNewMsgsPane.this.saveSender.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else
					ContactsNewMsgsPane.this.saveSender.setCursor(Cursor.getDefaultCursor());
			}

		});
		saveSender.setActionCommand("SaveSender");
		// The controller tells this button apart from other sources by the SaveSender action
		// command.
		saveSender.addActionListener(controller);
		
		msgTime=new JLabel();
		msgTime.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		
		//card
		msgCardPane=new ContactsMsgCardPane();
		//note
		noteArea=new ContactsMsgNoteArea();

		// Column 3 (the time) fills its cell and column 2 takes the spare width, which pushes the
		// time toward the right edge of the row.
		MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""),
				new AC().fill(3).grow(1f, 2),
				new AC().gap(space * 2 + ""));
		migLayout.addLayoutCallback(new LayoutCallback() {

			@Override
			public BoundSize[] getSize(ComponentWrapper cw) {
				Object component = cw.getComponent();
				// For the sender label only, the width may range from its minimum to its preferred
				// size but never above maxW, and the height is fixed at its preferred value. Every
				// other component keeps its normal constraints through super.getSize.
				if (component.equals(from)) {
					// maxW is recomputed on every layout from the current panel width, so it
					// follows resizing, and nine spacing units are held back around the row. With
					// width 400, space 5, label 40, time 80 and button 20, maxW is 400 - 45 - 40 -
					// 80 - 20 = 215.
					int maxW = getWidth() - space * 9 - fromLabel.getPreferredSize().width
							- msgTime.getPreferredSize().width - saveSender.getPreferredSize().width;
					return new BoundSize[] {
							new BoundSize(new UnitValue(from.getMinimumSize().width),
									new UnitValue(from.getPreferredSize().width), new UnitValue(maxW),
									null),
							new BoundSize(new UnitValue(from.getPreferredSize().height),
									new UnitValue(from.getPreferredSize().height),
									new UnitValue(from.getPreferredSize().height), null) };
				}
				return super.getSize(cw);
			}

		});
		
		setLayout(migLayout);
		add(fromLabel, new CC().cell(0, 0));
		add(from, new CC().cell(1, 0));
		add(saveSender, new CC().cell(2, 0).gapLeft(space+""));
		add(msgTime, new CC().cell(3, 0).alignX("right"));
		
		add(msgCardPane, new CC().cell(0, 1).spanX().alignX("center"));
		add(noteArea, new CC().cell(0,2).spanX().growX());
	}

	public void showMessage(TransMessage message,ContactsContact contactFromMsg, SocialUser sender, boolean showAdd){
		// The name is set first because noteArea.setValue below reads it back from this label.
		from.setText(ContactsMsgUtil.getSenderName(message));
		// With no receive time, the time label is cleared.
		if(message.getReceiveTime()!=null){
			msgTime.setText(msgDateFormat.format(message.getReceiveTime()));
		}else{
			msgTime.setText("");
		}
		
		saveSender.setVisible(showAdd);

		String note = message.getDescription();
		// A null or empty description hides the note area, but the area is still given its values.
		noteArea.setVisible(note != null && !note.isEmpty());
		noteArea.setValue(from.getText() ,sender, note);
		
		msgCardPane.showData(contactFromMsg);
		
		// Revalidating reruns the layout callback, so the width cap is applied to the new name and
		// time.
		revalidate();
	}
	
	/**
	 * Toggles only the add-sender button; revalidate and repaint let the header row reflow around
	 * it.
	 */
	public synchronized void refreshAddSender(boolean showAdd){
		saveSender.setVisible(showAdd);
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One scroll click moves a tenth of the visible size; a 300-pixel-high view scrolls 30
		// pixels per click.
		switch (orientation) {
		case SwingConstants.HORIZONTAL:
			return visibleRect.width / 10;
		case SwingConstants.VERTICAL:
			return visibleRect.height / 10;
		default:
			return 10;
		}
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A block scroll moves by one full visible width or height.
		switch (orientation) {
		case SwingConstants.HORIZONTAL:
			return visibleRect.width;
		case SwingConstants.VERTICAL:
			return visibleRect.height;
		default:
			return space;
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the width means the panel is always laid out at the viewport width, so no
		// horizontal scrolling occurs.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Outside a viewport this returns false. In a 600-pixel-high viewport a panel preferring
		// 400 pixels is stretched to fill it, while one preferring 800 keeps its height and
		// scrolls vertically.
		return getParent() instanceof JViewport
				? (((JViewport) getParent()).getHeight() > getPreferredSize().height) : false;
	}
}
