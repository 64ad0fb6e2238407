/*
 * Builds JavaMail session Properties from a UserAccount's config map: one method for receiving,
 * with the protocol taken from config and defaulting to POP3, and one for sending over SMTP. Both
 * register an SSL security provider and set an SSL socket factory when the account's auth setting
 * asks for it, and both set a 10000 ms connect timeout. The static block runs once at class load,
 * so base64 decoding errors are ignored JVM-wide for later mail handling.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.Properties;

public class EmailServerUtil {

	private static String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	static {
		System.setProperty("mail.mime.base64.ignoreerrors", "true");
	}

	public static Properties getProperties4Incoming(UserAccount account) {
		Properties props = new Properties();
		String type = (String) account.getConfig().get("Mail_Received_Type");
		if (type == null || type.isEmpty()){
			type = "POP3";
		}
     	// Lowercasing turns "IMAP" into "imap", so keys read like "mail.imap.port", and the imap
     	// checks below compare against this form.
     	String ptlName = type.toLowerCase();
		// Any Receive_Auth value other than "none" switches on the SSL socket factory and an
		// explicit port.
		if (!account.getConfig().get("Receive_Auth").equals("none")) {
		     //ssl
			Security.addProvider(new Provider());
			props.setProperty("mail." + ptlName + ".socketFactory.class", SSL_FACTORY);
			props.setProperty("mail." + ptlName + ".socketFactory.fallback",
					"false");
			props.setProperty("mail." + ptlName + ".port",
					account.getConfig().get("Receive_Port") + "");
			props.setProperty("mail." + ptlName + ".socketFactory.port",
					account.getConfig().get("Receive_Port") + "");
			if (ptlName.equals("imap")) {
				props.put("mail." + ptlName + ".ssl.enable", "true");
			}
		}
		if (ptlName.equals("imap")) {
			props.setProperty("mail." + ptlName + ".auth.login.disable", "true");
			props.setProperty("mail." + ptlName + ".auth.plain.disable", "true");
			props.setProperty("mail." + ptlName + ".partialfetch", "false");
		}
		props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");
		return props;
	}

	public static Properties getProperties4Outgoing(UserAccount account) {
		Properties props = new Properties();
		// SMTP_AUTH "1" or absent turns authentication on, and "0" turns it off; any other value
		// leaves mail.smtp.auth unset.
		if (account.getConfig().get("SMTP_AUTH") != null) {
			if (account.getConfig().get("SMTP_AUTH").equals("1")) {
				props.put("mail.smtp.auth", "true");
			} else if (account.getConfig().get("SMTP_AUTH").equals("0")) {
				props.put("mail.smtp.auth", "false");
			}
		} else {
			props.put("mail.smtp.auth", "true");
		}
		props.put("mail.smtp.host", account.getConfig().get("Sent_Server"));
		props.put("mail.Transport.protocol", "smtp");
		props.put("mail.smtp.port",
				account.getConfig().get("Sent_Port") + "");
		String auth = (String) account.getConfig().get("Sent_Auth");
		// "ssl" opens an SSL socket on Sent_Port from the start, while "tls" upgrades a plain
		// connection with STARTTLS.
		if (auth != null && "ssl".equalsIgnoreCase(auth)) {
			Security.addProvider(new Provider());
			props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
			props.put("mail.smtp.socketFactory.port", account.getConfig().get("Sent_Port") + "");
			props.put("mail.smtp.socketFactory.fallback", "false");
		} else if ("tls".equalsIgnoreCase(auth)) {
			props.put("mail.smtp.starttls.enable", "true");
		}
		props.setProperty("mail.smtp.connectiontimeout", "10000");
		return props;
	}

}
