/*
 * Builds and drives the Swing form for creating or editing one mail account, keeping its widgets
 * in step with a MailAccountEditModel in both directions. The constructor lays out the widgets,
 * wires listeners, subscribes to the model and then loads data with model.initData() on a pool
 * thread. The model answers with ChangeEvents whose source is an AccountEditEvent constant, and
 * stateChanged copies model values into the widgets on the Swing event thread. User edits flow
 * back through document, item and focus listeners into model.setValue, which enables the save
 * button when a value really changes. Saving validates on the event thread, runs model.save() on a
 * pool thread and restores the form afterwards.
 */
package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.component.AddrAutoComp;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * 创建或修改邮箱的界面
 */
@SuppressWarnings("serial")
public class MailAccountEditPane extends JPanel implements ChangeListener, ActionListener, DocumentListener, FocusListener {

    /**
     * Holds all form values, keyed by a field constant or by CONFIG_PREFIX plus a config key. It
     * is used on the event thread and also from the pool threads that run initData and save.
     */
    private MailAccountEditModel model;
    /**
     * Single source of the localized strings, fonts, colours, images and size units used
     * throughout the layout and the status messages.
     */
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit read from the adapter's SPACING size. Every gap, inset and fixed width in
     * the layout is a multiple of it; port fields, for example, are space * 20 wide.
     */
    private int space;

    // 邮箱地址
    private AddrAutoComp account;
    // 密码
    private OPasswordField password;
    // 用户名
    private OTextField name;
    // 拉取
    private OComboBox receiveSection;
    // 收件服务器类型
    private OComboBox protocolType;
    // 收件服务器
    private JLabel receiveLabel;
    private OTextField receiveServer;
    private OCheckBox receiveSSL;
    private OTextField receivePort;
    // 发件服务器
    private OTextField sendServer;
    private OCheckBox sendSSL;
    private OTextField sendPort;
    // 高级设置
    private OButtonEx advancedSetting;
    // 查看帮助
    private OButtonEx showHelp;
    // 提示信息
    private JLabel tipLabel;

    /**
     * Save button, with action command Save. In first-run mode it starts enabled; otherwise it
     * starts disabled, and only updateBtn, an SMTP_AUTH_CHANGE event or setComsEnable(true) turns
     * it on.
     */
    private OButtonEx create;
    private OButtonEx cancel;

    /**
     * Advanced settings dialog. It is built on the first click from this form's model and reused
     * on later clicks.
     */
    private AdvancedEditPane asp;

    // 帮助面板
    private HelpPane helpPane;

    /**
     * Order matters here: createComps must run before requireFunctions, which dereferences the
     * widgets. This pane also subscribes to the model before initData is launched, so events
     * raised while initData runs reach stateChanged.
     */
    public MailAccountEditPane(UserAccount account, boolean forInit) {
        this.model = new MailAccountEditModel(account, forInit);
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.space = adapterUtil.getGlobalBaseSize("SPACING");
        createComps();
        requireFunctions();
        model.addChangeListener(this);
        // initData runs off the event thread. This pane picks up its results only through model
        // events, which stateChanged re-dispatches with invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                model.initData();
            }
        });
    }

    /**
     * Returns the same model instance this pane listens to and writes into.
     */
    public MailAccountEditModel getModel() {
        return model;
    }

    private void createComps() {
        setOpaque(false);
        // The layout has two outer rows: the input panel takes 10%, top-aligned, and the button
        // bar takes 90%. The bar is aligned to the bottom of its row for a new account (id null)
        // and to the top of its row for an existing one.
        setLayout(new MigLayout("insets 0", "100%!", "[10%, top][90%, " + (model.getAccount().getId() == null ? "bottom" : "top") + "]"));
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        // 输入区域
        JPanel editPanel = new JPanel(new MigLayout("insets " + space * 2, "[16%][84%]", "[]" + space * 2 + "[]"));
        editPanel.setOpaque(false);
        add(editPanel, "span, w 100%!");
        // Running row index used in the cell constraints. First-run mode adds two header rows, so
        // the account field lands in row 2; edit mode adds one header row, putting it in row 1.
        // Every optional row must still increment it, or later rows would overlap.
        int row = 0;

        if (model.isForInit()) {
            // 欢迎标题
            JLabel welcome = new JLabel(adapterUtil.getLocalString("Channel_Init_Title"));
            welcome.setFont(adapterUtil.getGlobalFont("APPLICATIOIN_FONT"));
            editPanel.add(welcome, "span, h " + compHeight + "!");
            row++;
            // 副标题
            JLabel createTip = new JLabel(adapterUtil.getLocalString("Channel_Init_SubTitle"));
            createTip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            editPanel.add(createTip, "span, h " + compHeight + "!");
            row++;
        } else {
            JLabel accountInfo = new JLabel(adapterUtil.getLocalString("Channel_Setting_AccInfo"));
            accountInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
            editPanel.add(accountInfo, "span, h " + compHeight + "!");
            row++;
        }

        // 账号
        JLabel accountLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Acc"));
        accountLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(accountLabel, "cell 0 " + row + ", h " + compHeight + "!");
        // Anonymous subclass so that text set through setRelText, including the model-driven fill
        // in stateChanged, is also written to the model, trimmed. Typed text reaches the model
        // through the document listener instead.
        account = new AddrAutoComp() {
            @Override
            public void setRelText(String text) {
                super.setRelText(text);
                model.setValue(MailAccountEditModel.FIELD_ACCOUNT, text.trim());
            }
        };
        account.setCaption(adapterUtil.getLocalString("Channel_Init_AccCaption"));
        editPanel.add(account, "cell 1 " + row + ", h " + compHeight + "!, growx, gapright " + space * 40);
        // The address can be entered only for a new account (id null). For an existing account it
        // stays read-only, and setComsEnable keeps that rule when re-enabling.
        account.setEnabled(model.getAccount().getId() == null);
        row++;

        // 密码
        JLabel passwordLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Pass"));
        passwordLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(passwordLabel, "cell 0 " + row + ", h " + compHeight + "!");
        password = new OPasswordField();
        password.setCaption(adapterUtil.getLocalString("Channel_Init_PassCaption"));
        editPanel.add(password, "cell 1 " + row + ", h " + compHeight + "!, growx, gapright " + space * 40);
        row++;

        // 用户名
        JLabel nameLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_UserName"));
        nameLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(nameLabel, "cell 0 " + row + ", h " + compHeight + "!");
        name = new OTextField();
        name.setCaption(adapterUtil.getLocalString("Channel_Init_UserNameCaption"));
        name.setMaxInputLength(40);
        editPanel.add(name, "cell 1 " + row + ", h " + compHeight + "!, growx, gapright " + space * 40);
        row++;

        // 选择拉取项
        if (model.getAccount().getId() == null) {
            JPanel sectionPanel = new JPanel();
            sectionPanel.setOpaque(false);
            sectionPanel.setLayout(new MigLayout("insets 0", "", ""));

            // 前段 字符串
            JLabel sectionLabel1 = new JLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_1"));
            sectionLabel1.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            sectionPanel.add(sectionLabel1);

            // 中段 选择项
            String[] pollHisMonths = new String[4];
            pollHisMonths[0] = adapterUtil.getLocalString("Channel_Init_PollTime_1");
            pollHisMonths[1] = adapterUtil.getLocalString("Channel_Init_PollTime_2");
            pollHisMonths[2] = adapterUtil.getLocalString("Channel_Init_PollTime_3");
            pollHisMonths[3] = adapterUtil.getLocalString("Channel_Init_PollTime_4");
            receiveSection = new OComboBox(pollHisMonths);
            receiveSection.setSelectedIndex(0);
            sectionPanel.add(receiveSection, "w " + space * 30 + "!, h " + compHeight + "!");

            // 后段 字符串
            JLabel sectionLabel2 = new JLabel(adapterUtil.getLocalString("Channel_Init_Poll_Text_2"));
            sectionLabel2.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            sectionPanel.add(sectionLabel2);
            editPanel.add(sectionPanel, "cell 0 " + row + ", span" + ", h " + compHeight + "!");
            row++;
        }

        // 服务器信息
        JLabel serverInfo = new JLabel(adapterUtil.getLocalString("Channel_Init_ServerInFo"));
        if (model.isForInit()) {
            serverInfo.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT").deriveFont(Font.BOLD));
        } else {
            serverInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        }
        editPanel.add(serverInfo, "cell 0 " + row + ", h " + compHeight + "!");
        row++;

        // 收件服务器类型
        JLabel typeLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_PollServerType"));
        typeLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(typeLabel, "cell 0 " + row + ", h " + compHeight + "!");
        // Index 0 is POP3 and index 1 is IMAP. stateChanged relies on these indices to choose the
        // receive-server label, while the item listener stores the selected string itself in the
        // model.
        protocolType = new OComboBox(new String[]{"POP3", "IMAP"});
        protocolType.setSelectedIndex(0);
        editPanel.add(protocolType, "cell 1 " + row + ", w " + space * 60 + "!, h " + compHeight + "!");
        row++;

        // 收件服务器
        receiveLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Pop"));
        receiveLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(receiveLabel, "cell 0 " + row + ", h " + compHeight + "!");
        receiveServer = new OTextField();
        receiveServer.setCaption(adapterUtil.getLocalString("Channel_Init_PopCaption"));
        editPanel.add(receiveServer, "cell 1 " + row + ", growx, gapright " + space * 2 + ", h " + compHeight + "!");
        receiveSSL = new OCheckBox("SSL");
        receiveSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
        receiveSSL.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        // The SSL box, port label and port field all share cell 1 of this row with the server
        // field, which grows to take the width left over.
        editPanel.add(receiveSSL, "cell 1 " + row + ", gapright " + space * 2 + ", h " + compHeight + "!");
        JLabel receivePortLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Port"));
        receivePortLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(receivePortLabel, "cell 1 " + row + ", gapright " + space + ", h " + compHeight + "!");
        receivePort = new OTextField();
        editPanel.add(receivePort, "cell 1 " + row + ", w " + space * 20 + "!, gapright " + space * 4 + ", h " + compHeight + "!");
        row++;

        // 发件服务器
        JLabel sendLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Smtp"));
        sendLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(sendLabel, "cell 0 " + row + ", h " + compHeight + "!");
        sendServer = new OTextField();
        sendServer.setCaption(adapterUtil.getLocalString("Channel_Init_SmtpCaption"));
        editPanel.add(sendServer, "cell 1 " + row + ", growx, gapright " + space * 2 + ", h " + compHeight + "!");
        sendSSL = new OCheckBox("SSL");
        sendSSL.setToolTipText(adapterUtil.getLocalString("Channel_Init_SSLCaption"));
        sendSSL.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(sendSSL, "cell 1 " + row + ", gapright " + space * 2 + ", h " + compHeight + "!");
        JLabel sendPortLabel = new JLabel(adapterUtil.getLocalString("Channel_Init_Port"));
        sendPortLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        editPanel.add(sendPortLabel, "cell 1 " + row + ", gapright " + space + ", h " + compHeight + "!");
        sendPort = new OTextField();
        editPanel.add(sendPort, "cell 1 " + row + ", w " + space * 20 + "!, gapright " + space * 4 + ", h " + compHeight + "!");
        row++;

        advancedSetting = new OButtonEx();
        advancedSetting.setText(adapterUtil.getLocalString("Channel_Init_AdvancedSetting"));
        advancedSetting.setActionCommand("AdvancedSetting");
        advancedSetting.addActionListener(this);
        // Both buttons share cell 1 of this row at their default widths, with showHelp placed
        // space * 2 to the right.
        editPanel.add(advancedSetting, "cell 1 " + row + ", w " + advancedSetting.getDefaultSize().width + "!, h " + compHeight + "!");

        showHelp = new OButtonEx();
        showHelp.setText(adapterUtil.getLocalString("Channel_Init_ViewHelp"));
        showHelp.setActionCommand("ShowHelp");
        showHelp.addActionListener(this);
        editPanel.add(showHelp, "cell 1 " + row + ", w " + showHelp.getDefaultSize().width + "!, h " + compHeight + "!, gapleft " + space * 2);
        row++;

        // 功能区域
        JPanel functionPanel = new JPanel(new MigLayout("insets 0", "[80%, left][20%, right]", "[100%, center]"));
        functionPanel.setOpaque(false);
        functionPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY")));
        // The bar is compHeight plus six spacing units tall. For example, with compHeight 24 and
        // space 4 it is 24 + 6 * 4 = 48 pixels.
        add(functionPanel, "w 100%!, h " + (compHeight + space * 6) + "!");
        // 用于显示调校结果提示
        tipLabel = new JLabel();
        tipLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tipLabel.setForeground(Color.red);
        functionPanel.add(tipLabel, "cell 0 0, gapleft " + space * 2);

        create = new OButtonEx();
        if (model.isForInit()) {
            create.setText(adapterUtil.getLocalString("Channel_Init_Create"));
        } else {
            // An existing account gets the global OK text and a new one gets the add text. Outside
            // first-run mode the button stays disabled until something changes.
            create.setText(model.getAccount().getId() == null ? adapterUtil.getLocalString("Channel_Setting_Add") : adapterUtil.getGlobalString("Global_Button_Ok"));
            create.setEnabled(false);
        }
        create.setActionCommand("Save");
        create.addActionListener(this);
        functionPanel.add(create, "cell 1 0, w " + create.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + space * 2);

        cancel = new OButtonEx();
        cancel.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        cancel.setActionCommand("Cancel");
        cancel.addActionListener(this);
        functionPanel.add(cancel, "cell 1 0, w " + cancel.getDefaultSize().width + "!, h " + compHeight + "!, gapright " + space * 4);
    }

    /**
     * Every text input gets both a document listener and a focus listener, each feeding
     * updateDocument. The combo boxes and check boxes write to the model through their own item
     * listeners.
     */
    private void requireFunctions() {
        // 账号
        account.getDocument().addDocumentListener(this);
        account.addFocusListener(this);
        name.getDocument().addDocumentListener(this);
        name.addFocusListener(this);
        // 密码
        password.getDocument().addDocumentListener(this);
        password.addFocusListener(this);
        // 拉取历史数据
        if (receiveSection != null) {
            // The value is read from the current selected index rather than from the event. The
            // equality check makes a repeat a no-op: when stateChanged selects index 1 for a
            // stored "3", this maps back to "3", matches, and returns without enabling save.
            receiveSection.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Maps the selection to a month code; picking index 2, for example, gives "6".
                    // An index outside 0..3 keeps the default "1".
                    String monthV = "1";
                    if (receiveSection.getSelectedIndex() == 0) {
                        monthV = "1";
                    }
                    if (receiveSection.getSelectedIndex() == 1) {
                        monthV = "3";
                    }
                    if (receiveSection.getSelectedIndex() == 2) {
                        monthV = "6";
                    }
                    if (receiveSection.getSelectedIndex() == 3) {
                        monthV = "0";
                    }
                    if (model.getValue(MailAccountEditModel.CONFIG_PREFIX + "CHANNELACCOUNT_POLL_HIS_MONTH").equals(monthV)) {
                        return;
                    }
                    model.setValue(MailAccountEditModel.CONFIG_PREFIX + "CHANNELACCOUNT_POLL_HIS_MONTH", monthV);
                    updateBtn();
                }
            });
        }

        // 服务器类型
        protocolType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Same guard as the history picker: when stateChanged selects the item already
                // stored in the model, the listener returns without marking the form as changed.
                if (model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Mail_Received_Type").equals(protocolType.getSelectedItem().toString())) {
                    return;
                }
                model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Mail_Received_Type", protocolType.getSelectedItem().toString());
                updateBtn();
            }
        });
        receiveServer.getDocument().addDocumentListener(this);
        receiveServer.addFocusListener(this);
        receiveSSL.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stored as the string true or false. There is no equality check here, so any
                // state change of the box, including one made by stateChanged while filling the
                // form, enables save.
                model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Auth", receiveSSL.isSelected() + "");
                updateBtn();
            }
        });
        receivePort.getDocument().addDocumentListener(this);
        receivePort.addFocusListener(this);
        // 发件服务器
        sendServer.getDocument().addDocumentListener(this);
        sendServer.addFocusListener(this);
        sendSSL.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Auth", sendSSL.isSelected() + "");
                // 这里没有更新按钮
            }
        });
        sendPort.getDocument().addDocumentListener(this);
        sendPort.addFocusListener(this);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        updateDocument(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateDocument(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Finds which field owns the document by comparing it with each field's document in turn. It
     * reads that field's text, trimmed for every field except the password, and enables save when
     * the text differs from the model's current value. It then always writes the text to the
     * model. A document that matches no field is ignored.
     */
    public void updateDocument(Document document) {
        String text;
        if (document.equals(account.getDocument())) {
            text = account.getText().trim();
            // The comparison must come before setValue; after the write the two values would
            // always match and the change would go unnoticed.
            if (!model.getValue(MailAccountEditModel.FIELD_ACCOUNT).equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.FIELD_ACCOUNT, text);
        }
        else if (document.equals(password.getDocument())) {
            // The password is taken untrimmed from its char array, so leading and trailing spaces
            // count as part of it.
            text = String.valueOf(password.getPassword());
            if (!model.getValue(MailAccountEditModel.FIELD_PASSWORD).equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.FIELD_PASSWORD, text);
        }
        else if (document.equals(name.getDocument())) {
            text = name.getText().trim();
            if (!model.getValue(MailAccountEditModel.FIELD_NAME).equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.FIELD_NAME, text);
        }
        else if (document.equals(receiveServer.getDocument())) {
            text = receiveServer.getText().trim();
            if (!model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Server").equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Server", text);
        }
        else if (document.equals(receivePort.getDocument())) {
            // Ports are kept as strings and not parsed here, so " 995 " is stored as "995" and any
            // other text is stored as typed, only trimmed.
            text = receivePort.getText().trim();
            if (!model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Port").equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Port", text);
        }
        else if (document.equals(sendServer.getDocument())) {
            text = sendServer.getText().trim();
            if (!model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Server").equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Server", text);
        }
        else if (document.equals(sendPort.getDocument())) {
            text = sendPort.getText().trim();
            if (!model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Port").equals(text)) {
                updateBtn();
            }
            model.setValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Port", text);
        }
    }

    /**
     * 当输入框的状态发生变化时，更新（解锁）“保存”按钮
     */
    private void updateBtn() {
        // This only ever enables the button. Locking it again is left to setComsEnable(false),
        // showWaiting(false) and the SAVED handler.
        if (!create.isEnabled()) {
            create.setEnabled(true);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The handler dispatches on the event source, compared with the AccountEditEvent
        // constants. The checks are independent ifs, so INIT_SHOW runs both the first and second
        // blocks. Widget updates are queued with invokeLater because the model may raise these
        // events on the pool threads that run initData and save.
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.INIT_SHOW)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // 此处，onPropertyChange事件不需要触发
                    model.setNeedSet(false);
                    // Goes through the overridden setRelText, which also writes the trimmed
                    // address back to the model.
                    account.setRelText(model.getValue(MailAccountEditModel.FIELD_ACCOUNT));
                    password.setText(model.getValue(MailAccountEditModel.FIELD_PASSWORD));
                    name.setText(model.getValue(MailAccountEditModel.FIELD_NAME));
                    // 历史记录拉取时间
                    if (receiveSection != null) {
                        // Maps the stored month code back to an index. A null or unrecognised code
                        // leaves the current selection unchanged.
                        String monthV = model.getValue(MailAccountEditModel.CONFIG_PREFIX + "CHANNELACCOUNT_POLL_HIS_MONTH");
                        if (monthV != null) {
                            if (monthV.equals("1")) {
                                receiveSection.setSelectedIndex(0);
                            }
                            if (monthV.equals("3")) {
                                receiveSection.setSelectedIndex(1);
                            }
                            if (monthV.equals("6")) {
                                receiveSection.setSelectedIndex(2);
                            }
                            if (monthV.equals("0")) {
                                receiveSection.setSelectedIndex(3);
                            }
                        }
                    }
                    // 服务器类型
                    protocolType.setSelectedItem(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Mail_Received_Type"));
                    model.setNeedSet(true);
                }
            });
        }
        // For INIT_SHOW, this second runnable is queued after the first, and invokeLater runs them
        // in order. So protocolType already shows the model's type when its index is used to pick
        // the receive label.
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.INIT_SHOW) || e.getSource().equals(MailAccountEditModel.AccountEditEvent.SERVER_CHANGE)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    // 此处，onPropertyChange事件不需要触发
                    model.setNeedSet(false);
                    // Index 0 (POP3) and index 1 (IMAP) each have their own label text. The index
                    // is taken from the widget, not from the model.
                    if(protocolType.getSelectedIndex() == 0){
                        receiveLabel.setText(adapterUtil.getLocalString("Channel_Init_Pop"));
                    }
                    if(protocolType.getSelectedIndex() == 1){
                        receiveLabel.setText(adapterUtil.getLocalString("Channel_Init_Pop1"));
                    }
                    receiveServer.setText(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Server"));
                    // Boolean.valueOf gives true only for the text true, in any letter case; null
                    // or any other text leaves the box unticked.
                    receiveSSL.setSelected(Boolean.valueOf(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Auth")));
                    receivePort.setText(String.valueOf(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Receive_Port")));
                    sendServer.setText(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Server"));
                    sendSSL.setSelected(Boolean.valueOf(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Auth")));
                    sendPort.setText(String.valueOf(model.getValue(MailAccountEditModel.CONFIG_PREFIX + "Sent_Port")));
                    model.setNeedSet(true);
                }
            });
        }
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.NAME_CHANGE)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    name.setText(model.getValue(MailAccountEditModel.FIELD_NAME));
                }
            });
        }
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.SMTP_AUTH_CHANGE)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Unlocks save directly, without going through updateBtn.
                    create.setEnabled(true);
                }
            });
        }
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.TIP)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // On OK the label is cleared first. Then, for a new account whose address
                    // contains one of the two checked domain substrings, a provider-specific hint
                    // is shown with no icon. The early return skips the error icon below.
                    if (model.getCurTip().equals(MailAccountEditModel.TipType.OK)) {
                        tipLabel.setIcon(null);
                        tipLabel.setText("");
                        if (model.getAccount().getId() == null && model.getValue(MailAccountEditModel.FIELD_ACCOUNT).contains("163.com")) {
                            tipLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_163"));
                            tipLabel.setIcon(null);
                        } else if (model.getAccount().getId() == null && model.getValue(MailAccountEditModel.FIELD_ACCOUNT).contains("qq.com")) {
                            tipLabel.setText(adapterUtil.getLocalString("Channel_Init_Tips_QQ"));
                            tipLabel.setIcon(null);
                        }
                        return;
                    }
                    String errormsg = "";
                    MailAccountEditModel.TipType tipType = model.getCurTip();
                    // Each error type maps to one localized message, and the four server and port
                    // errors share a single generic message. A TipType not listed here throws
                    // IllegalStateException on the event thread and leaves the label unchanged.
                    switch (tipType) {
                    case ACCOUNTNULL:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Acc_Null_Error");
                        break;
                    case ACCOUNTFORMATERR:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Acc_Format_Error");
                        break;
                    case ACCOUNTEXIST:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTEXIST");
                        break;
                    case ACCOUNTISEXIST:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_ACCOUNTISEXIST");
                        break;
                    case CANNOTVALIDATE:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_CANNOTVALIDATE");
                        break;
                    case PASSNULLERR:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_PASSNULLERROR");
                        // While the password field has focus, an empty-password tip clears the
                        // label instead of showing. The message appears only for tips raised while
                        // focus is elsewhere.
                        if (password.hasFocus()) {
                            tipLabel.setIcon(null);
                            tipLabel.setText("");
                            return;
                        }
                        break;
                    case PASSERR:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_PASSERROR");
                        break;
                    case NETWORKERR:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_NETWORKERROE");
                        break;
                    case RECEIVESEVERERR:
                    case RECEIVEPORTERR:
                    case SENDSEVERERR:
                    case SENDPORTERR:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_SERVERINFOERROE");
                        break;
                    case IMAP_163:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_IMAP_163");
                        break;
                    case UNKNOWN:
                        errormsg = adapterUtil.getLocalString("Channel_Init_Error_UNKNOWN");
                        break;
                    default:
                        throw new IllegalStateException("Unknown error type.");
                    }
                    // Every error shares the same alert icon; only the text differs.
                    tipLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/alert_error.png")));
                    tipLabel.setText(errormsg);
                }
            });
        }
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.CONNECTING)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Locks every input, save included, while the model checks the account. It
                    // shows the animated checking message, which the SAVED handler and
                    // showWaiting(false) later look for by its exact text.
                    setComsEnable(false);
                    tipLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/checking.gif")));
                    tipLabel.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));
                }
            });
        }
        if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.SAVED)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setComsEnable(true);
                    // Only the checking message is cleared, so an error or hint written by a TIP
                    // event survives. Save is then locked only if the label is empty. A successful
                    // save with no hint disables it until the next edit; an error leaves it
                    // enabled.
                    if (tipLabel.getText().equals(adapterUtil.getLocalString("Channel_Init_CheckAcc"))) {
                        tipLabel.setIcon(null);
                        tipLabel.setText("");
                    }
                    if (tipLabel.getText().isEmpty()) {
                        create.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Save")) {
            // checkInput validates on the event thread. A non-empty tip list stops the save before
            // any wait state is shown or any thread is started.
            model.checkInput();
            if (!model.getTips().isEmpty()) {
                return;
            }
            // showWaiting(true) changes the UI only when the model reports that a connection test
            // is needed.
            showWaiting(true);
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // save runs on a pool thread, which keeps the event thread free to paint the
                    // checking state. After it returns and a 100 ms pause, showWaiting(false) is
                    // queued back onto the event thread. An interrupt during the pause is ignored,
                    // and the wait state still ends.
                    model.save();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            showWaiting(false);
                        }
                    });
                }
            });
        }
        else if (e.getActionCommand().equals("AdvancedSetting")) {
            if (asp == null) {
                asp = new AdvancedEditPane(model);
            }
            asp.showFrame(FrameUtil.getParentFrame(this));
        }
        else if (e.getActionCommand().equals("ShowHelp")) {
            // Built on the first click and reused afterwards. Like the advanced dialog, it is
            // shown over the frame that contains this pane.
            if (helpPane == null) {
                helpPane = new HelpPane();
            }
            helpPane.showFrame(FrameUtil.getParentFrame(this));
        }
        else if (e.getActionCommand().equals("Cancel")) {
            // Cancelling is left entirely to the model; no widget in this pane is reset here.
            model.cancel();
        }
    }

    /**
     * 受监听影响的组件设置不可用
     */
    private void setComsEnable(boolean enabled) {
        // Re-enabling never unlocks the address of an existing account, because a non-null id
        // forces false.
        account.setEnabled(model.getAccount().getId() == null && enabled);
        password.setEnabled(enabled);
        name.setEnabled(enabled);

        if (receiveSection != null)
            receiveSection.setEnabled(enabled);
        protocolType.setEnabled(enabled);
        receiveServer.setEnabled(enabled);
        receiveSSL.setEnabled(enabled);
        receivePort.setEnabled(enabled);
        sendServer.setEnabled(enabled);
        sendSSL.setEnabled(enabled);
        sendPort.setEnabled(enabled);

        advancedSetting.setEnabled(enabled);
        showHelp.setEnabled(enabled);

        // Save follows the same flag. Callers that want it locked after re-enabling, such as
        // showWaiting(false), must disable it again afterwards.
        create.setEnabled(enabled);
    }

    /**
     * 是否显示测试中的效果
     */
    public void showWaiting(boolean waiting) {
        if (waiting) {
            // When no connection test is needed, the form stays as it is while save runs.
            if (model.isNeedConnectTest()) {
                setComsEnable(false);
                tipLabel.setIcon(new ImageIcon(adapterUtil.getLocalImage("channel/init/checking.gif")));
                tipLabel.setText(adapterUtil.getLocalString("Channel_Init_CheckAcc"));
            }
        }
        else {
            // Mirrors the SAVED handler: it unlocks everything, drops only the checking message,
            // and locks save again if the label ended up empty.
            setComsEnable(true);
            if (tipLabel.getText().equals(adapterUtil.getLocalString("Channel_Init_CheckAcc"))) {
                tipLabel.setIcon(null);
                tipLabel.setText("");
            }
            if (tipLabel.getText().isEmpty()) {
                create.setEnabled(false);
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Only JTextField components are handled. Their document goes through updateDocument,
        // giving the same compare-then-write as a keystroke, so leaving a field sends its current
        // text to the model again.
        if (e.getComponent() instanceof JTextField) {
            updateDocument(((JTextField) e.getComponent()).getDocument());
        }
    }

}
