/*
 * Polls one channel account's mailbox over POP or IMAP and stores messages not yet received.
 * distrillData loads the account, file system and database from the context, and poll needs them.
 * poll picks the protocol from the account policy, builds JavaMail properties from the first
 * matching incoming protocol (kept in curptl), connects, and picks messages sent since the
 * account's cached timestamp. parse skips messages already known to the pool cache or the
 * database, saves the rest, moves the timestamp forward and marks IMAP messages seen. Errors
 * become a localized notice in toMsgCenter, and cancelReceive can stop the loops.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.business.core.ChnlEventManager;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.pipe.bean.MailAuthentication;
import com.dordenia.app.channel.pipe.core.DistDatabase;
import com.dordenia.app.channel.pipe.core.DistFileSystem;
import com.dordenia.app.channel.pipe.util.EMailParser;
import com.dordenia.app.channel.pipe.util.MsgCache;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

import org.apache.log4j.Logger;

public class EMailReceiving extends AbstractService {
	/**
	 * Null until distrillData runs; hasAccount only reports whether that has happened.
	 */
	private MailAuthentication account = null;
	/**
	 * Shared by both poll paths; each closes it and sets it back to null in its finally block.
	 */
	private Store store;
	final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
	private ChannelAccount ca;
	private DistFileSystem dfs;
	private DistDatabase ddb;

	// 日志
	private Logger logger = OriLog.getLogger("Channel Service");
	/**
	 * Gates the error notice in toMsgCenter and is passed to saveChnlMessage for each stored
	 * message.
	 */
	private boolean needNotifyPoll = false;
	/**
	 * Set only as a side effect of the two property builders, and read by poll_POP and poll_IMAP
	 * to build the store URL, so a builder must run before either poll path.
	 */
	private ChannelProtocol curptl;
	/**
	 * Checked in the search, collection and parse loops; every poll resets it to false when it
	 * ends, so a cancel lasts for at most one poll.
	 */
	private boolean cancelReceive = false;

	public void setNeedNotifyPoll(boolean needNotifyPoll) {
		this.needNotifyPoll = needNotifyPoll;
	}

	public void setCancelReceive(boolean cancelReceive) {
		this.cancelReceive = cancelReceive;
	}

	public boolean hasAccount() {
		if (account == null) {
			return false;
		}
		return true;
	}

	// 根据账户的接收协议(POP)生成会话属性
	private Properties getProperties4Incoming() {
		// Returns on the first protocol whose type is "incoming" and whose name contains "pop";
		// returns null when no definition or no such protocol exists.
		ChannelDef ch = this.ca.getChnldef();
		if (ch == null) {
			return null;
		}
		List<ChannelProtocol> ptls = ch.getProtocols();
		boolean success = false;
		for (int i = 0; i < ptls.size(); i++) {
			ChannelProtocol ptl = ptls.get(i);
			if (success) {
				break;
			}
			if (ptl != null && ptl.getType().equalsIgnoreCase("incoming")) {
				if (ptl.getName() != null && ptl.getName().toLowerCase().contains("pop")) {
					Properties props = new Properties();
					String ptlName = ptl.getName().toLowerCase();
					// Any auth value other than "none" switches to an SSL socket factory on the
					// configured port; otherwise only the timeout is set and the port comes from
					// the URLName. For a protocol named "POP3" the keys look like
					// "mail.pop3.socketFactory.class".
					if (!ptl.getAuth().equalsIgnoreCase("none")) {
						Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
						props.setProperty("mail." + ptlName + ".socketFactory.class", SSL_FACTORY);
						props.setProperty("mail." + ptlName + ".socketFactory.fallback", "false");
						props.setProperty("mail." + ptlName + ".port", "" + ptl.getPort());
						props.setProperty("mail." + ptlName + ".socketFactory.port", "" + ptl.getPort());
					}
					// 10000 ms connect timeout, applied with or without SSL.
					props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");
					curptl = ptl;
					return props;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as the POP builder but matching "imap"; it also sets ssl.enable when
	 * authenticated, and always disables LOGIN and PLAIN authentication and partial fetch.
	 */
	private Properties getProperties4Incoming_imap() {
		ChannelDef ch = this.ca.getChnldef();
		if (ch == null) {
			return null;
		}
		List<ChannelProtocol> ptls = ch.getProtocols();
		boolean success = false;
		for (int i = 0; i < ptls.size(); i++) {
			ChannelProtocol ptl = ptls.get(i);
			if (success) {
				break;
			}
			if (ptl != null && ptl.getType().equalsIgnoreCase("incoming")) {
				if (ptl.getName() != null && ptl.getName().toLowerCase().contains("imap")) {
					Properties props = new Properties();
					String ptlName = ptl.getName().toLowerCase();
					if (!ptl.getAuth().equalsIgnoreCase("none")) {
						Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
						props.setProperty("mail." + ptlName + ".socketFactory.class", SSL_FACTORY);
						props.setProperty("mail." + ptlName + ".socketFactory.fallback", "false");
						props.setProperty("mail." + ptlName + ".port", "" + ptl.getPort());
						props.setProperty("mail." + ptlName + ".socketFactory.port", "" + ptl.getPort());
						props.put("mail." + ptlName + ".ssl.enable", "true");
					}
					props.setProperty("mail." + ptlName + ".auth.login.disable", "true");
					props.setProperty("mail." + ptlName + ".auth.plain.disable", "true");
					props.setProperty("mail." + ptlName + ".partialfetch", "false");
					props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");
					curptl = ptl;
					return props;
				}

			}

		}
		return null;
	}

	public void poll() {
		ChannelDef ch = this.ca.getChnldef();
		if (ch == null) {
			return;
		}
		String type = this.ca.getPolicyByKey("Mail_Received_Type");
		// Only the exact policy value "IMAP" selects IMAP; a missing or different value falls back
		// to POP, which returns early when no POP protocol is defined.
		if (type != null && type.equals("IMAP")) {
			poll_IMAP(getProperties4Incoming_imap());
		} else {
			Properties props = getProperties4Incoming();
			if (props == null) {
				return;
			}
			poll_POP(props);
		}

	}

	private void poll_POP(Properties props) {
		Session session = Session.getInstance(props, null);
		URLName urln = new URLName(curptl.getName().toLowerCase(), curptl.getServer(), curptl.getPort(), null,
				ca.getAccountname(), ca.getPassword());
		Folder folder = null;
		try {
			logger.info("Poll mail POP start......");
			store = session.getStore(urln);
			store.connect();
			logger.info("Poll mail POP connect success!");
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
			logger.info("Poll mail POP getFolder success!");
			// The search window is from this cached timestamp (inclusive) up to one day past now
			// (exclusive).
			Date curDate = MsgCache.getInstance().getAccountTimeStamp(ca);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 1);
			SearchTerm endDateTerm = new SentDateTerm(SentDateTerm.LT, c.getTime());
			SearchTerm startDateTerm = new SentDateTerm(SentDateTerm.GE, curDate);
			SearchTerm dateTerm = new AndTerm(startDateTerm, endDateTerm);
			int messageCount = folder.getMessageCount();
			if (messageCount > 0) {
				int resultPosition = -1;
				// 二分查找第一封发送时间不早于时间戳的邮件
				for (int i = 1, j = messageCount; i <= j;) {
					if (cancelReceive) {
						logger.info("Poll mail POP cancel!");
						break;
					}
					int mid = (i + j) / 2;
					Message message = folder.getMessage(mid);
					if (message.match(dateTerm)) {
						resultPosition = mid;
					}
					Date sentDate = message.getSentDate();
					// A message without a sent date cannot be placed, so the lower bound moves up
					// by one and the search goes on.
					if (sentDate == null) {
						i++;
						continue;
					}
					if (sentDate.before(curDate)) {
						i = mid;
					}
					if (sentDate.after(curDate) || sentDate.equals(curDate)) {
						j = mid;
					}
					// Stops once the bounds meet or are adjacent. If nothing matched yet, j is
					// tried; if the lower bound never moved, message 1 is tried last and takes the
					// place of any earlier result.
					if (i + 1 == j || i == j || i > j) {
						if (resultPosition == -1 && folder.getMessage(j).match(dateTerm)) {
							resultPosition = j;
						}
						if (i == 1 && folder.getMessage(1).match(dateTerm)) {
							resultPosition = 1;
						}
						break;
					}

				}
				// Every message from the found position to the end is taken without checking its
				// date again; parse drops the ones already received.
				if (!cancelReceive && resultPosition >= 0) {
					List<Message> messages = new ArrayList<Message>();
					for (int i = resultPosition; i <= messageCount; i++) {
						if (cancelReceive) {
							logger.info("Poll mail POP cancel!");
							break;
						}
						Message message = folder.getMessage(i);
						messages.add(message);
					}
					if (!cancelReceive && !messages.isEmpty()) {
						logger.info("Poll mail POP parse start!");
						parse(messages.toArray(new Message[messages.size()]), null);
						logger.info("Poll mail POP parse end!");

					}
				}
			}
		} catch (Exception ex) {
			logger.error("Channel Service EMailReceiving poll POP error!" + ex.getMessage());
			toMsgCenter(ex);
		} finally {
			cancelReceive = false;
			if (folder != null) {
				try {
					// false closes without expunging, so no message is deleted.
					folder.close(false);
					folder = null;
				} catch (MessagingException ex) {
				}
			}

			if (store != null) {
				try {
					store.close();
					store = null;
				} catch (MessagingException ex) {
				}
			}

		}

	}

	private void poll_IMAP(Properties props) {
		Session session = Session.getInstance(props, null);
		URLName urln = new URLName(curptl.getName().toLowerCase(), curptl.getServer(), curptl.getPort(), null,
				ca.getAccountname(), ca.getPassword());
		IMAPFolder folder = null;
		try {
			logger.info("Poll mail IMAP start......");
			store = session.getStore(urln);
			store.connect();
			logger.info("Poll mail IMAP connect success!");
			folder = (IMAPFolder) store.getFolder("INBOX");
			// Opened for writing so parse can set the SEEN flag.
			folder.open(Folder.READ_WRITE);
			logger.info("Poll mail IMAP getFolder success!");
			SearchTerm term = null;
			Message[] messages = null;
			// For channel definitions whose name contains "email_qq" every message in the inbox is
			// fetched; others use a server-side search with the same window as POP.
			if (ca.getChnldef().getName().contains("email_qq")) {
				messages = folder.getMessages();
			} else {
				Date curDate = MsgCache.getInstance().getAccountTimeStamp(ca);
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, 1);
				SearchTerm endDateTerm = new SentDateTerm(SentDateTerm.LT, c.getTime());
				SearchTerm startDateTerm = new SentDateTerm(SentDateTerm.GE, curDate);
				term = new AndTerm(startDateTerm, endDateTerm);
				messages = folder.search(term);
			}
			if (messages != null && messages.length > 0) {
				logger.info("Poll mail IMAP parse start!");
				parse(messages, folder);
				logger.info("Poll mail IMAP parse end!");
			}
		} catch (Exception ex) {
			logger.error("Channel Service EMailReceiving poll IMAP error!" + ex.getMessage());
			toMsgCenter(ex);
		} finally {
			cancelReceive = false;
			if (folder != null) {
				try {
					folder.close(false);
					folder = null;
				} catch (MessagingException ex) {
				}
			}

			if (store != null) {
				try {
					store.close();
					store = null;
				} catch (MessagingException ex) {
				}
			}

		}

	}

	/**
	 * Sorts the failure by searching the exception's toString text, in order: unknown host, then
	 * timeout or any text containing "IOException", then authentication failure, else a general
	 * message. Each format takes the account name. The notice is only sent when needNotifyPoll is
	 * set.
	 */
	private void toMsgCenter(Exception ex) {

		String notifyContent = "";
		String retmsg = ex.toString();
		if (retmsg.contains("UnknownHostException")) {

			notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString(
					"Channel_Poll_Error_Content_NetWork"), this.ca.getAccountname());
		} else if (retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException")) {
			notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString(
					"Channel_Poll_Error_Content_ServerErr"), this.ca.getAccountname());
		} else if (retmsg.contains("AuthenticationFailedException")) {
			notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString(
					"Channel_Poll_Error_Content_PassErr"), this.ca.getAccountname());
		} else {
			notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Error_Content"),
					this.ca.getAccountname());
		}

		if (this.needNotifyPoll) {
			ChnlEventManager.getInstance().notifyRecvMsg(notifyContent);
		}
	}

	private void parse(Message[] msgs, IMAPFolder folder) {
		// currentNum counts messages handed to the database; mailAllCount starts at the array
		// length and drops by one for each skipped message, and both are passed to
		// saveChnlMessage. Example: 5 messages where the first 2 are known gives saves with total
		// 3 and counts 1 to 3.
		Integer currentNum = 0;
		if (msgs != null && msgs.length > 0) {
			EMailParser parser = new EMailParser(ca, "dordenia", dfs);
			Integer mailAllCount = msgs.length;
			for (int i = 0; i < msgs.length; i++) {
				try {
					if (cancelReceive) {
						logger.info("Poll mail cancel!");
						break;
					}
					// Reopens a closed folder for writing before the message is read.
					if (!msgs[i].getFolder().isOpen()) {
						msgs[i].getFolder().open(Folder.READ_WRITE);
					}
					String newMsgId = null;
					if (msgs[i] instanceof IMAPMessage) {
						newMsgId = ((IMAPMessage) msgs[i]).getMessageID();

					} else {
						newMsgId = ((MimeMessage) msgs[i]).getMessageID();
					}

					// Without a Message-ID the subject joined with the size is used as the key,
					// e.g. "Hi" and 120 give "Hi120"; a null subject gives "null120".
					if (newMsgId == null || newMsgId.trim().isEmpty()) {
						newMsgId = msgs[i].getSubject() + msgs[i].getSize();
					}
					// Checked before the database query so messages seen earlier are skipped
					// without a lookup.
					if (MsgPoolCache.getInstance().contains(ca, newMsgId)) {
						mailAllCount--;
						continue;
					}

					// A stored record with this ID for the current user means the message was
					// received before.
					ChannelMessageBarathrum cmb = ddb.queryMessageBarathrum(newMsgId, getContext().getUserId());
					if (cmb != null && cmb.getMessageID() != null) {
						mailAllCount--;
						continue;
					} else {
						ChannelMessage chnlmsg = null;
						chnlmsg = parser.parseMessage((MimeMessage) msgs[i], ca.getAccountname(), "inbox",
								(String) null);
						currentNum++;
						// The timestamp moves to this message's sent date only once it is saved.
						if (ddb.saveChnlMessage(chnlmsg, needNotifyPoll, mailAllCount, currentNum, this.ca.getAccountname(), getContext().getUserId())) {
							MsgCache.getInstance().updateAcTimeStamp(ca, chnlmsg.getSentDate());
						}
						// Recorded in the pool even when the save reports failure.
						MsgPoolCache.getInstance().add(ca, chnlmsg.getMessageID());
						// Only the IMAP path passes a folder, so POP messages are never flagged.
						if (folder != null) {
							folder.setFlags(new Message[] { msgs[i] }, new Flags(Flags.Flag.SEEN), true);
						}
					}

				} catch (Exception exp) {
					// A failure on one message is logged and the loop moves on to the next.
					logger.error("Channel Service EmailReceiver parse failed!" + exp.getMessage());
				}
			}
		}
	}

	@Override
	public void distrillData() {
		// Must run before poll, which reads ca, dfs and ddb.
		this.ca = getContext().getAccount();
		this.account = new MailAuthentication(this.ca);
		this.dfs = getContext().getDistFileSystem();
		this.ddb = getContext().getDistDatabase();
	}
}
