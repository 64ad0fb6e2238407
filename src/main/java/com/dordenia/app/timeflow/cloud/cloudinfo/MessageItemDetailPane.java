/*
 * Shows one channel message as a detail card: a header row with the sender's name, an
 * add-to-contacts button and the receive time, then the message card, then an optional comment box
 * with the sender's avatar and the message description. The constructor only builds empty
 * components, so showDetailMessage must be called to fill them from the stored message and to
 * trigger a new layout. Layout is done by hand inside preferredLayoutSize, which places every
 * child and reports the total height so an enclosing scroll pane can size the panel. The
 * add-contact button opens the contacts editor through the app manager, and the editor's callback
 * hides the button once a saved contact carries the sender's id.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.MessageCardPane;
import com.dordenia.app.timeflow.cloud.comp.CommentBox;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgPane;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.comp.JButtonNoFocus;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * 消息的详细卡片视图的显示
 */

public class MessageItemDetailPane extends JPanel implements Scrollable {

	private UIAdapterUtil adapterUtil;

	/**
	 * Base spacing unit; every padding and gap in the layout is a multiple of it.
	 */
	private int space;

	private DordeniaChannelMessage curMessage;

	private JLabel fromLabel;

	private JLabel msgTime;

	private JLabel from;

	private JButtonNoFocus addContacts;

	private CommentBox noteArea;

	private MessageCardPane cardPane;

	private SimpleDateFormat msgDateFormat;

	private Handler handler;

	public MessageItemDetailPane(DordeniaChannelMessage curMessage) {
		this.curMessage = curMessage;

		adapterUtil = UIAdapterUtil.getInstance();

		space = adapterUtil.getGlobalBaseSize("SPACING");

		setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));

		msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));

		// Must exist before createComps runs, because the add-contact button registers this
		// listener there.
		handler = new Handler();

		createComps();
	}

	private void createComps() {
		setLayout(null);

		fromLabel = new JLabel(adapterUtil.getLocalString("Cloud_Msg_From"));
		fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		from = new JLabel();
		from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

		addContacts = new JButtonNoFocus();
		addContacts.setIcon(new ImageIcon(adapterUtil.getLocalImage("timeflow/content/commu/add_contacts.png")));
		addContacts.setActionCommand("add_contact");
		addContacts.addActionListener(handler);
		addContacts.setBorder(null);
		addContacts.setText(null);

		msgTime = new JLabel();
		msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		noteArea = new CommentBox();

		noteArea.setTextFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
		noteArea.setUserNameFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));

		cardPane = new MessageCardPane();

		add(fromLabel);
		add(from);
		add(msgTime);
		add(cardPane);
		add(noteArea);
		add(addContacts);

		// Positions all children as a side effect and returns the full width with the summed
		// height, so each revalidate both re-places the components and resizes the panel.
		setLayout(new CloudUtils.LayoutAdapter() {
			@Override
			public Dimension preferredLayoutSize(Container parent) {
				int paddingX = space * 3;
				int offsety = space * 3;

				// Time is right-aligned, e.g. with space 4 the padding is 12, so a panel 400 wide
				// and a time label 80 wide give x = 400 - 12 - 80 = 308.
				msgTime.setBounds(getWidth() - paddingX - msgTime.getPreferredSize().width, offsety,
						msgTime.getPreferredSize().width, msgTime.getPreferredSize().height);

				fromLabel.setBounds(paddingX, offsety, fromLabel.getPreferredSize().width,
						fromLabel.getPreferredSize().height);

				// Room left for the name between the label and the time, minus the button and a
				// gap, e.g. label at 12 and 40 wide with a 20-wide button: 308 - 12 - 40 - 20 - 12
				// = 224.
				int fromMaxWidth = msgTime.getX() - fromLabel.getX() - fromLabel.getWidth()
						- addContacts.getMinimumSize().width - space * 3;

				// Long names are clipped to the available width; shorter ones take only their
				// minimum width so the button sits right after them.
				if (from.getMinimumSize().width > fromMaxWidth) {
					// Shifts the taller name label up so its bottom edge lines up with the bottom
					// of the "from" label.
					from.setBounds(fromLabel.getX() + fromLabel.getWidth(),
							offsety - (from.getPreferredSize().height - fromLabel.getHeight()), fromMaxWidth,
							from.getPreferredSize().height);
				} else {
					from.setBounds(fromLabel.getX() + fromLabel.getWidth(),
							offsety - (from.getPreferredSize().height - fromLabel.getHeight()),
							from.getMinimumSize().width, from.getPreferredSize().height);
				}

				if (addContacts.isVisible()) {
					// Placed one space after the name and centred vertically on the "from" label's
					// row; when hidden it keeps its old bounds.
					addContacts.setBounds(from.getX() + from.getSize().width + space,
							offsety + (fromLabel.getHeight() - addContacts.getMinimumSize().height) / 2,
							addContacts.getMinimumSize().width, addContacts.getMinimumSize().height);
				}

				// Moves below the header row to start the card.
				offsety = offsety + fromLabel.getPreferredSize().height + space;

				int width = cardPane.getImageWidth();
				// The card is centred horizontally at its image size, independent of the panel
				// width.
				cardPane.setBounds((getWidth() - width) / 2, offsety, width, cardPane.getImageHeight());
				offsety += cardPane.getImageHeight() + space * 3;
				if (noteArea.isVisible()) {
					// Uses the comment box's current height rather than a preferred one; the
					// resize listener below re-runs this layout when that height changes.
					noteArea.setBounds(paddingX, offsety, getWidth() - paddingX * 2, noteArea.getSize().height);
					offsety += noteArea.getSize().height + space * 3;
				}

				return new Dimension(getWidth(), offsety);
			}
		});

		// Any change in the comment box's size pushes the panel to recompute positions and its
		// preferred height.
		noteArea.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				revalidate();
				repaint();
			}
		});
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.GRAY);
	}

	/**
	 * 显示消息的详细内容在当前视图中
	 */
	public void showDetailMessage() {

		// The sender field is looked up by the sender id, with an empty name when no entry exists.
		from.setText(curMessage.getSender().optString(curMessage.getSenderId(), ""));
		// The button is offered only when no contact exists yet for this sender.
		if (!TimeFlowUtils.isContactsExist(curMessage.getSenderId())) {
			addContacts.setVisible(true);
		} else {
			addContacts.setVisible(false);
		}
		// Without a receive time the time label keeps whatever text it had.
		if (curMessage.getReceiveTime() != null) {
			msgTime.setText(msgDateFormat.format(curMessage.getReceiveTime()));
		}

		BufferedImage avatar = null;
		// Avatar comes from the locally stored social user; unreadable bytes are logged and, like
		// a missing user, fall back to the default head image.
		SocialUser su = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
		if (su != null && su.getAvatar() != null) {
			try {
				avatar = ImageIO.read(new ByteArrayInputStream(su.getAvatar()));
			} catch (IOException ex) {
				OriLog.getLogger(TimeFlowNewMsgPane.class).error(OriLog.logStack(ex));
			}
		}
		if (avatar == null)
			avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");

		// The comment box is shown only for a non-blank description, and it is hidden otherwise so
		// the layout skips it.
		if (curMessage.getDescription() != null && !curMessage.getDescription().trim().isEmpty()) {
			if (!noteArea.isVisible())
				noteArea.setVisible(true);
			noteArea.setValue(curMessage.getSender().optString(curMessage.getSenderId(), ""), avatar,
					curMessage.getDescription());
		} else {
			if (noteArea.isVisible())
				noteArea.setVisible(false);
		}

		cardPane.showData(curMessage);

		// Text and visibility changed above, so the layout must run again to reposition and
		// resize.
		revalidate();
		repaint();
	}

	// 实现scroll
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Scrolling moves a fixed 10 pixels regardless of direction or visible area.
		return 10;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Stretches to the viewport only when the viewport is wider than the preferred size.
		if (getParent() instanceof JViewport) {
			return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
		}
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
		}
		return false;
	}

	/**
	 * Handles the add-contact button by opening the contacts editor with a prefilled contact.
	 */
	class Handler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if ("add_contact".equals(cmd)) {
				OContactEditor.CallBack callback = new OContactEditor.CallBack() {

					public void updateBlock(OContactInnerBlock block) {
						// Reacts only to a saved block that has a contact id and whose contact
						// lists this sender's id among its CYDOWID properties.
						if (block.getContactId() != null) {
							ContactsContact con = block.getContact();
							List<String> dordeniaId = con.getProperties(ContactsProperty.CYDOWID);
							if (dordeniaId.contains(curMessage.getSenderId())) {

								// Hiding is queued on the Swing event thread, since the editor may
								// call back from elsewhere.
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										addContacts.setVisible(false);
									}
								});
							}
						}
					}

					public void addItems(List<OContactItem> items) {
					}
				};
				// When no local user exists a new SocialUser is created; only the name and id are
				// then set from the message.
				SocialUser socialUser =	SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
				if (socialUser == null) {
					socialUser = new SocialUser();
				}

				socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
				socialUser.setUserId(curMessage.getSenderId());

				// Parameters for the editor: the prefilled contact, the callback, the frame to
				// lock and a flag not to show it in the app.
				Map<String, Object> obj = new HashMap<String, Object>();
				ContactsContact con = new ContactsContact();
				con.setName(socialUser.getFullName());
				con.setHeadPortrait(socialUser.getAvatar());
				List<ContactsProperty> props = con.getProperties();
				props.add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
				props.add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, socialUser.getMobile()));
				obj.put("data", con);
				obj.put("callback", callback);
				obj.put("lockFrame", FrameUtil.getParentFrame(MessageItemDetailPane.this));
				obj.put("showInApp", false);
				// Hands the request to the contacts app through the app manager's
				// "openContactsEditor" action.
				OAppManager.getInstance().execAction(
						"OriContacts", "openContactsEditor", new Object[] { obj }, false);

			}
		}

	}
}
