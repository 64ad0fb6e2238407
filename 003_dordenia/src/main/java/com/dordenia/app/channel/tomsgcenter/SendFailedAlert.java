/*
 * Shows a warning window when a message failed to send and lets the user resend a copy of it,
 * either from the same account or from another one. The caller must call setSendNotify before
 * refresh, because refresh reads the failed message, account and exception from that notify.
 * refresh fills the warning text and the account combo box and preselects a sender. Pressing Yes
 * closes the window and runs reSend on the shared thread pool. reSend clones the message, sets its
 * sender and dates, opens a progress window on the Swing thread and then sends the copy.
 */
package com.dordenia.app.channel.tomsgcenter;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.main.message.send.MessageSendProgress;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SendFailedAlert extends ONormalFrame{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private SendNotify notify;
	
	private JLabel tip;
	private OComboBox accounts;
	private List<UserAccount> userAccounts;
	
	/**
	 * 需要重新发送的邮件
	 */
	private ComMessage newMessage;
	/**
	 * 发件人
	 */
	private UserAccount sender;

	public SendFailedAlert() {
		super("",null, true, new boolean[]{true, true, false});
		this.setTitle(adapterUtil.getLocalString("Channel_Alert_Title"));
		// The height uses integer division before multiplying, so a base height of 460 gives 460/9
		// = 51, then 51*5 = 255, not 255.5.
		this.setSize(adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_HEIGHT")/9*5);
		this.setMaximizable(false);
		this.setIconifiable(false);
		
		this.createComps();
	}

	private void createComps() {
		// One full-width column and two rows. The 55% row aligns the warning to its bottom and the
		// 45% row aligns the account picker to its top, with a gap of six spacing units between
		// them.
		this.getWorkpane().setLayout(new MigLayout("insets 0 " + space*2 + " 0 " + space*2, "[100%]", "[55%, bottom]"+space*6+"[45%, top]"));
		
		tip = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/warning.png")), JLabel.LEFT);
		tip.setIconTextGap(space*2);
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		this.getWorkpane().add(tip, "wrap, gapleft " + space*2 + ", gapright " + space*2);
		
		Box box = Box.createHorizontalBox();
		JLabel label = new JLabel(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change_Label1"));
		label.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		box.add(label);
		
		box.add(Box.createHorizontalStrut(space));
		accounts = new OComboBox();
		accounts.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		box.add(accounts);
		
		box.add(Box.createHorizontalStrut(space));
		label = new JLabel(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change_Label2"));
		label.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		box.add(label);
		// The picker row is indented by the tip's left gap plus the icon width plus the icon-text
		// gap, so it starts in line with the tip's text rather than its icon.
		int leftMargin = space*2 + tip.getIcon().getIconWidth() + space*2;
		this.getWorkpane().add(box, "gapleft " + leftMargin + ", gapright " + space*2);
		
		this.getBtnYes().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The window closes first, and the resend work runs on a pool thread, so the
				// dialog is gone at once and does not wait for sending.
				close();
				//进行重新发送
				reSend();
			}
		});
		
		this.getBtnNo().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
	}
	public void setSendNotify(SendNotify sendNotify) {
		this.notify = sendNotify;
	}

	public void refresh() {
		String subject = notify.getMsg().getSubject();
		if(subject == null || subject.isEmpty()){
			subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
		}
		// Long subjects keep their first 30 characters plus "...", so a 40-character subject is
		// shown as 33 characters.
		if(subject.length() > 30){
			subject = subject.substring(0, 30) + "...";
		}
		String msgType = ChannelToMsgCenter.checkIsFeedback(notify.getMsg())?
				adapterUtil.getLocalString("Channel_SendMsg_Type_Feedback"):adapterUtil.getLocalString("Channel_SendMsg_Type_Normal");
		// The format arguments are, in order: message type, subject, the account that failed, and
		// the exception text.
		String content = String.format(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change"), msgType, subject, notify.getAccount().getAccount(), ChannelToMsgCenter.getExceptionStr(notify.getException()));
		tip.setText(content);
		
		// The combo is cleared first so that calling refresh again does not list the accounts
		// twice.
		accounts.removeAllItems();
		//获取所有账号
		userAccounts = ChannelProcessor.getAccounts();
		for (UserAccount userAccount : userAccounts) {
			accounts.addItem(userAccount.getAccount());
		}
		// The first account whose id differs from the failed account is preselected as the sender.
		// If every account has that id, this loop leaves the selection and sender unchanged.
		for (UserAccount userAccount : userAccounts) {
			if(!userAccount.getId().equals(notify.getAccount().getId())){
				accounts.setSelectedItem(userAccount.getAccount());
				sender = userAccount;
				break;
			}
		}
	}
	private void reSend() {
		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
			
			@Override
			public void work() {
				//生成新的ComMessage
				newMessage = notify.getMsg().clone();
				if(newMessage.getAttachments() != null && !newMessage.getAttachments().isEmpty()){
					for (MessageAttachment att : newMessage.getAttachments()) {
						File openFile = new File(att.getFilePath());
						if(!openFile.exists()){
							//将附件内容填充进去
							ChannelProcessor.loadAttachmentFile(att, openFile.getAbsolutePath());
						}
					}
				}
				// The selection is compared by account string. A match keeps the original sender
				// and its From list, and only the dates are reset.
				if(accounts.getSelectedItem().equals(notify.getAccount().getAccount())){
					//使用原发件人
					//设置发件时间时间
					newMessage.setSentDate(new Date());
					newMessage.setReceivedDate(newMessage.getSentDate());
					sender = notify.getAccount();
				}else{
					// The chosen account is found by its account string. If none matches, sender
					// keeps the value set in refresh.
					for (UserAccount userAccount : userAccounts) {
						if(accounts.getSelectedItem().equals(userAccount.getAccount())){
							sender = userAccount;
							break;
						}
					}
					//修改发件人
					EMailMeta mail = ((EMailMeta) ((MsgChnlProperty) newMessage.getMsgChnlProperties().get(0)).getChannelMeta());
					List<String> buffer = new ArrayList<String>();
					buffer.add(sender.getName() + "<"
							+ sender.getAccount() + ">");
					if(mail.getFroms() == null){
						mail.setFroms(new ArrayList<String>());
					}else{
						mail.getFroms().clear();
					}
					mail.getFroms().addAll(buffer);
					//设置发件时间时间
					newMessage.setSentDate(new Date());
					newMessage.setReceivedDate(newMessage.getSentDate());
				}
				// The progress window is created on the Swing thread, while this worker thread
				// keeps going and sends the message itself.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						new MessageSendProgress(sender, newMessage, !ChannelToMsgCenter.checkIsFeedback(newMessage), false).open();
					}
				});
				//等待进度条显示
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				// The message id is registered as a resend before the copy is backed out and sent.
				ChannelToMsgCenter.addResend(newMessage.getMessageId());
				ChannelProcessor.backOutMessage(newMessage);
				ChannelProcessor.sendMessage(newMessage, true);				
			}
		});
	}
}
