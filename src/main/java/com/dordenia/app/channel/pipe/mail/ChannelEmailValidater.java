/*
 * Tests an account by opening the incoming store and its INBOX, then connecting to the SMTP
 * server. The result map holds "returncode" as "1" for success or "0" for failure, and "returnmsg"
 * holds the exception text or is empty. The outgoing test is skipped when the incoming test fails.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.platform.util.log.OriLog;
import com.sun.mail.imap.IMAPFolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;

import org.apache.log4j.Logger;

/**
 * 账户校验类
 *
 */
public class ChannelEmailValidater {
	Logger logger = OriLog.getLogger(this.getClass());
	
	/**
	 * 执行收发校验
	 * @param account
	 * @return
	 */
	public Map<String, String> connectTest(UserAccount account) {
		Map<String, String> ret = testIncoming(account);
		// A failed incoming test is returned as is, so its returnmsg describes the receive side.
		if (ret.get("returncode").equals("0")) {//接收校验失败
			return ret;
		}
		return testOutgoing(account);
	}

	/**
	 * 执行发送校验
	 * @param account
	 * @return
	 */
	protected Map<String, String> testOutgoing(UserAccount account) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("returncode", "1");
		result.put("returnmsg", "");
		Boolean ret = true;
		Transport trasp = null;
		logger.info("testOutgoing accountName=" + account.getAccount());
		Properties props = EmailServerUtil.getProperties4Outgoing(account);
		//增加发送的超时限制为10秒弹回
		props.setProperty("mail.smtp.connectiontimeout", "10000");
		try {
			Session session = null;  
	
			AccountAuthenticator authenticator = new AccountAuthenticator(account);
			
			// Same rule as the sender: "0" connects without an authenticator, and every other
			// value or a missing key authenticates.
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
	
			trasp = session.getTransport("smtp");
			
				trasp.connect();
	
		} catch (Exception exp) {
			logger.error("Test outgoing failed.", exp);
			ret = false;
			result.put("returnmsg", exp.toString());
		} finally {
	
			if (trasp != null && trasp.isConnected()) {
				try {
					trasp.close();
					trasp = null;
				} catch (Exception ex) {
					logger.debug(ex);
					// A failure while closing also gives returncode "0" but leaves returnmsg
					// empty.
					ret = false;
				}
			}
			result.put("returncode", ret ? "1" : "0");
			return result;
		}
	}

	/**
	 * 执行接收校验
	 * @param account
	 * @return
	 */
	protected Map<String, String> testIncoming(UserAccount account) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("returncode", "1");
		result.put("returnmsg", "");
		Boolean ret = true;
		Store store = null;
		logger.info("testIncoming accountName=" + account.getAccount());
		Properties props = null;
		String type = (String) account.getConfig().get("Mail_Received_Type");
		boolean isImap = false;
		// A missing type means POP3. Any value other than "IMAP" is lowercased and used as the
		// store protocol, so "POP3" becomes "pop3".
		if (type == null || type.isEmpty()) {
			type = "POP3";
		} else if (type.equals("IMAP")) {
			isImap = true;
		}
		props = EmailServerUtil.getProperties4Incoming(account);
		try {
			Session session = Session.getInstance(props, null);
			// The port must be stored as an Integer; any other type throws, and the catch reports
			// it as a failure.
			URLName urln = new URLName(type.toLowerCase(), (String) account.getConfig().get("Receive_Server"), (Integer) account.getConfig().get("Receive_Port"), null, account.getAccount(), account.getPassword());
			store = session.getStore(urln);
			store.connect();
			Folder folder = null;
			// An IMAP inbox is opened read-write, while others are opened read-only.
			if (isImap) {
				folder = ((IMAPFolder) store.getFolder("INBOX"));
				folder.open(Folder.READ_WRITE);
			} else {
				folder = store.getFolder("INBOX");
				folder.open(Folder.READ_ONLY);
			}			
		} catch (Exception exp) {
			logger.error("Test incoming failed.", exp);
			ret = false;
			result.put("returnmsg", exp.toString());
		} finally {
	
			if (store != null && store.isConnected()) {
				try {
					store.close();
					store = null;
				} catch (Exception ex) {
					logger.debug(ex);
					ret = false;
				}
			}
			result.put("returncode", ret ? "1" : "0");
			return result;
		}
	}

}
