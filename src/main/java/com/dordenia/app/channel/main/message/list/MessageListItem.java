/*
 * Builds one row of a message list, with a selection check box, a message card in the middle
 * column, and the sender's avatar and name painted into the gap beside the card. The row reads and
 * writes its checked state through the shared ChannelAppModel, so refreshChecked must be called
 * when that model changes from elsewhere. refresh and destroy pass on to the card, and destroy
 * should run when the row is discarded.
 */
package com.dordenia.app.channel.main.message.list;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.card.MessageCard;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.util.ChannelPainterUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import net.miginfocom.swing.MigLayout;

public class MessageListItem extends AnimateListItem {

	private UIAdapterUtil adapterUtil;
	private int space;
	private ComMessage message;
	private OCheckBox checkBox;
	private Image photoBg;
	private MessageCard messageCard;
	private ChannelAppModel appModel;
	/**
	 * Decides once, at construction, whether the avatar and name are mirrored to the right-hand
	 * side.
	 */
	private boolean isSent;

	public MessageListItem(ComMessage message) {
		this.message = message;
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		photoBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
		appModel = ChannelCache
				.getClassSingle(ChannelAppModel.class);
		isSent = MessageHelper.isSent(message);
		createComps();
	}

	public ComMessage getMessage() {
		return message;
	}

	private void createComps() {
		// The layout gaps on each side of the card get this width so the painted avatar has room;
		// for example, space 5 and a 40-pixel background give 50.
		int photoWidth = space * 2 + photoBg.getWidth(this);
		setLayout(new MigLayout("insets 0 ", "["
				+ (space * 8) + "!, center]" + photoWidth + "[grow]" + photoWidth
				+ "[" + (space * 8) + "!, center]", "top"));
		checkBox = new OCheckBox();
		checkBox.setIcon(new ImageIcon(adapterUtil
				.getLocalImage("channel/list/unchecked.png")));
		checkBox.setSelectedIcon(new ImageIcon(adapterUtil
				.getLocalImage("channel/list/checked.png")));
		// Centres the check box against the avatar background vertically; for example, a 40-pixel
		// background and a 16-pixel box give a top gap of 12.
		int offsety = (photoBg.getHeight(this) - checkBox
				.getMinimumSize().height) / 2;
		add(checkBox, "cell 0 0 , gaptop " + offsety);
		// transfer type 0: move the check box to the right column
		if (message.getTransType().equals(0)) {
			// Adding a component that is already in this container moves it, so the box ends up
			// only in column 2.
			add(checkBox, "cell 2 0 , gaptop " + offsety);
		}
		checkBox.setSelected(appModel.isChecked(message));
		// The model is updated on each click, so other rows and views can read the same selection.
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				appModel.checkMessage(message, 
						checkBox.isSelected());
			}
		});
		messageCard = new MessageCard(message);
		add(messageCard, "cell 1 0, growx");
	}

	@Override
	protected void paintComponent(Graphics g) {
		AccountItem accountItem = appModel
				.getAccountItem(message);
		ContactItem contactItem = appModel
				.getContactItem(message);
		// Without both items there is no avatar or name to draw, so nothing is painted.
		if (accountItem == null || contactItem == null ) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int photoBgY = 0;
		int photoBgX = space * 8;
		// Sent rows mirror x as width minus x minus image width; for example, a 400-wide row,
		// offset 40 and 40-wide image gives x 320.
		if (isSent) {
			g.drawImage(photoBg, getWidth() - photoBgX
					- photoBg.getWidth(this), photoBgY, this);
		} else {
			g.drawImage(photoBg, photoBgX, photoBgY, this);
		}
		Image photo = isSent ? ChannelCache.getUserHead() : contactItem
				.getContactHeadIcon();
		// Centres the head inside its background, one pixel higher than exact centre.
		int heady = photoBgY
				+ (photoBg.getHeight(this) - photo
						.getHeight(this)) / 2 - 1;
		int headx = photoBgX
				+ (photoBg.getWidth(this) - photo
						.getWidth(this)) / 2;
		if (isSent) {
			g.drawImage(photo,
					getWidth() - headx
							- photo
									.getWidth(this), heady, this);
		} else {
			g.drawImage(contactItem.getContactHeadIcon(),
					headx, heady, this);
		}
		g2d.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		g2d.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
		String fullName = "";
		if (isSent) {
			fullName = accountItem.getAccount().getName();
		} else {
			fullName = contactItem.getName();
		}
		// The name is cut to fit the background width plus four spacing units before it is centred
		// under the avatar.
		String name = ChannelPainterUtil.fetchReadStringInArea(
				fullName, photoBg.getWidth(this) + space * 4,
				g2d.getFontMetrics());
		int nameX = space * 8
				+ (photoBg.getWidth(this) - g2d.getFontMetrics()
						.stringWidth(name)) / 2;
		if (isSent) {
			nameX = getWidth() - nameX
					- g2d.getFontMetrics().stringWidth(name);
		}
		int nameY = photoBgY + photoBg.getHeight(this)
				+ space + g2d.getFontMetrics().getAscent();
		// Drawing the name one pixel down-right in the selection colour, then in white on top,
		// gives it a shadow.
		OriPainter.drawString(g2d, name, nameX + 1,
				nameY + 1);
		g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		OriPainter.drawString(g2d, name, nameX, nameY);
	}

	/**
	 * Re-reads the model so the box matches a selection changed outside this row.
	 */
	public void refreshChecked() {
		checkBox.setSelected(appModel.isChecked(message));
	}

	public void refresh() {
		messageCard.refresh();
	}

	public void destroy() {
		if (messageCard != null) {
			messageCard.destroy();
		}
	}
}
