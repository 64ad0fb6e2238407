/*
 * Carries out account operations for the channel settings screens by handing storage to
 * ChannelProcessor and then bringing the running channel UI and the mail-monitoring pipes into
 * line. store, deleteAccount, amendChnlAccount and updateChannelAccount each end in startChannel,
 * which takes a flag that picks the UI refresh and pipe action to run. The delete and edit methods
 * call it only when ChannelProcessor reports success. store calls it after a successful insert.
 * exists and store both query stored data each time rather than using a cached list. The app-info
 * methods pass straight through to ChannelProcessor.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.email.EmailClient;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelAccountProcerImpl implements ChannelAccountProcer {

    @Override
    public Boolean exists(ChannelAccount ac) {
        // An account exists when a stored one has the same account name and the same channel type,
        // so the same name stored under a different type is not a duplicate.
        Boolean ret = false;
        List<ChannelAccount> quAccounts = queryChannelAccounts();
        // With no stored accounts nothing can clash, so false is returned without looping.
        if (quAccounts == null || quAccounts.isEmpty()) {
            return ret;
        } else {
            for (ChannelAccount ca : quAccounts) {
                if (ca.getAccountname().equals(ac.getAccountname())
                        && ca.getChannelType().equals(ac.getChannelType())) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public Boolean store(ChannelAccount acc) {
        if (acc == null) {
            return false;
        }
        // Only accounts of the new account's channel type are fetched; if there are none, the new
        // account becomes the default for that type.
        HashMap<String, Object> query = new HashMap<>();
        query.put("type", acc.getChannelType().getType());
        List<ChannelAccount> accs = ChannelProcessor.queryChnlAccount("QUERY",
                new ChannelMapAdapter(query));
        if (accs.isEmpty()) {
            acc.setIsdefault(Boolean.TRUE);
        }
        // The default flag is set before the duplicate check, but since exists also matches on
        // type, an empty list for that type can never yield a duplicate here.
        if (exists(acc)) {
            return false;
        }
        String id = ChannelProcessor.addChnlAccount(acc);
        // The account is read back by the id the insert returned, so startChannel works on the
        // stored record rather than the caller's object.
        acc = ChannelProcessor.queryChnlAccount(id);
        startChannel(acc, "ADD");
        return true;
    }

    @Override
    public Map<String, String> validate(ChannelAccount ac) {
        // The mail settings are tested with the current user's id, and the resulting map goes back
        // to the caller unchanged.
        EmailClient client = new EmailClient(ac, GUIUtilities.getUserId());
        Map<String, String> ret = client.testEmailAcc();
        return ret;
    }

    @Override
    public ChannelAccount fakeadd(ChannelAccount account) {
        return ChannelProcessor.preAddChnlAccount(account);
    }

    @Override
    public List<ChannelAccount> queryChannelAccounts() {
        // The QUERY command with an empty filter map returns accounts of every channel type, not
        // just email.
        return ChannelProcessor.queryChnlAccount("QUERY", new ChannelMapAdapter(new HashMap<String, Object>()));
    }

    /**
     * The flag picks the follow-up work. ADD and EDITACC select the default menu item. DELETE
     * selects it too, or force-closes the channel frame once no accounts remain. Only ADD, DELETE
     * and EDITACC touch monitoring pipes. The menu work runs only while the channel internal frame
     * is running.
     */
    private void startChannel(ChannelAccount acc, String flag) {
        if (ChannelNativeCache.checkChnlIFrameRunning()) {
            ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().updateAccountMenu();
            if ("DELETE".equals(flag)) {
                if (ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().getCurenChnlAccounts().isEmpty()) {
                    ChannelNativeCache.getChannelIFrame().forceCloseAppRele();
                } else {
                    ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().selectDefaultItem();
                }
            } else if ("ADD".equals(flag) || "EDITACC".equals(flag)) {
                ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().selectDefaultItem();
            }
            //获取当前写邮件的标签数量 ，如果存在写邮件的标签，提示用户是否关闭
            if(ChannelNativeCache.getCreateMsgGlassPane().isVisible()){
                final OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Acc_Change_Confirm_Title"),
                        ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass(),
                        UIAdapterUtil.getInstance().getLocalString("Channel_Acc_Change_Confirm_Content"),
                        OConfirmFrame.ConfirmType.INFORMATION);
                // The Yes button's own listener is removed so that confirming runs the code below
                // instead: it closes the alert and removes every compose tab the account-change
                // controller reports.
                alertdialog.getBtnYes().removeActionListener(alertdialog);
                alertdialog.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        alertdialog.close();
                        List<ComplexMailMsgPanel> paneList = ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().queryCurrentTabPanes();
                        for(ComplexMailMsgPanel cmmp:paneList){
                            ChannelNativeCache.getCreateMsgGlassPane().removeTab(cmmp);
                        }
                    }
                });
                ChannelUtil.showDialogInApp(alertdialog);
            }
        } 
        // Pipe changes run even when the channel frame is closed. ADD and EDITACC act only while
        // the processor is running, and DELETE removes the pipe unconditionally. Any exception is
        // logged at SEVERE and swallowed, so the public callers still return their success value.
        try {
            if ("ADD".equals(flag)) {
                if(ChannelProcessor.isRunning()){
                    ChannelProcessor.startMonitorChnlPipe(acc);
                }
            } else if ("DELETE".equals(flag)) {
                ChannelProcessor.removeMonitorChnlPipe((acc));
            } else if ("STOP".equals(flag)) {

            } else if ("EDIT".equals(flag)) {

            } else if ("EDITACC".equals(flag)) {
                if(ChannelProcessor.isRunning()){
                    ChannelProcessor.updateMonitorChnlPipe(acc);
                }
            }

        } catch (Exception ex) {
            Logger.getLogger(ChannelAccountProcerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts the processor service if it is not running, then starts monitoring pipes for every
     * account whose status is ACTIVE; if the service is already running it does nothing.
     */
    private void startChannelSer() {
        try {
            if (!ChannelProcessor.isRunning()) {
                ChannelProcessor.startService();
                HashMap<String, Object> filter = new HashMap<>();
                filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
                List<ChannelAccount> accounts = ChannelProcessor.queryChnlAccount("QUERY",
                        new ChannelMapAdapter(filter));
                ChannelProcessor.startMonitorChnlPipes(accounts);
            }
        } catch (Exception ex) {
            Logger.getLogger(ChannelAccountProcerImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean deleteAccount(ChannelAccount acc) {
        Boolean res = ChannelProcessor.delChnlAccount(acc);
        // startChannel runs only after a successful delete, so menus and pipes change only for an
        // account that is really gone.
        if (res) {
            startChannel(acc, "DELETE");
        }
        return res;
    }

    @Override
    public boolean amendChnlAccount(ChannelAccount account, String key) {
        // The key goes straight to startChannel: EDITACC refreshes the menu and updates the pipe,
        // while EDIT refreshes the UI but changes no pipe.
        Boolean flag = ChannelProcessor.amendChnlAccount(account);
        if (flag) {
            startChannel(account, key);
        }
        return flag;
    }

    @Override
    public boolean updateChannelAccount(ChannelAccount account, String key) {
        Boolean flag = ChannelProcessor.updateChannelAccount(account);
        if (flag) {
            startChannel(account, key);
        }
        return flag;
    }

    @Override
    public ChannelAppInfo getChannelAppInfo() {
        return ChannelProcessor.queryChnlAppInfo();
    }

    @Override
    public String addChannelAppInfo(ChannelAppInfo appInfo) {
        return ChannelProcessor.addChnlAppInfo(appInfo);
    }

    @Override
    public boolean amendChnlAppInfo(ChannelAppInfo appInfo) {
        String ret = ChannelProcessor.amendChnlAppInfo(appInfo);
        // A null or blank result from the store means failure; for example "  " trims to empty and
        // gives false, and any other id gives true.
        if(ret==null || "".equals(ret.trim())){
            return false;
        }
        return true;
    }
}
