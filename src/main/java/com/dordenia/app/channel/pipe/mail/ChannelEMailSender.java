/*
 * Builds a MIME email from a channel message and sends it over SMTP, reporting each outcome to the
 * pipe handler as a SendNotify event. send first calls getMimeMessage, which sets the headers and
 * addresses and adds the HTML body, inline images and file attachments. It then calls doSend,
 * which opens an authenticated session and transport and transfers the message. The set of
 * cancelled message IDs is shared by cancelSend, doSend's error handling and the SenderHelper
 * monitor thread. cancelSend only marks an ID; the monitor interrupts the running transfer when it
 * sees the mark.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.pipe.ChannelPipeHandler;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

public class ChannelEMailSender {
	Logger logger = OriLog.getLogger(ChannelEMailSender.class);
	/**
	 *消息管道处理句柄
	 */
	private ChannelPipeHandler pipeHandler;
	/**
	 *用于保存正在发送并且可被卡掉的消息ID
	 */
	private Set<String> cancelSendMsgIds;
	
	/**
	 * 默认构造方法
	 * @param receiveHandler
	 */
	public ChannelEMailSender(ChannelPipeHandler receiveHandler) {
		pipeHandler = receiveHandler;
		// The set is synchronized because cancelSend, send and the monitor thread on the pool all
		// touch it from different threads.
		cancelSendMsgIds = Collections.synchronizedSet(new HashSet<String>());
	}

	/**
	 * 发送邮件
	 * @param message
	 * @param account
	 * @return
	 */
	public boolean send(ComMessage message, UserAccount account) {
		MimeMessage mimeMessage = getMimeMessage(message, account);
		if (mimeMessage == null) {
			return false;
		}
		boolean doSend = doSend(mimeMessage, account, message);
		// The cancel mark is cleared once doSend returns, whether the send succeeded or not.
		cancelSendMsgIds.remove(message.getMessageId());
		return doSend;
	}

	/**
	 * 取消发送邮件
	 * @param message
	 * @return
	 */
	public boolean cancelSend(ComMessage message) {
		// This only records the ID and always returns true. The SenderHelper monitor interrupts a
		// transfer of this message that is in progress, and doSend then reports CANCELED instead
		// of FAILED.
		cancelSendMsgIds.add(message.getMessageId());
		return true;
	}

	/**
	 * 从MessageBuilder获取MimeMessage
	 * @param message
	 * @param account
	 * @return
	 */
	private MimeMessage getMimeMessage(ComMessage message,UserAccount account) {
		// Only the first channel property's meta is read, and it must be an EMailMeta.
		EMailMeta mailMate = (EMailMeta)message.getMsgChnlProperties().get(0).getChannelMeta();
		logger.info("EMailSending : initMessage start!");
		// No session is needed here because the message is only built; doSend sends it through a
		// transport from its own session.
		MimeMessage mimeMsg = new MimeMessage((javax.mail.Session) null);   
		// Subtype choice: "alternative" without attachments, "related" when all attachments are
		// inline, and "mixed" as soon as any attachment has content type "attachment". For
		// example, [inline, attachment] gives "mixed".
		String type = "alternative";
		if(message.getHasAttachments()){
			type = "related";
			
			for (MessageAttachment att : message.getAttachments()) {//有正文附件，存在内嵌元素图片
				if("attachment".equals(att.getContentType())){ 
					type = "mixed";
					break;
				}
			}
		}
		MimeMultipart mp = new MimeMultipart(type);
		try {
			// saveChanges runs before any content exists so that a Message-ID header is generated
			// and can be read on the next line.
			mimeMsg.saveChanges();
			// Keeps the text between the leading "<" and the "@" of JavaMail 1.6's Message-ID, e.g.
			// "<123.456.789@h>" gives "123.456.789".
			String messageid = mimeMsg.getMessageID().substring(1,mimeMsg.getMessageID().indexOf("@"));
			
			mimeMsg.addHeader("X-Mailer", "DC Mail Sender 2.0");
			//用于区分cydow的邮件
			mimeMsg.setHeader("dordenia_id", "xw385w0q9t8");
			
			// From is set only when at least one address parsed, and only the first one is used.
			Address[] addresses = getAddresses(mailMate.getFroms());
			if(addresses.length>0){
				mimeMsg.setFrom(getAddresses(mailMate.getFroms())[0]); //发件人
			}
			mimeMsg.setRecipients(Message.RecipientType.TO, getAddresses(mailMate.getTos())); 			//收件人
			mimeMsg.setRecipients(Message.RecipientType.CC, getAddresses(mailMate.getCcs()));			//抄送
			mimeMsg.setRecipients(Message.RecipientType.BCC, getAddresses(mailMate.getBccs()));			//密送
			mimeMsg.setSubject(message.getSubject());

			// setBody reports errors as a string, so one is rethrown here to reach the catch
			// below, which sends the FAILED notification.
			String bodyErr = setBody(mp, message,messageid);
			if (bodyErr != null) {
				throw new MessagingException(bodyErr);
			}
			if (message.getHasAttachments()) {
				addFileAtts(message.getAttachments(), mp);
			}
			mimeMsg.setSentDate(message.getSentDate()); 
			mimeMsg.setContent(mp); 		
			// Saving again updates headers such as Content-Type to match the multipart that was
			// just set.
			mimeMsg.saveChanges();
			return mimeMsg;
		} catch (MessagingException ex) {
			// On failure the handler is notified and null is returned, so send returns false
			// without calling doSend.
			logger.error(ex);
			SendNotify sendNotify = new SendNotify(SendNotify.FAILED, account, message);
			sendNotify.setException(ex);
			pipeHandler.sendNotify(sendNotify);
			return null;
		}
	}

	/**
	 * Returns one slot per usable input. An address that fails to parse is logged and left out.
	 * Null or empty input gives an empty array. Display names are MIME-encoded.
	 */
	private Address[] getAddresses(List<String> addrs) {
		if (addrs == null || addrs.isEmpty()) {
			return new Address[0];
		}
		Address[] ret = new Address[addrs.size()];
		int count = 0;
		// count tracks the slots filled so that failures leave no gaps. Three inputs with the
		// second one unparsable give [a, c, null] and count 2, which copyOf trims to [a, c].
		for (int i = 0; i < ret.length; i++) {
			try {
				ret[count] = new InternetAddress(ChannelMailUtil.extractAddress(addrs.get(i)), MimeUtility.encodeText(ChannelMailUtil.extractName(addrs.get(i))));
				count++;
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
		return Arrays.copyOf(ret, count);
	}

	/**
	 * Puts the HTML body first in mp, wrapped in a nested "alternative" multipart. It then appends
	 * each "inline" attachment whose file exists, as an inline part with a Content-ID. Returns
	 * null on success, or "Body:" plus the exception message.
	 */
	private String setBody(MimeMultipart mp, ComMessage message,String messageid) {
		try {
			MimeMultipart	htmlAndImageMp = new MimeMultipart("alternative");
			MimeBodyPart htmlPart = new MimeBodyPart();//正文part
			htmlPart.setContent(message.getContent().getBody(), "text/html;charset=UTF-8");
			// Setting this header fixes the transfer encoding to base64; otherwise saveChanges
			// picks one from the content.
			htmlPart.setHeader("Content-Transfer-Encoding", "base64");
			htmlPart.setDisposition(Part.INLINE);
			htmlAndImageMp.addBodyPart(htmlPart);

			MimeBodyPart text = new MimeBodyPart();//正文与内嵌部分相关联part
			text.setContent(htmlAndImageMp);
			mp.addBodyPart(text);
		
			// With no attachments, only the body part is added.
			if(message.getAttachments()==null || message.getAttachments().isEmpty()) return null;
			String sendPath = ChannelFileUtil.getSendPath();
			for (MessageAttachment att : message.getAttachments()) {//将有inline的部分推去显示
				if(att.getContentType().equals("inline")){
					// The file name is the attachment ID joined directly to the send path; a
					// missing file is skipped without an error.
					File file = new File(sendPath + att.getAttachId());
					if(!file.exists()) continue;
					
					MimeBodyPart inlinePart = new MimeBodyPart();
					
					DataSource source = new FileDataSource(file);
					inlinePart.setDataHandler(new DataHandler(source));								 
					// 设置文件名(显示的文件名)
					inlinePart.setFileName(MimeUtility.encodeText(att.getFileName(),"UTF-8","B"));
					// The Content-ID header value must be wrapped in angle brackets.
					inlinePart.setContentID("<" + att.getContentId() + ">");
					inlinePart.setDisposition(Part.INLINE);  //设置正文内嵌
					mp.addBodyPart(inlinePart);
				}
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			return "Body:" + e.getMessage();
		}
	
		return null;
	}

	
	/**
	 * Appends only attachments whose content type is "attachment" and whose file exists under the
	 * send path; nulls, inline items and missing files are skipped. Returns null, or "Attach: "
	 * plus the message on failure.
	 */
	private String addFileAtts(List<MessageAttachment> atts, MimeMultipart mp) {
		try {
			if (atts == null || atts.isEmpty()) {
				return null;
			}
			String sendPath = ChannelFileUtil.getSendPath();
			for (MessageAttachment att : atts) {
				if (att == null
						|| (!"attachment".equals(att.getContentType()))) {
					continue;
				}
				File file = new File(sendPath + att.getAttachId());
				if (!file.exists()) {
					continue;
				}
				MimeBodyPart bp = new MimeBodyPart(); 
				
				DataSource source = new FileDataSource(file);
				bp.setDataHandler(new DataHandler(source));
				// 设置文件名
				if (att.getFileName() != null
						&& !att.getFileName().isEmpty()) {
					bp.setFileName(MimeUtility.encodeText(att.getFileName(),"UTF-8","B"));
				} else {
					// FileDataSource names itself after the file, so the fallback name is the
					// attachment ID, such as "123" for the path sendPath + "123".
					bp.setFileName(MimeUtility.encodeText(source.getName(),"UTF-8","B"));
				}

				mp.addBodyPart(bp);
			}
		} catch (Exception exp) {
			logger.error("Channel Service EmailSender addFileAtts error!" + exp.getMessage());
			return "Attach: " + exp.getMessage();
		}
		return null;
	}
	
	/**
	 * 执行邮件发送
	 * @param mimeMessage
	 * @param account
	 * @param message
	 * @return
	 */
	private boolean doSend(MimeMessage mimeMessage, UserAccount account, ComMessage message) {
		Transport transport = null;
		SenderHelper senderHelper = null;
		try {
			logger.info("Send mail accountName=" + account.getAccount());
			Properties props = EmailServerUtil.getProperties4Outgoing(account);
			try {
				// Lack of internet is raised as UnknownHostException so that it takes the same
				// connect-failure path.
				if(!NetWorkManager.isInternetReachable()){
					throw new UnknownHostException();
				}

				Session session = null;
				AccountAuthenticator authenticator = new AccountAuthenticator(account);
				// SMTP_AUTH "0" gives a session without an authenticator; "1", any other value or
				// a missing key uses the AccountAuthenticator.
				if(account.getConfig().get("SMTP_AUTH") != null){
					if (account.getConfig().get("SMTP_AUTH").equals("1")){
						session = Session.getInstance(props, authenticator);
					} else{ 
						if (account.getConfig().get("SMTP_AUTH").equals("0")){
							session = Session.getInstance(props, null);
						}else{//如果未定义默认使用验证方式
							session = Session.getInstance(props, authenticator);
						}
					}
				}else{
					session = Session.getInstance(props, authenticator);
				}
				// Registering this provider makes getTransport("smtp") below create an
				// SMTPDataTransport, whose data stream the monitor reads.
				session.setProvider(new Provider(Provider.Type.TRANSPORT, "smtp", SMTPDataTransport.class.getName(), "dordenia", null));
				transport = session.getTransport("smtp");
				if(transport != null){
					// The cast requires the "smtp" transport to be SMTPDataTransport (the session's provider).
					// The helper is created before connect, so monitoring covers the whole
					// transfer.
					senderHelper = new SenderHelper(message, mimeMessage, (SMTPDataTransport)transport);
				}
				transport.connect();
			} catch (Exception exp) {
				logger.error("Send mail connect error!");
				logger.error(OriLog.logStack(exp));
				SendNotify sendNotify = new SendNotify(SendNotify.FAILED, account, message);
				sendNotify.setException(exp);
				pipeHandler.sendNotify(sendNotify);
				return false;
			}

			logger.info("Send mail start......");
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			transport.close();
			logger.info("Send mail success!");
			// The Message-ID and size are stored in the meta before SUCCESS is sent. The size is
			// the helper's serialized byte count (0 if serializing failed), or else getSize, which
			// counts only the content.
			EMailMeta mailMate = (EMailMeta)message.getMsgChnlProperties().get(0).getChannelMeta();
			mailMate.setMailId(mimeMessage.getMessageID()); 
			mailMate.setSize(senderHelper != null ? (int) senderHelper.msgSize : mimeMessage.getSize());
			pipeHandler.sendNotify(new SendNotify(SendNotify.SUCCESS, account, message));
			return true;
		} catch (Exception exp) {  
			// Any exception after connect is reported as CANCELED when the ID is marked, and as
			// FAILED otherwise.
			if (cancelSendMsgIds.contains(message.getMessageId())) {
				logger.info("Send mail canceled!");
				SendNotify sendNotify = new SendNotify(SendNotify.CANCELED, account, message);
				pipeHandler.sendNotify(sendNotify);
			} else {
				logger.error("Send mail error!");
				logger.error(OriLog.logStack(exp));
				SendNotify sendNotify = new SendNotify(SendNotify.FAILED, account, message);
				sendNotify.setException(exp);
				pipeHandler.sendNotify(sendNotify);
			}
			return false;
		} finally {
			if (senderHelper != null) {
				// Zeroing msgSize through closeHelp ends the monitor loop, whether or not a data
				// stream exists.
				senderHelper.closeHelp();
				senderHelper = null;
			}
			// This closes a transport left connected by an exception; on success it was already
			// closed above.
			if (transport != null && transport.isConnected()) {
				try {
					transport.close();
					transport = null;
				} catch (MessagingException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		}
	}
	
	/**
	 * 辅助发送监视类
	 *
	 */
	private class SenderHelper {
		UserAccount account; 										//邮箱账户
		private ComMessage message;							//待发消息
		private SMTPDataTransport transport;							//当前发送通道
		/**
		 * Volatile because closeHelp writes it on the sending thread while the monitor thread
		 * reads it; 0 means unknown or finished.
		 */
		private volatile long msgSize;										//待发消息大小
		/**
		 * Holds the last progress value reported, so a TRANSPORTING event is sent only when the
		 * count changes.
		 */
		private long writtenLen;										//已经发送已的数据大小

		public SenderHelper(ComMessage message, MimeMessage mimeMessage, SMTPDataTransport transport) {
			this.message = message;
			this.transport = transport;
			this.writtenLen = 0;

			// The whole message is serialized in memory once to get the total byte count that the
			// stream's written count is compared against.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mimeMessage.writeTo(baos);
				msgSize = baos.size();
				baos.close();
				baos = null;
			} catch (Exception ex) {
				msgSize = 0;
				logger.error(OriLog.logStack(ex));
			}
			// No monitor runs when the size is unknown.
			if (msgSize > 0) {
				startMonitor();
			}
		}

		public void closeHelp() {
			msgSize = 0;
		}

		/**
		 * Polls every 50 ms on a pool thread. A null stream means DATA has not started or has
		 * ended, and the loop waits until msgSize is 0. For example, with msgSize 20000 and 8000
		 * written, it reports TRANSPORTING(20000, 8000); once 20000 are written, it exits without
		 * a final event.
		 */
		private void startMonitor() {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					checkStop:
					try {
						while (true) {
							Thread.sleep(50L);
							SMTPDataTransport.DataStream dataStream = transport.getDataStream();
							if (dataStream != null) {
								if (msgSize != 0 && msgSize > dataStream.getWrittenLen()) {
									if (cancelSendMsgIds.contains(message.getMessageId())) {
										// Flags the stream for interruption and stops monitoring;
										// doSend reports CANCELED if sendMessage then throws while
										// the ID is still marked.
										transport.getDataStream().setWillInterrupt(true);
										break checkStop;
									}
								} else {
									//发送完成
									break checkStop;
								}
								if (pipeHandler != null && writtenLen != dataStream.getWrittenLen()) {
									SendNotify sendNotify = new SendNotify(SendNotify.TRANSPORTING, null, message);
									sendNotify.setSendProgress(msgSize, dataStream.getWrittenLen());
									pipeHandler.sendNotify(sendNotify);
									writtenLen = dataStream.getWrittenLen();
								}
							} else {
								//发送已结束
								if (msgSize == 0) {
									break checkStop;
								}
							}
						}
					} catch (Exception ex) {
						// Any exception, including an interrupted sleep, ends the monitor and is
						// only logged.
						logger.error(OriLog.logStack(ex));
					}
				}
			});
		}
	}
}
