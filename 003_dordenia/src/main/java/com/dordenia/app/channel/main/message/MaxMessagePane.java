/*
 * Shows one message card enlarged to fill the panel, either as a new copy of a card shown
 * elsewhere or built directly from a message. Each showMessage call destroys the previous card
 * before building a new one. srcMessageCard records which card was copied, so repeated calls can
 * be skipped and the caller can later collapse it. clear and removeMessage reset both fields.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.card.MessageCard;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JPanel;

public class MaxMessagePane extends JPanel {
	private MessageCard messageCard;
	private MessageCard srcMessageCard;

	public MaxMessagePane() {
		setBackground(Color.WHITE);
		// Stretches the single card over the whole panel; with no card, nothing is placed.
		setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				if (messageCard != null) {
					messageCard.setBounds(0, 0, getWidth(), getHeight());
				}
			}
		});
	}

	public void showMessage(MessageCard srcMessageCard) {
		// Passing the same source card again returns early and keeps the current copy instead of
		// rebuilding it.
		if (this.srcMessageCard != null && this.srcMessageCard.equals(srcMessageCard)) {
			return;
		}
		if (messageCard != null) {
			messageCard.destroy();
		}
		this.srcMessageCard = srcMessageCard;
		removeAll();
		// The enlarged card is a new card built from the source's message, so the source card
		// itself is left unchanged here.
		messageCard = new MessageCard(srcMessageCard.getModel().getMessage());
		messageCard.getModel().setExpanded(true);
		messageCard.getModel().setEnlarge(true);
		messageCard.refreshSize();
		add(messageCard);
		revalidate();
	}

	public void showMessage(ComMessage message) {
		removeAll();
		if (messageCard != null) {
			messageCard.destroy();
		}
		srcMessageCard = null;
		messageCard = new MessageCard(message);
		messageCard.getModel().setExpanded(true);
		messageCard.getModel().setEnlarge(true);
		// Unlike the card-based overload, this card is also marked with setCantExpand, and no
		// source card is kept.
		messageCard.getModel().setCantExpand(true);
		messageCard.refreshSize();
		add(messageCard);
		revalidate();
	}

	/**
	 * 移除最大化窗口中的消息卡片
	 */
	public boolean removeMessage(String msgId) {
		// Only a card whose message id equals msgId is cleared; the result tells the caller
		// whether the pane was emptied.
		if (messageCard != null && messageCard.getModel().getMessage().getMessageId().equals(msgId)) {
			clear();
			return true;
		}
		return false;
	}

	public MessageCard getMessageCard() {
		return messageCard;
	}

	public MessageCard getSrcMessageCard() {
		return srcMessageCard;
	}

	public void clear() {
		if (messageCard != null) {
			messageCard.destroy();
		}
		removeAll();
		messageCard = null;
		srcMessageCard = null;
		revalidate();
	}

}
