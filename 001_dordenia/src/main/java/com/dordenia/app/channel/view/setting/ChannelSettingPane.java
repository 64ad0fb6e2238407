/*
 * Shows the email accounts in a card layout with two cards: a list card with an add button, and a
 * detail card holding MailSettingPanel. List items send the commands setdefault, start, stop,
 * delete and detail to actionPerformed. It finds the account in the cached accounts list and hands
 * the change to ChannelAccountProcerImpl. The cache is replaced on each reload, so lookups only
 * see accounts from the last refresh. confirmAction and cancelAction are shared by the add dialog
 * and the detail card; each closes any open add dialog and returns to the list card.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.section.OChannelAccountList;
import com.dordenia.app.channel.view.section.element.ChannelAccountItem;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ChannelSettingPane extends JPanel implements ActionListener {

    private OChannelAccountList accountListPane;
    private MailSettingPanel mailSettingPanel;
    private UIAdapterUtil adapterUtil;
    private Boolean isLightBackground;
    private ChannelAccountProcer caProcer;
    /**
     * Accounts of every channel type from the last query; getAccountById searches this list.
     */
    private List<ChannelAccount> accounts;
    /**
     * The open add-account dialog, kept so hideGlassPane can close it; null when none is open.
     */
    private ONormalFrame baseDialog;
    
    /**
     * caProcer is assigned after installComponents, and the refresh queued there runs later on the
     * event thread, so by then caProcer is already set.
     */
    public ChannelSettingPane(Boolean isLightBackground) {
        this.isLightBackground = isLightBackground;
        loadRes();
        installComponents();
        caProcer = new ChannelAccountProcerImpl();
    }

    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();
    }

    private void installComponents() {
        setLayout(new CardLayout());
        setOpaque(false);

        // These card names must match the names passed to CardLayout.show elsewhere in this class.
        add(createChannelAccountPanel(), "channelAccountPanel");

        mailSettingPanel = new MailSettingPanel(confirmAction, cancelAction);
        add(mailSettingPanel, "mailSettingPanel");
    }

    private JPanel createChannelAccountPanel() {
        // The trailing ! in the column constraint fixes the column to the localized page width.
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0",
                "[" + adapterUtil.getLocalBaseSize("CHANNEL_EDITACCOUNT_PAGE_WIDTH") + "!]"));
        panel.setOpaque(false);

        JPanel topPanel = new JPanel(new MigLayout("fillx, insets 0 0 0 0"));
        topPanel.setOpaque(false);
        JLabel label = new JLabel(adapterUtil.getLocalString("Channel_Setting_Acc"));
        label.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        label.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
        topPanel.add(label, "left");
        OButtonEx addAccountBtn = new OButtonEx();
        addAccountBtn.setText(adapterUtil.getLocalString("Channel_Setting_AddAcc"));
        addAccountBtn.setPreferredSize(addAccountBtn.getDefaultSize());
        addAccountBtn.setActionCommand("list-add_account");
        addAccountBtn.addActionListener(this);
        topPanel.add(addAccountBtn, String.format("right,gapright %d", adapterUtil.getGlobalBaseSize("SPACING") * 2));
        panel.add(topPanel, "growx, wrap");

        accountListPane = new OChannelAccountList(isLightBackground);
        accountListPane.setTitle(adapterUtil.getLocalString("Channel_Setting_Mail"));
        accountListPane.setTitleIcon(adapterUtil.getGlobalImage("basic/widget/email_enabled.png"));
        accountListPane.setChannelType(ChannelType.EMAIL.getType());
        accountListPane.addAcionListener(this);
        accountListPane.addMouseListener(accountListPaneMouseListener);
        panel.add(accountListPane, "dock center");

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
        return panel;
    }

    /**
     * True when the channel frame is running but the processor thread is not.
     */
    private boolean checkIllegalChannelStatus() {
        boolean ret = false;
        if (ChannelNativeCache.checkChnlIFrameRunning()&&!ChannelProcessor.isThreadRunning()) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String cmd = e.getActionCommand();
        if (cmd.equals("list-add_account")) {
            // The add dialog is kept in baseDialog and locked to the parent app frame; the shared
            // confirm and cancel actions close it through hideGlassPane.
            this.baseDialog = new ONormalFrame(adapterUtil.getLocalString("Channel_Setting_AddAcc_Dialog_Title"),
                    ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass(),false,new boolean[3]);
            baseDialog.setSize(adapterUtil.getLocalBaseSize("CHANNEL_ADDACCOUNT_DIALOG_WIDTH"),
                    adapterUtil.getLocalBaseSize("CHANNEL_ADDACCOUNT_DIALOG_HEIGHT"));
            baseDialog.setMaximizable(false);
            baseDialog.setIconifiable(false);
            MailAccountPanel mailAccPane = new MailAccountPanel(true, confirmAction, cancelAction);
            baseDialog.setWorkPane(mailAccPane);
            baseDialog.setFrameIcon(ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameIcon());
            baseDialog.open();
            baseDialog.lockFrame(ChannelUtil.getParentAppFrame(this));
            mailAccPane.setAddFrame(baseDialog);
        } else if (cmd.equals("setdefault")) {
            ChannelAccountItem item = (ChannelAccountItem) e.getSource();
            ChannelAccount account = getAccountById(item.getAccId());
            if (account != null) {
                // Setting the default goes through EDITACC so the menu and the monitoring pipe are
                // refreshed. The list is then reloaded to show the new default marker.
                account.setIsdefault(Boolean.TRUE);
                caProcer.amendChnlAccount(account, "EDITACC");
                refreshList();
            }
        } else if (cmd.equals("start")) {
            ChannelAccountItem item = (ChannelAccountItem) e.getSource();
            ChannelAccount account = getAccountById(item.getAccId());
            if (account != null) {
                // start and stop only change the status and save it with EDIT, for which
                // startChannel changes no pipe.
                account.setStatus(ChannelAccount.ChnlAccountStatus.ACTIVE);
                caProcer.amendChnlAccount(account, "EDIT");
            }
        } else if (cmd.equals("stop")) {
            ChannelAccountItem item = (ChannelAccountItem) e.getSource();
            ChannelAccount account = getAccountById(item.getAccId());
            if (account != null) {
                account.setStatus(ChannelAccount.ChnlAccountStatus.DISACTIVE);
                caProcer.amendChnlAccount(account, "EDIT");
            }
        } else if (cmd.equals("delete")) {
            ChannelAccountItem item = (ChannelAccountItem) e.getSource();
            ChannelAccount account = getAccountById(item.getAccId());
            if (account != null) {
                preDelAccount(account);
                
            }
        } else if (cmd.equals("detail")) {
            ChannelAccountItem item = (ChannelAccountItem) e.getSource();
            if (item != null) {
                // If the item's id is not in the last loaded list, getAccountById returns null and
                // that null is passed to the panel.
                mailSettingPanel.setChannelAccount(getAccountById(item.getAccId()));
                mailSettingPanel.setFirstTabSelected();
                ((CardLayout) getLayout()).show(this, "mailSettingPanel");
            }
        }
    }

    /**
     * Deletion is refused with an information alert while the compose pane is visible or the
     * channel frame has a dialog open; when the channel frame is not running, the confirm dialog
     * is shown directly.
     */
    private void preDelAccount(final ChannelAccount acco) {
        //写邮件面板可见时只提示，不删除
        if(ChannelNativeCache.checkChnlIFrameRunning()){
            if(ChannelNativeCache.getCreateMsgGlassPane().isVisible()) {
                final OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Button_Del"),
                ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass(), 
                adapterUtil.getLocalString("Channel_Setting_DelAcc_Tips"), OConfirmFrame.ConfirmType.INFORMATION);
                alertdialog.open();
            } else {
                //判断如果有对话框不允许删除
                if(checkChnlDialog()){
                    final OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Button_Del"),
                    ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass(), 
                    adapterUtil.getLocalString("Channel_Setting_DelAcc_Tips2"), OConfirmFrame.ConfirmType.INFORMATION);
                    alertdialog.open();
                } else {
                    delAccount(acco);
                }
            }
        } else {
            delAccount(acco);
        }
    }
    /**
     * True when the channel frame is locked or owns any frames; a null owned-frame list counts as
     * none.
     */
    private boolean checkChnlDialog(){
        boolean ret = false;
        if(ChannelNativeCache.getChannelIFrame().isFrameLocking())
            return true;
        List<OBaseFrame> ownedFrameList = ChannelNativeCache.getChannelIFrame().getOwnedFrameList();
        if(ownedFrameList!=null&&!ownedFrameList.isEmpty()){
            return true;
        }
        return ret;
    }
    /**
     * The Yes button's default listener is replaced so that confirming runs the delete. If the
     * account is being polled, polling is asked to stop and a background thread checks once a
     * second until it ends. It then deletes off the event thread and posts the list refresh back
     * to it. Otherwise the delete and refresh happen at once.
     */
    private void delAccount(final ChannelAccount acco){
        final OConfirmFrame alertdialog = new OConfirmFrame(
            adapterUtil.getGlobalString("Global_Button_Del"), 
            ChannelUtil.getParentAppFrame(ChannelNativeCache.getChannelSettingPage()).getFrameClass(), 
            adapterUtil.getLocalString("Channel_Del_Account_Shore"), OConfirmFrame.ConfirmType.CONFIRM,
            new boolean[]{true,true,false});
        alertdialog.getBtnYes().removeActionListener(alertdialog);
        alertdialog.getBtnYes().addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                alertdialog.close();
                if(ChannelProcessor.checkIsPooling(acco)){
                    //正在轮询
                    ChannelProcessor.stopPoolForDel(acco);
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                while(ChannelProcessor.checkIsPooling(acco)){
                                    Thread.sleep(1000);
                                }
                            }catch(InterruptedException ex){
                                Thread.currentThread().interrupt();
                            }finally{
                                caProcer.deleteAccount(acco);
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshList();
                                    }
                                });
                            }
                            
                        }
                    }).start();
                } else {
                    caProcer.deleteAccount(acco);
                    refreshList();
                }
            }
        });
        alertdialog.open();
        alertdialog.lockFrame(ChannelUtil.getParentAppFrame(this));
    }

    /**
     * Linear search by id over the cached list; returns null when nothing is loaded or nothing
     * matches. The id must not be null.
     */
    private ChannelAccount getAccountById(String id) {
        if (accounts == null) {
            return null;
        }
        for (ChannelAccount ac : accounts) {
            if (id.equals(ac.getId())) {
                return ac;
            }
        }
        return null;
    }
    public void refreshList()
    {
        loadListData();
        repaint();
    }

    protected void loadListData() {
        // The field is replaced before filling, so later lookups match what the list shows.
        accounts = caProcer.queryChannelAccounts();
        fillAccListPane(accounts);
    }

    /**
     * Clears the list first so a reload does not add rows twice, and shows only EMAIL accounts.
     * Any status other than ACTIVE marks the item inactive.
     */
    private void fillAccListPane(List<ChannelAccount> accounts) {
        accountListPane.clearData();
        for (ChannelAccount ca : accounts) {
            if (!ChannelType.EMAIL.equals(ca.getChannelType())) {
                continue;
            }
            ChannelAccountItem item = new ChannelAccountItem(ca.getId(),ca.getAccountname());
            item.setUserName(ca.getUsername());
            if (!ChannelAccount.ChnlAccountStatus.ACTIVE.equals(ca.getStatus())) {
                item.setActive(false);
            }
            item.setDefault(ca.getIsdefault());
            accountListPane.addItem(item);
        }
        accountListPane.repaint();
    }
    /**
     * Opens the detail card on a left double-click. The item under the cursor comes from
     * OChannelAccountList's declared getClickItem method, called by reflection. If the lookup or
     * call fails, the listener throws IllegalStateException.
     */
    private final MouseListener accountListPaneMouseListener = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                ChannelAccountItem accountItem;
                try {
                    Method method = OChannelAccountList.class.getDeclaredMethod("getClickItem", MouseEvent.class);
                    method.setAccessible(true);
                    accountItem = (ChannelAccountItem) method.invoke(accountListPane, e);
                } catch (Exception ex) {
                    throw new IllegalStateException("Unable to get ChannelAccountItem.", ex);
                }
                if (accountItem != null) {
                    mailSettingPanel.setChannelAccount(getAccountById(accountItem.getAccId()));
                    mailSettingPanel.setFirstTabSelected();
                    ((CardLayout) getLayout()).show(ChannelSettingPane.this, "mailSettingPanel");
                }
            }
        }
    };
    /**
     * Closes any add dialog, reloads the accounts, then returns to the list card so new or edited
     * accounts appear.
     */
    private final ChnlAccAction confirmAction = new ChnlAccAction() {
        @Override
        public void oper() {
            hideGlassPane();
            accounts = caProcer.queryChannelAccounts();
            fillAccListPane(accounts);
            repaint();
            ((CardLayout) getLayout()).show(ChannelSettingPane.this, "channelAccountPanel");
        }
    };
    /**
     * Closes any add dialog and returns to the list card without reloading.
     */
    private final ChnlAccAction cancelAction = new ChnlAccAction() {
        @Override
        public void oper() {
            hideGlassPane();
            ((CardLayout) getLayout()).show(ChannelSettingPane.this, "channelAccountPanel");
        }
    };
    /**
     * Clearing the field after closing means a second call does not close the same dialog again.
     */
    private void hideGlassPane(){
        if(baseDialog!=null){
            baseDialog.close();
            baseDialog = null;
        }
    }
}
