/*
 * Supplies JavaMail login credentials for an account, choosing between separate SMTP credentials
 * in the account config and the account's own login.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.UserAccount;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class AccountAuthenticator extends Authenticator {
    private UserAccount account;

    public AccountAuthenticator(UserAccount account) {
        this.account = account;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // Only the exact value "0" selects the separate SMTP_AUTH_ACCOUNTNAME and
        // SMTP_AUTH_PASSWORD entries; a missing key or any other value falls back to the account's
        // own name and password.
        if (null != account.getConfig().get("SMTP_AUTH_SAMEINFO_POP")
                && account.getConfig().get("SMTP_AUTH_SAMEINFO_POP").equals("0")) {
            String username = (String) account.getConfig().get("SMTP_AUTH_ACCOUNTNAME");
            String password = (String) account.getConfig().get("SMTP_AUTH_PASSWORD");
            return new PasswordAuthentication(username, password);
        } else {
            return new PasswordAuthentication(account.getAccount(), account.getPassword());
        }
    }

}
