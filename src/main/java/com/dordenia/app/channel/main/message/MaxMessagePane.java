/*
 * Shows an enlarged copy of one message card that fills this component. showMessage builds the
 * copy from a source card and remembers that source, so repeated calls for it are ignored. Each
 * replacement destroys the previous copy first, and removeMessage and clear destroy the copy and
 * forget both references.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.card.MessageCard;

import java.awt.Container;

import javax.swing.JComponent;

/**
 * 放大邮件视图
 *
 */
public class MaxMessagePane extends JComponent {

	/**
	 * 正在查看的邮件
	 */
	private MessageCard messageCard;

	/**
	 * 放大的邮件对应的邮件项
	 */
	private MessageCard srcMessageCard;

	public MaxMessagePane() {
		this.setLayout(new ChannelLayoutAdapter() {

			public void layoutContainer(Container parent) {
				if (messageCard != null) {
					messageCard.setBounds(0, 0, getWidth(), getHeight());
				}
			}
		});
	}

	/**
	 * 展示一个正在查看邮件
	 * 
	 * @param srcMessageCard 被放大的邮件项
	 */
	public void showMessage(MessageCard srcMessageCard) {
		// Asking again for the card already shown keeps the existing copy.
		if (this.srcMessageCard != null && this.srcMessageCard.equals(srcMessageCard)) {
			return;
		}
		if(this.messageCard != null) {
			this.messageCard.destroy();
		}
		this.srcMessageCard = srcMessageCard;
		removeAll();
		// The copy is a new card built from the source's message, marked expanded and enlarged
		// before expand() lays it open.
		this.messageCard = new MessageCard(srcMessageCard.getModel().getMessage());
		this.messageCard.getModel().setExpanded(true);
		this.messageCard.getModel().setEnlarge(true);
		this.messageCard.expand();
		add(this.messageCard);
	}
	
	/**
	 * Builds the copy straight from a message; srcMessageCard is left as it was.
	 */
	public void showMessageForTest(ComMessage message) {
		removeAll();
		if(this.messageCard != null) {
			this.messageCard.destroy();
		}
		this.messageCard = new MessageCard(message);
		this.messageCard.getModel().setExpanded(true);
		this.messageCard.getModel().setEnlarge(true);
		this.messageCard.expand();
		add(this.messageCard);
	}

	/**
	 * 移除正在被查看的邮件
	 * 
	 * @param message 将移除的邮件
	 * @return 是否移除
	 */
	public boolean removeMessage(ComMessage message) {
		// Removes only when the shown copy holds an equal message, and returns false otherwise,
		// including when nothing is shown.
		if (this.messageCard == null || !messageCard.getModel().getMessage().equals(message)) {
			return false;
		}
		remove(messageCard);
		messageCard.destroy();
		messageCard = null;
		srcMessageCard = null;
		return true;
	}

	public MessageCard getMessageCard() {
		return messageCard;
	}

	public MessageCard getSrcMessageCard() {
		return srcMessageCard;
	}

	/**
	 * 释放大邮件面板
	 */
	public void clear() {
		if (messageCard != null) {
			messageCard.destroy();
		}
		this.removeAll();
		messageCard = null;
		srcMessageCard = null;
	}
}
