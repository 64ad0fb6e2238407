/*
 * Builds the channel window's top toolbar and runs its message search. The constructor lays out a
 * left bar with account and channel-type drop-downs over the contact-list column, and a right bar
 * with poll, new-message, mark, delete and delete-all buttons, a search box and a settings button.
 * Button clicks either come back to actionPerformed or go to separate controllers. initChangeEvent
 * must be called once the contact-list pane is in ChannelNativeCache, so that account and type
 * changes reach it. A search turns the typed key into a SQL condition fragment, runs it on a
 * SwingWorker behind a glass panel, and hands the results to the desktop's search filter pane.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.controller.ChannelAccountChangeCtlr;
import com.dordenia.app.channel.controller.ChannelBatchDelController;
import com.dordenia.app.channel.controller.ChannelMarkChangeCtlr;
import com.dordenia.app.channel.controller.ChannelTypeChangeCtlr;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.HomePageChangeEvent;
import com.dordenia.app.channel.event.HomePageChangeListener;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelResUtil;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the toolbar panel and also as the listener for page changes, its own button actions and
 * search-field clicks. The constant interface supplies the CHNL_MAIL_TYPE_* names compared
 * throughout.
 */
public class ChannelDesktopBar extends JPanel implements HomePageChangeListener, ActionListener,
        SearchFieldMouseListener, ChannelAppConstant {

    /**
     * Host frame. The poll button and the search completion cast it to ChannelIFrame, so it must
     * be one of those for those paths to work.
     */
    private OAppFrame innerFrame = null;
    private JPanel leftBar = null;
    private JPanel rightBar = null;
    private JPanel contentArea = null;
    private JPanel searchArea = null;
    //switch account button
    private ODropDownButton btnSwitch;
    //switch type button
    private ODropDownButton btnType;
    //account change controller
    private ChannelAccountChangeCtlr accountChange;
    //type change controller
    private ChannelTypeChangeCtlr typeChange;
    //poll btn
    private OToolBarButton pollBtn;
    //new msg btn
    private OToolBarButton newMailBtn;
    //marke read type
    private ODropDownButton markReadType;
    //mark change controller
    private ChannelMarkChangeCtlr markChange;
    // msg delete btn
    private OToolBarButton delBtn;
    //del all btn
    private OToolBarButton delAllBtn;
    //del controller
    private ChannelBatchDelController batchDel;
    // setting btn
    private OToolBarButton settingBtn;
    // search field
    private OSearchField searchField;
    private OChnlSearchAutoComp searchAutoComp;
    private UIAdapterUtil adapterUtil;
    //group btn
    private Map<String, OToolBarButton> btnGroup;
    /**
     * Global SPACING size. Gaps and insets below use it in multiples, so changing it rescales the
     * toolbar's spacing.
     */
    private int space;

    /**
     * The preferred size is the full screen width and the screen height minus the taskbar height.
     * adapterUtil and space are assigned before createFuncArea because that method reads both.
     */
    public ChannelDesktopBar(final OAppFrame innerFrame) {
        super();
        setOpaque(false);
        this.innerFrame = innerFrame;
        int appWidth = UIAdapterUtil.getInstance().screenWidth;
        int appHeight = UIAdapterUtil.getInstance().screenHeight - UIAdapterUtil.getInstance().getGlobalBaseSize("TASKBAR_HEIGHT");
        setPreferredSize(new Dimension(appWidth, appHeight));
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        createFuncArea();

    }

    private void createFuncArea() {
        // The first column is fixed at one pixel more than the contact-list width, so the left bar
        // lines up over the contact list and the right bar takes the remaining width.
        setLayout(new MigLayout("insets 0", "[" + (adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH") + 1) + "!]0[grow]", "[grow]"));
        leftBar = new OJImagePane(adapterUtil.getLocalImage("channel/toolbar/leftbg.png"), "Scaled");
        rightBar = new JPanel();
        leftBar.setOpaque(false);
        rightBar.setOpaque(false);
        // The left bar's height is pinned to the top work-pane height so its image background
        // fills exactly that strip.
        add(leftBar, "cell 0 0 , growx , h " + adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") + "!");
        add(rightBar, "cell 1 0 , growx , growy");
        // Half the spare height above and below a toolbar button, plus one. For a pane height of
        // 50 and a button height of 30 this is (50-30)/2+1 = 11.
        int vMargin = (adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")) / 2 + 1;
        // Three columns in a 63/7/30 split. The account button goes in column 0 and the type
        // button in column 2, so column 1 stays empty as a gap.
        leftBar.setLayout(new MigLayout("insets " + vMargin + " 0 " + vMargin + " 0", "[63%,grow]0[7%,grow]0[30%,grow]", "[grow]"));

//account change controller
        ChannelAccount account = ChannelProcessor.getMailDefaultChnlAccount();
        // Stays empty when there is no default account, so the switch button then shows no text.
        String btnText = "";
        if (account != null) {
            btnText = account.getAccountname();
            HashMap<String, Object> query = new HashMap<String, Object>();
            query.put("accountID", account.getId());
            // Counts messages for this account. The count is appended only when it is non-null and
            // above zero: account "work" with 3 becomes "work（3）", and 0 leaves "work".
            Integer msgNum = ChannelProcessor.queryMessageNum(query);
            if (msgNum != null && msgNum > 0) {
                btnText = btnText.concat("（" + msgNum + "）");
            }
        }
        btnSwitch = new ODropDownButton(btnText, null, ODropDownButton.ColorType.BLUE);
        btnSwitch.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        btnSwitch.setToolTipText(btnText);
        // The controller receives the button so it can update the label itself. initChangeEvent
        // later links it to the contact list and to the type controller.
        accountChange = new ChannelAccountChangeCtlr(btnSwitch);
        btnSwitch.addAcionListener(accountChange);
        leftBar.add(btnSwitch, "cell 0 0 ," + "grow, gapleft 2");


//type change controller
        btnType = new ODropDownButton(CHNL_MAIL_TYPE_DEFAULT,
                adapterUtil.getLocalImage("/channel/toolbar/mail_enabled.png"),
                ODropDownButton.ColorType.BLUE);
        btnType.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        btnType.setToolTipText(CHNL_MAIL_TYPE_DEFAULT);
        // The type button starts on the default mail type, which is the only type pageChange keeps
        // the mark button enabled for.
        typeChange = new ChannelTypeChangeCtlr(btnType);
        btnType.addAcionListener(typeChange);
        leftBar.add(btnType, "cell 2 0 ," + "grow, gapright 5");


//        content area
        rightBar.setLayout(new MigLayout("insets 0", "[65% , grow]0[20% , grow]0[15%,grow]", "[grow]"));
        contentArea = new JPanel();
        contentArea.setOpaque(false);
        searchArea = new JPanel();
        searchArea.setOpaque(false);

        int comH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");


        // The content area is pinned to the toolbar-button height and the search area to the
        // general component height, so each keeps its height however the bar grows.
        rightBar.add(contentArea, "cell 0 0 , growx , h " + adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT") + "!");
        rightBar.add(searchArea, "cell 1 0 , growx , h " + comH + "!");
// setting 
        settingBtn = new OToolBarButton();
        settingBtn.setActionCommand("channel_setting");
        Image[] images = {
            adapterUtil.getLocalImage("/channel/content/mail/setting.png"),
            adapterUtil.getLocalImage("/channel/content/mail/setting.png")};
        settingBtn.setButtonIcons(images);
        settingBtn.setText(adapterUtil.getLocalString("Channel_SetBtn_Words"));
        settingBtn.setToolTipText(adapterUtil.getLocalString("Channel_SetBtn_Words"));
        settingBtn.addActionListener(this);
        settingBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        rightBar.add(settingBtn, "cell 2 0 ");
        // The left inset of three spacings separates the first button from the left bar. The
        // search area gets four spacings on the right instead.
        contentArea.setLayout(new MigLayout("insets 0 " + space * 3 + " 0 0"));
        searchArea.setLayout(new MigLayout("insets 0 0 0 " + 4 * space));
        // Meta-down clicks are ignored, and Swing also reports right-button clicks as meta-down.
        // Any other click starts polling of the current account through the host frame.
        pollBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);
                ((ChannelIFrame) innerFrame).curAcPollMsg();
            }


        };
        // A fresh array is created because the previous one now belongs to the settings button.
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        images[1] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        images[2] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        pollBtn.setButtonIcons(images);
        pollBtn.setText(adapterUtil.getLocalString("Channel_Poll"));
        pollBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        pollBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));


        // Going through createCtrlButton registers this button in btnGroup under FUNC_NEW_MSG.
        // That puts it under pageChange's restoreState pass and setBtnHasEnabled, and sends its
        // clicks to actionPerformed.
        newMailBtn = createCtrlButton(adapterUtil.getLocalString("Channel_NewMsg"), new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/newmsg.png")), "FUNC_NEW_MSG");


        markReadType = new ODropDownButton(adapterUtil.getLocalString("Channel_Msg_OPER_MARK"),
                adapterUtil.getLocalImage("/channel/toolbar/mark.png"),
                ODropDownButton.ColorType.BLUE);
        // The disabled icons matter because pageChange disables this button when the folder list
        // is empty or the channel type is not the default mail type.
        markReadType.setButtonIconDisabled(adapterUtil.getLocalImage("/channel/toolbar/mark_dis.png"));
        markReadType.setDropdownIcons(new Image[]{adapterUtil.getLocalImage("/channel/toolbar/down_dis.png"),
                    adapterUtil.getGlobalImage("/basic/widget/arrow/down_blue.png")});

        markReadType.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        markReadType.setText(adapterUtil.getLocalString("Channel_Msg_OPER_MARK"));
        markReadType.setFont(ChannelResUtil.DESCRIPTION_FONT);
        markReadType.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        markChange = new ChannelMarkChangeCtlr(markReadType);
        markReadType.addAcionListener(markChange);
        // Like the poll button, this button ignores meta-down (right-button) clicks. Its action is
        // handled by the batch delete controller, not by this class.
        delBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);


            }
        };
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png");
        images[1] = adapterUtil.getLocalImage("/channel/toolbar/delete_disable.png");
        images[2] = adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png");
        delBtn.setButtonIcons(images);
        delBtn.setActionCommand("FUNC_DEL");
        delBtn.setText(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        delBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        delBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

        delAllBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);


            }
        };
        // The delete-all button gets the same array object the delete button received, not a copy.
        delAllBtn.setButtonIcons(images);
        delAllBtn.setActionCommand("FUNC_DEL_ALL");
        delAllBtn.setText(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE_ALL"));
        delAllBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        delAllBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // One controller serves both delete buttons. Each button sends its own command, FUNC_DEL
        // or FUNC_DEL_ALL.
        batchDel = new ChannelBatchDelController();
        delBtn.addActionListener(batchDel);
        delAllBtn.addActionListener(batchDel);

        // The buttons take cells 0 to 4 from left to right, each after the first separated by
        // three spacings.
        contentArea.add(pollBtn, "cell 0 0 ," + "gapleft 3");
        contentArea.add(newMailBtn, "cell 1 0 , gapleft " + space * 3 + " ");
        // The mark drop-down gets a fixed width. With a spacing of 4 that is 4*6+58 = 82 pixels.
        contentArea.add(markReadType, "cell 2 0 , w " + (space * 6 + 58) + "!, growy, gapleft " + space * 3);
        contentArea.add(delBtn, "cell 3 0 , gapleft " + space * 3 + " ");
        contentArea.add(delAllBtn, "cell 4 0 , gapleft " + space * 3 + " ");


// search
        searchField = new OSearchField();
        searchField.setCaption(adapterUtil.getLocalString("Channel_SearchMsg"));

        searchField.setIsSearchAndSet(false);

        searchField.setIsSmall(true);
        searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));

        // The autocomplete wraps the search field. Its popup menu is where the search type is
        // picked.
        searchAutoComp = new OChnlSearchAutoComp();
        searchAutoComp.setTextField(searchField);
        // The search box is ten times the frame's top-panel height wide, and one spacing shorter
        // than a component. With comH 30 and space 4 it is 26 high with a top gap of 2.
        searchArea.add(searchAutoComp, "cell 0 0 ,"+"w "+(innerFrame.getTopPanelHeight()*10) +"!,h "+(comH-space) + "!,gaptop "+space/2);
        // Registers this panel so a click on the field's search control reaches mouseClickSearch.
        searchField.addOTextFieldListener(this);

    }

    /**
     * Must run after the contact-list pane is in ChannelNativeCache. An account change notifies
     * the contact list and the type controller, and a type change notifies the contact list.
     */
    public void initChangeEvent() {
        accountChange.addChnlAccChangeListener(ChannelNativeCache.getChannelContactListPane());
        accountChange.addChnlAccChangeListener(typeChange);
        typeChange.addChnlTypeChangeListener(ChannelNativeCache.getChannelContactListPane());
    }

    @Override
    public void pageChange(HomePageChangeEvent evnt) {
        // First every button registered through createCtrlButton is restored, then mark and delete
        // are set from the current folder contents.
        for (OToolBarButton btn : btnGroup.values()) {
            btn.restoreState();
        }
        // Mark, delete and delete-all are enabled only when the contact-list pane has at least one
        // folder item. A null or empty list disables all three.
        if (ChannelNativeCache.getChannelContactListPane().getFolderItems() != null
                && ChannelNativeCache.getChannelContactListPane().getFolderItems().size() > 0) {
            markReadType.setEnabled(true);
            delBtn.setEnabled(true);
            delAllBtn.setEnabled(true);
        } else {
            markReadType.setEnabled(false);
            delBtn.setEnabled(false);
            delAllBtn.setEnabled(false);
        }
        // Outside the default mail type the mark button is disabled even when items exist. The
        // current type must not be null here.
        if (!ChannelNativeCache.getCurChannelType().equals(CHNL_MAIL_TYPE_DEFAULT)) {
            markReadType.setEnabled(false);
        }


    }

    public JPanel getContentPanel() {
        return contentArea;
    }

    /**
     * Creates the map on first use and stores the button under its action command, so a second
     * call with the same command replaces the earlier entry. The width is the text width plus two
     * spacings plus the icon width, and the height is fixed at the toolbar-button height.
     */
    public OToolBarButton createCtrlButton(final String text, final ImageIcon icon, final String actionCommand) {
        if (btnGroup == null) {
            btnGroup = new HashMap<String, OToolBarButton>();
        }
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        button.setActionCommand(actionCommand);

        button.addActionListener(this);
        Image[] images = new Image[3];
        images[0] = icon.getImage();
        images[1] = icon.getImage();
        images[2] = icon.getImage();
        button.setButtonIcons(images);
        button.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        int height = adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        int width = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), text)
                + space * 2 + icon.getIconWidth();
        button.setPreferredSize(new Dimension(width, height));
        btnGroup.put(actionCommand, button);
        return button;
    }

    /**
     * Looks the button up by action command. A command with no button in btnGroup is ignored.
     */
    public void setBtnHasEnabled(String btnActionCommand, boolean isEnabled) {
        OToolBarButton btn = btnGroup.get(btnActionCommand);
        if (btn != null) {
            btn.setEnabled(isEnabled);
        }

    }

    /**
     * Handles only the new-message and settings commands. The new-message command opens a new mail
     * tab in the create-message glass pane, and any other command does nothing here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() != null
                && e.getActionCommand().equals("FUNC_NEW_MSG")) {
            ChannelNativeCache.getCreateMsgGlassPane().addTab(
                    new ComplexMailMsgPanel());
        }
        else if ("channel_setting".equals(e.getActionCommand())) {
            openSettingApp();

        }

    }

    /**
     * Asks the settings app to select the channel settings page in its left menu, passing the item
     * id in a one-entry map.
     */
    private void openSettingApp() {

        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriChannel.ChannelSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);

    }

    /**
     * SearchFieldMouseListener
     */
    @Override
    public void mouseClickSearch(SearchFieldMouseEvent me) {
         // The key is trimmed first, so a key of only spaces counts as empty and ends the search.
         final String key = searchField.getText().trim();        
        if (key == null || "".equals(key.trim())) {
            return;
        }
        // The type picked in the autocomplete counts only while its popup is visible. Otherwise
        // the search falls back to the title type.
        ChannelMessageSearchPane.SearchType type = searchAutoComp.getSelectedSearchType();
        if(!searchAutoComp.getInnerPopuMenu().isVisible()){
            type = ChannelMessageSearchPane.SearchType.STYPE_TITLE;
        }
       final ChannelMessageSearchPane.SearchType sear_type = type;
        // The popup is hidden after its selection has been read, never before.
        if(searchAutoComp.getInnerPopuMenu().isVisible()){
            searchAutoComp.getInnerPopuMenu().setVisible(false);
        }
                
        // A key that is exactly one reserved character stops the search.
        if(!checkSpecialChars(key)){        
            return;
        }
        String tempQuerySql = "";
         // Receiver and sender searches also match contacts whose address or name starts with the
         // key. Attachment searches go through the attachment table, and every other type matches
         // its own column.
         if (sear_type.equals(ChannelMessageSearchPane.SearchType.STYPE_RECEIVER) 
                 || sear_type.equals(ChannelMessageSearchPane.SearchType.STYPE_SENDER) ) {
            List<String> queryMsgKeys = queryLikeContacts(key);
            tempQuerySql = createQuerySqlByContact(sear_type,key,queryMsgKeys);
        }else if(sear_type.equals(ChannelMessageSearchPane.SearchType.STYPE_ATTACH_NAME)){
            tempQuerySql = createQuerySqlByAttach(sear_type,key);
        }else{
            tempQuerySql = createQuerySql(sear_type,key);
        }
        final String querySql = tempQuerySql;

        // The glass panel covers the frame while the query runs. done() hides it before anything
        // else, so it is hidden even when the query failed.
        final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
        glasspanel.setVisible(true);

        SwingWorker<List<ChannelMessage>, Object> worker = new SwingWorker<List<ChannelMessage>, Object>() {

            @Override
            protected List<ChannelMessage> doInBackground() throws Exception {
                try {
                    JSONObject query = new JSONObject();
                    query.put("MSGQUERYSQL", querySql);
                    List<ChannelMessage> msgs = ChannelProcessor.queryMessageBySql(query);
                    return msgs;
                } catch (Exception ex) {
                    OriLog.getLogger(getClass()).error(
                            OriLog.logStack(ex));
                    // The exception is logged and rethrown, so get() in done() raises
                    // ExecutionException and the error dialog appears.
                    throw ex;
                }
            }

            @Override
            protected void done() {
                try {
                    glasspanel.setVisible(false);
                    // done() runs on the event thread, so the desktop and filter pane can be
                    // updated directly here.
                    List<ChannelMessage> filterMsgs = get();
                    ChannelDesktopPane desktop = ((ChannelIFrame) innerFrame).getDesktop();
                    ChannelMessageSearchPane filterPane = desktop.getSearchFilter();
                    // The filter pane stores the key, type and query text whether or not anything
                    // matched.
                    filterPane.setSearchKey(key);
                    filterPane.setSearchType(sear_type);
                    filterPane.setQuerySql(querySql);

                    // Only a non-empty result fills the desktop caches. An empty or null result
                    // just revalidates and repaints the desktop.
                    if (filterMsgs != null && !filterMsgs.isEmpty()) {
                        desktop.initCaches(filterPane, filterMsgs);
                        filterMsgs = null;
                    } else {
                        desktop.validate();
                        desktop.repaint();
                    }

                } catch (InterruptedException ex) {
                    Logger.getLogger(ChannelDesktopBar.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(ChannelDesktopBar.class.getName()).log(Level.SEVERE, null, ex);
                    // Reports the failure to the user after logging it. An interrupted wait is
                    // only logged.
                    JOptionPane.showMessageDialog(ChannelDesktopBar.this, "Message search failed.",
                            null, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();

    }

    // doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSqlValue(String value) {
        // For example, O'Neil becomes O''Neil. A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns a condition-and-order fragment with no SELECT or WHERE, sent under MSGQUERYSQL. For
     * the trash type, account a1 and key x it gives " flags_TRASHED=1  and accountId='a1'  and
     * <column> like '%x%' order by receivedDate desc". The flag selection is repeated in the two
     * other builders and must be kept in step with them.
     */
    private String createQuerySql(ChannelMessageSearchPane.SearchType type, String searchKey) {
        String flagsSql = "";
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? ""
                : ChannelNativeCache.getCurChannelAccount().getId();
        String channelType = ChannelNativeCache.getCurChannelType();

        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags_DRAFT=1 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags_TRASHED=1 ";
        } else {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        }

        StringBuilder sbu = new StringBuilder();
        sbu.append(flagsSql);

        // With no current account the ID is empty and the account filter is left out, so the
        // search covers all accounts.
        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='");
            sbu.append(escapeSqlValue(accountID));
            sbu.append("' ");
        }

        sbu.append(" and ");

        sbu.append(type.getDbName());
        sbu.append(" like '%");
        sbu.append(escapeSqlValue(searchKey));
        sbu.append("%' ");

        sbu.append("order by receivedDate desc");

        return sbu.toString();
    }

    /**
     * Rejects a key only when the whole key equals one of these single characters. "*" is
     * rejected, but "a*" or "**" passes.
     */
    public boolean checkSpecialChars(String key){        
        boolean ret = true;        
        if(key.equals("\"")
                ||key.equals("\\")
                ||key .equals("/") 
                ||key.equals("\b") 
                ||key.equals("\f") 
                ||key.equals("\n") 
                ||key.equals("\r")
                ||key.equals("\t")){
            ret = false ;            
        }
        if(key.equals("?")
                ||key.equals("^")
                ||key.equals("$")
                ||key.equals("*")){
            ret = false ;            
        }
        return ret;
    }
    public void clearSearchFieldValue(){
      searchField.setText("");  
    } 
    
    /**
     * Matches contacts whose address or name starts with the key, since the pattern has no leading
     * %. Results are keyed by address, so among contacts sharing an address only the last one
     * returned is kept. The list holds contact IDs in HashMap order. A failed query is logged and
     * gives an empty list.
     */
    public List<String> queryLikeContacts(String key){
        List<String> retDatas = new ArrayList<String>();
        Map<String,String> tempData = new HashMap<String,String>();
        StringBuilder sb = new StringBuilder();        
        sb.append(" contactAddr like '");      
        sb.append(escapeSqlValue(key));
        sb.append("%'");
        sb.append(" or ");
        sb.append(" contactName like '");      
        sb.append(escapeSqlValue(key));
        sb.append("%'");
        List<ChannelContact> contacts = null;
        try {
           JSONObject query = new JSONObject();
           query.put("CONTACTQUERYSQL", sb.toString());
           contacts = ChannelProcessor.queryChnlContactBySql(query);          
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(
                        OriLog.logStack(ex));
        }
        if(contacts != null && !contacts.isEmpty()){
           for(ChannelContact contact:contacts){
              tempData.put(contact.getContactAddr(),contact.getContactId());
           }
        }
        for(Map.Entry<String,String> me : tempData.entrySet()){
            retDatas.add(me.getValue());
        }
        return retDatas;
    }

    /**
     * Uses the same flag and account filters as createQuerySql, then a grouped condition from
     * createCondition, then the date ordering.
     */
    private String createQuerySqlByContact(ChannelMessageSearchPane.SearchType type, String key,List<String> queryKeys) {
       String flagsSql = "";
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? ""
                : ChannelNativeCache.getCurChannelAccount().getId();
        String channelType = ChannelNativeCache.getCurChannelType();

        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags_DRAFT=1 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags_TRASHED=1 ";
        } else {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        }

        StringBuilder sbu = new StringBuilder();
        sbu.append(flagsSql);

        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='");
            sbu.append(escapeSqlValue(accountID));
            sbu.append("' ");
        }
        sbu.append(createCondition(type.getDbName(),key,queryKeys));
        sbu.append(" order by receivedDate desc");

        return sbu.toString();
    }

    /**
     * The field must contain the key or equal one of the contact IDs. Field sender, key ann and
     * IDs [7] give " and ( sender like '%ann%'   or  sender = '7' ) ". With no IDs only the like
     * test remains.
     */
    private String createCondition(String field,String key, List<String> queryKeys){
        String retStr = " and ( ";
        retStr += (field+" like '%"+escapeSqlValue(key)+"%'  ");       
        if (queryKeys != null && !queryKeys.isEmpty()) {
            for(String str : queryKeys){
                retStr += ( " or  " + field +" = '"+escapeSqlValue(str)+"' ");
            }           
        }
        retStr += ") ";
        return retStr ;
    }

    public ChannelAccountChangeCtlr getChnlAccChangeCtlr() {
        return accountChange;
    }

    /**
     * Delegates to the account controller to refresh the message counts it shows.
     */
    public void updateAccounts() {
        accountChange.updateNums();
    }
    
    private String createQuerySqlByAttach(ChannelMessageSearchPane.SearchType type, String searchKey) {
        String flagsSql = "";
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? ""
                : ChannelNativeCache.getCurChannelAccount().getId();
        String channelType = ChannelNativeCache.getCurChannelType();

        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags_DRAFT=1 and flags_TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags_TRASHED=1 ";
        } else {
            flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
        }

        StringBuilder sbu = new StringBuilder();
        sbu.append(flagsSql);

        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='");
            sbu.append(escapeSqlValue(accountID));
            sbu.append("' ");
        }

        // A message matches when any of its rows in channel_attachment has a file name containing
        // the key.
        sbu.append(" and messageID in ( select messageID from channel_attachment where fileName ");

        sbu.append(" like '%");
        sbu.append(escapeSqlValue(searchKey));
        sbu.append("%') ");

        sbu.append("order by receivedDate desc");

        return sbu.toString();
    }


}
