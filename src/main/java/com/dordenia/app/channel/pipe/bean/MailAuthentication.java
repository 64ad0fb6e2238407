/*
 * Supplies login credentials to JavaMail whenever a mail session asks its Authenticator for them.
 * The account's SMTP_AUTH_SAMEINFO_POP policy decides whether the separate SMTP account name and
 * password are used or the account's own name and password.
 */
package com.dordenia.app.channel.pipe.bean;

import com.dordenia.app.channel.data.entity.ChannelAccount;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * show the bean for email Authentication
 */
public class MailAuthentication extends Authenticator {
    public MailAuthentication(ChannelAccount ca) {
        this.ca = ca;
    }

    private ChannelAccount ca;

    public ChannelAccount getCa() {
        return ca;
    }

    public void setCa(ChannelAccount ca) {
        this.ca = ca;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        String userName = null;
        String password = null;

        // "0": SMTP uses its own credentials instead of the POP account's
        if ((this.ca.getPolicyByKey("SMTP_AUTH_SAMEINFO_POP") != null) && (this.ca.getPolicyByKey("SMTP_AUTH_SAMEINFO_POP").equals("0"))) {
            userName = this.ca.getPolicyByKey("SMTP_AUTH_ACCOUNTNAME");
            password = this.ca.getPolicyByKey("SMTP_AUTH_PASSWORD");
            return new PasswordAuthentication(userName, password);
        } else {
            // An absent policy, or any value other than "0", falls back to the account's own
            // credentials; ca must be set by now.
            return new PasswordAuthentication(this.ca.getAccountname(), this.ca.getPassword());
        }
    }
}
