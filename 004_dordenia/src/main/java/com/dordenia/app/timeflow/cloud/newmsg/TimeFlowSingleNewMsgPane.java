/*
 * Displays one received share message in a scrollable panel. The header shows the share type, the
 * sender's name, an add-contact button and the receive time. Below it sit a card rendering of the
 * shared item and an optional note box. showNewMessage fills every part from a TransMessage, and
 * it swaps the card each time it is called. The message it stores in curMessage is what the
 * add-contact handler later reads to prefill a contact editor and to decide when to hide the
 * button again.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.MessageCardPane;
import com.dordenia.app.timeflow.cloud.comp.CommentBox;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.comp.JButtonNoFocus;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

/**
 * 新消息通知独立页面
 */
@SuppressWarnings("serial")
public class TimeFlowSingleNewMsgPane extends JPanel implements Scrollable {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Base spacing unit. The insets, the row gap, the button gap and the sender-width limit below
	 * are all multiples of it.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	/**
	 * Holds the message last passed to showNewMessage. The add-contact handler reads the sender id
	 * and name from it, so the button always acts on the message shown now.
	 */
	private TransMessage curMessage;

	private JLabel fromLabel;// 消息来自XXX

	private JLabel msgTime;// 收到消息时间 : 显示Msg的receivetime

	private JLabel from;

	private JButtonNoFocus addContacts; // 添加联系人按钮

	private CommentBox noteArea;

	/**
	 * Holds the card added for the current message. It is kept so the next showNewMessage can
	 * remove it before adding a new card into the same cell.
	 */
	private JComponent cardPane;

	private SimpleDateFormat msgDateFormat;

	private Handler handler;

	public TimeFlowSingleNewMsgPane() {
		super();
		setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
		// The receive time is formatted with a localized pattern, so the shown format follows the
		// active language resources.
		msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
		handler = new Handler();
		createComps();
	}

	private void createComps() {
		// 消息来自于....
		fromLabel = new JLabel("");
		fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		from = new JLabel();
		from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// 添加联系人按钮
		addContacts = new JButtonNoFocus();
		addContacts.setIcon(new ImageIcon(adapterUtil.getLocalImage("timeflow/content/commu/add_contacts.png")));
		addContacts.setActionCommand("add_contact");
		addContacts.addActionListener(handler);
		addContacts.setBorder(null);
		addContacts.setText(null);

		// 消息接收时间
		msgTime = new JLabel();
		msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		noteArea = new CommentBox();

		// 设置排版
		MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""), // Layout constraints
				new AC().fill(3).grow(1, 2), // Column constraints
				new AC().gap(space * 2 + "")); // Row constraints

		// 限制发送人标签的宽度，不挤占同一行其他组件
		migLayout.addLayoutCallback(new LayoutCallback() {
			@Override
			public BoundSize[] getSize(ComponentWrapper comp) {
				Object component = comp.getComponent();
				if (component.equals(from)) {
					// Caps the sender label so a long name cannot push the button or the time out
					// of row 0. For example, with a width of 600, a spacing of 5 and preferred
					// widths of 120, 100 and 20, the cap is 600 - 45 - 240 = 315.
					int maxW = getWidth() - space * 9 - fromLabel.getPreferredSize().width
							- msgTime.getPreferredSize().width - addContacts.getPreferredSize().width;
					return new BoundSize[] {
							new BoundSize(new UnitValue(from.getMinimumSize().width),
									new UnitValue(from.getPreferredSize().width), new UnitValue(maxW), null),
							new BoundSize(new UnitValue(from.getPreferredSize().height),
									new UnitValue(from.getPreferredSize().height),
									new UnitValue(from.getPreferredSize().height), null) };
				} else {
					// Every other component keeps the size its own constraints give it.
					return super.getSize(comp);
				}
			}
		});
		this.setLayout(migLayout);

		this.add(fromLabel, new CC().cell(0, 0));
		this.add(from, new CC().cell(1, 0));
		this.add(addContacts, new CC().cell(2, 0).gapLeft(space + ""));
		this.add(msgTime, new CC().cell(3, 0).alignX("right"));
		this.add(noteArea, new CC().cell(0, 2).spanX().growX());
	}

	/**
	 * 显示新消息
	 */
	public void showNewMessage(TransMessage message, CloudUtils.ShareMessageType shareMessageType) {
		curMessage = message;

		// Any share type not listed here leaves the label text from the previous message.
		switch (shareMessageType) {
		case TODO:
			fromLabel.setText(adapterUtil.getLocalString("Cloud_Msg_From_Todo"));
			break;
		case MEMORIAL:
			fromLabel.setText(adapterUtil.getLocalString("Cloud_Msg_From_Memorial"));
			break;
		case INFO:
			fromLabel.setText(String.format(adapterUtil.getLocalString("Cloud_Msg_From_Info"),
					InfoShareUtils.getShareInfoTypeDispname(null, message)));
			break;
		default:
			break;
		}

		// The sender map is keyed by sender id, and a missing entry shows an empty name.
		from.setText(curMessage.getSender().optString(curMessage.getSenderId(), ""));
		// The button is offered only when no existing contact matches the sender id.
		if (!TimeFlowUtils.isContactsExist(curMessage.getSenderId())) {
			addContacts.setVisible(true);
		} else {
			addContacts.setVisible(false);
		}

		// A message without a receive time leaves the time label as it was.
		if (curMessage.getReceiveTime() != null) {
			msgTime.setText(msgDateFormat.format(curMessage.getReceiveTime()));
		}

		// 发送人头像
		BufferedImage avatar = null;

		SocialUser user = SocialNetService.getInstance()
				.getUserFromLocalByUserId(curMessage.getSenderId());

		if (user != null && user.getAvatar() != null) {
			try {
				// ImageIO.read returns null when no reader recognizes the bytes, so the default
				// head image is used in that case as well as on an exception.
				avatar = ImageIO.read(new ByteArrayInputStream(user.getAvatar()));
			} catch (IOException ex) {
				OriLog.getLogger(TimeFlowSingleNewMsgPane.class).error(
						OriLog.logStack(ex));
			}
		}

		if (avatar == null) {
			avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
		}

		// The note box appears only for a description that is not blank after trimming.
		if (curMessage.getDescription() != null && !curMessage.getDescription().trim().isEmpty()) {
			noteArea.setValue(curMessage.getSender().optString(curMessage.getSenderId(), ""), user, curMessage.getDescription());
			noteArea.setVisible(true);
		} else {
			noteArea.setVisible(false);
		}

		// The old card is removed first so repeated calls do not stack cards in row 1.
		if (cardPane != null) {
			remove(cardPane);
		}

		if (shareMessageType != CloudUtils.ShareMessageType.INFO) {
			MessageCardPane messageCardPane = new MessageCardPane();
			messageCardPane.showData(message);

			cardPane = messageCardPane;
			// The "!" suffix fixes the cell to the card's image size, so the card neither grows
			// nor shrinks with the panel.
			add(cardPane, new CC().cell(0, 1).spanX().alignX("center").width(messageCardPane.getImageWidth() + "!")
					.height(messageCardPane.getImageHeight() + "!"));

		} else {
			MessageInfoCardPane messageCardPane = new MessageInfoCardPane();
			messageCardPane.showData(message);

			cardPane = messageCardPane;
			add(cardPane, new CC().cell(0, 1).spanX().alignX("center").width(messageCardPane.getImageWidth() + "!")
					.height(messageCardPane.getImageHeight() + "!"));
		}

		// The components were added and removed after the first layout, so the panel must be laid
		// out and painted again.
		revalidate();
		repaint();
	}

	public TransMessage getCurMessage() {
		return curMessage;
	}

	/**
	 * Handles the add-contact button by opening the contacts editor, prefilled from the current
	 * message's sender.
	 */
	class Handler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if ("add_contact".equals(cmd)) {
				OContactEditor.CallBack callback = new OContactEditor.CallBack() {
					public void updateBlock(OContactInnerBlock block) {
						// Runs when the editor reports a saved block. The button is hidden only if
						// that contact's id properties include the current sender id.
						if (block.getContactId() != null) {
							ContactsContact contact = block.getContact();
							List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
							if (list.contains(curMessage.getSenderId())) {
								// The callback may arrive off the event thread, so the visibility
								// change is queued onto it.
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
				SocialUser socialUser = SocialNetService.getInstance()
						.getUserFromLocalByUserId(curMessage.getSenderId());
				// A sender not cached locally gets an empty user, so the prefilled avatar and
				// mobile come from that empty object.
				if (socialUser == null) {
					socialUser = new SocialUser();
				}
				// The display name always comes from the message, overriding any cached full name.
				socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
				socialUser.setUserId(curMessage.getSenderId());

				// The editor is driven through a parameter map: the prefilled contact, the save
				// callback, the frame to lock, and a flag keeping it out of the app view.
				Map<String, Object> obj = new HashMap<>();
				ContactsContact contact = new ContactsContact();
				contact.setName(socialUser.getFullName());
				contact.setHeadPortrait(socialUser.getAvatar());
				contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
				contact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, socialUser.getMobile()));
				obj.put("data", contact); // 联系人
				obj.put("callback", callback); // 回调接口
				obj.put("lockFrame", FrameUtil.getParentFrame(TimeFlowSingleNewMsgPane.this));
				obj.put("showInApp", false);
				// 以联系人编辑器显示该联系人
				OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
			}
		}
	}

	

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		switch (orientation) {
			case SwingConstants.HORIZONTAL:
				// One unit is a tenth of the visible extent. A 300-pixel-high view scrolls 30
				// pixels per step.
				return visibleRect.width / 10;
			case SwingConstants.VERTICAL:
				return visibleRect.height / 10;
			default:
				return 10;
		}
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		switch (orientation) {
			case SwingConstants.HORIZONTAL:
				// One block is a full page of the visible extent.
				return visibleRect.width;
			case SwingConstants.VERTICAL:
				return visibleRect.height;
			default:
				return space;
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Width tracks the viewport, so the panel never scrolls sideways and the sender-width cap
		// follows the viewport width.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport)
			return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
		return false;
	}

}
