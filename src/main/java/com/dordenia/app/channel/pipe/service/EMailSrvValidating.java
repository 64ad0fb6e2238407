/*
 * Checks whether a channel account's mail settings work by opening real connections: the incoming
 * test logs into a POP or IMAP store and opens INBOX, and the outgoing test connects an SMTP
 * transport. distrillData must run first, because every test reads the account and authenticator
 * it stores. Each test builds JavaMail Properties from the first matching protocol in the
 * account's channel definition. The incoming builders also leave the chosen protocol in curptl,
 * and testIncoming builds its URL from it. Results come back as a map whose returncode is "1" on
 * success or "0" on failure, with the exception text in returnmsg.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.bean.MailAuthentication;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.sun.mail.imap.IMAPFolder;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;

import org.apache.log4j.Logger;

public class EMailSrvValidating extends AbstractService {
    Logger log = OriLog.getLogger(this.getClass());
    /**
     * Name of the JSSE socket factory class that JavaMail uses for implicit SSL connections, for
     * both SMTP and incoming protocols.
     */
    final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
    final String workdir = System.getProperty("user.dir") +"/temp/";

    /**
     * Authenticator built from the account in distrillData; it is passed to the SMTP session
     * unless the SMTP_AUTH policy is "0".
     */
    private MailAuthentication mailAccount = null;
    private ChannelAccount ca = null;
    /**
     * Protocol picked by the most recent incoming property builder; testIncoming reads its name,
     * server and port, so a builder must set it before the URL is built.
     */
    private ChannelProtocol curptl = null;

    /**
     * Runs the incoming test and returns its map at once if it failed; otherwise the outgoing
     * result is returned, so the caller gets the message of the first stage that failed.
     */
    public Map<String, String> testEmailAcc() {
        Map<String, String> ret = testIncoming();
        if(ret.get("returncode").equals("0"))
            return ret;

        ret = testOutgoing();

        return ret;
    }

    /**
     * True only if the incoming test and then the outgoing test both return code "1"; once the
     * incoming test fails, the outgoing test is not run.
     */
    public Boolean test() {
        Boolean ret = testIncoming().get("returncode").equals("1");

        if(!ret)
            return ret;

        ret = testOutgoing().get("returncode").equals("1");
        return ret;
    }

    /**
     * Builds SMTP properties from the first protocol whose type is "outgoing" (any case) and whose
     * name is set; returns null when the account has no channel definition or no such protocol.
     */
    private Properties getProperties4Outgoing() {
        ChannelDef ch = ca.getChnldef();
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
            if (ptl == null ||
                    !ptl.getType().equalsIgnoreCase("outgoing") || //protocol type must be supported
                    ptl.getName() == null ) {
                continue;
            }

            Properties props = new Properties();
            // The SMTP_AUTH policy overrides the protocol flag: "1" forces authentication on, "0"
            // forces it off, and any other value, or no policy, falls back to the protocol's
            // smtpauth setting.
            if(this.ca.getPolicyByKey("SMTP_AUTH")!=null){
                if(this.ca.getPolicyByKey("SMTP_AUTH").equals("1")){
                    props.put("mail.smtp.auth", "true");
                }else if(this.ca.getPolicyByKey("SMTP_AUTH").equals("0")){
                    props.put("mail.smtp.auth", "false");
                }else{
                    if (ptl.getSmtpauth()) {
                        props.put("mail.smtp.auth", "true");
                    } else {
                        props.put("mail.smtp.auth", "false");
                    }
                }
            }else{
                if (ptl.getSmtpauth()) {
                    props.put("mail.smtp.auth", "true");
                } else {
                    props.put("mail.smtp.auth", "false");
                }
            }

            props.put("mail.smtp.host", ptl.getServer());
            props.put("mail.Transport.protocol", "smtp");
            // Ports are stored as text, so an Integer 465 becomes "465", because JavaMail reads
            // these properties as strings.
            props.put("mail.smtp.port", ""+ptl.getPort().intValue());


            String auth = ptl.getAuth();

            // Auth "ssl" means implicit SSL: the socket factory wraps the connection on the same
            // port, falling back to a plain socket is turned off, and the server certificate name
            // is checked. "tls" instead upgrades a plain connection with STARTTLS, and any other
            // value leaves the connection plain.
            if ("ssl".equalsIgnoreCase(auth)) {
                // Registering the provider again does no harm, because Security.addProvider
                // returns -1 without adding anything when a provider with that name is already
                // installed.
                Security.addProvider(new Provider());
                props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
                props.put("mail.smtp.socketFactory.port", ""+ptl.getPort().intValue());
                props.put("mail.smtp.socketFactory.fallback", "false");
                props.put("mail.smtp.ssl.checkserveridentity", "true");
            } else if ("tls".equalsIgnoreCase(auth)) {
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.ssl.checkserveridentity", "true");
            }
            return props;
        }
        return null;
    }

    /**
     * Connects an SMTP transport using the outgoing properties and a ten-second connection
     * timeout, and reports success if connect() does not throw.
     */
    protected Map<String, String> testOutgoing() {
        Map<String, String> result = new HashMap<>();
        result.put("returncode","1");
        result.put("returnmsg","");
        Boolean ret = true;

        Transport trasp = null;
        log.info("testOutgoing accountName=" + this.ca.getAccountname());

        try{
            Properties props = getProperties4Outgoing();
            props.setProperty("mail.smtp.connectiontimeout", "10000");

            Session session=null;
            // Mirrors the SMTP_AUTH choice made in getProperties4Outgoing: only policy "0" builds
            // the session without an authenticator, and every other case supplies mailAccount.
            if(this.ca.getPolicyByKey("SMTP_AUTH")!=null){
                if(this.ca.getPolicyByKey("SMTP_AUTH").equals("1")){
                    session = Session.getInstance(props,mailAccount);
                }else if(this.ca.getPolicyByKey("SMTP_AUTH").equals("0")){
                    session = Session.getInstance(props,null);
                }else{
                    session = Session.getInstance(props,mailAccount);
                }
            }else{
                session = Session.getInstance(props,mailAccount);
            }
            trasp = session.getTransport("smtp");

            // Called with no arguments, connect takes host and port from the session properties
            // and the credentials from the session's authenticator.
            trasp.connect();
        } catch (Exception exp) {
            log.error("Channel Service testOutgoing error!" + exp.getMessage());
            ret = false;
            result.put("returnmsg",exp.toString());
        } finally {
            if (trasp != null && trasp.isConnected()) {
                try {
                    trasp.close();
                    trasp = null;

                } catch (Exception ex) {
                    log.debug(ex);
                    ret = false;
                }
            }
            result.put("returncode",ret?"1":"0");
            return result;
        }
    }

    /**
     * Picks the first incoming protocol whose name contains "pop" (any case) and keys its
     * properties by the lower-cased name, so a protocol named "POP3" gives keys such as
     * mail.pop3.port.
     */
    private Properties getProperties4Incoming() {
        ChannelDef ch = ca.getChnldef();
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
            if (ptl == null ||
                    !ptl.getType().equalsIgnoreCase("incoming") || //protocol type must be supported
                    ptl.getName() == null ||
                    (!ptl.getName().toLowerCase().contains("pop"))) {
                continue;
            }

            Properties props = new Properties();
            String ptlName = ptl.getName().toLowerCase();

            // Any auth value other than "none" turns on implicit SSL through the socket factory on
            // the protocol port; with "none" only the timeout is set, and the port comes from the
            // URL.
            if (!ptl.getAuth().equalsIgnoreCase("none")) {
                Security.addProvider(new Provider());
                props.setProperty("mail." + ptlName + ".socketFactory.class", SSL_FACTORY);
                props.setProperty("mail." + ptlName + ".socketFactory.fallback", "false");
                props.setProperty("mail." + ptlName + ".port", "" + ptl.getPort());
                props.setProperty("mail." + ptlName + ".socketFactory.port", "" + ptl.getPort());
            }

            props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");

            curptl = ptl;
            return props;
        }
        return null;
    }

    /**
     * Uses the same selection as getProperties4Incoming but matches names containing "imap", and
     * adds settings only IMAP uses.
     */
    private Properties getProperties4Incoming_imap() {
        ChannelDef ch = ca.getChnldef();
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
            if (ptl == null ||
                    !ptl.getType().equalsIgnoreCase("incoming") || //protocol type must be supported
                    ptl.getName() == null ||
                    (!ptl.getName().toLowerCase().contains("imap"))) {
                continue;
            }

            Properties props = new Properties();


            String ptlName = ptl.getName().toLowerCase();

            if (!ptl.getAuth().equalsIgnoreCase("none")) {
                Security.addProvider(new Provider());
                props.setProperty("mail." + ptlName + ".socketFactory.class", SSL_FACTORY);
                props.setProperty("mail." + ptlName + ".socketFactory.fallback", "false");
                props.setProperty("mail." + ptlName + ".port", "" + ptl.getPort());
                props.setProperty("mail." + ptlName + ".socketFactory.port", "" + ptl.getPort());
                props.put("mail." + ptlName + ".ssl.enable", "true");

            }

            // Turns off the LOGIN and PLAIN authentication mechanisms, so JavaMail does not choose
            // either of them for this store.
            props.setProperty("mail." + ptlName + ".auth.login.disable", "true");
            props.setProperty("mail." + ptlName + ".auth.plain.disable", "true");

            props.setProperty("mail." + ptlName + ".partialfetch", "false");
            props.setProperty("mail." + ptlName + ".connectiontimeout", "10000");

            curptl = ptl;

            return props;
        }
        return null;
    }

    /**
     * Logs into the incoming mail store and opens INBOX; the test passes only if both steps finish
     * without an exception.
     */
    protected Map<String, String> testIncoming() {
        Map<String, String> result = new HashMap<>();
        result.put("returncode","1");
        result.put("returnmsg","");

        Boolean ret = true;
        Store store = null;
        log.info("testIncoming accountName=" + this.ca.getAccountname());

        Properties props = null;
        boolean isImap = false;
        String type = this.ca.getPolicyByKey("Mail_Received_Type");
        // Only the exact policy value "IMAP" selects IMAP; a missing policy or any other value,
        // including "imap", uses POP.
        if(type!=null&&type.equals("IMAP")){
            props = getProperties4Incoming_imap();
            isImap = true;
        }else{
            props = getProperties4Incoming();
        }
        try{
            // No authenticator is passed here because the user name and password travel in the
            // URLName built next.
            Session session = Session.getInstance(props, null);
            // Protocol, server and port come from curptl, which the property builder above has
            // just set, and the credentials come from the account.
            URLName urln = new URLName(curptl.getName().toLowerCase(),curptl.getServer(),curptl.getPort(),null,ca.getAccountname(),ca.getPassword() );
            store = session.getStore(urln);
            store.connect();

            {
                Folder folder = null;
                // IMAP opens INBOX read-write and POP opens it read-only; opening the folder is
                // the last check that the login gives access to mail.
                if(isImap){
                    folder = (IMAPFolder)store.getFolder("INBOX");
                    folder.open(Folder.READ_WRITE);
                }else{
                    folder = store.getFolder("INBOX");
                    folder.open(Folder.READ_ONLY);
                }
            }

        } catch(Exception exp) {
            log.error("Channel Service testIncoming error!" + exp.getMessage());
            ret = false;
            result.put("returnmsg",exp.toString());
        }finally{
            // Uses the same close-and-report step as testOutgoing, so an exception while closing
            // also gives returncode "0".
            if(store!=null&&store.isConnected()){
                try {
                    store.close();
                    store = null;

                } catch (Exception ex) {
                    log.debug(ex);
                    ret = false;
                }
            }
            result.put("returncode",ret?"1":"0");
            return result;
        }
    }

    @Override
    public void distrillData() {
        ca = this.getContext().getAccount();
        mailAccount = new MailAuthentication(ca);
    }
}
