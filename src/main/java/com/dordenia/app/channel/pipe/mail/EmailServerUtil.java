/*
 * Builds JavaMail Properties for fetching mail (POP3 or IMAP) and for sending it (SMTP) from an
 * account's config map, adding SSL settings, a 10-second connect timeout and, when an HTTP proxy
 * is enabled, a proxy socket factory. The static block sets a system property when the class
 * loads, so base64 decoding errors in mail parsed after that are ignored rather than thrown.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.net.ProxyConfig;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: 邮件协议引擎</p>
 */
public class EmailServerUtil {

	static{
		System.setProperty("mail.mime.base64.ignoreerrors", "true");
	}
	/**
	 * get Properties for incoming mail
	 * @param account
	 * @return
	 */
	public static Properties getProperties4Incoming(UserAccount account){

		Properties props = new Properties();
		//POP3 IMAP
		String type = (String) account.getConfig().get("Mail_Received_Type");
		if (type==null||type.isEmpty())
			type = "POP3";
		String ptlName = type.toLowerCase();
		// Any Receive_Auth other than "none" enables SSL on Receive_Port with no fallback to a
		// plain socket.
		if (!account.getConfig().get("Receive_Auth").equals("none")) {
			// Runs on each call; Security.addProvider returns -1 and changes nothing when a
			// provider of the same name is already installed.
			Security.addProvider(new Provider());
			props.setProperty("mail." + ptlName + ".socketFactory.fallback", "false");
			props.setProperty("mail." + ptlName + ".port", account.getConfig().get("Receive_Port") + "");
			props.setProperty("mail." + ptlName + ".socketFactory.port", account.getConfig().get("Receive_Port") + "");
			props.put("mail." + ptlName + ".ssl.enable", "true");
		}
		// For IMAP, LOGIN and PLAIN authentication are disabled and partial fetch is turned off,
		// so each body is fetched in a single request.
		if (ptlName.equals("imap")) {
			props.setProperty("mail." + ptlName + ".auth.login.disable", "true");
			props.setProperty("mail." + ptlName + ".auth.plain.disable", "true");
			props.setProperty("mail." + ptlName + ".partialfetch", "false");
		}

		// 10000 ms connect timeout. Non-strict address parsing accepts malformed address headers.
		props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");
		props.setProperty("mail.mime.address.strict", "false");
	
		//设置HTTP PROXY
		ProxyConfig proxyConfig = NetWorkManager.getProxyConfig();
		
		// The proxy factory is used only when the proxy is enabled, is of HTTP type and has a host
		// name set.
		if (NetWorkManager.isProxyEnabled() && NetWorkManager.getProxyConfig() != null && proxyConfig.getType() != null 
				&& proxyConfig.getType().equals(ProxyConfig.Type.HTTP) && !StringUtils.isEmpty(proxyConfig.getHostname())){
			props.put("mail." + ptlName + ".socketFactory", new HttpProxySocketFactory());
		}

		return props;
	}

	
	/**
	 * get Properties for outgoing mail
	 * @param account
	 * @return
	 */
	public static Properties getProperties4Outgoing(UserAccount account){
		
		Properties props = new Properties();
		// SMTP_AUTH "1" or a missing value enables auth, "0" disables it, and any other value
		// leaves mail.smtp.auth unset.
		if (account.getConfig().get("SMTP_AUTH") != null) {
			if ("1".equals(account.getConfig().get("SMTP_AUTH"))) {
				props.put("mail.smtp.auth", "true");
			} else if ("0".equals(account.getConfig().get("SMTP_AUTH"))) {
				props.put("mail.smtp.auth", "false");
			}
		} else {
			props.put("mail.smtp.auth", "true");
		}

		props.put("mail.smtp.host", account.getConfig().get("Sent_Server"));
		props.put("mail.transport.protocol", "smtp");

		props.put("mail.smtp.port", account.getConfig().get("Sent_Port") + "");
		String auth = (String) account.getConfig().get("Sent_Auth");
		// "ssl" connects over SSL directly on Sent_Port, while "tls" upgrades a plain connection
		// with STARTTLS. Both check the server identity.
		if (auth != null && "ssl".equalsIgnoreCase(auth)) {
			props.put("mail.smtp.ssl.enable", "true");
			props.put("mail.smtp.socketFactory.port", account.getConfig().get("Sent_Port") + "");
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.smtp.ssl.checkserveridentity", "true");
		} else if ("tls".equalsIgnoreCase(auth)) {
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.ssl.checkserveridentity", "true");
		}
		props.setProperty("mail.smtp.connectiontimeout", "10000");

		
		//设置HTTP PROXY
		ProxyConfig proxyConfig = NetWorkManager.getProxyConfig();
		if (NetWorkManager.isProxyEnabled() && NetWorkManager.getProxyConfig() != null && proxyConfig.getType() != null 
				&& proxyConfig.getType().equals(ProxyConfig.Type.HTTP) && !StringUtils.isEmpty(proxyConfig.getHostname())){
			props.put("mail.smtp.socketFactory", new HttpProxySocketFactory());
		}
		
		
		return props;
	}

}
