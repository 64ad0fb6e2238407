/*
 * Backs an email-account edit form: it keeps the account's top-level fields and its config map as
 * two JSON objects, derives server, auth and port defaults from a per-domain ChannelDef, checks
 * each edit and reports to Swing ChangeListeners. initData must run first, because it builds both
 * JSON objects, loads the channel definitions and the existing accounts, and picks curDef. After
 * that the view calls setValue and getValue per field, then checkInput, then save, which may run a
 * connection test before storing the ChannelDef and the account. Problems collect in the tips set,
 * curTip names the one to show, and each state change arrives as a ChangeEvent whose source is an
 * AccountEditEvent constant.
 */
package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.JsonUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Not thread-confined by any lock: the JSON objects, the tips set and the listener list are plain
 * fields mutated directly by every public method.
 */
public class MailAccountEditModel {


    /**
     * Passed as the source of each ChangeEvent, so listeners switch on event.getSource() to know
     * which part of the form to refresh.
     */
    public static enum AccountEditEvent {
        INIT_SHOW, SERVER_CHANGE, SMTP_AUTH_CHANGE, NAME_CHANGE, CANCEL, SAVED, CONNECTING, TIP
    }

    /**
     * Declaration order is the display priority: fireCurInputErrs walks values() from the top and
     * shows the first constant still in tips, so reordering these changes which error the user
     * sees. OK is only ever set as curTip, never stored in tips.
     */
    public static enum TipType {
        ACCOUNTNULL, ACCOUNTFORMATERR, ACCOUNTEXIST, ACCOUNTISEXIST, CANNOTVALIDATE, PASSNULLERR, PASSERR, NETWORKERR, RECEIVESEVERERR, RECEIVEPORTERR, SENDSEVERERR, SENDPORTERR, IMAP_163, UNKNOWN, OK
    }


    public static String FIELD_ACCOUNT = "account";
    public static String FIELD_PASSWORD = "password";
    public static String FIELD_NAME = "name";
    /**
     * Any key containing this prefix is routed to configValues with everything up to the first dot
     * removed, e.g. "config.Re-Fw-Type" reads and writes the config entry "Re-Fw-Type". The test
     * is contains, not startsWith.
     */
    public static String CONFIG_PREFIX = "config.";

    private Logger logger = OriLog.getLogger(MailAccountEditModel.class);
    private UserAccount account;
    private List<ChannelDef> channelDefs;
    private boolean forInit;

    /**
     * Top-level account properties (account, password, name, id and so on) as produced by
     * JsonUtil.entityToJson; save turns it back into a UserAccount.
     */
    private JSONObject singleValues;
    /**
     * Mutable copy of the account's config map; save writes it back with getMap().
     */
    private JSONObject configValues;
    /**
     * Auth value to restore when the receive-security toggle is switched back on;
     * refreshAccSeverConfigs and changeReceiveType set it from the protocol, mapping "none" to
     * "ssl" so turning the toggle on never writes "none".
     */
    private String oldReceiveAuth = "ssl";
    private String oldSendAuth = "ssl";
    private List<ChangeListener> listeners;
    private ChannelDef curDef;

    /**
     * Every validation problem still unresolved; entries are removed per field in verification and
     * cleared wholesale in fireTestErr.
     */
    private Set<TipType> tips;
    private TipType curTip;
    /**
     * Message text from the last connection test or an empty string when the network is
     * unreachable; fireTestErr picks a tip by searching it for exception names.
     */
    private String testErr;

    /**
     * When false, setValue ignores the edit and only re-announces the current errors.
     */
    private boolean needSet;
    /**
     * Snapshot of stored accounts used for duplicate checks and for comparing an edited account
     * against its saved state; checkInput refreshes it.
     */
    private List<UserAccount> curAccounts;
    /**
     * Set by cancel; save checks it after the connection test returns, so a cancel pressed while
     * connecting stops the save.
     */
    private boolean canceled;

    /**
     * A null account is replaced by an empty one, whose null id makes the rest of the model treat
     * it as a new account.
     */
    public MailAccountEditModel(UserAccount account, boolean forInit) {
        if (account == null) {
            account = new UserAccount();
        }
        this.account = account;
        this.forInit = forInit;
        listeners = new ArrayList<ChangeListener>();
        tips = new HashSet<TipType>();
        needSet = true;
        canceled = false;
    }

    /**
     * Order matters: the optional address fill-in must happen before entityToJson, and channelDefs
     * must be loaded before getCurDef or refreshAccSeverConfigs loop over it.
     */
    public void initData() {

        // Only in the first-run flow, and only when no address is set yet, the current user's mail
        // address is taken as the starting value.
        if (forInit && account.getAccount() == null) {
            String accountName = PipsUserManageService.getInstance().getCurrentUser().getMailAdd();
            account.setAccount(accountName);
        }
        channelDefs = ChannelProcessor.getChannelDefs();
        curAccounts = ChannelProcessor.getAccounts();

        singleValues = JsonUtil.entityToJson(account);
        configValues = new JSONObject(account.getConfig());
        // New accounts get a derived display name, default config and server settings; existing
        // accounts keep their stored config and only need curDef picked for later port lookups and
        // the save.
        if (account.getId() == null) {
            try {
                singleValues.put(FIELD_NAME, ChannelMailUtil.extractName(account.getAccount()));
                intiConfig();
                refreshAccSeverConfigs();
            } catch (JSONException e) {
                logger.error(e);
            }
        } else {
            getCurDef();
        }
        fireModelChanged(new ChangeEvent(AccountEditEvent.INIT_SHOW));
    }

    /**
     * Seeds a new account's config with defaults: POP3 receiving, automatic receive every "5",
     * alerts on, SMTP authentication reusing the receive credentials, and both save paths set to
     * the processor's default save path. Existing keys are overwritten, so it is only called for
     * accounts without an id.
     */
    private void intiConfig() {
        try {
            configValues.put("CHANNELACCOUNT_POLL_HIS_MONTH", "1");

            configValues.put("Mail_Received_Type", "POP3");
            configValues.put("Receive-Auto", "1");
            configValues.put("Receive-Auto-Interval", "5");
            configValues.put("Receive-Alert", "1");
            configValues.put("Receive-Auto-Receipt", "0");
            configValues.put("Receive-Auto-Receipt-Content", "");
            configValues.put("Re-Fw-Type", "1");
            configValues.put("Re-Fw-Attach", "1");
            configValues.put("New-Mail-Font", "0");
            configValues.put("New-Mail-Signature", "");

            String defaultPercPath = ChannelProcessor.getDefaultSavePath();
            configValues.put("Save-Mail-Content-Path", defaultPercPath);
            configValues.put("Save-Mail-Attach--Path", defaultPercPath);
            configValues.put("SAVE_AUTO_TODO", "1");

            configValues.put("SAVE_AUTO_TODO_PATH", "[1][1007][1138][1416]");

            configValues.put("SMTP_AUTH", "1");
            configValues.put("SMTP_AUTH_SAMEINFO_POP", "1");
            configValues.put("SMTP_AUTH_ACCOUNTNAME", "");
            configValues.put("SMTP_AUTH_PASSWORD", "");

        } catch (JSONException e) {
            logger.error(e);
        }
    }

    /**
     * Returns false and changes nothing when the address's domain equals the cached curDef's
     * domain, so retyping the local part does not wipe servers the user edited; otherwise reloads
     * curDef and copies the receive protocol matching Mail_Received_Type and the SMTP protocol
     * into the config.
     */
    private boolean refreshAccSeverConfigs() {
        String domain = ChannelMailUtil.getDomain(singleValues.optString(FIELD_ACCOUNT));
        if (curDef != null && domain.equals(curDef.getDomain())) {
            return false;
        }
        getCurDef();
        // A domain with no definition still works here, because getCurDef then builds POP3, IMAP
        // and SMTP defaults, so the loop always has protocols to copy.
        for (ChannelProtocol protocol : curDef.getProtocols()) {
            try {
                if (protocol.getName().equals(configValues.optString("Mail_Received_Type"))) {
                    configValues.put("Receive_Server", protocol.getServer());
                    configValues.put("Receive_Auth", protocol.getAuth());
                    oldReceiveAuth = protocol.getAuth().equals("none") ? "ssl" : protocol.getAuth();
                    configValues.put("Receive_Port", protocol.getPort());
                }

                if (protocol.getName().equals("SMTP")) {
                    configValues.put("Sent_Server", protocol.getServer());
                    configValues.put("Sent_Auth", protocol.getAuth());
                    oldSendAuth = protocol.getAuth().equals("none") ? "ssl" : protocol.getAuth();
                    configValues.put("Sent_Port", protocol.getPort());
                }
            } catch (JSONException ex) {
                logger.error(ex);
            }
        }
        return true;
    }

    /**
     * Called after Mail_Received_Type changes; copies the first protocol whose name matches the
     * new type into the receive fields and leaves the send fields untouched, then asks the view to
     * redraw the server section.
     */
    private void changeReceiveType() {
        for (ChannelProtocol protocol : curDef.getProtocols()) {
            try {
                if (protocol.getName().equals(configValues.optString("Mail_Received_Type"))) {
                    configValues.put("Receive_Server", protocol.getServer());
                    configValues.put("Receive_Auth", protocol.getAuth());
                    oldReceiveAuth = protocol.getAuth().equals("none") ? "ssl" : protocol.getAuth();
                    configValues.put("Receive_Port", protocol.getPort());
                    break;
                }
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        fireModelChanged(new ChangeEvent(AccountEditEvent.SERVER_CHANGE));
    }

    /**
     * Copies a definition field by field so edits made to curDef in save do not reach the entries
     * in channelDefs; content types, actions and the extension map get new containers, while
     * protocols come from getProtocolsClone.
     */
    private ChannelDef getDefClone(ChannelDef channelDef) {
        ChannelDef clone = new ChannelDef();
        clone.setName(channelDef.getName());
        clone.setVendor(channelDef.getVendor());
        clone.setType(channelDef.getType());
        clone.setStatus(channelDef.getStatus());
        clone.setDomain(channelDef.getDomain());
        clone.setPort(channelDef.getPort());

        clone.setProtocols(channelDef.getProtocolsClone());
        if (channelDef.getContentType() != null) {
            clone.setContentType(new ArrayList<>());
            clone.getContentType().addAll(channelDef.getContentType());
        }

        if (channelDef.getActions() != null) {
            clone.setActions(new ArrayList<>());
            clone.getActions().addAll(channelDef.getActions());
        }

        clone.setPolicy(channelDef.getPolicy());
        if (channelDef.getExtension() != null) {
            clone.setExtension(new HashMap<>());
            clone.getExtension().putAll(channelDef.getExtension());
        }

        return clone;

    }

    /**
     * Picks curDef by comparing the address's domain with each definition's domain, using a copy
     * of the first match. With no match it builds a generic email definition: POP3 on 110, IMAP on
     * 143 and SMTP on 25, all with auth "none", with server names formed by prefixing pop., imap.
     * and smtp. to the domain, or empty when the domain is empty.
     */
    private void getCurDef() {
        String emailAddress = singleValues.optString(FIELD_ACCOUNT);
        String domain = ChannelMailUtil.getDomain(emailAddress);

        for (ChannelDef channelDef : channelDefs) {
            if (channelDef.getDomain().equals(domain)) {
                curDef = getDefClone(channelDef);
                return;
            }
        }
        if (curDef == null) {
            curDef = new ChannelDef();
        }
        ChannelDef channelDef = new ChannelDef();
        int atPosition = emailAddress.indexOf(64);
        int dotPosition = emailAddress.indexOf(46, atPosition);
        String channelVendor = emailAddress.substring(atPosition + 1,
                dotPosition == -1 ? emailAddress.length() : dotPosition);
        channelDef.setName("email_" + domain);
        channelDef.setVendor(ChannelMailUtil.getEmailVendor(channelVendor));
        channelDef.setType(ChannelType.EMAIL);
        channelDef.setStatus("running");
        channelDef.setDomain(domain);
        ChannelProtocol pop = new ChannelProtocol();
        pop.setName("POP3");
        pop.setServer(domain.isEmpty() ? "" : "pop." + domain);
        pop.setType("incoming");
        pop.setPort(110);
        pop.setAuth("none");

        ChannelProtocol imap = new ChannelProtocol();
        imap.setName("IMAP");
        imap.setServer(domain.isEmpty() ? "" : "imap." + domain);
        imap.setType("incoming");
        imap.setPort(143);
        imap.setAuth("none");

        ChannelProtocol smtp = new ChannelProtocol();
        smtp.setName("SMTP");
        smtp.setServer(domain.isEmpty() ? "" : "smtp." + domain);
        smtp.setType("outgoing");
        smtp.setPort(25);
        smtp.setSmtpauth(true);
        smtp.setAuth("none");
        List<ChannelProtocol> protocols = new ArrayList<>();
        protocols.add(pop);
        protocols.add(imap);
        protocols.add(smtp);
        channelDef.setProtocols(protocols);
        curDef = channelDef;
    }

    public boolean isForInit() {
        return forInit;
    }

    public UserAccount getAccount() {
        return account;
    }

    public boolean isNeedSet() {
        return needSet;
    }

    public void setNeedSet(boolean needSet) {
        this.needSet = needSet;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Central entry for every form edit. An unchanged value only re-runs validation, so focus-out
     * events still refresh the tip without mutating state. Auth toggles arrive as "true"/"false"
     * and are stored as the remembered auth or "none"; ports are parsed to integers, and a
     * non-numeric port is caught below as a port tip instead of being stored.
     */
    public void setValue(String key, String value) {
        if (!needSet) {
            fireCurInputErrs();
            return;
        }
        if (getValue(key).equals(value)) {
            verification(key, value);
            return;
        }

        // Fired before the value is stored, so a listener reacting to this event still reads the
        // previous value through getValue.
        if (key.contains("SMTP_AUTH")) {
            fireModelChanged(new ChangeEvent(AccountEditEvent.SMTP_AUTH_CHANGE));
        }

        try {
            if (key.contains(CONFIG_PREFIX)) {

                if (key.contains("Receive_Auth")) {
                    configValues.put("Receive_Auth", value.equals("true") ? oldReceiveAuth : "none");
                    refreshPort(key, value);
                } else if (key.contains("Receive_Port")) {
                    // An empty port is not stored; the old number stays in the config while
                    // verification flags the field as empty.
                    if (!value.isEmpty()) {
                        configValues.put("Receive_Port", Integer.valueOf(value));
                    }
                } else if (key.contains("Sent_Auth")) {
                    configValues.put("Sent_Auth", value.equals("true") ? oldSendAuth : "none");
                    refreshPort(key, value);
                } else if (key.contains("Sent_Port")) {
                    if (!value.isEmpty()) {
                        configValues.put("Sent_Port", Integer.valueOf(value));
                    }
                } else {
                    configValues.put(key.substring(key.indexOf(".") + 1), value);
                }
            } else {
                // Renaming follows the address only when the derived name actually changes, so a
                // name the user typed by hand is kept while the address part it came from stays
                // the same.
                if (key.equals(FIELD_ACCOUNT)) {
                    String newName = ChannelMailUtil.extractName(value);
                    if (!newName.equals(ChannelMailUtil.extractName(getValue(key)))) {
                        singleValues.put(FIELD_NAME, newName);
                        fireModelChanged(new ChangeEvent(AccountEditEvent.NAME_CHANGE));
                    }
                }
                singleValues.put(key, value);
            }

            // An address change whose domain differs from curDef reloads every server setting, so
            // stale server and port errors are dropped; a receive-type change reloads only the
            // receive side.
            if (key.equals(FIELD_ACCOUNT) && refreshAccSeverConfigs()) {
                fireModelChanged(new ChangeEvent(AccountEditEvent.SERVER_CHANGE));
                tips.remove(TipType.RECEIVESEVERERR);
                tips.remove(TipType.RECEIVEPORTERR);
                tips.remove(TipType.SENDSEVERERR);
                tips.remove(TipType.SENDPORTERR);
            } else if (key.contains("Mail_Received_Type")) {
                changeReceiveType();
            }
            verification(key, value);
        } catch (JSONException ex) {
            logger.error(ex);
        } catch (NumberFormatException ex) {
            // Only the two port branches call Integer.valueOf, so any key not containing
            // Receive_Port must be the send port.
            curTip = key.contains("Receive_Port") ? TipType.RECEIVEPORTERR : TipType.SENDPORTERR;
            tips.add(curTip);
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
        }
    }

    /**
     * First sets a conventional port for the new security state (POP3 995 or 110, other receive
     * types 993 or 143, SMTP 465 or 25), then lets a protocol in curDef with the same name and
     * auth override it. Example: receive type IMAP with auth switched on and oldReceiveAuth "ssl"
     * gives 993 unless curDef holds an IMAP entry with auth "ssl" and another port.
     */
    private void refreshPort(String key, String value) {
        try {
            if (key.contains("Receive_Auth")) {
                if (value.equals("true")) {
                    if (configValues.optString("Mail_Received_Type").equals("POP3")) {
                        configValues.put("Receive_Port", 995);
                    } else {
                        configValues.put("Receive_Port", 993);
                    }
                } else {
                    if (configValues.optString("Mail_Received_Type").equals("POP3")) {
                        configValues.put("Receive_Port", 110);
                    } else {
                        configValues.put("Receive_Port", 143);
                    }
                }

                for (ChannelProtocol rePro : curDef.getProtocols()) {
                    if (rePro.getName().equals(configValues.optString("Mail_Received_Type"))
                            && rePro.getAuth().equals(configValues.optString("Receive_Auth"))) {
                        configValues.put("Receive_Port", rePro.getPort());
                        break;
                    }
                }
            } else if (key.contains("Sent_Auth")) {
                if (value.equals("true")) {
                    configValues.put("Sent_Port", 465);
                } else {
                    configValues.put("Sent_Port", 25);
                }
                for (ChannelProtocol rePro : curDef.getProtocols()) {
                    if (rePro.getName().equals("SMTP") && rePro.getAuth().equals(configValues.optString("Sent_Auth"))) {
                        configValues.put("Sent_Port", rePro.getPort());
                        break;
                    }
                }
            }
            fireModelChanged(new ChangeEvent(AccountEditEvent.SERVER_CHANGE));
        } catch (JSONException e) {
            logger.error(e);
        }
    }

    /**
     * Clears only the tips belonging to the edited field, then re-adds at most one. A new tip is
     * shown at once; otherwise fireCurInputErrs shows the highest-priority remaining tip or OK.
     */
    private void verification(String key, String value) {
        boolean hasNewTip = false;

        if (key.equals(FIELD_ACCOUNT)) {
            tips.remove(TipType.ACCOUNTNULL);
            tips.remove(TipType.ACCOUNTFORMATERR);
            tips.remove(TipType.ACCOUNTEXIST);

            if (value.isEmpty()) {
                tips.add(TipType.ACCOUNTNULL);
                curTip = TipType.ACCOUNTNULL;
                hasNewTip = true;
            } else if (!IsEmail.isEmail().matches(value)) {
                tips.add(TipType.ACCOUNTFORMATERR);
                curTip = TipType.ACCOUNTFORMATERR;
                hasNewTip = true;
            } else if (checkExists(value)) {
                tips.add(TipType.ACCOUNTEXIST);
                curTip = TipType.ACCOUNTEXIST;
                hasNewTip = true;
            }
        } else if (key.equals(FIELD_PASSWORD)) {
            tips.remove(TipType.PASSNULLERR);

            if (value.isEmpty()) {
                tips.add(TipType.PASSNULLERR);
                curTip = TipType.PASSNULLERR;
                hasNewTip = true;
            }
        } else if (key.equals(FIELD_NAME)) {
            tips.remove(TipType.ACCOUNTISEXIST);
        } else if (key.contains("Receive_Server")) {
            tips.remove(TipType.RECEIVESEVERERR);
            if (value.isEmpty()) {
                tips.add(TipType.RECEIVESEVERERR);
                curTip = TipType.RECEIVESEVERERR;
                hasNewTip = true;
            }
        } else if (key.contains("Receive_Port")) {
            tips.remove(TipType.RECEIVEPORTERR);
            if (value.isEmpty()) {
                tips.add(TipType.RECEIVEPORTERR);
                curTip = TipType.RECEIVEPORTERR;
                hasNewTip = true;
            }
        } else if (key.contains("Sent_Server")) {
            tips.remove(TipType.SENDSEVERERR);
            if (value.isEmpty()) {
                tips.add(TipType.SENDSEVERERR);
                curTip = TipType.SENDSEVERERR;
                hasNewTip = true;
            }
        } else if (key.contains("Sent_Port")) {
            tips.remove(TipType.SENDPORTERR);
            if (value.isEmpty()) {
                tips.add(TipType.SENDPORTERR);
                curTip = TipType.SENDPORTERR;
                hasNewTip = true;
            }
        } else if (key.contains("Mail_Received_Type")) {
            tips.remove(TipType.RECEIVESEVERERR);
            tips.remove(TipType.RECEIVEPORTERR);
        }

        if (hasNewTip) {
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
        } else {
            fireCurInputErrs();
        }
    }

    /**
     * Edited existing accounts are never reported as duplicates of themselves because any account
     * with an id skips the scan; new addresses must match an existing account string exactly, with
     * no case folding.
     */
    private boolean checkExists(String acc) {
        if (account.getId() != null) {
            return false;
        } else {
            for (UserAccount userAccount : curAccounts) {
                if (userAccount.getAccount().equals(acc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With several tips pending, the earliest in TipType order wins: a set holding PASSNULLERR and
     * ACCOUNTNULL shows ACCOUNTNULL. An empty set reports OK.
     */
    public void fireCurInputErrs() {
        if (!tips.isEmpty()) {

            for (TipType tip : TipType.values()) {
                if (tips.contains(tip)) {
                    curTip = tip;
                    fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
                    return;
                }
            }

        } else {
            curTip = TipType.OK;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
        }

    }

    public TipType getCurTip() {
        return curTip;
    }

    /**
     * Mirrors the conversions in setValue: auth entries read back as "true" unless they are "none"
     * or absent, and ports read back as their integer text, "0" when missing. Missing plain
     * entries read as an empty string, which setValue's equality check relies on.
     */
    public String getValue(String key) {
        if (key.contains(CONFIG_PREFIX)) {
            if (key.contains("Receive_Auth")) {
                return configValues.optString("Receive_Auth", "none").equals("none") ? "false" : "true";
            } else if (key.contains("Receive_Port")) {
                return configValues.optInt("Receive_Port") + "";
            } else if (key.contains("Sent_Auth")) {
                return configValues.optString("Sent_Auth", "none").equals("none") ? "false" : "true";
            } else if (key.contains("Sent_Port")) {
                return configValues.optInt("Sent_Port") + "";
            }
            return configValues.optString(key.substring(key.indexOf(".") + 1), "");
        } else {
            return singleValues.optString(key, "");
        }
    }

    public Set<TipType> getTips() {
        return tips;
    }

    /**
     * Stops at the first failure so only one tip fires per call. Existing accounts are reloaded
     * first so the duplicate check sees accounts added elsewhere since initData; an empty display
     * name is filled from the address rather than reported.
     */
    public void checkInput() {
        if (getValue(FIELD_ACCOUNT).isEmpty()) {
            tips.add(TipType.ACCOUNTNULL);
            curTip = TipType.ACCOUNTNULL;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
            return;
        } else {
            curAccounts = ChannelProcessor.getAccounts();
            if (checkExists(getValue(FIELD_ACCOUNT))) {
                tips.add(TipType.ACCOUNTEXIST);
                curTip = TipType.ACCOUNTEXIST;
                fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
                return;
            }
        }

        if (getValue(FIELD_PASSWORD).isEmpty()) {
            tips.add(TipType.PASSNULLERR);
            curTip = TipType.PASSNULLERR;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
            return;
        }

        if (getValue(FIELD_NAME).isEmpty()) {
            try {
                singleValues.put(FIELD_NAME, ChannelMailUtil.extractName(getValue(FIELD_ACCOUNT)));
                fireModelChanged(new ChangeEvent(AccountEditEvent.NAME_CHANGE));
            } catch (JSONException e) {
                logger.error(e);
            }
        }

    }

    /**
     * Sequence: rebuild the entity from singleValues, reject a name/address clash, add a signature
     * to new accounts, attach the config, run a connection test when needed, write the edited
     * servers into curDef, store a copy of curDef, then add or update the account. Any failure
     * returns early with a tip and nothing stored.
     */
    public void save() {
        canceled = false;
        account = JsonUtil.jsonToEntity(singleValues, UserAccount.class);

        if (ChannelProcessor.searchAccountExists(account.getName(), account.getAccount()) != null) {
            tips.add(TipType.ACCOUNTISEXIST);
            curTip = TipType.ACCOUNTISEXIST;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
            return;
        }

        // New accounts get a default signature of a dashed rule, a newline and the address,
        // replacing the empty signature from intiConfig.
        if (account.getId() == null) {
            StringBuilder signatureSb = new StringBuilder(1024);
            signatureSb.append("--------------------------------------------------------------------");
            signatureSb.append("\n");
            signatureSb.append(account.getAccount());
            try {
                configValues.put("New-Mail-Signature", signatureSb.toString());
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        account.setConfig(configValues.getMap());

        account.setChannelType(ChannelType.EMAIL);

        if (isNeedConnectTest()) {

            // An unreachable network is reported through fireTestErr with an empty message, which
            // matches none of its patterns and so shows CANNOTVALIDATE.
            if (!NetWorkManager.isInternetReachable()) {
                testErr = "";
                fireTestErr();
                return;
            }

            fireModelChanged(new ChangeEvent(AccountEditEvent.CONNECTING));
            JSONObject result = ChannelProcessor.connectTest(account);

            // The test result is read from "returncode", defaulting to "1" when absent; a code of
            // "0" or a cancel during the blocking call ends the save with returnmsg shown as the
            // error.
            if (canceled || result.optString("returncode", "1").equals("0")) {
                testErr = result.optString("returnmsg", "");
                fireTestErr();
                return;
            }
        }

        // Copies the edited receive fields onto the protocol named by Mail_Received_Type and the
        // send fields onto SMTP, so the stored definition carries what the user confirmed.
        for (ChannelProtocol protocol : curDef.getProtocols()) {
            if (protocol.getName().equals(configValues.optString("Mail_Received_Type"))) {
                protocol.setServer(configValues.optString("Receive_Server"));
                protocol.setAuth(configValues.optString("Receive_Auth"));
                protocol.setPort(configValues.optInt("Receive_Port"));
            }
            if (protocol.getName().equals("SMTP")) {
                protocol.setServer(configValues.optString("Sent_Server"));
                protocol.setAuth(configValues.optString("Sent_Auth"));
                protocol.setPort(configValues.optInt("Sent_Port"));
            }
        }

        ChannelProcessor.saveChannelDef(getDefClone(curDef));

        // After an update the model reloads itself from a clone of the saved account, so
        // curAccounts and the JSON state match what was stored before SAVED is announced.
        if (account.getId() == null) {
            ChannelProcessor.addAccount(account);
        } else {
            ChannelProcessor.updateAccount(account);
            account = account.clone();
            initData();
        }
        fireModelChanged(new ChangeEvent(AccountEditEvent.SAVED));
    }

    /**
     * New accounts always need a test; an existing one needs it only when its password or any of
     * the receive type, receive and send server, auth or port entries differ from the stored copy
     * in curAccounts. Edits such as the display name or signature skip the test.
     */
    public boolean isNeedConnectTest() {
        if (account.getId() == null) {
            return true;
        }
        for (UserAccount userAccount : curAccounts) {
            if (userAccount.getId().equals(account.getId())) {
                if (!userAccount.getPassword().equals(account.getPassword())) {
                    return true;
                } else if (!userAccount.getConfig().get("Mail_Received_Type")
                        .equals(account.getConfig().get("Mail_Received_Type"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Receive_Server")
                        .equals(account.getConfig().get("Receive_Server"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Receive_Auth").equals(account.getConfig().get("Receive_Auth"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Receive_Port").equals(account.getConfig().get("Receive_Port"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Sent_Server").equals(account.getConfig().get("Sent_Server"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Sent_Auth").equals(account.getConfig().get("Sent_Auth"))) {
                    return true;
                } else if (!userAccount.getConfig().get("Sent_Port").equals(account.getConfig().get("Sent_Port"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the test message to a tip by substring, checked in this order; since
     * "SocketTimeoutException" and "IOException" are tested before
     * "AuthenticationFailedException", a message containing both is shown as SENDSEVERERR. A
     * specific mail host name gets its own IMAP_163 tip. The set is emptied before and after, so
     * the result appears only as curTip and does not linger for fireCurInputErrs.
     */
    private void fireTestErr() {
        tips.clear();
        if (testErr.contains("UnknownHostException")) {
            curTip = TipType.NETWORKERR;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
        } else if (testErr.contains("SocketTimeoutException") || testErr.contains("IOException")) {

            curTip = TipType.SENDSEVERERR;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));

        } else if (testErr.contains("AuthenticationFailedException")) {

            curTip = TipType.PASSERR;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));

        } else if (testErr.contains("mail.163.com")) {

            curTip = TipType.IMAP_163;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));

        } else {
            curTip = TipType.CANNOTVALIDATE;
            fireModelChanged(new ChangeEvent(AccountEditEvent.TIP));
        }

        tips.clear();
    }

    /**
     * Only marks the flag and notifies; a save blocked in connectTest sees the flag when the call
     * returns and stops before storing.
     */
    public void cancel() {
        setCanceled(true);
        fireModelChanged(new ChangeEvent(AccountEditEvent.CANCEL));
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners run synchronously on the caller's thread in registration order; the index loop
     * re-reads the size, so a listener added during dispatch is also called for the same event.
     */
    private void fireModelChanged(ChangeEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).stateChanged(event);
        }
    }
}
