/*
 * A scrollable message body is laid out by hand: a sender row with the receive time, a centred
 * contact card, and an optional rounded note box that shows the sender's avatar, name and the note
 * text. showMessage fills the labels, avatar, note and card from one message, then revalidates.
 * The custom layout manager calls layoutComps to place each child from the current width and
 * caches the returned total height as both minimum and preferred size, so the enclosing scroll
 * pane scrolls vertically only. The note box paints its avatar and name row directly and places a
 * JLabel for the note text below it. The add-sender button and the note box drop out of the layout
 * when hidden.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * 类名：ContactsNewMsgsPane.java
 * <p>
 * 说明：消息内容面板
 */
public class ContactsNewMsgsPane extends JPanel {
	// --UI管理器----------------------------------------------------------------
	private UIAdapterUtil adapterUtil;
	/**
	 * This is the base spacing unit, and every padding and offset below is a multiple or fraction
	 * of it.
	 */
	private int space;

	// --主要组件----------------------------------------------------------------
	// 发送者
	private JLabel fromLabel;
	// 消息时间
	private JLabel msgTime;
	// 发送者名称
	private JLabel from;
	// 保存发件人
	private JButton saveSender;
	// 备注
	private JComponent noteArea;
	// 备注内容
	private JLabel noteLabel;

	// --数据面板----------------------------------------------------------------
	// 消息卡片
	private ContactsMsgCardPane msgCardPane;

	// --数据集合----------------------------------------------------------------
	private SimpleDateFormat msgDateFormat;
	// 消息备注信息
	private String note;
	// 发送者头像
	private BufferedImage avatar, defAvatar;
	
	/**
	 * The controller receives the "SaveSender" action from the add-sender button.
	 */
	private ContactsMsgController controller;

	/**
	 * 构造函数
	 */
	public ContactsNewMsgsPane(ContactsMsgController controller) {
		this.controller = controller;
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		setBackground(adapterUtil.getLocalColor("CONTACTS_MSG_BG"));

		msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_Msg_TimeFormat"));
		createComps();
	}

	/**
	 * 创建组件
	 */
	private void createComps() {
		setLayout(new ContactsComUtil.LayoutAdapter() {
			// needHeight holds the height returned by the last layoutComps call; it is 0 until the
			// first layout runs.
			private int needHeight = 0;

			public Dimension minimumLayoutSize(Container target) {
				return new Dimension(0, needHeight);
			}

			public Dimension preferredLayoutSize(Container target) {
				return new Dimension(0, needHeight);
			}

			public void layoutContainer(final Container parent) {
				// If the content height changed, the layout manager revalidates the invalid
				// components above this panel so the scroll pane picks up the new preferred
				// height; an unchanged height skips that pass.
				int newHeight = layoutComps();
				boolean layoutParent = needHeight != newHeight;
				needHeight = newHeight;
				if (layoutParent) {
					RepaintManager.currentManager(parent.getParent()).validateInvalidComponents();
				}
			}
		});

		// 发送者
		fromLabel = new JLabel(adapterUtil.getLocalString("Contacts_Msg_From"));
		fromLabel.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		add(fromLabel);
		from = new JLabel();
		from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		add(from);
		// 保存发件人
		saveSender = new JButton(new ImageIcon(adapterUtil.getLocalImage("/contacts/msg/addsender.png"))) {
			@Override
			protected void paintComponent(final Graphics g) {
				Icon icon = getIcon();
				// Only the icon is painted, centred in the button, so no button background or
				// border is ever drawn.
				icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
			}
		};
		saveSender.setOpaque(false);
		saveSender.setBorder(null);
		saveSender.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The hand cursor appears while the button is hovered or pressed, and the default
				// cursor returns otherwise.
				if (saveSender.getModel().isArmed() || saveSender.getModel().isRollover()) {
					saveSender.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					saveSender.setCursor(Cursor.getDefaultCursor());
				}
			}
		});
		saveSender.setActionCommand("SaveSender");
		saveSender.addActionListener(controller);
		add(saveSender);
		// 消息时间
		msgTime = new JLabel();
		msgTime.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		add(msgTime);
		// 消息卡片
		msgCardPane = new ContactsMsgCardPane();
		add(msgCardPane);
		// 备注
		note = "";
		noteArea = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The note box fills a rounded rectangle whose corner arcs are twice the spacing
				// unit wide.
				RoundRectangle2D round = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), space * 2, space * 2);
				OriPainter.fillAreaWithSingleColor(g, round, getBackground());

				// headH is the height of the sender font, which is also the side length
				// createSenderAvatar uses for the round avatar, so the name starts just right of
				// the avatar.
				int headH = getFontMetrics(from.getFont()).getHeight();
				int paddingX = space * 2;
				int offsetX = space * 5 / 2, offsetY = space * 5 / 3;
				if (avatar != null) {
					OriPainter.drawImage(g, avatar, offsetX, offsetY);
				}

				Color txtColor = adapterUtil.getGlobalColor("BLACK");
				// 计算最大支持宽度
				final String noteTip = adapterUtil.getLocalString("Contacts_Msg_Note_Tip");
				FontMetrics tipFm = getFontMetrics(fromLabel.getFont());
				int tipW = tipFm.stringWidth(noteTip);
				// Avatar, gaps and the tip text are reserved before the name is fitted; for
				// example, width 400, space 4, headH 16 and tipW 60 leave 400 - 16 - 16 - 8 - 60 =
				// 300 pixels for the name.
				int nameMaxW = getWidth() - paddingX * 2 - headH - space * 2 - tipW;
				FontMetrics nameFm = getFontMetrics(from.getFont());
				String showName = OPaintTool.fetchReadStringInArea(from.getText(), nameMaxW, nameFm);
				offsetX = offsetX + headH + space * 2;
				OriPainter.drawString((Graphics2D) g, showName, from.getFont(), txtColor, offsetX, offsetY + nameFm.getAscent());
				// The tip is drawn directly after however much of the name was fitted.
				offsetX += nameFm.stringWidth(showName);

				// Adding the difference in line heights moves the smaller tip font down so it sits
				// level with the bottom of the name.
				OriPainter.drawString((Graphics2D) g, noteTip, tipFm.getFont(), txtColor, offsetX, offsetY + tipFm.getAscent() + (nameFm.getHeight() - tipFm.getHeight()));
			}
		};
		noteArea.setBackground(adapterUtil.getGlobalColor("WHITE"));

		noteLabel = new JLabel();
		noteLabel.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		// With no layout manager on the note box, noteLabel's bounds come only from layoutComps.
		noteArea.setLayout(null);
		noteArea.add(noteLabel);
		add(noteArea);
	}

	/**
	 * 组件布局，返回所需高度
	 */
	private int layoutComps() {
		int paddingX = space * 3;
		int offsety = space * 3;
		msgTime.setBounds(getWidth() - msgTime.getPreferredSize().width - paddingX, offsety, msgTime.getPreferredSize().width, msgTime.getPreferredSize().height);
		fromLabel.setBounds(paddingX, offsety, fromLabel.getPreferredSize().width, fromLabel.getPreferredSize().height);
		// The sender name gets what is left of the row after the label, the add button if visible,
		// the time label together with its right padding, and three spacing units; for example,
		// width 400, space 4, label 40 at x 12, button 20 and time 80 at x 308 give 400 - 12 - 40
		// - 20 - 92 - 12 = 224.
		int fromW = getWidth() - fromLabel.getX() - fromLabel.getWidth() - (saveSender.isVisible() ? saveSender.getPreferredSize().width : 0) - (getWidth() - msgTime.getX()) - space * 3;
		from.setMaximumSize(new Dimension(fromW, from.getPreferredSize().height));
		// The name is moved up by the difference in heights so its larger font lines up at the
		// bottom with the smaller label.
		from.setBounds(fromLabel.getX() + fromLabel.getWidth(), offsety - (from.getPreferredSize().height - fromLabel.getHeight()), Math.min(from.getPreferredSize().width, fromW), from.getPreferredSize().height);
		if (saveSender.isVisible()) {
			// The add button is centred vertically on the name label.
			saveSender.setBounds(from.getX() + from.getWidth() + space, from.getY() - (saveSender.getPreferredSize().height / 2 - from.getHeight() / 2), saveSender.getPreferredSize().width,
					saveSender.getPreferredSize().height);
		}

		offsety += fromLabel.getHeight() + space * 2;
		// 消息卡片
		int width = adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_WIDTH");
		// The card has a fixed size from configuration and is centred horizontally.
		msgCardPane.setBounds((getWidth() - width) / 2, offsety, width, adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_HEIGHT"));
		offsety += msgCardPane.getHeight() + space * 2;

		// 备注
		if (noteArea.isVisible()) {
			noteLabel.setText(note);
			// The width passed here matches the noteLabel bounds set below, and the returned value
			// becomes the label height.
			int labelHeight = ContactsComUtil.cutLabelString(noteLabel, getWidth() - paddingX * 2 - space * 7 / 2, 1000, true);
			// headH covers the avatar row plus the same vertical offset the note box's paint code
			// uses, so the label starts below the painted name.
			int headH = getFontMetrics(from.getFont()).getHeight() + space * 5 / 3;
			noteLabel.setBounds(space * 5 / 2, space + headH + space, getWidth() - paddingX * 2 - space * 7 / 2, labelHeight);
			noteArea.setBounds(paddingX, offsety, getWidth() - paddingX * 2, labelHeight + space * 3 + headH);
			offsety += noteArea.getHeight() + space * 3;
		}

		// The running y offset is the total content height that the layout manager caches as
		// preferred height.
		return offsety;
	}

	/**
	 * 展现消息内容
	 */
	public void showMessage(DordeniaChannelMessage message, ContactsContact contactFromMsg, SocialUser sender, boolean showAdd) {
		from.setText(ContactsMsgUtil.getSenderName(message));
		if (message.getReceiveTime() != null) {
			msgTime.setText(msgDateFormat.format(message.getReceiveTime()));
		} else {
			msgTime.setText("");
		}
		saveSender.setVisible(showAdd);
		createSenderAvatar(sender);
		note = message.getDescription();
		// A null or empty description hides the note box, and layoutComps then leaves out its
		// height.
		noteArea.setVisible(note != null && !note.isEmpty());
		msgCardPane.showData(contactFromMsg, ContactsMsgUtil.isFromContact(message));
		revalidate();
	}

	/**
	 * 创建发送者头像
	 */
	private synchronized void createSenderAvatar(SocialUser user) {
		BufferedImage fullAvatar = null;
		// A missing avatar, or an avatar byte array of length 0 or 1, is treated as absent and
		// falls through to the default head image.
		if (user == null || user.getAvatar() == null || user.getAvatar().length <= 1) {
			fullAvatar = null;
		} else {
			fullAvatar = OFileTool.bytesToImage(user.getAvatar());
		}

		if (fullAvatar == null) {
			// The default head is scaled and cut round only once, then shared by every sender
			// without an avatar.
			if (defAvatar == null) {
				BufferedImage headImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
				defAvatar = ContactsComUtil.cutCycleImage(headImage, from.getFontMetrics(from.getFont()).getHeight());
			}
			avatar = defAvatar;
		} else {
			avatar = ContactsComUtil.cutCycleImage(fullAvatar, from.getFontMetrics(from.getFont()).getHeight());
		}
	}

	/**
	 * 刷新添加发件人按钮
	 */
	public synchronized void refreshAddSender(boolean showAdd) {
		// Revalidate is needed because layoutComps shrinks or widens the name slot depending on
		// whether this button is visible.
		saveSender.setVisible(showAdd);
		revalidate();
		repaint();
	}
}
