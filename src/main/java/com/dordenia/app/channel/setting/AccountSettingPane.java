/*
 * Shows a title label above a tabbed pane that, for a chosen account, holds an account-edit tab
 * and a common-settings tab. changeAccount rebuilds both tabs on each call from clones of the
 * account. The pane listens to the edit model so that a cancel returns to the settings list
 * through the SettingController held in ChannelCache.
 */
package com.dordenia.app.channel.setting;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.setting.editor.CommonEditPane;
import com.dordenia.app.channel.setting.editor.MailAccountEditModel;
import com.dordenia.app.channel.setting.editor.MailAccountEditPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedPane;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class AccountSettingPane extends JComponent implements ChangeListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private JLabel title;
    private OTabbedPane tabbedPane;

    public AccountSettingPane() {
        createComps();
    }

    private void createComps() {
        // One fixed-width column, with rows for the title at the top, a gap of two spacings, the
        // growing tab area and four spacings below; with a spacing of 5 the row spec is
        // "0[]10[grow]20".
        setLayout(new MigLayout("insets 0", "[fill, " + adapterUtil.getLocalBaseSize("CHANNEL_SETTING_PAGE_WIDTH") + "!]", "0[]" + space * 2 + "[grow]" + space * 4));
        title = new JLabel();
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        title.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
        add(title, "align left, wrap");
        tabbedPane = new OTabbedPane();
        add(tabbedPane, "align left, growy");
        tabbedPane.selectItem(0);
    }

    public void changeAccount(UserAccount account) {
        // Existing tabs are found and removed by their localized names, so repeated calls replace
        // the tabs instead of adding more.
        if (tabbedPane.getTablist().getModel().getItemBySname(adapterUtil.getLocalString("Channel_Setting_AccSetting")) != null) {
            tabbedPane.removeItem(adapterUtil.getLocalString("Channel_Setting_AccSetting"));
        }
        if (tabbedPane.getTablist().getModel().getItemBySname(adapterUtil.getLocalString("Channel_Setting_Common")) != null) {
            tabbedPane.removeItem(adapterUtil.getLocalString("Channel_Setting_Common"));
        }
        // Each tab is given the result of its own clone call rather than the passed account.
        MailAccountEditPane editPane = new MailAccountEditPane(account.clone(), false);
        // Registering here is what routes the edit model's save and cancel events to stateChanged.
        editPane.getModel().addChangeListener(this);
        tabbedPane.addItem("1", adapterUtil.getLocalString("Channel_Setting_AccSetting"), editPane);
        CommonEditPane commonEditPane = new CommonEditPane(account.clone());
        tabbedPane.addItem("2", adapterUtil.getLocalString("Channel_Setting_Common"), commonEditPane);
        tabbedPane.selectItem(0);
        tabbedPane.revalidate();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The event source is compared with the edit-event constants; SAVED triggers nothing here,
        // and CANCEL needs a SettingController registered in ChannelCache.
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.SAVED)) {

        } else if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.CANCEL)) {
            ChannelCache.getClassSingle(SettingController.class).showSettingPane();
        }
    }
}
